/*
 * Expands a speech pattern by replacing hash-prefixed tokens with values taken from a TaskList and
 * its current task. Counters are shown one-based, and remaining counts are derived from sizes and
 * indexes. Durations are written in Japanese or English depending on the app's language setting.
 */
package com.valvirel.watasiha.programabletimer;

import com.valvirel.watasiha.programabletimer.Timer.Time;
import com.valvirel.watasiha.programabletimer.newcode.Task;
import com.valvirel.watasiha.programabletimer.newcode.TaskList;
import com.valvirel.watasiha.programabletimer.util.mUtility;

public class Translator {

    private final String ListName = "#lnm";
    private final String ListLoopNum = "#lln";
    private final String ListRepeated = "#lrp";
    private final String TheRemainingNumberOfTimes_List = "#lrn";
    private final String Name = "#nm";
    private final String Duration = "#dr";
    private final String CurrentTime = "#ct";
    private final String LoopNum = "#ln";
    private final String Repeated = "#rp";
    private final String TheRemainingNumberOfTimes = "#rn";
    private final String RemainingTime = "#rt";


    public String execute(TaskList taskList, String pattern){
        Task currentTask = taskList.getCurrentTask();
        long taskDuration = currentTask.getTime();
        int taskLoopNum =  currentTask.getSize();
        // Counts the runs still due, including the current one: size 3 at index 0 gives 3, and #rt
        // then becomes three times the task duration, e.g. 90 s for a 30 s task.
        int taskRemainingLoopNum = currentTask.getSize() - currentTask.getIndex();
        String text = pattern;
        // List tokens are replaced first: #lnm contains #ln, so replacing #ln earlier would break
        // the list-name token.
        text = text.replace(ListName, taskList.getName());
        text = text.replace(ListLoopNum, ""+taskList.getLoopNum());
        // Repeat counts are zero-based, hence the +1; with loopNum 5 and repeated 1, #lrp reads 2
        // and #lrn reads 4.
        text = text.replace(ListRepeated, ""+(taskList.getRepeated() + 1));
        text = text.replace(TheRemainingNumberOfTimes_List
                ,""+(taskList.getLoopNum() - taskList.getRepeated()));
        text = text.replace(Name, currentTask.getName());
        text = text.replace(Duration, getTime(taskDuration));
        text = text.replace(CurrentTime, Time.getTimeWithUnit(System.currentTimeMillis()));
        text = text.replace(LoopNum, ""+ taskLoopNum);
        text = text.replace(Repeated, ""+(currentTask.getIndex() + 1));
        text = text.replace(RemainingTime, getTime(taskDuration * taskRemainingLoopNum));
        text = text.replace(TheRemainingNumberOfTimes
                ,""+ taskRemainingLoopNum);
        return text;
    }

    private String getTime(long millis){
        StringBuilder time = new StringBuilder();
        if(mUtility.isSettingLanguageJapanese()) {
            Time.getTimeJ(time, millis);
        }else {
            Time.getTimeE(time, millis);
        }
        return time.toString();
    }
}
