/*
 * While paused, start, stop, destroy and finish are relayed to observers as in the counting state,
 * with start again skipping History observers. resume and resumeFromAutoPauseByAlarm pass the
 * MyTimer singleton's remaining time and the task list to every observer. They do so through
 * onResumeList and onResumeFromAutoPauseByAlarm respectively. startNext, startNextLoop and a
 * repeated pause produce no callbacks.
 */
package com.valvirel.watasiha.programabletimer.newcode.states;

import com.valvirel.watasiha.programabletimer.newcode.History;
import com.valvirel.watasiha.programabletimer.newcode.MyTimer;
import com.valvirel.watasiha.programabletimer.newcode.TaskList;
import com.valvirel.watasiha.programabletimer.newcode.TaskListObserver;

import java.util.ArrayList;

public class PausingState implements ExecutorState {

    @Override
    public void start(TaskList taskList, ArrayList<TaskListObserver> observers) {
        for (TaskListObserver obs : observers) {
            // Same exclusion as in CountingState: History observers receive no onStartList from
            // this state.
            if (obs instanceof History) continue;
            obs.onStartList(taskList);
        }
    }

    /**
     * No task or loop advance is announced while paused; both calls are silent.
     */
    @Override
    public void startNext(TaskList taskList, ArrayList<TaskListObserver> observers) {
    }

    @Override
    public void startNextLoop(TaskList taskList, ArrayList<TaskListObserver> observers) {
    }

    @Override
    public void stop(TaskList taskList, ArrayList<TaskListObserver> observers) {
        for (TaskListObserver obs : observers) obs.onStopList(taskList);
    }

    @Override
    public void pause(TaskList taskList, ArrayList<TaskListObserver> observers) {
        // Already paused
    }

    @Override
    public void resume(TaskList taskList, ArrayList<TaskListObserver> observers) {
        for (TaskListObserver obs : observers) {
            // Remaining time is read per observer inside the loop, so each gets the timer's value
            // at its own call.
            obs.onResumeList(MyTimer.getInstance().getRemainingTime(),taskList);
        }
    }

    @Override
    public void resumeFromAutoPauseByAlarm(TaskList taskList, ArrayList<TaskListObserver> observers) {
        for (TaskListObserver obs : observers) {
            // Observers get a separate callback here, letting them tell this resume apart from one
            // made through resume().
            obs.onResumeFromAutoPauseByAlarm(MyTimer.getInstance().getRemainingTime(),taskList);
        }
    }

    @Override
    public void destroy(TaskList taskList, ArrayList<TaskListObserver> observers) {
        for (TaskListObserver obs : observers) obs.onDestroyList(taskList);
    }

    @Override
    public void finish(TaskList taskList, ArrayList<TaskListObserver> observers) {
        for (TaskListObserver obs : observers) obs.onFinishList(taskList);
    }

}
