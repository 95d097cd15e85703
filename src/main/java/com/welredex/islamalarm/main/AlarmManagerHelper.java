/*
 * Receives both the boot-completed broadcast and its own alarm broadcasts, keeps at most one
 * system alarm scheduled for the earliest upcoming alarm, and opens the alarm screen when an alarm
 * fires. setNextAlarm reads every stored alarm, cancels the pending broadcast, and picks the
 * smallest trigger time among alarms switched on. It schedules that time through setAlarm and
 * broadcasts it under Broadcast.NEW_ALARM_SET. Scheduling and cancelling both go through
 * createPendingIntent with one fixed request code, so a new schedule replaces the old one.
 */
package com.welredex.islamalarm.main;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.welredex.islamalarm.activity.AlarmActivity;
import com.welredex.islamalarm.data.DataAccess;
import com.welredex.islamalarm.data.IDataAccess;
import com.welredex.islamalarm.model.Alarm;

import java.io.InvalidClassException;
import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public class AlarmManagerHelper extends BroadcastReceiver {

	public static final String ALARM_TAG = "com.welredex.islamalarm.main.AlarmManagerHelper_Alarm";
	/**
	 * Every PendingIntent built here shares this request code, so together with this receiver it
	 * identifies the one scheduled alarm.
	 */
	private static final int REQUEST_CODE = 77;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
				setNextAlarm(context);
			} else {
				try {
					if (checkAlarmIntent(intent)) {
						setNextAlarm(context);
						Intent i = new Intent(context, AlarmActivity.class);
						IDataAccess da = DataAccess.getInstance(context);
						Alarm alarm = (Alarm)intent.getSerializableExtra(ALARM_TAG);
						
						// An alarm whose originalId is above -1 is removed from storage once it
						// fires.
						if (alarm.originalId > -1) {
							da.deleteAlarm(alarm.id);
						}
						
						// A non-repeating alarm is switched off for today's weekday and deleted if
						// no day stays active. Example: a one-off alarm for Monday and Wednesday
						// that fires on Monday is saved with only Wednesday active.
						if (!alarm.repeat) {
							alarm.setActiveOnDay(new LocalDate().getDayOfWeek(), false);
							if (!alarm.hasActiveDay()) {
								da.deleteAlarm(alarm.id);
							} else {
								da.updateAlarm(alarm);
							}
						}
						// Scheduled again now that this alarm is stored or deleted, so a one-off
						// or snooze alarm that has fired is not scheduled once more.
						setNextAlarm(context);

						i.putExtra(ALARM_TAG, alarm);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(i);
					}
				} catch (InvalidClassException e) {
					setNextAlarm(context);
					Log.e("AlarmManagerHelper", e.toString());
					Intent i = new Intent(context, AlarmActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(i);
				}
			}
		}
	}
	
	/**
	 * hasExtra unpacks the extras, which can fail while reading the serialized Alarm; any such
	 * failure is turned into InvalidClassException.
	 */
	private boolean checkAlarmIntent(Intent intent) throws InvalidClassException {
		try {
			return intent.hasExtra(ALARM_TAG);
		} catch(Exception ex) {
			throw new InvalidClassException("com.welredex.islamalarm.model.Alarm", "java.io.InvalidClassException");
		}
	}
	
	public static void setNextAlarm(Context context) {
		ArrayList<Alarm> alarms = DataAccess.getInstance(context).getAlarms();	
		long bestMillis = 0;		
		// A blank Alarm is enough to cancel, because PendingIntent matching ignores extras; the
		// same receiver and request code match whatever alarm is scheduled.
		cancelAlarm(context, new Alarm());			
		if (alarms.size() > 0) {
			// The reference time is cut to the minute, so an alarm for the current minute counts
			// as passed. Example: at 07:30:20, an alarm for 07:30 gives 07:30:00, which is not
			// after the reference, so it moves to its next active day.
			DateTime dt = new DateTime().withSecondOfMinute(0).withMillisOfSecond(0);
			Alarm bestAlarm = null;
			for (Alarm alarm : alarms) {
				if (alarm.on) {
					long millis = alarm.getMilliseconds(dt.getMillis());
					if (bestAlarm == null || bestMillis == 0 || millis < bestMillis) {
						bestAlarm = alarm;
						bestMillis = millis;
					}
				}
			}
			if (bestAlarm != null) {
				setAlarm(context, bestAlarm, bestMillis);
			}
		}
        // bestMillis stays 0 when no alarm is on, and 0 is the value listeners receive.
        Intent intent = new Intent(Broadcast.NEW_ALARM_SET);
        intent.putExtra(Broadcast.NEW_ALARM_SET, bestMillis);
        Broadcast.send(context, intent);
	}
	
	@SuppressLint("NewApi")
	private static void setAlarm(Context context, Alarm alarm, long millis) {
		PendingIntent pi = createPendingIntent(context, alarm);
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE); 
		// Uses exact wake-up scheduling where the platform offers it; from M onward, the alarm
		// also fires in Doze idle mode.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, millis, pi);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, millis, pi);
		} else {
			alarmManager.set(AlarmManager.RTC_WAKEUP, millis, pi);
		}
	}
	
	public static void cancelAlarm(Context context, Alarm alarm) {
		PendingIntent pi = createPendingIntent(context, alarm);
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE); 
		alarmManager.cancel(pi);
	}
	
	private static PendingIntent createPendingIntent(Context context, Alarm alarm) {
		Intent intent = new Intent(context, AlarmManagerHelper.class);
		intent.putExtra(ALARM_TAG, alarm);
		// FLAG_UPDATE_CURRENT replaces the alarm extra on an existing PendingIntent with the new
		// one.
		return PendingIntent.getBroadcast(context, REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);		
	}	
}
