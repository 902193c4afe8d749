/*
 * Writes one history row to the database for each task list event, pairing a label with a time.
 * The time is the list's remaining time on list or loop start, the task's full time on task start,
 * and the timer's remaining time on task end, pause, resume and stop. List end records zero, while
 * auto pause and destroy write nothing.
 */
package com.valvirel.watasiha.programabletimer.newcode;

import com.valvirel.watasiha.programabletimer.MyDatabase;
import com.valvirel.watasiha.programabletimer.newcode.states.IdlingState;

public class History implements TaskListObserver {
    private TaskListExecutor taskListExecutor;

    public History(TaskListExecutor taskListExecutor) {
        this.taskListExecutor = taskListExecutor;
    }

    @Override
    public void onStartList(TaskList taskList) {
        record(taskList.getRemainingTime(), taskList, "start\nlist");
    }

    @Override
    public void onStartNextTask(TaskList taskList) {
        record(taskList.getCurrentTask().getTime(), taskList, "start\ntimer");
    }

    @Override
    public void onStartNextLoop(TaskList taskList) {
        record(taskList.getRemainingTime(), taskList, "start\nnext round");
    }

    @Override
    public void onFinishTask(TaskList taskList) {
        long remainingTime = MyTimer.getInstance().getRemainingTime();
        record(remainingTime, taskList, "end\ntimer");
    }

    @Override
    public void onFinishList(TaskList taskList) {
        record(0, taskList, "end\nlist");
    }

    @Override
    public void onPauseList(long remainingTime, TaskList taskList) {
        record(remainingTime, taskList, "pause");
    }

    @Override
    public void onResumeList(long remainingTime, TaskList taskList) {
        record(remainingTime, taskList, "resume");
    }

    @Override
    public void onStopList(TaskList taskList) {
        // A stop that arrives while the executor is already idle writes no row.
        if (!(taskListExecutor.getState() instanceof IdlingState)) {
            record(MyTimer.getInstance().getRemainingTime(), taskList, "stop");
        }
    }

    @Override
    public void onAutoPause(TaskList taskList) {

    }

    @Override
    public void onResumeFromAutoPauseByAlarm(long remainingTime, TaskList taskList) {
        // A resume after an alarm's auto pause is logged as an ordinary resume.
        onResumeList(remainingTime, taskList);
    }

    @Override
    public void onDestroyList(TaskList taskList) {

    }

    /**
     * Labels hold a line break, which gives two-line entries such as "end" over "timer".
     */
    private void record(long time, TaskList taskList, String event) {
        MyDatabase.getInstance().insertHistory(time, taskList, event);
    }
}
