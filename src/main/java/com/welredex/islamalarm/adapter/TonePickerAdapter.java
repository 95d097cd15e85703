/*
 * Lists named tones from an ordered map of display name to resource id, with a radio button for
 * the chosen tone and a play icon on each row. Row positions follow the map's insertion order.
 * selectedIndex picks the checked radio button, and audioIndex marks the row whose tone is
 * playing, with -1 for none. Tapping a row's icon starts or stops playback through the shared
 * TonePickerMediaPlayer, selects that row and redraws the list. Playback ending by itself or a
 * call to stopMedia resets audioIndex.
 */
package com.welredex.islamalarm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welredex.islamalarm.R;
import com.welredex.islamalarm.utilities.TonePickerMediaPlayer;

import java.util.LinkedHashMap;
import java.util.Map;

public class TonePickerAdapter extends BaseAdapter {
    private ToneAdapterInterface listener;
    private Context context;
    private LinkedHashMap<String, Integer> map;
    private int selectedIndex,audioIndex;

    public interface ToneAdapterInterface{
        void onPlayAudio(int index);
    }

    public TonePickerAdapter(Context context, LinkedHashMap<String, Integer> map,int selectedIndex,ToneAdapterInterface listener) {
        this.context = context;
        this.listener = listener;
        this.map = map;
        this.selectedIndex = selectedIndex;
        this.audioIndex = -1;
    }

    @Override
    public int getCount() {
        // A null map gives an empty list.
        return map != null ? map.size() : 0;
    }

    /**
     * Changing the selection from outside also stops any tone that is playing.
     */
    public void setSelectedIndex(int index){
        this.selectedIndex = index;
        stopMedia();
    }

    @Override
    public Map.Entry<String,Integer> getItem(int index) {
        // Copies the entries into an array on each call, so a lookup takes time in proportion to
        // the map size; index n is the n-th inserted entry.
        return (Map.Entry<String,Integer>)map.entrySet().toArray()[index];
    }

    public int getResId(int index) {
        return getItem(index).getValue();
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int index, View v, ViewGroup vg) {
        final Map.Entry<String,Integer>  entry = getItem(index);

        final ViewHolder holder;

        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.list_item_tone, null);

            holder = new ViewHolder();

            holder.rb = (RadioButton) v.findViewById(R.id.tone_list_item_rb);
            holder.title = (TextView) v.findViewById(R.id.tone_list_item_artist);
            holder.icon = (ImageView) v.findViewById(R.id.tone_list_item_icon);
            holder.progressBar = (ProgressBar) v.findViewById(R.id.tone_list_item_progress);

            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        holder.title.setText(entry.getKey());
        holder.rb.setChecked((index == selectedIndex));

        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A second tap on the playing row stops it. A tap on any other row makes that row
                // the playing one, starts its tone and tells the listener.
                if (audioIndex == index) {//stop media
                    stopMedia();
                } else {//play media
                    audioIndex = index;
                    playMedia(audioIndex);
                    listener.onPlayAudio(index);
                }

                // Whether playback started or stopped, the tapped row becomes the selected one.
                selectedIndex = index;
                notifyDataSetChanged();
            }
        });


        // The progress bar and the icon's selected state mark only the playing row, and both clear
        // once audioIndex returns to -1.
        holder.progressBar.setVisibility(index == audioIndex ? View.VISIBLE : View.GONE);
        holder.icon.setSelected(index == audioIndex);

        return v;
    }

    private void playMedia(int index){
        // The completion callback clears the playing row when the tone ends by itself.
        TonePickerMediaPlayer.getInstance().play(context, getResId(index), new TonePickerMediaPlayer.OnCompletionListener() {
            @Override
            public void onComplete() {
                onAudioStopped();
            }
        });
    }

    public void stopMedia(){
        TonePickerMediaPlayer.getInstance().stop();
        onAudioStopped();
    }

    // Sets the last-played indicator to "stopped" mode.
    private void onAudioStopped() {
        audioIndex = -1;
        notifyDataSetChanged();
    }


    protected class ViewHolder {
        public ImageView icon;
        public TextView title;
        public RadioButton rb;
        public ProgressBar progressBar;
    }
}
