/*
 * Shows the stored alarms as cards in a RecyclerView and lets the user switch them.
 * updateAlarmList loads every alarm from the data layer and splits them into the visible list and
 * a list of snooze copies; the snooze copies get no row of their own but change how their original
 * row looks. Each bound row stores its position as a tag. Taps on the icon come back into
 * updateAlarmStatus, which switches or cancels the alarm, saves it, reschedules the next alarm and
 * refreshes. Card taps and long taps go to the host's OnCardClickedInterface. setPrimaryColor
 * rebuilds the icon backgrounds and the title and weekday colors used on later binds.
 */
package com.welredex.islamalarm.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welredex.customclockview.CustomClockView;
import com.welredex.islamalarm.R;
import com.welredex.islamalarm.data.DataAccess;
import com.welredex.islamalarm.data.IDataAccess;
import com.welredex.islamalarm.main.AlarmManagerHelper;
import com.welredex.islamalarm.model.Alarm;
import com.welredex.islamalarm.view.ShapeRoundRect;

import java.util.ArrayList;

public class CustomRecyclerAdapter extends RecyclerView.Adapter<CustomRecyclerAdapter.ViewHolder> {

    private Context context;
    private ArrayList<Alarm> alarms;
    /**
     * Alarms whose originalId is above -1. Each one is a snooze copy of an alarm in alarms and is
     * found by that alarm's id, never shown as a row.
     */
    private ArrayList<Alarm> snoozeAlarms;
    private IDataAccess da;
    private int colorGray,colorBlue;
    float corners;
    private String sun,mon,tue,wed,thr,fri,sat;

    int primaryColor;
    ShapeRoundRect on,off,snooze;

    /**
     * Called directly for status changes, taps and long taps, so it must not be null.
     */
    private OnCardClickedInterface listener;

    /**
     * Indices passed to onItemClick and onItemLongClick are positions in the visible list, so they
     * can be handed back to getItem.
     */
    public interface OnCardClickedInterface{
        void onItemStatusChanged();
        void onItemClick(int index);
        void onItemLongClick(int index);
    }


    public CustomRecyclerAdapter(Context context, OnCardClickedInterface listener,int primaryColor) {
        this.context = context;
        this.listener = listener;
        this.da = DataAccess.getInstance(context);
        this.alarms = new ArrayList<>();
        this.snoozeAlarms = new ArrayList<>();
        this.colorGray = ContextCompat.getColor(context,R.color.black_15);
        this.colorBlue = ContextCompat.getColor(context,R.color.wet_asphalt);
        corners = context.getResources().getDimension(R.dimen.corner_radius);

        sun = context.getString(R.string.sun);
        mon = context.getString(R.string.mon);
        tue = context.getString(R.string.tue);
        wed = context.getString(R.string.wed);
        thr = context.getString(R.string.thr);
        fri = context.getString(R.string.fri);
        sat = context.getString(R.string.sat);

        // Runs last because the backgrounds it builds need corners, which is read above.
        setPrimaryColor(primaryColor);
    }

    /**
     * Index is a position in the visible list only; snooze copies cannot be reached here.
     */
    public Alarm getItem(int index){
        return alarms.get(index);
    }

    /**
     * Rows already on screen keep their old backgrounds and colors until they are bound again. The
     * three backgrounds share shape and corners and differ only in color and in their last
     * argument (255, 30, 120).
     */
    public void setPrimaryColor(int primaryColor){
        this.primaryColor = primaryColor;
        on = new ShapeRoundRect(primaryColor, 0, corners, 0, 0, corners, 255);
        off = new ShapeRoundRect(Color.BLACK, 0, corners, 0, 0, corners, 30);
        snooze = new ShapeRoundRect(primaryColor, 0, corners, 0, 0, corners, 120);
    }

    /**
     * Replaces both lists from storage, then redraws everything. An alarm with originalId -1 or
     * lower is a normal row; any higher value marks it as a snooze copy of the alarm with that id.
     */
    public void updateAlarmList(){
        ArrayList<Alarm> tempAlarms = da.getAlarms();
        alarms.clear();
        snoozeAlarms.clear();
        for(Alarm alarm : tempAlarms){
            if(alarm.originalId > -1){
                snoozeAlarms.add(alarm);
            }
            else{
                alarms.add(alarm);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Handles an icon tap on row index. If the alarm has a pending snooze copy, the tap only
     * deletes that copy and leaves on unchanged. Otherwise it flips on and saves the alarm. In
     * both cases rescheduling happens after the change is saved.
     */
    public void updateAlarmStatus(int index){
        Alarm alarm = alarms.get(index);

        Alarm snoozeAlarm = getSnoozeAlarm(alarm.id);
        if(snoozeAlarm != null){
            da.deleteAlarm(snoozeAlarm.id);
            // Keeps the in-memory list in step with the deletion, so the rebind below shows the
            // plain on/off icon without a reload.
            snoozeAlarms.remove(snoozeAlarm);
        }
        else {
            alarm.on = !alarm.on;
            da.updateAlarm(alarm);
        }

        AlarmManagerHelper.setNextAlarm(context);
        notifyDataSetChanged();
        listener.onItemStatusChanged();
    }

    /**
     * Matches originalId, so pass an alarm id, not a list position. Returns the first match, or
     * null when the alarm has no snooze copy.
     */
    public Alarm getSnoozeAlarm(int id){
        Alarm ret = null;
        for(Alarm a : snoozeAlarms){
            if(a.originalId == id){
                ret = a;
                break;
            }
        }
        return ret;
    }


    @Override
    public CustomRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        /* Setting the list_row layout to be used as the list item */
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_row, parent, false);//list rows that is created
        // Icon taps are handled inside the adapter, while card taps and long taps are passed
        // straight on with the same position.
        return new ViewHolder(v ,new ViewHolder.ViewHolderClickInterface() {
            @Override
            public void onImageClick(int index) {
                updateAlarmStatus(index);
            }

            @Override
            public void onCardClicked(int index) {
                listener.onItemClick(index);
            }

            @Override
            public void onCardLongClicked(int index) {
                listener.onItemLongClick(index);
            }
        });
    }


    /* This method fills in the values for the list row components. */
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        Alarm alarm = alarms.get(position);


        // A snooze copy takes priority over the on flag, so a snoozed alarm shows the snooze icon
        // whether it is on or off.
        Alarm snoozeAlarm = getSnoozeAlarm(alarm.id);
        if(snoozeAlarm != null){
            holder.image.setImageResource(R.drawable.ic_snooze_white_48dp);
            holder.image.setBackground(snooze);
        }
        else {
            if (alarm.on) {
                holder.image.setImageResource(R.drawable.ic_alarm_on_white_48dp);
                holder.image.setBackground(on);
            } else {
                holder.image.setImageResource(R.drawable.ic_alarm_off_white_48dp);
                holder.image.setBackground(off);
            }
        }



        // A repeating alarm shows the full-opacity replay icon; a one-time alarm shows the
        // crossed-out icon at 30% alpha.
        if(alarm.repeat){
            holder.repeat.setImageResource(R.drawable.ic_replay_grey600_36dp);
            holder.repeat.setAlpha(1.0f);
        }
        else {
            holder.repeat.setImageResource(R.drawable.ic_replay_off_grey600_36dp);
            holder.repeat.setAlpha(0.3f);
        }


        // Tags are rewritten on every bind because holders are recycled across positions, and the
        // click handlers read them back as the row index.
        holder.cardView.setTag(position);
        holder.days.setText(buildWeekdaysString(alarm), TextView.BufferType.SPANNABLE);

        holder.image.setTag(position);

        holder.title.setText(alarm.title);
        holder.title.setTextColor(primaryColor);
        holder.time.setTime(alarm.hourOfDay,alarm.minuteOfHour);
    }

    @Override
    public int getItemCount() {
        // Only visible alarms count; snooze copies add no rows.
        return alarms.size();
    }


    /**
     * Builds the seven day labels from Sunday to Saturday, each followed by a space. A label is
     * colored primaryColor if the alarm fires that day and colorGray otherwise. For an alarm with
     * only mon and fri set, all seven labels appear, the second and sixth in the primary color,
     * and the string ends with a space.
     */
    private SpannableStringBuilder buildWeekdaysString(Alarm alarm) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (int i = 0; i < 7; i++) {
            SpannableString spannableString = null;
            boolean isActive = false;
            switch (i){
                case 0:
                    spannableString = new SpannableString(sun);
                    isActive = alarm.sun;
                    break;
                case 1:
                    spannableString = new SpannableString(mon);
                    isActive = alarm.mon;
                    break;
                case 2:
                    spannableString = new SpannableString(tue);
                    isActive = alarm.tue;
                    break;
                case 3:
                    spannableString = new SpannableString(wed);
                    isActive = alarm.wed;
                    break;
                case 4:
                    spannableString = new SpannableString(thr);
                    isActive = alarm.thr;
                    break;
                case 5:
                    spannableString = new SpannableString(fri);
                    isActive = alarm.fri;
                    break;
                case 6:
                    spannableString = new SpannableString(sat);
                    isActive = alarm.sat;
                    break;
            }

            // The span covers the whole label, from 0 to its length.
            spannableString.setSpan(
                    new ForegroundColorSpan(isActive ? primaryColor : colorGray), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            builder.append(spannableString);
            builder.append(" ");
        }
        return builder;
    }


    /*
     * Holds the views of one list row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,View.OnLongClickListener {
        /* The clickable views carry their row position as tag,
         * so a click tells which row was selected.
         */
        protected ImageView image,repeat;
        protected TextView title,days;
        protected CustomClockView time;
        protected CardView cardView;
        private ViewHolderClickInterface listener;

        public interface ViewHolderClickInterface{
            void onImageClick(int index);
            void onCardClicked(int index);
            void onCardLongClicked(int index);
        }

        public ViewHolder(View v,ViewHolderClickInterface listener) {
            super(v);
            this.listener = listener;

            cardView = (CardView)v.findViewById(R.id.list_row_cardview);

            image = (ImageView) v.findViewById(R.id.list_row_image);
            repeat = (ImageView) v.findViewById(R.id.list_row_repeat);
            title = (TextView) v.findViewById(R.id.list_row_title);
            days = (TextView) v.findViewById(R.id.list_row_weekdays);
            time = (CustomClockView) v.findViewById(R.id.list_row_time);

            // Only the icon and the card get these listeners; the repeat icon and the texts do not
            // react to taps.
            image.setOnClickListener(this);
            cardView.setOnClickListener(this);
            cardView.setOnLongClickListener(this);
        }


        @Override
        public void onClick(View view) {
            int index = (int)view.getTag();
            // Of the two views registered for clicks, only the icon is an ImageView, so any other
            // view here is the card.
            if(view instanceof ImageView ){
                listener.onImageClick(index);
            }else {
                listener.onCardClicked(index);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            int index = (int)view.getTag();
            listener.onCardLongClicked(index);
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        }
    }

}
