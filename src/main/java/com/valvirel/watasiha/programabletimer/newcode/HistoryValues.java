/*
 * Holds one history entry as display strings, formatting the event time and the remaining time
 * when constructed.
 */
package com.valvirel.watasiha.programabletimer.newcode;

import com.valvirel.watasiha.programabletimer.Timer.Time;

public class HistoryValues {
    private String time;
    private String remainingTime;
    private String listName;
    private String taskName;
    private String event;

    public HistoryValues(long time, long remainingTime, String listName, String taskName, String event) {
        this.time = Time.getJoinedTime(Time.getTime(time));
        this.remainingTime = Time.toString(remainingTime);
        this.listName = listName;
        this.taskName = taskName;
        this.event = event;
        // Entries from the current year lose their leading year and dash, so only older entries
        // show a year.
        this.time = this.time.replace(Time.getCurrentYear() + "-", "");
    }

    public String getTime() { return time; }

    public String getRemainingTime() { return remainingTime; }

    public String getListName() { return listName; }

    public String getTaskName() { return taskName; }

    public String getEvent() { return event; }

    /**
     * The setters replace the formatted text directly, without going through Time.
     */
    public void setTime(String time) { this.time = time; }

    public void setRemainingTime(String remainingTime) { this.remainingTime = remainingTime; }
}
