/*
 * Each test launches MainActivity through StartApp, sometimes after pointing the database at a
 * chosen list, and then uses the main screen as a user would: it long-presses or taps views, sets
 * dialog pickers and clicks buttons. A click posts work to the main looper, so every helper that
 * clicks runs idle() before the test reads views, dialogs, toasts or timer state. Results are
 * checked in three places: the activity's views, the MyTimer singleton with TimerService, and
 * MyDatabase. The stored database rows are compared with the list as loadTasks rebuilds it.
 * tearDown resets StartApp and the cached sound stream so static state does not carry into the
 * next test.
 */
package com.valvirel.watasiha.programabletimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valvirel.watasiha.programabletimer.Timer.Metronome;
import com.valvirel.watasiha.programabletimer.Timer.ReadOutRemainingTimeAlarm;
import com.valvirel.watasiha.programabletimer.Timer.TimerService;
import com.valvirel.watasiha.programabletimer.component_of_list.TaskValues;
import com.valvirel.watasiha.programabletimer.newcode.MyTimer;
import com.valvirel.watasiha.programabletimer.newcode.Task;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's dialogs and task-row actions, used as a person would from MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class MainDialogsTest {
    /**
     * Each test sets this through StartApp.launch or launchWithList. Every view helper below reads
     * it, so none of them may run before a launch.
     */
    private MainActivity main;

    @After
    public void tearDown() {
        StartApp.reset();
        // the sound stream is cached here once read from the preferences
        SettingActivity.soundAudioStream = Integer.MAX_VALUE;
    }

    /** Launches the app as the system would, with the list of this id last chosen (0 on a fresh start). */
    private void launchWithList(int listId) {
        // The path must be set before getInstance is used, and the tables must exist before the
        // list id is written, because the activity has not started yet to do either. The launch
        // then reads this id as the current list.
        MyDatabase.setFilesDirPath(RuntimeEnvironment.getApplication());
        MyDatabase.getInstance().createTablesOrColumnsIfNotExist();
        MyDatabase.getInstance().updateCurrentListId(listId);
        main = StartApp.launch().get();
    }

    /**
     * Reads the text of a view found on the activity itself, not inside a row or a dialog.
     */
    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private TimerService service() {
        return main.getTimerService();
    }

    /**
     * Returns child i of the tasks container, which holds one row per task in list order.
     * Row-local ids are looked up inside it.
     */
    private LinearLayout row(int i) {
        return (LinearLayout) ((LinearLayout) main.findViewById(R.id.tasks)).getChildAt(i);
    }

    private String rowText(int i, int id) {
        return ((TextView) row(i).findViewById(id)).getText().toString();
    }

    /**
     * Runs everything queued on the main looper, so work that a click or a dialog has posted is
     * finished before the test asserts.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks a view inside the dialog rather than the activity, then idles so the dialog's handler
     * has run.
     */
    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    private static void pick(Dialog dialog, int id, int value) {
        ((NumberPicker) dialog.findViewById(id)).setValue(value);
    }

    /** Sets H:MM:SS on the dialog's digit pickers. */
    private static void pickTime(Dialog dialog, int h, int m, int s) {
        // Minutes and seconds are split into tens and ones pickers: 23 minutes becomes 2 on
        // minute10 and 3 on minute1, and 42 seconds becomes 4 and 2. Hours use a single picker.
        pick(dialog, R.id.hour, h);
        pick(dialog, R.id.minute10, m / 10);
        pick(dialog, R.id.minute1, m % 10);
        pick(dialog, R.id.second10, s / 10);
        pick(dialog, R.id.second1, s % 10);
    }

    /**
     * Returns the most recently shown dialog. It fails at once if the long press opened none or if
     * that dialog is already closed.
     */
    private Dialog longPress(View v) {
        v.performLongClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Works like longPress but for a short click, which opens the start-from, tick-noise,
     * notification and stream dialogs.
     */
    private Dialog tap(View v) {
        v.performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Clicking the timer button on an idle list starts it, and the button then offers pause, which
     * this checks.
     */
    private void startList() {
        main.findViewById(R.id.timer_button).performClick();
        idle();
        assertEquals(main.getString(R.string.pause), text(R.id.timer_button));
    }

    /**
     * Stop asks for confirmation in an alert. The service returns to idle only after the alert's
     * positive button, which the final assertion requires.
     */
    private void stopList() {
        main.findViewById(R.id.stop).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(service().isExecutorIdling());
    }

    /**
     * Returns task i as saved for the current list, without any change made only for the running
     * session.
     */
    private TaskValues stored(int i) {
        return MyDatabase.getInstance().getTaskValues(MyDatabase.getInstance().getCurrentListId()).get(i);
    }

    /** What the list would load now: the stored tasks with the temporary state over them. */
    private List<Task> reloaded() {
        ArrayList<Task> tasks = new ArrayList<>();
        MyDatabase.getInstance().loadTasks(tasks, MyDatabase.getInstance().getCurrentListId());
        return tasks;
    }

    @Test
    public void longPressOnRemainingTimeSetsItKeepsPauseAndRaisesUnderOneSecond() {
        main = StartApp.launch().get();
        startList();
        Dialog dialog = longPress(main.findViewById(R.id.show_remaining_time));
        // The dialog opens on the remaining time of the first task, which has just started at
        // 1:00, or 60000 ms.
        assertEquals(60000, ((TimePickerView) dialog.findViewById(R.id.timePicker)).getPickedTime());
        pickTime(dialog, 0, 0, 42);
        click(dialog, R.id.ok);
        assertFalse(dialog.isShowing());
        assertEquals(42000, MyTimer.getInstance().getRemainingTime());

        // paused: the new time is shown and stays, the timer stays paused
        main.findViewById(R.id.timer_button).performClick();
        idle();
        dialog = longPress(main.findViewById(R.id.show_remaining_time));
        pickTime(dialog, 1, 2, 3);
        click(dialog, R.id.ok);
        assertTrue(service().isExecutorPausing());
        assertEquals(main.getString(R.string.resume), text(R.id.timer_button));
        assertEquals("1:02:03", text(R.id.show_remaining_time));
        // Five seconds pass while paused, and the remaining time still equals 1:02:03, that is
        // 3723 s, or 3723000 ms.
        StartApp.advance(5000);
        assertEquals(3723000, MyTimer.getInstance().getRemainingTime());

        // under a second is not taken: the timer keeps at least 1 s
        dialog = longPress(main.findViewById(R.id.show_remaining_time));
        pickTime(dialog, 0, 0, 0);
        click(dialog, R.id.ok);
        assertEquals(1000, MyTimer.getInstance().getRemainingTime());
        assertTrue(service().isExecutorPausing());
    }

    @Test
    public void longPressOnTaskRowChangesTimeAndLoopsSavedOrForNow() {
        // The seeded list has ten tasks of 1 to 10 minutes, 55:00 in all.
        main = StartApp.launch().get();
        // saved to the list
        Dialog dialog = longPress(row(1).findViewById(R.id.name_time_view));
        pickTime(dialog, 0, 2, 30);
        pick(dialog, R.id.task_progress, 3);
        ((CheckBox) dialog.findViewById(R.id.save_to_database)).setChecked(true);
        click(dialog, R.id.ok);
        // Row 1 goes from 2:00 to 2:30 repeated 3 times, 7:30 in all. The total therefore rises by
        // 5:30, from 55:00 to 1:00:30.
        assertEquals("\n0:02:30 x 3", rowText(1, R.id.name_time_view));
        assertEquals("Total 1:00:30", text(R.id.total_time));
        assertEquals(150000, stored(1).getTime());
        assertEquals(3, stored(1).getNum_of_loop());

        // only for now: the list keeps its value, the loaded list takes the new one
        dialog = longPress(row(2).findViewById(R.id.name_time_view));
        // A task that was never given loops shows 1 on the repetition picker.
        assertEquals(1, ((NumberPicker) dialog.findViewById(R.id.task_progress)).getValue());
        pickTime(dialog, 0, 0, 20);
        click(dialog, R.id.ok);
        assertEquals("\n0:00:20", rowText(2, R.id.name_time_view));
        // With save_to_database left unchecked, the stored row 2 keeps its seeded 3:00, or 180000
        // ms, while the reloaded list carries the 20 s.
        assertEquals(180000, stored(2).getTime());
        assertEquals(20000, reloaded().get(2).getTime());

        // the running current task shifts by the difference: 1:00 -> 1:30 adds 30 s
        startList();
        StartApp.advance(10000);
        // Ten seconds into the first task, about 50 s remain. The edit adds the difference between
        // the new and the old task time instead of restarting the task.
        long before = MyTimer.getInstance().getRemainingTime();
        dialog = longPress(row(0).findViewById(R.id.name_time_view));
        pickTime(dialog, 0, 1, 30);
        click(dialog, R.id.ok);
        assertEquals(before + 30000, MyTimer.getInstance().getRemainingTime());
    }

    @Test
    public void tapOnTaskRowStartsFromTheChosenRoundAndRepetition() {
        launchWithList(2); // pomodoro: 3 rounds
        // Row 1, break1, is first given 2 loops, so the start-from dialog offers repetitions 1 to
        // 2 and rounds 1 to 3.
        Dialog dialog = longPress(row(1).findViewById(R.id.name_time_view));
        pick(dialog, R.id.task_progress, 2);
        click(dialog, R.id.ok);

        dialog = tap(row(1).findViewById(R.id.name_time_view));
        assertEquals(main.getString(R.string.start_from, "break1"), ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals(3, ((NumberPicker) dialog.findViewById(R.id.list_progress)).getMaxValue());
        assertEquals(2, ((NumberPicker) dialog.findViewById(R.id.task_progress)).getMaxValue());
        pick(dialog, R.id.list_progress, 2);
        pick(dialog, R.id.task_progress, 2);
        // Starting from round 2, repetition 2 of row 1 sets the index to 1 and loads break1's full
        // 5:00, or 300000 ms.
        click(dialog, R.id.start);
        assertFalse(dialog.isShowing());
        assertEquals(1, service().getCurrentIndexOfList());
        assertEquals("2/3", text(R.id.list_progress));
        assertEquals("2/2", text(R.id.task_progress));
        assertEquals("break1", text(R.id.currentTaskName));
        assertEquals(300000, MyTimer.getInstance().getRemainingTime());
    }

    /**
     * A long press on the idle timer button opens the compression dialog. Its message ends with
     * the list's total and round durations, which the caller passes in to confirm that the right
     * list is shown.
     */
    private Dialog compressDialog(String times) {
        Dialog dialog = longPress(main.findViewById(R.id.timer_button));
        assertTrue(((TextView) dialog.findViewById(R.id.message)).getText().toString().endsWith(times));
        return dialog;
    }

    @Test
    public void longPressOnIdleTimerButtonPlaysTheListCompressed() {
        launchWithList(2); // pomodoro: a round of 1:55:00, 3 rounds
        String times = "total:5:45:00  round:1:55:00";
        // by percentage: 50 %
        Dialog dialog = compressDialog(times);
        // The tens and ones pickers give 50 %: the 25:00 first task plays as 12:30, or 750000 ms,
        // on the timer and the row, while the stored task keeps 1500000 ms.
        pick(dialog, R.id.percent1, 5);
        pick(dialog, R.id.percent0, 0);
        click(dialog, R.id.start);
        assertFalse(dialog.isShowing());
        assertTrue(service().isCounting());
        assertEquals("work1\n0:12:30", rowText(0, R.id.name_time_view));
        assertEquals(750000, MyTimer.getInstance().getRemainingTime());
        assertEquals(1500000, stored(0).getTime());

        // to a target time of one round: 0:23:00 of 1:55:00 is 20 %
        stopList();
        dialog = compressDialog(times);
        click(dialog, R.id.time_rb);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.time_layout).getVisibility());
        click(dialog, R.id.round);
        // 0:23:00 is 1380 s, and over a round of 6900 s that gives a rate of 0.2, so work1's
        // 1500000 ms becomes 300000 ms.
        pickTime(dialog, 0, 23, 0);
        click(dialog, R.id.start);
        assertEquals(300000, MyTimer.getInstance().getRemainingTime());

        // to a target time of the total: 1:09:00 of 5:45:00 is 20 % as well
        stopList();
        dialog = compressDialog(times);
        click(dialog, R.id.time_rb);
        // Without choosing round, the target applies to the total: 4140 s over 20700 s is also
        // 0.2. The totals line then shows the scaled 1:09:00 and 0:23:00.
        pickTime(dialog, 1, 9, 0);
        click(dialog, R.id.start);
        assertEquals("work1\n0:05:00", rowText(0, R.id.name_time_view));
        assertEquals("Total 1:09:00   Round 0:23:00", text(R.id.total_time));
    }

    @Test
    public void compressionRefusesARateOfZeroOrOverOne() {
        main = StartApp.launch().get();
        Dialog dialog = compressDialog("total:0:55:00  round:0:55:00");
        // 0 % is refused: the dialog stays open, a toast appears and nothing starts.
        pick(dialog, R.id.percent1, 0);
        pick(dialog, R.id.percent0, 0);
        click(dialog, R.id.start);
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.invalid_input_compressed), ShadowToast.getTextOfLatestToast());
        // a round of 55:00 cannot be played in 56:00
        click(dialog, R.id.time_rb);
        click(dialog, R.id.round);
        pickTime(dialog, 0, 56, 0);
        // Clearing the toast log makes the next check prove that a second toast was shown, not the
        // first one again.
        ShadowToast.reset();
        click(dialog, R.id.start);
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.invalid_input_compressed), ShadowToast.getTextOfLatestToast());
        // After both refusals the list never started, and row 0 still shows its uncompressed 1:00.
        assertTrue(service().isExecutorIdling());
        assertEquals("\n0:01:00", rowText(0, R.id.name_time_view));
    }

    /**
     * Reads the tick Metronome inside the service's sound observer by reflection, so these field
     * names must match those classes.
     */
    private int tickCycle() {
        Object sounds = ReflectionHelpers.getField(service(), "newTaskListObserverSoundBGM");
        return ((Metronome) ReflectionHelpers.getField(sounds, "tickNoise")).getCycleSecond();
    }

    @Test
    public void tickNoiseDialogSetsTheCycleOnTheServiceAndSavesIt() {
        main = StartApp.launch().get();
        Dialog dialog = tap(main.findViewById(R.id.tick_noise));
        assertTrue(((RadioButton) dialog.findViewById(R.id.no_sound)).isChecked());
        // Choosing a cycle closes the dialog at once, sets the metronome to tick every 3 s and
        // saves 3 to the preferences.
        click(dialog, R.id.cycle3);
        assertFalse(dialog.isShowing());
        assertEquals(3, tickCycle());
        assertEquals(3, myPreferences.getInstance().readTickCycle(main));

        dialog = tap(main.findViewById(R.id.tick_noise));
        assertTrue(((RadioButton) dialog.findViewById(R.id.cycle3)).isChecked());
        // Silence is saved as 0 in the preferences, while the metronome itself gets a cycle above
        // 6 rather than 0.
        click(dialog, R.id.no_sound);
        assertEquals(0, myPreferences.getInstance().readTickCycle(main));
        assertTrue(tickCycle() > 6); // silent
    }

    /**
     * Reads the column from the first settings row. A stored 1 means on, and any other value means
     * off.
     */
    private static boolean storedSetting(String column) {
        Cursor c = MyDatabase.getInstance().getReadableDatabase().rawQuery("select " + column + " from settings", null);
        c.moveToFirst();
        boolean on = c.getInt(0) == 1;
        c.close();
        return on;
    }

    /**
     * Returns true only when all four columns and the four matching SettingActivity statics equal
     * the given value, so both the stored copy and the in-memory copy are checked.
     */
    private static boolean allStored(boolean on) {
        for (String column : new String[]{"vibration", "sound", "text_to_speech", "is_read_out_loud_remaining_time"})
            if (storedSetting(column) != on) return false;
        return SettingActivity.vibration == on && SettingActivity.sound == on
                && SettingActivity.text_to_speech == on && SettingActivity.read_out_loud_remaining_time == on;
    }

    /** Whether the running list has its remaining-time read-out alarm set. */
    private static boolean readOutAlarmSet() {
        // Looks through every alarm the shadow AlarmManager holds for one whose saved intent
        // carries the read-out command extra.
        AlarmManager alarms = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (ReadOutRemainingTimeAlarm.COMMAND.equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("command")))
                return true;
        }
        return false;
    }

    @Test
    public void notificationSwitchesSaveAtOnceAndStreamRowsPickAStream() {
        main = StartApp.launch().get();
        startList();
        // Starting the list schedules the read-out alarm, which the later switches must cancel and
        // then restore.
        assertTrue(readOutAlarmSet());
        Dialog dialog = tap(main.findViewById(R.id.notifications));
        // Each switch is saved as soon as it is clicked, and only its own column changes, so sound
        // stays on.
        click(dialog, R.id.vibration);
        assertFalse(SettingActivity.vibration);
        assertFalse(storedSetting("vibration"));
        assertTrue(storedSetting("sound"));
        // Turning everything off also removes the running list's read-out alarm, and turning
        // everything on sets it again.
        click(dialog, R.id.uncheckAll);
        assertTrue(allStored(false));
        assertFalse(readOutAlarmSet());
        click(dialog, R.id.checkAll);
        assertTrue(allStored(true));
        assertTrue(readOutAlarmSet());

        // The stream row opens its own picker over the notifications dialog, with media as the
        // starting choice. Picking alarm closes only the picker, and the row beneath shows the new
        // stream.
        Dialog picker = tap(dialog.findViewById(R.id.tts_stream).findViewById(R.id.item));
        assertTrue(((RadioButton) picker.findViewById(R.id.media)).isChecked());
        click(picker, R.id.alarm);
        assertFalse(picker.isShowing());
        assertEquals(AudioManager.STREAM_ALARM, myPreferences.getInstance().readAudioStreamTTS(main));
        assertEquals(main.getString(R.string.alarm), ((SettingItemView) dialog.findViewById(R.id.tts_stream)).getValue());

        picker = tap(dialog.findViewById(R.id.sound_stream).findViewById(R.id.item));
        click(picker, R.id.ring);
        // The sound stream is written both to the preferences and to the static SettingActivity
        // cache that tearDown resets.
        assertEquals(AudioManager.STREAM_RING, myPreferences.getInstance().readAudioStreamSound(main));
        assertEquals(AudioManager.STREAM_RING, SettingActivity.soundAudioStream);
        assertEquals(main.getString(R.string.ring), ((SettingItemView) dialog.findViewById(R.id.sound_stream)).getValue());
    }

    /**
     * Opens the sub-info popup and calls its click listener directly with the chosen item, as a
     * tap on that entry would, then lets the posted work run.
     */
    private void pickSubInfo(int itemId) {
        main.findViewById(R.id.switchTimersInfo).performClick();
        idle();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        idle();
    }

    @Test
    public void subInfoPopupChangesWhatEveryTaskRowShows() {
        launchWithList(2); // pomodoro
        String global = main.getString(R.string.global_value);
        // Each row's bgm_view line starts with a letter for the setting shown. Here row 0 shows
        // the global value for its start sound.
        pickSubInfo(R.id.start_sound);
        assertEquals("S : " + global, rowText(0, R.id.bgm_view));
        pickSubInfo(R.id.readOutLoudRemainingTime);
        // The read-out intervals differ per task in this list: every 5 minutes on row 0, every
        // minute on row 1.
        assertEquals("R : every 5 minutes", rowText(0, R.id.bgm_view));
        assertEquals("R : every minute", rowText(1, R.id.bgm_view));
        pickSubInfo(R.id.vibration);
        assertEquals("V : " + global, rowText(5, R.id.bgm_view));
        pickSubInfo(R.id.bgm);
        assertEquals("B : ", rowText(5, R.id.bgm_view));
        pickSubInfo(R.id.all);
        // The all choice joins the S, R, V and B lines with newlines in that order, and hide
        // empties the view.
        assertEquals("S : " + global + "\nR : every 5 minutes\nV : " + global + "\nB : ", rowText(0, R.id.bgm_view));
        pickSubInfo(R.id.hide);
        assertEquals("", rowText(3, R.id.bgm_view));
    }

    /**
     * Tapping a row's pause mark opens an alert whose positive button sets the mark for now and
     * whose neutral button sets it for good.
     */
    private AlertDialog autoPauseDialog(int i) {
        row(i).findViewById(R.id.pause).performClick();
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void autoPauseMarkTogglesForNowOrForGood() {
        main = StartApp.launch().get();
        autoPauseDialog(0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Set for now: the reloaded list has the pause mark, but the stored task does not.
        assertTrue(reloaded().get(0).isPause());
        assertFalse(stored(0).isPause());

        autoPauseDialog(1).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(stored(1).isPause());
        assertEquals(main.getString(R.string.change_permanently), ShadowToast.getTextOfLatestToast());

        // the running list pauses by itself when the first task ends
        startList();
        // The first task lasts 60 s, so 61 s lets it end, and its mark leaves the list paused with
        // the resume label.
        StartApp.advance(61000);
        assertTrue(service().isExecutorPausing());
        assertEquals(main.getString(R.string.resume), text(R.id.timer_button));
    }

    /** A fault in the rule SetTimeDialog rests on: the current repetition must stay within the new loop count. */
    @Test
    public void loweringTheLoopsOfTheCurrentTaskBelowItsRepetitionKeepsItOnTheLast() {
        launchWithList(2);
        Dialog dialog = longPress(row(1).findViewById(R.id.name_time_view));
        // break1 gets 3 loops, and the run is started at its third repetition.
        pick(dialog, R.id.task_progress, 3);
        click(dialog, R.id.ok);
        dialog = tap(row(1).findViewById(R.id.name_time_view));
        pick(dialog, R.id.task_progress, 3);
        click(dialog, R.id.start);
        assertEquals("3/3", text(R.id.task_progress));

        dialog = longPress(row(1).findViewById(R.id.name_time_view));
        // The test expects that lowering the loops to 2 while on repetition 3 leaves the run at
        // 2/2 and not past the end.
        pick(dialog, R.id.task_progress, 2);
        click(dialog, R.id.ok);
        assertEquals("break1\n0:05:00 x 2", rowText(1, R.id.name_time_view));
        assertEquals("2/2", text(R.id.task_progress));
        // break1's 5:00 plus 1 s lets its last repetition finish, so the list moves on to work2.
        StartApp.advance(301000);
        assertEquals("work2", text(R.id.currentTaskName));
    }
}
