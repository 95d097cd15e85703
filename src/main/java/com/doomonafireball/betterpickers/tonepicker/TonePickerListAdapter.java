/*
 * Backs an expandable tone list where each header of the given LinkedHashMap becomes a group and
 * each of its title-to-resource-id entries becomes a child, both found by position in insertion
 * order. Group 0 is handled as the device group: its child 0 plays the SD card tone URI and child
 * 1 the notification tone URI from TonePickerSettings, while children of other groups play their
 * raw resource id. Two position pairs are kept, the chosen tone, drawn highlighted, and the row
 * being previewed, drawn with a progress bar. The play icon click, playback completion and group
 * collapse move or reset the preview pair and redraw through notifyDataSetChanged.
 */
package com.doomonafireball.betterpickers.tonepicker;

import android.content.Context;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.doomonafireball.betterpickers.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Custom adapter for the list view
 */
public class TonePickerListAdapter extends BaseExpandableListAdapter {

    /* ===============================================================================================
     * PRIVATE
     * ===============================================================================================
     */
    private LinkedHashMap<String, Map<String, Integer>> listItems;
    /**
     * Group titles in the map's iteration order; index i here is group position i, and it is the
     * key used to look that group's entries back up in listItems.
     */
    private List<String> headers;
    private Context context;
    /**
     * Source of the device tone URIs, titles and artist, and of which tone source is in use when
     * the adapter is built.
     */
    private TonePickerSettings settings;
    /**
     * Drawable resource used as the background of every child row that is not the chosen tone.
     */
    private int listItemBackground;
    /**
     * Sets group title color and unselected row text; its default color also tints the header icon
     * and fills the chosen row's background.
     */
    private ColorStateList mTextColor;
    /**
     * Group and child position of the chosen tone; getChildView compares both to paint the
     * highlighted row, and only setSelected assigns them.
     */
    private int selectedGroupPosition;
    private int selectedChildPosition;
    /**
     * Group and child position of the row currently previewing; -1 in both means nothing plays.
     */
    private int selectedTrackGroupPosition;
    private int selectedTrackChildPosition;

    /**
     * Receives taps on the device icons of the two group 0 rows; it is called without a null
     * check, so it must be non-null once those rows are shown.
     */
    private TonePickerListAdapterInterface listener;

    /* ===============================================================================================
     * INTERFACES
     * ===============================================================================================
     */
    public interface TonePickerListAdapterInterface {
        /**
         * Called after playback stops when the SD card icon on group 0, child 0 is tapped.
         */
        void onGetDeviceSDCard();
        /**
         * Called after playback stops when the notification icon on group 0, child 1 is tapped.
         */
        void onGetDeviceNotifications();
    }

    /**
     * TonePickerListAdapter constructor
     *
     * @param context - context
     * @param listItems - map of items
     * @param settings - TonePickerSettings
     * @param listener - TonePickerListAdapterInterface
     * @param listItemBackground - Custom background resource for tone list items
     * @param mTextColor - Text color for tone picker
     */
    public TonePickerListAdapter(Context context,
                                 LinkedHashMap<String, Map<String, Integer>> listItems,
                                 TonePickerSettings settings,
                                 TonePickerListAdapterInterface listener,
                                 int listItemBackground,
                                 ColorStateList mTextColor,
                                 boolean showCustomControls) {

        this.context = context;
        this.listItems = listItems;
        this.listener = listener;
        this.listItemBackground = listItemBackground;
        this.mTextColor = mTextColor;
        this.settings = settings;

        // Headers are copied in the LinkedHashMap's insertion order, so group position i always
        // names the i-th map entry.
        this.headers = new ArrayList<String>();
        for (Map.Entry<String,Map<String,Integer>> entry : listItems.entrySet()) {
            this.headers.add(entry.getKey());
        }

        // Initial selection: an SD tone takes group 0 child 0, a notification tone takes group 0
        // child 1, otherwise the child whose resource id equals toneResId is searched for. The SD
        // flag is checked first, so it wins if both flags are set.
        if (settings.useToneSD) {
            setSelected(0, 0);
        } else if (settings.useToneNotif) {
            setSelected(0, 1);
        } else {
            int lIdx = 0;
            for (String lKey : listItems.keySet()) {
                Map<String,Integer> map = listItems.get(lKey);
                int mIdx = 0;
                for (String mKey : map.keySet()) {
                    // The Integer value is unboxed against the int toneResId, so ids compare by
                    // number; with groups [Device, Alarms] and toneResId equal to the third Alarms
                    // entry, this selects (1, 2).
                    if (map.get(mKey) == settings.toneResId) {
                        setSelected(lIdx, mIdx);
                        break;
                    }
                    mIdx++;
                }
                lIdx++;
            }
        }
        // No preview plays when the adapter is built; setSelected leaves these fields alone, so
        // they are set here.
        this.selectedTrackGroupPosition = -1;
        this.selectedTrackChildPosition = -1;
    }

    // =========================================================================================================
    // CHILD
    // =========================================================================================================

    /**
     * Set selected
     *
     * @param groupPosition group position to set
     * @param childPosition child position to set
     */
    public void setSelected(int groupPosition, int childPosition) {
        // Stores the chosen tone and redraws so getChildView moves the highlight; the preview pair
        // is unchanged.
        this.selectedGroupPosition = groupPosition;
        this.selectedChildPosition = childPosition;
        this.notifyDataSetChanged();
    }

    /**
     * Notify adapter when audio is stopped
     */
    public void onAudioStopped() {
        // Clears the preview pair and redraws so the progress bar and selected play icon
        // disappear; used as the completion callback in playMedia and by stopMedia.
        this.selectedTrackGroupPosition = -1;
        this.selectedTrackChildPosition = -1;
        this.notifyDataSetChanged();
    }

    /**
     * Start playing from media player
     * @param groupPosition group position to play
     * @param childPosition child position to play
     */
    private void playMedia(int groupPosition, int childPosition) {
        // Group 0 rows play a URI from settings rather than a resource: child 0 the SD card tone,
        // any other child the notification tone. Both branches register onAudioStopped so the
        // row's preview state clears when the sound ends.
        if (groupPosition == 0) {
            Uri uri;
            if (childPosition == 0) {
                uri = settings.getToneSDUri();
            } else {
                uri = settings.getToneNotifUri();
            }
            TonePickerMediaPlayer.getInstance().play(context, uri, new TonePickerMediaPlayer.OnCompletionListener() {
                @Override
                public void onComplete() {
                    onAudioStopped();
                }
            });
        } else {
            // For other groups the raw resource id is read from the map entry at this position.
            int res = getResId(groupPosition, childPosition);
            TonePickerMediaPlayer.getInstance().play(context, res, new TonePickerMediaPlayer.OnCompletionListener() {
                @Override
                public void onComplete() {
                    onAudioStopped();
                }
            });
        }
    }

    /**
     * Stop playing from media player
     */
    public void stopMedia() {
        // Stops the shared player and clears the preview state at once, without waiting for a
        // completion callback.
        TonePickerMediaPlayer.getInstance().stop();
        onAudioStopped();
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        // Collapsing any group stops the preview, so no sound continues for a row that is no
        // longer visible.
        stopMedia();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The inner map is cast to LinkedHashMap, so every group map must be that type; the entry
        // is then taken by index in insertion order, building a new array on each call, and an
        // index past the group's size throws.
        LinkedHashMap<String,Integer> map = (LinkedHashMap<String,Integer>) listItems.get(headers.get(groupPosition));
        return map.entrySet().toArray()[childPosition];
    }

    /**
     * Get resource ID in selected group position and child position
     *
     * @param groupPosition group position to choose
     * @param childPosition child position to choose
     * @return selected resource ID
     */
    public int getResId(int groupPosition, int childPosition) {
        @SuppressWarnings("unchecked")
        Map.Entry<String,Integer> entry = (Map.Entry<String, Integer>) getChild(groupPosition, childPosition);
        return entry.getValue();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Looks the group's map up through its header, so the count follows the map as it is now.
        return listItems.get(headers.get(groupPosition)).size();
    }

    // =========================================================================================================
    // GROUP
    // =========================================================================================================

    @Override
    public Object getGroup(int groupPosition) {
        return headers.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return headers.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, which shift if the map changes, so they are not declared
        // stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    // =========================================================================================================
    // VIEW HOLDERS
    // =========================================================================================================

    private class GroupViewHolder {
        public TextView title;
        public ImageView icon;
    }

    private class ChildViewHolder {
        public RelativeLayout layout;
        public ImageView iconDevice;
        public TextView title;
        public TextView artist;
        public ImageView icon;
        public ProgressBar progressBar;
    }

    // =========================================================================================================
    // GET VIEWS
    // =========================================================================================================

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        String headerTitle = (String)getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.tone_list_group, null);
            holder = new GroupViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.tone_list_header_title);
            holder.icon = (ImageView) convertView.findViewById(R.id.tone_list_header_icon);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        holder.title.setText(headerTitle);
        // Title color and icon tint are set on every bind because a recycled view keeps whatever
        // was set before.
        holder.title.setTextColor(mTextColor);

        holder.icon.setColorFilter(mTextColor.getDefaultColor());

        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;

        @SuppressWarnings("unchecked")
        Map.Entry<String,Integer> entry = (Map.Entry<String, Integer>) getChild(groupPosition, childPosition);

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.tone_list_item, null);
            holder = new ChildViewHolder();
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.tone_list_item_layout);
            holder.iconDevice = (ImageView) convertView.findViewById(R.id.tone_list_item_device);
            holder.title = (TextView) convertView.findViewById(R.id.tone_list_item_title);
            holder.artist = (TextView) convertView.findViewById(R.id.tone_list_item_artist);
            holder.icon = (ImageView) convertView.findViewById(R.id.tone_list_item_icon);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.tone_list_item_progress);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        // Default title; group 0 rows overwrite it below with the device tone or notification
        // title from settings.
        holder.title.setText(entry.getKey());

        // Positions are stored on the icon so the click handler reads the row it now belongs to,
        // even after the view is recycled for another row.
        holder.icon.setTag(new int[] {groupPosition, childPosition});
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int[] tag = (int[]) view.getTag();
                // Tapping the icon of the row already previewing stops it, while tapping any other
                // row moves the preview there and starts playing. For example, with (1, 2)
                // previewing, tapping (1, 2) gives (-1, -1), and tapping (1, 3) gives (1, 3).
                if (selectedTrackGroupPosition == tag[0] && selectedTrackChildPosition == tag[1]) {
                    selectedTrackGroupPosition = -1;
                    selectedTrackChildPosition = -1;
                    stopMedia();
                } else {
                    selectedTrackGroupPosition = tag[0];
                    selectedTrackChildPosition = tag[1];
                    playMedia(selectedTrackGroupPosition, selectedTrackChildPosition);
                }
                // Redraws so the play icon state and progress bar follow the new preview pair.
                notifyDataSetChanged();
            }
        });

        // Group 0 rows show a device icon, and child 0 also shows the artist line; visibility and
        // listeners are set on every bind because views are recycled between groups.
        if (groupPosition == 0) {
            holder.iconDevice.setVisibility(View.VISIBLE);
            holder.artist.setVisibility(childPosition == 0 ? View.VISIBLE : View.GONE);
            if (childPosition == 0) {
                holder.artist.setText(settings.toneArtist);
                holder.title.setText(settings.toneTitle);
                holder.iconDevice.setImageResource(R.drawable.ic_sd_storage_grey600_36dp);
                holder.iconDevice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Playback is stopped before the listener is asked to pick a new tone from
                        // the device.
                        stopMedia();
                        listener.onGetDeviceSDCard();
                    }
                });
            } else {
                holder.title.setText(settings.notifTitle);
                holder.iconDevice.setImageResource(R.drawable.ic_notifications_grey600_36dp);
                holder.iconDevice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        stopMedia();
                        listener.onGetDeviceNotifications();
                    }
                });
            }
        } else {
            // Hides the artist and device views and clears the device image so a recycled group 0
            // row does not carry them into a resource row.
            holder.iconDevice.setVisibility(View.GONE);
            holder.artist.setVisibility(View.GONE);
            holder.iconDevice.setImageResource(0);
        }

        // The previewing row shows a selected play icon and a visible progress bar; every other
        // row is reset.
        if (selectedTrackGroupPosition == groupPosition && selectedTrackChildPosition == childPosition) {
            holder.icon.setSelected(true);
            holder.progressBar.setVisibility(View.VISIBLE);
        } else {
            holder.icon.setSelected(false);
            holder.progressBar.setVisibility(View.GONE);
        }

        // The chosen row gets the text color's default as background with white text; others get
        // the custom background and the text color list.
        if (selectedGroupPosition == groupPosition && selectedChildPosition == childPosition) {
            holder.layout.setBackgroundColor(mTextColor.getDefaultColor());
            holder.title.setTextColor(0xffffffff);
            holder.artist.setTextColor(0xffffffff);
        } else {
            holder.layout.setBackgroundResource(listItemBackground);
            holder.layout.setSelected(false);
            holder.title.setTextColor(mTextColor);
            holder.artist.setTextColor(mTextColor);
        }

        return convertView;
    }

}
