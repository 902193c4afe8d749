package com.valvirel.watasiha.programabletimer.component_of_list;

import android.content.Context;
import android.os.Vibrator;

import com.valvirel.watasiha.programabletimer.MyDatabase;
import com.valvirel.watasiha.programabletimer.SettingActivity;

/**
 * Plays vibration patterns: {off, on, off, on, ...} in milliseconds, played once.
 */
public class Vib {
    private final Vibrator vibrator;

    public Vib(Context context) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Nothing while vibration is switched off. Id -1 plays the fallback; another id plays the
     * stored pattern, or the fallback when that pattern is missing or vibrates nothing.
     */
    public void executeIfValid(int vibPatternId, long[] fallback) {
        if (!SettingActivity.vibration) {
            return;
        }
        long[] pattern = vibPatternId == -1 ? fallback : MyDatabase.getInstance().selectVibPattern(vibPatternId);
        execute(isNonePattern(pattern) ? fallback : pattern);
    }

    public void execute(long[] pattern) {
        if (vibrator != null) {
            vibrator.vibrate(pattern, -1);
        }
    }

    public void cancel() {
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    /**
     * True when no "on" entry (odd index) is above zero, so the pattern would not vibrate.
     */
    public boolean isNonePattern(long[] pattern) {
        if (pattern == null) {
            return true;
        }
        for (int i = 1; i < pattern.length; i += 2) {
            if (pattern[i] > 0) {
                return false;
            }
        }
        return true;
    }
}
