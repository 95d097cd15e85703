/*
 * Oval background in the primary color and alpha when selected and in the dark color and alpha
 * otherwise, with no HSV shift.
 */
package com.welredex.islamalarm.view;

import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;

public class StateListOvalSelected extends StateListDrawable {
	public StateListOvalSelected(int primaryColor, int primaryDarkColor, int primaryAlpha,
			int primaryDarkAlpha) {
		addState(new int[] { android.R.attr.state_selected },
				new ShapeOvalFill(primaryColor, 0, primaryAlpha));
		addState(StateSet.NOTHING, new ShapeOvalFill(primaryDarkColor, 0,
				primaryDarkAlpha));
	}
}
