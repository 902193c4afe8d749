/*
 * In the counting state, each executor event is relayed to the observers in the order of the list
 * passed in. start skips History observers. pause hands each observer the remaining time read from
 * the MyTimer singleton. resume and resumeFromAutoPauseByAlarm produce no callbacks here.
 */
package com.valvirel.watasiha.programabletimer.newcode.states;

import com.valvirel.watasiha.programabletimer.newcode.History;
import com.valvirel.watasiha.programabletimer.newcode.MyTimer;
import com.valvirel.watasiha.programabletimer.newcode.TaskList;
import com.valvirel.watasiha.programabletimer.newcode.TaskListObserver;

import java.util.ArrayList;

public class CountingState implements ExecutorState {

    @Override
    public void start(TaskList taskList, ArrayList<TaskListObserver> observers) {
        for (TaskListObserver obs : observers) {
            // History observers get no onStartList from this state, while every other observer
            // does; IdlingState, by contrast, notifies History too.
            if (obs instanceof History) continue;

            obs.onStartList(taskList);
        }
    }

    @Override
    public void startNext(TaskList taskList, ArrayList<TaskListObserver> observers) {
        for (TaskListObserver obs : observers) obs.onStartNextTask(taskList);
    }

    @Override
    public void startNextLoop(TaskList taskList, ArrayList<TaskListObserver> observers) {
        for (TaskListObserver obs : observers) obs.onStartNextLoop(taskList);
    }

    @Override
    public void stop(TaskList taskList, ArrayList<TaskListObserver> observers) {
        for (TaskListObserver obs : observers) obs.onStopList(taskList);
    }

    @Override
    public void pause(TaskList taskList, ArrayList<TaskListObserver> observers) {
        for (TaskListObserver obs : observers) {
            // The remaining time is read inside the loop, so each observer receives the value at
            // the moment of its own call rather than one shared snapshot.
            obs.onPauseList(MyTimer.getInstance().getRemainingTime(),taskList);
        }
    }

    @Override
    public void resume(TaskList taskList, ArrayList<TaskListObserver> observers) {
        // do nothing
    }

    @Override
    public void resumeFromAutoPauseByAlarm(TaskList taskList, ArrayList<TaskListObserver> observers) {
        // Nothing to do
    }

    @Override
    public void destroy(TaskList taskList, ArrayList<TaskListObserver> observers) {
        for (TaskListObserver obs : observers) obs.onDestroyList(taskList);
    }

    @Override
    public void finish(TaskList taskList, ArrayList<TaskListObserver> observers) {
        // Unlike IdlingState, a finish in this state reaches every observer, History included.
        for (TaskListObserver obs : observers) obs.onFinishList(taskList);
    }

}
