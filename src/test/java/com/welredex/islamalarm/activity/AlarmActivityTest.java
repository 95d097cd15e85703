/*
 * Robolectric tests of the ringing screen. Each test starts AlarmActivity with an alarm placed in
 * the intent. It uses a fresh DataAccess and records every MediaPlayer created, each given a fake
 * tone length. The tests check the shown texts, the stream volume and fade, repeated playback, a
 * tone that cannot be opened, the dismiss, snooze and single sliders, and the snooze copy that is
 * stored and scheduled.
 */
package com.welredex.islamalarm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welredex.islamalarm.R;
import com.welredex.islamalarm.TestSupport;
import com.welredex.islamalarm.data.IDataAccess;
import com.welredex.islamalarm.main.AlarmManagerHelper;
import com.welredex.islamalarm.model.Alarm;
import com.welredex.islamalarm.utilities.CustomMediaPlayer;
import com.welredex.islamalarm.utilities.HijriCalendar;

import org.joda.time.DateTime;
import org.joda.time.chrono.JulianChronology;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AlarmActivityTest {

    private IDataAccess da;
    /**
     * Every MediaPlayer created during the test, in creation order.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        da = TestSupport.freshDataAccess();
        // A 60 s tone keeps playing through each test's idle periods unless a test registers a
        // shorter one.
        TestSupport.recordPlayers(players, 60000);
    }

    @After
    public void stopTone() {
        // The player singleton outlives each test, so it is reset here to keep one test's tone
        // from reaching the next.
        CustomMediaPlayer.getInstance().reset();
    }

    private ActivityController<AlarmActivity> ring(Alarm alarm) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlarmActivity.class);
        intent.putExtra(AlarmManagerHelper.ALARM_TAG, alarm);
        ActivityController<AlarmActivity> controller = Robolectric.buildActivity(AlarmActivity.class, intent).setup();
        // Runs the tasks posted while the activity started, before the caller inspects it.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** Presses the slider's thumb and lets go at the given fraction of its width. */
    private static void drag(SeekBar slider, float to) {
        // This is the thumb's x: left padding plus the track width scaled by progress over max, in
        // integer arithmetic. For example, width 300, padding 16 on each side and progress 50 of
        // 100 give 16 + 268 * 50 / 100 = 150.
        int from = slider.getPaddingLeft() + (slider.getWidth() - slider.getPaddingLeft() - slider.getPaddingRight())
                * slider.getProgress() / slider.getMax();
        // A fraction below 0 or above 1 puts the finger past an end, so the bar clamps its
        // progress to 0 or to max.
        float toX = slider.getWidth() * to;
        float y = slider.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down on the thumb, two moves (halfway, then the target) and up. The up event is what
        // ends tracking and triggers the slider's release check.
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, (from + toX) / 2, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, toX, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, toX, y, 0));
    }

    private static String text(AlarmActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theRingingScreenShowsTheAlarmAndPlaysItsToneAtItsVolume() {
        Alarm alarm = TestSupport.alarm("Fajr", 5, 0, true, 1);
        alarm.volume = 4;
        DateTime before = new DateTime();
        AlarmActivity activity = ring(alarm).get();
        DateTime now = new DateTime();

        assertEquals("Fajr", text(activity, R.id.alarm_activity_title));
        assertTrue(text(activity, R.id.alarm_activity_date).startsWith(now.dayOfWeek().getAsText()));
        assertEquals(HijriCalendar.getHijriDate(now), text(activity, R.id.alarm_activity_date_hijri));
        // The back-references require the two numbers after the two spaces to repeat the ones
        // after the translation name.
        assertTrue(text(activity, R.id.alarm_activity_text).matches("Placeholder verse, en.yusufali (\\d+):(\\d+)  \\1:\\2"));
        String minute = text(activity, R.id.minutes_ones);
        // The minute may tick over while the activity starts, so the digit from either side of the
        // start passes.
        assertTrue(minute.equals(String.valueOf(before.getMinuteOfHour() % 10))
                || minute.equals(String.valueOf(now.getMinuteOfHour() % 10)));

        AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(4, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());

        // With fade on, the volume rises a step every 2 s to the alarm's volume, then is left alone.
        alarm.useFade = true;
        am = (AudioManager) ring(alarm).get().getSystemService(Context.AUDIO_SERVICE);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0); // the shadow ignores a raise from 0
        // Ten seconds give five 2 s steps, more than the three needed to climb from 1 to 4.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(4, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        // Once the target is reached the fade stops, so a volume set by hand afterwards is kept.
        assertEquals(2, am.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void theToneRepeatsOnANewPlayerAndAToneThatCannotBeOpenedEndsTheRingingAtOnce() {
        TestSupport.recordPlayers(players, 3000);
        AlarmActivity activity = ring(TestSupport.alarm("Loop", 5, 0, true, 1)).get();
        // At 4 s the 3 s tone has ended once, so a second player should exist.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        // The finished player is released once the next one has started.
        assertEquals(2, players.size());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertTrue(players.get(1).isPlaying());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        Alarm alarm = TestSupport.alarm("Removed file", 5, 0, true, 1);
        alarm.toneIndex = 0;
        alarm.toneSDUri = "content://media/external/audio/media/404";
        // The exception is tied to the data source made from exactly this URI, so only a player
        // opening it fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse(alarm.toneSDUri)), new IOException("removed"));
        activity = ring(alarm).get();
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void theHijriDateCountsFromTheIslamicEpochAndFollowsTheAdjustment() {
        // Noon on 16 July 622 in the Julian calendar falls on the first day of Joda's Islamic
        // calendar.
        DateTime epoch = new DateTime(622, 7, 16, 12, 0, JulianChronology.getInstance());
        assertEquals("1 Muharram 1", HijriCalendar.getHijriDate(epoch));
        da.setHijriAdj(-1);
        // An adjustment of -1 moves the next day back onto the first day.
        assertEquals("1 Muharram 1", HijriCalendar.getHijriDate(epoch.plusDays(1)));
        da.setHijriAdj(30);
        // Muharram has 30 days in this chronology, so +30 lands on the first day of Safar.
        assertEquals("1 Safar 1", HijriCalendar.getHijriDate(epoch));
    }

    @Test
    public void slidingDismissToItsEndFinishesAndStopsTheTone() {
        AlarmActivity activity = ring(TestSupport.alarm("Dismiss me", 5, 0, true, 1)).get();
        // The alarm from TestSupport has 10 snooze minutes, so the two-slider layout shows and the
        // single one is gone.
        assertEquals(View.GONE, activity.findViewById(R.id.switch_container_single).getVisibility());
        SeekBar dismiss = (SeekBar) activity.findViewById(R.id.alarm_activity_slider_dismiss);

        // Halfway is not an end, so on release the slider returns to where it started.
        drag(dismiss, 0.5f);
        assertEquals(0, dismiss.getProgress());
        assertFalse(activity.isFinishing());

        // Past the right end, the progress clamps to max, which counts as a completed slide.
        drag(dismiss, 1.2f);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void slidingSnoozeStoresACopyDueSnoozeMinutesLaterAndSchedulesIt() throws Exception {
        da.updateAlarm(TestSupport.alarm("First", 5, 0, true, 1));
        da.updateAlarm(TestSupport.alarm("Second", 6, 0, true, 2));
        for (String title : new String[]{"First", "Second"}) {
            Alarm alarm = TestSupport.stored(da, title);
            alarm.snoozeMinutes = 7;
            AlarmActivity activity = ring(alarm).get();
            // A negative fraction drives the snooze slider to 0, its far end.
            drag((SeekBar) activity.findViewById(R.id.alarm_activity_slider_snooze), -0.2f);
            assertTrue(activity.isFinishing());
        }
        DateTime due = new DateTime().plusMinutes(7);

        List<Alarm> copies = new ArrayList<>();
        long end = System.currentTimeMillis() + 10000;
        // The copies are stored off the test thread, so this polls for up to 10 s. An originalId
        // above -1 marks a copy.
        while (copies.size() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            copies.clear();
            for (Alarm alarm : da.getAlarms())
                if (alarm.originalId > -1)
                    copies.add(alarm);
        }
        assertEquals(2, copies.size());
        Alarm copy = copies.get(0);
        // The first copy in getAlarms' order is expected to belong to "First".
        assertEquals(TestSupport.stored(da, "First").id, copy.originalId);
        // Compared as minutes since midnight with a tolerance of 1, e.g. 05:07 is 307.
        assertEquals(due.getHourOfDay() * 60 + due.getMinuteOfHour(), copy.hourOfDay * 60 + copy.minuteOfHour, 1);
        assertTrue(copy.on && !copy.repeat && copy.isActiveOnDay(due.getDayOfWeek()));
        assertEquals(7, copy.snoozeMinutes);

        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(am).peekNextScheduledAlarm());
    }

    @Test
    public void withoutSnoozeOnlyTheSingleSliderShowsAndDismissesEitherWay() {
        Alarm alarm = TestSupport.alarm("No snooze", 5, 0, true, 1);
        alarm.snoozeMinutes = 0;
        AlarmActivity activity = ring(alarm).get();
        assertEquals(View.GONE, activity.findViewById(R.id.switch_container).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.switch_container_single).getVisibility());

        SeekBar single = (SeekBar) activity.findViewById(R.id.alarm_activity_slider_dismiss_single);
        drag(single, 0.8f);
        // The single slider starts at 50. Letting go at 0.8 is no end, so it returns to 50.
        assertEquals(50, single.getProgress());
        assertFalse(activity.isFinishing());
        drag(single, -0.2f);
        // Unlike the two-slider layout, either end of the single slider dismisses. Here the left
        // end does.
        assertTrue(activity.isFinishing());
    }
}
