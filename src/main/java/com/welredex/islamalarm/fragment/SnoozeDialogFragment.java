/*
 * Shows a snooze dialog with an on/off checkbox and a minute picker limited to 1–120, and reports
 * the user's choice through OnDismissListener when OK is pressed. newInstance packs the style,
 * flag and minutes into the arguments bundle, onCreate copies them into fields, and onCreateDialog
 * builds the dialog from those fields, so instances should come from newInstance. The listener
 * lives only in a field set by setOnDismissListener, not in the arguments.
 */
package com.welredex.islamalarm.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.NumberPicker;

import com.welredex.islamalarm.R;

public class SnoozeDialogFragment extends DialogFragment {

	private static final String KEY_MINUTES = "SnoozeDialogFragment_minutes";

	private static final String KEY_ON = "SnoozeDialogFragment_on";

	private static final String KEY_STYLE = "SnoozeDialogFragment_styleResId";

	private int minutes;

	private boolean on;

	private int styleResId;

	/**
	 * Receives the OK result; when it is null, OK just closes the dialog.
	 */
	private OnDismissListener listener;

	public void setOnDismissListener(OnDismissListener listener) {
		this.listener = listener;
	}

	public interface OnDismissListener {
		void onOk(boolean on, int minutes);

	}

	public static SnoozeDialogFragment newInstance(int styleResId, boolean on,
			int minutes) {
		SnoozeDialogFragment frag = new SnoozeDialogFragment();
		Bundle args = new Bundle();
		args.putBoolean(KEY_ON, on);
		args.putInt(KEY_STYLE, styleResId);
		args.putInt(KEY_MINUTES, minutes);
		frag.setArguments(args);
		return frag;
	}

	/**
	 * The dialog closes whenever the fragment pauses; any exception thrown by dismiss is ignored.
	 */
	@Override
	public void onPause() {
		super.onPause();
		try {
			dismiss();
		} catch (Exception e) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// Each key is read only when present, so a missing key leaves its field at 0 or false;
		// minutes of 0 then takes the disabled branch in onCreateDialog.
		if (args != null) {
			if (args.containsKey(KEY_ON))
				on = args.getBoolean(KEY_ON);

			if (args.containsKey(KEY_MINUTES))
				minutes = args.getInt(KEY_MINUTES, 15);

			if (args.containsKey(KEY_STYLE))
				styleResId = args.getInt(KEY_STYLE, 0);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
				styleResId);
		builder.setTitle(R.string.snooze);
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.dialog_snooze, null);
		builder.setView(v);
		final NumberPicker np = (NumberPicker) v.findViewById(R.id.number_picker);
		np.setMinValue(1);
		np.setMaxValue(120);
		final CheckBox cb = (CheckBox) v.findViewById(R.id.snooze_dialog_checkbox);
		// The box starts as the passed on/off flag.
		cb.setChecked(on);
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				on = isChecked;
				np.setEnabled(isChecked);
				np.setAlpha(isChecked ? 1f : 0.4f);
			}
		});
		// A minutes value of 0 disables the picker and dims it to 0.4 alpha but still shows 15 as
		// its starting value, e.g. newInstance(style, true, 0) opens with 15 showing, dimmed.
		if (minutes == 0) {
			np.setEnabled(false);
			np.setAlpha(0.4f);
			np.setValue(15);
		} else {
			np.setValue(minutes);
		}
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// OK reads the picker's current value and the checkbox's live state rather
						// than the on field.
						minutes = np.getValue();
						if (listener != null)
							listener.onOk(cb.isChecked(), minutes);
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		return builder.create();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

}
