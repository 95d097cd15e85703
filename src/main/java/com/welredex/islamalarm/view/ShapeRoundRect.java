package com.welredex.islamalarm.view;

import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

public class ShapeRoundRect extends ShapeDrawable {

	/**
	 * A rectangle with its own radius at each corner. The colour is shifted as ShapeRect shifts
	 * it, and the alpha is set after the colour.
	 */
	public ShapeRoundRect(int color, float shiftHSV, float topLeft, float topRight,
			float bottomRight, float bottomLeft, int alpha) {
		super(new RoundRectShape(new float[] { topLeft, topLeft, topRight, topRight,
				bottomRight, bottomRight, bottomLeft, bottomLeft }, null, null));
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		hsv[1] -= shiftHSV;
		hsv[2] += shiftHSV;
		getPaint().setColor(Color.HSVToColor(hsv));
		getPaint().setAlpha(alpha);
	}

}
