/*
 * Lifecycle states of a timer, starting at NOT_STARTED.
 */
package com.valvirel.watasiha.programabletimer.Timer;

public enum State {
    NOT_STARTED,//Init
    COUNTING,
    PAUSE,
    FINISHED,
}
