/*
 * Shows an hour:minute time as separate digit text views inflated from a layout, with colors and
 * pixel sizes read from XML attributes or a default style. The constructor reads those values,
 * then init inflates the layout, records the device's 12/24-hour setting and the locale's AM/PM
 * strings, finds the child views and styles them. The two-argument setTime splits the hour and
 * minute into digits and passes them to the four-argument setTime, which renders them. The setters
 * store a new color or size and push it to whichever child views the layout provided.
 */
package com.welredex.customclockview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velronor.customclockview.R;

import java.text.DateFormatSymbols;

public class CustomClockView extends LinearLayout {

	private TextView mHoursOnes;
	private TextView mMinutesOnes;
	private TextView mHoursTens;
	private TextView mMinutesTens;
	private TextView mAmPmLabel;

	/**
	 * Read once in init from the default locale; index 0 is the AM text and index 1 the PM text.
	 */
	private String mAmPm[];

	private TextView mHoursSeparator;

	private int mTextColor;
	private int mAmPmColor;
	private float textSize;
	private float textAmPmSize;

	/**
	 * Sampled once in init, so a later change to the system setting is not picked up by an
	 * existing view.
	 */
	private boolean is24HourClock;

	public CustomClockView(Context context) {
		this(context, null);
	}

	public CustomClockView(final Context context, AttributeSet attrs) {
		super(context, attrs);

		// Values missing from the XML fall back to the default style, then to the literal defaults
		// passed to each getter below.
		final TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.CustomClockAttributes, 0,
				R.style.cvClockViewDefaultTheme);

		try {
			mTextColor = a.getColor(R.styleable.CustomClockAttributes_cvTextColor, Color.BLACK);
            mAmPmColor = a.getColor(R.styleable.CustomClockAttributes_cvAmPmColor, Color.BLACK);
            // The fallback 40 is raw pixels, not scaled dp; every size is later applied with
            // COMPLEX_UNIT_PX, so it is not scaled again.
            textSize = a.getDimensionPixelSize(R.styleable.CustomClockAttributes_cvTextSize, 40);
            textAmPmSize = a.getDimensionPixelSize(R.styleable.CustomClockAttributes_cvTextAmPmSize, 12);
		} finally {
			// Recycled in finally so the TypedArray is released even if a read throws.
			a.recycle();
		}

		// Runs after the fields are read because it applies them to the inflated views.
		init();

	}

	private void init() {

		// The children are attached to this view, so the findViewById calls below must come after
		// this.
		inflate(getContext(), R.layout.custom_clock, this);

		is24HourClock = DateFormat.is24HourFormat(getContext());
		mAmPm = new DateFormatSymbols().getAmPmStrings();

		mAmPmLabel = (TextView) findViewById(R.id.am_pm_label);
		mHoursTens = (TextView) findViewById(R.id.hours_tens);
		mMinutesTens = (TextView) findViewById(R.id.minutes_tens);
		mHoursOnes = (TextView) findViewById(R.id.hours_ones);
		mMinutesOnes = (TextView) findViewById(R.id.minutes_ones);
		mHoursSeparator = (TextView) findViewById(R.id.hours_separator);

		// Each view is optional in the layout; a missing one simply gets no styling.
		if (mAmPmLabel != null) {
			mAmPmLabel.setTextColor(mAmPmColor);
			mAmPmLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textAmPmSize);
		}

		if (mHoursOnes != null) {
			mHoursOnes.setTextColor(mTextColor);
			mHoursOnes.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}

		if (mMinutesOnes != null) {
			mMinutesOnes.setTextColor(mTextColor);
			mMinutesOnes.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}

		if (mHoursTens != null) {
			mHoursTens.setTextColor(mTextColor);
			mHoursTens.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}

		if (mMinutesTens != null) {
			mMinutesTens.setTextColor(mTextColor);
			mMinutesTens.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}

		if (mHoursSeparator != null) {
			mHoursSeparator.setTextColor(mTextColor);
			mHoursSeparator.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}

	}

	/**
	 * In 12-hour mode, hour 7 and minute 5 give minute digits 0 and 5, hour tens -2 (hidden), hour
	 * ones 7 and the AM label; hour 0 shows as 12 AM and hour 13 as 1 PM.
	 */
	public void setTime(int hour, int minute) {

		int minuteTens, minuteOnes, hourTens, hourOnes;

		if (minute < 10) {
			minuteTens = 0;
			minuteOnes = minute;
		} else {
			// For minutes 10 to 59 the string has two characters, read as the tens and ones
			// digits.
			char[] minuteDigits = String.valueOf(minute).toCharArray();
			minuteTens = Character.getNumericValue(minuteDigits[0]);
			minuteOnes = Character.getNumericValue(minuteDigits[1]);
		}

		if (is24HourClock) {
			mAmPmLabel.setVisibility(View.INVISIBLE);
			if (hour < 10) {
				// -2 makes the renderer hide the tens view, so hour 7 shows as "7" rather than
				// "07".
				hourTens = -2;
				hourOnes = hour;
			} else {
				char[] hourDigits = String.valueOf(hour).toCharArray();
				hourTens = Character.getNumericValue(hourDigits[0]);
				hourOnes = Character.getNumericValue(hourDigits[1]);
			}
		} else {
			// Hours 12 through 23 select the PM string.
			int indexAmPm = hour > 11 ? 1 : 0;
			int hr = hour;
			if (hour > 12) {
				hr = hour - 12;
			}
			// Midnight, hour 0, is shown as 12.
			if (hr == 0) {
				hr = 12;
			}
			if (hr < 10) {
				hourTens = -2;
				hourOnes = hr;
			} else {
				char[] hourDigits = String.valueOf(hr).toCharArray();
				hourTens = Character.getNumericValue(hourDigits[0]);
				hourOnes = Character.getNumericValue(hourDigits[1]);
			}
			mAmPmLabel.setText(indexAmPm > 0 ? mAmPm[1] : mAmPm[0]);
		}

		setTime(hourTens, hourOnes, minuteTens, minuteOnes);
	}

	// -2 hides the hours tens digit, -1 shows a disabled "-" placeholder
	public void setTime(int hourTens, int hourOnes, int minuteTens,
			int minuteOnes) {
		// Only the hours tens view is ever hidden; the other digit views keep whatever visibility
		// they have.
		if (mHoursTens != null) {
			if (hourTens == -2)
				mHoursTens.setVisibility(View.GONE);
			else if (hourTens == -1) {
				mHoursTens.setText("-");
				mHoursTens.setEnabled(false);
				mHoursTens.setVisibility(View.VISIBLE);
			} else {
				// %d formats with the default locale, so the digit characters follow that locale.
				mHoursTens.setText(String.format("%d", hourTens));
				mHoursTens.setEnabled(true);
				mHoursTens.setVisibility(View.VISIBLE);
			}
		}
		// Here only -1 is a sentinel; any other value, including -2, is printed as a number.
		if (mHoursOnes != null) {
			if (hourOnes == -1) {
				mHoursOnes.setText("-");
				mHoursOnes.setEnabled(false);
			} else {
				mHoursOnes.setText(String.format("%d", hourOnes));
				mHoursOnes.setEnabled(true);
			}
		}
		if (mMinutesTens != null) {
			if (minuteTens == -1) {
				mMinutesTens.setText("-");
				mMinutesTens.setEnabled(false);
			} else {
				mMinutesTens.setEnabled(true);
				mMinutesTens.setText(String.format("%d", minuteTens));
			}
		}
		if (mMinutesOnes != null) {
			if (minuteOnes == -1) {
				mMinutesOnes.setText("-");
				mMinutesOnes.setEnabled(false);
			} else {
				mMinutesOnes.setText(String.format("%d", minuteOnes));
				mMinutesOnes.setEnabled(true);
			}
		}
	}

	/**
	 * Looks up a color resource id and applies it to the digits and separator; the AM/PM label
	 * keeps its own color.
	 */
	public void setTextColorResource(int color) {
		mTextColor = getResources().getColor(color);
		if (mHoursOnes != null) {
			mHoursOnes.setTextColor(mTextColor);
		}

		if (mMinutesOnes != null) {
			mMinutesOnes.setTextColor(mTextColor);
		}

		if (mHoursTens != null) {
			mHoursTens.setTextColor(mTextColor);
		}

		if (mMinutesTens != null) {
			mMinutesTens.setTextColor(mTextColor);
		}

		if (mHoursSeparator != null) {
			mHoursSeparator.setTextColor(mTextColor);
		}
	}

	/**
	 * Takes a packed ARGB color directly instead of a resource id; the AM/PM label is left
	 * unchanged.
	 */
	public void setTextColorInt(int textColor) {
		mTextColor = textColor;
		if (mHoursOnes != null) {
			mHoursOnes.setTextColor(mTextColor);
		}

		if (mMinutesOnes != null) {
			mMinutesOnes.setTextColor(mTextColor);
		}

		if (mHoursTens != null) {
			mHoursTens.setTextColor(mTextColor);
		}

		if (mMinutesTens != null) {
			mMinutesTens.setTextColor(mTextColor);
		}

		if (mHoursSeparator != null) {
			mHoursSeparator.setTextColor(mTextColor);
		}
	}

	/**
	 * Changes only the AM/PM label, resolving the resource id first.
	 */
	public void setAmPmColorResource(int amPmColor) {
		mAmPmColor = getResources().getColor(amPmColor);
		if (mAmPmLabel != null) {
			mAmPmLabel.setTextColor(mAmPmColor);
		}
	}

	public void setAmPmColorInt(int amPmColor) {
		mAmPmColor = amPmColor;
		if (mAmPmLabel != null) {
			mAmPmLabel.setTextColor(mAmPmColor);
		}
	}

	/**
	 * The size is taken as pixels for the digits and separator.
	 */
	public void setTextSize(float textSize) {
		this.textSize = textSize;
		if (mHoursOnes != null) {
			mHoursOnes.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
		}

		if (mMinutesOnes != null) {
			mMinutesOnes.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
		}

		if (mHoursTens != null) {
			mHoursTens.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
		}

		if (mMinutesTens != null) {
			mMinutesTens.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
		}

		if (mHoursSeparator != null) {
			mHoursSeparator.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					this.textSize);
		}
	}

	/**
	 * The size is taken as pixels, as with setTextSize.
	 */
	public void setTextAmPmSize(float textAmPmSize) {
		this.textAmPmSize = textAmPmSize;
		if (mAmPmLabel != null) {
			mAmPmLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textAmPmSize);
		}

	}

}
