/*
 * Reacts to boot and to clock, time zone and date changes by asking SetAlarms to start the timer
 * service with a reset command. On boot the two checks split on whether the stored state is
 * "idling", so exactly one call is made either way, and a missing state counts as not idling.
 * Time, time zone and date changes each make one call.
 */
package com.valvirel.watasiha.programabletimer.receivers;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.valvirel.watasiha.programabletimer.MyDatabase;

/**
 * デバイス起動時や時刻・タイムゾーン・日付の変更時に、アラーム予約を再設定する。
 */
public class BootCompletedAndTimeChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        MyDatabase.setFilesDirPath(context);
        ContentValues runningListState = MyDatabase.getInstance().selectRunningListState();

        if(!"idling".equals(runningListState.getAsString("state")) && Intent.ACTION_BOOT_COMPLETED.equals( intentAction )){
            new SetAlarms().setAlarmAndStopAppIfNotRunning(context, intentAction);
        }

        if(("idling".equals(runningListState.getAsString("state")) && Intent.ACTION_BOOT_COMPLETED.equals(intentAction)) ||
                Intent.ACTION_TIME_CHANGED.equals(intentAction) ||
                Intent.ACTION_TIMEZONE_CHANGED.equals(intentAction) ||
                Intent.ACTION_DATE_CHANGED.equals(intentAction)) {
            new SetAlarms().setAlarmAndStopAppIfNotRunning(context, intentAction);
        }
    }
}
