/*
 * Shows a dialog for choosing an alarm tone from a custom audio file picked from external media, a
 * tone picked with the system ringtone picker, or an entry of the supplied list shown through
 * TonePickerAdapter. One selectedIndex records the choice: 0 is the custom file, 1 the picked
 * tone, and 2 or more the list row at selectedIndex minus 2. Click handlers, the adapter callback
 * and onActivityResult keep both radio buttons, the adapter selection and selectedIndex in step,
 * and OK hands selectedIndex and both custom URIs to OnDismissListener. Playback stops on pause
 * and on dismiss.
 */
package com.welredex.islamalarm.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welredex.islamalarm.R;
import com.welredex.islamalarm.adapter.TonePickerAdapter;
import com.welredex.islamalarm.utilities.TonePickerMediaPlayer;
import com.welredex.islamalarm.utilities.Utilities;

import java.util.LinkedHashMap;

public class TonePickerDialogFragment extends DialogFragment {

	private static final String KEY_SELECTED_INDEX = "DialogTone_selectedIndex";
	private static final String KEY_SD_URI = "DialogTone_customSdUri";
	private static final String KEY_NOTIF_URI = "DialogTone_customNotifUri";
	private static final String KEY_STYLE = "DialogTone_styleResId";

	/**
	 * Supplied by setListItems rather than the arguments bundle; onResume closes the dialog when
	 * it is null or empty.
	 */
	private LinkedHashMap<String, Integer> listItems;

	private TextView sdTitle, notifTitle;
	private ListView lv;

	private RadioButton sdRb, notifRb;
	private int selectedIndex;
	private Uri customSdUri;
	private Uri customNotifUri;

	private int styleResId;
	private OnDismissListener listener;

	/**
	 * Request codes that tell the two picker results apart in onActivityResult.
	 */
	private static final int TYPE_NOTIFICATION = 1000;
	private static final int TYPE_SD = 1001;
	private TonePickerAdapter adapter;

	public void setOnDismissListener(OnDismissListener listener) {
		this.listener = listener;
	}

	public void setListItems(LinkedHashMap<String, Integer> listItems) {
		this.listItems = listItems;
	}

	public static TonePickerDialogFragment newInstance(int styleResId,
			int selectedIndex, Uri customSdUri, Uri customNotifUri) {
		TonePickerDialogFragment frag = new TonePickerDialogFragment();
		Bundle args = new Bundle();
		args.putInt(KEY_SELECTED_INDEX, selectedIndex);
		// A null URI is stored as an empty string, and onCreateDialog parses it back into an empty
		// Uri rather than null, which is why the click handlers test for both null and an empty
		// string.
		args.putString(KEY_SD_URI,
				customSdUri == null ? "" : customSdUri.toString());
		args.putString(KEY_NOTIF_URI,
				customNotifUri == null ? "" : customNotifUri.toString());
		args.putInt(KEY_STYLE, styleResId);
		frag.setArguments(args);
		return frag;
	}

	public interface OnDismissListener {
		void onOk(int selectedIndex, Uri customSdUri, Uri customNotifUri);

		void onCancel();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops any preview the adapter is playing.
		adapter.stopMedia();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Because listItems is not kept in the arguments, a fragment recreated without a call to
		// setListItems closes itself here.
		if (listItems == null || listItems.size() == 0)
			dismiss();
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		if (args != null) {
			if (args.containsKey(KEY_SELECTED_INDEX))
				selectedIndex = args.getInt(KEY_SELECTED_INDEX, 0);

			if (args.containsKey(KEY_SD_URI))
				customSdUri = Uri.parse(args.getString(KEY_SD_URI, ""));

			if (args.containsKey(KEY_NOTIF_URI))
				customNotifUri = Uri.parse(args.getString(KEY_NOTIF_URI, ""));

			if (args.containsKey(KEY_STYLE))
				styleResId = args.getInt(KEY_STYLE, 0);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
				styleResId);
		builder.setTitle(R.string.tone);
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.dialog_tone, null);
		builder.setView(v);
		lv = (ListView) v.findViewById(R.id.dialog_tone_list);

		RelativeLayout sdButton = (RelativeLayout) v
				.findViewById(R.id.tone_list_item_sd);
		sdRb = (RadioButton) v.findViewById(R.id.rb_sd);
		sdTitle = (TextView) v.findViewById(R.id.tone_list_item_sd_title);
		sdTitle.setText(getMP3Title(getActivity(), customSdUri));
		sdButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// With no custom file yet, tapping the row opens the media picker; once a file
				// exists, tapping selects it: SD radio on, adapter selection cleared with -1,
				// selectedIndex 0, notification radio off.
				if (customSdUri == null || TextUtils.isEmpty(customSdUri.toString())) {
					Intent intent = new Intent(Intent.ACTION_PICK,
							android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
					getParentFragment().startActivityForResult(intent, TYPE_SD);
				} else {
					if (!sdRb.isChecked()) {
						sdRb.setChecked(true);
						adapter.setSelectedIndex(-1);
						selectedIndex = 0;
					}
					if (notifRb.isChecked())
						notifRb.setChecked(false);
				}	
			}
			
		});
		RelativeLayout notifButton = (RelativeLayout) v
				.findViewById(R.id.tone_list_item_notif);
		notifRb = (RadioButton) v.findViewById(R.id.rb_notif);
		notifTitle = (TextView) v.findViewById(R.id.tone_list_item_notif_title);
		notifTitle.setText(getMP3Title(getActivity(), customNotifUri));
		notifButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Same pattern as the file row: with no custom tone the ringtone picker opens for
				// all tone types with nothing preselected; otherwise the row selects index 1.
				if (customNotifUri == null || TextUtils.isEmpty(customNotifUri.toString())) {
					Intent intent = new Intent(
							RingtoneManager.ACTION_RINGTONE_PICKER);
					intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
							RingtoneManager.TYPE_ALL);
					intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "");
					intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
					getParentFragment().startActivityForResult(intent,
							TYPE_NOTIFICATION);
				} else {
					if (!notifRb.isChecked()) {
						notifRb.setChecked(true);
						adapter.setSelectedIndex(-1);
						selectedIndex = 1;
					}
					if (sdRb.isChecked())
						sdRb.setChecked(false);
				}	
			}
			
		});
		// Only the two custom rows have radio buttons; an index of 2 or more leaves both
		// unchecked.
		if (selectedIndex == 0)
			sdRb.setChecked(true);
		if (selectedIndex == 1)
			notifRb.setChecked(true);

		// The adapter takes list positions, so 2 is subtracted: selectedIndex 5 passes 3, while 0
		// and 1 pass -2 and -1.
		adapter = new TonePickerAdapter(getActivity(), listItems, selectedIndex - 2,
				new TonePickerAdapter.ToneAdapterInterface() {
					// Adapter callback carrying a row position; it clears both radios and records
					// that row, e.g. position 0 becomes selectedIndex 2.
					public void onPlayAudio(int position) {
						sdRb.setChecked(false);
						notifRb.setChecked(false);
						selectedIndex = position + 2;
					}
				});
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Selecting a list row highlights it in the adapter and turns both custom radios
				// off; position 3 gives selectedIndex 5.
				adapter.setSelectedIndex(position);
				sdRb.setChecked(false);
				selectedIndex = position + 2;
				if (notifRb.isChecked())
					notifRb.setChecked(false);
				if (sdRb.isChecked())
					sdRb.setChecked(false);
			}
		});
		// The folder and bell icons always open their pickers, even when a custom URI is already
		// set, so they are how an existing choice gets replaced.
		ImageView folder = (ImageView) v.findViewById(R.id.tone_list_item_sd_icon);
		folder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK,
						android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
				getParentFragment().startActivityForResult(intent, TYPE_SD);
			}
		});
		ImageView bell = (ImageView) v.findViewById(R.id.tone_list_item_notif_icon);
		bell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						RingtoneManager.ACTION_RINGTONE_PICKER);
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
						RingtoneManager.TYPE_ALL);
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "");
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
				getParentFragment().startActivityForResult(intent,
						TYPE_NOTIFICATION);
			}
		});
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The URIs may be empty Uri objects when nothing was picked, and they are
						// passed even when a list row is selected.
						if (listener != null) {
							listener.onOk(selectedIndex, customSdUri,
									customNotifUri);
						}
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null)
							listener.onCancel();
						dialog.dismiss();
					}
				});
		return builder.create();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Stops the player from TonePickerMediaPlayer.getInstance() however the dialog closes, OK
		// and Cancel included.
		TonePickerMediaPlayer.getInstance().stop();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Results other than RESULT_OK change nothing here.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == TYPE_SD) {
				// A picked file replaces the custom file URI, refreshes its title and, if index 0
				// is not already selected, selects it and clears the list selection.
				customSdUri = intent.getData();
				sdTitle.setText(getMP3Title(getActivity(), customSdUri));

				if (!sdRb.isChecked()) {
					sdRb.setChecked(true);
					adapter.setSelectedIndex(-1);
					selectedIndex = 0;
				}
				if (notifRb.isChecked())
					notifRb.setChecked(false);
			} else if (requestCode == TYPE_NOTIFICATION) {
				Uri uriNotif = intent
						.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
				// The ringtone picker can return no URI; then the system default notification URI
				// is used instead, and when that is null the method returns without changing the
				// selection. An exception here leaves uriNotif null, which is still stored below.
				if (uriNotif == null) {
					Uri uri;
					Ringtone ringtone;
					try {
						uri = RingtoneManager
								.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
						if (uri == null)
							return;
						ringtone = RingtoneManager.getRingtone(getActivity(), uri);
						notifTitle.setText(ringtone.getTitle(getActivity()));
						uriNotif = uri;
					} catch (Exception e) {
					}
				}
				customNotifUri = uriNotif;
				// Replaces any title set in the fallback above with getNotifTitle's result for the
				// same URI.
				notifTitle.setText(getNotifTitle(uriNotif));

				if (!notifRb.isChecked()) {
					notifRb.setChecked(true);
					adapter.setSelectedIndex(-1);
					selectedIndex = 1;
				}
				if (sdRb.isChecked())
					sdRb.setChecked(false);
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Looks up title and artist for the URI through the content resolver and returns the title,
	 * else the artist, else the URI path; a null URI gives an empty string. Query errors are
	 * ignored and lead to the path, and the cursor is closed whichever way the method leaves.
	 */
	private String getMP3Title(Context context, Uri uri) {
		String result = "";
		if (uri != null) {
			Cursor tempCursor = null;
			try {
				String[] proj = {
						MediaStore.Audio.Media.TITLE,
						MediaStore.Audio.Media.ARTIST };
				tempCursor = context.getContentResolver().query(uri,
						proj, null, null, null);
				if (tempCursor != null) {
					if (tempCursor.moveToFirst()) {
						int titleIndex = tempCursor
								.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
						int artistIndex = tempCursor
								.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
						String artist = tempCursor.getString(artistIndex);
						result = tempCursor.getString(titleIndex);
						if (!Utilities.isNullOrEmpty(result))
							return result;
						else if (!Utilities.isNullOrEmpty(artist))
							return artist;
					}
				}
			} catch (Exception e) {
			} finally {
				if (tempCursor != null)
					tempCursor.close();
			}
			result = uri.getPath();
		}
		return result;
	}

	/**
	 * Returns the title of the given tone when its path is non-empty; otherwise, or if that lookup
	 * throws, the title of the default notification tone, and null when both lookups fail.
	 */
	private String getNotifTitle(Uri uriNotif) {
		String result = null;
		Uri uri;
		Ringtone ringtone;
		if (uriNotif != null && uriNotif.getPath().length() > 0) {
			try {
				ringtone = RingtoneManager.getRingtone(getActivity(),
						uriNotif);
				result = ringtone.getTitle(getActivity());
				return result;
			} catch (Exception e) {
			}
		}

		try {
			uri = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			ringtone = RingtoneManager.getRingtone(getActivity(), uri);
			result = ringtone.getTitle(getActivity());

		} catch (Exception e) {
		}

		return result;
	}
}
