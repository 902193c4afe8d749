/*
 * Robolectric tests that drive the app through its screens, its widget provider and its broadcast
 * receivers, then check what the database, the timer service, the shadow alarm manager and the
 * shadow widget manager hold afterwards. Each test first calls launch, which keeps the main
 * screen's controller, and open starts the screen that a main-screen button asks for. alarmAt
 * finds armed alarms by the "command" extra of their intents, and the minuteOfDay and midnight
 * helpers turn reserved start minutes into expected trigger times. placeWidget stores the
 * WidgetConfig screen in a field, and the swipe and tap helpers that follow it act on that screen.
 * tearDown calls StartApp.reset after every test.
 */
package com.valvirel.watasiha.programabletimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.google.android.gms.ads.AdView;
import com.valvirel.watasiha.programabletimer.newcode.MyTimer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

/** History, reservations and their alarm, the widget, the receivers and the ads banner. */
@RunWith(RobolectricTestRunner.class)
public class HistoryReserveWidgetTest {
    /**
     * One minute in milliseconds, used to turn minute-of-day values into alarm trigger times.
     */
    private static final long MINUTE = 60000L;
    /**
     * Used for system services, broadcasts and for reading activities started from outside an
     * activity, such as from the service or the widget.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by launch; open, and the tests that pause the main screen, need launch to have run
     * first.
     */
    private ActivityController<MainActivity> mainController;
    private MainActivity main;
    /**
     * The WidgetConfig screen started by the latest placeWidget call, which swipeLeft and tapList
     * then act on.
     */
    private WidgetConfig config;

    @After
    public void tearDown() {
        StartApp.reset();
    }

    private void launch() {
        // Keeps both the controller, so tests can pause or stop the main screen, and the activity
        // itself.
        mainController = StartApp.launch();
        main = mainController.get();
    }

    /** Clicks a main-screen button and starts the screen it asks for, as the system would. */
    private <T extends Activity> ActivityController<T> open(int buttonId, Class<T> cls) {
        // Reads the intent from the main screen's queue and asserts its target class, so a button
        // that opens the wrong screen fails here rather than later.
        main.findViewById(buttonId).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Building from the captured intent carries its extras over, and setup runs the create,
        // start and resume steps.
        return Robolectric.buildActivity(cls, intent).setup();
    }

    private static void idle() {
        // Runs every task queued on the main looper; clicks whose effects are posted need this
        // before any assert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String cell(TableLayout table, int row, int id) {
        // Row 0 is the header row, so data rows start at index 1.
        return ((TextView) table.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void historyShowsNewestFirstInPagesOf100AndClearsAfterConfirmation() {
        launch();
        // Entry i holds i seconds of remaining time, and the clock moves one second before each
        // insert so that every entry gets its own time; entry 150 is the only "stop".
        for (int i = 1; i <= 150; i++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            StartApp.service.get().insertHistory(i * 1000L, i == 150 ? "stop" : "pause");
        }
        HistoryActivity history = open(R.id.history, HistoryActivity.class).get();
        TableLayout table = history.findViewById(R.id.values);
        // 101 children are the header plus a first page of 100 entries.
        assertEquals(101, table.getChildCount());
        assertEquals(history.getString(R.string.event), cell(table, 0, R.id.event));
        assertEquals("stop", cell(table, 1, R.id.event));
        // The newest entry is i = 150, so 150 s shows as 0:02:30.
        assertEquals("0:02:30", cell(table, 1, R.id.remaining_time));
        assertEquals("1 - 10 m", cell(table, 1, R.id.list_name).split("\n")[0]);
        // Row 100 holds the 100th newest entry, i = 51, so it shows 0:00:51.
        assertEquals("0:00:51", cell(table, 100, R.id.remaining_time));
        // the striped rows' text stays readable on the red "stop" and black "pause" cells
        for (int row : new int[]{1, 3}) {
            TextView event = table.getChildAt(row).findViewById(R.id.event);
            assertTrue(ColorUtils.calculateContrast(event.getCurrentTextColor(), ((ColorDrawable) event.getBackground()).getColor()) >= 3);
        }

        history.findViewById(R.id.older).performClick();
        idle();
        // The older page holds the remaining 50 entries, i = 50 down to 1, plus the header.
        assertEquals(51, table.getChildCount());
        assertEquals("0:00:50", cell(table, 1, R.id.remaining_time));
        assertEquals("0:00:01", cell(table, 50, R.id.remaining_time));
        history.findViewById(R.id.older).performClick();
        idle();
        // Asking for an older page while on the last one leaves the table as it is.
        assertEquals(51, table.getChildCount());

        history.findViewById(R.id.newer).performClick();
        idle();
        assertEquals(101, table.getChildCount());
        assertEquals("0:02:30", cell(table, 1, R.id.remaining_time));

        // Tapping No must leave all 150 entries in the database.
        history.findViewById(R.id.clear).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(150, MyDatabase.getInstance().getHistorySize());
        history.findViewById(R.id.clear).performClick();
        confirm();
        // After clearing, even the header row is gone.
        assertEquals(0, table.getChildCount());
        assertEquals(0, MyDatabase.getInstance().getHistorySize());
    }

    /** When the alarm carrying this command to TimerService is armed, or -1. */
    private long alarmAt(String command) {
        // Looks at every alarm in the shadow AlarmManager and reads the intent saved in its
        // PendingIntent; the first one whose "command" matches gives the trigger time.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (command.equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("command"))) {
                return alarm.getTriggerAtMs();
            }
        }
        return -1;
    }

    /**
     * Fills the open reservation dialog (time; category and list by position, or -1 to leave them;
     * weekdays to toggle, 0 = Sunday) and taps OK.
     */
    private static void fillReservation(int hour, int minute, int category, int list, int... days) {
        // The reservation dialog is captured first, because the time picker it opens then becomes
        // the latest dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.startTime).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // With -1 both spinners are left alone; otherwise idling after the category choice lets
        // the work it posts run before the list position is chosen.
        if (category >= 0) {
            ((Spinner) dialog.findViewById(R.id.category)).setSelection(category);
            idle();
            ((Spinner) dialog.findViewById(R.id.list)).setSelection(list);
            idle();
        }
        LinearLayout dayBoxes = dialog.findViewById(R.id.repeatButtons);
        // Each index toggles the day box at that position, so passing a day that is already on
        // turns it off.
        for (int day : days) {
            dayBoxes.getChildAt(day).performClick();
        }
        dialog.findViewById(R.id.ok).performClick();
    }

    @Test
    public void reservationIsAddedEditedSwitchedAndDeleted() {
        launch();
        ReserveActivity reserve = open(R.id.reservation, ReserveActivity.class).get();
        reserve.findViewById(R.id.addItem).performClick();
        // Sets 23:30, category 1 and list 0, and turns on Monday (1) and Wednesday (3).
        fillReservation(23, 30, 1, 0, 1, 3);
        LinearLayout items = reserve.findViewById(R.id.items);
        assertEquals(1, items.getChildCount());
        TextView row = items.getChildAt(0).findViewById(R.id.tv);
        assertEquals("Single Timers (hour):  1h\n23:30\nMon, Wed, ", row.getText().toString());
        TextView next = reserve.findViewById(R.id.next);
        // The next-run line shows the time in 12-hour form, 11:30 PM, while the row shows 23:30.
        assertTrue(next.getText().toString().startsWith("next\nSingle Timers (hour):  1h\n11:30 PM"));

        row.performClick();
        // Toggling 3 again turns Wednesday off, so only Monday stays on; category 2 and list 1
        // give "2m".
        fillReservation(7, 5, 2, 1, 3);
        assertEquals("Single Timers (minute):  2m\n07:05\nMon, ", row.getText().toString());
        // Editing only the time keeps the reservation's list.
        row.performClick();
        fillReservation(8, 0, -1, -1);
        assertEquals("Single Timers (minute):  2m\n08:00\nMon, ", row.getText().toString());
        ReserveItem stored = MyDatabase.getInstance().selectReservedItems().get(0);
        // The start time is stored as minutes from midnight: 08:00 gives 480.
        assertEquals(8 * 60, stored.getStartTime());
        assertTrue(stored.getRepeatDow(1) && !stored.getRepeatDow(3));

        ((Switch) items.getChildAt(0).findViewById(R.id.enable)).performClick();
        assertFalse(MyDatabase.getInstance().selectReservedItems().get(0).isEnable());
        assertEquals("next\n", next.getText().toString());
        assertEquals(-1, alarmAt("receiveReservedAlarm"));

        items.getChildAt(0).findViewById(R.id.delete).performClick();
        // Deleting needs the confirmation dialog.
        confirm();
        assertEquals(0, items.getChildCount());
        assertTrue(MyDatabase.getInstance().selectReservedItems().isEmpty());
    }

    private static Calendar today() {
        Calendar calendar = Calendar.getInstance();
        // Uses the shadow clock, so the calendar follows the test's simulated time and the default
        // time zone.
        calendar.setTimeInMillis(ShadowSystem.currentTimeMillis());
        return calendar;
    }

    /** Local time of day in minutes (Robolectric's clock starts at the epoch, whatever the host's time zone). */
    private static int minuteOfDay() {
        // For example, 13:45 gives 13 * 60 + 45 = 825.
        return today().get(Calendar.HOUR_OF_DAY) * 60 + today().get(Calendar.MINUTE);
    }

    private static long midnight() {
        // Subtracts the elapsed minutes, seconds and milliseconds of the local day; at
        // 00:05:30.250 it takes away 300000 + 30000 + 250 ms.
        return ShadowSystem.currentTimeMillis() - minuteOfDay() * MINUTE - today().get(Calendar.SECOND) * 1000L - today().get(Calendar.MILLISECOND);
    }

    @Test
    public void dueReservationStartsItsListDropsTheOneTimeOneAndArmsTheNext() {
        launch();
        ActivityController<ReserveActivity> reserve = open(R.id.reservation, ReserveActivity.class);
        reserve.get().findViewById(R.id.addItem).performClick();
        int now = minuteOfDay();
        // Sets no weekday, which makes it a one-time reservation two minutes ahead, for list "2m"
        // (category 2, list 1).
        fillReservation(now / 60, now % 60 + 2, 2, 1);
        reserve.get().findViewById(R.id.addItem).performClick();
        // A second reservation ten minutes ahead, for category 1 list 0, repeating on all seven
        // days.
        fillReservation(now / 60, now % 60 + 10, 1, 0, 0, 1, 2, 3, 4, 5, 6);
        // Both screens are stopped, so the reservation comes due with the app in the background.
        reserve.pause().stop();
        mainController.pause().stop();
        // The start of the current minute today; the expected alarms are offsets from it.
        long at = midnight() + now * MINUTE;
        // Only the earlier reservation, at +2 minutes, is expected to be armed.
        assertEquals(at + 2 * MINUTE, alarmAt("receiveReservedAlarm"));

        StartApp.advance(2 * MINUTE);
        assertEquals("2m", StartApp.service.get().getListName());
        assertFalse(StartApp.service.get().isExecutorIdling());
        // When the reservation comes due, the app starts the main screen from outside an activity,
        // so the intent is queued on the application.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        MainActivity shown = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        assertEquals("2m", ((TextView) shown.findViewById(R.id.lists_name)).getText().toString());
        // The one-time reservation has been removed and the repeating one is kept.
        assertEquals(1, MyDatabase.getInstance().selectReservedItems().size());
        // The next reservation alarm now points at the +10 minute one.
        assertEquals(at + 10 * MINUTE, alarmAt("receiveReservedAlarm"));

        // due while the main screen is open: it shows the reserved list running
        StartApp.advance(8 * MINUTE);
        // The reservation comes due while the shown screen is open, and that screen must show the
        // list the service is now running.
        assertEquals(StartApp.service.get().getListName(), ((TextView) shown.findViewById(R.id.lists_name)).getText().toString());
        // The timer button reads "pause", which means the timer is running.
        assertEquals(shown.getString(R.string.pause), ((TextView) shown.findViewById(R.id.timer_button)).getText().toString());
    }

    /** Places a widget as the launcher would: the provider is bound, then WidgetConfig is started for it. */
    private int placeWidget() {
        // The shadow manager binds the provider and gives a new widget id, which is then passed to
        // WidgetConfig in the configure intent.
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(NewAppWidget.class, R.layout.new_app_widget);
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(app, WidgetConfig.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        config = Robolectric.buildActivity(WidgetConfig.class, configure).setup().get();
        return id;
    }

    private static void swipeLeft(Activity activity) {
        // Goes from x 600 to x 100 along y 300 within 100 ms, a quick leftward fling.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 600, 300, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_MOVE, 400, 300, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 80, MotionEvent.ACTION_MOVE, 200, 300, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 100, 300, 0));
    }

    private static void tapList(Activity config, String label) {
        LinearLayout lists = config.findViewById(R.id.timer_lists);
        for (int i = 0; i < lists.getChildCount(); i++) {
            // Compares each button's text with the label and clicks the first match.
            if (label.contentEquals(((Button) lists.getChildAt(i)).getText())) {
                lists.getChildAt(i).performClick();
                return;
            }
        }
        // Fails with the missing label, so a wrong category shows up clearly.
        throw new AssertionError("no list " + label);
    }

    private TextView widgetButton(int id) {
        // Reads the view the shadow widget manager last rendered for this id.
        return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id).findViewById(R.id.wButton);
    }

    @Test
    public void placedWidgetIsLinkedByCategorySwipeOrTapShowsItsListOrDeletedAndIsDropped() {
        launch();
        int swiped = placeWidget();
        // The swipe moves to the category holding "2h", and tapping that list finishes
        // configuration with RESULT_OK.
        swipeLeft(config);
        tapList(config, "2h");
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        assertTrue(config.isFinishing());
        assertEquals("2h", widgetButton(swiped).getText().toString());

        int tapped = placeWidget();
        // This widget picks its category through the action-bar picker instead, taking row 2 and
        // then list "1m".
        config.getSupportActionBar().getCustomView().performClick();
        LinearLayout categories = ShadowDialog.getLatestDialog().findViewById(R.id.items);
        categories.getChildAt(2).findViewById(R.id.name).performClick();
        tapList(config, "1m");
        assertEquals("1m", widgetButton(tapped).getText().toString());
        assertEquals(Color.WHITE, widgetButton(tapped).getCurrentTextColor());
        // The white label must keep a contrast ratio of at least 3 on the button's background.
        assertTrue(ColorUtils.calculateContrast(Color.WHITE, ((ColorDrawable) widgetButton(tapped).getBackground()).getColor()) >= 3);

        int listId = MyDatabase.getInstance().getListIdForWidget(tapped);
        // The list is deleted through the database and not through a screen, yet the linked widget
        // still turns into a red "deleted"; the other widget keeps "2h".
        assertTrue(MyDatabase.getInstance().deleteList(listId, StartApp.service.get()));
        assertEquals("deleted", widgetButton(tapped).getText().toString());
        assertEquals(Color.RED, widgetButton(tapped).getCurrentTextColor());
        assertEquals("2h", widgetButton(swiped).getText().toString());
        // A tap on a widget whose list is gone only says so.
        widgetButton(tapped).performClick();
        // The tap queues the main screen, and only building it shows the not_exist toast with the
        // timer left idle.
        Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        assertEquals(app.getString(R.string.not_exist), ShadowToast.getTextOfLatestToast());
        assertTrue(StartApp.service.get().isExecutorIdling());

        // The deletion broadcast is passed straight to the provider, which removes the widget id
        // from the database and leaves the other widget in place.
        new NewAppWidget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, tapped));
        assertEquals(1, MyDatabase.getInstance().getWidgetIds().size());
        assertEquals(swiped, (int) MyDatabase.getInstance().getWidgetIds().get(0));
    }

    @Test
    public void widgetButtonsCompressRelinkAndStartTheList() {
        launch();
        int id = placeWidget();
        swipeLeft(config);
        tapList(config, "2h");
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);

        // Compress opens the list screen with a dialog whose message holds the linked list's name
        // on its own line.
        widget.findViewById(R.id.compress).performClick();
        ActivityController<ListActivity> list = Robolectric.buildActivity(ListActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.message);
        assertTrue(message.getText().toString().contains("\n2h\n"));
        // START at the preset 50 %: the list screen, opened alone, opens the main screen to run it.
        ShadowDialog.getLatestDialog().findViewById(R.id.start).performClick();
        // Started alone from the widget, the list screen finishes and queues the main screen,
        // which is the one that runs the list.
        assertTrue(list.get().isFinishing());
        list.pause().stop();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, opened).setup();
        idle();
        assertFalse(StartApp.service.get().isExecutorIdling());
        assertEquals("2h", StartApp.service.get().getListName());
        // At the preset 50 %, the remaining time is half of the linked list's first task.
        assertEquals(MyDatabase.getInstance().getTaskValues(MyDatabase.getInstance().getListIdForWidget(id)).get(0).getTime() / 2, MyTimer.getInstance().getRemainingTime());
        // The timer is stopped before the relink and start steps below.
        StartApp.service.get().stopTimer();

        widget.findViewById(R.id.update_link).performClick();
        // update_link opens WidgetConfig again, and choosing "3h" there relinks the same widget
        // id.
        WidgetConfig relink = Robolectric.buildActivity(WidgetConfig.class, shadowOf(app).getNextStartedActivity()).setup().get();
        tapList(relink, "3h");
        assertTrue(relink.isFinishing());
        assertEquals("3h", widgetButton(id).getText().toString());

        // A tap on the button queues the main screen, which starts the linked list.
        widgetButton(id).performClick();
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
        MainActivity fromWidget = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        idle();
        assertFalse(StartApp.service.get().isExecutorIdling());
        assertEquals("3h", ((TextView) fromWidget.findViewById(R.id.lists_name)).getText().toString());
    }

    @Test
    public void bootTimeDateZoneAndPackageReplacedRearmTheAlarms() {
        launch();
        ReserveItem item = new ReserveItem();
        // The reservation is for the current list, 30 minutes from now, and is stored through the
        // database directly.
        item.setListId(MyDatabase.getInstance().getCurrentListId());
        item.setStartTime(minuteOfDay() + 30);
        assertTrue(MyDatabase.getInstance().insert(item));
        main.findViewById(R.id.timer_button).performClick();
        // Delivers the service start caused by the button, so the finish and read-out alarms are
        // armed before they are recorded.
        StartApp.deliverStartedServices();
        long finish = alarmAt("receiveAlarm");
        long readOut = alarmAt("readOutRemainingTimeAlarm");
        assertTrue(finish > 0 && readOut > 0);
        AlarmManager alarmManager = app.getSystemService(AlarmManager.class);
        for (String action : new String[]{Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_TIME_CHANGED,
                Intent.ACTION_TIMEZONE_CHANGED, Intent.ACTION_DATE_CHANGED, Intent.ACTION_MY_PACKAGE_REPLACED}) {
            // getNextScheduledAlarm removes each alarm it returns, so the empty loop leaves the
            // shadow with no alarms at all.
            while (shadowOf(alarmManager).getNextScheduledAlarm() != null) {
                // the system has dropped every alarm
            }
            // Scoped to the app's own package so that its manifest receiver gets it.
            app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()));
            idle();
            StartApp.deliverStartedServices();
            // The reservation alarm must come back at midnight plus its start minute, the finish
            // alarm at exactly its old time, and the read-out alarm no earlier than before.
            assertEquals(action, midnight() + item.getStartTime() * MINUTE, alarmAt("receiveReservedAlarm"));
            assertEquals(action, finish, alarmAt("receiveAlarm"));
            assertTrue(action, alarmAt("readOutRemainingTimeAlarm") >= readOut);
        }
        // The handling of these broadcasts also queued a start of the main screen.
        Intent relaunch = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
    }

    private static View banner(Activity activity) {
        FrameLayout container = activity.findViewById(R.id.ad_view_container);
        // Walks the container from the last child to the first, returning the last visible AdView
        // or null when there is none.
        for (int i = container.getChildCount() - 1; i >= 0; i--) {
            if (container.getChildAt(i) instanceof AdView && container.getChildAt(i).getVisibility() == View.VISIBLE) {
                return container.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void adsBannerShowsAfterExpiryHidesFor15MinutesAfterAClickAndReviewOpensTheStore() {
        // Ads are turned off until one hour from now, set before launch so that the main screen
        // reads it.
        myPreferences.getInstance().writeRemoveAdsExpire(app, ShadowSystem.currentTimeMillis() + 60 * MINUTE);
        launch();
        assertEquals(null, banner(main));
        // idleFor moves the clock forward an hour and runs the delayed tasks, after which the
        // banner must be visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(60));
        View ad = banner(main);
        assertNotNull(ad);

        ad.performClick();
        assertEquals(View.GONE, ad.getVisibility());
        // A click hides the banner and moves the expiry to exactly 15 minutes from now.
        assertEquals(ShadowSystem.currentTimeMillis() + 15 * MINUTE, myPreferences.getInstance().readRemoveAdsExpire(app));
        HistoryActivity history = open(R.id.history, HistoryActivity.class).get();
        // The history screen, opened within those 15 minutes, has no banner until that time has
        // passed.
        assertEquals(null, banner(history));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        assertNotNull(banner(history));

        history.findViewById(R.id.write_review).performClick();
        Intent store = shadowOf(history).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Review opens the store page built from the app's package name.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + app.getPackageName()), store.getData());
    }
}
