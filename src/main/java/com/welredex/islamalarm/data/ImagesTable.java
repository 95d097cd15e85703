/*
 * Keeps a list of images read from an asset file and hands them out in rotation. init inserts one
 * row per line and flags the first. Each getImage call returns the flagged row, then moves the
 * flag to the next index, wrapping back to index 1 after the last.
 */
package com.welredex.islamalarm.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.welredex.islamalarm.main.MainApp;
import com.welredex.islamalarm.model.Image;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class ImagesTable extends Database {

    private static final int TABLE_VERSION = 3;
    private static final String TABLE_NAME = "images";

    private static final String KEY_INDEX = "col_index";
    private static final String KEY_TITLE = "col_title";
    private static final String KEY_LOCATION = "col_location";
    private static final String KEY_COLOR = "col_color";
    private static final String KEY_FLAG = "col_flag";

    /**
     * SQLite assigns KEY_INDEX values to the rows that init inserts, and the wrap in getImage
     * expects them to run from 1 up to the count.
     */
    private TableRow[] tableDef = new TableRow[] {
            new TableRow(3, KEY_INDEX, TableRow.DbType.INTEGER_PRIMARY_KEY_AUTOINCREMENT, TableRow.Nullable.FALSE),
            new TableRow(3, KEY_TITLE, TableRow.DbType.TEXT, TableRow.Nullable.FALSE),
            new TableRow(3, KEY_LOCATION, TableRow.DbType.INT, TableRow.Nullable.FALSE),
            new TableRow(3, KEY_COLOR, TableRow.DbType.INT, TableRow.Nullable.FALSE),
            new TableRow(3, KEY_FLAG, TableRow.DbType.INT, TableRow.Nullable.FALSE) };

    ImagesTable(Context context) {
        open(context);
    }

    public void open(Context context) throws SQLException {
        super.open(context, TABLE_NAME, TABLE_VERSION, tableDef);
    }

    /**
     * Appends rows without clearing the table first; in the shown code, DataAccess calls this only
     * during first-launch seeding.
     */
    public void init() throws SQLException {

        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(MainApp.getAppContext().getAssets().open("images/image_list.txt")));

            int count = 0;

            String line;
            while ((line = in.readLine()) != null) {
                // Each line needs at least three underscore-separated parts. The second part is
                // stored as the colour and the third as the location, both in INT columns, and the
                // full line becomes the title.
                String[] parts = line.split("_");

                ContentValues values = new ContentValues();
                values.put(KEY_TITLE, line);
                values.put(KEY_COLOR, parts[1]);
                values.put(KEY_LOCATION, parts[2]);
                // Only the first line is flagged, so the rotation starts at the first image in the
                // file.
                values.put(KEY_FLAG, (count == 0) ? 1 : 0);
                mDatabase.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);

                count++;
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) in.close();
            } catch (IOException e) {
            }
        }
    }

    public Image getImage() {
        // getCount comes from the base class and is used here as the highest index before
        // wrapping.
        int count = getCount();

        Image image = new Image();
        String sql = String.format("SELECT * from %s WHERE %s=1", TABLE_NAME, KEY_FLAG);
        Cursor mCursor = mDatabase.rawQuery(sql, null);

        // If no row is flagged, an empty Image is returned and no flag changes.
        if (mCursor.moveToFirst()) {
            image.title = mCursor.getString(mCursor.getColumnIndex(KEY_TITLE));
            image.color = mCursor.getInt(mCursor.getColumnIndex(KEY_COLOR));
            image.location = mCursor.getInt(mCursor.getColumnIndex(KEY_LOCATION));

            // Move the flag to the next image, wrapping around to the first
            int nextIndex = mCursor.getInt(mCursor.getColumnIndex(KEY_INDEX));
            // With a count of 5, index 2 moves to 3 and index 5 wraps to 1.
            if (nextIndex < count)
                nextIndex++;
            else
                nextIndex = 1;

            // The flag is cleared before it is set; in the other order, the newly set flag would
            // be cleared as well.
            mDatabase.execSQL(String.format("UPDATE %s SET %s = 0 WHERE %s = 1", TABLE_NAME, KEY_FLAG, KEY_FLAG));
            mDatabase.execSQL(String.format("UPDATE %s SET %s = 1 WHERE %s = %s", TABLE_NAME, KEY_FLAG, KEY_INDEX, nextIndex));
        }

        mCursor.close();
        return image;
    }
}
