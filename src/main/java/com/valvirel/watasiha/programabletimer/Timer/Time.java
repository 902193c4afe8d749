/*
 * Static helpers that turn epoch milliseconds and durations into calendar fields and display
 * strings. They use the default Calendar and the device's locale date and time formats. Durations
 * are split into hours, minutes and seconds by integer division. Clock times are read through
 * Calendar in the default time zone. orthopedy supplies the two-digit padding used throughout.
 */
package com.valvirel.watasiha.programabletimer.Timer;

import android.content.Context;

import com.valvirel.watasiha.programabletimer.R;
import com.valvirel.watasiha.programabletimer.util.mUtility;

import java.text.DateFormat;
import java.util.Calendar;

public class Time {
    /**
     * Gives the time, three spaces, the date, then the day name in parentheses, each in the
     * device's formats.
     */
    public static String format(Context c, long time  ) {
        DateFormat sdf = android.text.format.DateFormat.getDateFormat(c.getApplicationContext());
        DateFormat stf = android.text.format.DateFormat.getTimeFormat(c.getApplicationContext());
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        return stf.format(cal.getTime())+"   "+sdf.format(cal.getTime())+getDayOfWeekString(c, cal);
    }

    private static String getDayOfWeekString(Context c, Calendar cal) {
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 indexes the Sunday-first array
        // from getDows.
        return "(" + getDows(c)[cal.get(Calendar.DAY_OF_WEEK)-1] + ")";
    }

    /**
     * Takes minutes: 545 gives 09:05. Hours do not wrap at 24, so 1500 gives 25:00.
     */
    public static String  toHourMinute(int time_min) {
        int hour = time_min/60;
        int min  = time_min%60;
        return orthopedy(hour)+":"+orthopedy(min);
    }

    public static String[] getDows(Context c) {
        return new String[] {
                c.getString(R.string.sun),
                c.getString(R.string.mon),
                c.getString(R.string.tue),
                c.getString(R.string.wed),
                c.getString(R.string.thu),
                c.getString(R.string.fri),
                c.getString(R.string.sat)
        };
    }

    /**
     * Drops the sub-second part and does not pad or limit hours: 3,725,000 ms is 3725 s, giving 5
     * s, 2 min and 1 h, so "1:02:05".
     */
    public static String toString(long ms) {
        long summand_sec = ms/1000;
        long seconds = (summand_sec % 60);
        long countDownTime_s = summand_sec - seconds;

        long minutes = (countDownTime_s % 3600)/60;
        long hoursInSeconds = (countDownTime_s - 60*minutes);
        long  hours =  hoursInSeconds/3600;

        String stringHours = hours+"";
        String stringMinutes = minutes+"";
        String stringSeconds = seconds+"";

        if (seconds < 10) {
            stringSeconds = "0"+stringSeconds;
        }
        if (minutes < 10) {
            stringMinutes = "0"+stringMinutes;
        }

        return stringHours+":"+stringMinutes+":"+stringSeconds;
    }

    /**
     * Same steps as toString: 3,725,000 ms gives 1 here, 2 from getMinute and 5 from getSecond.
     */
    public static long getHour(long ms) {
        long s = ms/1000;
        long new_s = s-(s%60);
        return (new_s-((new_s%3600)/60)*60)/3600;
    }

    public static long getMinute(long ms) {
        long sec = ms/1000;
        sec -= (sec%60);
        return (sec%3600)/60;
    }

    public static long getSecond(long ms) {
        return (ms/1000)%60;
    }

    /**
     * Returns Calendar.XXX
     */
    public static int getDow(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        return cal.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Subtracts the local hour, minute and second, plus the millisecond part of time, to reach
     * that day's local midnight. For 14:30:15.250 it subtracts 52,215,250 ms.
     */
    public static long getTheBeginningOfDay(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);

        return time
                - 1000*60*60*cal.get(Calendar.HOUR_OF_DAY)
                - 1000*60*cal.get(Calendar.MINUTE)
                - 1000*cal.get(Calendar.SECOND)
                - (time%1000);
    }

    public static int getElapsedMinutesSinceTheBeginningOfToday() {
        return getElapsedMinutesSinceTheBeginningOfDay(System.currentTimeMillis());
    }

    /**
     * Local hour times 60 plus the minute: 14:30 gives 870.
     */
    private static int getElapsedMinutesSinceTheBeginningOfDay(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);

        return 0
                +cal.get(Calendar.HOUR_OF_DAY)*60
                +cal.get(Calendar.MINUTE);
    }

    public static int getCurrentYear() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        return cal.get(Calendar.YEAR);
    }

    /**
     * Returns time expressed as year, month, day, hour, minute and second
     */
    public static int[] getTime(long time) {
        // Calendar.MONTH counts from zero, so 1 is added to give 1 to 12.
        int[] resultTime = new int[6];//year, month, day, hour, minute, second

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);

        resultTime[0] = cal.get(Calendar.YEAR);
        resultTime[1] = cal.get(Calendar.MONTH) + 1;
        resultTime[2] = cal.get(Calendar.DAY_OF_MONTH);
        resultTime[3] = cal.get(Calendar.HOUR_OF_DAY);
        resultTime[4] = cal.get(Calendar.MINUTE);
        resultTime[5] = cal.get(Calendar.SECOND);

        return resultTime;
    }

    /**
     * Expects the array from getTime; every field except the year is padded to two digits.
     */
    public static String getJoinedTime(int[] time) {
        return time[0] + "-" + orthopedy(time[1]) + "-"+ orthopedy(time[2]) + " " + orthopedy(time[3]) + ":" + orthopedy(time[4]) + ":" + orthopedy(time[5]);
    }

    public static String getJoinedTimeWithoutDate(int[] time) {
        return orthopedy(time[3]) + ":" + orthopedy(time[4]) + ":" + orthopedy(time[5]);
    }

    /**
     * Pads only one-character strings, so 7 becomes "07" and 12 is unchanged. -5 already has two
     * characters and is not padded.
     */
    private static String orthopedy(int num) {
        String n = "" + num;
        if (n.length()==1) {
            return "0"+num;
        } else {
            return n;
        }
    }

    /**
     * The day term is multiplied by 0 and adds nothing: 1, 2, 3 gives 3723 s, which is 3,723,000
     * ms.
     */
    public static long convertToMillis(int hour, int minute, int second) {
      return 1000L*(60*60 * 24L * 0
              +60*60 * hour
              +60 * minute
              +second);
    }

    /**
     * Uses the local clock's hour and minute at millis. The Japanese setting puts the unit
     * characters after unpadded numbers; other settings give padded hh:mm.
     */
    public static String getTimeWithUnit(long millis) {
        int[] timeWithUnit = new int[3];//hour, minute, second
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        timeWithUnit[0] = cal.get(Calendar.HOUR_OF_DAY);
        timeWithUnit[1] = cal.get(Calendar.MINUTE);
        timeWithUnit[2] = cal.get(Calendar.SECOND);
        if (mUtility.isSettingLanguageJapanese()) {
            return timeWithUnit[0] + "\u6642" + timeWithUnit[1] + "\u5206";
        } else {
            return orthopedy(timeWithUnit[0]) + ":"+ orthopedy(timeWithUnit[1]);
        }
    }

    /**
     * Appends only nonzero units, each with a leading space; a value above 1 adds "s " after its
     * unit. 3,661,000 ms appends " 1 hour 1 minute 1 second", and 0 ms appends nothing.
     */
    public static void getTimeE(StringBuilder result, long ms) {
        appendNumberAndUnitE(result, (int) getHour(ms), "hour");
        appendNumberAndUnitE(result, (int) getMinute(ms), "minute");
        appendNumberAndUnitE(result, (int) getSecond(ms), "second");
    }

    /**
     * Same as getTimeE, but the unit text comes after the number and there is no plural.
     */
    public static void getTimeJ(StringBuilder result, long ms) {
        appendNumberAndUnitJ(result, (int) getHour(ms), "\u6642\u9593");
        appendNumberAndUnitJ(result, (int) getMinute(ms), "\u5206");
        appendNumberAndUnitJ(result, (int) getSecond(ms), "\u79d2");
    }

    private static void appendNumberAndUnitE(StringBuilder result, int number, String unit) {
        if (number > 0) {
            result.append(" ");
            result.append(number);
            result.append(" ");
            result.append(unit);
            if (number > 1) {
                result.append("s ");
            }
        }
    }

    private static void appendNumberAndUnitJ(StringBuilder result, int number, String unit) {
        if (number > 0) {
            result.append(" ");
            result.append(number);
            result.append(" ");
            result.append(unit);
        }
    }
}
