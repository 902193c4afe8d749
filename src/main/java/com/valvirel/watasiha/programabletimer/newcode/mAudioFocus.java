/*
 * Requests and releases transient audio focus for one player and forwards focus changes to a
 * Callback. On API 26 and later it builds one AudioFocusRequest from the callback's usage and
 * content type; that request accepts delayed gain and posts changes on a Handler. Older versions
 * use the stream-based request. request() starts playback through callback.playbackNow when focus
 * is granted at once; a delayed grant is recorded so that a later AUDIOFOCUS_GAIN starts it. Flags
 * shared by request() and the listener are mostly updated under focusLock.
 */
package com.valvirel.watasiha.programabletimer.newcode;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

public class mAudioFocus implements AudioManager.OnAudioFocusChangeListener{
    /**
     * Transient gain asks other apps to pause for a while rather than give up focus for good.
     */
    private final int FOCUS_GAIN = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT;
    private final Object focusLock = new Object();
    private boolean playbackDelayed = false;
    /**
     * True from an immediate grant until abandon() or a permanent loss, and it gates request().
     */
    private boolean playbackNowAuthorized = false;

    /**
     * Records whether the player was playing when a transient loss came, so that the next gain
     * restarts it.
     */
    private boolean resumeOnFocusGain = false;

    private AudioAttributes playbackAttributes;
    private AudioFocusRequest focusRequest;
    /**
     * A Handler built with no Looper argument binds to the constructing thread's Looper, so this
     * class must be created on a thread that has one.
     */
    private Handler handler = new Handler();
    private Callback callback;
    private AudioManager audioManager;

    public interface Callback{
        void playbackNow();
        void pausePlayback();
        void pausePlaybackForTransientLoss();
        boolean isPlaying();
        int getUsage();
        int getContentType();
    }
    /**
     * On API 26 and later, the callback's usage and content type are read once here, so later
     * changes to them do not reach the request.
     */
    public mAudioFocus(Context context,Callback callback) {
        this.callback = callback;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            playbackAttributes = new AudioAttributes.Builder()
                    .setUsage(callback.getUsage())
                    .setContentType(callback.getContentType())
                    .build();
            focusRequest = new AudioFocusRequest
                    .Builder(FOCUS_GAIN)
                    .setAudioAttributes(playbackAttributes)
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(this, handler)
                    .build();
        }
    }


    public void request() {
        // Skipped while authorized. abandon() and a permanent focus loss clear the flag.
        if (!playbackNowAuthorized) {
        int res=getResponse();
            Log.e("test","request res "+res+ " ct "+callback.getContentType());
            synchronized(focusLock) {
                // A failed request calls nothing, and nothing is queued to start later.
                if (res == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
                    playbackNowAuthorized = false;
                } else if (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    playbackNowAuthorized = true;
                    callback.playbackNow();
                } else if (res == AudioManager.AUDIOFOCUS_REQUEST_DELAYED) {
                    playbackDelayed = true;
                    playbackNowAuthorized = false;
                }
            }
        }
    }
    public void abandon() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioManager.abandonAudioFocusRequest(focusRequest);
        } else {
            audioManager.abandonAudioFocus(this);
        }
        // Clearing the flag lets the next request() ask the system again.
        playbackNowAuthorized = false;
        Log.e("test","abandon  ct "+callback.getContentType());
    }
    private int getResponse() {
        int res;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            res = audioManager.requestAudioFocus(focusRequest);
        } else {
            res = audioManager.requestAudioFocus(this,AudioManager.STREAM_MUSIC,FOCUS_GAIN);
        }
        return res;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {

        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // A gain starts playback only after a delayed grant or a transient loss during
                // playback; any other gain is ignored.
                if (playbackDelayed || resumeOnFocusGain) {
                    synchronized(focusLock) {
                        playbackDelayed = false;
                        resumeOnFocusGain = false;
                    }
                    callback.playbackNow();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                synchronized(focusLock) {
                    // For example, if the player is playing when another app takes transient
                    // focus, this becomes true and the next gain calls playbackNow.
                    resumeOnFocusGain = callback.isPlaying();
                    playbackDelayed = false;
                }
                Log.e("test","AudioManager.AUDIOFOCUS_LOSS_TRANSIENT resumeOnFocusGain "+resumeOnFocusGain+" ct "+callback.getContentType());
                callback.pausePlaybackForTransientLoss();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                synchronized(focusLock) {
                    resumeOnFocusGain = false;
                    playbackDelayed = false;
                    // After a permanent loss only a new request() can start playback again,
                    // because every resume flag is cleared.
                    playbackNowAuthorized = false;
                }
                Log.e("test","AudioManager.AUDIOFOCUS_LOSS  ct "+callback.getContentType());
                // Other focus changes, such as a transient loss that allows ducking, match no case
                // and are ignored.
                callback.pausePlayback();

                break;
        }
    }
}
