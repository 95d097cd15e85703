/*
 * Combines a volume seek bar, vibrate and fade checkboxes and an expandable tone list, and all of
 * them write into one shared TonePickerSettings object. The two-argument constructor inflates the
 * layout, and onFinishInflate then looks up the child views. setTheme resolves colors and calls
 * setupViews, which copies the settings into the controls and attaches listeners that write
 * changes back. setListItems builds the list adapter from fields set earlier, and child clicks go
 * through updateAdapter, which marks one tone source in the settings. Hardware volume keys are
 * intercepted to change the music stream and keep the seek bar in step.
 */
package com.doomonafireball.betterpickers.tonepicker;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.doomonafireball.betterpickers.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Widget that lets users select the vibrate status and the fade status when an alert is called
 */
public class TonePicker extends LinearLayout {

    private ImageView volumeIcon;
    private ImageView vibrateIcon;
    private CheckBox vibrateCheckbox;
    private CheckBox fadeCheckbox;
    private ImageView fadeIcon;
    private SeekBar seekBar;

    private TonePickerSettings settings;
    private ExpandableListView elv;

    private TonePickerListAdapter adapter;
    private TonePickerListAdapter.TonePickerListAdapterInterface listener;
    private AudioManager audio;

    /**
     * Read only when setListItems builds the adapter, so it has to be set before that call.
     */
    private boolean showCustomControls;
    private View mDividerOne;


    //  Styling based on theme, set default to HOLO DARK
    private int mTheme = -1;
    private int mDividerColor;
    private ColorStateList mTextColor;
    private int listItemBackground;

    /**
     * Music stream level at construction. maxVolume becomes the seek bar range in setupViews, so
     * each progress step equals one stream volume step.
     */
    private int originalVolume;
    private int maxVolume;


    public TonePicker(Context context) {
        super(context);
    }

    /**
     * Inflates the layout into this view and caches the audio service; every volume read and write
     * here uses the music stream. Colors start from the dark defaults and are replaced only when
     * setTheme receives a theme other than -1.
     */
    public TonePicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(getLayoutId(), this);

        audio = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        originalVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // default to HOLO DARK
        mTextColor = getResources().getColorStateList(R.color.dialog_text_color_holo_dark);

        mDividerColor = getResources().getColor(R.color.default_divider_color_dark);

    }

    public void setSettingsObj(TonePickerSettings s) {
        this.settings = s;
    }

    public void setListener(TonePickerListAdapter.TonePickerListAdapterInterface l) {
        this.listener = l;
    }

    public void showCustomControls(boolean shouldShow) {
        this.showCustomControls = shouldShow;
    }

    @Override
    protected void onFinishInflate() {
        // Child views are looked up once inflation completes, and every method that touches these
        // fields depends on this having run first.
        super.onFinishInflate();

        volumeIcon = (ImageView) findViewById(R.id.tone_picker_volume_icon);
        seekBar = (SeekBar) findViewById(R.id.tone_picker_seekbar);
        vibrateIcon = (ImageView) findViewById(R.id.tone_picker_vibrate_icon);
        vibrateCheckbox = (CheckBox) findViewById(R.id.tone_picker_vibrate_checkbox);
        fadeIcon = (ImageView) findViewById(R.id.tone_picker_fade_icon);
        fadeCheckbox = (CheckBox) findViewById(R.id.tone_picker_fade_checkbox);
        mDividerOne = findViewById(R.id.tone_lv_divider);
        elv = (ExpandableListView) findViewById(R.id.tone_picker_listview);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both press and release of the volume keys return true and are not passed to super. Only
        // ACTION_DOWN changes the level, so one press moves one step. Setting the seek bar also
        // fires its change listener once setupViews has attached it, and that listener writes the
        // same level to settings.volume and the stream. Every other key goes to the default
        // dispatch.
        boolean handled = true;

        int action = event.getAction();
        int keyCode = event.getKeyCode();

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if(action == KeyEvent.ACTION_DOWN) {
                    audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
                    seekBar.setProgress(audio.getStreamVolume(AudioManager.STREAM_MUSIC));
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if(action == KeyEvent.ACTION_DOWN) {
                    audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
                    seekBar.setProgress(audio.getStreamVolume(AudioManager.STREAM_MUSIC));
                }
                break;
            default:
                handled = super.dispatchKeyEvent(event);
        }

        return handled;
    }

    protected int getLayoutId() {
        return R.layout.tone_picker_view;
    }

    public void setTheme(int themeResId) {
        // With -1 the current colors are kept. Otherwise text color, list item background and
        // divider color come from the BetterPickersDialogFragment attributes, and the existing
        // values are the fallbacks for the last two. setupViews runs in both cases and reads
        // settings, so setSettingsObj must come first.
        mTheme = themeResId;

        if (mTheme != -1) {
            TypedArray themeColors = getContext().obtainStyledAttributes(themeResId,
                    R.styleable.BetterPickersDialogFragment);

            mTextColor = themeColors.getColorStateList(
                    R.styleable.BetterPickersDialogFragment_bpTextColor);

            listItemBackground = themeColors.getResourceId(
                    R.styleable.BetterPickersDialogFragment_bpListItemBackground, listItemBackground);

            mDividerColor = themeColors.getColor(
                    R.styleable.BetterPickersDialogFragment_bpDividerColor, mDividerColor);
            themeColors.recycle();
        }

        setupViews();
    }

    /**
     * Current settings are pushed into the controls before the listeners are attached. On the
     * first call, the initial setProgress and setChecked therefore neither write back into
     * settings nor change the stream volume.
     */
    private void setupViews() {

        seekBar.setMax(maxVolume);
        seekBar.setProgress(settings.volume);

        // Icons use their selected state as an on/off indicator, and volume counts as on for any
        // level above 0.
        volumeIcon.setSelected(settings.volume > 0);
        vibrateCheckbox.setChecked(settings.useVibrate);
        vibrateIcon.setSelected(settings.useVibrate);
        fadeCheckbox.setChecked(settings.useFade);
        fadeIcon.setSelected(settings.useFade);

        mDividerOne.setBackgroundColor(mDividerColor);

        // Icons are tinted with the default-state color of the text color list only, so they don't
        // follow pressed or disabled states.
        volumeIcon.setColorFilter(mTextColor.getDefaultColor());
        vibrateIcon.setColorFilter(mTextColor.getDefaultColor());
        fadeIcon.setColorFilter(mTextColor.getDefaultColor());

        final TextView fadeText = (TextView) findViewById(R.id.tone_picker_fade_text);
        final TextView vibrateText = (TextView) findViewById(R.id.tone_picker_vibrate_text);

        fadeText.setTextColor(mTextColor);
        vibrateText.setTextColor(mTextColor);

        vibrateText.setEnabled(settings.useVibrate);
        fadeText.setEnabled(settings.useFade);

        // Both user drags and programmatic setProgress land here, so the stream volume changes
        // live while dragging. For example, dragging to 0 stores 0, deselects the volume icon and
        // sets the music stream to 0.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                settings.volume = progress;
                volumeIcon.setSelected(settings.volume > 0);

                audio.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Each checkbox keeps its settings flag, its icon's selected state and its label's enabled
        // state in step.
        vibrateCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.useVibrate = isChecked;
                vibrateIcon.setSelected(settings.useVibrate);
                vibrateText.setEnabled(settings.useVibrate);
            }
        });

        fadeCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.useFade = isChecked;
                fadeIcon.setSelected(settings.useFade);
                fadeText.setEnabled(settings.useFade);
            }
        });
    }

    public void setListItems(LinkedHashMap<String, Map<String, Integer>> items) {
        // The adapter receives settings, listener, item background, text color and the
        // custom-controls flag when it is constructed. Changing the listener or the flag after
        // this call doesn't reach it. Returning true from the click handler marks the click as
        // consumed.
        adapter = new TonePickerListAdapter(getContext(), items, settings, listener, listItemBackground,
                                            mTextColor, showCustomControls);
        elv.setAdapter(adapter);

        elv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                updateAdapter(groupPosition, childPosition);

                return true;
            }
        });
    }

    /**
     * Selects the clicked row in the adapter and leaves one tone source active in settings. Group
     * 0 has two fixed rows: child 0 means the device music pick and child 1 the device
     * notification pick. Any other position is a bundled resource whose id comes from the adapter,
     * e.g. (1, 3) sets useToneRes and toneResId = getResId(1, 3). The dialog also calls this after
     * an external pick returns, so setListItems must have run first.
     */
    public void updateAdapter(int groupPosition, int childPosition) {

        adapter.setSelected(groupPosition, childPosition);

        // All three flags are cleared first so that only the branch below sets one.
        settings.useToneRes = false;
        settings.useToneSD = false;
        settings.useToneNotif = false;

        if (groupPosition == 0 && childPosition == 0){
            settings.useToneSD = true;
        } else if (groupPosition == 0 && childPosition == 1) {
            settings.useToneNotif = true;
        } else {
            settings.useToneRes = true;
            settings.toneResId = adapter.getResId(groupPosition, childPosition);
        }
    }
}
