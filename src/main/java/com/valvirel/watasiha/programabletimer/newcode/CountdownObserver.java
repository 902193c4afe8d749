/*
 * Announces the remaining countdown by speech and vibration on timer ticks, at intervals that
 * shrink as zero approaches.
 */
package com.valvirel.watasiha.programabletimer.newcode;

import com.valvirel.watasiha.programabletimer.MyTextToSpeech;
import com.valvirel.watasiha.programabletimer.Timer.TimerObserver;
import com.valvirel.watasiha.programabletimer.component_of_list.Vib;

public class CountdownObserver implements TimerObserver {
    private Vib vib;
    private MyTextToSpeech tts;

    public CountdownObserver(Vib vib, MyTextToSpeech tts) {
        this.vib = vib;
        this.tts = tts;
    }

    @Override
    public void onTick(long remainingTime) {
        if (isTimeToNotify(remainingTime)) {
            // Speech is skipped while an earlier announcement is still playing, but the vibration
            // still fires.
            if (!tts.isSpeaking()) {
                tts.speakCountDownRemainingTime(remainingTime);
            }
            vib.executeIfValid(-1, getVibPattern(remainingTime));
        }
    }

    @Override
    public void onServiceDestroy() {

    }


    // notify every 5 min above 20 min, every minute up to 20 min, every 30 s up to 10 min,
    // every 10 s up to 1 min and every tick in the last 10 s
    private boolean isTimeToNotify(long remainingTime) {
        // Values must be exact multiples of the step. 1,500,000 ms notifies (above 20 min and a
        // multiple of 5 min), 90,000 does (30 s step), 45,000 does not, and zero never does.
        return remainingTime != 0 &&
                (1200000L          < remainingTime && remainingTime%(300000L) == 0
                        || 600000L         < remainingTime && remainingTime <= 1200000L     && remainingTime%(60000L) == 0
                        || 60000L              < remainingTime && remainingTime <= 600000L     && remainingTime%(30000L) == 0
                        || 10000L         < remainingTime && remainingTime <= 60000L             && remainingTime%(10000L) == 0
                        || remainingTime <= 10000L);
    }

    /**
     * A short 200 ms buzz above 3 s, and a longer 500 ms buzz for the last 3 s.
     */
    private long[] getVibPattern(long remainingTime) {
        if (remainingTime > 3000L)        return new long[]{0, 200};
        return new long[]{0, 500};
    }
}
