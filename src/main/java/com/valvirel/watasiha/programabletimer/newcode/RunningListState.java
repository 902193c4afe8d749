/*
 * Persists the running list's progress in the database's running-list-state row, so a list can be
 * restored after the service restarts. Each observer callback reads the row, changes its state and
 * times, and writes it back. The state is one of the four string constants. restoreListIfNecessary
 * reads the row back and rebuilds the executor and MyTimer: a counting list restarts toward the
 * saved finish_time, while a pausing or auto-pausing list is restored and then paused again.
 */
package com.valvirel.watasiha.programabletimer.newcode;

import android.content.ContentValues;
import android.content.Intent;

import com.valvirel.watasiha.programabletimer.MyDatabase;
import com.valvirel.watasiha.programabletimer.Timer.TimerService;

public class RunningListState implements TaskListObserver {

    /**
     * Values stored in the row's state column. IDLING means no list is running, and restore does
     * nothing in that state.
     */
    public static final String COUNTING = "counting";
    public static final String PAUSING = "pausing";
    public static final String AUTO_PAUSING = "autoPausing";
    public static final String IDLING = "idling";

    private static RunningListState instance;
    public static RunningListState getInstance() {
        if(instance == null)instance = new RunningListState();
        return instance;
    }

    @Override
    public void onStartList(TaskList taskList) {

    }

    @Override
    public void onStartNextTask(TaskList taskList) {
        next(taskList);
    }

    @Override
    public void onStartNextLoop(TaskList taskList) {
        next(taskList);
    }

    @Override
    public void onFinishTask(TaskList taskList) {
    }

    @Override
    public void onFinishList(TaskList taskList) {
        reset();
    }

    @Override
    public void onDestroyList(TaskList taskList) {

    }

    @Override
    public void onPauseList(long remainingTime, TaskList taskList) {
        pause();
    }

    @Override
    public void onResumeList(long remainingTime, TaskList taskList) {
        // Shifts the finish by the paused span. Example: a finish of 100,000, paused at 60,000 and
        // resumed at 75,000, becomes 115,000.
        MyDatabase myDatabase = MyDatabase.getInstance();
        ContentValues values =  myDatabase.selectRunningListState();
        long finish_time = values.getAsLong("finish_time");
        long paused_time = values.getAsLong("pause_time");
        values.put("state",COUNTING);
        finish_time += System.currentTimeMillis() - paused_time;
        values.put("finish_time",finish_time);
        myDatabase.updateRunningListState(values);
    }

    @Override
    public void onStopList(TaskList taskList) {
        reset();
    }

    @Override
    public void onAutoPause(TaskList taskList) {
        autoPause(taskList);
    }

    @Override
    public void onResumeFromAutoPauseByAlarm(long remainingTime, TaskList taskList) {
        onResumeList(remainingTime,taskList);
    }

    /**
     * For any state other than idling, the executor restarts at the saved loop (list_repeated),
     * task (idx) and repetition (timerRepeated) before the timer is restored.
     */
    public void restoreListIfNecessary(TimerService timerService, TaskList taskList, Intent intent){
        ContentValues values =  MyDatabase.getInstance().selectRunningListState();
        String state = values.getAsString("state");
        if(!state.equals(IDLING)){
            int idx = values.getAsInteger("idx");
            timerService.setTaskListExecutorThenStart(
                    values.getAsInteger("list_repeated"),
                    idx,
                    values.getAsInteger("timerRepeated")
            );
            long finish_time = values.getAsLong("finish_time");
            if(state.equals(COUNTING)){

                //終了時刻を過ぎていて、現在のタスクがポーズなら次へ進めて自動ポーズにする。
                if(taskList.getCurrentTask().isPause() && System.currentTimeMillis() > finish_time ){
                    timerService.next();
                    autoPause(taskList);
                }else if(MyTimer.getInstance().isBackground() && intent != null){
                    MyTimer.getInstance().initFinishingTimeThenStart(finish_time - System.currentTimeMillis());
                }else {
                    MyTimer.getInstance().initFinishingTimeThenStart(finish_time - System.currentTimeMillis());
                }

            }if(state.equals(PAUSING) || state.equals(AUTO_PAUSING)){
                //initFinishingTimeThenStart()ではpauseにならないので、最後にpauseにする。

                if(MyTimer.getInstance().isBackground() && intent != null){
                    MyTimer.getInstance().setFinishing_time_ms(finish_time);
                }else {
                    MyTimer.getInstance().initFinishingTimeThenStart(finish_time - values.getAsLong("pause_time"));
                }
                timerService.pause();
            }
        }
    }

    /**
     * Chains each task from the saved finish_time so that callback delays do not add up. The
     * current time is used instead when the list is idle, or when the saved finish is more than
     * 500 ms ahead. Example: a finish of 200,000 at now 200,120 keeps 200,000, so the new finish
     * is 200,000 + task time. At now 199,000 the finish is 1,000 ms ahead, so now is used.
     */
    private void next(TaskList taskList) {
        ContentValues values =  MyDatabase.getInstance().selectRunningListState();
        long start_time = values.getAsLong("finish_time");//selectRunningListState()の時点では、finish_timeが終了した時の時間を指す
        String state = values.getAsString("state");
        long currentTime = System.currentTimeMillis();
        if(IDLING.equals(state)){
            start_time = currentTime;
        }else if(start_time - currentTime > 500){
            start_time = currentTime;
        }
        Task task = taskList.getCurrentTask();
        values.put("state",COUNTING);
        values.put("idx",taskList.getIndex());
        values.put("list_repeated",taskList.getRepeated());
        values.put("timerRepeated",task.getIndex());
        values.put("start_time",start_time);
        values.put("finish_time",start_time + task.getTime());
        MyDatabase.getInstance().updateRunningListState(values);
    }

    /**
     * Only a counting list becomes PAUSING, so an auto-pausing row keeps its state and times.
     */
    private void pause(){
        ContentValues values =  MyDatabase.getInstance().selectRunningListState();
        if(values.getAsString("state").equals(COUNTING)){
            values.put("state",PAUSING);
            values.put("pause_time",System.currentTimeMillis());
            MyDatabase.getInstance().updateRunningListState(values);
        }
    }
    private void autoPause(TaskList taskList){
        //finish_timeを自動復帰時間にするんだ。
        Task task = taskList.getCurrentTask();

        // Example: at 50,000 with a 10,000 ms pause task, pause_time becomes 50,000 and
        // finish_time 60,000.
        long currentTime = System.currentTimeMillis();
        ContentValues values = MyDatabase.getInstance().selectRunningListState();
        values.put("state",AUTO_PAUSING);
        values.put("pause_time",currentTime);
        values.put("finish_time",currentTime + task.getTime());
        MyDatabase.getInstance().updateRunningListState(values);
    }
    /**
     * An idx of −1 marks that no task is current.
     */
    private void reset(){
        ContentValues values = MyDatabase.getInstance().selectRunningListState();
        values.put("state",IDLING);
        values.put("idx",-1);
        MyDatabase.getInstance().updateRunningListState(values);
    }
}
