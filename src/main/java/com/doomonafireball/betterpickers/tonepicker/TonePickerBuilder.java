/*
 * Collects dialog options through chained setters and, in show, turns them into a
 * TonePickerDialogFragment shown under the tag tone_dialog. Only the fragment manager and style
 * are checked before showing. The reference, list items, settings and custom-controls flag go into
 * the fragment's arguments, while the handler and target fragment are set directly on the new
 * instance.
 */
package com.doomonafireball.betterpickers.tonepicker;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builder for TonePickerDialogFragment, which allows for setting of parameters.
 */
public class TonePickerBuilder {

    private int mReference;

    private TonePickerDialogFragment.TonePickerDialogHandler mTonePickerDialogHandler;
    private FragmentManager manager;
    private TonePickerSettings tonePickerSettings;
    private LinkedHashMap<String, Map<String, Integer>> listItems;
    /**
     * Boxed so that null means setStyleResId was never called, in which case show logs an error
     * and returns.
     */
    private Integer styleResId;
    private Fragment targetFragment;
    private boolean showCustomControls;



    public TonePickerBuilder showCustomControls(boolean _showCustomControls) {
        this.showCustomControls = _showCustomControls;
        return this;
    }

    public TonePickerBuilder setTonePickerSettings(TonePickerSettings _tonePickerSettings) {
        this.tonePickerSettings = _tonePickerSettings;
        return this;
    }

    public TonePickerBuilder setFragmentManager(FragmentManager _manager) {
        this.manager = _manager;
        return this;
    }

    public TonePickerBuilder setStyleResId(int _styleResId) {
        this.styleResId = _styleResId;
        return this;
    }

    public TonePickerBuilder setTargetFragment(Fragment fragment) {
        this.targetFragment = fragment;
        return this;
    }

    public TonePickerBuilder() {
    }

    public TonePickerBuilder setReference(int reference) {
        this.mReference = reference;
        return this;
    }

    /**
     * Only one handler is held, so a later call replaces the earlier one.
     */
    public TonePickerBuilder addTonePickerDialogHandler(TonePickerDialogFragment.TonePickerDialogHandler tphh) {
        mTonePickerDialogHandler = tphh;
        return this;
    }

    public TonePickerBuilder removeTonePickerDialogHandler() {
        mTonePickerDialogHandler = null;
        return this;
    }

    public TonePickerBuilder setListItems(LinkedHashMap<String, Map<String, Integer>> _listItems) {
        listItems = _listItems;
        return this;
    }

    public void show() {
        if (manager == null || styleResId == null) {
            Log.e("TonePickerBuilder", "setFragmentManager() and setStyleResId() must be called.");
            return;
        }

        // A dialog already present under the same tag is removed in the same transaction before
        // the new one is added. Adding to the back stack makes Back undo the transaction.
        final FragmentTransaction ft = manager.beginTransaction();
        final Fragment prev = manager.findFragmentByTag("tone_dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        final TonePickerDialogFragment frag = TonePickerDialogFragment.newInstance(mReference,
                styleResId, listItems, tonePickerSettings, showCustomControls);

        if (targetFragment!= null) {
            // The target fragment is attached with request code 0.
            frag.setTargetFragment(targetFragment, 0);
        }

        frag.setTonePickerDialogHandler(mTonePickerDialogHandler);
        frag.show(ft, "tone_dialog");
    }
}
