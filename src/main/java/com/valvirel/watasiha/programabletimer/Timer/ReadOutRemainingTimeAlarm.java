/*
 * Speaks the remaining time aloud at points taken from a ReadOutLoudTimeTable, keeping only one
 * alarm pending at a time. setNext cancels the pending alarm, asks the table for the next
 * wall-clock time for the current remaining time and sets that time; processCommand speaks when
 * the alarm fires and then calls setNext again. loadTimeTable must run before setNext so that the
 * table has a pattern. Its own command and request code 3 keep it apart from the base alarm.
 */
package com.valvirel.watasiha.programabletimer.Timer;

import android.content.Intent;

import com.valvirel.watasiha.programabletimer.MyDatabase;
import com.valvirel.watasiha.programabletimer.MyTextToSpeech;
import com.valvirel.watasiha.programabletimer.SettingActivity;
import com.valvirel.watasiha.programabletimer.newcode.MyTimer;
import com.valvirel.watasiha.programabletimer.read_out_loud_remaining_time.ReadOutLoudTimeTable;

public class ReadOutRemainingTimeAlarm extends Alarm{

    private final ReadOutLoudTimeTable readOutLoudTimeTable = new ReadOutLoudTimeTable();

    /**
     * Hides Alarm.COMMAND; the static processCommand of this class compares against this value.
     */
    public static String COMMAND = "readOutRemainingTimeAlarm";

    public void loadTimeTable(int id){
        readOutLoudTimeTable.load(getPatternId(id));
    }

    private int getPatternId(int id){
        // An id of -1 or an id missing from the database falls back to the pattern id chosen in
        // settings.
        if(id == -1 || !MyDatabase.getInstance().existReadOutLoudRemainingTimePatternId(id)){
            return SettingActivity.read_out_loud_remaining_time_pattern_id;
        }
        else{
            return id;
        }
    }

    protected String getCommand(){
        return COMMAND;
    }
    protected int getRequestCode(){
        return 3;
    }

    public void setNext(){

        cancel();

        long remaining_time = MyTimer.getInstance().getRemainingTime();
        long next_time = readOutLoudTimeTable.getNextTime(remaining_time);

        // Long.MIN_VALUE from the table means there is no further point to announce; times already
        // past are skipped rather than set.
        if(next_time != Long.MIN_VALUE && System.currentTimeMillis() < next_time){
            set(next_time);
        }
    }

    public static void processCommand(Intent intent, MyTextToSpeech tts, String taskName, ReadOutRemainingTimeAlarm alarm){

        if(!COMMAND.equals(intent.getStringExtra("command")))return;

        long remaining_time = MyTimer.getInstance().getRemainingTime();

        // With a duration of 60000 ms and 57000 ms remaining, only 3000 ms have passed, so nothing
        // is spoken, but the next alarm is still scheduled.
        boolean past_first_5_sec = 5 * 1000 <= MyTimer.getInstance().getDuration_ms() - remaining_time;
        boolean not_finished = remaining_time != 0;
        if(past_first_5_sec && not_finished){
            tts.speakRemainingTime(taskName, remaining_time);
        }

        // The chain of alarms stops once the remaining time reaches 0.
        if(alarm != null && not_finished){
            alarm.setNext();
        }
    }

}
