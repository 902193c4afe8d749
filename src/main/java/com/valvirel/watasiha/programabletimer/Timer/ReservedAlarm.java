/*
 * Schedules the reserved-start alarm from the next reservation in the database, or cancels it when
 * none is left, and handles its command by starting the reserved list and rescheduling.
 */
package com.valvirel.watasiha.programabletimer.Timer;

import android.app.Service;
import android.content.Intent;
import android.util.Pair;

import com.valvirel.watasiha.programabletimer.MyDatabase;

public class ReservedAlarm extends Alarm {
    public static String COMMAND = "receiveReservedAlarm";

    @Override
    protected String getCommand() {
        return COMMAND;
    }

    @Override
    protected int getRequestCode() {
        return 1;
    }

    /**
     * Treats the pair's second value as minutes after today's local midnight: 90 gives
     * beginningOfToday plus 5,400,000 ms, which is 01:30 today. init runs first in both branches,
     * before cancel or set.
     */
    void setNextOrCancelIfNone(Service service) {
        Pair<Integer, Integer> nextOrNull = MyDatabase.getInstance().selectNextReservedIdStartTime();
        if (nextOrNull == null) {
            init(service, "a");
            cancel();
            return;
        }

        int nextReservedStartTimeInMinutes = nextOrNull.second;
        final long beginningOfToday = Time.getTheBeginningOfDay(System.currentTimeMillis());
        long nextReservedStartTimeInMillis = beginningOfToday + (60*1000L)*nextReservedStartTimeInMinutes;
        init(service, "a");
        set(nextReservedStartTimeInMillis);
    }

    /**
     * Does nothing unless the intent's "command" extra equals COMMAND.
     */
    public static void processCommand(Intent intent, TimerService service) {
        String command = intent.getStringExtra("command");
        if (COMMAND.equals(command)) {
            service.startReservedList();
            service.setNextReservationOrCancelIfNoReservations();
        }
    }
}
