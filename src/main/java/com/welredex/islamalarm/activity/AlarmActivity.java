/*
 * Shows the screen for a ringing alarm. It wakes and unlocks the display, then shows the alarm's
 * title, the Gregorian and Hijri dates, the current time, a background image and a passage from
 * the data-access layer, and starts the sound through the shared CustomMediaPlayer. The alarm
 * comes from the launching intent's serialized extra, or from createAlarm when that extra is
 * absent. With zero snooze minutes only a single dismiss slider is shown; otherwise a dismiss
 * slider and a snooze slider appear. Snoozing stores a one-off follow-up alarm and reschedules on
 * a background thread while the activity finishes; onDestroy then resets the player and clears the
 * background image.
 */
package com.welredex.islamalarm.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.flaviofaria.kenburnsview.KenBurnsView;
import com.welredex.customclockview.CustomClockView;
import com.welredex.islamalarm.R;
import com.welredex.islamalarm.data.DataAccess;
import com.welredex.islamalarm.data.IDataAccess;
import com.welredex.islamalarm.main.AlarmManagerHelper;
import com.welredex.islamalarm.model.Alarm;
import com.welredex.islamalarm.model.Image;
import com.welredex.islamalarm.model.Passage;
import com.welredex.islamalarm.utilities.CustomMediaPlayer;
import com.welredex.islamalarm.utilities.HijriCalendar;
import com.welredex.islamalarm.utilities.TypeFaceProvider;
import com.welredex.islamalarm.utilities.Utilities;
import com.welredex.islamalarm.view.CustomDragSwitch;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class AlarmActivity extends Activity
{

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Resets the player obtained through getInstance, the same one startAudio used, so the
		// alarm sound is handled on every exit path: dismiss, snooze, or the system destroying the
		// activity.
		CustomMediaPlayer.getInstance().reset();
		// Null when the activity is destroyed before onCreate looked up the view.
		if(background != null) background.setImageResource(0); // Set to empty drawable
	}

	/**
	 * The alarm being rung, set once in onCreate and read by startAudio, the snooze slider and
	 * createSnoozeAlarm.
	 */
	private Alarm alarm;
	/**
	 * Supplies the colour index, image, passage, translation name and new indices, and stores the
	 * snooze alarm.
	 */
	private IDataAccess da;
	/**
	 * Kept as a field so onDestroy can clear its image.
	 */
	private KenBurnsView background;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		/* Wake up screen */
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		// This flag stays set until the completion callback in startAudio clears it.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		
		da = DataAccess.getInstance(this);

		/* Get intent (if there is one) */
		Intent intent = getIntent();
		// When the extra is missing, createAlarm supplies a default so the code below can read
		// alarm fields.
		if(intent != null && intent.hasExtra(AlarmManagerHelper.ALARM_TAG))
			alarm = (Alarm) intent.getSerializableExtra(AlarmManagerHelper.ALARM_TAG);
		else
			alarm = createAlarm();

		// One timestamp feeds the date, the Hijri date and the clock, so all three describe the
		// same instant.
		DateTime dt = new DateTime();

		// Used for the status-bar padding, the title container and the bottom container.
		int color = Utilities.getPrimaryColor(this, da.getColorIndex());
		
		// Must come before every findViewById below.
		setContentView(R.layout.activity_alarm);
		
		// From KitKat on the status bar is translucent, so a padding view of the same height,
		// tinted with the primary colour, sits behind it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			View statusBar = findViewById(R.id.status_bar_padding);
			statusBar.setBackgroundColor(color);

			// increase the height to the height of the status bar.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight());
			// If getStatusBarHeight finds no system dimension it returns 0 and the padding view
			// collapses.
			statusBar.setLayoutParams(params);
		}
		
		/* For the date format */
		DateTimeFormatter dtf = DateTimeFormat.forPattern(Utilities.getDateFormatString(this));

		/* Alarm title */
		TextView tv = (TextView) findViewById(R.id.alarm_activity_title);
		FrameLayout fl = (FrameLayout) findViewById(R.id.alarm_activity_title_container);
		fl.setBackgroundColor(color);
		// A null or empty title hides only the text; the coloured container stays visible.
		if(alarm.title != null && alarm.title.length() > 0)
			tv.setText(alarm.title);
		else
			tv.setVisibility(View.GONE);

		/* Date */
		tv = (TextView) findViewById(R.id.alarm_activity_date);
		// The weekday name, a space, then the date in the pattern from
		// Utilities.getDateFormatString.
		tv.setText(dt.dayOfWeek().getAsText() + " " + dtf.print(dt));

			  /* Hijri Date */
		tv = (TextView) findViewById(R.id.alarm_activity_date_hijri);
		tv.setText(HijriCalendar.getHijriDate(dt));

		/* Time */
		CustomClockView ccv = (CustomClockView) findViewById(R.id.alarm_activity_time);
		ccv.setTime(dt.getHourOfDay(), dt.getMinuteOfHour());

		/* Load image */
		background = (KenBurnsView) findViewById(R.id.alarm_activity_image);
		Image currentImage = da.getImage();
		LinearLayout ll = (LinearLayout) findViewById(R.id.alarm_activity_bottom_container);
		ll.setBackgroundColor(color);
		// The stored image's title is mapped to a drawable resource id through Utilities.getResId.
		background.setImageResource(Utilities.getResId(currentImage.title));


		/* Settup text */
		setupTextView();

		/* If no snooze, hide snooze and show only dismiss */
		if(alarm.snoozeMinutes == 0)
		{
			// Each branch hides the other branch's container, so only one set of sliders and
			// arrows is visible and wired.
			FrameLayout frameSwitchContainer = (FrameLayout) findViewById(R.id.switch_container);
			frameSwitchContainer.setVisibility(View.GONE);

			final ImageView arrowRight = (ImageView) findViewById(R.id.alarm_activity_arrow_right_single);
			final ImageView arrowLeft = (ImageView) findViewById(R.id.alarm_activity_arrow_left_single);

			final CustomDragSwitch dismissSingle = (CustomDragSwitch) findViewById(R.id.alarm_activity_slider_dismiss_single);
			dismissSingle.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
			{
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
				{
					// Fully visible at the centre and faded toward the ends: progress 50 gives
					// relVal 0 and alpha 1, progress 75 gives alpha 0.5, and progress 0 or 100
					// gives alpha 0.
					float relVal = Math.abs(50 - progress);
					arrowLeft.setAlpha(1 - (relVal / 50));
					arrowRight.setAlpha(1 - (relVal / 50));
					dismissSingle.setAlpha(1 - (relVal / 50));
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar)
				{

				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar)
				{

				}
			});
			// Finishing is the whole dismiss action; the sound is reset in onDestroy, and no alarm
			// is stored.
			dismissSingle.setSlideButtonListener(new CustomDragSwitch.CustomDragSwitchInterface()
			{
				@Override
				public void onSlide()
				{
					finish();
				}
			});
		}
		else// snooze and dismiss.
		{
			FrameLayout frameSwitchContainer = (FrameLayout) findViewById(R.id.switch_container_single);
			frameSwitchContainer.setVisibility(View.GONE);

			final ImageView arrowRight = (ImageView) findViewById(R.id.alarm_activity_arrow_right);
			final ImageView arrowLeft = (ImageView) findViewById(R.id.alarm_activity_arrow_left);

			final CustomDragSwitch dismiss = (CustomDragSwitch) findViewById(R.id.alarm_activity_slider_dismiss);
			final CustomDragSwitch snooze = (CustomDragSwitch) findViewById(R.id.alarm_activity_slider_snooze);
			dismiss.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
			{
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
				{
					// Dragging dismiss toward 100 fades all four controls together: progress 0
					// gives alpha 1, 40 gives 0.6, and 100 gives 0.
					arrowLeft.setAlpha((100 - progress) / 100.0f);
					arrowRight.setAlpha((100 - progress) / 100.0f);
					snooze.setAlpha((100 - progress) / 100.0f);
					dismiss.setAlpha((100 - progress) / 100.0f);
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar)
				{

				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar)
				{

				}
			});
			dismiss.setSlideButtonListener(new CustomDragSwitch.CustomDragSwitchInterface()
			{
				@Override
				public void onSlide()
				{
					finish();
				}
			});

			snooze.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
			{
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
				{
					// The opposite direction from dismiss: alpha equals progress/100, so the
					// controls fade as snooze moves toward 0, for example 30 gives 0.3.
					arrowLeft.setAlpha((progress) / 100.0f);
					arrowRight.setAlpha((progress) / 100.0f);
					dismiss.setAlpha((progress) / 100.0f);
					snooze.setAlpha((progress) / 100.0f);
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar)
				{

				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar)
				{

				}
			});
			snooze.setSlideButtonListener(new CustomDragSwitch.CustomDragSwitchInterface()
			{
				@Override
				public void onSlide()
				{
					// The database write and the rescheduling run off the main thread. Because
					// finish() follows start() at once, createSnoozeAlarm can still be running
					// after the activity is gone, so it must not touch views.
					Thread t = new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							createSnoozeAlarm();
						}
					});
					t.start();
					finish();
				}
			});
		}

		// Sound starts only after the layout and all slider listeners are in place.
		startAudio();
	}

	private void startAudio()
	{
		CustomMediaPlayer cmp = CustomMediaPlayer.getInstance();
		// On completion only the keep-screen-on flag is dropped; the screen itself stays open.
		cmp.play(this, alarm, new CustomMediaPlayer.OnCompletionListener()
		{
			@Override
			public void onComplete()
			{
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		});
	}

	private void setupTextView()
	{
		TextView tv = (TextView) findViewById(R.id.alarm_activity_text);

		// Setup the text view
		String language = da.getTranslationFile();
		{
			if(language.startsWith("ar"))
			{
				Typeface tf = TypeFaceProvider.getTypeFace(this, "NefelSereke");
				tv.setTypeface(tf);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
			}
			else if(language.startsWith("de"))
			{
				Typeface tf = TypeFaceProvider.getTypeFace(this, "OptimusSemiBold");
				tv.setTypeface(tf);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			}
			else if(language.startsWith("en"))
			{
				Typeface tf = TypeFaceProvider.getTypeFace(this, "OptimusSemiBold");
				tv.setTypeface(tf);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			}
			else if(language.startsWith("fa"))
			{
				Typeface tf = TypeFaceProvider.getTypeFace(this, "NefelSereke");
				tv.setTypeface(tf);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
			}
			else if(language.startsWith("fr"))
			{
				// These languages keep the layout's typeface and only set 20sp.
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			}
			else if(language.startsWith("hi"))
			{
				Typeface tf = TypeFaceProvider.getTypeFace(this, "Samarin");
				tv.setTypeface(tf);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			}
			else if(language.startsWith("id"))
			{
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			}
			else if(language.startsWith("ml"))
			{
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			}
			else if(language.startsWith("ms"))
			{
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			}
			else if(language.startsWith("ru"))
			{
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			}
			else if(language.startsWith("ta"))
			{
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			}
			else if(language.startsWith("tr"))
			{
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			}
			else if(language.startsWith("ur"))
			{
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			}
		}

		Passage passage = da.getPassage();
		StringBuilder fullText = new StringBuilder();
		fullText.append(passage.text);
		// Adds two spaces and a sura:aya reference, so sura 2 and aya 255 end the text with "
		// 2:255".
		fullText.append("  " + passage.sura + ":" + passage.aya);
		// SPANNABLE stores the text as a Spannable so spans can be attached to it later.
		tv.setText(fullText, TextView.BufferType.SPANNABLE);
	}

	/**
	 * Looks up the platform's status_bar_height dimension by name. getIdentifier returns 0 when
	 * the dimension is absent, and the method then returns 0 pixels.
	 */
	public int getStatusBarHeight()
	{
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if(resourceId > 0)
		{
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	private void createSnoozeAlarm()
	{
		// Counts from now, not from the alarm's set time. At 23:55 with 10 snooze minutes the
		// result is 00:05, and the day flags below follow the next day.
		DateTime dt = new DateTime().plusMinutes(alarm.snoozeMinutes);

		Alarm snoozeAlarm = new Alarm();
		// A new row of its own, so it cannot replace another pending snooze.
		snoozeAlarm.id = -1;
		// Takes a fresh index from the data layer for the new record.
		snoozeAlarm.index = da.getNewIndex();
		snoozeAlarm.title = alarm.title;
		snoozeAlarm.hourOfDay = dt.getHourOfDay();
		snoozeAlarm.minuteOfHour = dt.getMinuteOfHour();
		snoozeAlarm.on = true;
		snoozeAlarm.repeat = false;
		// Exactly one day flag is set, and repeat is false.
		snoozeAlarm.sun = dt.getDayOfWeek() == DateTimeConstants.SUNDAY;
		snoozeAlarm.mon = dt.getDayOfWeek() == DateTimeConstants.MONDAY;
		snoozeAlarm.tue = dt.getDayOfWeek() == DateTimeConstants.TUESDAY;
		snoozeAlarm.wed = dt.getDayOfWeek() == DateTimeConstants.WEDNESDAY;
		snoozeAlarm.thr = dt.getDayOfWeek() == DateTimeConstants.THURSDAY;
		snoozeAlarm.fri = dt.getDayOfWeek() == DateTimeConstants.FRIDAY;
		snoozeAlarm.sat = dt.getDayOfWeek() == DateTimeConstants.SATURDAY;
		snoozeAlarm.toneSDUri = alarm.toneSDUri;
		snoozeAlarm.toneNotifUri = alarm.toneNotifUri;
		snoozeAlarm.toneIndex = alarm.toneIndex;
		snoozeAlarm.volume = alarm.volume;
		snoozeAlarm.useVibrate = alarm.useVibrate;
		snoozeAlarm.useFade = alarm.useFade;
		snoozeAlarm.snoozeMinutes = alarm.snoozeMinutes;

		// Links every snooze back to the first alarm. Snoozing an ordinary alarm (originalId -1)
		// records its id, while snoozing a snooze passes its originalId on, so repeated snoozes
		// all point to the same source.
		if(alarm.originalId == -1)
			snoozeAlarm.originalId = alarm.id;
		else
			snoozeAlarm.originalId = alarm.originalId;

		// Saved before setNextAlarm runs, so scheduling that reads stored alarms includes this
		// snooze.
		da.updateAlarm(snoozeAlarm);
		AlarmManagerHelper.setNextAlarm(this);
	}

	/**
	 * Builds a fallback alarm for the current minute: no title, no repeat, no day flags, no custom
	 * tone URIs, tone index 2, no vibration or fade, and no snooze.
	 */
	private Alarm createAlarm()
	{
		DateTime dt = new DateTime();

		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		Alarm alarm = new Alarm();
		alarm.id = -1;
		alarm.index = DataAccess.getInstance(this).getNewIndex();
		alarm.title = "";
		alarm.hourOfDay = dt.getHourOfDay();
		alarm.minuteOfHour = dt.getMinuteOfHour();
		alarm.on = true;
		alarm.repeat = false;
		alarm.sun = false;
		alarm.mon = false;
		alarm.tue = false;
		alarm.wed = false;
		alarm.thr = false;
		alarm.fri = false;
		alarm.sat = false;
		alarm.toneSDUri = null;
		alarm.toneNotifUri = null;
		alarm.toneIndex = 2;
		// 80% of the maximum music-stream volume, truncated: a maximum of 15 gives 12, and a
		// maximum of 7 gives 5.6, which becomes 5.
		alarm.volume = (int) (am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * .80f);
		alarm.useVibrate = false;
		alarm.useFade = false;
		// Zero snooze makes onCreate show only the single dismiss slider.
		alarm.snoozeMinutes = 0;
		alarm.originalId = -1;

		return alarm;
	}
}
