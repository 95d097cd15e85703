/*
 * Feeds a list of alarms read from IDataAccess. updateAlarms splits them into original alarms,
 * which become the rows, and snooze alarms, recognised by an originalId above -1 and kept only for
 * lookup by the id of their original. Each row shows time, title, repeat flag and colored weekday
 * labels, plus a round button whose look is snooze, on or off in that priority. The adapter
 * handles the button clicks itself, deleting the snooze alarm or toggling the alarm, writing the
 * change through the data access and rescheduling with AlarmManagerHelper. Both lists start empty,
 * so nothing shows until updateAlarms runs.
 */
package com.welredex.islamalarm.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welredex.customclockview.CustomClockView;
import com.welredex.islamalarm.R;
import com.welredex.islamalarm.data.DataAccess;
import com.welredex.islamalarm.data.IDataAccess;
import com.welredex.islamalarm.main.AlarmManagerHelper;
import com.welredex.islamalarm.model.Alarm;

import java.util.ArrayList;

/**
 * Custom adapter for the list view
 */
public class CustomListAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Rows of the list: alarms whose originalId is -1 or less, in the order the data access
     * returned them.
     */
    private ArrayList<Alarm> alarms;
    /**
     * Snooze alarms, each pointing at its original through originalId; they are only searched,
     * never shown as rows.
     */
    private ArrayList<Alarm> snoozeAlarms;
    private Context context;
    private IDataAccess da;

    /**
     * Colors for unset and set weekdays and the seven day labels are read once from resources, so
     * building each row's weekday text needs no lookups.
     */
    private int colorGray;
    private int colorBlue;
    private String sun;
    private String mon;
    private String tue;
    private String wed;
    private String thr;
    private String fri;
    private String sat;

    public CustomListAdapter(Context context) {
        this.context = context;
        this.da = DataAccess.getInstance(context);
        this.alarms = new ArrayList<>();
        this.snoozeAlarms = new ArrayList<>();
        this.colorGray = context.getResources().getColor(R.color.black_25);
        this.colorBlue = context.getResources().getColor(R.color.wet_asphalt);
        this.sun = context.getString(R.string.sun);
        this.mon = context.getString(R.string.mon);
        this.tue = context.getString(R.string.tue);
        this.wed = context.getString(R.string.wed);
        this.thr = context.getString(R.string.thr);
        this.fri = context.getString(R.string.fri);
        this.sat = context.getString(R.string.sat);
    }

    // =========================================================================================================
    // LIST
    // =========================================================================================================

    /**
     * Updates the Alarm list with new data pulled from the data access
     */
    public void updateAlarms() {
        // Both lists are cleared and refilled from a fresh read, so repeated calls never duplicate
        // rows.
        ArrayList<Alarm> allAlarms = da.getAlarms();

        alarms.clear();
        snoozeAlarms.clear();

        // snooze alarms are kept apart, only original alarms are listed
        for (Alarm alarm : allAlarms) {
            if (alarm.originalId > -1) {
                snoozeAlarms.add(alarm);
            } else {
                alarms.add(alarm);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Get the snooze alarm for the given regular alarm ID
     *
     * @return Alarm
     */
    public Alarm getSnoozeAlarm(int id) {
        // Linear scan returning the first snooze alarm for this id, or null when the alarm has
        // none; getView calls it for every bound row.
        for (Alarm alarm : snoozeAlarms) {
            if (alarm.originalId == id) {
                return alarm;
            }
        }

        return null;
    }

    @Override
    public int getCount() {
        return alarms.size();
    }

    @Override
    public Alarm getItem(int position) {
        return alarms.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows cannot be told apart by id.
        return 0;
    }

    // =========================================================================================================
    // VIEW HOLDER
    // =========================================================================================================

    private class ViewHolder {
        public CustomClockView time;
        public TextView title;
        public TextView days;
        public ImageView image;
        public ImageView repeat;
    }

    // =========================================================================================================
    // VIEW MANAGEMENT
    // =========================================================================================================

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Alarm alarm = getItem(position);
        ViewHolder holder;

        // The click listener is attached once at inflation; since this adapter is the listener for
        // every row, the row is found from the position tag set on each bind.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = vi.inflate(R.layout.list_row, null);

            holder.image = (ImageView) convertView.findViewById(R.id.list_row_image);
            holder.repeat = (ImageView) convertView.findViewById(R.id.list_row_repeat);
            holder.title = (TextView) convertView.findViewById(R.id.list_row_title);
            holder.days = (TextView) convertView.findViewById(R.id.list_row_weekdays);
            holder.time = (CustomClockView) convertView.findViewById(R.id.list_row_time);
            holder.image.setOnClickListener(this);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A pending snooze wins over the on flag, so a snoozed alarm shows the snooze icon whether
        // or not it is on.
        if (getSnoozeAlarm(alarm.id) != null) {
            holder.image.setImageResource(R.drawable.ic_snooze_white_24dp);
            holder.image.setBackgroundResource(R.drawable.background_button_circle_alarm_snooze);
        } else if (alarm.on) {
            holder.image.setImageResource(R.drawable.ic_alarm_on_white_24dp);
            holder.image.setBackgroundResource(R.drawable.background_button_circle_alarm_on);
        } else {
            holder.image.setImageResource(R.drawable.ic_alarm_off_white_24dp);
            holder.image.setBackgroundResource(R.drawable.background_button_circle_alarm_off);
        }

        if (alarm.repeat) {
            holder.repeat.setImageResource(R.drawable.ic_repeat_grey600_24dp);
            // Alpha is set in both branches because a recycled row may carry the dimmed value of a
            // non-repeating alarm.
            holder.repeat.setAlpha(1f);
        } else {
            holder.repeat.setImageResource(R.drawable.ic_repeat_off_grey600_24dp);
            holder.repeat.setAlpha(0.3f);
        }

        holder.days.setText(buildWeekdaysString(alarm), TextView.BufferType.SPANNABLE);
        // Refreshed on every bind so a recycled button reports its current row to onClick.
        holder.image.setTag(position);
        holder.title.setText(alarm.title);
        holder.time.setTime(alarm.hourOfDay, alarm.minuteOfHour);

        return convertView;
    }

    private SpannableStringBuilder buildWeekdaysString(Alarm alarm) {
        SpannableStringBuilder builder = new SpannableStringBuilder();

        // Appends the seven labels from Sunday to Saturday, each followed by a space; an alarm set
        // for Monday and Friday colors the second and sixth labels with colorBlue and the other
        // five with colorGray.
        for (int i = 0; i < 7; i++) {
            SpannableString spannable = null;
            boolean on = false;

            switch (i) {
                case 0:
                    spannable = new SpannableString(sun);
                    on = alarm.sun;
                    break;
                case 1:
                    spannable = new SpannableString(mon);
                    on = alarm.mon;
                    break;
                case 2:
                    spannable = new SpannableString(tue);
                    on = alarm.tue;
                    break;
                case 3:
                    spannable = new SpannableString(wed);
                    on = alarm.wed;
                    break;
                case 4:
                    spannable = new SpannableString(thr);
                    on = alarm.thr;
                    break;
                case 5:
                    spannable = new SpannableString(fri);
                    on = alarm.fri;
                    break;
                case 6:
                    spannable = new SpannableString(sat);
                    on = alarm.sat;
                    break;
            }

            // The span covers the whole label; SPAN_INCLUSIVE_INCLUSIVE means text inserted at
            // either edge would take the same color.
            spannable.setSpan(new ForegroundColorSpan(on ? colorBlue : colorGray), 0, spannable.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            builder.append(spannable);
            builder.append(" ");
        }

        return builder;
    }

    // =========================================================================================================
    // ON CLICK
    // =========================================================================================================

    @Override
    public void onClick(View v) {
        // The tag is the row position boxed as an Integer by getView.
        int position = ((Integer) v.getTag());
        Alarm alarm = getItem(position);
        Alarm snoozeAlarm = getSnoozeAlarm(alarm.id);

        // On a snoozed alarm the button removes the snooze instead of toggling the alarm; removing
        // it from the local list too lets the redraw show the on or off look without a reload.
        if (snoozeAlarm != null) {
            // switching off snoozed alarm
            da.deleteAlarm(snoozeAlarm.id);
            snoozeAlarms.remove(snoozeAlarm);
        } else {
            // Otherwise the on flag is flipped on the listed object and written back through the
            // data access.
            alarm.on = !alarm.on;
            da.updateAlarm(alarm);
        }

        // Rescheduling runs after either change so the system alarm follows the stored alarms.
        AlarmManagerHelper.setNextAlarm(context);

        // Redraws the rows from the lists held in memory; nothing is reloaded from the data
        // access.
        notifyDataSetChanged();
    }
}
