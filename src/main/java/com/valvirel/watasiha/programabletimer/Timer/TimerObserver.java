/*
 * Callback for each countdown tick with the remaining milliseconds, and for the service's
 * destruction.
 */
package com.valvirel.watasiha.programabletimer.Timer;

public interface TimerObserver {
    void onTick(long remaining_ms);
    void onServiceDestroy();
}
