/*
 * Plays a metronome sound on timer ticks, once every cycleSecond ticks. The constructor registers
 * the object as a MyTimer observer and loads the sound through set, which stores the MediaPlayer
 * and the cycle length only in the prepared callback. Until that callback runs, sound is null and
 * onTick hands null to Sound.playMetronome. onServiceDestroy releases the player.
 */
package com.valvirel.watasiha.programabletimer.Timer;

import android.content.Context;
import android.media.MediaPlayer;

import com.valvirel.watasiha.programabletimer.R;
import com.valvirel.watasiha.programabletimer.newcode.MyTimer;
import com.valvirel.watasiha.programabletimer.util.Sound;
import com.valvirel.watasiha.programabletimer.util.mUtility;

public class Metronome implements TimerObserver{

    private MediaPlayer sound;
    private TimerService timerService;
    /**
     * Number of ticks between two sounds; it must be at least 1, since onTick takes cycleCount
     * modulo this value.
     */
    private int cycleSecond = 1;
    /**
     * Ticks counted since the last sound.
     */
    private int cycleCount = 0;

    protected int resourceId = R.raw.metronome;

    Metronome(TimerService timerService){
        this.timerService = timerService;
        set(R.raw.metronome5, 1);
        MyTimer.getInstance().addObserver(this);
    }

    public void onTick(long time_ms){
        // With cycleSecond 3 the count runs 0, 1, 2, 0, so the sound plays on ticks 1, 4, 7 and so
        // on.
        if(cycleCount % cycleSecond == 0){
            // playAnyway returns false here, so this path is always taken unless a subclass
            // overrides it; otherwise the prepared player is rewound and restarted directly.
            if( sound == null || !playAnyway() ){
                Sound.playMetronome(sound, mUtility.isMannerMode(timerService));
            }
            else{
                sound.seekTo(0);
                sound.start();
            }
            cycleCount = 0;
        }
        ++cycleCount;
    }

    public void onServiceDestroy(){
        releaseSound();
    }

    private void releaseSound(){
        if(sound != null){
            sound.release();
            sound = null;
        }
    }


    /**
     * Does nothing until the prepared callback has stored a player.
     */
    protected void setVolume(float volume){
        if(sound == null){
            return;
        }
        sound.setVolume(volume, volume);
    }

    /**
     * The old player is released first, so sound stays null, and the old cycle length stays in
     * force, until the new player's prepared callback runs. Without a service no player is created
     * at all.
     */
    protected void set(int resourceId, int cycleSecond){
        releaseSound();
        this.resourceId = resourceId;

        if(timerService != null){
            MediaPlayer.create(timerService, resourceId).setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    sound = mp;
                    setCycleSecond(cycleSecond);
                }
            });
        }
    }

    protected Context getContext(){
        return timerService;
    }

    protected void setCycleSecond(int second){
        cycleSecond = second;
    }

    protected boolean playAnyway(){
        return false;
    }

    public int getCycleSecond(){
        return cycleSecond;
    }
}
