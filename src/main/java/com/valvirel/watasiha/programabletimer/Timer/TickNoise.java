/*
 * Metronome that plays tick_low at the user's tick cycle. Cycles of 1 to 5 seconds tick at full
 * volume. Any other value gives a muted cycle: 9 seconds, or Integer.MAX_VALUE in power-save mode.
 */
package com.valvirel.watasiha.programabletimer.Timer;

import com.valvirel.watasiha.programabletimer.R;
import com.valvirel.watasiha.programabletimer.myPreferences;

public class TickNoise extends Metronome {

    public TickNoise(TimerService context) {
        super(context);
        set(R.raw.tick_low, myPreferences.getInstance().readTickCycle(context));
    }

    /**
     * Muted cycles are always above 6, so they return true here.
     */
    @Override
    protected boolean playAnyway() {
        return getCycleSecond() > 6;
    }

    @Override
    public void setCycleSecond(int cycle_s) {
        if (cycle_s > 0 && cycle_s < 6) {
            super.setCycleSecond(cycle_s);
            setVolume(1f);
        } else {
            setSilentMetronome();
        }
    }

    private void setSilentMetronome() {
        switchCycleSeconds(myPreferences.getInstance().readPowerSaveMode(getContext()));
        setVolume(0f);
    }

    /**
     * Only a cycle above 6 counts as silent, so a change of power-save mode leaves audible cycles
     * alone.
     */
    public void switchCycleSecondsIfSilent(boolean onPSM) {
        if (getCycleSecond() > 6) {//Silent
            switchCycleSeconds(onPSM);
        }
    }

    private void switchCycleSeconds(boolean onPSM) {
        super.setCycleSecond(onPSM ? Integer.MAX_VALUE : 9);
    }

}
