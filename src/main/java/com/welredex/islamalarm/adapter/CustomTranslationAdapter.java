/*
 * Backs a list of translation choices in which each row shows a flag, a title and a radio button.
 * The constructor reads the flags, files and titles resource arrays, which are used in parallel by
 * index. It selects the entry whose file name equals the one passed in. Tapping a radio button
 * moves the selection to that row and redraws the list, and getFile returns the file of the
 * current selection.
 */
package com.welredex.islamalarm.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welredex.islamalarm.R;

import java.util.ArrayList;

public class CustomTranslationAdapter extends BaseAdapter {

    private String[] titles;
    /**
     * The first state set matches when the view is not checked and the second when it is; both get
     * primaryColor below.
     */
    int[][] states = new int[][]{
            new int[]{-android.R.attr.state_checked},
            new int[]{android.R.attr.state_checked}
    };
    int[] thumbColors;
    ColorStateList colorStateList;

    private ArrayList<Integer> flags;
    private String[] files;
    private Context context;
    private int selectedIndex;

    private int primaryColor;

    public CustomTranslationAdapter(Context context,String file,int primaryColor) {
        this.context = context;
        this.primaryColor = primaryColor;

        TypedArray imgs = context.getResources().obtainTypedArray(R.array.flags);
        files = context.getResources().getStringArray(R.array.files);//files
        flags = new ArrayList<>();
        for (int i = 0; i < imgs.length(); i++) {
            flags.add(imgs.getResourceId(i, 0));//flags
            // A later duplicate file name wins. If nothing matches, or file is null, selectedIndex
            // stays 0 and the first entry is selected.
            if(files[i].equals(file)){
                selectedIndex = i;
            }
        }
        thumbColors = new int[] {primaryColor,primaryColor};
        colorStateList = new ColorStateList(states, thumbColors);

        imgs.recycle();

        titles = context.getResources().getStringArray(R.array.titles);
    }

    @Override
    public int getCount() {
        // The row count follows files, so flags and titles need at least as many entries.
        return files.length;
    }

    public int getFlag(int index){
        return flags.get(index);
    }

    public String getTitle(int index){
        return titles[index];
    }

    public String getFile(){
        return files[selectedIndex];
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final int flag = getFlag(position);
        final String title = getTitle(position);

        ViewHolder holder;
        if(convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_translate, null);
            holder.rb = (AppCompatRadioButton) convertView.findViewById(R.id.trans_radio_button);
            holder.text = (TextView) convertView.findViewById(R.id.trans_title);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.text.setText(title);
        holder.text.setCompoundDrawablesWithIntrinsicBounds(flag, 0, 0, 0);
        // Rows are recycled, so the position is stored on the button at each bind and read back by
        // the click listener.
        holder.rb.setTag(position);
        // Every bind sets the check state explicitly, so a recycled row does not keep an old check
        // mark.
        if (selectedIndex == position){
            holder.rb.setChecked(true);
        }
        else {
            holder.rb.setChecked(false);
        }
        holder.rb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only one row stays checked, because the redraw unchecks every row except the new
                // selectedIndex.
                selectedIndex = (int) view.getTag();
                notifyDataSetChanged();
            }
        });

        return convertView;
    }


    class ViewHolder{
        AppCompatRadioButton rb;
        TextView text;
    }
}
