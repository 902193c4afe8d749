/*
 * Carries the alarm-reset request from the receivers to TimerService: the sending side starts the
 * service with a command extra and a boot flag, and processCommand, run by the service, reads them
 * back. When the service's executor is busy it first recomputes the finishing time, choosing the
 * boot or clock-change method by the flag. Then in every case it reschedules the next reservation
 * and the next read-out alarm.
 */
package com.valvirel.watasiha.programabletimer.receivers;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.valvirel.watasiha.programabletimer.Timer.TimerService;
import com.valvirel.watasiha.programabletimer.newcode.MyTimer;

/**
 * パッケージ置き換え時、デバイス起動時、時刻変更時に呼ばれる
 */
public class SetAlarms {

    /**
     * Value of the command extra that processCommand checks; intents without it are ignored there.
     */
    private static final String COMMAND="resetReservedAlarm";
    private static final String BOOT_COMPLETE = "bootComplete";
    void setAlarmAndStopAppIfNotRunning(Context context, String intentAction){
        boolean resetOnBootComplete = Intent.ACTION_BOOT_COMPLETED.equals(intentAction);
        startService(context, resetOnBootComplete);
        // Runs right after the start request, without waiting for the service to process the
        // command.
        MyTimer.getInstance().stopAppIn30SecondsIfIdlingAndBackground();
    }

    void startService(Context context, boolean resetOnBootComplete) {
        Intent startService = new Intent(context , TimerService.class);
        startService.putExtra("command", COMMAND);
        startService.putExtra(BOOT_COMPLETE, resetOnBootComplete);
        // From Android 8.0 a background component must use startForegroundService, and the service
        // then has to call startForeground promptly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            context.startService(startService);
        }else{
            context.startForegroundService(startService);
        }
    }

    public static void processCommand(Intent intent, TimerService service) {
        if(!COMMAND.equals(intent.getStringExtra("command"))){
            return;
        }

        if (! service.isExecutorIdling()) {
            if (intent.getBooleanExtra(BOOT_COMPLETE, false)) {
                MyTimer.getInstance().setAlarmFinishingTime();
            } else {
                MyTimer.getInstance().setFinishingTimeOnSystemTimeChanged();
            }
        }

        service.setNextReservationOrCancelIfNoReservations();
        service.setNextReadLoudOutRemainingTimeAlarm();
    }
}
