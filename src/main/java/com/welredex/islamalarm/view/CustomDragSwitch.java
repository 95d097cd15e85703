package com.welredex.islamalarm.view;

import android.content.Context;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A slide control. Letting go of the thumb at an end away from where it started calls onSlide();
 * letting go anywhere else puts it back at its start. The OnSeekBarChangeListener set on it still
 * gets every change.
 */
public class CustomDragSwitch extends AppCompatSeekBar {

	private int startProgress;
	private CustomDragSwitchInterface slideListener;
	private OnSeekBarChangeListener changeListener;

	public interface CustomDragSwitchInterface {
		void onSlide();
	}

	public CustomDragSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		startProgress = getProgress();
		super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (changeListener != null) changeListener.onProgressChanged(seekBar, progress, fromUser);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				if (changeListener != null) changeListener.onStartTrackingTouch(seekBar);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (changeListener != null) changeListener.onStopTrackingTouch(seekBar);
				int progress = getProgress();
				if (progress != startProgress && (progress == 0 || progress == getMax())) {
					if (slideListener != null) slideListener.onSlide();
				} else {
					setProgress(startProgress);
				}
			}
		});
	}

	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		changeListener = listener;
	}

	public void setSlideButtonListener(CustomDragSwitchInterface listener) {
		slideListener = listener;
	}
}
