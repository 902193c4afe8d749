/*
 * Holds one step of a task list: name, duration, background music path, background colour, pause
 * flag, and vibration, ringtone and read-out pattern settings. Through MyIterator, its size is the
 * number of repetitions and its index the current repetition. TaskList uses these to step through
 * repeats and to multiply durations. The background colour is passed through the theme swap both
 * when stored and when read.
 */
package com.valvirel.watasiha.programabletimer.newcode;

import com.valvirel.watasiha.programabletimer.SettingActivity;

public class Task extends MyIterator{
    private String name;
    private long time = 0;
    private String bgm_relative_path;
    private String bgcolor;
    private boolean isPause = false;
    private int vibPatternId;
    private String ringtoneUriString;
    private int readOutRemainingTimePatternId;

    /**
     * size is handed to setSize and becomes the repetition count, which TaskList.getRoundTime
     * multiplies by time.
     */
    public Task(String name, int size, long time, String bgm_relative_path, String bgcolor, boolean isPause, int vibPatternId, String ringtoneUriString,int readOutRemainingTimePatternId) {
        this.name = name;
        setSize(size);
        this.time = time;
        this.bgm_relative_path = bgm_relative_path;
        this.bgcolor = getBgColor(bgcolor);
        this.isPause = isPause;
        this.vibPatternId = vibPatternId;
        this.ringtoneUriString = ringtoneUriString;
        this.readOutRemainingTimePatternId = readOutRemainingTimePatternId;
    }

    void invertPause(){
        isPause = !isPause;
    }

    public void setPause(boolean pause) {
        isPause = pause;
    }

    public boolean isPause() {
        return isPause;
    }

    public String getName() {
        return name;
    }

    public long getTime() {
        return time;
    }

    public String getBgm_relative_path() {
        return bgm_relative_path;
    }

    public String getBgcolor() {
        return getBgColor(bgcolor);
    }

    //テーマに合わせて白と黒を入れ替える。
    public static String getBgColor(String bgColor){
        if(SettingActivity.isDarkTheme){
            if(bgColor.equals("#FFFFFF"))bgColor = "#000000";
        }else {
            if(bgColor.equals("#000000"))bgColor = "#FFFFFF";
        }
        return bgColor;
    }

    void setTime(long time) {
        this.time = time;
    }

    public int getVibPatternId() {
        return vibPatternId;
    }

    public String getRingtoneUriString() {
        return ringtoneUriString;
    }

    /**
     * Example: index 1 of size 3 gives "2/3". A task that does not repeat gives an empty string.
     */
    public String getProgress(){
        //表示は1から数える。
        return ((getSize() > 1) ? (getIndex()+1) + "/" + getSize() : "");
    }

    public boolean isNoBGM(){
        // A null path counts as no background music, the same as NO_BGM.
        return getBgm_relative_path() == null || TaskListObserverSoundBGM.NO_BGM.equals(getBgm_relative_path());
    }

    public int getReadOutRemainingTimePatternId() {
        return readOutRemainingTimePatternId;
    }

    public void setReadOutRemainingTimePatternId(int readOutRemainingTimePatternId) {
        this.readOutRemainingTimePatternId = readOutRemainingTimePatternId;
    }
}
