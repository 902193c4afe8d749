package com.valvirel.watasiha.programabletimer;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirel.watasiha.programabletimer.Timer.TimerService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app the way Android would, with Robolectric as the host, prints what the main screen
 * shows and writes target/main-screen.png:  mvn -q clean test -Dtest=StartApp
 * <p>
 * The host's part: TimerService is created and started with the intent MainActivity sends, and its
 * binder is handed to whoever binds it. Android creates the service after the activity asks for
 * it; here that happens just before the activity resumes, because Robolectric delivers the binding
 * while the activity resumes. Media players are told that every sound has a length, as the media
 * system would tell them. Tests start the app through {@link #launch()} too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    public static ServiceController<TimerService> service;

    public static ActivityController<MainActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).create();
        service = Robolectric.buildService(TimerService.class, new Intent(app, TimerService.class)).create().startCommand(0, 1);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TimerService.class), service.get().onBind(null));
        main.start().postCreate(null).resume().visible();
        deliverStartedServices();
        return main;
    }

    /**
     * Hands every intent sent to startService or startForegroundService to the running service's
     * onStartCommand, as the system does, then runs what the main looper has due.
     */
    public static void deliverStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            service.withIntent(intent).startCommand(0, 1);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets time pass a second at a time, as the system would: the main looper runs what falls due,
     * each due alarm is fired (its PendingIntent sent), and the services it starts get their
     * onStartCommand. The timer's own ticks come from a java.util.Timer thread in real time.
     */
    public static void advance(long ms) {
        AlarmManager alarmManager = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        for (long passed = 0; passed < ms; passed += 1000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(1000, ms - passed)));
            ShadowAlarmManager.ScheduledAlarm alarm;
            while ((alarm = shadowOf(alarmManager).peekNextScheduledAlarm()) != null
                    && alarm.getTriggerAtMs() <= ShadowSystem.currentTimeMillis()) {
                shadowOf(alarmManager).fireAlarm(alarm);
                deliverStartedServices();
            }
        }
    }

    /**
     * The app keeps its database connection and its timers in static singletons; each Robolectric
     * test has a fresh files folder, so these are dropped after every test.
     */
    public static void reset() {
        if (service != null) {
            service.destroy();
            service = null;
        }
        // A service destroyed during the test (pauseMain) closed it already; it may be open again.
        SQLiteDatabase db = ReflectionHelpers.getStaticField(MyDatabase.class, "sqLiteDatabase");
        if (db != null && db.isOpen()) db.close();
        for (Class<?> c : new Class<?>[]{MyDatabase.class, com.valvirel.watasiha.programabletimer.newcode.MyTimer.class,
                com.valvirel.watasiha.programabletimer.Timer.ResumingTimer.class, com.valvirel.watasiha.programabletimer.newcode.RunningListState.class,
                TimerSubInfoMenu.class, Backup.class}) {
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        // The file browser keeps the folder it last showed, which lies in this test's storage.
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(StartApp.class.getClassLoader(),
                "com.valvirel.watasiha.programabletimer.dialog.SdCardExplore.Explore"), "instance", null);
        ListActivity.command = null;
    }

    @After
    public void tearDown() {
        reset();
    }

    @Test
    public void start() throws Exception {
        MainActivity main = launch().get();
        System.out.println("List: " + text(main, R.id.lists_name) + "   " + text(main, R.id.total_time));
        LinearLayout tasks = main.findViewById(R.id.tasks);
        for (int i = 0; i < tasks.getChildCount(); i++) {
            System.out.println("  task " + (i + 1) + ": " + ((TextView) tasks.getChildAt(i).findViewById(R.id.name_time_view)).getText().toString().replace('\n', ' '));
        }
        System.out.println("Remaining time: " + text(main, R.id.show_remaining_time));
        System.out.println("Timer button: " + text(main, R.id.timer_button));
        View root = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getPath());
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * The system kills the app's process and restarts TimerService, a START_STICKY service, with a
     * null intent and no activity running.
     */
    public static void restartStickyService() {
        reset();
        service = Robolectric.buildService(TimerService.class).create();
        service.get().onStartCommand(null, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * MainActivity goes behind another screen as the system would: its unbind was the last one,
     * so the service's onUnbind runs, and a service that stopped itself there is destroyed.
     */
    public static void pauseMain(ActivityController<MainActivity> main) {
        main.pause().stop();
        Application app = RuntimeEnvironment.getApplication();
        service.get().onUnbind(new Intent(app, TimerService.class));
        if (shadowOf(service.get()).isStoppedBySelf()) {
            service.destroy();
            service = null;
        }
    }

    /**
     * MainActivity comes back to the front; a service that was destroyed is created anew for the
     * start and the bind it sends, as in {@link #launch()}.
     */
    public static void resumeMain(ActivityController<MainActivity> main) {
        Application app = RuntimeEnvironment.getApplication();
        if (service == null) {
            service = Robolectric.buildService(TimerService.class, new Intent(app, TimerService.class)).create();
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TimerService.class), service.get().onBind(null));
        }
        main.restart().resume();
        deliverStartedServices();
    }
}
