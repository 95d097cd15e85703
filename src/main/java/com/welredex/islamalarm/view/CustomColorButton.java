package com.welredex.islamalarm.view;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.welredex.islamalarm.utilities.Utilities;

/**
 * A palette button. Its tag is its colour index; it shows the colour in full when selected and
 * faded otherwise.
 */
public class CustomColorButton extends AppCompatButton {

	public CustomColorButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		int color = Utilities.getPrimaryColor(context, Integer.valueOf((String) getTag()));
		setBackground(new StateListOvalSelected(color, color, 255, 70));
	}
}
