/*
 * Stores alarms as rows of an SQLite table, opened through the inherited open with the column list
 * in tableDef, and maps those rows to and from Alarm objects. updateAlarm writes a whole row with
 * replace-on-conflict, so one call both inserts new alarms and overwrites saved ones, while
 * getAlarms reads every row back through buildAlarm. Snooze rows live in the same table and point
 * at their source alarm through the snooze-id column, which updateAlarm and deleteAlarm use to
 * clear them. updateAlarm, both delete methods and getAlarms are synchronized on the table object.
 */
package com.welredex.islamalarm.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.welredex.islamalarm.model.Alarm;

import java.util.ArrayList;

public class AlarmsTable extends Database {

    private static final int TABLE_VERSION = 4;
    private static final String TABLE_NAME = "alarms";

    private static final String KEY_ID = "col_id";
    private static final String KEY_INDEX = "col_order";
    private static final String KEY_TITLE = "col_title";
    private static final String KEY_ON = "col_on";
    private static final String KEY_REPEAT = "col_repeat";
    private static final String KEY_HOUR_OF_DAY = "col_hour_of_day";
    private static final String KEY_MINUTE_OF_DAY = "col_minute_of_day";
    private static final String KEY_SUN = "col_sun";
    private static final String KEY_MON = "col_mon";
    private static final String KEY_TUE = "col_tue";
    private static final String KEY_WED = "col_wed";
    private static final String KEY_THR = "col_thr";
    private static final String KEY_FRI = "col_fri";
    private static final String KEY_SAT = "col_sat";
    private static final String KEY_TONE_SD = "col_tone_sd";
    private static final String KEY_TONE_NOTIF = "col_tone_notif";
    private static final String KEY_TONE_INDEX = "col_tone_index";
    private static final String KEY_VOLUME = "col_volume";
    private static final String KEY_USE_VIBRATE = "col_use_vibrate";
    private static final String KEY_USE_FADE = "col_use_fade";
    private static final String KEY_SNOOZE_MINUTES = "col_snooze_minutes";
    private static final String KEY_SNOOZE_ID = "col_snooze_id";

    /**
     * One entry per column. Every column but the id has a default, and KEY_TONE_INDEX is the only
     * nullable one, with a default of 2. It is also the only column whose first TableRow argument
     * is 4, which equals TABLE_VERSION; the other columns carry 3.
     */
    private TableRow[] tableDef = new TableRow[] {
            new TableRow(3, KEY_ID, TableRow.DbType.INTEGER_PRIMARY_KEY_AUTOINCREMENT, TableRow.Nullable.FALSE),
            new TableRow(3, KEY_INDEX, TableRow.DbType.INT, TableRow.Nullable.FALSE, 0),
            new TableRow(3, KEY_TITLE, TableRow.DbType.TEXT, TableRow.Nullable.FALSE, " "),
            new TableRow(3, KEY_ON, TableRow.DbType.INT, TableRow.Nullable.FALSE, 0),
            new TableRow(3, KEY_REPEAT, TableRow.DbType.INT, TableRow.Nullable.FALSE, 0),
            new TableRow(3, KEY_HOUR_OF_DAY, TableRow.DbType.INT, TableRow.Nullable.FALSE, 0),
            new TableRow(3, KEY_MINUTE_OF_DAY, TableRow.DbType.INT, TableRow.Nullable.FALSE, 0),
            new TableRow(3, KEY_SUN, TableRow.DbType.INT, TableRow.Nullable.FALSE, 0),
            new TableRow(3, KEY_MON, TableRow.DbType.INT, TableRow.Nullable.FALSE, 0),
            new TableRow(3, KEY_TUE, TableRow.DbType.INT, TableRow.Nullable.FALSE, 0),
            new TableRow(3, KEY_WED, TableRow.DbType.INT, TableRow.Nullable.FALSE, 0),
            new TableRow(3, KEY_THR, TableRow.DbType.INT, TableRow.Nullable.FALSE, 0),
            new TableRow(3, KEY_FRI, TableRow.DbType.INT, TableRow.Nullable.FALSE, 0),
            new TableRow(3, KEY_SAT, TableRow.DbType.INT, TableRow.Nullable.FALSE, 0),
            new TableRow(3, KEY_TONE_SD, TableRow.DbType.TEXT, TableRow.Nullable.FALSE, " "),
            new TableRow(3, KEY_TONE_NOTIF, TableRow.DbType.TEXT, TableRow.Nullable.FALSE, " "),
            new TableRow(4, KEY_TONE_INDEX, TableRow.DbType.INT, TableRow.Nullable.TRUE, 2),
            new TableRow(3, KEY_VOLUME, TableRow.DbType.INT, TableRow.Nullable.FALSE, 8),
            new TableRow(3, KEY_USE_VIBRATE, TableRow.DbType.INT, TableRow.Nullable.FALSE, 0),
            new TableRow(3, KEY_USE_FADE, TableRow.DbType.INT, TableRow.Nullable.FALSE, 0),
            new TableRow(3, KEY_SNOOZE_MINUTES, TableRow.DbType.INT, TableRow.Nullable.FALSE, 15),
            new TableRow(3, KEY_SNOOZE_ID, TableRow.DbType.INT, TableRow.Nullable.FALSE, -1)
            };

    /**
     * Opens at once, so mDatabase is set before any query method runs.
     */
    AlarmsTable(Context context) {
        open(context);
    }

    public void open(Context context) throws SQLException {
        super.open(context, TABLE_NAME, TABLE_VERSION, tableDef);
    }

    /**
     * Returns the largest KEY_INDEX, which DataAccess turns into the next index by adding one. For
     * example, stored indices 0, 3 and 5 give 5, so a new alarm gets 6. An aggregate without GROUP
     * BY yields one row even on an empty table, so the -1 fallback applies only when no row comes
     * back. Unlike the other queries, this one is not synchronized.
     */
    public int getMaxIndex() {
        String sql = String.format("SELECT MAX(%s) AS %s from %s", KEY_INDEX, KEY_INDEX, TABLE_NAME);
        Cursor mCursor = mDatabase.rawQuery(sql, null);
        int index = -1;
        if (mCursor != null && mCursor.moveToFirst()) {
            index = mCursor.getInt(mCursor.getColumnIndex(KEY_INDEX));
            mCursor.close();
        }

        return index;
    }

    /**
     * Inserts or overwrites one alarm. An id of -1 marks an unsaved alarm: KEY_ID is left out and
     * SQLite assigns a new one. Any other id is written explicitly, so CONFLICT_REPLACE swaps out
     * the row with that id, and the snooze rows tied to that id are removed first. Every exception
     * is caught and printed, so a failed write returns normally.
     */
    synchronized public void updateAlarm(Alarm alarm) {
        try {
            ContentValues values = new ContentValues();
            if (alarm.id != -1) {
                values.put(KEY_ID, alarm.id);
                deleteSnoozeAlarm(alarm.id);
            }
            values.put(KEY_INDEX, alarm.index);
            values.put(KEY_TITLE, alarm.title);
            values.put(KEY_ON, alarm.on);
            values.put(KEY_REPEAT, alarm.repeat);
            values.put(KEY_HOUR_OF_DAY, alarm.hourOfDay);
            values.put(KEY_MINUTE_OF_DAY, alarm.minuteOfHour);
            values.put(KEY_SUN, alarm.sun);
            values.put(KEY_MON, alarm.mon);
            values.put(KEY_TUE, alarm.tue);
            values.put(KEY_WED, alarm.wed);
            values.put(KEY_THR, alarm.thr);
            values.put(KEY_FRI, alarm.fri);
            values.put(KEY_SAT, alarm.sat);
            values.put(KEY_TONE_SD, alarm.toneSDUri);
            values.put(KEY_TONE_NOTIF, alarm.toneNotifUri);
            values.put(KEY_TONE_INDEX, alarm.toneIndex);
            values.put(KEY_VOLUME, alarm.volume);
            values.put(KEY_USE_VIBRATE, alarm.useVibrate);
            values.put(KEY_USE_FADE, alarm.useFade);
            values.put(KEY_SNOOZE_MINUTES, alarm.snoozeMinutes);
            // originalId goes into the snooze-id column. Both delete methods match on this column,
            // whose table default is -1.
            values.put(KEY_SNOOZE_ID, alarm.originalId);

            // Replacement deletes the old row and inserts a fresh one; it does not update columns
            // in place.
            mDatabase.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every row whose snooze id equals the argument. Passing -1 would match every row that
     * still holds the default snooze id of -1, which is why updateAlarm calls this only for ids
     * other than -1.
     */
    synchronized public void deleteSnoozeAlarm(int alarmOriginalId) {
        String sql = String.format("DELETE from %s WHERE %s=%s", TABLE_NAME, KEY_SNOOZE_ID, alarmOriginalId);
        mDatabase.execSQL(sql);
    }

    /**
     * Deletes the alarm with this id and any snooze rows that point at it, in one statement.
     */
    synchronized public void deleteAlarm(int alarmId) {
        String sql = String.format("DELETE from %s WHERE %s=%s OR %s = %s", TABLE_NAME, KEY_ID, alarmId, KEY_SNOOZE_ID, alarmId);
        mDatabase.execSQL(sql);
    }

    /**
     * Reads every row in storage order with no ORDER BY, so the list is not sorted by KEY_INDEX.
     * An empty table gives an empty list, never null.
     */
    synchronized public ArrayList<Alarm> getAlarms() {
        String sql = String.format("SELECT * from %s", TABLE_NAME);
        ArrayList<Alarm> alarmList = new ArrayList<>();

        Cursor mCursor = mDatabase.rawQuery(sql, null);

        if (mCursor != null) {
            while (mCursor.moveToNext()) {
                Alarm alarm = buildAlarm(mCursor);
                alarmList.add(alarm);
            }

            mCursor.close();
        }

        return alarmList;
    }

    /**
     * Maps the cursor's current row to a new Alarm, looking up each column by name, so the column
     * order in tableDef does not matter. A flag reads as true only when the stored integer is
     * exactly 1, so the default 0 and any other value read as false. The caller keeps ownership of
     * the cursor's position and of closing it.
     */
    synchronized private Alarm buildAlarm(Cursor mCursor) {

        Alarm alarm = new Alarm();

        alarm.id = mCursor.getInt(mCursor.getColumnIndex(KEY_ID));
        alarm.index = mCursor.getInt(mCursor.getColumnIndex(KEY_INDEX));
        alarm.title = mCursor.getString(mCursor.getColumnIndex(KEY_TITLE));
        alarm.on = (mCursor.getInt(mCursor.getColumnIndex(KEY_ON)) == 1);
        alarm.repeat = (mCursor.getInt(mCursor.getColumnIndex(KEY_REPEAT)) == 1);
        alarm.hourOfDay = mCursor.getInt(mCursor.getColumnIndex(KEY_HOUR_OF_DAY));
        alarm.minuteOfHour = mCursor.getInt(mCursor.getColumnIndex(KEY_MINUTE_OF_DAY));
        alarm.sun = (mCursor.getInt(mCursor.getColumnIndex(KEY_SUN)) == 1);
        alarm.mon = (mCursor.getInt(mCursor.getColumnIndex(KEY_MON)) == 1);
        alarm.tue = (mCursor.getInt(mCursor.getColumnIndex(KEY_TUE)) == 1);
        alarm.wed = (mCursor.getInt(mCursor.getColumnIndex(KEY_WED)) == 1);
        alarm.thr = (mCursor.getInt(mCursor.getColumnIndex(KEY_THR)) == 1);
        alarm.fri = (mCursor.getInt(mCursor.getColumnIndex(KEY_FRI)) == 1);
        alarm.sat = (mCursor.getInt(mCursor.getColumnIndex(KEY_SAT)) == 1);
        alarm.toneSDUri = mCursor.getString(mCursor.getColumnIndex(KEY_TONE_SD));
        alarm.toneNotifUri = mCursor.getString(mCursor.getColumnIndex(KEY_TONE_NOTIF));
        alarm.toneIndex = mCursor.getInt(mCursor.getColumnIndex(KEY_TONE_INDEX));
        alarm.volume = mCursor.getInt(mCursor.getColumnIndex(KEY_VOLUME));
        alarm.useVibrate = (mCursor.getInt(mCursor.getColumnIndex(KEY_USE_VIBRATE)) == 1);
        alarm.useFade = (mCursor.getInt(mCursor.getColumnIndex(KEY_USE_FADE)) == 1);
        alarm.snoozeMinutes = mCursor.getInt(mCursor.getColumnIndex(KEY_SNOOZE_MINUTES));
        alarm.originalId = mCursor.getInt(mCursor.getColumnIndex(KEY_SNOOZE_ID));

        return alarm;
    }

}
