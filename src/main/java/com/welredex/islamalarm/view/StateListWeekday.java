/*
 * Weekday background: an opaque ShapeRoundRect with the same corner size on all four corners, in
 * the primary color when selected and the dark color otherwise.
 */
package com.welredex.islamalarm.view;

import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;

public class StateListWeekday extends StateListDrawable {
	public StateListWeekday(int primaryColor, int primaryDarkColor, float shift, int corners) {
		addState(new int[] { android.R.attr.state_selected }, new ShapeRoundRect(primaryColor, shift, corners, corners, corners, corners,255));
		addState(StateSet.NOTHING, new ShapeRoundRect(primaryDarkColor, shift, corners, corners, corners, corners,255));
	}
}
