/*
 * Asks for a compression rate for one timer list and passes it to the callback as a fraction above
 * 0 and at most 1. The user either enters a two-digit percentage, preset to 50 through the tens
 * picker, or enters a target time in hours, minutes and seconds. The target time is divided by the
 * list's total time (round time times loop count) or by its round time. The radio group chooses
 * which input layout is visible and which formula getRate uses, and Start only calls back for a
 * rate in range.
 */
package com.valvirel.watasiha.programabletimer.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.valvirel.watasiha.programabletimer.MyDatabase;
import com.valvirel.watasiha.programabletimer.R;
import com.valvirel.watasiha.programabletimer.Timer.Time;

public class DialogMakeCompressed {

    public interface Callback{
        void onOkClicked(double compressRate);
    }

    protected Dialog dialog;
    private String listName;
    private long roundTime;
    private long totalTime;
    private Callback callback;

    private NumberPicker hour;
    private NumberPicker minute10;
    private NumberPicker minute1;
    private NumberPicker second10;
    private NumberPicker second1;

    public DialogMakeCompressed(Activity activity, int listIndex, Callback callback){
        dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_make_compressed);
        this.callback = callback;

        // Views are looked up before the listeners and ranges that use these fields, and list
        // values are loaded before the message that prints them.
        findViews();
        setListener();
        setPickerRange();
        // The dialog is made as wide as the screen.
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = width;
        dialog.getWindow().setAttributes(params);

        initListValues(listIndex);
        showMessage();
        showCheckedLayout();
        ((NumberPicker)dialog.findViewById(R.id.percent1)).setValue(5);
    }

    private void initListValues(int listIndex) {
        MyDatabase mdb = MyDatabase.getInstance();
        Pair<String, Integer> nameAndLoop = mdb.getNameAndLoop(listIndex);
        roundTime = mdb.getRoundTime(listIndex);
        listName = nameAndLoop.first;
        // Example: a round of 2:00 looped 3 times gives a total of 6:00.
        totalTime = (roundTime * nameAndLoop.second);
    }

    private void showMessage() {
        TextView view = dialog.findViewById(R.id.message);
        view.setText(dialog.getContext().getString(R.string.compress_explanation) + "\n\n" + listName + "\ntotal:" + Time.toString(getTotalTime()) + "  round:" + Time.toString(getRoundTime()));
    }

    private void showCheckedLayout() {
        // Any checked button other than time_rb counts as the percent choice.
        int id = ((RadioGroup)dialog.findViewById(R.id.percent_or_time)).getCheckedRadioButtonId();
        if(id == R.id.time_rb){
            dialog.findViewById(R.id.time_layout).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.percent_layout).setVisibility(View.GONE);
        }else{
            dialog.findViewById(R.id.time_layout).setVisibility(View.GONE);
            dialog.findViewById(R.id.percent_layout).setVisibility(View.VISIBLE);
        }
    }

    public void show(){
        dialog.show();
    }

    private void findViews() {
        hour = dialog.findViewById(R.id.hour);
        minute10 = dialog.findViewById(R.id.minute10);
        minute1 = dialog.findViewById(R.id.minute1);
        second10 = dialog.findViewById(R.id.second10);
        second1 = dialog.findViewById(R.id.second1);
    }

    private void setListener() {
        RadioGroup percentOrTime = dialog.findViewById(R.id.percent_or_time);
        percentOrTime.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showCheckedLayout();
            }
        });
        dialog.findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double rate = getRate();
                // Rejects a zero rate, anything above 1, meaning a target longer than the original
                // time, and the NaN of a zero target over a zero time.
                if(rate == 0 || rate > 1.0 || Double.isNaN(rate)){
                    Toast.makeText(dialog.getContext(), R.string.invalid_input_compressed, Toast.LENGTH_LONG).show();
                }else {
                    // The rate is recomputed from the same unchanged inputs, so it equals the
                    // value just checked.
                    callback.onOkClicked(getRate());
                    dialog.dismiss();
                }
            }
        });
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            }
        );
    }

    private void setRange(NumberPicker numberPicker, int min, int max) {
        numberPicker.setMaxValue(max);
        numberPicker.setMinValue(min);
    }

    private void setPickerRange() {
        setRange(hour, 0, 9);
        // The tens pickers stop at 5, so minutes and seconds range from 0 to 59 and hours from 0
        // to 9.
        setRange(minute10, 0, 5);
        setRange(minute1, 0, 9);
        setRange(second10, 0, 5);
        setRange(second1, 0, 9);
        setRange((NumberPicker)dialog.findViewById(R.id.percent0), 0, 9);
        setRange((NumberPicker)dialog.findViewById(R.id.percent1), 0, 9);
    }

    protected int getHour() {
        return this.hour.getValue();
    }

    protected int getMinute() {
        // The tens digit times ten plus the units digit, so 4 and 5 give 45.
        return 10 * this.minute10.getValue() + this.minute1.getValue();
    }

    private int getSecond() {
        return 10 * this.second10.getValue() + this.second1.getValue();
    }

    private double getRate(){
        double denominator;
        double numerator;
        int id = ((RadioGroup)dialog.findViewById(R.id.percent_or_time)).getCheckedRadioButtonId();
        if(id == R.id.time_rb){
            int checkedId = ((RadioGroup)dialog.findViewById(R.id.total_or_round)).getCheckedRadioButtonId();
            // Example: a target of 5:00 against a 10:00 round gives 0.5, and against a 6:00 total
            // it gives about 0.83.
            if(checkedId == R.id.total){
                numerator = getEnteredTime();
                denominator = getTotalTime();
            }else {
                numerator = getEnteredTime();
                denominator = getRoundTime();
            }
        }else {
            numerator = getPercent();
            // Percent mode: 50 over 100 gives 0.5, and 0 gives 0, which Start rejects.
            denominator = 100;
        }
        // A zero denominator gives NaN when the target is also zero and infinity otherwise; Start
        // rejects both.
        return numerator / denominator;
    }

    private double getPercent(){
        NumberPicker p1 = dialog.findViewById(R.id.percent1);
        NumberPicker p0 = dialog.findViewById(R.id.percent0);
        // percent1 holds the tens digit and percent0 the units, so the range is 0 to 99 percent
        // and 100 cannot be entered.
        return 10 * p1.getValue() + p0.getValue();
    }

    private double getEnteredTime(){
        return Time.convertToMillis(getHour(), getMinute(), getSecond());
    }

    private long getTotalTime() {
        return totalTime;
    }

    private long getRoundTime() {
        return roundTime;
    }
}
