/*
 * Turns task-list lifecycle events into vibrations by passing a timing array and a pattern id to
 * the Vib object. List-level events (list start, list finish, pause and resume) pass -1 as the id.
 * Task and loop starts pass the id that getPatternId resolves for the current task. Stop and
 * destroy cancel any running vibration, while finishing a task and auto-pausing produce none.
 */
package com.valvirel.watasiha.programabletimer.newcode;

import com.valvirel.watasiha.programabletimer.SettingActivity;
import com.valvirel.watasiha.programabletimer.component_of_list.Vib;

public class TaskListObserverVib implements TaskListObserver{
    final private long[] start_list = new long[]{0,100};
    final private long[] start_timer = new long[]{0,1000};
    final private long[] start_timer_next_loop = new long[]{0,500,200,500};
    final private long[] start_list_next_loop = new long[]{0,1000,200,1000};
    final private long[] finish_list = new long[]{0,250,100,250,100,2000};
    final private long[] operate= new long[]{0,100};
    
    private Vib vib;
    public TaskListObserverVib(Vib vib){
        this.vib = vib;
    }
    
    @Override
    public void onStartList(TaskList taskList) {
        vib.executeIfValid(-1,start_list);
    }

    @Override
    public void onStartNextTask(TaskList taskList) {
        Task task=taskList.getCurrentTask();
        // Index 0 is the task's first repetition, so it gets the single long pulse; each later
        // repetition gets the shorter double pulse.
        if(task.getIndex()==0){
            vib.executeIfValid(getPatternId(task),start_timer);
        }else{
            vib.executeIfValid(getPatternId(task),start_timer_next_loop);
        }
    }

    @Override
    public void onStartNextLoop(TaskList taskList) {
        Task task=taskList.getCurrentTask();
        // A new loop of the whole list uses its own double pattern, still with the current task's
        // resolved id.
        vib.executeIfValid(getPatternId(task),start_list_next_loop);
    }

    @Override
    public void onFinishTask(TaskList taskList) {

    }

    @Override
    public void onFinishList(TaskList taskList) {
        vib.executeIfValid(-1,finish_list);
    }
    private void onOperate()
    {
        vib.executeIfValid(-1,operate);
    }

    @Override
    public void onPauseList(long offset, TaskList taskList) {
        onOperate();
    }

    @Override
    public void onResumeList(long offset, TaskList taskList) {
        onOperate();
    }

    @Override
    public void onResumeFromAutoPauseByAlarm(long offset, TaskList taskList) {
        // Resuming after an alarm's auto-pause gives the same short pulse as a manual resume.
        onResumeList(offset,taskList);
    }

    @Override
    public void onAutoPause(TaskList taskList) {
    }

    @Override
    public void onStopList(TaskList taskList) {
        vib.cancel();
    }

    @Override
    public void onDestroyList(TaskList taskList) {
        vib.cancel();
    }
    // -1 on the task means "use the global setting"
    private int getPatternId(Task task){
        // For example, a task id of 3 returns 3, while a task id of -1 returns whatever
        // SettingActivity.vib_pattern_id holds at call time.
        if(task.getVibPatternId()==-1){
            return SettingActivity.vib_pattern_id;
        }
        return task.getVibPatternId();
    }
}
