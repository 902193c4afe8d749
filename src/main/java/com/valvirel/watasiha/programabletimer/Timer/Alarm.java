/*
 * Schedules an alarm that starts TimerService with a "command" extra, and recognizes that command
 * when the service receives the intent. init must run before set, setRepeating or cancel, because
 * it builds the PendingIntent and fetches the AlarmManager that those methods use; isManagerNull
 * lets callers check whether that has happened. Subclasses override getCommand and getRequestCode
 * so that their alarms carry another command and request code and are kept apart from this one's
 * PendingIntent. processCommand is static and reacts to the base command only.
 */
package com.valvirel.watasiha.programabletimer.Timer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.valvirel.watasiha.programabletimer.newcode.MyTimer;
import com.valvirel.watasiha.programabletimer.util.mUtility;

public class Alarm {

    private PendingIntent sender;
    private AlarmManager alarmManager;

    /**
     * The subclass declares its own static field with this name, which hides this one rather than
     * overriding it, so getCommand decides which value goes into the intent.
     */
    public static String COMMAND = "receiveAlarm";

    public void init(Service service, String action){
        Intent intent = setIntent(service, action);
        setSenderAndAlarmManager(service, intent);
    }

    private Intent setIntent(Service service, String action){
        Intent intent = new Intent(service, TimerService.class);
        intent.putExtra("command", getCommand());
        // The action takes part in intent matching, so each action yields a separate
        // PendingIntent.
        intent.setAction(action);
        return intent;
    }

    private void setSenderAndAlarmManager(Service service, Intent intent){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 a service started from an alarm in the background has to be started as a
            // foreground service, so the service must call startForeground soon after it starts.
            sender = PendingIntent.getForegroundService(service, getRequestCode(), intent, mUtility.getPendingIntentFlag());
        }
        else{
            sender = PendingIntent.getService(service, getRequestCode(), intent, mUtility.getPendingIntentFlag());
        }
        alarmManager  = (AlarmManager)service.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * millis is absolute wall-clock time. From API 23 setAlarmClock fires exactly even in idle
     * mode, and the null intent means no activity is attached to the alarm info.
     */
    public void set( long millis ){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(millis, null), sender);
        }
        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            // RTC_WAKEUP means millis is wall-clock time and the alarm wakes the device.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, millis, sender);
        }
        else{
            alarmManager.set(AlarmManager.RTC_WAKEUP, millis, sender);
        }
    }

    void setRepeating(long intervalMillis){
        // The first trigger is the current time, so the alarm fires right away and then every
        // intervalMillis.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), intervalMillis, sender);
    }

    public void cancel(){
        alarmManager.cancel(sender);
    }

    boolean isManagerNull(){
        return alarmManager == null;
    }

    protected String getCommand(){
        return COMMAND;
    }
    protected int getRequestCode(){
        return 0;
    }

    public static void processCommand(Intent intent, TimerService service){

        // wakeupAlarm only runs when the timer reports no time left, so a command that arrives
        // while time remains is ignored.
        if(COMMAND.equals(intent.getStringExtra("command"))){
            if(!MyTimer.getInstance().isTimeLeft())service.wakeupAlarm();
        }
    }
}
