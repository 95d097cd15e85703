/*
 * Rectangle drawable filled with the given color after an HSV shift that lowers saturation and
 * raises brightness by shiftHSV.
 */
package com.welredex.islamalarm.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.Shape;

public class ShapeRect extends ShapeDrawable {

	private Paint fillpaint;

	public ShapeRect(int color, float shiftHSV) {
		super(new RectShape());
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		if (shiftHSV > 0) {
			hsv[1] -= shiftHSV;
			hsv[2] += shiftHSV;
		} else if (shiftHSV < 0) {
			hsv[1] -= shiftHSV;
			hsv[2] += shiftHSV;
		}
		color = Color.HSVToColor(hsv);
		// The fill paint is a copy of the drawable's paint taken here, and onDraw draws with it
		// instead of the paint passed in, so later changes to getPaint() do not reach the fill.
		fillpaint = new Paint(this.getPaint());
		fillpaint.setColor(color);
	}

	@Override
	protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
		shape.draw(canvas, fillpaint);
	}

}
