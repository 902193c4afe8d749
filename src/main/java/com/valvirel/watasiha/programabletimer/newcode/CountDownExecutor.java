/*
 * Runs a one-task countdown list before a real task list, then hands over to it. start saves the
 * position the task list should begin from, rewinds the countdown and attaches the countdown
 * observer to MyTimer. finish starts the task list at that saved position and makes it the
 * service's executor. A raw silent clip plays for the span of the countdown and is released on
 * finish, stop or destroy.
 */
package com.valvirel.watasiha.programabletimer.newcode;

import android.media.MediaPlayer;

import com.valvirel.watasiha.programabletimer.R;
import com.valvirel.watasiha.programabletimer.SettingActivity;
import com.valvirel.watasiha.programabletimer.Timer.TimerService;

public class CountDownExecutor extends Executor {
    private TaskListExecutor taskListExecutor;
    private CountdownObserver countdownObserver;
    private MediaPlayer silent_sound;
    private int taskIndex;
    private int repeated;
    private int index;
    private TimerService timerService;


    public CountDownExecutor(TimerService service, CountdownObserver countdownObserver, TaskListExecutor taskListExecutor) {
        this.taskListExecutor = taskListExecutor;
        this.countdownObserver = countdownObserver;
        this.timerService = service;

        // MyTimer is registered as a task list observer of this executor; this is separate from
        // the countdown observer, which listens to MyTimer's ticks.
        addObserver(MyTimer.getInstance());
        taskList = new TaskList();
        taskList.setName("Countdown");
        taskList.setLoopNum(1);
        taskList.setSize(1);

        taskList.addTask(
                new Task("Countdown", 1, SettingActivity.countdown_duration_sec * 1000, null,
                        "#FFFFFF", false, -1, "", -1));
    }

    @Override
    public void start(int repeated, int index, int taskIndex) {
        taskList.setProgress(0, 0, 0);
        // The setting is read on each start, so a changed countdown length applies next time, e.g.
        // 5 seconds becomes 5000 ms.
        taskList.getCurrentTask().setTime(SettingActivity.countdown_duration_sec * 1000);
        super.start(repeated, index, taskIndex);

        // Removing before adding keeps the observer registered only once, even after repeated
        // starts.
        MyTimer.getInstance().removeObserver(countdownObserver);
        MyTimer.getInstance().addObserver(countdownObserver);
        this.repeated = repeated;
        this.index = index;
        this.taskIndex = taskIndex;

        startSilentSound();
    }

    @Override
    public void finish() {
        super.finish();
        // The saved arguments are only used here; the base start does not read them for the
        // countdown itself.
        taskListExecutor.start(repeated, index,  taskIndex);
        timerService.setExecutor(taskListExecutor);
        MyTimer.getInstance().removeObserver(countdownObserver);
        releaseSilentSound();
    }

    /**
     * A stop during the countdown detaches the countdown observer and releases the player, as
     * finish does; the next start adds them again.
     */
    @Override
    public void stop() {
        super.stop();
        MyTimer.getInstance().removeObserver(countdownObserver);
        releaseSilentSound();
    }

    @Override
    public void destroy() {
        super.destroy();
        MyTimer.getInstance().removeObserver(countdownObserver);
        releaseSilentSound();
    }


    private void startSilentSound() {
        releaseSilentSound();
        silent_sound = MediaPlayer.create(timerService, R.raw.silent);
        silent_sound.start();
    }

    private void releaseSilentSound() {
        if (silent_sound != null) {
            silent_sound.release();
            silent_sound = null;
        }
    }
}
