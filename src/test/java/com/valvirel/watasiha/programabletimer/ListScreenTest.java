/*
 * Robolectric tests of the list screen, opened the way a user does through load_list on the main
 * screen: listing and loading lists, editing, the row and multi-select menus, drag ordering,
 * category swipes and the category picker, the manual, and backups. The main and list controllers
 * are kept in fields, and helpers such as rows, label, rowMenu, backToMain and restarted read or
 * replace the current list screen. Order matters: the list screen is built from the intent the
 * main screen queued, and returning to main pauses the list screen and resumes the main one, as
 * the system would. Backups through the document picker are served by the nested Documents
 * provider, which maps document URIs to files in the cache folder.
 */
package com.valvirel.watasiha.programabletimer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.util.Pair;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewRootImpl;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.valvirel.watasiha.programabletimer.Timer.Time;
import com.valvirel.watasiha.programabletimer.Timer.TimerService;
import com.valvirel.watasiha.programabletimer.newcode.MyTimer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The fixed 360x640 dp xhdpi screen sets the layout that the swipe coordinates and the drag
 * positions depend on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ListScreenTest {
    private ActivityController<MainActivity> main;
    private ActivityController<ListActivity> list;

    @After
    public void tearDown() {
        // Called after every test; each test builds its screens through StartApp.launch.
        StartApp.reset();
    }

    /** Opens the list screen as a user does: load_list on the main screen. */
    private ListActivity openListScreen() {
        main = StartApp.launch();
        return reopenListScreen();
    }

    private ListActivity reopenListScreen() {
        main.get().findViewById(R.id.load_list).performClick();
        // Pausing the main screen before the list screen starts matches the order in which the
        // system hands over.
        main.pause();
        list = Robolectric.buildActivity(ListActivity.class, started().intent).setup();
        // It lies above the main screen in the same task.
        shadowOf(list.get()).setIsTaskRoot(false);
        // Delivers the service starts queued by opening the screens before any test step runs.
        StartApp.deliverStartedServices();
        return list.get();
    }

    /** The next activity the app started (every start is queued here, with or without result). */
    private ShadowActivity.IntentForResult started() {
        return shadowOf(main.get()).getNextStartedActivityForResult();
    }

    /** The list screen finished: the system resumes the main screen below it. */
    private MainActivity backToMain() {
        // Returning is valid only once the list screen has finished itself.
        assertTrue(list.get().isFinishing());
        list.pause();
        // The main screen resumes after the list screen pauses, and the queued service starts are
        // then delivered.
        main.resume();
        StartApp.deliverStartedServices();
        return main.get();
    }

    private LinearLayout rows() {
        return list.get().findViewById(R.id.lists);
    }

    private TextView label(int row) {
        return rows().getChildAt(row).findViewById(R.id.list_label);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static ArrayList<String> names(ArrayList<Pair<Integer, String>> pairs) {
        // Keeps only the names, in database order, so whole orders can be compared with a list.
        ArrayList<String> names = new ArrayList<>();
        for (Pair<Integer, String> pair : pairs) names.add(pair.second);
        return names;
    }

    private static void clickPopupItem(int itemId) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly with the menu item, as a tap on that item would, and
        // then idles.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        idle();
    }

    private void rowMenu(int row, int itemId) {
        rows().getChildAt(row).findViewById(R.id.menu).performClick();
        clickPopupItem(itemId);
    }

    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
        idle();
    }

    private String category() {
        // The current category's name as shown in the action bar's custom view.
        return ((TextView) list.get().getSupportActionBar().getCustomView().findViewById(R.id.current)).getText().toString();
    }

    /** A quick horizontal fling across the screen. */
    private void swipe(float fromX, float toX) {
        for (int i = 0; i <= 4; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Five events 10 ms apart, with x moved in quarter steps at y 400; swipe(600, 50)
            // gives 600, 462.5, 325, 187.5 and 50.
            list.get().dispatchTouchEvent(MotionEvent.obtain(0, i * 10, action, fromX + (toX - fromX) * i / 4, 400, 0));
        }
        idle();
    }

    private static LinearLayout categoryRows() {
        // The category rows in the latest dialog, which is the category picker.
        return ShadowDialog.getLatestDialog().findViewById(R.id.items);
    }

    private static void categoryMenu(LinearLayout rows, int row, int itemId) {
        rows.getChildAt(row).findViewById(R.id.menu).performClick();
        clickPopupItem(itemId);
    }

    /** The list screen finished after loading a backup and started itself again: the system shows the new one. */
    private ListActivity restarted() {
        assertTrue(list.get().isFinishing());
        // After a backup is loaded, the screen queues a new list screen and finishes itself; the
        // new one is built from that queued intent.
        Intent intent = started().intent;
        assertEquals(ListActivity.class.getName(), intent.getComponent().getClassName());
        list.pause();
        list = Robolectric.buildActivity(ListActivity.class, intent).setup();
        // Marks the rebuilt screen as lying above the main screen, as reopenListScreen does.
        shadowOf(list.get()).setIsTaskRoot(false);
        return list.get();
    }

    private static String latestDialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Drags row `from` by its handle over the rows up to `to`, the drag's events delivered to the window as the system does. */
    private static void drag(LinearLayout container, int from, int to) {
        // Pressing the handle starts the drag, and the drag events then go through the window's
        // root, as the system delivers them.
        container.getChildAt(from).findViewById(R.id.drag_handle)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ViewRootImpl window = container.getViewRootImpl();
        window.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).build());
        // Steps one row at a time toward `to` and sends a location at each row's centre in window
        // coordinates; drag(rows, 0, 2) sends locations over rows 1 and 2.
        for (int i = from; i != to; ) {
            i += from < to ? 1 : -1;
            View row = container.getChildAt(i);
            int[] at = new int[2];
            row.getLocationInWindow(at);
            window.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_LOCATION)
                    .setX(at[0] + row.getWidth() / 2f).setY(at[1] + row.getHeight() / 2f).build());
            // 50 ms passes between steps so that work delayed during the drag can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        window.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_ENDED).build());
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsCategoryListsAndLatestRowCountingWhileRunning() throws Exception {
        main = StartApp.launch();
        // The timer is started first, so the list screen shows a "Latest" row for the running
        // list.
        main.get().findViewById(R.id.timer_button).performClick();
        reopenListScreen();
        assertEquals(3, rows().getChildCount());
        assertEquals("1 - 10 m", label(0).getText().toString());
        assertEquals("pomodoro", label(2).getText().toString());
        TextView latest = ((LinearLayout) list.get().findViewById(R.id.startedLatest)).getChildAt(0).findViewById(R.id.list_label);
        assertEquals("Latest: 1 - 10 m", latest.getText().toString());
        // Polls for up to 30 x 100 ms = 3 s until the label stops starting with "Latest", that is
        // until it shows a countdown.
        for (int i = 0; i < 30 && latest.getText().toString().startsWith("Latest"); i++) {
            Thread.sleep(100); // the timer's screen ticks come in real time
            idle();
        }
        // The label must then equal the timer's remaining time in the Time format.
        assertEquals(Time.toString(MyTimer.getInstance().getRemainingTime()), latest.getText().toString());
        list.pause();
    }

    @Test
    public void labelOpensTheListAndPlayStartsIt() {
        openListScreen();
        // Tapping a label loads that list on the main screen without starting it, so the executor
        // stays idle.
        label(1).performClick();
        assertEquals("15m,1m", text(backToMain(), R.id.lists_name));
        assertTrue(StartApp.service.get().isExecutorIdling());

        reopenListScreen();
        // Play loads the list and starts it.
        rows().getChildAt(2).findViewById(R.id.play).performClick();
        assertEquals("pomodoro", text(backToMain(), R.id.lists_name));
        assertFalse(StartApp.service.get().isExecutorIdling());
    }

    @Test
    public void editAndNewListOpenTheEditorAndARenameShowsOnReturn() {
        ListActivity screen = openListScreen();
        rows().getChildAt(1).findViewById(R.id.edit).performClick();
        ShadowActivity.IntentForResult forResult = started();
        assertEquals(EditingActivity.class.getName(), forResult.intent.getComponent().getClassName());
        list.pause();
        ActivityController<EditingActivity> editing = Robolectric.buildActivity(EditingActivity.class, forResult.intent);
        // The calling activity is set so that the editor sees the list screen as its caller.
        shadowOf(editing.get()).setCallingActivity(new ComponentName(screen, ListActivity.class));
        editing.setup();
        EditText name = editing.get().findViewById(R.id.list_name);
        assertEquals("15m,1m", name.getText().toString());
        name.setText("renamed");
        editing.get().findViewById(R.id.ok).performClick();
        editing.pause();
        // Hands the editor's result code and intent back to the list screen, which shows the
        // rename when it resumes.
        shadowOf(screen).receiveResult(forResult.intent, shadowOf(editing.get()).getResultCode(), shadowOf(editing.get()).getResultIntent());
        list.resume();
        idle();
        assertEquals("renamed", label(1).getText().toString());

        // Creating a new list makes the next unused list id current before the editor opens.
        int next = MyDatabase.getInstance().getMaxListId() + 1;
        screen.findViewById(R.id.create_new_list).performClick();
        forResult = started();
        assertEquals(EditingActivity.class.getName(), forResult.intent.getComponent().getClassName());
        assertEquals(next, MyDatabase.getInstance().getCurrentListId());
    }

    @Test
    public void rowMenuCopiesMovesDeletesAndCompressesToStart() {
        openListScreen();
        // A copy is added at the end of the category, as row 3.
        rowMenu(1, R.id.copy);
        assertEquals(4, rows().getChildCount());
        assertEquals("15m,1m", label(3).getText().toString());

        rowMenu(3, R.id.change_category);
        LinearLayout categories = ShadowDialog.getLatestDialog().findViewById(R.id.items);
        // Moves the copy to category row 1, "Single Timers (hour)", where it becomes the tenth
        // list, at index 9.
        categories.getChildAt(1).findViewById(R.id.name).performClick();
        idle();
        assertEquals(3, rows().getChildCount());
        assertEquals("15m,1m", names(MyDatabase.getInstance().getListIdAndLabelPairs(1)).get(9));

        rowMenu(1, R.id.delete);
        confirm();
        // Deleting row 1 after confirmation leaves the two other lists in their order.
        assertEquals(Arrays.asList("1 - 10 m", "pomodoro"), names(MyDatabase.getInstance().getListIdAndLabelPairs(0)));

        rowMenu(1, R.id.compress_to_start);
        // START at the preset 50 % sets the remaining time to half of the first task in
        // getTaskValues(2).
        ShadowDialog.getLatestDialog().findViewById(R.id.start).performClick();
        assertEquals("pomodoro", text(backToMain(), R.id.lists_name));
        assertFalse(StartApp.service.get().isExecutorIdling());
        assertEquals(MyDatabase.getInstance().getTaskValues(2).get(0).getTime() / 2, MyTimer.getInstance().getRemainingTime());
    }

    @Test
    public void runningListAndItsCategoryAreNotDeletedAndBackupsWait() {
        main = StartApp.launch();
        main.get().findViewById(R.id.timer_button).performClick();
        ListActivity screen = reopenListScreen();
        // Deleting the running list is refused with a toast, and all three rows stay.
        rowMenu(0, R.id.delete);
        assertEquals(screen.getString(R.string.try_to_delete_current_list), ShadowToast.getTextOfLatestToast());
        assertEquals(3, rows().getChildCount());

        screen.getSupportActionBar().getCustomView().performClick();
        LinearLayout categories = ShadowDialog.getLatestDialog().findViewById(R.id.items);
        // Category row 0 holds the running list, so deleting it fails after confirmation and all
        // four categories stay.
        categories.getChildAt(0).findViewById(R.id.menu).performClick();
        clickPopupItem(R.id.delete);
        confirm();
        assertEquals(screen.getString(R.string.failed_to_delete_bcs_contain_running_timer), ShadowToast.getTextOfLatestToast());
        assertEquals(4, categories.getChildCount());

        // While the timer runs, each of the four backup items only shows the execute_after_stop
        // message.
        for (int item : new int[]{R.id.create_backup, R.id.load_backup, R.id.create_backup_saf, R.id.load_backup_saf}) {
            shadowOf(screen).clickMenuItem(item);
            assertEquals(screen.getString(R.string.execute_after_stop), latestDialogMessage());
        }
        list.pause();
        // Right after a resume, before the service has connected, they wait as well.
        shadowOf(screen.getApplication()).declareComponentUnbindable(new ComponentName(screen, TimerService.class));
        list.resume();
        shadowOf(screen).clickMenuItem(R.id.load_backup);
        assertEquals(screen.getString(R.string.execute_after_stop), latestDialogMessage());
        list.pause();
    }

    @Test
    public void aDeclinedCompressionLeavesTheNextPlayWhole() {
        main = StartApp.launch();
        main.get().findViewById(R.id.timer_button).performClick();
        reopenListScreen();
        rowMenu(2, R.id.compress_to_start);
        // Compressing while another list runs asks whether to reset it, and the answer here is No.
        ShadowDialog.getLatestDialog().findViewById(R.id.start).performClick();
        // The running list would be reset: No.
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        rows().getChildAt(2).findViewById(R.id.play).performClick();
        // Play on the same row asks again and is confirmed; the remaining time is then the whole
        // first task, with no compression carried over.
        confirm();
        assertEquals("pomodoro", text(backToMain(), R.id.lists_name));
        assertEquals(MyDatabase.getInstance().getTaskValues(2).get(0).getTime(), MyTimer.getInstance().getRemainingTime());
    }

    @Test
    public void dragByHandleSavesTheOrder() {
        openListScreen();
        // Moving row 0 to 2 saves the new order; moving 2 back to 1 puts "1 - 10 m" in the middle.
        drag(rows(), 0, 2);
        assertEquals(Arrays.asList("15m,1m", "pomodoro", "1 - 10 m"), names(MyDatabase.getInstance().getListIdAndLabelPairs(0)));
        drag(rows(), 2, 1);
        assertEquals(Arrays.asList("15m,1m", "1 - 10 m", "pomodoro"), names(MyDatabase.getInstance().getListIdAndLabelPairs(0)));
        list.pause();
        // A reopened screen reads the saved order.
        reopenListScreen();
        assertEquals("1 - 10 m", label(1).getText().toString());
    }

    @Test
    public void multiSelectCopiesMovesAndDeletesEverySelectedList() {
        ListActivity screen = openListScreen();
        // A long click starts selection with row 0, and a plain click on row 1 adds it, giving a
        // count of 2.
        label(0).performLongClick();
        label(1).performClick();
        View bar = screen.getSupportActionBar().getCustomView();
        assertEquals("2", ((TextView) bar.findViewById(R.id.selectedCount)).getText().toString());
        bar.findViewById(R.id.copy).performClick();
        assertEquals(5, rows().getChildCount());
        // After the copy, the action bar shows the category bar again instead of the selection
        // bar.
        assertNotNull(screen.getSupportActionBar().getCustomView().findViewById(R.id.current));

        // Rows 3 and 4 are the two new copies, and both move to category row 3, which then holds 8
        // lists.
        label(3).performLongClick();
        label(4).performClick();
        bar.findViewById(R.id.changeCategory).performClick();
        ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.items)).getChildAt(3).findViewById(R.id.name).performClick();
        idle();
        assertEquals(3, rows().getChildCount());
        assertEquals(8, MyDatabase.getInstance().getListIdAndLabelPairs(3).size());

        label(1).performLongClick();
        label(2).performClick();
        // Deleting the selected rows 1 and 2 leaves only "1 - 10 m".
        bar.findViewById(R.id.delete).performClick();
        confirm();
        assertEquals(Arrays.asList("1 - 10 m"), names(MyDatabase.getInstance().getListIdAndLabelPairs(0)));

        label(0).performLongClick();
        assertEquals("1", ((TextView) bar.findViewById(R.id.selectedCount)).getText().toString());
        // Cancel leaves selection mode, and a later plain click loads the list, which finishes the
        // screen.
        bar.findViewById(R.id.cancel).performClick();
        assertNotNull(screen.getSupportActionBar().getCustomView().findViewById(R.id.current));
        label(0).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void swipesAndTheCategoryPickerSwitchCategories() {
        openListScreen();
        assertEquals("category0", category());
        // A leftward swipe moves to "Single Timers (hour)", which has 9 lists, and the bar shows
        // category0 as the previous category.
        swipe(600, 50);
        assertEquals("Single Timers (hour)", category());
        assertEquals(9, rows().getChildCount());
        assertEquals("9h", label(8).getText().toString());
        TextView previous = list.get().getSupportActionBar().getCustomView().findViewById(R.id.previous);
        assertEquals("category0", previous.getText().toString());
        // After two rightward swipes the screen is on category0 again, with its three lists.
        swipe(50, 600);
        swipe(50, 600);
        assertEquals("category0", category());
        assertEquals(3, rows().getChildCount());

        list.get().getSupportActionBar().getCustomView().performClick();
        // Choosing row 2 in the picker switches to the minute category, with 15 lists, and closes
        // the picker.
        categoryRows().getChildAt(2).findViewById(R.id.name).performClick();
        assertEquals("Single Timers (minute)", category());
        assertEquals(15, rows().getChildCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void categoryPickerCreatesRenamesCopiesDeletesAndReorders() {
        openListScreen();
        list.get().getSupportActionBar().getCustomView().performClick();
        LinearLayout categories = categoryRows();
        // Create adds a fifth category row.
        ShadowDialog.getLatestDialog().findViewById(R.id.create).performClick();
        assertEquals(5, categories.getChildCount());

        categoryMenu(categories, 0, R.id.edit);
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("Workouts");
        confirm();
        assertEquals("Workouts", ((TextView) categories.getChildAt(0).findViewById(R.id.name)).getText().toString());
        assertEquals("Workouts", category());

        categoryMenu(categories, 0, R.id.copy);
        assertEquals(6, categories.getChildCount());
        // The copy is added last as "Workouts copy", and getListIdAndLabelPairs(5) finds its three
        // lists.
        assertEquals(Arrays.asList("Workouts", "Single Timers (hour)", "Single Timers (minute)", "Single Timers (second)", "category4", "Workouts copy"),
                names(MyDatabase.getInstance().getCategoryIdAndNamePairs()));
        assertEquals(3, MyDatabase.getInstance().getListIdAndLabelPairs(5).size());

        categoryMenu(categories, 0, R.id.delete);
        confirm();
        assertEquals(5, categories.getChildCount());
        // Deleting the shown category moves the screen to "Single Timers (hour)" and its 9 lists.
        assertEquals("Single Timers (hour)", category());
        assertEquals(9, rows().getChildCount());

        // Dragging the last category to the top saves it as first.
        drag(categories, 4, 0);
        assertEquals(Arrays.asList("Workouts copy", "Single Timers (hour)", "Single Timers (minute)", "Single Timers (second)", "category4"),
                names(MyDatabase.getInstance().getCategoryIdAndNamePairs()));
    }

    @Test
    public void manualShowsTheShippedPageAndReviewOpensTheStore() throws Exception {
        ListActivity screen = openListScreen();
        shadowOf(screen).clickMenuItem(R.id.manual);
        Intent intent = started().intent;
        assertEquals(ManualActivity.class.getName(), intent.getComponent().getClassName());
        ManualActivity manual = Robolectric.buildActivity(ManualActivity.class, intent).setup().get();
        String url = shadowOf((WebView) manual.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals("file:///android_asset/manual.html", url);
        // Opens the loaded page from the assets by its path after the asset prefix and checks that
        // its heading is there.
        try (InputStream page = manual.getAssets().open(url.substring("file:///android_asset/".length()))) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>Programable Timer</h1>"));
        }

        shadowOf(screen).clickMenuItem(R.id.write_review);
        intent = started().intent;
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Review opens the store page for the app's package.
        assertEquals("https://play.google.com/store/apps/details?id=com.valvirel.watasiha.programabletimer", intent.getDataString());
    }

    @Test
    public void backupToTheAppFolderIsLoadedBack() throws Exception {
        ListActivity screen = openListScreen();
        shadowOf(screen).clickMenuItem(R.id.create_backup);
        // The backup file lives under the app's external files folder, in backup/tasks.db.
        File backup = new File(Environment.getExternalStorageDirectory(), "Android/data/" + screen.getPackageName() + "/files/backup/tasks.db");
        // Waits up to 250 x 20 ms = 5 s while a ProgressDialog is still the latest dialog, because
        // the backup is written in the background.
        for (int i = 0; i < 250 && ShadowDialog.getLatestDialog() instanceof ProgressDialog; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(screen.getString(R.string.backup_created), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertTrue(backup.length() > 0);

        rowMenu(0, R.id.delete);
        confirm();
        assertEquals(2, rows().getChildCount());

        // Loading the backup asks for confirmation and then restarts the screen, which brings back
        // the deleted list.
        shadowOf(screen).clickMenuItem(R.id.load_backup);
        confirm();
        ListActivity again = restarted();
        assertEquals(3, rows().getChildCount());
        assertEquals("1 - 10 m", label(0).getText().toString());

        // The restarted screen asks for the storage permission again; the grant is remembered.
        ShadowActivity.PermissionsRequest request = shadowOf(again).getLastRequestedPermission();
        assertEquals(android.Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        shadowOf(again.getApplication()).grantPermissions(request.requestedPermissions);
        again.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        assertTrue(myPreferences.getInstance().readPermissionGrantedAfterBackupLoaded(again));
    }

    @Test
    public void backupThroughTheDocumentPickerIsLoadedBack() {
        // Registers Documents under the authority "documents", so the document URI below resolves
        // to it.
        Robolectric.setupContentProvider(Documents.class, "documents");
        Uri document = Uri.parse("content://documents/tasks.db");
        ListActivity screen = openListScreen();
        shadowOf(screen).clickMenuItem(R.id.create_backup_saf);
        ShadowActivity.IntentForResult picker = started();
        // The started intent carries the create-document request in its EXTRA_INTENT extra, with
        // "tasks.db" as the suggested title.
        Intent create = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        assertEquals("tasks.db", create.getStringExtra(Intent.EXTRA_TITLE));
        // Returning RESULT_OK with the document URI makes the screen write the backup there, which
        // shows the "success" toast.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(document));
        assertEquals("success", ShadowToast.getTextOfLatestToast());

        rowMenu(0, R.id.delete);
        confirm();
        assertEquals(2, rows().getChildCount());

        shadowOf(screen).clickMenuItem(R.id.load_backup_saf);
        // Load through the picker is confirmed first; the open-document request follows, and its
        // result restarts the screen.
        confirm();
        picker = started();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, ((Intent) picker.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(document));
        restarted();
        assertEquals(3, rows().getChildCount());
        assertEquals("1 - 10 m", label(0).getText().toString());
    }

    /** The document provider behind the picker: documents are files in the app's cache folder. */
    public static class Documents extends ContentProvider {
        private File file(Uri uri) {
            return new File(getContext().getCacheDir(), uri.getLastPathSegment());
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            // A single row with the display name and the current file size, the two
            // OpenableColumns fields asked for.
            cursor.addRow(new Object[]{uri.getLastPathSegment(), file(uri).length()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The mode string, for example "r" or "w", is parsed into ParcelFileDescriptor flags,
            // so both writing and reading go to the same file.
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public String getType(Uri uri) {
            // Every document is reported as raw binary.
            return "application/octet-stream";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
