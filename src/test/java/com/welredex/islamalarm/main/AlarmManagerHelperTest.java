/*
 * Drives AlarmManagerHelper's broadcast handling and AlarmService directly under Robolectric. An
 * alarm intent carries the Alarm as a serializable extra under ALARM_TAG. On firing, the helper is
 * expected to start AlarmActivity with that alarm, update or delete the stored row, and schedule
 * the next due alarm. The tests read that alarm back from the PendingIntent held by the shadow
 * AlarmManager. A boot-completed intent is expected only to reschedule, without starting the
 * ringing screen.
 */
package com.welredex.islamalarm.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.welredex.islamalarm.TestSupport;
import com.welredex.islamalarm.activity.AlarmActivity;
import com.welredex.islamalarm.data.IDataAccess;
import com.welredex.islamalarm.model.Alarm;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmManagerHelperTest {

    private Application app;
    private IDataAccess da;
    /**
     * Shadow of the application's AlarmManager, through which the alarms that were set and their
     * PendingIntents can be inspected.
     */
    private ShadowAlarmManager alarmManager;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        da = TestSupport.freshDataAccess();
        alarmManager = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Stores an alarm at the hour and minute of the given time and returns the row read back, so
     * it carries its database id.
     */
    private Alarm store(String title, DateTime at, boolean repeat, int... days) {
        da.updateAlarm(TestSupport.alarm(title, at.getHourOfDay(), at.getMinuteOfHour(), repeat, days));
        return TestSupport.stored(da, title);
    }

    /**
     * Pulls the Alarm extra out of the PendingIntent of the earliest scheduled alarm; it throws if
     * nothing is scheduled.
     */
    private Alarm scheduledAlarm() {
        ShadowAlarmManager.ScheduledAlarm next = alarmManager.peekNextScheduledAlarm();
        return (Alarm) shadowOf(next.operation).getSavedIntent().getSerializableExtra(AlarmManagerHelper.ALARM_TAG);
    }

    /**
     * Calls onReceive directly with an intent that has no action, which the tests expect the
     * helper to handle as a firing alarm.
     */
    private void fire(Alarm alarm) {
        Intent intent = new Intent();
        intent.putExtra(AlarmManagerHelper.ALARM_TAG, alarm);
        new AlarmManagerHelper().onReceive(app, intent);
    }

    @Test
    public void theAlarmBroadcastSchedulesTheNextAlarmAndStartsTheRingingScreen() {
        DateTime now = new DateTime();
        Alarm daily = store("Daily", now, true, 1, 2, 3, 4, 5, 6, 7);
        fire(daily);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Daily", ((Alarm) started.getSerializableExtra(AlarmManagerHelper.ALARM_TAG)).title);
        // The alarm of this minute counts as passed, so the next one is tomorrow's.
        assertEquals(now.withSecondOfMinute(0).withMillisOfSecond(0).plusDays(1).getMillis(),
                alarmManager.peekNextScheduledAlarm().triggerAtTime);
        // Exactly one entry may be pending after the fire.
        assertEquals(1, alarmManager.getScheduledAlarms().size());
        // A repeating alarm stays switched on after it fires.
        assertTrue(TestSupport.stored(da, "Daily").on);
    }

    @Test
    public void aOneOffAlarmLosesTodayAndIsDeletedWhenNoDayIsLeft() {
        DateTime now = new DateTime();
        int today = new LocalDate().getDayOfWeek();
        // Sunday (7) wraps to Monday (1).
        int tomorrow = today % 7 + 1;
        // A one-off alarm set only for today loses that day when it fires, which leaves no day, so
        // its row is deleted and nothing is scheduled.
        fire(store("Once", now, false, today));
        assertNull(TestSupport.stored(da, "Once"));
        assertNull(alarmManager.peekNextScheduledAlarm());

        // With tomorrow also set, only today is cleared, and the row stays and is scheduled.
        fire(store("Twice", now, false, today, tomorrow));
        Alarm left = TestSupport.stored(da, "Twice");
        assertFalse(left.isActiveOnDay(today));
        assertTrue(left.isActiveOnDay(tomorrow));
        assertEquals("Twice", scheduledAlarm().title);
    }

    @Test
    public void aSnoozeCopyIsDeletedOnceItFires() {
        Alarm original = store("Original", new DateTime().plusHours(3), true, 1, 2, 3, 4, 5, 6, 7);
        Alarm snooze = TestSupport.alarm("Snoozed", 8, 0, true, 1, 2, 3, 4, 5, 6, 7);
        snooze.originalId = original.id;
        da.updateAlarm(snooze);
        // Firing the copy deletes it, and the next scheduling then picks its original, three hours
        // ahead.
        fire(TestSupport.stored(da, "Snoozed"));
        assertNull(TestSupport.stored(da, "Snoozed"));
        assertEquals("Original", scheduledAlarm().title);
    }

    @Test
    public void bootCompletedSchedulesTheEarliestAlarmThatIsOn() {
        DateTime now = new DateTime();
        store("Later", now.plusHours(2), true, 1, 2, 3, 4, 5, 6, 7);
        Alarm earliest = store("Earliest", now.plusHours(1), true, 1, 2, 3, 4, 5, 6, 7);
        // This alarm falls first, half an hour ahead, but it is switched off, so scheduling must
        // pass over it.
        Alarm off = TestSupport.alarm("Off", now.plusMinutes(30).getHourOfDay(), now.plusMinutes(30).getMinuteOfHour(), true, 1, 2, 3, 4, 5, 6, 7);
        off.on = false;
        da.updateAlarm(off);

        new AlarmManagerHelper().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

        assertEquals("Earliest", scheduledAlarm().title);
        assertEquals(earliest.getMilliseconds(now.getMillis()), alarmManager.peekNextScheduledAlarm().triggerAtTime);
        // Boot must not start the ringing screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theServiceStartsTheRingingScreenWithItsAlarm() {
        Alarm alarm = TestSupport.alarm("From service", 6, 0, true, 1);
        Intent intent = new Intent(app, AlarmService.class);
        intent.putExtra(AlarmManagerHelper.ALARM_TAG, alarm);
        // onHandleIntent is called on the created service directly, so the work runs at once on
        // the test thread.
        Robolectric.buildService(AlarmService.class, intent).create().get().onHandleIntent(intent);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("From service", ((Alarm) started.getSerializableExtra(AlarmManagerHelper.ALARM_TAG)).title);
        // An activity started from a service context needs FLAG_ACTIVITY_NEW_TASK, since there is
        // no calling task to join.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
