/*
 * Collects the tone picker's settings through chained setters and shows a TonePickerDialogFragment
 * built from them. show() needs setFragmentManager to have been called; every other setter is
 * optional, and unset values keep their Java defaults of 0 or null.
 */
package com.welredex.islamalarm.fragment;

import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import java.util.LinkedHashMap;

public class TonePickerBuilder {

	private FragmentManager fm;
	private int styleResId;
	private Fragment targetFragment;
	private LinkedHashMap<String, Integer> listItems;
	private int selectedIndex;
	private Uri customSdUri;
	private Uri customNotifUri;
	private TonePickerDialogFragment.OnDismissListener listener;
	/**
	 * Tag used both to find a previously shown picker and to show the new one, so an earlier
	 * picker under this tag is removed before the new one is added.
	 */
	private static String KEY_FRAGMENT_TONE = "com.welredex.islamalarm.view.TonePickerBuilder_TonePickerDialogFragment";

	/**
	 * Set the fragment manager for this dialog box.
	 * <p>
	 * <b>Warning</b> Call getChildFragmentManager() when you're in a new child Fragment.
	 * 
	 * @param fm
	 *            Use getSupportFragmentManager().
	 */
	public TonePickerBuilder setFragmentManager(FragmentManager fm) {
		this.fm = fm;
		return this;
	}

	public TonePickerBuilder setStyleResId(int styleResId) {
		this.styleResId = styleResId;
		return this;
	}

	public TonePickerBuilder setTargetFragment(Fragment targetFragment) {
		this.targetFragment = targetFragment;
		return this;
	}

	public TonePickerBuilder setListItems(LinkedHashMap<String, Integer> listItems) {
		this.listItems = listItems;
		return this;
	}

	public TonePickerBuilder setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
		return this;
	}

	public TonePickerBuilder setCustomSdUri(Uri customSdUri) {
		this.customSdUri = customSdUri;
		return this;
	}

	public TonePickerBuilder setCustomNotifUri(Uri customNotifUri) {
		this.customNotifUri = customNotifUri;
		return this;
	}

	public TonePickerBuilder setOnDismissListener(TonePickerDialogFragment.OnDismissListener listener) {
		this.listener = listener;
		return this;
	}

	public void show() {
		// Without a fragment manager nothing is shown; the error is only logged.
		if (fm == null) {
			Log.e("TonePickerBuilder", "setFragmentManager() must be called.");
			return;
		}

		// Removing the old dialog and showing the new one happen in one transaction, which is put
		// on the back stack.
		FragmentTransaction ft = fm.beginTransaction();
		Fragment prev = fm.findFragmentByTag(KEY_FRAGMENT_TONE);
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);

		TonePickerDialogFragment fragment = TonePickerDialogFragment
				.newInstance(styleResId, selectedIndex, customSdUri, customNotifUri);
		if (targetFragment != null)
			fragment.setTargetFragment(targetFragment, 0);
		// List items and listener go straight to the fragment instead of its arguments bundle;
		// only the style, index and URIs are stored in the arguments.
		fragment.setListItems(listItems);
		fragment.setOnDismissListener(listener);

		fragment.show(ft, KEY_FRAGMENT_TONE);
	}
}
