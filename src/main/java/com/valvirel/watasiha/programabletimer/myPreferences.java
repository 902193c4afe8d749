/*
 * Reads and writes app settings and counters in the private SharedPreferences file "settings"
 * through one read and one write helper each for int and long values. Booleans are stored as ints,
 * either through mUtility's conversions or as 1 and 0 directly. Every call opens the preferences
 * through the Context it is passed and holds no other state, so every instance, the shared one
 * from getInstance included, reads the same values. Writes use apply.
 */
package com.valvirel.watasiha.programabletimer;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;

import com.valvirel.watasiha.programabletimer.util.mUtility;

public class myPreferences {

    private final String FILE_NAME = "settings";

    private final String TICK_CYCLE = "tick_cycle";
    private final String INSERT_HISTORY = "insert_history";
    private final String BGM_ON = "bgm_on";
    private final String ENERGY_SAVING_MODE = "energy_saving_mode";
    private final String AUTO_PAUSE_DURATION_SEC = "auto_pause_duration_sec";
    private final String IS_LAUNCH_PAGE_LIST = "is_launch_page_list";
    private final String IS_DARK_THEME = "is_dark_theme";

    private final String LATEST_TIME_OF_REQUESTING_REVIEW = "latest_time_of_requesting_review";
    private final String NUM_OF_REQUESTING_REVIEW = "num_of_requesting_review";
    private final String AUDIO_STREAM_TTS = "audio_stream_tts";
    private final String AUDIO_STREAM_SOUND = "audio_stream_sound";
    private final String NUM_LAUNCHED = "num_launched";
    private final String REMOVE_ADS_EXPIRE = "remove_ads_expire";
    private final String PERMISSION_GRANTED_AFTER_BACKUP_LOADED = "permission_granted_after_backup_loaded";

    public static myPreferences instance;
    public myPreferences(){ }
    public static myPreferences getInstance(){
        if( instance == null ){
            instance = new myPreferences();
        }
        return instance;
    }

    ////////////////////////  myPreferences  //////////////////////////////////////
    public boolean readPermissionGrantedAfterBackupLoaded(Context context){
        // Defaults to 1, so this reads as granted until a value has been written.
        return read(context, PERMISSION_GRANTED_AFTER_BACKUP_LOADED, 1) == 1;
    }

    public void writePermissionGrantedAfterBackupLoaded(Context context, boolean allowed){
        write(context, PERMISSION_GRANTED_AFTER_BACKUP_LOADED, (allowed ? 1 : 0));
    }

    public long readRemoveAdsExpire(Context context){
        // Returns -1 while no expiry has been stored.
        return read(context, REMOVE_ADS_EXPIRE, -1L);
    }

    public void writeRemoveAdsExpire(Context context, long value){
        write(context, REMOVE_ADS_EXPIRE, value);
    }

    public void increaseNumLaunched(Context context){
        int num = readNumLaunched(context);
        // Starts from 0 when the key has never been written, so the first call stores 1.
        writeNumLaunched(context, ++num);
    }
    private void writeNumLaunched(Context context, int value){
        write(context, NUM_LAUNCHED, value);
    }
    public int readNumLaunched(Context context){
        return read(context, NUM_LAUNCHED, 0);
    }

    public void writeAudioStreamTTS(Context context, int type){
        write(context, AUDIO_STREAM_TTS, type );
    }
    public int readAudioStreamTTS(Context context){
        // Both stream settings fall back to AudioManager.STREAM_MUSIC until one is written.
        return read(context, AUDIO_STREAM_TTS, AudioManager.STREAM_MUSIC );
    }

    public void writeAudioStreamSound(Context context, int type){
        write(context, AUDIO_STREAM_SOUND, type );
    }
    public int readAudioStreamSound(Context context){
        return read(context, AUDIO_STREAM_SOUND, AudioManager.STREAM_MUSIC );
    }

    public void increaseNumOfRequestingReview(Context context){
        write(context, NUM_OF_REQUESTING_REVIEW, readNumRequestingReview(context) + 1);
    }
    public int readNumRequestingReview(Context context){
        return read(context, NUM_OF_REQUESTING_REVIEW, 0);
    }
    public void updateLatestTimeOfRequestingReview(Context context){
        // Stores wall-clock milliseconds; reading returns 0 until the first write.
        write(context, LATEST_TIME_OF_REQUESTING_REVIEW, System.currentTimeMillis() );
    }
    public long readLatestTimeOfRequestingReview(Context context){
        return read(context, LATEST_TIME_OF_REQUESTING_REVIEW, 0L);
    }

    public void writeIsLaunchPageList(Context context, boolean is_launch_page_list){
        write(context, IS_LAUNCH_PAGE_LIST, mUtility.convertIntoInt(is_launch_page_list));
    }
    public boolean readIsLaunchPageList(Context context){
        return mUtility.convertIntoBoolean( read(context, IS_LAUNCH_PAGE_LIST, 0) );
    }

    public void writeIsDarkTheme(Context context, boolean is_dark_theme){
        write(context, IS_DARK_THEME, mUtility.convertIntoInt(is_dark_theme));
    }
    public boolean readIsDarkTheme(Context context){
        return mUtility.convertIntoBoolean( read(context, IS_DARK_THEME, 0) );
    }

    public void writeAutoPauseDurationSec(Context context, int auto_pause_duration_sec){
        write(context, AUTO_PAUSE_DURATION_SEC, auto_pause_duration_sec);
    }
    public int readAutoPauseDurationSec(Context context){
        // Returns -1 until a value is written.
        return read(context, AUTO_PAUSE_DURATION_SEC, -1);
    }

    public void writePowerSaveMode(Context context, boolean power_save_mode){
        write(context, ENERGY_SAVING_MODE, mUtility.convertIntoInt(power_save_mode));
    }
    public boolean readPowerSaveMode(Context context){
        // Power save mode and BGM both default to on (1) when unset.
        return mUtility.convertIntoBoolean( read(context, ENERGY_SAVING_MODE, 1) );
    }

    public void writeBGMON(Context context, boolean bgm_on){
        write(context, BGM_ON, mUtility.convertIntoInt(bgm_on));
    }
    public boolean readBGMON(Context context){
        return mUtility.convertIntoBoolean( read(context, BGM_ON, 1) );
    }

    public void writeTickCycle(Context context, int tick_cycle){
        write(context, TICK_CYCLE, tick_cycle);
    }
    public int readTickCycle(Context context){
        // Falls back to 8 until a tick cycle is written.
        return read(context, TICK_CYCLE, 8);
    }

    public void writeInsertHistory(Context context, boolean insert_history){
        // The static SettingActivity field is updated at once as well as persisted, because code
        // reads that field rather than the preference.
        SettingActivity.insert_history = insert_history;
        write(context, INSERT_HISTORY, mUtility.convertIntoInt(insert_history));
    }
    void readInsertHistory(Context context){
        // Loads into the SettingActivity field instead of returning a value, defaulting to true,
        // so it has to run before that field is read.
        SettingActivity.insert_history =  mUtility.convertIntoBoolean( read(context, INSERT_HISTORY, 1) );
    }

    /**
     * The overload is chosen by the type of the default value; a key must always go through the
     * same type, because SharedPreferences throws ClassCastException when a key stored as long is
     * read as int, or the other way round.
     */
    private int read(Context context, String key, int defaultValue) {

        SharedPreferences data = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return data.getInt(key, defaultValue);
    }

    private void write(Context context, String key, int num) {
        SharedPreferences data = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = data.edit();
        edit.putInt(key, num);
        // apply updates the in-memory values at once and writes them to disk in the background
        // without reporting failure.
        edit.apply();
    }

    private long read(Context context, String key, long defaultValue) {
        SharedPreferences data = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return data.getLong(key, defaultValue);
    }

    private void write(Context context, String key, long num) {
        SharedPreferences data = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = data.edit();
        edit.putLong(key, num);
        edit.apply();
    }

}
