/*
 * Collects the snooze dialog's settings through chained setters and then shows the dialog. show()
 * requires a fragment manager. In a single transaction it removes any earlier dialog with the same
 * tag, adds the transaction to the back stack and hands the stored values and listener to a new
 * SnoozeDialogFragment.
 */
package com.welredex.islamalarm.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

public class SnoozeBuilder {

    /**
     * This tag is how show() finds and replaces a dialog that is already open.
     */
    private static String KEY_FRAGMENT_SNOOZE = "com.welredex.islamalarm.view.ColorPickerBuilder_SnoozeDialogFragment";
    private int styleResId;
    private FragmentManager fm;
    private Fragment targetFragment;
    private boolean on;
    private int minutes;
    private SnoozeDialogFragment.OnDismissListener listener;

    public SnoozeBuilder() {
    }

    public SnoozeBuilder setFragmentManager(FragmentManager fm) {
        this.fm = fm;
        return this;
    }

    public SnoozeBuilder setTargetFragment(Fragment targetFragment) {
        this.targetFragment = targetFragment;
        return this;
    }

    public SnoozeBuilder setOn(boolean on) {
        this.on = on;
        return this;
    }

    public SnoozeBuilder setMinutes(int minutes) {
        this.minutes = minutes;
        return this;
    }

    public SnoozeBuilder setStyleResId(int styleResId) {
        this.styleResId = styleResId;
        return this;
    }

    public SnoozeBuilder setOnDismissListener(SnoozeDialogFragment.OnDismissListener listener) {
        this.listener = listener;
        return this;
    }

    public void show(){
        // Without a fragment manager nothing is shown; only an error is logged.
        if (fm == null){
            Log.e("SnoozeBuilder", "setFragmentManager() must be called.");
            return;
        }

        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag(KEY_FRAGMENT_SNOOZE);
        if (prev != null) {
            ft.remove(prev);
        }
        // Putting the transaction on the back stack lets Back pop the dialog.
        ft.addToBackStack(null);

        SnoozeDialogFragment fragment = SnoozeDialogFragment.newInstance(styleResId, on, minutes);
        // The target fragment is optional and is registered with request code 0.
        if (targetFragment != null) {
            fragment.setTargetFragment(targetFragment, 0);
        }
        fragment.setOnDismissListener(listener);
        fragment.show(ft, KEY_FRAGMENT_SNOOZE);
    }
}
