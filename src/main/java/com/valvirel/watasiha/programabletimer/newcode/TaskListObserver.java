/*
 * Lifecycle callbacks for a running task list, implemented by MyTimer and RunningListState; the
 * pause and resume callbacks also pass a remaining time.
 */
package com.valvirel.watasiha.programabletimer.newcode;

public interface TaskListObserver {
    void onStartList(TaskList taskList);
    void onStartNextTask(TaskList taskList);
    void onStartNextLoop(TaskList taskList);
    void onFinishTask(TaskList taskList);
    void onFinishList(TaskList taskList);
    void onDestroyList(TaskList taskList);
    void onPauseList(long remainingTime, TaskList taskList);
    void onResumeList(long remainingTime, TaskList taskList);
    void onStopList(TaskList taskList);
    void onAutoPause(TaskList taskList);
    void onResumeFromAutoPauseByAlarm(long remainingTime, TaskList taskList);
}
