/*
 * Shows an alert dialog of sixteen color buttons, marks one as selected and reports the selected
 * index to a listener when OK is pressed. newInstance stores the style and the starting index in
 * the arguments. onCreate reads them back and resets previousIndex. onCreateDialog inflates the
 * layout, registers the buttons in a fixed order and marks the starting one. Taps go through
 * setSelectedIndex, which moves the selected state from the old button to the new one. Cancel
 * closes the dialog without calling the listener.
 */
package com.welredex.islamalarm.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.welredex.islamalarm.R;
import com.welredex.islamalarm.view.CustomColorButton;

import java.util.ArrayList;

public class ColorPickerDialogFragment extends DialogFragment {

	private static final String KEY_SELECTED_INDEX = "ColorPickerFragment_selectedIndex";
	private static final String KEY_STYLE = "ColorPickerFragment_styleResId";

	/**
	 * Position in buttons of the current choice; this is the value handed to onOk.
	 */
	private int selectedIndex;
	/**
	 * The value -1 means no button has been marked yet.
	 */
	private int previousIndex;
	private OnDismissListener listener;
	private int styleResId;
	
	/**
	 * List position is the color index, so each button's tag must hold its own position here, from
	 * "0" for the first one added.
	 */
	private ArrayList<CustomColorButton> buttons;

	public void setOnDismissListener(OnDismissListener listener) {
		this.listener = listener;
	}

	public static ColorPickerDialogFragment newInstance(int styleResId,
			int selectedIndex) {
		ColorPickerDialogFragment fragment = new ColorPickerDialogFragment();
		Bundle args = new Bundle();
		args.putInt(KEY_SELECTED_INDEX, selectedIndex);
		args.putInt(KEY_STYLE, styleResId);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Callback interface that will be called when a color has been confirmed
	 * in this dialog fragment.
	 */
	public interface OnDismissListener {
		/**
		 * This will be called when the OK button of this dialog box is pressed.
		 * 
		 * @param newIndex
		 *            new color index.
		 */
		void onOk(int newIndex);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The dialog is closed whenever the fragment pauses, and any exception thrown by dismiss
		// is ignored.
		try {
			dismiss();
		} catch (Exception e) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// A missing key leaves the field at its default of 0.
		if (args != null) {
			if (args.containsKey(KEY_SELECTED_INDEX))
				selectedIndex = args.getInt(KEY_SELECTED_INDEX, 0);
			if (args.containsKey(KEY_STYLE))
				styleResId = args.getInt(KEY_STYLE, 0);
		}
		// With this reset, the first setSelectedIndex call marks a button without unmarking any.
		previousIndex = -1;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// A style of 0 makes the builder use the context's default alert dialog theme.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), styleResId);
		builder.setTitle(R.string.custom_color);
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.dialog_color, null);
		builder.setView(v);
		// A fresh list is built each time the dialog is created, matching the newly inflated
		// views.
		buttons = new ArrayList<CustomColorButton>();
		CustomColorButton button = (CustomColorButton)v.findViewById(R.id.dialog_color_button_turquoise);
		button.setOnClickListener(buttonClickListener);
		buttons.add(button);
		button = (CustomColorButton)v.findViewById(R.id.dialog_color_button_green_sea);
		button.setOnClickListener(buttonClickListener);
		buttons.add(button);
		button = (CustomColorButton)v.findViewById(R.id.dialog_color_button_emerald);
		button.setOnClickListener(buttonClickListener);
		buttons.add(button);
		button = (CustomColorButton)v.findViewById(R.id.dialog_color_button_nephritis);
		button.setOnClickListener(buttonClickListener);
		buttons.add(button);
		button = (CustomColorButton)v.findViewById(R.id.dialog_color_button_sunflower);
		button.setOnClickListener(buttonClickListener);
		buttons.add(button);
		button = (CustomColorButton)v.findViewById(R.id.dialog_color_button_orange);
		button.setOnClickListener(buttonClickListener);
		buttons.add(button);
		button = (CustomColorButton)v.findViewById(R.id.dialog_color_button_carrot);
		button.setOnClickListener(buttonClickListener);
		buttons.add(button);
		button = (CustomColorButton)v.findViewById(R.id.dialog_color_button_pumpkin);
		button.setOnClickListener(buttonClickListener);
		buttons.add(button);
		button = (CustomColorButton)v.findViewById(R.id.dialog_color_button_peter_river);
		button.setOnClickListener(buttonClickListener);
		buttons.add(button);
		button = (CustomColorButton)v.findViewById(R.id.dialog_color_button_belize_hole);
		button.setOnClickListener(buttonClickListener);
		buttons.add(button);
		button = (CustomColorButton)v.findViewById(R.id.dialog_color_button_alizarin);
		button.setOnClickListener(buttonClickListener);
		buttons.add(button);
		button = (CustomColorButton)v.findViewById(R.id.dialog_color_button_pomegranate);
		button.setOnClickListener(buttonClickListener);
		buttons.add(button);
		button = (CustomColorButton)v.findViewById(R.id.dialog_color_button_amethyst);
		button.setOnClickListener(buttonClickListener);
		buttons.add(button);
		button = (CustomColorButton)v.findViewById(R.id.dialog_color_button_wisteria);
		button.setOnClickListener(buttonClickListener);
		buttons.add(button);
		button = (CustomColorButton)v.findViewById(R.id.dialog_color_button_asbestos);
		button.setOnClickListener(buttonClickListener);
		buttons.add(button);
		button = (CustomColorButton)v.findViewById(R.id.dialog_color_button_wet_asphalt);
		button.setOnClickListener(buttonClickListener);
		buttons.add(button);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The current selectedIndex is reported, which is still the starting index if
				// nothing was tapped.
				if (listener != null)
					listener.onOk(ColorPickerDialogFragment.this.selectedIndex);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();				
			}
		});
		AlertDialog dialog = builder.create();
		// This must run after the list is filled. For a start index of 3: button 3 is marked,
		// nothing is unmarked, and previousIndex becomes 3.
		setSelectedIndex(selectedIndex);
		return dialog;
	}

	// Each color button's tag holds its index as a string.
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			// A tag of "5" gives 5. A tag that is not an integer string throws
			// NumberFormatException.
			int index = Integer.valueOf((String)v.getTag());
			setSelectedIndex(index);
		}
	};
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	/**
	 * Starting from previousIndex 3, a tap on 7 marks button 7, unmarks button 3 and sets
	 * previousIndex to 7. A second tap on 7 changes nothing. This needs buttons to exist, so it
	 * only works after onCreateDialog. An index outside 0 to 15 throws IndexOutOfBoundsException
	 * after selectedIndex has already been assigned.
	 */
	public void setSelectedIndex(int index) {
		selectedIndex = index;
		if (selectedIndex != previousIndex) {
			buttons.get(selectedIndex).setSelected(true);
			if (previousIndex > -1)
				buttons.get(previousIndex).setSelected(false);
			previousIndex = selectedIndex;
		}
		
	}
}
