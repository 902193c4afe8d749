/*
 * Plays the timer's one-shot sound cues and its background music in response to task-list events,
 * and decides when a tick noise is registered with MyTimer instead. Each event picks a cue (list
 * start, task start, next loop, list finish, auto-pause), built by setSoundAndStart or from a
 * task's ringtone. When a cue is prepared, startSound pauses the BGM, plays the cue and hands it
 * to completionListenerBGMRelease. That listener's runnable abandons focus, restarts the BGM if
 * the switch is on, and releases the cue. Three players are shared state: currentSound for cues,
 * BGM for music, and a static auto_pause_sound. Focus is requested on every play and abandoned on
 * every pause.
 */
package com.valvirel.watasiha.programabletimer.newcode;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.valvirel.watasiha.programabletimer.MyDatabase;
import com.valvirel.watasiha.programabletimer.MyRingtone;
import com.valvirel.watasiha.programabletimer.R;
import com.valvirel.watasiha.programabletimer.SettingActivity;
import com.valvirel.watasiha.programabletimer.Timer.TickNoise;
import com.valvirel.watasiha.programabletimer.Timer.TimerService;
import com.valvirel.watasiha.programabletimer.dialog.SdCardExplore.BGMFileIterator;
import com.valvirel.watasiha.programabletimer.myPreferences;
import com.valvirel.watasiha.programabletimer.util.Sound;
import com.valvirel.watasiha.programabletimer.util.mUtility;

import java.io.File;

public class TaskListObserverSoundBGM implements TaskListObserver {

    /**
     * Sentinel path for a task without music; matching it turns the tick noise on and suppresses
     * the missing-file toast in loadThenStart.
     */
    public static final String NO_BGM = "NO BGM";
    private TimerService timerService;
    private TickNoise tickNoise;
    private MyCompletionListener completionListenerBGMRelease;
    private final mAudioFocus audioFocus;
    private MediaPlayer currentSound;
    private MediaPlayer BGM;
    private String bgm_relative_path;
    private String previous_bgm_relative_path;
    /**
     * The user's music switch; read from preferences in the constructor and written back in
     * onDestroyList.
     */
    private boolean BGMIsOn = true;
    /**
     * Set true by the release runnable and false when a new cue starts; onResumeList uses it to
     * choose between resuming the BGM and resuming the interrupted cue.
     */
    private boolean isSoundComplete;
    /**
     * Static, so one auto-pause player slot is shared by every instance of this observer.
     */
    private static MediaPlayer auto_pause_sound;
    /**
     * Created lazily and reused, so every cue shares one listener instance.
     */
    private MediaPlayer.OnPreparedListener currentSoundPreparedListener;
    /**
     * Set by onStartList so the following onStartNextTask skips its default notification sound; a
     * task ringtone still plays.
     */
    private boolean immediatelyAfterStarting = false;

    public TaskListObserverSoundBGM(TimerService timerService) {
        this.timerService = timerService;
        tickNoise = new TickNoise(timerService);
        // The BGM switch is read first, as setBgm_relative_path decides the tick noise by it.
        BGMIsOn = myPreferences.getInstance().readBGMON(timerService);
        setBgm_relative_path(timerService.getCurrentTask());

        // Order inside the runnable: focus is abandoned first, then startCurrentBGM plays again,
        // which requests focus anew, and only then is the finished cue released.
        completionListenerBGMRelease = new MyCompletionListener(new Runnable() {
            @Override
            public void run() {
                audioFocus.abandon();
                if (BGMIsOn) {
                    startCurrentBGM();
                }
                isSoundComplete = true;
                releaseExceptBGM();
            }
        });

        // On regaining focus the cue is resumed if one exists, otherwise the BGM. On a permanent
        // loss both are paused and focus is abandoned. On a transient loss both are paused but the
        // focus request is kept.
        audioFocus = new mAudioFocus(timerService, new mAudioFocus.Callback() {
            @Override
            public void playbackNow() {
                if (currentSound != null) {
                    resume(currentSound);
                    Log.e("test", " playbackNow() sound");
                } else if (BGM != null) {
                    resume(BGM);
                    Log.e("test", " playbackNow() bgm");
                }
            }

            @Override
            public void pausePlayback() {
                pause();
            }

            @Override
            public void pausePlaybackForTransientLoss() {
                pauseWithoutAbandonFocus();
            }

            // Null-safe check over both players: true if either one exists and is playing.
            @Override
            public boolean isPlaying() {

                if (currentSound == null && BGM == null) {
                    return false;
                } else if (currentSound != null && BGM == null) {
                    return currentSound.isPlaying();
                } else if (currentSound == null && BGM != null) {
                    return BGM.isPlaying();
                } else {
                    return currentSound.isPlaying() || BGM.isPlaying();
                }
            }

            @Override
            public int getUsage() {
                return AudioAttributes.USAGE_MEDIA;
            }

            @Override
            public int getContentType() {
                return AudioAttributes.CONTENT_TYPE_MUSIC;
            }
        });
    }

    private void setBgm_relative_path(Task task) {
        if (task != null) {
            bgm_relative_path = task.getBgm_relative_path();
            addOrRemoveTickNoise();
        }
    }

    /**
     * Example: switch on with path "NO BGM" registers the tick noise; switch on with a real path
     * removes it; switch off always registers it.
     */
    private void addOrRemoveTickNoise() {
        // BGMが鳴らないときだけTickNoiseを鳴らす.
        if (!BGMIsOn || NO_BGM.equals(bgm_relative_path)) {
            MyTimer.getInstance().addObserver(tickNoise);
        } else {
            MyTimer.getInstance().removeObserver(tickNoise);
        }
    }

    /**
     * Re-evaluates registration after the cycle change, so the new cycle takes effect under the
     * current switch and path.
     */
    public void setTickNoiseCycle(int cycle) {
        tickNoise.setCycleSecond(cycle);
        addOrRemoveTickNoise();
    }

    @Override
    public void onStartList(TaskList currentTaskList) {
        releaseAll();
        immediatelyAfterStarting = true;
        if (BGM != null) {
            BGM.release();
            BGM = null;
        }
        Task task = currentTaskList.getCurrentTask();
        // The list-start cue plays only when the current task's ringtone string is null or empty.
        if (task.getRingtoneUriString() == null || task.getRingtoneUriString().equals("")) {
            playStartListSound();
        }

        // 次のTaskのときにリセットされて、新しくbgmがstartされる.
        previous_bgm_relative_path = null;
        // Because previous is null, startCurrentBGM treats any non-null path set later as changed
        // and goes through loadThenStart.
        bgm_relative_path = NO_BGM;
    }

    @Override
    public void onStartNextTask(TaskList currentTaskList) {
        releaseAutoPauseSound();
        Task estimatedNextTask = currentTaskList.getCurrentTask();
        setBgm_relative_path(estimatedNextTask);
        // The ringtone player is not stored here; in this branch currentSound is assigned only in
        // startSound, through the prepared listener.
        if (estimatedNextTask.getRingtoneUriString() != null && !estimatedNextTask.getRingtoneUriString().equals("")) {
            // リングトーンがセットされていればリングトーンがならされる.
            releaseCurrentSound();
            createRingtone(estimatedNextTask.getRingtoneUriString(), getCurrentSoundPreparedListener());
        } else if (!immediatelyAfterStarting){
            // リングトーンが設定されていなかったら設定されている通知音がならされる.
            if (estimatedNextTask.getIndex() == 0) {
                playStartTimerSound();
            } else {
                playStartTimerNextLoopSound();
            }
        }
        immediatelyAfterStarting = false;
    }

    @Override
    public void onFinishTask(TaskList currentTaskList) {
        releaseAutoPauseSound();
        // The BGM is paused only when it is actually playing real music, not the NO_BGM
        // placeholder.
        if (BGM!=null && BGM.isPlaying() && !NO_BGM.equals(bgm_relative_path)) {
            pause(BGM);
        }
        pause(currentSound);
    }

    @Override
    public void onStartNextLoop(TaskList currentTaskList) {
        releaseAutoPauseSound();
        Task estimatedNextTask = currentTaskList.getCurrentTask();
        setBgm_relative_path(estimatedNextTask);
        if (estimatedNextTask.getRingtoneUriString() != null && !estimatedNextTask.getRingtoneUriString().equals("")) {
            createRingtone(estimatedNextTask.getRingtoneUriString(), getCurrentSoundPreparedListener());
        } else {
            playStartListNextLoopSound();
        }
    }

    /**
     * 全終了する.BGMは解放する.
     */
    @Override
    public void onFinishList(TaskList currentTaskList) {
        releaseAutoPauseSound();
        playFinishListSound();
        // The music is released, not only paused, so the next list loads its BGM fresh.
        if (BGM != null) {
            BGM.release();
            BGM = null;
        }
    }

    /**
     * 一時停止する.
     */
    @Override
    public void onPauseList(long elapsed, TaskList currentTaskList) {
        completionListenerBGMRelease.onPause();
        // Pauses the cue and the BGM; each pause also abandons focus.
        pause();
    }

    /**
     * 一時停止から再開する.
     */
    @Override
    public void onResumeList(long elapsed, TaskList currentTaskList) {
        releaseAutoPauseSound();
        if (BGMIsOn) {
            // If the cue has already finished, only the BGM resumes. Otherwise the interrupted cue
            // resumes from its position. If that throws (MediaPlayer throws on a released player,
            // for example), the cue for the current progress is played again. Nothing resumes when
            // the switch is off.
            if (isSoundComplete) {
                resume(BGM);
            } else {
                try {
                    resume(currentSound);
                } catch (Exception e) {
                    // 再開できないときは現在の進行に合う音を鳴らし直す.
                    playCurrentProgressSound(currentTaskList);
                }
                // Re-arms the listener with whichever player currentSound now holds, which may be
                // the replacement from playCurrentProgressSound.
                completionListenerBGMRelease.onResume(currentSound);
            }
        }
    }

    @Override
    public void onStopList(TaskList currentTaskList) {
        releaseAll();
        completionListenerBGMRelease.onReset();
    }

    @Override
    public void onDestroyList(TaskList currentTaskList) {
        releaseAll();
        // Persists the music switch so the next instance's constructor reads it back.
        myPreferences.getInstance().writeBGMON(timerService, BGMIsOn);
    }

    @Override
    public void onAutoPause(TaskList currentTaskList) {
        // Only the cue is released; startAutoPauseSound pauses the BGM if it is playing.
        releaseCurrentSound();
        playStartAutoPauseSound();
    }

    @Override
    public void onResumeFromAutoPauseByAlarm(long remainingElapsed, TaskList currentTaskList) {
        releaseAutoPauseSound();
        playCurrentProgressSound(currentTaskList);
    }

    /**
     * Mapping: task index 0 with list index 0 plays the list-next-loop cue; task index 0 with any
     * other list index plays the task-start cue; any other task index plays the task-next-loop
     * cue.
     */
    private void playCurrentProgressSound(TaskList currentTaskList) {
        if (currentTaskList.getCurrentTask().getIndex() == 0) {
            if (currentTaskList.getIndex() == 0) {
                playStartListNextLoopSound();
            } else {
                playStartTimerSound();
            }
        } else {
            playStartTimerNextLoopSound();
        }
    }

    /**
     * Each cue helper releases the previous cue first, so only one cue player is held at a time.
     */
    private void playStartListSound() {
        releaseCurrentSound();
        currentSound = setSoundAndStart(timerService, SettingActivity.SOUND_START_LIST, R.raw.start, getCurrentSoundPreparedListener());
    }

    private void playStartTimerSound() {
        releaseCurrentSound();
        currentSound = setSoundAndStart(timerService, SettingActivity.SOUND_START_TIMER, R.raw.task_start, getCurrentSoundPreparedListener());
    }

    private void playStartTimerNextLoopSound() {
        releaseCurrentSound();
        currentSound = setSoundAndStart(timerService, SettingActivity.SOUND_START_TIMER_NEXT_LOOP, R.raw.task_start_next_loop, getCurrentSoundPreparedListener());
    }

    private void playStartListNextLoopSound() {
        releaseCurrentSound();
        currentSound = setSoundAndStart(timerService, SettingActivity.SOUND_START_LIST_NEXT_LOOP, R.raw.list_start_next_loop, getCurrentSoundPreparedListener());
    }

    private void playFinishListSound() {
        releaseCurrentSound();
        currentSound = setSoundAndStart(timerService, SettingActivity.SOUND_FINISH_LIST, R.raw.list_finish, getCurrentSoundPreparedListener());
    }

    private void playStartAutoPauseSound() {
        releaseAutoPauseSound();
        // Uses its own slot and listener, so the auto-pause sound never replaces currentSound.
        auto_pause_sound = setSoundAndStart(timerService, SettingActivity.SOUND_AUTO_PAUSE, R.raw.metronome3, getAutoPauseSoundPreparedListener());
    }

    /**
     * Returns null without a service; setSoundAndStart then falls back to the bundled resource.
     */
    private MediaPlayer createRingtone(String ringtoneUriString, MediaPlayer.OnPreparedListener onPreparedListener) {
        if (timerService != null) {
            return MyRingtone.getInstance().create(timerService, ringtoneUriString, getAudioStream(), onPreparedListener);
        }
        return null;
    }

    /**
     * Source order: a null or default setting uses the raw resource. Otherwise the setting is
     * tried as a file, under external storage first and then as given. If neither exists, it is
     * tried as a ringtone URI. A null from any branch falls back to the resource.
     */
    private MediaPlayer setSoundAndStart(Context context, String soundPath, int resource, MediaPlayer.OnPreparedListener onPreparedListener) {

        MediaPlayer mediaPlayer = null;

        // リングトーンがセットされているか判断
        if (soundPath == null || soundPath.equals(MyDatabase.SOUND_DEFAULT)) {
        } else {
            File file = getBGMOrSoundFile(soundPath);
            if (file.exists()) {
                mediaPlayer = Sound.create(context, Uri.fromFile(file).toString(), getAudioStream(), onPreparedListener, null);
            } else {
                mediaPlayer = createRingtone(soundPath, onPreparedListener);
            }
        }

        if (mediaPlayer == null) {
            mediaPlayer = Sound.create(context, resource, getAudioStream(), onPreparedListener, null);
        }
        return mediaPlayer;
    }

    /**
     * Integer.MAX_VALUE in the static SettingActivity.soundAudioStream marks "not read yet"; the
     * first call with a service loads the preference and caches it for later calls.
     */
    private int getAudioStream() {
        if (timerService == null) {
            return AudioManager.STREAM_MUSIC;
        } else {
            if (SettingActivity.soundAudioStream==Integer.MAX_VALUE) {
                SettingActivity.soundAudioStream = myPreferences.getInstance().readAudioStreamSound(timerService);
            }
            return SettingActivity.soundAudioStream;
        }
    }

    private MediaPlayer.OnPreparedListener getCurrentSoundPreparedListener() {
        if (currentSoundPreparedListener == null) {
            currentSoundPreparedListener = new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    startSound(mediaPlayer);
                }
            };
        }
        return currentSoundPreparedListener;
    }

    /**
     * Builds a new listener on each call, unlike the cached cue listener.
     */
    private MediaPlayer.OnPreparedListener getAutoPauseSoundPreparedListener() {
        return new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                startAutoPauseSound(mediaPlayer);
            }
        };
    }

    /**
     * Pauses the music before the cue plays. Even a null player is passed on to the completion
     * listener.
     */
    private void startSound(MediaPlayer mediaPlayer) {
        if (BGM!=null && BGM.isPlaying()) {
            pause(BGM);
        }
        if (mediaPlayer != null) {
            isSoundComplete = false;
            currentSound = mediaPlayer;
            play(currentSound);
        }
        completionListenerBGMRelease.onStart(mediaPlayer);
    }

    private void startAutoPauseSound(MediaPlayer mediaPlayer) {
        if (BGM!=null && BGM.isPlaying()) {
            pause(BGM);
        }
        if (mediaPlayer != null) {
            auto_pause_sound = mediaPlayer;
            play(auto_pause_sound);
            // 再生し終わる頃に解放する.
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                    }
                    if (mediaPlayer == auto_pause_sound) {
                        auto_pause_sound = null;
                    }
                }
            }, mediaPlayer.getDuration());
        }
    }

    private Handler handler;
    /**
     * Lazily bound to the main looper and shared by the auto-pause release and the fade-in steps.
     */
    private Handler getHandler() {
        if (handler==null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    /**
     * 現在のBGMを再生する.
     */
    private void startCurrentBGM() {
        // A null path, or the path already loaded, only resumes the existing player. resume
        // ignores a null BGM.
        if (bgm_relative_path==null || bgm_relative_path.equals(previous_bgm_relative_path)) {
            // BGMの変更がないときは,そのまま再開する.
            resume(BGM);
        } else {
            // BGMのファイルが変更してある場合は、再生済を破棄して、新しく再生する.
            loadThenStart();
        }

        // Keeps the music silent while MyTimer reports pausing, even right after a load has
        // started it.
        if (BGM!=null && BGM.isPlaying() && MyTimer.getInstance().isPausing()) {
            pause(BGM);
        }
    }

    /**
     * A directory plays its files one after another; a single file loops. The previous path is
     * updated even when the file is missing, so the same path is not retried or toasted again
     * until it changes.
     */
    private void loadThenStart() {
        if (BGM != null) {
            BGM.release();
            BGM = null;
        }
        if (new File(bgm_relative_path).isDirectory()) {
            setBGMInDirectory();
        } else {
            File file = getBGMOrSoundFile(bgm_relative_path);
            if (!file.exists()) {
                BGM = null;
                if (!NO_BGM.equals(bgm_relative_path)) {
                    Toast.makeText(timerService, "bgm file does not exist", Toast.LENGTH_SHORT).show();
                }
            } else {
                BGM = MediaPlayer.create(timerService, Uri.fromFile(file));
                if (BGM != null) {
                    BGM.setLooping(true);
                    play(BGM);
                }
            }
        }
        previous_bgm_relative_path = bgm_relative_path;
    }

    /**
     * Looks under the external storage root first, then at the path as given. If neither exists it
     * returns the external-storage file, so the caller's exists() check fails.
     */
    private File getBGMOrSoundFile(String filePath) {
        File SDCard_file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), filePath);
        if (SDCard_file.exists()) {
            return SDCard_file;
        } else {
            // そのままのパスとしても探す
            File device_file = new File(filePath);
            if (device_file.exists()) {
                return device_file;
            }
        }

        return SDCard_file;
    }

    /**
     * Focus is requested before every play; the manner-mode flag is passed through to Sound.play.
     */
    private void play(MediaPlayer player) {
        audioFocus.request();
        Sound.play(player, mUtility.isMannerMode(timerService));
    }

    private void pauseWithoutAbandonFocus() {
        Sound.pause(currentSound);
        Sound.pause(BGM);
    }

    /**
     * Abandons focus on every call, even when the player is null.
     */
    private void pause(MediaPlayer player) {
        Sound.pause(player);
        audioFocus.abandon();
    }

    private void pause() {
        pause(currentSound);
        pause(BGM);
    }

    /**
     * Seeks to the player's own current position and plays again through the focus-requesting
     * play.
     */
    private void resume(MediaPlayer player) {
        if (player != null) {
            play(player, player.getCurrentPosition());
        }
    }

    private void play(MediaPlayer player, int msec) {
        if (player != null) {
            player.seekTo(msec);
            play(player);
        }
    }

    /**
     * Focus is abandoned first; the cue, the auto-pause sound and the music are all released and
     * nulled.
     */
    private void releaseAll() {
        audioFocus.abandon();
        releaseExceptBGM();
        releaseWithNullCheck(BGM);
        BGM = null;
    }

    private void releaseExceptBGM() {
        releaseAutoPauseSound();
        releaseCurrentSound();
    }

    /**
     * The listener is reset before the player is released, so it no longer holds the released cue.
     */
    private void releaseCurrentSound() {
        completionListenerBGMRelease.onReset();
        releaseWithNullCheck(currentSound);
        currentSound = null;
    }

    private void releaseAutoPauseSound() {
        releaseWithNullCheck(auto_pause_sound);
        auto_pause_sound = null;
    }

    private void releaseWithNullCheck(MediaPlayer player) {
        if (player != null) {
            player.release();
        }
    }

    /**
     * Toggles the switch, starts or pauses the music, re-evaluates the tick noise, and returns the
     * new state.
     */
    public boolean onSwitchBGMButton() {
        BGMIsOn = !BGMIsOn;
        if (BGMIsOn) {
            startCurrentBGM();
        } else {
            pause(BGM);
        }

        addOrRemoveTickNoise();

        return BGMIsOn;
    }

    public boolean getBGMIsOn() {
        return BGMIsOn;
    }

    /**
     * An empty directory leaves BGM null, so later resumes do nothing.
     */
    private void setBGMInDirectory() {
        if (BGM!=null) {
            BGM.release();
            BGM = null;
        }
        BGMFileIterator.getInstance().init(bgm_relative_path);
        if (BGMFileIterator.getInstance().getSize() == 0) {
            BGM = null;
        } else {
            setNextBgmInDirectory();
        }
    }

    /**
     * Directory tracks are not looped; each track's completion listener loads and plays the
     * iterator's next file.
     */
    private void setNextBgmInDirectory() {
        if (BGM!=null) {
            BGM.release();
            BGM = null;
        }
        File file = new File(BGMFileIterator.getInstance().next());
        BGM = MediaPlayer.create(timerService, Uri.fromFile(file));
        if (BGM != null) {
            play(BGM);

            BGM.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    setNextBgmInDirectory();
                }
            });
        }
    }

    public void switchCycleSecondsIfSilent(boolean onPSM) {
        tickNoise.switchCycleSecondsIfSilent(onPSM);
    }

    /**
     * Fades in only when a music player exists and the switch is on.
     */
    public void fadeIn() {
        if (BGM!=null) {
            if (BGMIsOn) {
                initVolume(handlerCallBack, BGM);
            }
        }
    }

    private void setVolume(MediaPlayer player, float vol) {
        if (player != null) {
            player.setVolume(vol, vol);
        }
    }

    /**
     * Integer arithmetic: 500 * 360 / 1000 = 180 ms between volume steps.
     */
    private final int DELAY = 500 * 360 / 1000;
    /**
     * Shared fade level; initVolume resets it to 0.1 and each step adds 0.01. Reaching 1 takes
     * about 90 steps, roughly 16 seconds.
     */
    private float vol = 0;
    /**
     * Reposts itself and reads the BGM field on each run, so a swapped player keeps fading from
     * the current level.
     */
    private final Runnable handlerCallBack = new Runnable() {
        public void run() {
            turnUpVolumeALittle(this, BGM);
        }
    };

    /**
     * Pending steps are removed first, so a new fade never runs alongside an earlier one.
     */
    private void initVolume(Runnable runnable, MediaPlayer player) {
        getHandler().removeCallbacks(runnable);
        vol = 0.1f;
        setVolume(player, vol);
        getHandler().postDelayed(runnable, DELAY);
    }

    /**
     * Stops once the level reaches 1 or the music player is gone.
     */
    private void turnUpVolumeALittle(Runnable runnable, MediaPlayer player) {
        if (vol < 1 && player != null) {
            setVolume(player, vol += 0.01);
            getHandler().postDelayed(runnable, DELAY);
        }
    }
}
