/*
 * Edits one alarm and stores it. The alarm comes from the arguments bundle, or onCreate builds one
 * with defaults. onCreateView binds the controls to that single Alarm object, and most listeners
 * and dialog callbacks write straight into its fields as the user acts, so the object is the state
 * the views and dialogs share. The hour and minute are the exception: they stay in the custom time
 * picker until save() reads them. save() then fills in a day if none is chosen, writes the alarm
 * through the data access singleton, reschedules the next alarm and leaves the screen. The snooze,
 * volume and tone dialogs are shown on the child fragment manager, and OK activity results are
 * passed on to those children.
 */
package com.welredex.islamalarm.fragment;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.welredex.islamalarm.R;
import com.welredex.islamalarm.data.DataAccess;
import com.welredex.islamalarm.data.IDataAccess;
import com.welredex.islamalarm.main.AlarmManagerHelper;
import com.welredex.islamalarm.model.Alarm;
import com.welredex.islamalarm.utilities.Utilities;
import com.welredex.islamalarm.view.CustomTimePicker;
import com.welredex.islamalarm.view.StateListOvalSelected;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;

/**
 * Implements the picker's callback so that a tap on the custom time picker opens a
 * TimePickerDialog through onTimePickerSelected.
 */
public class EditAlarmFragment extends Fragment implements CustomTimePicker.CustomTimePickerInterface {

    /**
     * Bundle key that newInstance fills only for a non-null alarm; when it is absent, onCreate
     * creates a new alarm instead.
     */
    private static final String KEY_ALARM = "com.welredex.islamalarm.fragment.EditAlarmFragment_alarm";
    private CustomTimePicker ctp;
    /**
     * The alarm being edited; the listeners below change it in place, and within this class it is
     * written to the data store only by save(), so leaving through Cancel stores nothing.
     */
    private Alarm alarm;
    private LinkedHashMap<String,Map<String, Integer>> listData;
    private TextView save;
    private IDataAccess da;
    /**
     * primaryColor is a resolved color value used for tinting, and primaryTheme is the style
     * resource id handed to every dialog; both are set in onCreateView, so they are zero before
     * the view exists.
     */
    private int primaryColor, primaryTheme;

    /**
     * With a null alarm the bundle stays empty and the fragment starts a new alarm; otherwise the
     * alarm is stored as a Serializable and read back in onCreate.
     */
    public static EditAlarmFragment newInstance(
            Alarm alarm) {
        EditAlarmFragment fragment = new EditAlarmFragment();
        Bundle args = new Bundle();
        if (alarm != null) {
            args.putSerializable(KEY_ALARM, alarm);
        }
        fragment.setArguments(args);
        return fragment;
    }

    public EditAlarmFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Must be assigned before createAlarm runs, because createAlarm reads the default tone and
        // notification uris from da.
        da = DataAccess.getInstance(getActivity());
        Bundle args = getArguments();
        // Missing arguments and a missing key both lead to createAlarm, so alarm is set on every
        // path out of onCreate.
        if (args != null) {
            if(args.containsKey(KEY_ALARM)) {
                alarm = (Alarm) args.getSerializable(KEY_ALARM);
            } else {
                alarm = createAlarm();
            }
        } else {
            alarm = createAlarm();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_edit_alarm, container, false);

        // Colors are resolved again on each view creation from the stored color index.
        int colorIndex = da.getColorIndex();
        primaryColor = Utilities.getPrimaryColor(getContext(), colorIndex);
        primaryTheme = Utilities.getPrimaryTheme(colorIndex);

        // From KitKat on, the status bar is made translucent, so content draws beneath it; the
        // padding view is then sized to the status bar height and filled with the primary color to
        // occupy that strip. Older versions skip this and keep the padding at its layout size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            FrameLayout statusBarPadding = (FrameLayout) v.findViewById(R.id.status_bar_padding);
            statusBarPadding.setBackgroundColor(primaryColor);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight());
            statusBarPadding.setLayoutParams(params);
        }

        // Seeded with the alarm's time; later changes stay inside the picker until save() copies
        // them into the alarm.
        ctp = new CustomTimePicker(getActivity(), primaryColor, alarm.hourOfDay, alarm.minuteOfHour, this);
        LinearLayout timePickerContainer = (LinearLayout) v.findViewById(R.id.fragment_edit_alarm_timepicker_container);
        timePickerContainer.addView(ctp);

        TextView sun = (TextView) v.findViewById(R.id.sun);
        TextView mon = (TextView) v.findViewById(R.id.mon);
        TextView tue = (TextView) v.findViewById(R.id.tue);
        TextView wed = (TextView) v.findViewById(R.id.wed);
        TextView thr = (TextView) v.findViewById(R.id.thr);
        TextView fri = (TextView) v.findViewById(R.id.fri);
        TextView sat = (TextView) v.findViewById(R.id.sat);

        // setSelected must come before updateTextStyle, because updateTextStyle picks the color
        // from isSelected.
        sun.setSelected(alarm.sun); updateTextStyle(sun);
        mon.setSelected(alarm.mon); updateTextStyle(mon);
        tue.setSelected(alarm.tue); updateTextStyle(tue);
        wed.setSelected(alarm.wed); updateTextStyle(wed);
        thr.setSelected(alarm.thr); updateTextStyle(thr);
        fri.setSelected(alarm.fri); updateTextStyle(fri);
        sat.setSelected(alarm.sat); updateTextStyle(sat);

        sun.setBackground(new StateListOvalSelected(primaryColor, primaryColor, 255, 0));
        mon.setBackground(new StateListOvalSelected(primaryColor, primaryColor, 255, 0));
        tue.setBackground(new StateListOvalSelected(primaryColor, primaryColor, 255, 0));
        wed.setBackground(new StateListOvalSelected(primaryColor, primaryColor, 255, 0));
        thr.setBackground(new StateListOvalSelected(primaryColor, primaryColor, 255, 0));
        fri.setBackground(new StateListOvalSelected(primaryColor, primaryColor, 255, 0));
        sat.setBackground(new StateListOvalSelected(primaryColor, primaryColor, 255, 0));

        // Each day listener toggles the view, restyles it and then copies the new state into that
        // day's flag. Both later steps read isSelected, so the toggle must come first. Example:
        // tapping a selected Sunday unselects it, its text turns primaryColor and alarm.sun
        // becomes false.
        sun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());
                updateTextStyle((TextView)v);
                alarm.sun = v.isSelected();
            }
        });
        mon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());
                updateTextStyle((TextView)v);
                alarm.mon = v.isSelected();
            }
        });
        tue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());
                updateTextStyle((TextView)v);
                alarm.tue = v.isSelected();
            }
        });
        wed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());
                updateTextStyle((TextView)v);
                alarm.wed = v.isSelected();
            }
        });
        thr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());
                updateTextStyle((TextView)v);
                alarm.thr = v.isSelected();
            }
        });
        fri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());
                updateTextStyle((TextView)v);
                alarm.fri = v.isSelected();
            }
        });
        sat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());
                updateTextStyle((TextView)v);
                alarm.sat = v.isSelected();
            }
        });

        ImageView buttonLabel = (ImageView) v.findViewById(R.id.button_label);
        buttonLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), primaryTheme);
                final EditText editText = new EditText(getActivity());
                // The label is limited to 20 characters while typing, and the field starts with
                // the current title.
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                editText.setText(alarm.title);
                builder.setTitle(R.string.label);
                builder.setView(editText);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String text = editText.getText().toString();
                        // An empty entry keeps the previous title rather than clearing it.
                        if (text != null && text.length() > 0) {
                            alarm.title = text;
                        }
                    }
                });

                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        final ImageView buttonRepeat = (ImageView) v.findViewById(R.id.button_repeat);
        // The button's selected state mirrors alarm.repeat, and an alpha of 0.4 marks the off
        // state.
        buttonRepeat.setSelected(alarm.repeat);
        buttonRepeat.setAlpha(buttonRepeat.isSelected() ? 1.0f : 0.4f);
        buttonRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final String[] items = {getString(R.string.on), getString(R.string.off)};
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), primaryTheme);
                builder.setTitle(R.string.repeat_weekly);
                // Item 0 is On and item 1 is Off. The initial check comes from the button's state,
                // which is kept equal to alarm.repeat. No item listener is set, so the choice is
                // read only when OK is pressed.
                builder.setSingleChoiceItems(items, v.isSelected() ? 0 : 1, null);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ListView lw = ((AlertDialog)dialog).getListView();
                        int checkedItem = lw.getCheckedItemPosition();
                        // Example: with Off checked, checkedItem is 1, so the button is
                        // unselected, repeat becomes false and the alpha drops to 0.4.
                        v.setSelected(checkedItem == 0);
                        alarm.repeat = v.isSelected();
                        v.setAlpha(v.isSelected() ? 1.0f : 0.4f);
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        ImageView buttonTone = (ImageView) v.findViewById(R.id.button_tone);
        buttonTone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showToneDialog();
            }
        });

        final ImageView buttonSnooze = (ImageView) v.findViewById(R.id.button_snooze);
        // A snooze length of zero means snooze is off, so the same field holds both the on flag
        // and the minutes.
        buttonSnooze.setAlpha(alarm.snoozeMinutes > 0 ? 1.0f : 0.4f);
        buttonSnooze.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SnoozeBuilder sb = new SnoozeBuilder();
                sb.setMinutes(alarm.snoozeMinutes);
                sb.setOn(alarm.snoozeMinutes > 0);
                sb.setStyleResId(primaryTheme);
                sb.setFragmentManager(getChildFragmentManager());
                sb.setOnDismissListener(new SnoozeDialogFragment.OnDismissListener() {
                    @Override
                    public void onOk(boolean on, int minutes) {
                        // Turning snooze off stores 0 whatever minutes were chosen, so reopening
                        // the dialog then starts from 0 minutes.
                        alarm.snoozeMinutes = on ? minutes : 0;
                        buttonSnooze.setAlpha(alarm.snoozeMinutes > 0 ? 1.0f : 0.4f);
                    }
                });
                sb.show();
            }
        });

        final ImageView buttonVolume = (ImageView) v.findViewById(R.id.button_volume);
        // Zero volume is shown dimmed, in the same way as snooze off.
        buttonVolume.setAlpha(alarm.volume > 0 ? 1.0f : 0.4f);
        buttonVolume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VolumeBuilder vb = new VolumeBuilder();
                vb.setStyleResId(primaryTheme);
                vb.setVolume(alarm.volume);
                vb.setFade(alarm.useFade);
                vb.setVibrate(alarm.useVibrate);
                vb.setFragmentManager(getChildFragmentManager());
                vb.setOnDismissListener(new VolumeDialogFragment.OnDismissListener() {
                    @Override
                    public void onOk(int volume, boolean vibrate, boolean fade) {
                        // OK writes all three values back together.
                        alarm.volume = volume;
                        alarm.useVibrate = vibrate;
                        alarm.useFade = fade;
                        buttonVolume.setAlpha(alarm.volume > 0 ? 1.0f : 0.4f);
                    }
                });
                vb.show();
            }
        });

        TextView cancel = (TextView) v.findViewById(R.id.fragment_edit_alarm_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without calling save(), so nothing is written to the data store.
                getActivity().onBackPressed();
            }
        });

        save = (TextView) v.findViewById(R.id.fragment_edit_alarm_save);
        save.setTextColor(primaryColor);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        return v;
    }

    /**
     * Selected days get white text and unselected days get the primary color; primaryColor must
     * already be set, which onCreateView does before it first calls this.
     */
    private void updateTextStyle(TextView tv) {
        tv.setTextColor(tv.isSelected() ? Color.WHITE : primaryColor);
    }

    /**
     * Copies the picker's time into the alarm, makes sure at least one day is active, stores the
     * alarm, reschedules the next alarm and closes the screen.
     */
    public void save() {
        alarm.hourOfDay = ctp.getHour();
        alarm.minuteOfHour = ctp.getMinute();
        if (!alarm.hasActiveDay()) {
            DateTime dt = new DateTime();
            // No day chosen: use today, or tomorrow if the time has already passed
            if (alarm.hourOfDay < dt.getHourOfDay() || (alarm.hourOfDay == dt.getHourOfDay() && alarm.minuteOfHour <= dt.getMinuteOfHour())) {
                // A time equal to the current hour and minute counts as passed. At 14:30 on a
                // Monday, an alarm for 14:30 gets Tuesday, and one for 14:31 gets Monday.
                dt = dt.plusDays(1);
            }
            // Receives the Joda day of week, where 1 is Monday and 7 is Sunday.
            alarm.setActiveOnDay(dt.getDayOfWeek(), true);
        }
        DataAccess.getInstance(getActivity()).updateAlarm(alarm);
        AlarmManagerHelper.setNextAlarm(getActivity());
        // Closes the screen only after the store and the reschedule have run.
        getActivity().onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results are forwarded, and each child fragment receives them whatever the
        // request code. Exceptions thrown by a child are swallowed, so the remaining children and
        // the super call still run.
        if (resultCode == Activity.RESULT_OK) {
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            if (fragments != null && fragments.size() > 0) {
                for (Fragment fragment : fragments) {
                    try {
                        fragment.onActivityResult(requestCode, resultCode, data);
                    } catch (Exception ex) {
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds the default alarm: the current time, only today's weekday active, repeat on, a
     * 15-minute snooze, tone index 2 and the stored default uris. It needs an attached activity
     * and an assigned da.
     */
    private Alarm createAlarm() {
        DateTime dt = new DateTime();
        AudioManager am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        Alarm a = new Alarm();
        // Both id and originalId start at -1 for an alarm built here.
        a.id = -1;
        a.index = DataAccess.getInstance(getActivity()).getNewIndex();
        a.title = "";
        a.hourOfDay = dt.getHourOfDay();
        a.minuteOfHour = dt.getMinuteOfHour();
        a.on = true;
        a.repeat = true;
        // Exactly one of the seven flags ends up true, the one for the current weekday.
        a.sun = dt.getDayOfWeek() == DateTimeConstants.SUNDAY;
        a.mon = dt.getDayOfWeek() == DateTimeConstants.MONDAY;
        a.tue = dt.getDayOfWeek() == DateTimeConstants.TUESDAY;
        a.wed = dt.getDayOfWeek() == DateTimeConstants.WEDNESDAY;
        a.thr = dt.getDayOfWeek() == DateTimeConstants.THURSDAY;
        a.fri = dt.getDayOfWeek() == DateTimeConstants.FRIDAY;
        a.sat = dt.getDayOfWeek() == DateTimeConstants.SATURDAY;
        a.toneSDUri = da.getDefaultToneUri();
        a.toneNotifUri = da.getDefaultNotifUri();
        a.toneIndex = 2;
        // The volume is 80% of the music stream maximum, truncated by the int cast. For example, a
        // maximum of 15 gives 12, and a maximum of 7 gives 5.6, which becomes 5.
        a.volume = (int) (am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.8f);
        a.useVibrate = false;
        a.useFade = false;
        a.snoozeMinutes = 15;
        a.originalId = -1;
        return a;
    }

    @Override
    public void onTimePickerSelected(int hour, int minute) {
        // The hour and minute arguments are ignored; the dialog opens at the picker's current
        // time, uses the device's 12- or 24-hour setting, and writes its result only back into the
        // picker.
        TimePickerDialog mTimePicker = new TimePickerDialog(getContext(), primaryTheme, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                ctp.setTime(selectedHour, selectedMinute);
            }
        }, ctp.getHour(), ctp.getMinute(), DateFormat.is24HourFormat(getContext()));
        // Sets an empty title on the dialog.
        mTimePicker.setTitle("");
        mTimePicker.show();
    }

    /**
     * Builds an ordered map from label to raw sound resource and opens the tone picker with the
     * alarm's current tone settings.
     */
    public void showToneDialog(){
        // LinkedHashMap keeps insertion order, so the order of these puts is the order handed to
        // the picker. Because the map is keyed by label, two identical labels would leave a single
        // entry.
        LinkedHashMap<String, Integer> listItems = new LinkedHashMap<>();
        listItems.put(getString(R.string.the_99_names_of_allah), R.raw.nasheed_99_names_of_allah);
        listItems.put(getString(R.string.allahu_allahu), R.raw.nasheed_allahu_allahu);
        listItems.put(getString(R.string.beislaami), R.raw.nasheed_beislaami);
        listItems.put(getString(R.string.ramadan), R.raw.nasheed_ramadan);
        listItems.put(getString(R.string.ummi), R.raw.nasheed_ummi);
        listItems.put(getString(R.string.ya_adheeman), R.raw.nasheed_ya_adheeman);
        listItems.put(getString(R.string.ya_eid), R.raw.nasheed_ya_eid);
        listItems.put(getString(R.string.ya_rabbal_mustafa), R.raw.nasheed_ya_rabbal_mustafa);

        listItems.put(getString(R.string.ayat_al_kursi), R.raw.ayat_al_kursi_sheikh_mishary_bin_rashid_alafasy);

        String adhan = getString(R.string.adhan);
        // Each adhan label is the shared adhan string, a space and the entry's own name.
        listItems.put(adhan + " " + getString(R.string.ghazi_a_sa_adoni), R.raw.adhan_ghazi_a_sa_adoni);
        listItems.put(adhan + " " + getString(R.string.hamad_deghreri), R.raw.adhan_hamad_deghreri);
        listItems.put(adhan + " " + getString(R.string.malek_chebae), R.raw.adhan_malek_chebae);
        listItems.put(adhan + " " + getString(R.string.sheikh_naser_al_qatami), R.raw.adhan_sheikh_naser_al_qatami);
        listItems.put(adhan + " " + getString(R.string.sheikh_mishary_bin_rashid_alafasy), R.raw.adhan_sheikh_mishary_bin_rashid_alafasy);

        TonePickerBuilder tpb = new TonePickerBuilder();
        tpb.setListItems(listItems);
        tpb.setStyleResId(primaryTheme);
        tpb.setFragmentManager(getChildFragmentManager());
        // An empty stored uri falls back to the saved default. If parsing throws, as Uri.parse
        // does for null, the custom uri is left unset on the builder.
        if (Utilities.isNullOrEmpty(alarm.toneSDUri)){
            try{
                tpb.setCustomSdUri(Uri.parse(da.getDefaultToneUri()));
            }catch(Exception ex){}
        }else{
            tpb.setCustomSdUri(alarm.getToneSDUri());
        }
        if (Utilities.isNullOrEmpty(alarm.toneNotifUri)){
            try{
                tpb.setCustomNotifUri(Uri.parse(da.getDefaultNotifUri()));
            }catch(Exception ex){}
        }else{
            tpb.setCustomNotifUri(alarm.getToneNotifUri());
        }
        tpb.setSelectedIndex(alarm.toneIndex);
        tpb.setOnDismissListener(new TonePickerDialogFragment.OnDismissListener() {
            @Override
            public void onOk(int selectedIndex, Uri customSdUri, Uri customNotifUri) {
                // OK writes the selection into the alarm and also saves both uris as the new
                // defaults, so the next new alarm starts with them; a null uri is saved as an
                // empty string. Cancel changes nothing.
                alarm.toneIndex = selectedIndex;
                alarm.setToneSDUri(customSdUri);
                alarm.setToneNotifUri(customNotifUri);
                da.setDefaultToneUri(customSdUri == null ? "" : customSdUri.toString());
                da.setDefaultNotifUri(customNotifUri == null ? "" : customNotifUri.toString());
            }
            @Override
            public void onCancel() {
            }
        });
        tpb.show();
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform dimension by name; if it is not found the id is 0 and the method
        // returns 0, which gives the padding strip zero height.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
