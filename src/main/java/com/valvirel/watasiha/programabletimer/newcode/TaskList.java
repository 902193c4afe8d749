/*
 * Holds the ordered tasks of one list, loaded from the database with its name and loop count. The
 * position has three levels: repeated (the loop, from 0), this iterator's index (the task), and
 * the current task's own index (the repetition). getNextTask moves forward through these levels,
 * decreaseProgress steps back one repetition, and setProgress jumps to a given point. Time totals
 * multiply each task's time by its repetitions and the number of loops.
 */
package com.valvirel.watasiha.programabletimer.newcode;

import android.util.Pair;

import com.valvirel.watasiha.programabletimer.MainActivity;
import com.valvirel.watasiha.programabletimer.MyDatabase;

import java.util.ArrayList;

public class TaskList extends MyIterator {

    private ArrayList<Task> tasks = new ArrayList<>();
    private String name;
    private int loopNum = 0;
    private int repeated = 0;
    private int listId;

    /**
     * After loading, the iterator's size is set from the number of tasks held.
     */
    public void load(int listId) {
        Pair<String, Integer> nameAndLoop = MyDatabase.getInstance().getNameAndLoop(listId);
        this.name = nameAndLoop.first;
        this.loopNum = nameAndLoop.second;
        this.listId = listId;
        MyDatabase.getInstance().loadTasks(tasks, listId);
        setSize(tasks.size());
    }

    public int getListId() {
        return listId;
    }

    void setLoopNum(int loopNum) {
        this.loopNum = loopNum;
    }

    void addTask(Task task){
        this.tasks.add(task);
    }

    public Task getCurrentTask(){
        return tasks.get(this.getIndex());
    }

    /**
     * Advances the innermost level that can move: first the current task's next repetition, then
     * the next task, then the next loop, which rewinds everything. It returns null at the last
     * repetition of the last task in the last loop, leaving the position unchanged.
     */
    Task getNextTask(){
        Task nextTask;

        nextTask = tasks.get(this.getIndex());
        if(nextTask.hasNext()){
            nextTask.next();
        }else if(this.hasNext()){
            this.next();
        }else if(hasNextLoop()){
            this.nextLoop();
        }else {
            return null;
        }
        //nullにならなければ、処理はここまで来てる。
        return tasks.get(this.getIndex());
    }

    /**
     * repeated counts from 0. Example: with loopNum 3, repeated 1 gives 3 > 2, so another loop
     * follows; repeated 2 gives false.
     */
    private boolean hasNextLoop(){
        return loopNum > repeated+1;
    }

    private void nextLoop(){
        setIndex(0);
        for(Task task : tasks){
            task.setIndex(0);
        }
        repeated++;
    }

    /**
     * Every task's repetition is cleared before the current one is set, so no other task carries
     * over a stale repetition.
     */
    void setProgress(int repeated,int index,int timerRepeated){
        this.repeated = repeated;
        this.setIndex(index);
        for(Task task : tasks){
            task.setIndex(0);
        }
        tasks.get(getIndex()).setIndex(timerRepeated);
    }


    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getLoopNum() {
        return loopNum;
    }

    public int getRepeated() {
        return repeated;
    }

    /**
     * Example: repeated 0 with loopNum 3 gives "1/3". A single loop gives an empty string.
     */
    public String getProgress(){
        return getLoopNum() > 1 ? getRepeated() + 1 + "/" + getLoopNum() : "";
    }

    /**
     * The previous task wraps to the last task when the current one is first. Its last repetition
     * is the value a backward step lands on.
     */
    void decreaseProgress() {
        int max_repeated = this.getSize() - 1;
        int max_pause_repeated = this.getPreviousTask().getSize() - 1;
        String indices = this.decrease(this.getRepeated(),this.getIndex(),this.getCurrentTask().getIndex(),max_repeated,max_pause_repeated);
        String[] nums = indices.split(",");

        this.repeated = Integer.parseInt(nums[0]);
        this.setIndex(Integer.parseInt(nums[1]));
        this.get(this.getIndex()).setIndex(Integer.parseInt(nums[2]));
    }

    Task get(int i){
        return tasks.get(i);
    }

    private Task getPreviousTask(){
        Task previousTask;

        if(this.getIndex() != 0){
            previousTask = this.get(this.getIndex()-1);
        }else {
            previousTask = this.get(this.getSize()-1);
        }
        return previousTask;
    }

    /**
     * Example: repeated 1, index 0 and pause_repeated 0, with 4 tasks and a last task of size 2,
     * gives "0,3,1". At the very start, everything stays at 0.
     */
    private String decrease(int repeated, int index, int pause_repeated, int max_repeated, int max_pause_repeated){
        //ひとつ前の進捗に戻る。
        if(pause_repeated > 0){
            pause_repeated--;
        }else {
            //タスクの繰り返しの始めなら前のタスクの最後に戻る。
            if(index > 0){
                index--;
                pause_repeated = max_pause_repeated;
            }else {
                if(repeated > 0){
                    repeated--;
                    index = max_repeated;
                    pause_repeated = max_pause_repeated;
                }else {
                    repeated = 0;
                    index = 0;
                    pause_repeated = 0;
                }
            }
        }
        return repeated+","+index+","+pause_repeated;
    }

    /**
     * Each view is built with its task in list order, one view per task.
     */
    public ArrayList<TaskView> getTaskViews(MainActivity activity){
        ArrayList<TaskView> taskViews = new ArrayList<>();
        for(Task task : tasks){
            taskViews.add(new TaskView(activity,task));
        }
        return taskViews;
    }

    public long getTotalTime(){
        return getRoundTime() * getLoopNum();
    }

    public long getRoundTime(){
        long time_sum = 0;
        for(Task task : tasks){
            time_sum += task.getTime() * task.getSize();//繰り返しがある場合がある。
        }
        return time_sum;
    }

    public int indexOf(Task task) {
        return tasks.indexOf(task);
    }

    /**
     * Sums full durations from the current task to the end of this loop, counting the current task
     * completely and all its repetitions, then adds a whole round per remaining loop. Example:
     * tasks of 60 s×1 and 30 s×2, at index 1, loopNum 2, repeated 0: 60 s + 1 × 120 s = 180,000
     * ms.
     */
    public long getRemainingTime() {
        long timeSum = 0;

        int remainingLoops = (getLoopNum() - (getRepeated() + 1));
        int i = this.getIndex();
        //現在実行中のタスクからの残りタイム(現在の繰り返しのみカウントする)
        for(; i < this.getSize();i++){
            Task task = this.get(i);
            timeSum += task.getTime() * task.getSize();
        }
        timeSum += remainingLoops * getRoundTime();

        return timeSum;
    }

    /**
     * Null entries are skipped, and an empty list counts as having no music.
     */
    public boolean isNoBGM() {

        for(Task task : tasks){
            if(task == null)continue;
            if(!task.isNoBGM())return false;
        }
        return true;
    }

    public void updateTasksReadOutLoudRemainingPatternIdOnDelete(int readOutLoudRemainingTimePatternId) {

        // Each task that uses the deleted pattern is set to −1.
        for(Task task : tasks){
            if(task.getReadOutRemainingTimePatternId()==readOutLoudRemainingTimePatternId){

                task.setReadOutRemainingTimePatternId(-1);
            }
        }
    }
}
