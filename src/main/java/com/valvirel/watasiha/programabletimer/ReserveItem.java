/*
 * Holds one reservation: its database row id, the target list id, the start time as minutes after
 * midnight, an enabled flag, and seven repeat flags. The flags are indexed 0 for Sunday through 6
 * for Saturday by the named setters. The start time can be set as raw minutes or as hours and
 * minutes, and read back split.
 */
package com.valvirel.watasiha.programabletimer;

/**
 * アイテムやタイマーのタイミングを予約するのに必要な情報を保持します。
 */
public class ReserveItem {
    private int rowId;
    private int listId;
    private int startTime;
    private boolean isEnable;
    private boolean[] repeat;

    /**
     * A new item is enabled, has list id -1, starts at 0 minutes and repeats on no day.
     */
    public ReserveItem() {
        setRowId(0);
        setEnable(true);
        setListId(-1);
        setStartTime(0);
        repeat = new boolean[]{false, false, false, false, false, false, false};
    }

    public int getRowId() {
        return rowId;
    }

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }

    public int getListId() {
        return listId;
    }

    public void setListId(int listId) {
        this.listId = listId;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public void setEnable(boolean isEnable) {
        this.isEnable = isEnable;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public void setStartTime(int hours, int minutes) {
        // No range check; for example, 7 and 30 give 450.
        this.startTime = (hours * 60) + minutes;
    }

    /**
     * For example, 450 gives 7.
     */
    public int getHour() {
        return startTime / 60;
    }

    /**
     * For example, 450 gives 30.
     */
    public int getMinute() {
        return startTime % 60;
    }

    public boolean getRepeatDow(int index) {
        // The index is not checked, so values outside 0 to 6 throw ArrayIndexOutOfBoundsException.
        return repeat[index];
    }

    public boolean isRepeat() {
        boolean ret = false;
        // True when at least one day flag is set.
        for (boolean b : repeat) ret |= b;
        return ret;
    }

    public void setRepeat(int index, boolean value) {
        // Indexes outside 0 to 6 are silently ignored.
        if (0 <= index && index < 7) repeat[index] = value;
    }

    public void setRepeatSun(boolean repeat) {
        this.repeat[0] = repeat;
    }

    public void setRepeatMon(boolean repeat) {
        this.repeat[1] = repeat;
    }

    public void setRepeatTue(boolean repeat) {
        this.repeat[2] = repeat;
    }

    public void setRepeatWed(boolean repeat) {
        this.repeat[3] = repeat;
    }

    public void setRepeatThu(boolean repeat) {
        this.repeat[4] = repeat;
    }

    public void setRepeatFri(boolean repeat) {
        this.repeat[5] = repeat;
    }

    public void setRepeatSat(boolean repeat) {
        this.repeat[6] = repeat;
    }
}
