/*
 * Base timer executor whose public commands pass the task list and observers to the current state
 * object, then switch to the next state. start and resume lead to counting, pause to pausing, and
 * finish, stop and destroy back to idling. Subclasses set taskList and may override the two hooks
 * to choose loop restarts and auto pauses.
 */
package com.valvirel.watasiha.programabletimer.newcode;

import com.valvirel.watasiha.programabletimer.MainActivity;
import com.valvirel.watasiha.programabletimer.newcode.states.CountingState;
import com.valvirel.watasiha.programabletimer.newcode.states.ExecutorState;
import com.valvirel.watasiha.programabletimer.newcode.states.IdlingState;
import com.valvirel.watasiha.programabletimer.newcode.states.PausingState;

import java.util.ArrayList;

public abstract class Executor {
    protected TaskList taskList;
    protected ArrayList<TaskListObserver> observers;

    private IdlingState idlingState = new IdlingState();
    private CountingState countingState = new CountingState();
    private PausingState pausingState = new PausingState();
    private ExecutorState state = idlingState;

    Executor() { }

    /**
     * The arguments are not read here; subclasses keep them. The old state handles the start
     * before the switch to counting, and the counting state then begins the first task.
     */
    public void start(int repeated, int index, int taskIndex) {
        state.start(taskList, observers);
        state = countingState;
        start();
    }

    /**
     * When the hook reports the end of the list, the next loop is begun instead of the next task.
     */
    protected void start() {
        if (reachedTheBottom()) {
            state.startNextLoop(taskList, observers);
        } else {
            state.startNext(taskList, observers);
        }
    }

    public void next() {
        for (TaskListObserver o : observers) { o.onFinishTask(taskList);    }
        // The pause flag is taken from the finished task before getNextTask is asked for a
        // successor.
        boolean isPause = taskList.getCurrentTask().isPause();

        if (taskList.getNextTask() != null) {
            if (isPause) {
                // the finished task was a pause task: reset the finishing time to now
                MyTimer.getInstance().setFinishing_time_ms(System.currentTimeMillis());
            }
            start();
            autoPauseIfNecessary(isPause);
        }
        else    finish();
    }

    protected void finish() {
        state.finish(taskList, observers);
        state = idlingState;
    }

    public void stop() {
        // Progress is rewound before the state reports the stop.
        taskList.setProgress(0, 0, 0);
        state.stop(taskList, observers);
        state = idlingState;
    }

    public void pause() {
        state.pause(taskList, observers);
        state = pausingState;
    }

    public void resume() {
        state.resume(taskList, observers);
        state = countingState;
    }

    public void resumeFromAutoPauseByAlarm() {
        state.resumeFromAutoPauseByAlarm(taskList, observers);
        state = countingState;
    }

    public void destroy() {
        state.destroy(taskList, observers);
        state = idlingState;
    }

    /**
     * Steps progress back, then restarts through the full start path at the new list index and
     * that entry's task index.
     */
    public void previous() {
        taskList.decreaseProgress();
        int index = taskList.getIndex();
        int taskIndex = taskList.get(index).getIndex();
        start(taskList.getRepeated(), index, taskIndex);
    }

    /**
     * The list is created on first use and a repeated observer is ignored, so each observer hears
     * each event once.
     */
    public void addObserver(TaskListObserver obs) {
        if (observers == null) {
            observers = new ArrayList<>();
        }
        if (!observers.contains(obs)) {
            observers.add(obs);
        }
    }

    public void removeObserver(TaskListObserver obs) {
        if (observers != null) {
            observers.remove(obs);
        }
    }

    /**
     * Closes any observer that is a MainActivity.
     */
    public void finishMainActivity() {
        if (observers != null)
            for (TaskListObserver o : observers) {
                if (o instanceof MainActivity)  {
                    ((MainActivity) o).finish();
                }
            }
    }

    public ExecutorState getState() {
        return state;
    }

    public Task getCurrentTask() { return taskList.getCurrentTask(); }

    protected void autoPauseIfNecessary(boolean isPause) { }

    protected boolean reachedTheBottom() { return false; }
}
