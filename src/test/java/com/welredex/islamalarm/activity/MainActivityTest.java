/*
 * Drives MainActivity under Robolectric against a fresh data store and checks the alarm list, row
 * taps, long presses, the menu dialogs and the next-alarm line. Each test stores its rows through
 * the IDataAccess field before starting the activity, so the list shows them on its first fill.
 * Helpers then lay the RecyclerView out at a fixed size, so its children exist and can be clicked.
 * Dialog buttons, fragment changes and broadcasts post their work to the main looper, so each such
 * step idles that looper before anything is asserted.
 */
package com.welredex.islamalarm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.arch.lifecycle.Lifecycle;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welredex.islamalarm.R;
import com.welredex.islamalarm.TestSupport;
import com.welredex.islamalarm.data.IDataAccess;
import com.welredex.islamalarm.fragment.EditAlarmFragment;
import com.welredex.islamalarm.main.Broadcast;
import com.welredex.islamalarm.model.Alarm;
import com.welredex.islamalarm.utilities.Utilities;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Store used both to seed rows and to check the results; it is replaced before each test so no
     * rows carry over between tests.
     */
    private IDataAccess da;

    @Before
    public void setUp() throws Exception {
        da = TestSupport.freshDataAccess();
    }

    /**
     * Runs the activity through create, start and resume, then drains the main looper so posted
     * work, such as the first list fill, has run before callers read any views.
     */
    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * A RecyclerView makes no child views until it is measured and laid out. An exact 320 by 2000
     * pixel size leaves room for every row these tests store, so getChildAt(i) is the row at
     * adapter position i.
     */
    private static RecyclerView list(MainActivity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.main_alarm_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 2000);
        return list;
    }

    /**
     * Reads the title of the row at a child position; the list must already be laid out through
     * list().
     */
    private static String rowTitle(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.list_row_title)).getText().toString();
    }

    /**
     * Presses the positive button of an AppCompat AlertDialog, then idles the looper so the
     * effects of its listener land before the next assertion; any other dialog type fails the
     * cast.
     */
    private static void ok(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Seeds three rows: Fajr on days 1 to 3, Isha on day 4, and a 05:10 copy tied to Fajr through
     * originalId. The copy takes Fajr's stored id, so Fajr must be saved first. The copy object
     * passed to updateAlarm is returned.
     */
    private Alarm storeWithSnooze() {
        da.updateAlarm(TestSupport.alarm("Fajr", 5, 0, true, 1, 2, 3));
        da.updateAlarm(TestSupport.alarm("Isha", 21, 0, true, 4));
        Alarm snooze = TestSupport.alarm("Fajr", 5, 10, false, 1);
        snooze.originalId = TestSupport.stored(da, "Fajr").id;
        da.updateAlarm(snooze);
        return snooze;
    }

    @Test
    public void theLauncherActivityStartsAndListsTheAlarmsWithSnoozeCopiesFolded() {
        Intent launch = RuntimeEnvironment.getApplication()
                .getPackageManager().getLaunchIntentForPackage("com.welredex.islamalarm");
        // The manifest must make MainActivity the launcher entry, or this launch intent would name
        // another class.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        storeWithSnooze();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        assertEquals(Lifecycle.State.RESUMED, controller.get().getLifecycle().getCurrentState());

        RecyclerView list = list(controller.get());
        // Three rows are stored but only two are listed, because the snooze copy is folded into
        // its original instead of getting a row of its own.
        assertEquals(2, list.getChildCount());
        assertEquals("Fajr", rowTitle(list, 0));
        assertEquals("Isha", rowTitle(list, 1));
        String next = ((TextView) controller.get().findViewById(R.id.main_next_alarm)).getText().toString();
        // The expected text is built with the same Utilities formatting, from the millis that
        // getNextAlarmMillis derives from the stored alarms, so the check follows any change in
        // that formatting.
        assertEquals(Utilities.getCommonDayPlusTimeString(controller.get(),
                new DateTime(Utilities.getNextAlarmMillis(da.getAlarms()))), next);
    }

    @Test
    public void tappingARowsImageDropsItsSnoozeOrTogglesIt() {
        storeWithSnooze();
        RecyclerView list = list(start());
        // While Fajr has a snooze copy, the first tap on its image only removes the copy (three
        // rows fall to two) and leaves Fajr on.
        list.getChildAt(0).findViewById(R.id.list_row_image).performClick();
        assertEquals(2, da.getAlarms().size());
        assertTrue(TestSupport.stored(da, "Fajr").on);

        // With no copy left, the same tap now switches Fajr off.
        list.getChildAt(0).findViewById(R.id.list_row_image).performClick();
        assertFalse(TestSupport.stored(da, "Fajr").on);
    }

    @Test
    public void tappingARowOpensItsEditScreenWhoseSaveRefreshesTheList() {
        da.updateAlarm(TestSupport.alarm("Fajr", 5, 0, true, 1));
        MainActivity activity = start();
        // The window position of the next-alarm line is taken before editing, so it can be
        // compared once the edit screen has closed.
        int[] below = new int[2];
        activity.findViewById(R.id.main_next_alarm).getLocationInWindow(below);
        // A tap on the row body, not its image, must place an EditAlarmFragment in
        // main_fragment_container.
        list(activity).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container) instanceof EditAlarmFragment);

        // The label dialog keeps its EditText as the first child of the AppCompat custom frame;
        // typing there and pressing OK hands the title back to the fragment.
        activity.findViewById(R.id.button_label).performClick();
        Dialog label = ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) label.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0)).setText("Dhuhr");
        ok(label);
        // Save must pop the fragment, keep a single row (an edit replaces the row instead of
        // adding one) and show the new label in the list.
        activity.findViewById(R.id.fragment_edit_alarm_save).performClick();
        ShadowLooper.idleMainLooper();

        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container));
        assertEquals(1, da.getAlarms().size());
        assertEquals("Dhuhr", rowTitle(list(activity), 0));
        int[] after = new int[2];
        activity.findViewById(R.id.main_next_alarm).getLocationInWindow(after);
        // The line must sit at or below the action bar's height, not under the bar, and must not
        // move after the fragment closes.
        assertTrue(below[1] >= activity.getSupportActionBar().getHeight());
        assertEquals(below[1], after[1]);
    }

    @Test
    public void aLongPressDeletesTheAlarmOnceConfirmed() {
        storeWithSnooze();
        MainActivity activity = start();
        list(activity).getChildAt(0).performLongClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(3, da.getAlarms().size());

        list(activity).getChildAt(0).performLongClick();
        // Confirming deletes Fajr together with its snooze copy, so three rows fall to one and
        // Isha moves up to the first position.
        ok(ShadowDialog.getLatestDialog());
        assertEquals(1, da.getAlarms().size());
        assertEquals(1, list(activity).getChildCount());
        assertEquals("Isha", rowTitle(list(activity), 0));
    }

    @Test
    public void theColourDialogsOkStoresTheIndexAndRecoloursTheList() {
        da.updateAlarm(TestSupport.alarm("Fajr", 5, 0, true, 1));
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.action_color);
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View orange = dialog.findViewById(R.id.dialog_color_button_orange);
        // Picking orange must mark that button as selected and leave other buttons, such as
        // emerald, unselected.
        orange.performClick();
        assertTrue(orange.isSelected());
        assertFalse(dialog.findViewById(R.id.dialog_color_button_emerald).isSelected());
        ok(dialog);

        // OK stores orange as colour index 5, and the rebound row title takes the primary colour
        // that Utilities gives for that index.
        assertEquals(5, da.getColorIndex());
        TextView title = (TextView) list(activity).getChildAt(0).findViewById(R.id.list_row_title);
        assertEquals(Utilities.getPrimaryColor(activity, 5), title.getCurrentTextColor());
    }

    @Test
    public void theTranslationDialogsOkReloadsTheVerses() {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.action_translation);
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView rows = ((AlertDialog) dialog).getListView();
        // The view for the third translation row (position 2) is built straight from the adapter
        // and its radio button clicked; the test expects that row to be the de.zaidan file.
        rows.getAdapter().getView(2, null, rows).findViewById(R.id.trans_radio_button).performClick();
        ok(dialog);

        // OK must both save the chosen file and reload the passage; the test expects the reloaded
        // text to contain the file name.
        assertEquals("de.zaidan", da.getTranslationFile());
        assertTrue(da.getPassage().text.contains("de.zaidan"));
    }

    @Test
    public void theNextAlarmLineFollowsNewAlarmSet() {
        MainActivity activity = start();
        TextView next = (TextView) activity.findViewById(R.id.main_next_alarm);
        // 07:30 two days from now is a future time that does not depend on the current minute.
        long millis = new DateTime().plusDays(2).withTime(7, 30, 0, 0).getMillis();
        // The time travels in an extra keyed by the same action string. Delivery is posted, so the
        // looper is idled before the text is read.
        activity.sendBroadcast(new Intent(Broadcast.NEW_ALARM_SET).putExtra(Broadcast.NEW_ALARM_SET, millis));
        ShadowLooper.idleMainLooper();
        assertEquals(Utilities.getCommonDayPlusTimeString(activity, new DateTime(millis)), next.getText().toString());

        // A time of 0 means there is no next alarm, and the line shows the no_alarm string
        // instead.
        activity.sendBroadcast(new Intent(Broadcast.NEW_ALARM_SET).putExtra(Broadcast.NEW_ALARM_SET, 0L));
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.no_alarm), next.getText().toString());
    }
}
