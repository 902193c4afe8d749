/*
 * Declares the events an executor forwards to its current state. Each call takes the task list and
 * the observer list to notify. Each implementing state decides which observers, if any, hear about
 * that event and through which callback.
 */
package com.valvirel.watasiha.programabletimer.newcode.states;

import com.valvirel.watasiha.programabletimer.newcode.TaskList;
import com.valvirel.watasiha.programabletimer.newcode.TaskListObserver;

import java.util.ArrayList;

public interface ExecutorState {
    void start(TaskList taskList, ArrayList<TaskListObserver> observers);
    void startNext(TaskList taskList, ArrayList<TaskListObserver> observers);
    void startNextLoop(TaskList taskList, ArrayList<TaskListObserver> observers);
    void stop(TaskList taskList, ArrayList<TaskListObserver> observers);

    void pause(TaskList taskList, ArrayList<TaskListObserver> observers);
    void resume(TaskList taskList, ArrayList<TaskListObserver> observers);

    /**
     * Kept apart from resume so a state can report it through a distinct callback; PausingState
     * maps it to onResumeFromAutoPauseByAlarm.
     */
    void resumeFromAutoPauseByAlarm(TaskList taskList, ArrayList<TaskListObserver> observers);

    void destroy(TaskList taskList, ArrayList<TaskListObserver> observers);
    void finish(TaskList taskList, ArrayList<TaskListObserver> observers);
}
