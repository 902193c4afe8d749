/*
 * Compound view that picks a duration with five NumberPickers: one hour digit, plus tens and ones
 * digits for minutes and for seconds. set splits a millisecond value into those digits through
 * Time, and getPickedTime joins them back into milliseconds.
 */
package com.valvirel.watasiha.programabletimer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.valvirel.watasiha.programabletimer.Timer.Time;

public class TimePickerView extends LinearLayout {

    private NumberPicker hour, minute10, minute1, second10, second1;

    /**
     * The layout is inflated before findViews because the pickers exist only after inflation, and
     * their ranges can be set only once they are found.
     */
    public TimePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.time_picker, this);
        findViews();
        setPickerRange();
    }

    public void set(long time){
        setHour(Time.getHour(time));
        setMinute(Time.getMinute(time));
        setSecond(Time.getSecond(time));
    }

    public long getPickedTime() {
        return Time.convertToMillis(getHour(), getMinute(), getSecond());
    }

    private void findViews() {
        hour = findViewById(R.id.hour);
        minute10 = findViewById(R.id.minute10);
        minute1 = findViewById(R.id.minute1);
        second10 = findViewById(R.id.second10);
        second1 = findViewById(R.id.second1);
    }

    private void setRange(NumberPicker picker, int min, int max) {
        picker.setMaxValue(max);
        picker.setMinValue(min);
    }

    /**
     * The tens pickers stop at 5 and the hour is a single digit, so the largest duration that can
     * be picked is 9:59:59.
     */
    private void setPickerRange() {
        setRange(hour, 0, 9);
        setRange(minute10, 0, 5);
        setRange(minute1, 0, 9);
        setRange(second10, 0, 5);
        setRange(second1, 0, 9);
    }

    public int getHour(){
        return hour.getValue();
    }

    /**
     * Joins the two digit pickers, e.g. tens 4 and ones 7 give 47.
     */
    public int getMinute() {
        return minute10.getValue() * 10 + minute1.getValue();
    }

    public int getSecond() {
        return second10.getValue() * 10 + second1.getValue();
    }

    public void setHour(long hour) {
        this.hour.setValue((int) hour);
    }

    /**
     * The cast binds before % and /, so 47 minutes gives a ones digit of 7 and a tens digit of 4.
     */
    public void setMinute(long minute) {
        minute1.setValue((int)minute % 10);
        minute10.setValue((int)minute / 10);
    }

    public void setSecond(long second) {
        second1.setValue((int)second % 10);
        second10.setValue((int)second / 10);
    }

}
