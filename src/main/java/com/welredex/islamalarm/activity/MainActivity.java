/*
 * Shows the stored alarms in a list, with the time of the next alarm above it, and keeps both
 * current. The list and the next-alarm text are reloaded from IDataAccess at several points: in
 * onResume, when the back stack empties after editing, when a card's status changes, after a
 * delete and after a colour change. While the activity is resumed, a broadcast receiver also
 * updates the next-alarm text from the millis it is sent. A card click opens EditAlarmFragment in
 * the fragment container and a long click asks before deleting. The menu adds an alarm and stores
 * the colour index or the translation file.
 */
package com.welredex.islamalarm.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.welredex.islamalarm.R;
import com.welredex.islamalarm.adapter.CustomRecyclerAdapter;
import com.welredex.islamalarm.adapter.CustomTranslationAdapter;
import com.welredex.islamalarm.data.DataAccess;
import com.welredex.islamalarm.data.IDataAccess;
import com.welredex.islamalarm.fragment.ColorPickerBuilder;
import com.welredex.islamalarm.fragment.ColorPickerDialogFragment;
import com.welredex.islamalarm.fragment.EditAlarmFragment;
import com.welredex.islamalarm.main.AlarmManagerHelper;
import com.welredex.islamalarm.main.Broadcast;
import com.welredex.islamalarm.model.Alarm;
import com.welredex.islamalarm.utilities.Utilities;

import org.joda.time.DateTime;

/**
 * The start screen: the alarm list with the next alarm above it. It hosts the edit screen and
 * opens the colour and translation choices from its menu.
 */
public class MainActivity extends AppCompatActivity implements CustomRecyclerAdapter.OnCardClickedInterface {

    /**
     * Every handler reads and writes alarms, colour and translation through this. It is set in
     * onCreate before the adapter is built, because the adapter needs the stored colour index.
     */
    private IDataAccess da;
    /**
     * Built with the colour of the stored index. A new colour is pushed into it in onOk instead of
     * building another adapter.
     */
    private CustomRecyclerAdapter adapter;
    private TextView nextAlarm;

    // setNextAlarm broadcasts the next alarm's millis, 0 for none.
    private BroadcastReceiver newAlarmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An intent without the extra falls back to 0, which shows the no-alarm text.
            showNextAlarm(intent.getLongExtra(Broadcast.NEW_ALARM_SET, 0));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        da = DataAccess.getInstance(this);
        nextAlarm = (TextView) findViewById(R.id.main_next_alarm);

        // This activity is both the context and the receiver of card clicks, long clicks and
        // status changes.
        adapter = new CustomRecyclerAdapter(this, this, Utilities.getPrimaryColor(this, da.getColorIndex()));
        RecyclerView list = (RecyclerView) findViewById(R.id.main_alarm_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);

        // The list reloads once the edit screen has closed.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Pushing the edit screen raises the count to 1 and does not reload. Only a pop
                // back to 0 does.
                if (getSupportFragmentManager().getBackStackEntryCount() == 0)
                    updateAlarmList();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered only while resumed, so broadcasts sent while paused are
        // missed. The reload below makes up for them. The register must stay paired with the
        // unregister in onPause, since unregistering a receiver that is not registered throws.
        registerReceiver(newAlarmReceiver, new IntentFilter(Broadcast.NEW_ALARM_SET));
        updateAlarmList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(newAlarmReceiver);
    }

    /**
     * The adapter reloads its own data. The next-alarm time is worked out again from the full
     * alarm list, so the two stay in step.
     */
    public void updateAlarmList() {
        adapter.updateAlarmList();
        showNextAlarm(Utilities.getNextAlarmMillis(da.getAlarms()));
    }

    private void showNextAlarm(long millis) {
        // A value of 0 is the marker for no alarm. Any other value is epoch millis, shown as a day
        // plus a time.
        nextAlarm.setText(millis == 0 ? getString(R.string.no_alarm)
                : Utilities.getCommonDayPlusTimeString(this, new DateTime(millis)));
    }

    private void showEditAlarm(Alarm alarm) {
        // Replacing the container and adding to the back stack lets Back pop the edit screen. That
        // fires the back-stack listener, which reloads the list.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_fragment_container, EditAlarmFragment.newInstance(alarm))
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onItemStatusChanged() {
        updateAlarmList();
    }

    @Override
    public void onItemClick(int index) {
        // The index is the card's position in the adapter.
        showEditAlarm(adapter.getItem(index));
    }

    @Override
    public void onItemLongClick(final int index) {
        new AlertDialog.Builder(this, Utilities.getPrimaryTheme(da.getColorIndex()))
                .setMessage(R.string.delete_alarm)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The alarm is looked up by the index captured at long-click time, at the
                        // moment OK is pressed.
                        da.deleteAlarm(adapter.getItem(index).id);
                        // Runs after the delete, so it works from the alarms that remain. The list
                        // is then reloaded.
                        AlarmManagerHelper.setNextAlarm(MainActivity.this);
                        updateAlarmList();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Read once and used as the style of whichever dialog this item opens.
        int theme = Utilities.getPrimaryTheme(da.getColorIndex());
        switch (item.getItemId()) {
            case R.id.action_add:
                // Passing null hands the edit screen no existing alarm.
                showEditAlarm(null);
                return true;
            case R.id.action_color:
                new ColorPickerBuilder()
                        .setFragmentManager(getSupportFragmentManager())
                        .setStyleResId(theme)
                        .setSelectedIndex(da.getColorIndex())
                        .setOnDismissListener(new ColorPickerDialogFragment.OnDismissListener() {
                            @Override
                            public void onOk(int newIndex) {
                                // The index is stored first, then the adapter is recoloured. The
                                // reload makes the cards redraw in the new colour.
                                da.setColorIndex(newIndex);
                                adapter.setPrimaryColor(Utilities.getPrimaryColor(MainActivity.this, newIndex));
                                updateAlarmList();
                            }
                        })
                        .show();
                return true;
            case R.id.action_translation:
                // Final so the OK handler can read the file chosen in this adapter. Cancel stores
                // nothing.
                final CustomTranslationAdapter translations = new CustomTranslationAdapter(this,
                        da.getTranslationFile(), Utilities.getPrimaryColor(this, da.getColorIndex()));
                new AlertDialog.Builder(this, theme)
                        .setTitle(R.string.translation)
                        .setAdapter(translations, null)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                da.updateTranslationFile(translations.getFile());
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
                return true;
        }
        // Ids not handled above go to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
