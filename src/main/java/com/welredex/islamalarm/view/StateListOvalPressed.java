/*
 * Oval background that takes the color shifted by shiftPressed while pressed and by shiftDefault
 * otherwise, with the same alpha in both.
 */
package com.welredex.islamalarm.view;

import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;

public class StateListOvalPressed extends StateListDrawable {
	public StateListOvalPressed(int primaryColor, float shiftDefault, float shiftPressed,
			int alpha) {
		addState(new int[] { android.R.attr.state_pressed },
				new ShapeOvalFill(primaryColor, shiftPressed, alpha));
		addState(StateSet.NOTHING, new ShapeOvalFill(primaryColor,
				shiftDefault, alpha));
	}
}
