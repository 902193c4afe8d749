/*
 * One shared countdown for auto-pause. start reads the configured duration, sets an alarm for the
 * finishing time and ticks once a second, telling observers the rounded remaining time. Every
 * tenth tick replaces the Timer so that ticks line up with whole seconds before the end. When the
 * remaining time reaches zero the service is resumed. cancel stops the alarm and the ticking and
 * drops every observer.
 */
package com.valvirel.watasiha.programabletimer.Timer;

import android.os.Handler;

import com.valvirel.watasiha.programabletimer.myPreferences;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ResumingTimer {

    /**
     * Wall-clock end of the countdown; remaining time is always worked out from this, never by
     * counting ticks.
     */
    private long finishing_time_ms;
    private Timer timer;
    private ArrayList<TimerObserver> observers = new ArrayList<>();
    private int INTERVAL_MS = 1000;
    private static ResumingTimer instance;
    private TimerService timerService;

    public static ResumingTimer getInstance() {
        if (instance == null) {
            instance = new ResumingTimer();
        }
        return instance;
    }

    private ResumingTimer() {}
    private ResumingAlarm resumingAlarm;

    /**
     * Creates and inits the alarm only on first use, then reuses it; also stores the service that
     * onTick resumes.
     */
    private ResumingAlarm getResumingAlarm(TimerService service) {
        if (resumingAlarm == null) {
            resumingAlarm = new ResumingAlarm();
            resumingAlarm.init(service, "b");
        }
        timerService = service;
        return resumingAlarm;
    }

    /**
     * A duration of zero or less cancels instead of starting; delay is the wait before the first
     * tick.
     */
    public void start(TimerService service, long delay) {
        long duration_ms = getDuration(service);
        if (duration_ms > 0) {
            finishing_time_ms = System.currentTimeMillis() + duration_ms;
            getResumingAlarm(service).set(finishing_time_ms);
            startCountingDown(delay);
        } else {
            cancel();
        }
    }

    private void startCountingDown(long delay) {
        cancelTicking();
        timer = new Timer();
        timer.schedule(getTimerTask(), delay, INTERVAL_MS);
    }

    private long getDuration(TimerService service) {
        return myPreferences.getInstance().readAutoPauseDurationSec(service) * 1000;
    }

    /**
     * TimerTask runs on the Timer's own thread, so each tick is posted to this handler and onTick
     * runs on the thread whose Looper the handler was created with.
     */
    private Handler handler = new Handler();
    private Runnable handlerMessage = this::onTick;

    private TimerTask getTimerTask() {
        return new TimerTask() {
            @Override
            public void run() {
                handler.post(handlerMessage);
            }
        };
    }

    private void cancelTicking() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            handler.removeCallbacks(handlerMessage);
        }
    }

    /**
     * count starts at 0, so the first tick and every tenth after it call correctTime, which
     * replaces the Timer; count is then reset and incremented.
     */
    private final static int untilCorrect = 10;
    private int count = 0;
    private void onTick() {
        if (count % untilCorrect == 0) {
            correctTime();
            count = 0;
        }
        count++;
        for (TimerObserver o: observers) {
            o.onTick(getRemainingTime());
        }
        // Observers are told first, so the final zero tick reaches them before resume.
        if (getRemainingTime() <= 0) {
            timerService.resume();
        }
    }

    private void correctTime() {
        startCountingDown(getDurationUntilNextTickForCorrect());
    }

    /**
     * Remainder of the remaining time over one interval: 4,350 ms left gives 350, so the next tick
     * falls on a whole second before the end. Past the end the remainder is negative and becomes
     * 0.
     */
    private long getDurationUntilNextTickForCorrect() {
        long exceeding = (finishing_time_ms - System.currentTimeMillis()) % INTERVAL_MS;
        return (exceeding < 0) ? 0 : exceeding;
    }

    public long getRemainingTime() {
        long durationWithoutAdjustment = finishing_time_ms - System.currentTimeMillis();
        if (durationWithoutAdjustment < 0) {
            durationWithoutAdjustment = 0;
        }
        return correct(durationWithoutAdjustment);
    }

    /**
     * Rounds to the nearest interval: 4,600 leaves 600, which is over 500, giving 4,600 + 1,000 -
     * 600 = 5,000. 4,400 gives 4,000, and exactly 500 rounds down.
     */
    private long correct(long duration) {
        long exceeding = duration % INTERVAL_MS;

        if (exceeding > INTERVAL_MS/2) {
            //when over half an interval, round up
            duration += INTERVAL_MS;
        }

        return duration - exceeding;
    }

    /**
     * Observers are cleared too, so they have to be added again after the next start.
     */
    public void cancel() {
        if (resumingAlarm != null) {
            resumingAlarm.cancel();
        }

        cancelTicking();
        observers.clear();
    }

    /**
     * Adding an observer that is already registered does nothing.
     */
    public void addObserver(TimerObserver o) {
        if (!observers.contains(o)) {
            observers.add(o);
        }
    }

    public void removeObserver(TimerObserver o) {
        observers.remove(o);
    }
}
