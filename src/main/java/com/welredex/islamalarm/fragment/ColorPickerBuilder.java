/*
 * Collects a fragment manager, an optional target fragment, a starting color index, a dialog style
 * and a confirm listener through chained setters. Then show() opens a ColorPickerDialogFragment
 * with those values. The setters can be called in any order, but setFragmentManager must come
 * before show().
 */
package com.welredex.islamalarm.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

public class ColorPickerBuilder {
	
	/**
	 * One tag serves two purposes: finding a picker that is already attached and showing the new
	 * one, which is how the earlier instance gets replaced.
	 */
	private static String KEY_FRAGMENT_COLOR_PICKER = "com.welredex.islamalarm.view.ColorPickerBuilder_ColorPickerDialogFragment";
	
	private FragmentManager fm;
	private Fragment targetFragment;
	private int selectedIndex;
	private ColorPickerDialogFragment.OnDismissListener listener;
	private int styleResId;

	public ColorPickerBuilder setFragmentManager(FragmentManager fm) {
		this.fm = fm;
		return this;
	}
	
	public ColorPickerBuilder setTargetFragment(Fragment targetFragment) {
		this.targetFragment = targetFragment;
		return this;
	}
	
	public ColorPickerBuilder setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
		return this;
	}
	
	public ColorPickerBuilder setStyleResId(int styleResId) {
		this.styleResId = styleResId;
		return this;
	}
	
	public ColorPickerBuilder setOnDismissListener(ColorPickerDialogFragment.OnDismissListener listener) {
		this.listener = listener;
		return this;
	}
	
	public void show() {
		// Without a manager nothing is shown and only an error is logged, so the call fails
		// quietly.
		if (fm == null) {
			Log.e("ColorPickerBuilder", "setFragmentManager() must be called.");
		} else {
			FragmentTransaction ft = fm.beginTransaction();
	        // Any picker still attached under the shared tag is removed in the same transaction,
	        // so at most one picker is added by this builder at a time.
	        Fragment prev = fm.findFragmentByTag(KEY_FRAGMENT_COLOR_PICKER);
	        if (prev != null) {
	            ft.remove(prev);
	        }
	        // Putting the transaction on the back stack lets a back press pop the dialog.
	        ft.addToBackStack(null);
	        ColorPickerDialogFragment fragment = ColorPickerDialogFragment.newInstance(styleResId, selectedIndex);
	        // A target is optional and is given request code 0.
	        if (targetFragment != null)
	        	fragment.setTargetFragment(targetFragment, 0);
	        // The listener is set as a field on the new instance and is not stored in the argument
	        // bundle.
	        fragment.setOnDismissListener(listener);
	        fragment.show(ft, KEY_FRAGMENT_COLOR_PICKER);
		}
	}

}
