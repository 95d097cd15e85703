package com.welredex.islamalarm;

import android.app.Application;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;

import com.welredex.islamalarm.data.DataAccess;
import com.welredex.islamalarm.data.IDataAccess;
import com.welredex.islamalarm.model.Alarm;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.List;

/**
 * What the tests share: each test gets its own DataAccess over its own application, once the
 * first-launch seeding thread has filled the tables, and plain alarms to store.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static IDataAccess freshDataAccess() throws Exception {
        Field instance = DataAccess.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        IDataAccess da = DataAccess.getInstance(app);
        // The seeding thread records the translation file once the passages are in.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        long end = System.currentTimeMillis() + 20000;
        while (!prefs.contains(IDataAccess.PASSAGES_TRANSLATION) && System.currentTimeMillis() < end)
            Thread.sleep(20);
        return da;
    }

    /** Lets every MediaPlayer play a tone of durationMs and adds each one created to players. */
    public static void recordPlayers(final List<MediaPlayer> players, final int durationMs) {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(durationMs, 0);
            }
        });
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(player);
            }
        });
    }

    /** An unsaved alarm (id -1), on, at hour:minute on the given Joda days (1 Monday … 7 Sunday). */
    public static Alarm alarm(String title, int hour, int minute, boolean repeat, int... days) {
        Alarm alarm = new Alarm();
        alarm.id = -1;
        alarm.originalId = -1;
        alarm.title = title;
        alarm.hourOfDay = hour;
        alarm.minuteOfHour = minute;
        alarm.on = true;
        alarm.repeat = repeat;
        alarm.toneIndex = 2;
        alarm.volume = 5;
        alarm.snoozeMinutes = 10;
        for (int day : days)
            alarm.setActiveOnDay(day, true);
        return alarm;
    }

    /** The stored alarm with this title. */
    public static Alarm stored(IDataAccess da, String title) {
        for (Alarm alarm : da.getAlarms())
            if (title.equals(alarm.title))
                return alarm;
        return null;
    }
}
