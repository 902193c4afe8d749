/*
 * Runs a callback when a MediaPlayer's playback should have ended, by posting itself to a Handler
 * with the clip's remaining length as the delay. The Handler is tied to the looper of the thread
 * that constructs it.
 */
package com.valvirel.watasiha.programabletimer.newcode;

import android.media.MediaPlayer;
import android.os.Handler;

public class MyCompletionListener implements Runnable {
    private Runnable runnable;
    private Handler handler;

    MyCompletionListener(Runnable runnable) {
        this.runnable = runnable;
        handler = new Handler();
    }

    void onStart(MediaPlayer mediaPlayer) {
        if (mediaPlayer != null) {
            // Clearing first leaves at most one pending post from onStart.
            removeCallbacks();
            long duration = mediaPlayer.getDuration();
            handler.postDelayed(this, duration);
        }
    }

    void onPause() {
        // the completion callback is not posted again until onResume
        removeCallbacks();
    }

    void onResume(MediaPlayer mediaPlayer) {
        if (mediaPlayer != null) {
            long duration = mediaPlayer.getDuration();
            long currentPosition = mediaPlayer.getCurrentPosition();
            // Reposts for what is left, e.g. a 180,000 ms clip at 60,000 ms gives 120,000 ms;
            // nothing is posted at or past the end.
            if (duration - currentPosition > 0) {
                handler.postDelayed(this, duration - currentPosition);
            }
        }
    }

    void onReset() {
        removeCallbacks();
    }

    private void removeCallbacks() {
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        if (runnable != null) {
            runnable.run();
        }
    }
}
