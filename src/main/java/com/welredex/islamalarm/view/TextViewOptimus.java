/*
 * A TextView whose three constructors all call init, which sets the typeface that TypeFaceProvider
 * returns for "OptimusPrincepsSemiBold". The font is therefore set whether the view is inflated
 * from XML or built in code.
 */
package com.welredex.islamalarm.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.welredex.islamalarm.utilities.TypeFaceProvider;

public class TextViewOptimus extends TextView {

	public TextViewOptimus(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public TextViewOptimus(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TextViewOptimus(Context context) {
		super(context);
		init();
	}

	public void init() {
		Typeface tf = TypeFaceProvider.getTypeFace(getContext(),
				"OptimusPrincepsSemiBold");
		// Typeface.NORMAL adds no synthetic bold or italic to the loaded face.
		setTypeface(tf, Typeface.NORMAL);
	}
}
