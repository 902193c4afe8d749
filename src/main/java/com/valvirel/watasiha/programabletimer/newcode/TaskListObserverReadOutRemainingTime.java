/*
 * Keeps a remaining-time read-out alarm in step with the task list. When a list starts, a task or
 * loop begins, or a paused list resumes, it loads the current task's read-out pattern into the
 * alarm and schedules its next firing. Finishing, pausing, stopping, destroying or auto-pausing
 * cancels it. The alarm is built once, bound to the timer service in the constructor, and exposed
 * through the getter so other code reaches the same instance. Resuming from an auto-pause takes
 * the same path as a manual resume.
 */
package com.valvirel.watasiha.programabletimer.newcode;

import com.valvirel.watasiha.programabletimer.Timer.ReadOutRemainingTimeAlarm;
import com.valvirel.watasiha.programabletimer.Timer.TimerService;

public class TaskListObserverReadOutRemainingTime implements TaskListObserver {

    private ReadOutRemainingTimeAlarm readOutRemainingTimeAlarm = new ReadOutRemainingTimeAlarm();

    public TaskListObserverReadOutRemainingTime(TimerService service) {
        // Binds the single alarm instance to the service once; every later loadTimeTable, setNext
        // and cancel in this class acts on it.
        readOutRemainingTimeAlarm.init(service, "c");
    }

    public ReadOutRemainingTimeAlarm getReadOutRemainingTimeAlarm() {
        return readOutRemainingTimeAlarm;
    }

    @Override
    public void onStartList(TaskList currentTaskList) {
        setNext(currentTaskList);
    }

    @Override
    public void onStartNextTask(TaskList currentTaskList) {
        setNext(currentTaskList);
    }

    @Override
    public void onStartNextLoop(TaskList currentTaskList) {
        setNext(currentTaskList);
    }

    @Override
    public void onFinishTask(TaskList currentTaskList) {
        readOutRemainingTimeAlarm.cancel();
    }

    @Override
    public void onFinishList(TaskList currentTaskList) {
        readOutRemainingTimeAlarm.cancel();
    }

    @Override
    public void onPauseList(long elapsed, TaskList currentTaskList) {
        readOutRemainingTimeAlarm.cancel();
    }

    @Override
    public void onResumeList(long elapsed, TaskList currentTaskList) {
        setNext(currentTaskList);
    }

    @Override
    public void onStopList(TaskList currentTaskList) {
        readOutRemainingTimeAlarm.cancel();
    }

    @Override
    public void onDestroyList(TaskList currentTaskList) {
        readOutRemainingTimeAlarm.cancel();
    }

    @Override
    public void onAutoPause(TaskList currentTaskList) {
        readOutRemainingTimeAlarm.cancel();
    }

    @Override
    public void onResumeFromAutoPauseByAlarm(long remainingElapsed, TaskList currentTaskList) {
        onResumeList(remainingElapsed, currentTaskList);
    }

    /**
     * The current task's pattern is loaded before setNext is called, so a task change always swaps
     * the table first.
     */
    private void setNext(TaskList currentTaskList) {
        readOutRemainingTimeAlarm.loadTimeTable(currentTaskList.getCurrentTask().getReadOutRemainingTimePatternId());
        readOutRemainingTimeAlarm.setNext();
    }
}
