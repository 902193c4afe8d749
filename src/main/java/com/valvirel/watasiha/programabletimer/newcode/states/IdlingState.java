/*
 * In the idle state, only start, stop and destroy reach observers, each forwarded to every
 * observer in list order. startNext, startNextLoop, pause, resume, the alarm resume and finish are
 * all ignored. An event of those kinds that arrives while idle therefore yields no callbacks at
 * all.
 */
package com.valvirel.watasiha.programabletimer.newcode.states;

import com.valvirel.watasiha.programabletimer.newcode.TaskList;
import com.valvirel.watasiha.programabletimer.newcode.TaskListObserver;

import java.util.ArrayList;

/**
 * This state can not call pause, resume, and other method which is for execute TaskList
 */
public class IdlingState implements ExecutorState {

    @Override
    public void start(TaskList taskList, ArrayList<TaskListObserver> observers) {
        // History is not skipped here, so every observer, History included, receives onStartList;
        // the counting and pausing states both exclude History on start.
        for (TaskListObserver obs : observers) obs.onStartList(taskList);
    }

    /**
     * No next task or loop is announced while idle, so these two calls leave observers untouched.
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
        // Do Nothing
    }

    @Override
    public void resume(TaskList taskList, ArrayList<TaskListObserver> observers) {
        // Do Nothing
    }

    @Override
    public void resumeFromAutoPauseByAlarm(TaskList taskList, ArrayList<TaskListObserver> observers) {
        // Nothing to do
    }

    @Override
    public void destroy(TaskList taskList, ArrayList<TaskListObserver> observers) {
        for (TaskListObserver obs : observers) obs.onDestroyList(taskList);
    }

    /**
     * A finish while idle is dropped, so observers never get onFinishList from this state.
     */
    @Override
    public void finish(TaskList taskList, ArrayList<TaskListObserver> observers) {
        // Do Nothing
    }
}
