/*
 * Holds one task's nine settings, with a getter and a setter for each field and no checks, so any
 * value, including null strings or zero loops, is stored as given. The no-argument constructor
 * fills the defaults through the full constructor.
 */
package com.valvirel.watasiha.programabletimer.component_of_list;

/**
 * One task of a list as it is edited and stored. Equality is identity: the editor keeps tasks in
 * sets and changes them in place.
 */
public class TaskValues {
    private String name;
    /**
     * The editor rows add " x n" to the time only when this is above 1.
     */
    private int num_of_loop;
    /**
     * Duration in milliseconds: 90000 is shown as 0:01:30.
     */
    private long time;
    /**
     * "NO BGM" means no music; otherwise a path such as "/Music/song.mp3".
     */
    private String bgm_relative_path;
    /**
     * A "#RRGGBB" string such as "#2196F3".
     */
    private String bgcolor;
    private boolean pause;
    /**
     * -1 selects the global setting; Vib.executeIfValid plays its fallback for -1.
     */
    private int vibPatternId;
    private String ringtoneUriString;
    private int readOutLoudRemainingTimePatternId;

    /**
     * A one-minute task with no name, one loop, no BGM, a white background, no auto-pause and the
     * global vibration, ringtone and read-out settings (-1 or "").
     */
    public TaskValues() {
        this("", 1, 60000L, "NO BGM", "#FFFFFF", false, -1, "", -1);
    }

    /**
     * Arguments follow the field order; the no-argument constructor relies on that order for its
     * defaults.
     */
    public TaskValues(String name, int num_of_loop, long time, String bgm_relative_path, String bgcolor, boolean pause,
                      int vibPatternId, String ringtoneUriString, int readOutLoudRemainingTimePatternId) {
        this.name = name;
        this.num_of_loop = num_of_loop;
        this.time = time;
        this.bgm_relative_path = bgm_relative_path;
        this.bgcolor = bgcolor;
        this.pause = pause;
        this.vibPatternId = vibPatternId;
        this.ringtoneUriString = ringtoneUriString;
        this.readOutLoudRemainingTimePatternId = readOutLoudRemainingTimePatternId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNum_of_loop() {
        return num_of_loop;
    }

    public void setNum_of_loop(int num_of_loop) {
        this.num_of_loop = num_of_loop;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getBgm_relative_path() {
        return bgm_relative_path;
    }

    public void setBgm_relative_path(String bgm_relative_path) {
        this.bgm_relative_path = bgm_relative_path;
    }

    public String getBgcolor() {
        return bgcolor;
    }

    public void setBgcolor(String bgcolor) {
        this.bgcolor = bgcolor;
    }

    public boolean isPause() {
        return pause;
    }

    public void setPause(boolean pause) {
        this.pause = pause;
    }

    public int getVibPatternId() {
        return vibPatternId;
    }

    public void setVibPatternId(int vibPatternId) {
        this.vibPatternId = vibPatternId;
    }

    public String getRingtoneUriString() {
        return ringtoneUriString;
    }

    public void setRingtoneUriString(String ringtoneUriString) {
        this.ringtoneUriString = ringtoneUriString;
    }

    public int getReadOutLoudRemainingTimePatternId() {
        return readOutLoudRemainingTimePatternId;
    }

    public void setReadOutLoudRemainingTimePatternId(int readOutLoudRemainingTimePatternId) {
        this.readOutLoudRemainingTimePatternId = readOutLoudRemainingTimePatternId;
    }
}
