/*
 * Exercises EditAlarmFragment as MainActivity shows it after the add menu item: day toggles, the
 * time picker, the snooze, volume, tone and colour dialogs, save, cancel and tone previews. setUp
 * gives each test a fresh store, records each MediaPlayer created into players, and opens the add
 * screen, so every test begins on a new alarm. Dialog results and fragment pops are posted, so
 * each click idles the main looper. The assertions then read the stored rows, the default tone URI
 * or the AlarmManager entry that was scheduled.
 */
package com.welredex.islamalarm.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;

import com.welredex.islamalarm.R;
import com.welredex.islamalarm.TestSupport;
import com.welredex.islamalarm.activity.MainActivity;
import com.welredex.islamalarm.data.IDataAccess;
import com.welredex.islamalarm.model.Alarm;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditAlarmFragmentTest {

    private IDataAccess da;
    private MainActivity activity;
    /**
     * Filled by TestSupport.recordPlayers with the media players created during a test, in the
     * order they were made, so previews can be checked by index.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        da = TestSupport.freshDataAccess();
        TestSupport.recordPlayers(players, 3000);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.action_add);
        ShadowLooper.idleMainLooper();
    }

    /**
     * The fragment's views belong to the activity's view tree, so they can be found from the
     * activity. The looper is idled after each click.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The platform TimePickerDialog applies the time only when its positive button is pressed;
     * idling afterwards lets the fragment's time listener finish.
     */
    private void setTime(int hour, int minute) {
        click(R.id.time_picker_controls_clock);
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void ok(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Indexed by Joda day of week minus one, where Monday is 1 and Sunday is 7, so DAY_IDS[d - 1]
     * is the toggle for day d.
     */
    private static final int[] DAY_IDS = {R.id.mon, R.id.tue, R.id.wed, R.id.thr, R.id.fri, R.id.sat, R.id.sun};

    @Test
    public void savingANewAlarmStoresTheTimeAndDaysPickedAndSchedulesIt() {
        int today = new DateTime().getDayOfWeek();
        // today % 7 + 1 is the following day, with Sunday (7) wrapping to Monday (1); Wednesday 3
        // gives 4.
        int other = today % 7 + 1;
        // A new alarm starts on today; today is switched off and another day on.
        click(DAY_IDS[today - 1]);
        click(DAY_IDS[other - 1]);
        setTime(6, 45);
        click(R.id.fragment_edit_alarm_save);

        Alarm stored = da.getAlarms().get(0);
        assertEquals(6, stored.hourOfDay);
        assertEquals(45, stored.minuteOfHour);
        assertTrue(stored.isActiveOnDay(other));
        assertFalse(stored.isActiveOnDay(today));
        assertTrue(stored.on && stored.repeat);
        // The test expects a new alarm saved from this screen to get 15 snooze minutes.
        assertEquals(15, stored.snoozeMinutes);
        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // The pending AlarmManager trigger must equal the alarm's own next occurrence, counted
        // from now.
        assertEquals(stored.getMilliseconds(System.currentTimeMillis()), shadowOf(am).peekNextScheduledAlarm().triggerAtTime);
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container));
    }

    @Test
    public void withNoDayPickedSaveTakesTomorrowOnceTheTimeHasPassed() {
        int today = new DateTime().getDayOfWeek();
        // Turning today off leaves no day picked. 00:00 is never ahead of the current minute, so
        // save must fall back to tomorrow alone.
        click(DAY_IDS[today - 1]);
        setTime(0, 0);
        click(R.id.fragment_edit_alarm_save);
        Alarm stored = da.getAlarms().get(0);
        assertTrue(stored.isActiveOnDay(today % 7 + 1));
        assertFalse(stored.isActiveOnDay(today));

        // A second new alarm at 23:59 covers the other branch, where a time still ahead today
        // keeps today.
        shadowOf(activity).clickMenuItem(R.id.action_add);
        ShadowLooper.idleMainLooper();
        click(DAY_IDS[today - 1]);
        setTime(23, 59);
        click(R.id.fragment_edit_alarm_save);
        // 23:59 is still ahead today, unless this is that very minute.
        int expected = new DateTime().getMinuteOfDay() < 23 * 60 + 59 ? today : today % 7 + 1;
        // Rows come back in the order they were stored, so index 1 is the second save.
        Alarm late = da.getAlarms().get(1);
        assertEquals(23, late.hourOfDay);
        assertTrue(late.isActiveOnDay(expected));
    }

    @Test
    public void cancelStoresNothing() {
        setTime(7, 0);
        // Cancel after a time change must store nothing and still pop the fragment.
        click(R.id.fragment_edit_alarm_cancel);
        assertTrue(da.getAlarms().isEmpty());
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container));
    }

    @Test
    public void eachDialogsOkHandsItsValuesBack() {
        click(R.id.button_snooze);
        Dialog snooze = ShadowDialog.getLatestDialog();
        ((CheckBox) snooze.findViewById(R.id.snooze_dialog_checkbox)).setChecked(false);
        ok(snooze);

        click(R.id.button_volume);
        Dialog volume = ShadowDialog.getLatestDialog();
        ((SeekBar) volume.findViewById(R.id.seekbar_volume)).setProgress(3);
        ((CheckBox) volume.findViewById(R.id.checkbox_vibrate)).setChecked(true);
        ((CheckBox) volume.findViewById(R.id.checkbox_fade)).setChecked(true);
        ok(volume);

        assertEquals(0.4f, activity.findViewById(R.id.button_snooze).getAlpha(), 0.01f);

        // The file row, with no file chosen yet, asks for one; the picked file becomes the tone.
        click(R.id.button_tone);
        Dialog tone = ShadowDialog.getLatestDialog();
        tone.findViewById(R.id.tone_list_item_sd).performClick();
        // The file row starts an ACTION_PICK request, and the test feeds a result back to the
        // activity as if a picker had answered.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        Uri file = Uri.parse("content://media/external/audio/media/42");
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(file));
        ShadowLooper.idleMainLooper();
        // OK in the tone dialog also saves the picked file as the default tone URI, apart from the
        // alarm row.
        ok(tone);
        assertEquals(file.toString(), da.getDefaultToneUri());

        click(R.id.fragment_edit_alarm_save);
        Alarm stored = da.getAlarms().get(0);
        assertEquals(0, stored.snoozeMinutes);
        assertEquals(3, stored.volume);
        assertTrue(stored.useVibrate && stored.useFade);
        // Index 0 picks the file row, so the alarm's sound comes from toneSDUri.
        assertEquals(0, stored.toneIndex);
        assertEquals(file.toString(), stored.toneSDUri);
    }

    @Test
    public void theDialogsShowTheirValuesAndCloseOnOkWithoutAListener() {
        // The builders are shown with no listener attached, and OK must still close each dialog
        // without failing.
        new SnoozeBuilder().setFragmentManager(activity.getSupportFragmentManager()).setOn(false).setMinutes(20).show();
        ShadowLooper.idleMainLooper();
        Dialog snooze = ShadowDialog.getLatestDialog();
        // setOn(false) must show as an unchecked box.
        assertFalse(((CheckBox) snooze.findViewById(R.id.snooze_dialog_checkbox)).isChecked());
        ok(snooze);
        assertFalse(snooze.isShowing());

        new VolumeBuilder().setFragmentManager(activity.getSupportFragmentManager()).setVolume(3).show();
        ShadowLooper.idleMainLooper();
        Dialog volume = ShadowDialog.getLatestDialog();
        ok(volume);
        assertFalse(volume.isShowing());

        new ColorPickerBuilder().setFragmentManager(activity.getSupportFragmentManager()).setSelectedIndex(2).show();
        ShadowLooper.idleMainLooper();
        Dialog color = ShadowDialog.getLatestDialog();
        ok(color);
        assertFalse(color.isShowing());
    }

    @Test
    public void aListPickSetsTheToneIndexPastTheTwoCustomRows() {
        click(R.id.button_tone);
        Dialog tone = ShadowDialog.getLatestDialog();
        // A ringtone pick that comes back with no sound keeps the default notification sound.
        tone.findViewById(R.id.tone_list_item_notif).performClick();
        // The result intent is empty, so it carries no chosen sound.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent());
        ((ListView) tone.findViewById(R.id.dialog_tone_list)).performItemClick(null, 3, 0);
        ok(tone);
        click(R.id.fragment_edit_alarm_save);
        assertEquals(5, da.getAlarms().get(0).toneIndex);
        assertEquals("", da.getDefaultToneUri());
        // With no sound returned, the notification URI stays the platform default notification
        // sound.
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI.toString(), da.getAlarms().get(0).toneNotifUri);
    }

    @Test
    public void aTonePreviewPlaysAndStops() {
        click(R.id.button_tone);
        Dialog tone = ShadowDialog.getLatestDialog();
        ListView list = (ListView) tone.findViewById(R.id.dialog_tone_list);
        // The view for position 2 is built straight from the adapter; clicking its icon starts a
        // preview on a new MediaPlayer.
        View row = list.getAdapter().getView(2, null, list);
        row.findViewById(R.id.tone_list_item_icon).performClick();
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());

        // Playing to its end releases the preview.
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
        // State END means the finished preview was released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());

        // The row is built again and clicked a second time, which must create a second player
        // instead of reusing the released one.
        row = list.getAdapter().getView(2, null, list);
        row.findViewById(R.id.tone_list_item_icon).performClick();
        assertTrue(players.get(1).isPlaying());
        // OK stops and releases the running preview and closes only the dialog; the edit fragment
        // stays in place.
        ok(tone);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container));
        // The previewed row is the one kept, past the two custom rows.
        click(R.id.fragment_edit_alarm_save);
        // Position 2 plus the two custom rows gives toneIndex 4.
        assertEquals(4, da.getAlarms().get(0).toneIndex);
    }
}
