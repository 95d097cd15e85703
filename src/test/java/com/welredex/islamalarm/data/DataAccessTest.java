/*
 * Checks the SQLite store behind IDataAccess: saving, editing and deleting alarms together with
 * their snooze copies, upgrading a table left at an older version, first-run seeding of images and
 * of the translation for the device language, the order in which images are served, and random
 * passages read from the translation assets. Each test builds its store through
 * TestSupport.freshDataAccess. One test changes the JVM default locale, so an @After hook puts the
 * captured value back.
 */
package com.welredex.islamalarm.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.welredex.islamalarm.TestSupport;
import com.welredex.islamalarm.model.Alarm;
import com.welredex.islamalarm.model.Image;
import com.welredex.islamalarm.model.Passage;

import org.joda.time.DateTimeConstants;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DataAccessTest {

    /**
     * Captured each time an instance is built, which JUnit does for every test method, so
     * restoreLocale resets to the locale that held before that test.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void alarmIsSavedEditedAndDeletedWithItsSnoozeRows() throws Exception {
        IDataAccess da = TestSupport.freshDataAccess();
        Alarm alarm = TestSupport.alarm("Fajr", 5, 30, true, DateTimeConstants.MONDAY, DateTimeConstants.FRIDAY);
        // A new alarm has null tone URIs; the column defaults still let it be stored.
        alarm.index = da.getNewIndex();
        da.updateAlarm(alarm);

        Alarm stored = TestSupport.stored(da, "Fajr");
        // getNewIndex hands out the next order index: once an alarm is stored at index n, the next
        // call returns n + 1.
        assertEquals(alarm.index + 1, da.getNewIndex());
        assertEquals(5, stored.hourOfDay);
        assertEquals(30, stored.minuteOfHour);
        assertTrue(stored.mon && stored.fri && !stored.sun && stored.repeat && stored.on);
        assertEquals(10, stored.snoozeMinutes);
        // An originalId of -1 marks an original alarm, not a snooze copy; the old table below uses
        // the same value as its column default.
        assertEquals(-1, stored.originalId);

        Alarm snooze = TestSupport.alarm("Fajr snooze", 5, 40, false, DateTimeConstants.MONDAY);
        // The copy points at the stored id of its original, which lets an edit or delete of the
        // original find it.
        snooze.originalId = stored.id;
        da.updateAlarm(snooze);
        assertEquals(2, da.getAlarms().size());

        // Editing the alarm replaces its row and drops its snooze copy.
        stored.hourOfDay = 6;
        da.updateAlarm(stored);
        assertEquals(1, da.getAlarms().size());
        assertEquals(6, TestSupport.stored(da, "Fajr").hourOfDay);

        // The copy is added back before the delete, to show that deleteAlarm removes the
        // original's copies too and leaves the table empty.
        da.updateAlarm(snooze);
        da.deleteAlarm(stored.id);
        assertTrue(da.getAlarms().isEmpty());
    }

    @Test
    public void aTableStoredAtAnOlderVersionGainsTheNewColumnWithItsDefault() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Writes alarms.db by hand with the older set of columns and one row that has only a title
        // and an hour, so every other column takes its default.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("alarms.db"), null);
        old.execSQL("CREATE TABLE alarms (col_id INTEGER PRIMARY KEY AUTOINCREMENT, col_order INT NOT NULL DEFAULT 0,"
                + " col_title TEXT NOT NULL DEFAULT ' ', col_on INT NOT NULL DEFAULT 0, col_repeat INT NOT NULL DEFAULT 0,"
                + " col_hour_of_day INT NOT NULL DEFAULT 0, col_minute_of_day INT NOT NULL DEFAULT 0,"
                + " col_sun INT NOT NULL DEFAULT 0, col_mon INT NOT NULL DEFAULT 0, col_tue INT NOT NULL DEFAULT 0,"
                + " col_wed INT NOT NULL DEFAULT 0, col_thr INT NOT NULL DEFAULT 0, col_fri INT NOT NULL DEFAULT 0,"
                + " col_sat INT NOT NULL DEFAULT 0, col_tone_sd TEXT NOT NULL DEFAULT ' ', col_tone_notif TEXT NOT NULL DEFAULT ' ',"
                + " col_volume INT NOT NULL DEFAULT 8, col_use_vibrate INT NOT NULL DEFAULT 0, col_use_fade INT NOT NULL DEFAULT 0,"
                + " col_snooze_minutes INT NOT NULL DEFAULT 15, col_snooze_id INT NOT NULL DEFAULT -1)");
        ContentValues values = new ContentValues();
        values.put("col_title", "Old");
        values.put("col_hour_of_day", 7);
        old.insert("alarms", null, values);
        // Marking the file as version 3 makes the store see an older schema when it opens the file
        // and add the missing column.
        old.setVersion(3);
        // The handle is closed so the store opens the file on its own.
        old.close();

        IDataAccess da = TestSupport.freshDataAccess();
        Alarm alarm = TestSupport.stored(da, "Old");
        assertEquals(7, alarm.hourOfDay);
        // The added column fills the existing row with its default, which the test expects to be
        // 2, while snooze minutes keep the old table's default of 15.
        assertEquals(2, alarm.toneIndex);
        assertEquals(15, alarm.snoozeMinutes);
    }

    @Test
    public void firstLaunchSeedsImagesAndThePassagesOfTheDeviceLanguage() throws Exception {
        // A German default locale set before the first launch makes the seeding pick the de.zaidan
        // translation.
        Locale.setDefault(Locale.GERMAN);
        IDataAccess da = TestSupport.freshDataAccess();
        assertEquals("de.zaidan", da.getTranslationFile());
        assertTrue(da.getPassage().text.contains("de.zaidan"));
        assertEquals("image_3_0", da.getImage().title);
    }

    @Test
    public void getImageMovesOnToTheNextImageAndWraps() throws Exception {
        IDataAccess da = TestSupport.freshDataAccess();
        List<String> titles = new ArrayList<>();
        // Four reads show the three seeded images served in turn and then wrapping back to the
        // first, so each call moves the stored position on by one.
        for (int i = 0; i < 4; i++)
            titles.add(da.getImage().title);
        assertEquals("[image_3_0, image_8_1, image_12_2, image_3_0]", titles.toString());
        // The fifth call gives the second image again, with color 8 and location 1, the same
        // numbers that appear in its title image_8_1.
        Image image = da.getImage();
        assertEquals(8, image.color);
        assertEquals(1, image.location);
    }

    @Test
    public void getRandomPassageReturnsALineOfTheChosenFile() throws Exception {
        IDataAccess da = TestSupport.freshDataAccess();
        da.updateTranslationFile("fr.hamidullah");
        assertEquals("fr.hamidullah", da.getTranslationFile());
        List<String> lines = new ArrayList<>();
        // Loads every line of the asset file in the sura|aya|text form, so each random pick can be
        // matched against a real line.
        BufferedReader in = new BufferedReader(new InputStreamReader(
                RuntimeEnvironment.getApplication().getAssets().open("translations/fr.hamidullah.txt")));
        for (String line; (line = in.readLine()) != null; )
            lines.add(line);
        // Twenty draws make it likely that a wrong split of any of the three fields would show up.
        for (int i = 0; i < 20; i++) {
            Passage passage = da.getPassage();
            assertTrue(lines.contains(passage.sura + "|" + passage.aya + "|" + passage.text));
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void aTranslationFileThatCannotBeReadLeavesNoPassageToPick() throws Exception {
        IDataAccess da = TestSupport.freshDataAccess();
        // No asset exists under this name, so there are no lines to pick from, and getPassage is
        // expected to throw IllegalArgumentException.
        da.updateTranslationFile("xx.missing");
        da.getPassage();
    }
}
