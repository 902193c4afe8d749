/*
 * Decides whether the remaining time at a moment satisfies one comparison. The comparison is
 * against either a fixed time in the same units as remainingTime or a percentage of the duration.
 * A positive time selects the fixed comparison; otherwise percent is used. The percent EQUAL and
 * MULTIPLE cases keep per-instance state so that each threshold matches once, and they set a
 * static flag shared by all instances. The stored form is "operator,time,percent", and the seeded
 * rows use -1 for the unused value.
 */
package com.valvirel.watasiha.programabletimer.read_out_loud_remaining_time;

import com.valvirel.watasiha.programabletimer.Timer.Time;

public class ConditionForSpeakRemainingTime extends Condition {

    public static final int NOT_USE_VALUE = -1;
    private long time;
    private int percent;
    private boolean matchedPercentEqual = false;
    private int multipleCounter;
    /**
     * Shared by every instance; this class only ever sets it to true, on a percent EQUAL or
     * MULTIPLE match.
     */
    public static boolean matchPercentEqualOrMultiple = false;
    private final String SEPARATOR = ",";

    ConditionForSpeakRemainingTime() {
    }

    /**
     * multipleCounter is set from percent, as decode does.
     */
    public ConditionForSpeakRemainingTime(Operator operator, long time, int percent) {
        this.operator = operator;
        this.time = time;
        this.percent = percent;
        initMultipleCounter();
    }


    /**
     * Compares against the absolute time when set, otherwise against a percentage of duration.
     */
    boolean match(long remainingTime, long duration){
        // A time of 0 or -1 both fall through to the percent comparison.
        if(time > 0){
            return matchTime(remainingTime);
        }else{
            return matchPercent(remainingTime,duration);
        }
    }

    private boolean matchTime(long remainingTime) {
        if(operator.equals(Operator.EQUAL)){
            if(remainingTime != time) return false;
        }else if(operator.equals(Operator.GREATER_THAN)){
            if(remainingTime <= time) return false;
        }else if(operator.equals(Operator.LESS_THAN)){
            if(remainingTime >= time) return false;
        }else if(operator.equals(Operator.NOT_LESS_THAN)){
            if(remainingTime < time) return false;
        }else if(operator.equals(Operator.NOT_GREATER_THAN)){
            if(remainingTime > time) return false;
        }else if(operator.equals(Operator.MULTIPLE)){
            // With time 5000, a remaining time of 15000 matches and 14999 does not.
            if(remainingTime % time != 0) return false;
        }else{
            return false;   // Invalid Operator, not possible
        }
        return true;
    }

    private boolean matchPercent(long remainingTime, long duration) {
        // With duration 60000 and percent 10, the threshold is 6000.
        long remainingTimeFromPercent = duration * percent / 100;
        if(operator.equals(Operator.EQUAL)){
            // Matches the first time remaining time is at or below the threshold, then never again
            // for this instance, since matchedPercentEqual stays true; copy() yields an instance
            // with the flag cleared.
            if(remainingTime > remainingTimeFromPercent) return false;
            if(matchedPercentEqual) return false;
            matchedPercentEqual = true;
            matchPercentEqualOrMultiple = true;
        }else if(operator.equals(Operator.GREATER_THAN)){
            if(remainingTime <= remainingTimeFromPercent) return false;
        }else if(operator.equals(Operator.LESS_THAN)){
            if(remainingTime >= remainingTimeFromPercent) return false;
        }else if(operator.equals(Operator.MULTIPLE)){
            // Thresholds step down by one percent unit per match. With percent 10 the counter
            // starts at 9, so for duration 60000 it first matches at or below 54000, then at or
            // below 48000, down to 6000. After that the counter is 0, and only a remaining time of
            // 0 or less matches.
            if(remainingTime > remainingTimeFromPercent * multipleCounter) return false;
            multipleCounter--;
            matchPercentEqualOrMultiple = true;
        }else{
            return false;   // Invalid Operator, not possible
        }

        return true;
    }

    private String getValueString() {
        if(time > 0){
            return Time.toString(time);
        }else{
            return percent + "% of duration ";
        }
    }

    @Override
    public String toString() {
        if(operator == Operator.MULTIPLE){
            return "( " + getValueString() + " | rt )";
        }else{
            return "( rt " + operator.toString() + " " + getValueString() + " )";
        }
    }

    /**
     * Will save as string "Operator,Integer,Integer", for example "<,3000,-1"
     */
    String encodeForDB() {
        return operator.toString() + SEPARATOR + time + SEPARATOR + percent;
    }

    void decode(String encode) {
        // Expects three comma-separated fields: fewer throw an index exception and non-numeric
        // values throw NumberFormatException. An unknown operator decodes to EQUAL.
        String[] array = encode.split(SEPARATOR);
        operator = Operator.decode(array[0]);
        time = Long.parseLong(array[1]);
        percent = Integer.parseInt(array[2]);
        initMultipleCounter();
    }

    private void initMultipleCounter() {
        if(percent > 0) {
            // 100 / percent is already integer division. Percent 10 gives 10, then 9 because 10
            // divides 100, giving thresholds 90% down to 10%. Percent 30 gives 3, giving
            // thresholds 90%, 60% and 30%.
            multipleCounter = (int) Math.floor(100 / percent);
            if(100 % percent == 0){
                multipleCounter -= 1;
            }
        }else{
            // A percent of zero or below, the unused case, leaves the counter effectively
            // unlimited.
            multipleCounter = Integer.MAX_VALUE;
        }
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if(o instanceof ConditionForSpeakRemainingTime){
            ConditionForSpeakRemainingTime c = (ConditionForSpeakRemainingTime)o;
            // Only operator, time and percent are compared; the matched flag and the counter are
            // ignored.
            if(c.time == time && c.percent == percent){
                if(c.operator.equals(operator)){
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Going through the public constructor resets match state, so a copy can match its thresholds
     * again.
     */
    ConditionForSpeakRemainingTime copy() {
       return new ConditionForSpeakRemainingTime(operator,time,percent);
    }

    /**
     * Overridden only to make the operator readable as public rather than protected.
     */
    @Override
    public Operator getOperator() {
        return super.getOperator();
    }

}
