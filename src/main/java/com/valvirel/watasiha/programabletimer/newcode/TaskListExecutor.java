/*
 * Runs a TaskList on top of Executor. The constructor registers MyTimer as an observer, and a
 * History observer when the setting asks for one. start sets the list's position before the base
 * start runs, so the first task begins at the saved point. A pause task causes an automatic pause
 * that every observer hears through onAutoPause.
 */
package com.valvirel.watasiha.programabletimer.newcode;

import com.valvirel.watasiha.programabletimer.SettingActivity;

public class TaskListExecutor extends Executor {
    private History history;

    public TaskListExecutor(TaskList taskList) {
        this.taskList = taskList;
        if(SettingActivity.insert_history)this.addHistoryObserver();
        addObserver(MyTimer.getInstance());
    }

    @Override
    public void start(int listRepeated, int taskListIdx, int taskRepeated){
        //ループが頭とかのときのために事前に繰り返しをセットしておく。
        this.taskList.setProgress(listRepeated,taskListIdx,taskRepeated);
        super.start(listRepeated, taskListIdx, taskRepeated);
    }

    @Override
    protected void autoPauseIfNecessary(boolean isPause) {
        // A pause task pauses the executor first, and only then are observers told of the auto
        // pause.
        if(!isPause)return;
        this.pause();
        for(TaskListObserver observer : this.observers){
            observer.onAutoPause(taskList);
        }
    }

    @Override
    protected boolean reachedTheBottom() {
        // True when the position is back at the first repetition of the first task in any loop
        // after the first.
        return taskList.getRepeated() != 0 && taskList.getIndex() == 0 && taskList.getCurrentTask().getIndex() == 0;
    }

    public void removeHistoryObserver(){
        this.removeObserver(getHistory());
    }

    public void addHistoryObserver(){

        this.addObserver(getHistory());
    }

    /**
     * Created once, so removeHistoryObserver removes the same instance that addHistoryObserver
     * added.
     */
    private History getHistory(){
        if(history == null){
            history = new History(this);
        }
        return history;
    }
}
