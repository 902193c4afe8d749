/*
 * Builds English or Japanese sentences for timer events and speaks them. The events are list
 * start, next task, repeat, next loop, auto-pause, remaining time and list finished. Every public
 * announcer ends in speechText. If more than 60 seconds have passed since the last utterance,
 * speechText tears down and rebuilds the static engine; otherwise it stops current speech, stores
 * the sentence and requests audio focus. The focus callback of the SDK-specific Speaker then calls
 * speak. From Lollipop on, the Speaker synthesises to a cache file played by a MediaPlayer;
 * earlier versions let the engine speak directly. The wording language follows speak_Japanese,
 * which getLocale sets during each engine initialisation.
 */
package com.valvirel.watasiha.programabletimer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import com.valvirel.watasiha.programabletimer.Timer.Time;
import com.valvirel.watasiha.programabletimer.Timer.TimerService;
import com.valvirel.watasiha.programabletimer.newcode.MyTimer;
import com.valvirel.watasiha.programabletimer.newcode.Task;
import com.valvirel.watasiha.programabletimer.newcode.TaskList;
import com.valvirel.watasiha.programabletimer.newcode.mAudioFocus;
import com.valvirel.watasiha.programabletimer.util.Sound;
import com.valvirel.watasiha.programabletimer.util.mUtility;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

/**
 * Speaks timer announcements through the shared static TextToSpeech engine. Each sentence is
 * stored in pendingSentence and spoken only once audio focus is granted or the engine finishes
 * initialising.
 */
public class MyTextToSpeech {
    /**
     * Chosen once by SDK level in createSpeaker. It must exist before createTextToSpeechInstance
     * runs, because the init callback installs its progress listener, and before getmAudioFocus is
     * called in the constructor.
     */
    private Speaker speaker;
    /**
     * False from the start of each rebuild until the init callback runs; while false, speechText
     * only stores the sentence for the callback.
     */
    private boolean isTTSPrepared =false;
    /**
     * Static, so every MyTextToSpeech shares one engine, and each rebuild replaces the engine that
     * all of them see.
     */
    private static TextToSpeech textToSpeech;
    private TimerService context;
    private String pendingSentence;
    /**
     * Idle clock for the 60-second rebuild rule. It is refreshed at construction, in the init
     * callback, on rebuild and on every speak call.
     */
    private long latestUtteredTime =System.currentTimeMillis();
    /**
     * Static and set only in getLocale, so it stays false, giving English wording, until the first
     * engine finishes initialising.
     */
    private static boolean speak_Japanese;
    private MediaPlayer silent_sound;
    private mAudioFocus audioFocus;

    /**
     * The order matters: the speaker must exist before the engine is created because the init
     * callback reads its listener, and the stream from preferences is applied before anything is
     * spoken.
     */
    public MyTextToSpeech(TimerService c) {
        context =c;
        initSpeaker(context);
        createTextToSpeechInstance(null);
        audioFocus =speaker.getmAudioFocus(context);
    }

    /**
     * Engine start-up is asynchronous. The sentence parameter is spoken once ready, and null falls
     * back to pendingSentence.
     */
    private void createTextToSpeechInstance(final String sentence){
        isTTSPrepared =false;
        // Runs when the engine finishes initialising. It picks the language, installs the
        // speaker's progress listener, marks the engine prepared, then handles the sentence
        // waiting for it.
        textToSpeech =new TextToSpeech(context, status -> {
            if (status == TextToSpeech.SUCCESS) {
                Locale locale = getLocale();
                // isLanguageAvailable returns zero or a positive code when a voice exists and a
                // negative code when it is missing or not supported.
                if (textToSpeech.isLanguageAvailable(locale) >= 0) {
                    textToSpeech.setLanguage(locale);
                } else {
                    // Used when getLocale's choice has no voice. If English is missing too, the
                    // engine keeps its default language.
                    Locale fallbackLocale = Locale.ENGLISH;
                    if (textToSpeech.isLanguageAvailable(fallbackLocale) >= 0) {
                        textToSpeech.setLanguage(fallbackLocale);
                    }
                }
                isTTSPrepared = true;
                textToSpeech.setOnUtteranceProgressListener(speaker.getUtteranceProgressListener());
            }

            // These two lines run for every status, not only SUCCESS, so a waiting sentence is
            // still passed on.
            latestUtteredTime =System.currentTimeMillis();
            isTTSPrepared =true;

            if(textToSpeech!=null) {
                // The argument takes priority over pendingSentence. Because latestUtteredTime was
                // just reset, this speechText call takes the normal branch rather than rebuilding
                // again.
                if (sentence != null) {
                    speechText(sentence);
                } else if (pendingSentence != null) {
                    speechText(pendingSentence);
                    pendingSentence = null;
                }
            }
        });
        // A fresh silent clip is created with each engine, replacing the previous one. It is
        // replayed before every sentence.
        if(silent_sound !=null) silent_sound.release();
        silent_sound =MediaPlayer.create(context,R.raw.silent);
        Log.e("test","createTextToSpeechInstance");
    }

    /**
     * Japanese is chosen only when the app setting is Japanese and the engine has a Japanese
     * voice. Example: with the Japanese setting but no Japanese voice, the engine speaks English
     * and speak_Japanese becomes false, so the sentences are built in English too.
     */
    private Locale getLocale() {
        if (mUtility.isSettingLanguageJapanese() && textToSpeech.isLanguageAvailable(Locale.JAPANESE) >= 0) {
            speak_Japanese = true;
            return Locale.JAPANESE;
        } else {
            speak_Japanese = false;
            return Locale.ENGLISH;
        }
    }

    /**
     * Example: last utterance at 0 s, call at 61 s gives 61000 > 60000, so the engine is shut down
     * and rebuilt. The sentence is then spoken from the init callback instead of waiting for audio
     * focus.
     */
    public void speechText(String sentence) {
        if(System.currentTimeMillis()-latestUtteredTime>60000) {
            shutDownTTS();
            latestUtteredTime =System.currentTimeMillis();
            createTextToSpeechInstance(sentence);
        } else {
            // In manner mode, or with an empty sentence, nothing is spoken and pendingSentence keeps
            // its old value.
            if(!mUtility.isMannerMode(context) && sentence.length()>0) {
                // Stops the current speech so the new sentence replaces it rather than overlapping
                // it.
                stopIfSpeaking();//現在しゃべっているものを中断
                if(silent_sound !=null) {
                    silent_sound.seekTo(0);
                    silent_sound.start();
                }
                // Both branches only store the sentence. When prepared, the focus callback's
                // playbackNow speaks pendingSentence; otherwise the init callback does.
                if(isTTSPrepared) {
                    pendingSentence = sentence;
                    audioFocus.request();
                } else
                    pendingSentence =sentence;
            }
        }
    }

    /**
     * Reached from the audio-focus callbacks with pendingSentence. If the engine was shut down in
     * the meantime, it is rebuilt with the sentence. Otherwise the service's BGM fade-in is
     * triggered before the speaker speaks.
     */
    private void speak(String sentence) {
        if (textToSpeech==null) {
            createTextToSpeechInstance(sentence);
        } else {
            context.fadeInBGM();
            speaker.speak(sentence);
        }
        // Refreshed on both branches, so any speech attempt restarts the 60-second idle window.
        latestUtteredTime =System.currentTimeMillis();
    }

    public void stopIfSpeaking() {
        speaker.stopIfSpeaking();
    }
    public boolean isSpeaking() {
       return speaker.isSpeaking();
    }

    /**
     * The task name is inserted as given into a fixed "in 10 seconds" sentence whose language
     * follows speak_Japanese.
     */
    public void speakStartReserved(String task) {
        if(speak_Japanese) {
            speechText("10秒後に "+task+" を開始");
        } else
            speechText("start "+task+" in 10 seconds") ;
    }

    /**
     * Full teardown, done only while an engine exists. Unlike shutDownTTS it also releases the
     * silent clip. speaker.shutDown releases any playing MediaPlayer.
     */
    public void shutDown() {
        if(textToSpeech !=null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
            textToSpeech =null;
            silent_sound.release();
            silent_sound =null;
            audioFocus.abandon();
            speaker.shutDown();
        }
    }

    /**
     * Used before a rebuild. Unlike shutDown, it leaves silent_sound to the rebuild, which
     * replaces it.
     */
    private void shutDownTTS() {
        if(textToSpeech !=null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
            textToSpeech =null;
            audioFocus.abandon();
            speaker.shutDown();
        }
    }

    /**
     * Appends nothing when num is zero or negative. A plural "s" and a trailing space are added
     * when num > 1. Example: (2, "minute") gives " 2 minutes " and (1, "minute") gives " 1
     * minute".
     */
    private void appendNumberAndUnitE(StringBuilder sb, int num, String unit) {
        if(num>0) {
            sb.append(" ");
            sb.append(num);
            sb.append(" ");
            sb.append(unit);
            if(num>1)
                sb.append("s ");
        }
    }

    /**
     * Same rules as the English version but without plural forms.
     */
    private void appendNumberAndUnitJ(StringBuilder sb,int num, String unit) {
        if(num>0) {
            sb.append(" ");
            sb.append(num);
            sb.append(" ");
            sb.append(unit);
        }
    }

    /**
     * Above 10 s the full time is spoken. At or below 10 s, millis divided by the timer interval
     * is spoken. Example: if getINTERVAL_MS returned 1000, 7000 ms would be spoken as "7".
     */
    public void speakCountDownRemainingTime(long millis){//カウントダウン用音声
        if(SettingActivity.text_to_speech){
            StringBuilder sb =mUtility.getSbInstance();
            if(millis>10*1000){//残り10秒より多い時
                if(speak_Japanese) {
                    getTimeJ(sb,millis);
                } else {
                    getTimeE(sb,millis);
                }
            } else
                sb.append(millis/ MyTimer.getInstance().getINTERVAL_MS());

            speechText(sb.toString());
        }
    }

    // task_listが始まった時に音声再生
    private void onStartListE(StringBuilder sb,TaskList task_list) {
        // repeat counts the loops still to run, including this one. Example: loopNum 3 and
        // repeated 0 give " start Name list.  3 rounds left."; a value of 1 or less gives "final
        // round.".
        String name=task_list.getName();
        int repeat= task_list.getLoopNum()-task_list.getRepeated();
        sb.append(" start "+name+" list. ");

        if(repeat>1) {
            appendNumberAndUnitE(sb,repeat,"round");
            sb.append("left.");
        } else
            sb.append("final round.");
    }

    private void onStartNextTaskE(StringBuilder sb,Task task) {
        String name=task.getName();
        int index=task.getIndex();
        int size=task.getSize();

        sb.append(" start ");
        sb.append(name);
        sb.append(". ");
        // Example: size 3 and index 1 give needRepeat 2, so " 2 times " follows the task's
        // duration. A value of 1 or less adds no count.
        int needRepeat=size-index;//残り回数
        getTimeE(sb,task.getTime());
        sb.append(" . ");

        if(needRepeat>1) {
            appendNumberAndUnitE(sb,needRepeat,"time");//残り回数
        }
    }

    /**
     * The unit starts with a space. Example: size 5 and index 2 give " 3  more times ". When size
     * - index is 0 or less nothing is appended, the sentence stays empty, and speechText skips it.
     */
    private void onRepeatedTaskE(StringBuilder sb,Task task) {
        int index=task.getIndex();
        appendNumberAndUnitE(sb,task.getSize()-index," more time");
    }

    /**
     * Example: loopNum 4 and repeated 1 give "round 2." followed by the current task's
     * announcement. With one loop left, it says "final round. " instead.
     */
    private void onStartNextLoopE(StringBuilder sb,TaskList task_list) {
        //再生終了、もしくはループ開始
        int loop_num=task_list.getLoopNum();
        int repeat=task_list.getRepeated();
        if(loop_num-repeat>1){//残りループ数が2以上
            sb.append("round "+(repeat+1)+".");//ループ再試行
        } else {//最終ループ
            sb.append("final round. ");//最終ループ開始
        }

        onStartNextTaskE(sb, task_list.getCurrentTask());
    }

    /**
     * The remaining-loop count is added only when more than one loop remains. The sentence always
     * ends with the Japanese full stop.
     */
    private void onStartListJ(StringBuilder sb,TaskList task_list) {
        String name=task_list.getName();
        int repeat= task_list.getLoopNum()-task_list.getRepeated();
        sb.append(name+" リスト、開始。 ");
        if(repeat>1)
            sb.append("あと"+repeat+"周");
        sb.append("。");
    }

    private void onStartNextTaskJ(StringBuilder sb,Task task) {
        String name=task.getName();
        int index=task.getIndex();
        int size=task.getSize();

        sb.append(" スタート ");
        sb.append(name);
        sb.append("。 ");
        int needRepeat=size-index;//残り回数
        getTimeJ(sb,task.getTime());
        sb.append(" 。 ");

        if(needRepeat>1) {
            sb.append("あと"+needRepeat+"回。");//残り回数
        }
    }

    private void onRepeatedTaskJ(StringBuilder sb,Task task) {
        int index=task.getIndex();
        sb.append("あと"+(task.getSize()-index)+"回。");
    }

    /**
     * Unlike the English version, this always speaks the loop number (repeated + 1) and has no
     * final-round wording.
     */
    private void onStartNextLoopJ(StringBuilder sb,TaskList task_list) {
        //再生終了、もしくはループ開始
        int repeat=task_list.getRepeated();
        sb.append((repeat+1)+"周目。");
        onStartNextTaskJ(sb, task_list.getCurrentTask());
    }

    /**
     * Each public event method follows the same steps: it checks the text-to-speech setting,
     * builds the sentence in the language chosen by speak_Japanese, and passes it to speechText.
     */
    public void onStartList(TaskList task_list) {
        if(SettingActivity.text_to_speech){
            StringBuilder sb =mUtility.getSbInstance();

            if(speak_Japanese) {
                onStartListJ(sb, task_list);
            } else
                onStartListE(sb, task_list);

            speechText(sb.toString());
        }
    }

    public void onStartNextTask(Task task) {
        if(SettingActivity.text_to_speech) {
            StringBuilder sb =mUtility.getSbInstance();

            if(speak_Japanese) {
                onStartNextTaskJ(sb,task);
            } else
                onStartNextTaskE(sb,task);

            speechText(sb.toString());
        }
    }

    public void onRepeatTask(Task task) {
        if(SettingActivity.text_to_speech) {
            StringBuilder sb =mUtility.getSbInstance();

            if(speak_Japanese) {
                onRepeatedTaskJ(sb,task);
            } else
                onRepeatedTaskE(sb,task);

            speechText(sb.toString());
        }
    }

    public void onStartNextLoop(TaskList task_list) {
        if(SettingActivity.text_to_speech){
            StringBuilder sb =mUtility.getSbInstance();

            if(speak_Japanese) {
                onStartNextLoopJ(sb, task_list);
            } else
                onStartNextLoopE(sb, task_list);

            speechText(sb.toString());
        }
    }

    public void onAutoPause(TaskList tasklist) {
        if(SettingActivity.text_to_speech){
            StringBuilder sb =mUtility.getSbInstance();
            if(speak_Japanese) {
                onAutoPauseJ(sb,tasklist);
            } else
                onAutoPauseE(sb,tasklist);
            speechText(sb.toString());
        }
    }

    /**
     * Task progress is spoken only for tasks with more than one repetition, and it uses the task's
     * own getProgress text.
     */
    private void onAutoPauseJ(StringBuilder sb,TaskList tasklist) {
        Task task= tasklist.getCurrentTask();
        sb.append("一時停止。");
        sb.append("次は ");
        sb.append(task.getName());
        sb.append(" 。 ");
        getTimeJ(sb,task.getTime());
        sb.append(" 。 ");

        if(task.getSize()>1) {
            sb.append(" ");
            sb.append(task.getProgress());
        }
        sb.append("。");
    }

    private void onAutoPauseE(StringBuilder sb,TaskList tasklist) {
        Task task= tasklist.getCurrentTask();
        sb.append("paused list. ");//一時停止。
        sb.append("Next ");
        sb.append(task.getName());
        sb.append(" . ");
        getTimeE(sb,task.getTime());
        sb.append(" . ");

        // The English version speaks the position as index + 1. Example: index 0 of 3 gives " 1.".
        if(task.getSize()>1) {
            sb.append(" ");
            sb.append(task.getIndex() + 1);
        }
        sb.append(".");
    }

    public void speakListFinished() {
        if (SettingActivity.text_to_speech) {
            if (speak_Japanese)
                speechText(" 終了");
            else
                speechText(" List finished");
        }
    }

    /**
     * Each part that is zero is omitted. Example: parts of 1 h, 0 min and 5 s give " 1 hour 5
     * seconds ".
     */
    private void getTimeE(StringBuilder sb,long millis) {
        appendNumberAndUnitE(sb,(int) Time.getHour(millis),"hour");
        appendNumberAndUnitE(sb,(int) Time.getMinute(millis),"minute");
        appendNumberAndUnitE(sb,(int) Time.getSecond(millis),"second");
    }

    private void getTimeJ(StringBuilder sb,long millis) {
        appendNumberAndUnitJ(sb,(int) Time.getHour(millis),"時間");
        appendNumberAndUnitJ(sb,(int) Time.getMinute(millis),"分");
        appendNumberAndUnitJ(sb,(int) Time.getSecond(millis),"秒");
    }

    /**
     * Uses its own StringBuilder. From 60 s upward the full time and the task name are spoken.
     * Below that, whole seconds are spoken by integer division, so 45,900 ms gives "45".
     */
    public void speakRemainingTime(String task, long millis) {
        if (SettingActivity.text_to_speech) {
            StringBuilder sb = new StringBuilder();
            if (millis >= 60 * 1000) {// 残り1分以上の時
                if (speak_Japanese) {
                    sb.append(" あと。");
                    getTimeJ(sb, millis);
                } else {
                    getTimeE(sb, millis);
                    sb.append(" left.");
                }
                sb.append(task);
            } else {
                sb.append(millis / 1000);
            }
            speechText(sb.toString());
        }
    }

    /**
     * The speaker stores the stream in its synthesis or speak parameters. The null check covers
     * calls made before createSpeaker has run.
     */
    public void setStream(int audioStream) {
        if(speaker!=null)
            speaker.setStream(audioStream);
    }

    private void initSpeaker(Context c) {
        createSpeaker(c);
        setStream(myPreferences.getInstance().readAudioStreamTTS(c));
    }

    /**
     * From API 21 on, speech is synthesised to a file and played by a MediaPlayer; below that, the
     * engine speaks directly.
     */
    private void createSpeaker(Context c) {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
            speaker =new SpeakerGreaterThan20(c);
        else
            speaker =new SpeakerSmaller21();
    }

    private interface Speaker{
        void setStream(int audioStream);
        void speak(String sentence);
        mAudioFocus getmAudioFocus(Context context);
        UtteranceProgressListener getUtteranceProgressListener();
        void stopIfSpeaking();
        boolean isSpeaking();
        void shutDown();
    }

    @SuppressLint("ObsoleteSdkInt")
    private class SpeakerGreaterThan20 implements Speaker {
        private final Context context;
        private int audioStream;
        private MediaPlayer mediaPlayer;
        private UtteranceProgressListener utteranceProgressListener=null;
        /**
         * Holds only the stream key; setStream clears the bundle before putting the key.
         */
        private final Bundle params;
        private final File file;

        private SpeakerGreaterThan20(Context c) {
            context=c;
            params = new Bundle();
            file = new File(context.getCacheDir().getPath(), "test.mp3");
        }

        public void setStream(int audioStream) {
            params.clear();
            params.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, audioStream);
            this.audioStream =audioStream;
        }

        public void speak(String sentence) {
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                textToSpeech.synthesizeToFile(sentence, params, file, "utteranceId");
            }
        }

        public mAudioFocus getmAudioFocus(Context context){
            return new mAudioFocus(context, new mAudioFocus.Callback() {
                @Override
                public void playbackNow() {
                    // With no player yet, synthesis of pendingSentence starts. Otherwise focus came
                    // back during playback, so the existing player resumes.
                    if(mediaPlayer ==null) {
                        MyTextToSpeech.this.speak(pendingSentence);
                    } else
                        resumeMediaPlayer();
                }

                @Override
                public boolean isPlaying() {
                    return isPlayingMediaPlayer();
                }

                @Override
                public void pausePlayback() {

                }

                @Override
                public void pausePlaybackForTransientLoss() {

                }

                @Override
                public int getUsage() {
                    return AudioAttributes.USAGE_MEDIA;
                }

                @Override
                public int getContentType() {
                    return AudioAttributes.CONTENT_TYPE_SPEECH;
                }
            });
        }

        public UtteranceProgressListener getUtteranceProgressListener(){
            Log.e("test"," getUtteranceProgressListener() SpeakerGreaterThan20");
            // Cached, so each rebuilt engine is given the same listener instance.
            if(utteranceProgressListener==null) {
                utteranceProgressListener = new UtteranceProgressListener() {

                    @Override
                    public void onStart(String utteranceId) {

                    }

                    @Override
                    public void onDone(String utteranceId) {
                        // Each finished synthesis replaces mediaPlayer, under the speaker's lock
                        // as it runs on the engine's thread. The completion callback releases it,
                        // which also abandons focus.
                        synchronized (SpeakerGreaterThan20.this) {
                            if (mediaPlayer != null) mediaPlayer.release();
                            // The first callback starts playback, passing the manner-mode flag.
                            // The second releases the player on completion, which also abandons
                            // focus.
                            mediaPlayer= Sound.create(context,Uri.fromFile(file).toString(),audioStream, mediaPlayer -> Sound.play(mediaPlayer,mUtility.isMannerMode(context)),mediaPlayer -> releaseMediaPlayer());
                        }
                    }

                    @Override
                    public void onError(String utteranceId) {
                        // Nothing will be played, so the focus requested in speechText is given
                        // back here.
                        audioFocus.abandon();
                    }
                };
            }
            return utteranceProgressListener;
        }

        /**
         * Stopping is done by releasing the player, which also abandons focus.
         */
        public void stopIfSpeaking() {
            releaseMediaPlayer();
        }

        public boolean isSpeaking() {
            return isPlayingMediaPlayer();
        }

        public void shutDown() {
            releaseMediaPlayer();
        }

        /**
         * Synchronized methods lock the same object as the block in onDone, so a player being
         * replaced is never queried or resumed halfway.
         */
        private synchronized boolean isPlayingMediaPlayer(){
            if(mediaPlayer ==null)
                return false;
            else
                return mediaPlayer.isPlaying();
        }

        private synchronized void resumeMediaPlayer(){
            if (mediaPlayer != null) {
                // Seeks to the current position and then plays, so playback continues where focus
                // was lost.
                mediaPlayer.seekTo(mediaPlayer.getCurrentPosition());
                Sound.play(mediaPlayer,mUtility.isMannerMode(context));
            }
        }

        /**
         * Focus is abandoned even when there is no player, so stopping an idle speaker still
         * releases it.
         */
        private synchronized void releaseMediaPlayer(){
            audioFocus.abandon();
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    /**
     * The engine plays the audio itself with QUEUE_FLUSH, and focus is abandoned when an utterance
     * ends or fails.
     */
    private class SpeakerSmaller21 implements Speaker {
        private final HashMap<String, String> params = new HashMap<>();
        private UtteranceProgressListener utteranceProgressListener=null;

        @SuppressLint("ObsoleteSdkInt")
        public UtteranceProgressListener getUtteranceProgressListener() {
            if(utteranceProgressListener==null) {
                Log.e("test"," getUtteranceProgressListener()  SpeakerSmaller21");
                utteranceProgressListener = new UtteranceProgressListener() {

                    @Override
                    public void onStart(String utteranceId) {
                        Log.e("test"," onStart SpeakerSmaller21");
                    }

                    @Override
                    public void onDone(String utteranceId) {
                        Log.e("test"," onDone SpeakerSmaller21");
                        audioFocus.abandon();
                    }

                    @Override
                    public void onError(String utteranceId) {
                        Log.e("test"," onError SpeakerSmaller21");
                        audioFocus.abandon();
                    }
                };
            }
            return utteranceProgressListener;
        }

        public void setStream(int audioStream) {
            params.clear();
            params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(audioStream));
        }

        public void speak(String sentence) {
            textToSpeech.speak(sentence,  TextToSpeech.QUEUE_FLUSH, params);
        }

        public mAudioFocus getmAudioFocus(Context context){
            return new mAudioFocus(context, new mAudioFocus.Callback() {
                @Override
                public void playbackNow() {
                    // Speaks only when the engine is idle, so regaining focus in the middle of an
                    // utterance does not restart it.
                    if(!isSpeaking()) {
                        MyTextToSpeech.this.speak(pendingSentence);
                    }
                }

                @Override
                public boolean isPlaying() {
                    return isSpeaking();
                }

                @Override
                public void pausePlayback() {

                }

                @Override
                public void pausePlaybackForTransientLoss() {

                }

                @Override
                public int getUsage() {
                    return AudioAttributes.USAGE_MEDIA;
                }

                @Override
                public int getContentType() {
                    return AudioAttributes.CONTENT_TYPE_SPEECH;
                }
            });
        }

        /**
         * Focus is abandoned only when speech was actually stopped.
         */
        public void stopIfSpeaking() {
            if(textToSpeech != null) {
                if(textToSpeech.isSpeaking()) {
                    textToSpeech.stop();
                    audioFocus.abandon();
                }
            }
        }

        public boolean isSpeaking() {
            if(textToSpeech != null)
                return textToSpeech.isSpeaking();
            else
                return false;
        }

        /**
         * Nothing to release: the engine itself is shut down by the outer class.
         */
        public void shutDown() {
            ;
        }
    }
}
