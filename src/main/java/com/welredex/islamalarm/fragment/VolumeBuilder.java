/*
 * Collects volume, vibrate, fade, style, target fragment and listener through chained setters and
 * shows a VolumeDialogFragment built from them under a fixed tag, in the same way as
 * TonePickerBuilder.
 */
package com.welredex.islamalarm.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

public class VolumeBuilder {
	private FragmentManager fm;
	private int styleResId;
	private Fragment targetFragment;
	private int volume;
	private boolean vibrate;
	private boolean fade;
	private VolumeDialogFragment.OnDismissListener listener;
	private static String KEY_FRAGMENT_VOLUME = "com.welredex.islamalarm.view.VolumeBuilder_VolumeBuilderFragment";

	public VolumeBuilder setFragmentManager(FragmentManager fm) {
		this.fm = fm;
		return this;
	}

	public VolumeBuilder setTargetFragment(Fragment targetFragment) {
		this.targetFragment = targetFragment;
		return this;
	}

	public VolumeBuilder setVolume(int volume) {
		this.volume = volume;
		return this;
	}

	public VolumeBuilder setVibrate(boolean vibrate) {
		this.vibrate = vibrate;
		return this;
	}

	public VolumeBuilder setFade(boolean fade) {
		this.fade = fade;
		return this;
	}

	public VolumeBuilder setStyleResId(int styleResId) {
		this.styleResId = styleResId;
		return this;
	}

	public VolumeBuilder setOnDismissListener(VolumeDialogFragment.OnDismissListener listener) {
		this.listener = listener;
		return this;
	}
	
	public void show() {
		// show() needs setFragmentManager to have been called first; otherwise it logs an error
		// and returns.
		if (fm == null) {
			Log.e("VolumeBuilder", "setFragmentManager() must be called.");
			return;
		}
		
		// Any dialog already showing under this tag is removed in the same back-stack transaction
		// that adds the new one.
		FragmentTransaction ft = fm.beginTransaction();
		Fragment prev = fm.findFragmentByTag(KEY_FRAGMENT_VOLUME);
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
		
		// Volume, vibrate and fade go through newInstance, while the listener is set directly on
		// the fragment; the target fragment is attached with request code 0 only when one was set.
		VolumeDialogFragment fragment = VolumeDialogFragment.newInstance(styleResId,
				volume, vibrate, fade);
		if (targetFragment != null)
			fragment.setTargetFragment(targetFragment, 0);
		fragment.setOnDismissListener(listener);
		fragment.show(ft, KEY_FRAGMENT_VOLUME);
	}
}
