/*
 * Sets the running timer's remaining time to a new value of at least 1000 ms and stores the
 * resulting finishing time in MyDatabase. A paused timer is resumed for the change and paused
 * again afterwards, so its paused state is kept.
 */
package com.valvirel.watasiha.programabletimer.dialog;

import com.valvirel.watasiha.programabletimer.MyDatabase;
import com.valvirel.watasiha.programabletimer.Timer.TimerService;
import com.valvirel.watasiha.programabletimer.newcode.MyTimer;

public class SetRemainingTime {

	public boolean execute(long time, TimerService timerService) {
		// Times below one second are raised to it. For example, 300 is raised to 1000.
		if (time < 1000) {
			time = 1000;
		}
		boolean was_paused = timerService.isExecutorPausing();
		if (was_paused) {
			timerService.resume();
		}
		boolean result = set(time);
		if (was_paused) {
			timerService.pause();
		}
		return result;
	}

	private boolean set(long time_ms) {
		// Kept so the old remaining time can be restored if storing fails.
		long current_time_ms = MyTimer.getInstance().getRemainingTime();
		MyTimer.getInstance().set(Math.max(1000, time_ms));
		boolean stored = MyDatabase.getInstance().updateRunningListFinishingTime(MyTimer.getInstance().getFinishing_time_ms());
		// roll the timer back if the new finishing time could not be stored
		if (!stored) {
			MyTimer.getInstance().set(current_time_ms);
		}
		return stored;
	}

}
