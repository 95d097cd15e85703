/*
 * Builds a filled oval drawable in the given color shifted in HSV, with the given alpha set on its
 * paint.
 */
package com.welredex.islamalarm.view;

import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

public class ShapeOvalFill extends ShapeDrawable {

	public ShapeOvalFill(int color, float shiftHSV, int alpha) {
		super(new OvalShape());
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		// A positive shift lowers saturation and raises brightness, a negative one raises
		// saturation and darkens, and zero keeps the color.
		if (shiftHSV > 0) {
			hsv[1] -= shiftHSV;
			hsv[2] += shiftHSV;
		} else if (shiftHSV < 0) {
			hsv[1] -= shiftHSV;
			hsv[2] += shiftHSV;
		}
		color = Color.HSVToColor(hsv);
		getPaint().setColor(color);
		getPaint().setAlpha(alpha);
	}

}
