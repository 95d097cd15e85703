/*
 * Serializable alarm record that is stored and passed between the scheduler and activities in
 * intent extras. The weekdays are seven boolean flags addressed through Joda-Time day constants,
 * and getMilliseconds uses them to find the next trigger time after a reference time. Tone URIs
 * are kept as strings and parsed on access, and getResId maps toneIndex to a bundled sound.
 */
package com.welredex.islamalarm.model;

import android.net.Uri;

import com.welredex.islamalarm.R;

import java.io.Serializable;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;

public class Alarm implements Serializable {

	public int id;
	public int originalId;
	public String title;
	public int hourOfDay;
	public int minuteOfHour;
	public int snoozeMinutes;
	public boolean on;
	public boolean repeat;
	public int index;

	public String toneSDUri;
	public String toneNotifUri;
	public int toneIndex;

	public int volume;
	public boolean useVibrate;
	public boolean useFade;

	public boolean mon;
	public boolean tue;
	public boolean wed;
	public boolean thr;
	public boolean fri;
	public boolean sat;
	public boolean sun;

	public Alarm() {
	}

	public Uri getToneSDUri() {
		return Uri.parse(toneSDUri);
	}

	public Uri getToneNotifUri() {
		return Uri.parse(toneNotifUri);
	}

	/**
	 * A null Uri is ignored, and the stored string is kept.
	 */
	public void setToneSDUri(Uri uri) {
		if (uri != null)
			toneSDUri = uri.toString();
	}

	public void setToneNotifUri(Uri uri) {
		if (uri != null)
			toneNotifUri = uri.toString();
	}

	/**
	 * Values outside Joda's MONDAY to SUNDAY range (1 to 7) change nothing.
	 */
	public void setActiveOnDay(int day, boolean active) {
		switch (day) {
			case DateTimeConstants.MONDAY:
				mon = active;
				break;
			case DateTimeConstants.TUESDAY:
				tue = active;
				break;
			case DateTimeConstants.WEDNESDAY:
				wed = active;
				break;
			case DateTimeConstants.THURSDAY:
				thr = active;
				break;
			case DateTimeConstants.FRIDAY:
				fri = active;
				break;
			case DateTimeConstants.SATURDAY:
				sat = active;
				break;
			case DateTimeConstants.SUNDAY:
				sun = active;
				break;
		}
	}

	public boolean hasActiveDay() {
		return (sun || mon || tue || wed || thr || fri || sat);
	}

	public boolean isActiveOnDay(int day) {
		switch (day) {
			case DateTimeConstants.MONDAY:
				return mon;
			case DateTimeConstants.TUESDAY:
				return tue;
			case DateTimeConstants.WEDNESDAY:
				return wed;
			case DateTimeConstants.THURSDAY:
				return thr;
			case DateTimeConstants.FRIDAY:
				return fri;
			case DateTimeConstants.SATURDAY:
				return sat;
			case DateTimeConstants.SUNDAY:
				return sun;
		}
		return false;
	}

	/**
	 * Tries today at hourOfDay:minuteOfHour, and returns that time if today is active and the time
	 * is after millis. Otherwise the search starts tomorrow and steps forward to the first active
	 * weekday. Example: with only Monday active, at 08:00 on a Monday an alarm for 07:00 gives
	 * 07:00 next Monday. The search relies on hasActiveDay() being true.
	 */
	public long getMilliseconds(long millis) {
		DateTime dt = new DateTime()
				.withHourOfDay(hourOfDay)
				.withMinuteOfHour(minuteOfHour)
				.withSecondOfMinute(0)
				.withMillisOfSecond(0);
		if (isActiveOnDay(dt.getDayOfWeek())) {
			if (dt.getMillis() > millis) {
				return dt.getMillis();
			} else {
				dt = dt.plusDays(1);
			}
		}
		while (!isActiveOnDay(dt.getDayOfWeek())) {
			dt = dt.plusDays(1);
		}
		return dt.getMillis();
	}

	/**
	 * toneIndex 0, 1 and 2 all give the first sound, and from 3 on the index maps to
	 * list[toneIndex - 2]. For example, 10 gives the Ayat al-Kursi recording, and 15 is the last
	 * valid index.
	 */
	public int getResId() {
		if (toneIndex < 2) {
			return R.raw.nasheed_99_names_of_allah;
		}
		int[] list = {
				R.raw.nasheed_99_names_of_allah,
				R.raw.nasheed_allahu_allahu,
				R.raw.nasheed_beislaami,
				R.raw.nasheed_ramadan,
				R.raw.nasheed_ummi,
				R.raw.nasheed_ya_adheeman,
				R.raw.nasheed_ya_eid,
				R.raw.nasheed_ya_rabbal_mustafa,

				R.raw.ayat_al_kursi_sheikh_mishary_bin_rashid_alafasy,

				R.raw.adhan_ghazi_a_sa_adoni,
				R.raw.adhan_hamad_deghreri,
				R.raw.adhan_malek_chebae,
				R.raw.adhan_sheikh_naser_al_qatami,
				R.raw.adhan_sheikh_mishary_bin_rashid_alafasy
		};

		return list[toneIndex - 2];
	}
}
