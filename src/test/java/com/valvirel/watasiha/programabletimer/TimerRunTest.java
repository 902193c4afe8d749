/*
 * Robolectric tests that run a saved list from the main screen and check what TimerService and the
 * parts it drives do with it. Each test first seeds the database with the settings row and list 0,
 * "Circuit", then starts the app through StartApp.launch. It then presses views or notification
 * actions and lets fake time pass with StartApp.advance, which fires due alarms and delivers
 * queued service starts. Assertions read the views, MyTimer's remaining time, the service's state,
 * and the shadows of media players, the vibrator, text-to-speech, notifications and history rows.
 * StartApp.reset runs after every test because the app's singletons are static and would otherwise
 * carry one test's run into the next.
 */
package com.valvirel.watasiha.programabletimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirel.watasiha.programabletimer.Timer.ResumingTimer;
import com.valvirel.watasiha.programabletimer.Timer.Time;
import com.valvirel.watasiha.programabletimer.Timer.TimerService;
import com.valvirel.watasiha.programabletimer.component_of_list.TaskValues;
import com.valvirel.watasiha.programabletimer.newcode.HistoryValues;
import com.valvirel.watasiha.programabletimer.newcode.MyTimer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Runs a list from the main screen: MainActivity's buttons drive TimerService and everything it
 * joins (MyTimer, the executors, sounds, speech, vibration, notification, history, saved state).
 */
@RunWith(RobolectricTestRunner.class)
public class TimerRunTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by launch, or directly by tests that change settings between seeding and starting the
     * app.
     */
    private MainActivity main;
    /**
     * Kept by seed so that a later updateList call can store the same tasks again under another
     * read-out pattern.
     */
    private List<TaskValues> tasks;

    @After
    public void tearDown() {
        // Drops the service, the open database and the static instances, so the next test seeds
        // and launches from nothing.
        StartApp.reset();
    }

    /** The settings row and the current list ("Circuit", id 0) as saved before the app starts. */
    private void seed(int rounds, int readOutPatternId, TaskValues... taskValues) {
        // Points MyDatabase at this application's files folder, then creates the tables, so that
        // updateList below writes rows the app will read when it launches.
        MyDatabase.setFilesDirPath(app);
        MyDatabase.getInstance().createTablesOrColumnsIfNotExist();
        tasks = Arrays.asList(taskValues);
        // Stores list 0 with its rounds, read-out pattern id and tasks; launch always passes -1 as
        // the pattern, and the speech test stores patterns 2 and 1 later.
        MyDatabase.getInstance().updateList(app, 0, "Circuit", rounds, readOutPatternId, tasks);
    }

    private void launch(int rounds, TaskValues... taskValues) {
        seed(rounds, -1, taskValues);
        main = StartApp.launch().get();
    }

    /**
     * The sixth argument is the auto-pause flag (the auto-pause test sets it true), the seventh
     * the vibration pattern id (the vibration test uses 1 and 42), and the eighth a ringtone URI
     * (the ringtone test passes a content URI).
     */
    private static TaskValues task(String name, int loop, long ms) {
        return new TaskValues(name, loop, ms, "NO BGM", "#FFFFFF", false, -1, "", -1);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        // The click handler's startService intents are only queued under Robolectric; delivering
        // them is what lets the service act on the press before the test asserts.
        main.findViewById(id).performClick();
        StartApp.deliverStartedServices();
    }

    private TimerService service() {
        return StartApp.service.get();
    }

    private long remaining() {
        // Milliseconds left in the current task, read straight from the MyTimer singleton rather
        // than from the text shown on screen.
        return MyTimer.getInstance().getRemainingTime();
    }

    private boolean highlighted(int row) {
        // The tests treat a top padding of 20 as the mark of the current task's row.
        return ((LinearLayout) main.findViewById(R.id.tasks)).getChildAt(row).getPaddingTop() == 20;
    }

    private void assertTimerButton(int label, int icon) {
        Button button = main.findViewById(R.id.timer_button);
        assertEquals(main.getString(label), button.getText().toString());
        // getCompoundDrawables returns left, top, right and bottom, so index 1 is the icon above
        // the label; the shadow gives the resource it was inflated from.
        assertEquals(icon, shadowOf(button.getCompoundDrawables()[1]).getCreatedFromResId());
    }

    private void assertShows(String name, String taskProgress, String listProgress) {
        assertEquals(name, text(R.id.currentTaskName));
        assertEquals(taskProgress, text(R.id.task_progress));
        assertEquals(listProgress, text(R.id.list_progress));
    }

    private void confirmStop() {
        // Stop only opens a confirmation dialog; pressing its positive button ends the run, and
        // idling the main looper runs the work that button posts.
        click(R.id.stop);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification ongoing() {
        // The ongoing timer notification is the one posted with id 1.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
    }

    private void pressNotification(String action) throws Exception {
        for (Notification.Action a : ongoing().actions) {
            // Sends every action whose title matches; no match sends nothing, so a wrong title
            // leaves the run as it was.
            if (action.equals(a.title.toString())) a.actionIntent.send();
        }
        // The sent PendingIntent reaches the service as a queued start, which has to be delivered
        // before any assertion.
        StartApp.deliverStartedServices();
    }

    private String centerButton() {
        // The middle action is the one whose title switches between start, pause and resume.
        return ongoing().actions[1].title.toString();
    }

    private static String title(Notification n) {
        // String.valueOf yields "null" for a missing title instead of throwing, so an assertion
        // fails with a readable value.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    private static String content(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void timerButtonNextPreviousAndStopDriveTheRun() {
        launch(2, task("Run", 2, 10000), task("Rest", 1, 5000));

        click(R.id.timer_button);
        assertTimerButton(R.string.pause, R.drawable.ic_pause_black_24dp);
        assertShows("Run", "1/2", "1/2");
        assertTrue(highlighted(0));
        assertFalse(highlighted(1));
        StartApp.advance(3000);
        // Run is 10 s long, so after 3 s of counting 10000 - 3000 = 7000 ms are left.
        assertEquals(7000, remaining());

        click(R.id.timer_button);
        assertTimerButton(R.string.resume, R.drawable.ic_play_arrow_black_24dp);
        // 7000 ms left is shown as 0:00:07.
        assertEquals("0:00:07", text(R.id.show_remaining_time));
        StartApp.advance(5000);
        // Five seconds pass while paused and the time left does not change.
        assertEquals(7000, remaining());
        click(R.id.timer_button);
        assertTimerButton(R.string.pause, R.drawable.ic_pause_black_24dp);
        StartApp.advance(2000);
        // Two more seconds of counting: 7000 - 2000 = 5000.
        assertEquals(5000, remaining());

        click(R.id.next);
        assertShows("Run", "2/2", "1/2");
        // Next moves Run from loop 1/2 to loop 2/2 and starts the full 10 s again.
        assertEquals(10000, remaining());
        click(R.id.next);
        // Rest loops only once, so its task progress is empty.
        assertShows("Rest", "", "1/2");
        assertTrue(highlighted(1));
        assertFalse(highlighted(0));

        // Within 5 s "previous" goes back a task, later it restarts the current one.
        StartApp.advance(2000);
        click(R.id.previous);
        assertShows("Run", "2/2", "1/2");
        StartApp.advance(6000);
        click(R.id.previous);
        assertShows("Run", "2/2", "1/2");
        // Six seconds into Run 2/2, previous restarts it at the full 10000 ms instead of going
        // back another task.
        assertEquals(10000, remaining());

        confirmStop();
        // After the confirmed stop the executor is idle and the timer is cleared to 0.
        assertTrue(service().isExecutorIdling());
        assertTimerButton(R.string.start, R.drawable.ic_play_arrow_black_24dp);
        assertEquals("0:00:00", text(R.id.show_remaining_time));
        assertEquals(0, remaining());
    }

    @Test
    public void countdownThenEachTaskLoopsAndTheListRoundsThenFinishTime() {
        seed(2, -1, task("A", 2, 3000), task("B", 1, 2000));
        MyDatabase.getInstance().updateValue(MyDatabase.TableNameOfSettings, MyDatabase.COUNTDOWN_DURATION_SEC, 2);
        main = StartApp.launch().get();

        long startedAt = ShadowSystem.currentTimeMillis();
        click(R.id.timer_button);
        List<String> seen = new ArrayList<>();
        for (int s = 0; s < 20; s++) {
            String now = service().isCountingDown() ? "countdown"
                    : service().isExecutorIdling() ? "idle"
                    : text(R.id.currentTaskName) + " " + text(R.id.task_progress) + " " + text(R.id.list_progress);
            // A state is recorded only when it differs from the last one, so each phase appears
            // once no matter how many seconds it lasts.
            if (seen.isEmpty() || !now.equals(seen.get(seen.size() - 1))) seen.add(now);
            StartApp.advance(1000);
        }
        // One round takes 3 s × 2 for A plus 2 s for B, which is 8 s; two rounds take 16 s, and
        // with the 2 s countdown the run ends at 18 s, inside the 20 s sampled. "B  1/2" has two
        // spaces because B's task progress is empty.
        assertEquals(Arrays.asList("countdown", "A 1/2 1/2", "A 2/2 1/2", "B  1/2", "A 1/2 2/2", "A 2/2 2/2", "B  2/2", "idle"), seen);
        // The finish time shown is the start time plus the 2 s countdown plus the 16 s of the two
        // rounds.
        assertEquals(main.getString(R.string.finish_counting) + "\n" + Time.getJoinedTimeWithoutDate(Time.getTime(startedAt + 2000 + 16000)),
                text(R.id.show_remaining_time));
        assertTimerButton(R.string.start, R.drawable.ic_play_arrow_black_24dp);

        // Stopped in the next countdown, then run without one: no countdown pulses.
        click(R.id.timer_button);
        confirmStop();
        MyDatabase.getInstance().updateValue(MyDatabase.TableNameOfSettings, MyDatabase.COUNTDOWN_DURATION_SEC, 0);
        // loadSettings reads the settings row again, so the run started next uses a countdown of
        // 0.
        MyDatabase.getInstance().loadSettings();
        click(R.id.timer_button);
        StartApp.advance(1000);
        // The pattern {0, 500} is the one the test takes as a countdown pulse; with no countdown,
        // the last pattern must differ from it.
        assertFalse(Arrays.equals(new long[]{0, 500}, shadowOf(app.getSystemService(Vibrator.class)).getPattern()));
    }

    @Test
    public void autoPauseTaskLeavesTheNextPausedUntilTheResumingAlarm() {
        // A 3 s auto pause follows each task that has the auto-pause flag, here Rest.
        myPreferences.getInstance().writeAutoPauseDurationSec(app, 3);
        launch(2, new TaskValues("Rest", 1, 2000, "NO BGM", "#FFFFFF", true, -1, "", -1), task("Jump", 2, 5000));

        click(R.id.timer_button);
        StartApp.advance(2000);
        // When Rest's 2 s are over, Jump 1/2 is loaded but held paused, and the saved running
        // state records "autoPausing".
        assertShows("Jump", "1/2", "1/2");
        assertTrue(service().isExecutorPausing());
        assertTimerButton(R.string.resume, R.drawable.ic_play_arrow_black_24dp);
        assertEquals("autoPausing", MyDatabase.getInstance().selectRunningListState().getAsString("state"));
        StartApp.advance(2000);
        assertTrue(service().isExecutorPausing());
        assertEquals(5000, remaining());

        StartApp.advance(1000);
        // At 3 s into the pause, advance fires the resuming alarm, and the delivered start resumes
        // counting.
        assertTrue(service().isCounting());
        assertTimerButton(R.string.pause, R.drawable.ic_pause_black_24dp);
        StartApp.advance(1000);
        assertEquals(4000, remaining());

        // The second round's pause: its last tick resumes the list, even before the alarm comes.
        StartApp.advance(11000);
        // Eleven seconds are Jump 1/2's remaining 4 s, Jump 2/2's 5 s and round 2's Rest of 2 s,
        // so the second auto pause has just begun.
        assertTrue(service().isExecutorPausing());
        // Moves only the clock past the 3 s pause; no alarm is fired, so it is ResumingTimer's own
        // onTick, called by reflection, that must resume the list.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        ReflectionHelpers.callInstanceMethod(ResumingTimer.getInstance(), "onTick");
        assertTrue(service().isCounting());
    }

    @Test
    public void ongoingNotificationShowsProgressAndItsButtonsActOnTheTimer() throws Exception {
        launch(2, task("Run", 2, 3000), task("Rest", 1, 2000));

        pressNotification("start");
        assertEquals("Circuit(1/2) - 1/2 - Run (1/2)", title(ongoing()));
        // The content shows the counting label and the task's full 3 s.
        assertEquals(main.getString(R.string.counting) + " : 0:00:03", content(ongoing()));
        assertEquals("pause", centerButton());
        assertTimerButton(R.string.pause, R.drawable.ic_pause_black_24dp);

        pressNotification("pause");
        assertTimerButton(R.string.resume, R.drawable.ic_play_arrow_black_24dp);
        assertEquals("resume", centerButton());
        pressNotification("resume");
        assertTrue(service().isCounting());
        pressNotification("next");
        assertEquals("Circuit(1/2) - 1/2 - Run (2/2)", title(ongoing()));
        pressNotification("previous");
        assertEquals("Circuit(1/2) - 1/2 - Run (1/2)", title(ongoing()));

        // After a stop the center button starts the list again.
        confirmStop();
        assertEquals("start", centerButton());
        pressNotification("start");
        assertTrue(service().isCounting());

        // Each round is 3 s × 2 + 2 s = 8 s, so 16 s finish both rounds; the idle notification
        // then shows only the list name and the finish time.
        StartApp.advance(16000);
        assertTrue(service().isExecutorIdling());
        assertEquals("Circuit", title(ongoing()));
        assertTrue(content(ongoing()).startsWith(main.getString(R.string.finish_counting)));
        assertEquals("start", centerButton());
    }

    private Object soundObserver() {
        // The service's sound observer, read by reflection; its MediaPlayer fields show which
        // sound is playing.
        return ReflectionHelpers.getField(service(), "newTaskListObserverSoundBGM");
    }

    private static boolean plays(MediaPlayer player, String source) {
        // A player counts only when it exists, is STARTED and has exactly the expected data
        // source.
        return player != null && shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED
                && DataSource.toDataSource(source).equals(shadowOf(player).getDataSource());
    }

    private boolean soundPlays(String field, String source) {
        return plays(ReflectionHelpers.getField(soundObserver(), field), source);
    }

    @Test
    public void eventSoundsBgmButtonAndTickNoise() throws Exception {
        String raw = "android.resource://" + app.getPackageName() + "/";
        File bgm = new File(Environment.getExternalStorageDirectory(), "music/song.mp3");
        bgm.getParentFile().mkdirs();
        assertTrue(bgm.createNewFile());
        File gong = new File(app.getFilesDir(), "gong.mp3");
        assertTrue(gong.createNewFile());
        // A tick cycle of 1 is set so that the tick noise is due on the timer's next tick.
        myPreferences.getInstance().writeTickCycle(app, 1);
        seed(2, -1, new TaskValues("Run", 2, 3000, "music/song.mp3", "#FFFFFF", false, -1, "", -1),
                new TaskValues("Rest", 1, 2000, "NO BGM", "#FFFFFF", false, -1, "content://media/internal/audio/media/9", -1),
                task("Walk", 1, 2000));
        MyDatabase.getInstance().updateValue(MyDatabase.TableNameOfSettings, MyDatabase.SOUND_START_TIMER, gong.getPath());
        MyDatabase.getInstance().updateValue(MyDatabase.TableNameOfSettings, MyDatabase.SOUND_START_TIMER_NEXT_LOOP, "content://media/internal/audio/media/7");
        main = StartApp.launch().get();

        click(R.id.timer_button);
        assertTrue(soundPlays("currentSound", raw + "raw/start"));
        StartApp.advance(1000);
        // The task's relative BGM path is looked up under external storage, so the file created
        // there must be the one playing.
        assertTrue(soundPlays("BGM", uri(bgm)));
        assertEquals("BGM ||", text(R.id.bgm_button));

        // With the BGM switched off, the tick noise sounds on the timer's next (real-time) tick.
        click(R.id.bgm_button);
        assertEquals("BGM >", text(R.id.bgm_button));
        assertFalse(soundPlays("BGM", uri(bgm)));
        Object tickNoise = ReflectionHelpers.getField(soundObserver(), "tickNoise");
        // The tick comes from a real-time timer thread, so this polls up to 30 × 100 ms, idling
        // the main looper each time, until the tick player starts.
        for (int i = 0; i < 30 && !plays(ReflectionHelpers.getField(tickNoise, "sound"), raw + R.raw.tick_low); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(plays(ReflectionHelpers.getField(tickNoise, "sound"), raw + R.raw.tick_low));
        click(R.id.bgm_button);
        assertTrue(soundPlays("BGM", uri(bgm)));

        // One round is Run 3 s × 2, Rest 2 s and Walk 2 s, which is 10 s. At 3 s Run's second loop
        // plays the next-loop sound, at 6 s Rest plays its own ringtone, at 8 s Walk, which has no
        // ringtone, plays the start-timer sound, and at 10 s round 2 plays list_start_next_loop.
        StartApp.advance(2000);
        assertTrue(soundPlays("currentSound", "content://media/internal/audio/media/7"));
        StartApp.advance(3000);
        assertTrue(soundPlays("currentSound", "content://media/internal/audio/media/9"));
        StartApp.advance(2000);
        assertTrue(soundPlays("currentSound", uri(gong)));
        StartApp.advance(2000);
        assertTrue(soundPlays("currentSound", raw + "raw/list_start_next_loop"));
    }

    @Test
    public void aTaskRingtoneReleasesTheSoundStillPlaying() {
        launch(1, task("Run", 1, 2000), new TaskValues("Rest", 1, 2000, "NO BGM", "#FFFFFF", false, -1, "content://media/internal/audio/media/9", -1));
        // Every sound now claims 5 s, so the list-start sound is still playing when Rest starts
        // after 2 s.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        click(R.id.timer_button);
        MediaPlayer listStart = ReflectionHelpers.getField(soundObserver(), "currentSound");
        StartApp.advance(2000);
        assertTrue(soundPlays("currentSound", "content://media/internal/audio/media/9"));
        // The old player has to be released, which is the END state, rather than left playing
        // under Rest's ringtone.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(listStart).getState());
    }

    @Test
    public void aRestartWithTheBgmSwitchedOffKeepsTheTickNoise() {
        myPreferences.getInstance().writeBGMON(app, false);
        launch(1, new TaskValues("Run", 1, 10000, "music/song.mp3", "#FFFFFF", false, -1, "", -1));
        click(R.id.timer_button);
        StartApp.restartStickyService();
        Object tickNoise = ReflectionHelpers.getField(soundObserver(), "tickNoise");
        // After the sticky restart with BGM off, the tick noise must again be one of MyTimer's
        // observers.
        assertTrue(((List<?>) ReflectionHelpers.getField(MyTimer.getInstance(), "observers")).contains(tickNoise));
    }

    private static String uri(File file) {
        return android.net.Uri.fromFile(file).toString();
    }

    private static String spoken() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The text last sent to synthesizeToFile, with runs of whitespace collapsed to single
        // spaces.
        return shadowOf(tts).getLastSynthesizeToFileText().replaceAll("\\s+", " ").trim();
    }

    @Test
    public void speaksPlainPhrasesCustomPatternAndRemainingTime() {
        // Five past the hour, for the current time read out at the end.
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(ShadowSystem.currentTimeMillis());
        // Adding 65 minus the current minute always lands on minute 5 of an hour; at minute 20,
        // for example, 45 minutes are added.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(65 - now.get(Calendar.MINUTE)));
        launch(2, task("Run", 2, 12000), task("Rest", 1, 3000));
        // The shadow does not report initialization by itself, so the test reports success to let
        // the app speak.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);

        click(R.id.timer_button);
        assertEquals("start Run. 12 seconds . 2 times", spoken());
        // The read-out pattern speaks each second below 11 s, but not in a task's first 5 s.
        StartApp.advance(4000);
        assertEquals("start Run. 12 seconds . 2 times", spoken());
        StartApp.advance(1000);
        // Five seconds into Run's 12 s, 7 s are left, and 7 is below 11, so it is spoken.
        assertEquals("7", spoken());
        StartApp.advance(1000);
        assertEquals("6", spoken());

        // The list's custom pattern 2 reads "#nm,#rt left".
        confirmStop();
        MyDatabase.getInstance().updateList(app, 0, "Circuit", 2, 2, tasks);
        click(R.id.timer_button);
        // 24 s is Run's two loops of 12 s.
        assertEquals("Run, 24 seconds left", spoken());

        // Pattern 1 reads the current time, its minutes in two digits.
        confirmStop();
        MyDatabase.getInstance().updateList(app, 0, "Circuit", 2, 1, tasks);
        click(R.id.timer_button);
        now.setTimeInMillis(ShadowSystem.currentTimeMillis());
        assertEquals(String.format("%02d:05", now.get(Calendar.HOUR_OF_DAY)), spoken());
    }

    @Test
    public void vibratesByPatternAndHonoursTheSwitch() {
        // Rest names a vibration pattern that does not exist: its start falls back to the default.
        launch(2, new TaskValues("Run", 2, 3000, "NO BGM", "#FFFFFF", false, 1, "", -1),
                new TaskValues("Rest", 1, 2000, "NO BGM", "#FFFFFF", false, 42, "", -1));
        Vibrator vibrator = app.getSystemService(Vibrator.class);

        click(R.id.timer_button);
        assertTrue(shadowOf(vibrator).isVibrating());
        // Run names pattern 1, whose start vibrates with this longer pattern.
        assertTrue(Arrays.equals(new long[]{0, 1000, 200, 200, 200, 200, 200}, shadowOf(vibrator).getPattern()));
        click(R.id.next);
        click(R.id.next);
        // Two presses of next pass Run 2/2 and start Rest, whose pattern 42 falls back to {0,
        // 1000}.
        assertTrue(Arrays.equals(new long[]{0, 1000}, shadowOf(vibrator).getPattern()));
        click(R.id.timer_button);
        // Pressing the timer button here pauses Rest, which vibrates {0, 100}.
        assertTrue(Arrays.equals(new long[]{0, 100}, shadowOf(vibrator).getPattern()));

        confirmStop();
        assertFalse(shadowOf(vibrator).isVibrating());
        MyDatabase.getInstance().updateValue(MyDatabase.TableNameOfSettings, MyDatabase.vibration, 0);
        // The vibration setting is set to 0 and reloaded, so the next start counts without
        // vibrating.
        MyDatabase.getInstance().loadSettings();
        click(R.id.timer_button);
        assertTrue(service().isCounting());
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void historyRowsForStartPauseResumeSkipEndAndStop() {
        launch(2, task("Run", 2, 3000), task("Rest", 1, 2000));

        click(R.id.timer_button);
        StartApp.advance(1000);
        click(R.id.timer_button);
        click(R.id.timer_button);
        // These 2 s end Run 1/2, which adds the "end\ntimer" row before next skips a task.
        StartApp.advance(2000);
        click(R.id.next);
        confirmStop();

        List<String> events = new ArrayList<>();
        HistoryValues pause = null;
        for (HistoryValues row : MyDatabase.getInstance().readHistory(0, 50)) {
            // The rows read can contain nulls, which are skipped.
            if (row == null) continue;
            events.add(row.getEvent());
            if ("pause".equals(row.getEvent())) pause = row;
        }
        // containsAll checks which events were written, not the order they were written in.
        assertTrue(events.toString(), events.containsAll(Arrays.asList(
                "start\nlist", "start\ntimer", "pause", "resume", "end\ntimer", "skip\nnext", "stop")));
        assertEquals("Circuit\n1/2 - 1/2", pause.getListName());
        assertEquals("Run\n1/2", pause.getTaskName());
        // The pause came 1 s into the 3 s task, so 0:00:02 was left.
        assertEquals("0:00:02", pause.getRemainingTime());
    }

    @Test
    public void stickyRestartRestoresTheSavedRun() throws Exception {
        launch(2, task("Run", 2, 10000), task("Rest", 1, 5000));
        click(R.id.timer_button);
        // 13 s are Run 1/2's 10 s plus 3 s of Run 2/2, which leaves 7000 ms to restore.
        StartApp.advance(13000);

        StartApp.restartStickyService();
        assertTrue(service().isCounting());
        assertEquals("Run", service().getCurrentTaskName());
        assertEquals("2/2", service().getCurrentTask().getProgress());
        assertEquals(7000, remaining());
        StartApp.advance(2000);
        assertEquals(5000, remaining());

        pressNotification("pause");
        StartApp.advance(3000);
        StartApp.restartStickyService();
        // Pausing via the notification and then waiting 3 s before the restart must restore a
        // paused run with the same 5000 ms left.
        assertTrue(service().isExecutorPausing());
        assertEquals(main.getString(R.string.resume), service().getTimerButtonLabel());
        assertEquals(5000, remaining());
        pressNotification("resume");
        StartApp.advance(1000);
        assertTrue(service().isCounting());
        // Counting resumes from 5000 ms, and 1 s later 4000 ms are left.
        assertEquals(4000, remaining());
    }
}
