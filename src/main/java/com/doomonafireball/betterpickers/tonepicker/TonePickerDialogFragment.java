/*
 * Hosts TonePicker in a dialog with Set and Cancel buttons and hands the chosen settings to a
 * handler. newInstance packs the options into the arguments bundle, and onCreate unpacks them and
 * resolves theme colors. onCreateView styles the buttons, fills in the notification and song
 * titles, and then configures the picker in a fixed order. The list adapter's listener launches
 * the system music or ringtone picker, and onActivityResult stores the returned URI and title in
 * the same settings object before selecting the matching row. The shared TonePickerMediaPlayer is
 * stopped whenever the dialog pauses.
 */
package com.doomonafireball.betterpickers.tonepicker;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.MediaStore.MediaColumns;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.doomonafireball.betterpickers.R;
import com.doomonafireball.betterpickers.Utils;

import java.util.LinkedHashMap;
import java.util.Map;

public class TonePickerDialogFragment extends DialogFragment {

    /**
     * Argument keys: newInstance writes under these names and onCreate reads them back.
     */
    private static final String THEME_RES_ID_KEY = "TonePickerDialogFragment_ThemeResIdKey";
    private static final String REFERENCE_KEY = "TonePickerDialogFragment_ReferenceKey";
    private static final String DEFAULT_LIST_KEY = "TonePickerDialogFragment_DefaultListKey";
    private static final String DEFAULT_SETTINGS = "TonePickerDialogFragment_DefaultSSettings";
    private static final String SHOW_CUSTOM_CONTROLS = "TonePickerDialogFragment_showCustomControls";

    // Intent types for use with Ringtone activities
    public static final int TYPE_NOTIFICATION = 1000;
    /**
     * These values are also the request codes passed to startActivityForResult and matched in
     * onActivityResult.
     */
    public static final int TYPE_MUSIC = 1001;

    private int mReference = -1;
    private int mTheme = -1;
    private TonePicker mPicker;
    private Button mSet;
    private Button mCancel;

    private TonePickerSettings settings;
    private LinkedHashMap<String, Map<String, Integer>> listItems;

    private View mDividerOne;
    private View mDividerTwo;

    // Either dark or light
    private ColorStateList mTextColor;
    private int mButtonBackgroundResId;
    private int mDividerColor;
    private int mDialogBackgroundResId;
    private boolean showCustomControls;

    public static TonePickerDialogFragment newInstance(int reference, int themeResId,
                                                       LinkedHashMap<String, Map<String, Integer>> listItems, TonePickerSettings settings, boolean showCustomControls) {
        // Settings and list items are stored with putSerializable, so TonePickerSettings must
        // implement Serializable. The handler is not stored here and has to be set separately.
        final TonePickerDialogFragment frag = new TonePickerDialogFragment();

        Bundle args = new Bundle();
        args.putInt(REFERENCE_KEY, reference);
        args.putInt(THEME_RES_ID_KEY, themeResId);
        args.putSerializable(DEFAULT_LIST_KEY, listItems);
        args.putSerializable(DEFAULT_SETTINGS, settings);
        args.putBoolean(SHOW_CUSTOM_CONTROLS, showCustomControls);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();

        //stop audio playing
        TonePickerMediaPlayer.getInstance().stop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each argument is read only when present, so a missing key keeps the field default. For
        // example, mTheme stays -1 and the dark colors below are kept.
        final Bundle args = getArguments();

        if (args != null && args.containsKey(REFERENCE_KEY)) {
            mReference = args.getInt(REFERENCE_KEY);
        }

        if (args != null && args.containsKey(THEME_RES_ID_KEY)) {
            mTheme = args.getInt(THEME_RES_ID_KEY);
        }

        if (args != null && args.containsKey(DEFAULT_SETTINGS)) {
            settings = (TonePickerSettings)args.getSerializable(DEFAULT_SETTINGS);
        }

        if (args != null && args.containsKey(DEFAULT_LIST_KEY)) {
            listItems = (LinkedHashMap<String, Map<String,Integer>>)args.getSerializable(DEFAULT_LIST_KEY);
        }

        if (args != null && args.containsKey(SHOW_CUSTOM_CONTROLS)) {
            showCustomControls = args.getBoolean(SHOW_CUSTOM_CONTROLS);
        }

        // No title bar, and style resource 0 keeps the default dialog theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);

        // Default to using the dark theme
        mTextColor = getResources().getColorStateList(R.color.dialog_text_color_holo_dark);
        mButtonBackgroundResId = R.drawable.button_background_dark;
        mDividerColor = getResources().getColor(R.color.default_divider_color_dark);
        mDialogBackgroundResId = R.drawable.dialog_full_holo_dark;

        // Theme attributes override the dark defaults, and each one except the text color falls
        // back to its default when missing.
        if (mTheme != -1) {
            final TypedArray themeColors = getActivity().getApplicationContext()
                    .obtainStyledAttributes(mTheme, R.styleable.BetterPickersDialogFragment);
            mTextColor = themeColors.getColorStateList(
                    R.styleable.BetterPickersDialogFragment_bpTextColor);
            mButtonBackgroundResId = themeColors.getResourceId(
                    R.styleable.BetterPickersDialogFragment_bpButtonBackground, mButtonBackgroundResId);
            mDividerColor = themeColors.getColor(
                    R.styleable.BetterPickersDialogFragment_bpDividerColor, mDividerColor);
            mDialogBackgroundResId = themeColors.getResourceId(
                    R.styleable.BetterPickersDialogFragment_bpDialogBackground, mDialogBackgroundResId);
            themeColors.recycle();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // settings must have come in through the arguments, because it is dereferenced below
        // without a check.
        View v = inflater.inflate(R.layout.tone_picker_dialog, null);
        mPicker = (TonePicker) v.findViewById(R.id.tone_picker);

        mSet = (Button) v.findViewById(R.id.set_button);
        mCancel = (Button) v.findViewById(R.id.cancel_button);

        // Cancel dismisses without calling the handler.
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        mSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set passes the settings object that the picker has been editing to the handler
                // and then dismisses.
                if (mTonePickerDialogHandler != null) {
                    mTonePickerDialogHandler.onDialogToneSet(settings);
                }
                dismiss();
            }
        });

        mDividerOne = v.findViewById(R.id.divider_1);
        mDividerTwo = v.findViewById(R.id.divider_2);

        mDividerOne.setBackgroundColor(mDividerColor);
        mDividerTwo.setBackgroundColor(mDividerColor);

        mSet.setTextColor(mTextColor);
        mSet.setBackgroundResource(mButtonBackgroundResId);

        mCancel.setTextColor(mTextColor);
        mCancel.setBackgroundResource(mButtonBackgroundResId);

        // Requires the fragment to be shown as a dialog, since getDialog returns null otherwise.
        getDialog().getWindow().setBackgroundDrawableResource(mDialogBackgroundResId);

        // get the info for the list items that revolve around other data
        settings.notifTitle = Utils.getNotifInfo(getActivity(), settings.getToneNotifUri());

        // Title and artist are taken only from a two-element result, in that order, and anything
        // else leaves the current values.
        String[] info = Utils.getSongInfo(getActivity(), settings.getToneSDUri());
        if (info != null && info.length == 2) {
            settings.toneTitle = info[0];
            settings.toneArtist = info[1];
        }

        // Settings must come before setTheme, because setTheme calls setupViews. The listener and
        // the custom-controls flag must come before setListItems, because the adapter captures them.
        mPicker.setSettingsObj(settings);
        mPicker.setTheme(mTheme);
        mPicker.setListener(listener);
        mPicker.showCustomControls(showCustomControls);
        mPicker.setListItems(listItems);

        return v;
    }

    private TonePickerDialogHandler mTonePickerDialogHandler;

    public interface TonePickerDialogHandler {

        /**
         * Called when the user confirms the chosen tone settings.
         */
        public void onDialogToneSet(TonePickerSettings settings);
    }

    public void setTonePickerDialogHandler(TonePickerDialogHandler tsdh) {
        mTonePickerDialogHandler = tsdh;
    }

    /**
     * Given to the picker and from there to the list adapter, which can call these to open the
     * system pickers. Results come back to onActivityResult below.
     */
    TonePickerListAdapter.TonePickerListAdapterInterface listener = new TonePickerListAdapter.TonePickerListAdapterInterface() {
        @Override
        public void onGetDeviceSDCard() {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
            // Started from this dialog, so the result comes back to its onActivityResult.
            startActivityForResult(intent, TYPE_MUSIC);
        }

        @Override
        public void onGetDeviceNotifications() {
            Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            // The ringtone picker lists every ringtone type, with an empty title and no tone
            // preselected.
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALL);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "");
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
            startActivityForResult(intent, TYPE_NOTIFICATION);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks are ignored, and with RESULT_OK a result intent is expected. For music,
        // the URI is stored first, and then title and artist are read from the media provider. If
        // a column is missing, getColumnIndexOrThrow throws and the exception is caught, so the
        // URI stays set with the earlier title. The cursor is closed in finally. Row (0, 0) is
        // selected even when no URI came back.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case TYPE_MUSIC: {

                    Uri uriSound = data.getData();
                    if (uriSound != null) {
                        Cursor tempCursor = null;
                        try {
                            settings.setToneSDUri(uriSound);

                            String[] proj = {MediaColumns.TITLE, AudioColumns.ARTIST};

                            tempCursor = getActivity().getContentResolver().query(uriSound, proj, null, null, null);
                            if (tempCursor != null && tempCursor.moveToFirst()) {
                                int titleIndex = tempCursor.getColumnIndexOrThrow(MediaColumns.TITLE);
                                int artistIndex = tempCursor.getColumnIndexOrThrow(AudioColumns.ARTIST);

                                settings.toneArtist = tempCursor.getString(artistIndex);
                                settings.toneTitle = tempCursor.getString(titleIndex);
                            }
                        }
                        catch (Exception e) {

                        }
                        finally {
                            if (tempCursor != null) tempCursor.close();
                        }
                    }

                    mPicker.updateAdapter(0, 0);
                    break;
                }
                case TYPE_NOTIFICATION: {
                    Uri uriNotif = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

                    // Only a URI with a non-empty path is accepted. If getRingtone throws, the URI
                    // is not stored; if getTitle throws, the URI is stored but the title is not.
                    // Row (0, 1) is selected either way.
                    if (uriNotif != null && uriNotif.getPath().length() > 0) {
                        try {
                            Ringtone ringtone = RingtoneManager.getRingtone(getActivity(),uriNotif);
                            settings.setToneNotifUri(uriNotif);
                            settings.notifTitle = ringtone.getTitle(getActivity());
                        }
                        catch (Exception e) {
                        }
                    }
                    mPicker.updateAdapter(0, 1);
                    break;
                }
            }
        }
    }

}
