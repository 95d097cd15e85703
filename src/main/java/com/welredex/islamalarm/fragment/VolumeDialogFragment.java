/*
 * Shows a dialog where the user sets an alarm volume on a seek bar and turns vibrate and fade on
 * or off, then passes the three values to a listener when OK is pressed. newInstance stores the
 * starting values and the dialog style in the arguments bundle, and onCreate copies them into
 * fields. The check box and seek bar listeners then overwrite those same fields as the user edits,
 * so the OK handler reads the latest values. The seek bar's range comes from the device's maximum
 * music-stream volume. The dialog closes itself whenever the fragment pauses.
 */
package com.welredex.islamalarm.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.welredex.islamalarm.R;

public class VolumeDialogFragment extends DialogFragment {
	private static final String KEY_VIBRATE = "SnoozeDialogFragment_vibrate";
	private static final String KEY_FADE = "SnoozeDialogFragment_fade";
	private static final String KEY_STYLE = "SnoozeDialogFragment_styleResId";
	private static final String KEY_VOLUME = "SnoozeDialogFragment_volume";
	
	/**
	 * Seek bar position in music-stream volume steps, from 0 to the stream maximum; 0 shows the
	 * muted icon at half opacity.
	 */
	private int volume;
	private int styleResId;
	private boolean vibrate;
	private boolean fade;

	private OnDismissListener listener;
	
	public interface OnDismissListener {
		public void onOk(int volume, boolean vibrate, boolean fade);
	}

	public void setOnDismissListener(OnDismissListener listener) {
		this.listener = listener;
	}
	
	public static VolumeDialogFragment newInstance(int styleResId, int volume, boolean vibrate, boolean fade) {
		VolumeDialogFragment fragment = new VolumeDialogFragment();
		Bundle args = new Bundle();
		args.putBoolean(KEY_VIBRATE, vibrate);
		args.putBoolean(KEY_FADE, fade);
		args.putInt(KEY_STYLE, styleResId);
		args.putInt(KEY_VOLUME, volume);
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Closes the dialog as soon as the fragment pauses, dropping any edits not yet confirmed with
	 * OK; any exception thrown by dismiss is ignored.
	 */
	@Override
	public void onPause() {
		super.onPause();
		try {
			dismiss();
		} catch (Exception ex) {
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Each field is copied only when its key is present; otherwise it keeps its Java default
		// of 0 or false.
		Bundle args = getArguments();
		if (args != null) {
			if (args.containsKey(KEY_VIBRATE)) {
				vibrate = args.getBoolean(KEY_VIBRATE);
			}
			if (args.containsKey(KEY_FADE)) {
				fade = args.getBoolean(KEY_FADE);
			}
			if (args.containsKey(KEY_VOLUME)) {
				volume = args.getInt(KEY_VOLUME, 15);
			}
			if (args.containsKey(KEY_STYLE)) {
				styleResId = args.getInt(KEY_STYLE, 0);
			}
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// A styleResId of 0 makes the builder fall back to the activity's default alert dialog
		// theme.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), styleResId);
		builder.setTitle(R.string.volume);
		LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.dialog_volume, null);
		builder.setView(v);
		
		CheckBox vibrateCB = (CheckBox)v.findViewById(R.id.checkbox_vibrate);
		CheckBox fadeCB = (CheckBox)v.findViewById(R.id.checkbox_fade);
		// The starting state is set before the listener is attached, so it does not pass through
		// the listener.
		vibrateCB.setChecked(vibrate);
		vibrateCB.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				vibrate = isChecked;
			}
		});
		fadeCB.setChecked(fade);
		fadeCB.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				fade = isChecked;
			}
		});
		
		final ImageView icon = (ImageView)v.findViewById(R.id.volume_icon);
		// The icon is set here for the starting volume and again in onProgressChanged, so both
		// places must use the same rule.
		icon.setImageResource(volume > 0 ? R.drawable.ic_volume_up_grey600_36dp : R.drawable.ic_volume_off_grey600_36dp);
		icon.setAlpha(volume > 0 ? 1f : 0.5f);
		
		AppCompatSeekBar sb = (AppCompatSeekBar)v.findViewById(R.id.seekbar_volume);
		AudioManager am = (AudioManager)getContext().getSystemService(Context.AUDIO_SERVICE);
		int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// The maximum is set before the progress, so the starting volume is clamped against the
		// stream maximum and not against the seek bar's default maximum of 100.
		sb.setMax(max);
		sb.setProgress(volume);
		sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// This also runs for changes made in code, because fromUser is not checked.
				volume = progress;
				icon.setImageResource(volume > 0 ? R.drawable.ic_volume_up_grey600_36dp : R.drawable.ic_volume_off_grey600_36dp);
				icon.setAlpha(volume > 0 ? 1f : 0.5f);
			}
		});
		
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Without a listener, as when none was set or the fragment was recreated, OK only
				// closes the dialog.
				if (listener != null)
					listener.onOk(volume, vibrate, fade);
				dialog.dismiss();
			}
		});

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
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
	
	/**
	 * The window exists only after super.onStart shows the dialog. The dialog then fills the
	 * screen width, and its height fits its content.
	 */
	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();
		if (dialog != null) {
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}
}
