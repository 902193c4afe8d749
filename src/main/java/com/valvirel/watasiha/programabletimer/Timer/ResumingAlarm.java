/*
 * Alarm with request code 2; its command resumes the service from auto-pause.
 */
package com.valvirel.watasiha.programabletimer.Timer;

import android.content.Intent;

public class ResumingAlarm extends Alarm {

    public static String COMMAND = "receiveResumingAlarm";

    @Override
    protected String getCommand() {
        return COMMAND;
    }

    @Override
    protected int getRequestCode() {
        return 2;
    }

    /**
     * Has no effect if the executor is not pausing when the alarm arrives.
     */
    public static void processCommand(Intent intent, TimerService service) {
        String command = intent.getStringExtra("command");
        if (COMMAND.equals(command) && service.isExecutorPausing()) {
            service.resumeFromAutoPauseByAlarm();
        }
    }
}
