/*
 * Robolectric tests that drive the editing screen end to end. Each test launches the main screen
 * through StartApp, clicks its edit button and builds EditingActivity from the intent that click
 * started, then acts through real view clicks. Results are read from the views, and from
 * MyDatabase after the editor has finished. The helpers wrap the shadows: idle drains the main
 * looper after each click so posted work has run, latest gives the newest dialog, and find
 * searches a view tree for an exact text. The expected numbers come from the default list 0: ten
 * unnamed tasks of 1 to 10 minutes, 55 minutes in all.
 */
package com.valvirel.watasiha.programabletimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.valvirel.watasiha.programabletimer.component_of_list.TaskValues;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditingScreenTest {
    /**
     * Handed back as the ringtone picker's answer; saved ringtone strings are compared with its
     * toString.
     */
    private static final Uri SOUND = Uri.parse("content://media/internal/audio/media/7");
    private ActivityController<MainActivity> main;
    /**
     * The main screen's request that opened the editor; it is used both to build the editor and to
     * return the editor's result to the main screen.
     */
    private ShadowActivity.IntentForResult started;
    private ActivityController<EditingActivity> editor;
    private EditingActivity edit;

    @After
    public void tearDown() {
        // Runs after every test, so each one starts from StartApp's initial state.
        StartApp.reset();
    }

    /** From the main screen's edit button, as the app opens the editor on the current list (id 0). */
    private void openEditor() {
        main = StartApp.launch();
        editFromMain();
    }

    private void editFromMain() {
        // The click only records the start request, so the editor is built here from that intent
        // with setup (create, start, resume), after the main screen is paused as the system would
        // do; this can run again to reopen the editor after an earlier one closed.
        main.get().findViewById(R.id.go_to_edit).performClick();
        idle();
        started = shadowOf(main.get()).getNextStartedActivityForResult();
        StartApp.pauseMain(main);
        editor = Robolectric.buildActivity(EditingActivity.class, started.intent).setup();
        edit = editor.get();
    }

    /** The editor closes (OK or back already pressed) and the system takes it down. */
    private List<TaskValues> leaveAndReadSaved() {
        // Fails unless the editor finished itself; the lifecycle steps then play out as the system
        // would run them, and list 0 is read back so the assertions see what was stored.
        assertTrue(edit.isFinishing());
        editor.pause().stop().destroy();
        return MyDatabase.getInstance().getTaskValues(0);
    }

    private static void idle() {
        // Runs the work waiting on the paused main looper; without it, dialogs and view updates
        // posted by a click would not exist yet at assertion time.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    private static void click(View v) {
        // performClick returns false for a view with no click listener, so a tap on an inert view
        // fails the test.
        assertTrue(v.performClick());
        idle();
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private String row(int i) {
        return text(edit.tasks.getChildAt(i).findViewById(R.id.name_time_view));
    }

    private String total() {
        return text(edit.findViewById(R.id.total_time));
    }

    /** The positive button of the confirmation just shown. */
    private static void confirm() {
        click(((AlertDialog) latest()).getButton(AlertDialog.BUTTON_POSITIVE));
    }

    /** Taps a settings row (SettingItemView) of the given dialog or screen. */
    private static void tapItem(View parent, int id) {
        // Settings rows take their taps on the inner item view, not on the row itself.
        click(parent.findViewById(id).findViewById(R.id.item));
    }

    private static String value(View parent, int id) {
        return ((SettingItemView) parent.findViewById(id)).getValue();
    }

    private static void clearItem(View parent, int id) {
        click(parent.findViewById(id).findViewById(R.id.clearButton));
        // The clear button asks for confirmation before it resets the value.
        confirm();
    }

    /** The view showing exactly this text in the latest dialog. */
    private static TextView find(String label) {
        TextView found = find(latest().getWindow().getDecorView(), label);
        assertNotNull(label, found);
        return found;
    }

    /**
     * Depth-first; returns the first TextView whose whole text equals label, or null, which lets
     * callers assert that something is absent.
     */
    private static TextView find(View v, String label) {
        if (v instanceof TextView && label.equals(text(v))) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = find(((ViewGroup) v).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Picks an entry of the popup menu just shown. */
    private static void pickMenu(int itemId) {
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly with the item, as a real pick would.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        idle();
    }

    /** Picks an entry of a row's menu in a picker. */
    private static void rowMenu(Dialog picker, String label, int itemId) {
        // The label's parent is the picker row, whose menu button opens that row's popup.
        click(((View) find(picker.getWindow().getDecorView(), label).getParent()).findViewById(R.id.menu));
        pickMenu(itemId);
    }

    /**
     * Minutes and seconds are set digit by digit: 12 minutes puts 1 in minute10 and 2 in minute1.
     */
    private static void setTime(Dialog d, int h, int m, int s) {
        ((NumberPicker) d.findViewById(R.id.hour)).setValue(h);
        ((NumberPicker) d.findViewById(R.id.minute10)).setValue(m / 10);
        ((NumberPicker) d.findViewById(R.id.minute1)).setValue(m % 10);
        ((NumberPicker) d.findViewById(R.id.second10)).setValue(s / 10);
        ((NumberPicker) d.findViewById(R.id.second1)).setValue(s % 10);
    }

    private static void pickNumber(int n) {
        Dialog picker = latest();
        ((NumberPicker) picker.findViewById(R.id.numberPicker)).setValue(n);
        click(picker.findViewById(R.id.ok));
    }

    /** The system's ringtone picker answers with the chosen sound. */
    private void answerRingtonePicker(Uri uri) {
        ShadowActivity.IntentForResult picker = shadowOf(edit).getNextStartedActivityForResult();
        // Checks that the app fired the system ringtone picker, then answers RESULT_OK with the
        // uri, as that picker would.
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        shadowOf(edit).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, uri));
        idle();
    }

    /** A song in the shared Music folder, readable once the host grants the storage permission. */
    private static void grantStorageWithSong() throws Exception {
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        music.mkdirs();
        // An empty file is enough for the explorer to list it, but it must exist before the
        // permission is granted and the explorer opens.
        new File(music, "song.mp3").createNewFile();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void showsTheListAndTheTotalFollowsTheLoops() {
        openEditor();
        assertEquals("1 - 10 m", text(edit.findViewById(R.id.list_name)));
        assertEquals("1", text(edit.findViewById(R.id.num_of_loops)));
        // Ten default rows, each unnamed, so the text starts with an empty first line.
        assertEquals(10, edit.tasks.getChildCount());
        assertEquals("\n0:01:00", row(0));
        assertEquals("\n0:10:00", row(9));
        // 1 + 2 + ... + 10 minutes = 55 minutes.
        assertEquals("total 0:55:00", total());

        ((EditText) edit.findViewById(R.id.num_of_loops)).setText("3");
        // setText alone updates the total, with no click: 3 rounds of 55 minutes = 165 minutes =
        // 2:45:00, and the single round follows after "round".
        assertEquals("total 2:45:00 round 0:55:00", total());
    }

    @Test
    public void aRingtoneAnswerReachingARecreatedEditorIsDropped() {
        openEditor();
        click(edit.findViewById(R.id.add_timer));
        tapItem(latest().getWindow().getDecorView(), R.id.ringtone);
        ShadowActivity.IntentForResult picker = shadowOf(edit).getNextStartedActivityForResult();
        // Turned while the system's picker is open: the editor is made anew.
        editor.recreate();
        edit = editor.get();
        shadowOf(edit).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, SOUND));
        idle();
        // The answer reaching the new editor adds no task: the default ten rows are all that
        // remain.
        assertEquals(10, edit.tasks.getChildCount());
    }

    @Test
    public void editingARunningListAsksFirstAndStopsIt() {
        main = StartApp.launch();
        // Starts the list, so the service's executor is busy.
        click(main.get().findViewById(R.id.timer_button));
        StartApp.deliverStartedServices();
        assertFalse(StartApp.service.get().isExecutorIdling());
        click(main.get().findViewById(R.id.go_to_edit));
        // With the list running, the edit button starts nothing at first; it asks for
        // confirmation.
        assertNull(shadowOf(main.get()).getNextStartedActivityForResult());
        confirm();
        // Confirming stops the running list, and only after that is the editor started.
        assertTrue(StartApp.service.get().isExecutorIdling());
        started = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(EditingActivity.class.getName(), started.intent.getComponent().getClassName());
    }

    @Test
    public void addTimerWithEveryOption() throws Exception {
        openEditor();
        // Storage is granted before the add dialog opens, so its BGM explorer can list the song.
        grantStorageWithSong();
        click(edit.findViewById(R.id.add_timer));
        Dialog d = latest();
        assertTrue(d.isShowing());
        assertEquals(edit.getString(R.string.add_timer), ((TextView) d.findViewById(android.R.id.title)).getText().toString());
        // The add-timer title and a visible next button mark add mode; in rewrite mode next is
        // GONE.
        assertEquals(View.VISIBLE, d.findViewById(R.id.next).getVisibility());
        View root = d.getWindow().getDecorView();
        ((EditText) d.findViewById(R.id.name)).setText("Run");
        setTime(d, 0, 1, 30);
        click(d.findViewById(R.id.show_options));
        assertEquals(View.VISIBLE, d.findViewById(R.id.options).getVisibility());
        ((CheckBox) d.findViewById(R.id.pause)).performClick();

        tapItem(root, R.id.task_progress);
        pickNumber(3);
        assertEquals("3", value(root, R.id.task_progress));

        tapItem(root, R.id.ringtone);
        answerRingtonePicker(SOUND);
        // The shown value is the ringtone's title, not its URI.
        assertEquals(RingtoneManager.getRingtone(edit, SOUND).getTitle(edit), value(root, R.id.ringtone));

        tapItem(root, R.id.readOutLoudRemainingTime);
        click(find("every 10%"));
        assertEquals("every 10%", value(root, R.id.readOutLoudRemainingTime));

        tapItem(root, R.id.vibration);
        click(find("sample1"));
        assertEquals("sample1", value(root, R.id.vibration));

        tapItem(root, R.id.color);
        click(find("#2196F3"));
        assertEquals("#2196F3", value(root, R.id.color));

        tapItem(root, R.id.bgm_path_tv);
        click(find("/song.mp3"));
        assertEquals("/Music/song.mp3", value(root, R.id.bgm_path_tv));

        click(d.findViewById(R.id.ok));
        assertFalse(d.isShowing());
        assertEquals(11, edit.tasks.getChildCount());
        // The new task is appended as row 10; 1:30 for 3 loops adds 4:30, so the total goes from
        // 55:00 to 59:30.
        assertEquals("Run\n0:01:30 x 3", row(10));
        assertEquals("total 0:59:30", total());

        click(edit.findViewById(R.id.ok));
        TaskValues added = leaveAndReadSaved().get(10);
        assertEquals("Run", added.getName());
        assertEquals(90000L, added.getTime());
        assertEquals(3, added.getNum_of_loop());
        assertTrue(added.isPause());
        assertEquals(SOUND.toString(), added.getRingtoneUriString());
        // Choosing "every 10%" stores id 1 and choosing "sample1" stores vibration id 1.
        assertEquals(1, added.getReadOutLoudRemainingTimePatternId());
        assertEquals(1, added.getVibPatternId());
        assertEquals("#2196F3", added.getBgcolor());
        // The BGM is stored as a path that starts at the Music folder, as displayed.
        assertEquals("/Music/song.mp3", added.getBgm_relative_path());
    }

    @Test
    public void addTimerRefusesUnderOneSecondNextKeepsItOpenClearedAndCloseDiscards() {
        openEditor();
        click(edit.findViewById(R.id.add_timer));
        Dialog d = latest();
        View root = d.getWindow().getDecorView();
        ((EditText) d.findViewById(R.id.name)).setText("Zero");
        // No time has been set yet, so OK is refused with a toast and the dialog stays open with
        // no row added.
        click(d.findViewById(R.id.ok));
        assertEquals(edit.getString(R.string.requirement_time_to_create_timer), ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        assertEquals(10, edit.tasks.getChildCount());

        // Every option set, then put back with its clear button.
        click(d.findViewById(R.id.show_options));
        tapItem(root, R.id.task_progress);
        pickNumber(4);
        tapItem(root, R.id.ringtone);
        answerRingtonePicker(SOUND);
        tapItem(root, R.id.readOutLoudRemainingTime);
        click(find("Sample"));
        tapItem(root, R.id.vibration);
        click(find("sample0"));
        tapItem(root, R.id.color);
        click(find("#E91E63"));
        // bgm_path_tv was never set, yet it is cleared too; each clear goes through the same
        // confirmation.
        for (int id : new int[]{R.id.task_progress, R.id.ringtone, R.id.readOutLoudRemainingTime, R.id.vibration, R.id.color, R.id.bgm_path_tv}) {
            clearItem(root, id);
        }
        assertEquals("1", value(root, R.id.task_progress));
        assertEquals(edit.getString(R.string.global_value), value(root, R.id.ringtone));
        assertEquals(edit.getString(R.string.global_value), value(root, R.id.readOutLoudRemainingTime));
        assertEquals(edit.getString(R.string.global_value), value(root, R.id.vibration));
        assertEquals("#FFFFFF", value(root, R.id.color));
        // These shown defaults match what is saved below: loops 1, ringtone "", pattern ids -1,
        // white, "NO BGM".
        assertEquals(edit.getString(R.string.no_bgm), value(root, R.id.bgm_path_tv));

        setTime(d, 0, 0, 5);
        // next adds the task but keeps the dialog open, with the name and time reset for the next
        // entry.
        click(d.findViewById(R.id.next));
        assertTrue(d.isShowing());
        assertEquals(11, edit.tasks.getChildCount());
        assertEquals("Zero\n0:00:05", row(10));
        assertEquals("", text(d.findViewById(R.id.name)));
        assertEquals(0, ((NumberPicker) d.findViewById(R.id.second1)).getValue());

        ((EditText) d.findViewById(R.id.name)).setText("Dropped");
        setTime(d, 0, 2, 0);
        // close throws away the unsaved "Dropped" entry, so the count stays at 11.
        click(d.findViewById(R.id.close));
        assertFalse(d.isShowing());
        assertEquals(11, edit.tasks.getChildCount());

        click(edit.findViewById(R.id.ok));
        List<TaskValues> saved = leaveAndReadSaved();
        assertEquals(11, saved.size());
        TaskValues added = saved.get(10);
        assertEquals(5000L, added.getTime());
        assertEquals(1, added.getNum_of_loop());
        assertEquals("", added.getRingtoneUriString());
        assertEquals(-1, added.getReadOutLoudRemainingTimePatternId());
        assertEquals(-1, added.getVibPatternId());
        assertEquals("#FFFFFF", added.getBgcolor());
        assertEquals("NO BGM", added.getBgm_relative_path());
    }

    @Test
    public void tappingARowRewritesThatTask() {
        openEditor();
        click(edit.tasks.getChildAt(1).findViewById(R.id.name_time_view));
        Dialog d = latest();
        View root = d.getWindow().getDecorView();
        assertEquals(View.GONE, d.findViewById(R.id.next).getVisibility());
        // Row 1 is the 2-minute task, so the dialog opens prefilled with minute1 at 2.
        assertEquals(2, ((NumberPicker) d.findViewById(R.id.minute1)).getValue());
        ((EditText) d.findViewById(R.id.name)).setText("Warm up");
        setTime(d, 0, 12, 0);
        click(d.findViewById(R.id.show_options));
        ((CheckBox) d.findViewById(R.id.pause)).performClick();
        tapItem(root, R.id.vibration);
        click(find("sample1"));
        tapItem(root, R.id.color);
        click(find("#FF9800"));
        click(d.findViewById(R.id.ok));
        assertFalse(d.isShowing());
        assertEquals(10, edit.tasks.getChildCount());
        assertEquals("Warm up\n0:12:00", row(1));
        // The 2-minute task became 12 minutes: 55 - 2 + 12 = 65 minutes = 1:05:00.
        assertEquals("total 1:05:00", total());

        // Opened again, the dialog is filled with the rewritten task.
        click(edit.tasks.getChildAt(1).findViewById(R.id.name_time_view));
        d = latest();
        root = d.getWindow().getDecorView();
        assertEquals("Warm up", text(d.findViewById(R.id.name)));
        // 12 minutes reads back as 1 in the tens-of-minutes picker.
        assertEquals(1, ((NumberPicker) d.findViewById(R.id.minute10)).getValue());
        assertTrue(((CheckBox) d.findViewById(R.id.pause)).isChecked());
        assertEquals("sample1", value(root, R.id.vibration));
        assertEquals("#FF9800", value(root, R.id.color));
        assertEquals(edit.getString(R.string.no_bgm), value(root, R.id.bgm_path_tv));
        click(d.findViewById(R.id.close));

        click(edit.findViewById(R.id.ok));
        TaskValues rewritten = leaveAndReadSaved().get(1);
        assertEquals("Warm up", rewritten.getName());
        assertEquals(12 * 60000L, rewritten.getTime());
        assertTrue(rewritten.isPause());
        assertEquals(1, rewritten.getVibPatternId());
        assertEquals("#FF9800", rewritten.getBgcolor());
    }

    @Test
    public void subInfoMenuSwitchesWhatTheRowsShow() {
        openEditor();
        click(edit.findViewById(R.id.switchTimersInfo));
        // "all" shows four lines (sound, read-out, vibration, BGM), each at its default here.
        pickMenu(R.id.all);
        String global = edit.getString(R.string.global_value);
        assertEquals("S : " + global + "\nR : " + global + "\nV : " + global + "\nB : NO BGM",
                text(edit.tasks.getChildAt(9).findViewById(R.id.sub_info)));
    }

    @Test
    public void selectionBarCountsSelectsAllAndDeletesAfterConfirmation() {
        openEditor();
        View bar = edit.findViewById(R.id.multiEditor);
        // The selection bar stays hidden while nothing is selected.
        assertEquals(View.GONE, bar.getVisibility());
        click(edit.tasks.getChildAt(0).findViewById(R.id.select));
        click(edit.tasks.getChildAt(2).findViewById(R.id.select));
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("2", text(edit.findViewById(R.id.selectedCount)));

        click(edit.findViewById(R.id.selectAll));
        assertEquals("10", text(edit.findViewById(R.id.selectedCount)));
        // Select all also ticks the rows' own check boxes, down to the last row.
        assertTrue(((CheckBox) edit.tasks.getChildAt(9).findViewById(R.id.select)).isChecked());
        click(edit.findViewById(R.id.unselectAll));
        assertEquals(View.GONE, bar.getVisibility());
        assertFalse(((CheckBox) edit.tasks.getChildAt(0).findViewById(R.id.select)).isChecked());

        click(edit.tasks.getChildAt(0).findViewById(R.id.select));
        click(edit.tasks.getChildAt(9).findViewById(R.id.select));
        click(edit.findViewById(R.id.multiDelete));
        confirm();
        // Rows 0 and 9 (1 and 10 minutes) go, so 8 rows remain, the first is now the 2-minute
        // task, and the total is 55 - 11 = 44 minutes.
        assertEquals(8, edit.tasks.getChildCount());
        assertEquals("\n0:02:00", row(0));
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals("total 0:44:00", total());

        click(edit.findViewById(R.id.ok));
        assertEquals(8, leaveAndReadSaved().size());
    }

    @Test
    public void barButtonsSetEveryOptionOnTheSelectedTasks() throws Exception {
        openEditor();
        click(edit.tasks.getChildAt(0).findViewById(R.id.select));
        click(edit.tasks.getChildAt(1).findViewById(R.id.select));

        click(edit.findViewById(R.id.multiTime));
        setTime(latest(), 0, 0, 30);
        click(latest().findViewById(R.id.ok));
        assertEquals("\n0:00:30", row(0));
        // Rows 0 and 1 (1 and 2 minutes) become 30 seconds each: 55 - 3 + 1 = 53 minutes.
        assertEquals("total 0:53:00", total());

        click(edit.findViewById(R.id.multiPause));
        assertEquals(View.VISIBLE, edit.tasks.getChildAt(1).findViewById(R.id.pause).getVisibility());
        click(edit.findViewById(R.id.multiLoop));
        pickNumber(2);
        assertEquals("\n0:00:30 x 2", row(1));
        click(edit.findViewById(R.id.multiSound));
        answerRingtonePicker(SOUND);
        click(edit.findViewById(R.id.multiReadAloud));
        click(find("every 10%"));
        click(edit.findViewById(R.id.multiVib));
        click(find("sample0"));
        click(edit.findViewById(R.id.multiColor));
        click(find("#4CAF50"));
        // The explorer waits for the storage permission, which the user grants.
        click(edit.findViewById(R.id.multiBGM));
        // The request is recorded but not answered, so the explorer waits until the result is
        // delivered by hand.
        ShadowActivity.PermissionsRequest asked = shadowOf(edit).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        grantStorageWithSong();
        // Robolectric does not answer the request on its own, so the grant is passed to the
        // activity's callback directly.
        edit.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        // Picking random play stores the folder itself rather than a file, as checked below.
        click(find(edit.getString(R.string.random_play_in_this_folder)));

        // A long press puts that option back to its default.
        assertTrue(edit.findViewById(R.id.multiVib).performLongClick());
        // The selected tasks' vibration goes back to -1, even though "sample0" was picked earlier.
        assertEquals(edit.getString(R.string.set_default_value_to_selected), ShadowToast.getTextOfLatestToast());

        click(edit.findViewById(R.id.ok));
        List<TaskValues> saved = leaveAndReadSaved();
        for (TaskValues t : saved.subList(0, 2)) {
            assertEquals(30000L, t.getTime());
            assertTrue(t.isPause());
            assertEquals(2, t.getNum_of_loop());
            assertEquals(SOUND.toString(), t.getRingtoneUriString());
            assertEquals(1, t.getReadOutLoudRemainingTimePatternId());
            assertEquals(-1, t.getVibPatternId());
            assertEquals("#4CAF50", t.getBgcolor());
            // The saved BGM is the Music folder's full path in this case, not a path starting at
            // the Music folder.
            assertEquals(new File(Environment.getExternalStorageDirectory(), "Music").getPath(), t.getBgm_relative_path());
        }
        TaskValues untouched = saved.get(2);
        // Row 2 was never selected, so it keeps 3 minutes and white.
        assertEquals(180000L, untouched.getTime());
        assertEquals("#FFFFFF", untouched.getBgcolor());
    }

    @Test
    public void readOutPatternRowPicksCreatesCopiesEditsDeletesAndClears() {
        openEditor();
        View screen = edit.getWindow().getDecorView();
        String global = edit.getString(R.string.global_value);
        assertEquals(global, value(screen, R.id.readOutPattern));
        tapItem(screen, R.id.readOutPattern);
        Dialog picker = latest();
        ViewGroup items = picker.findViewById(R.id.items);
        // The picker starts with three patterns; create adds one named "new" and copy adds one
        // more.
        assertEquals(3, items.getChildCount());
        click(picker.findViewById(R.id.create));
        assertEquals(4, items.getChildCount());
        rowMenu(picker, "time signal", R.id.copy);
        assertEquals(5, items.getChildCount());
        rowMenu(picker, "new", R.id.edit);
        Dialog editor = latest();
        ((EditText) editor.findViewById(R.id.name)).setText("Mine");
        ((EditText) editor.findViewById(R.id.startTaskPattern)).setText("#nm");
        // OK closes the pattern editor and returns to the open picker, where the renamed "Mine"
        // now appears.
        click(editor.findViewById(R.id.ok));
        assertFalse(editor.isShowing());
        click(find(picker.getWindow().getDecorView(), "Mine"));
        // Choosing a pattern closes the picker and sets the screen's value.
        assertFalse(picker.isShowing());
        assertEquals("Mine", value(screen, R.id.readOutPattern));

        clearItem(screen, R.id.readOutPattern);
        assertEquals(global, value(screen, R.id.readOutPattern));

        // Deleting the pattern in use (after confirming) puts the list back on the global value.
        tapItem(screen, R.id.readOutPattern);
        picker = latest();
        click(find("sample"));
        assertEquals("sample", value(screen, R.id.readOutPattern));
        tapItem(screen, R.id.readOutPattern);
        picker = latest();
        rowMenu(picker, "sample", R.id.delete);
        confirm();
        // The deleted pattern is gone from the same picker, which is still used below to choose
        // "Mine".
        assertNull(find(picker.getWindow().getDecorView(), "sample"));
        assertEquals(global, value(screen, R.id.readOutPattern));

        click(find(picker.getWindow().getDecorView(), "Mine"));
        click(edit.findViewById(R.id.ok));
        leaveAndReadSaved();
        // The pattern chosen for list 0 was saved when the editor left through OK.
        assertEquals("Mine", MyDatabase.getInstance().getReadOutPatternIdAndNamePair(edit, 0).second);
    }

    @Test
    public void leavingWithOkOrBackSavesAndTheMainScreenShowsIt() {
        openEditor();
        ((EditText) edit.findViewById(R.id.list_name)).setText("Morning");
        ((EditText) edit.findViewById(R.id.num_of_loops)).setText("2");
        // Deleting a single row asks for confirmation too.
        click(edit.tasks.getChildAt(0).findViewById(R.id.trash_box));
        confirm();
        assertEquals(9, edit.tasks.getChildCount());
        click(edit.findViewById(R.id.ok));
        assertEquals(9, leaveAndReadSaved().size());
        assertEquals("Morning", MyDatabase.getInstance().getNameAndLoop(0).first);
        assertEquals(2, (int) MyDatabase.getInstance().getNameAndLoop(0).second);

        // Passes the editor's result code and intent to the main screen, as its activity result.
        shadowOf(main.get()).receiveResult(started.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        StartApp.resumeMain(main);
        assertEquals("Morning", text(main.get().findViewById(R.id.lists_name)));
        assertEquals(9, ((ViewGroup) main.get().findViewById(R.id.tasks)).getChildCount());
        // Its sub-info menu works on its own rows again, not on the closed editor's.
        click(main.get().findViewById(R.id.switchTimersInfo));
        pickMenu(R.id.vibration);
        // The vibration item shows its line in each main row's bgm_view.
        assertEquals("V : " + edit.getString(R.string.global_value), text(((ViewGroup) main.get().findViewById(R.id.tasks)).getChildAt(0).findViewById(R.id.bgm_view)));

        // The back key leaves the same way; an empty name is saved as the list id, no loops as one.
        editFromMain();
        assertEquals("Morning", text(edit.findViewById(R.id.list_name)));
        ((EditText) edit.findViewById(R.id.list_name)).setText("");
        ((EditText) edit.findViewById(R.id.num_of_loops)).setText("0");
        // Both halves are sent because the platform Activity handles back on key up, after the key
        // down has started tracking it.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        leaveAndReadSaved();
        assertEquals("0", MyDatabase.getInstance().getNameAndLoop(0).first);
        assertEquals(1, (int) MyDatabase.getInstance().getNameAndLoop(0).second);
    }
}
