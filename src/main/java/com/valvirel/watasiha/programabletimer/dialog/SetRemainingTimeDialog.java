/*
 * Opens a dialog for editing the running timer's remaining time with a TimePickerView. show()
 * loads the current time into the pickers. OK converts the hours, minutes and seconds to
 * milliseconds and applies them, showing a toast on failure. Subclasses can change the time
 * source, how the entered time is applied, and whether the loop picker stays, by overriding
 * getCurrentTime, setEnteredTime and hideLoopLayout.
 */
package com.valvirel.watasiha.programabletimer.dialog;

import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Toast;

import com.valvirel.watasiha.programabletimer.MainActivity;
import com.valvirel.watasiha.programabletimer.R;
import com.valvirel.watasiha.programabletimer.TimePickerView;
import com.valvirel.watasiha.programabletimer.Timer.Time;
import com.valvirel.watasiha.programabletimer.Timer.TimerService;
import com.valvirel.watasiha.programabletimer.newcode.MyTimer;

public class SetRemainingTimeDialog {

	protected Dialog dialog;
	private TimePickerView timePickerView;
	/**
	 * Loop-count picker with range 1 to 999. It is removed from the layout unless a subclass
	 * overrides hideLoopLayout.
	 */
	private NumberPicker num_of_loops;
	protected TimerService timerService;
	
	public SetRemainingTimeDialog(MainActivity activity) {
		dialog = new Dialog(activity);
		dialog.setContentView(R.layout.dialog_set_remaining_time);
		// findViews must run before setPickerRange, which uses num_of_loops.
		findViews();
		setListener();
		setPickerRange();
		timerService = activity.getTimerService();
		// Stretches the dialog to the full screen width in pixels.
		int screen_width = activity.getResources().getDisplayMetrics().widthPixels;
		WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
		layoutParams.width = screen_width;
		dialog.getWindow().setAttributes(layoutParams);
		// Runs inside the constructor, so a subclass override executes before the subclass's own
		// fields are assigned.
		hideLoopLayout();
	}

	protected void hideLoopLayout() {
		LinearLayout root = dialog.findViewById(R.id.root);
		View loop_layout = dialog.findViewById(R.id.loop_layout);
		root.removeView(loop_layout);
	}

	public void show() {
		// The pickers are refreshed on every show, so reopening the dialog shows the time at that
		// moment.
		setCurrentTime();
		dialog.show();
	}
	
	private void findViews() {
		timePickerView = dialog.findViewById(R.id.timePicker);
		num_of_loops = dialog.findViewById(R.id.task_progress);
	}
	
	private void setListener() {
		dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setPickedTime();
				dialog.dismiss();
			}
		});
		
		dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	private void setPickedTime() {
		if (!setEnteredTime(Time.convertToMillis(getHour(), getMinute(), getSecond()))) {
			Toast.makeText(dialog.getContext(), R.string.failed, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void setRange(NumberPicker numPicker, int min, int max) {
		numPicker.setMaxValue(max);
		numPicker.setMinValue(min);
	}
	
	private void setPickerRange() {
		setRange(num_of_loops, 1, 999);
	}

	protected int getHour() {
		return timePickerView.getHour();
	}

	protected int getMinute() {
		return timePickerView.getMinute();
	}

	protected int getSecond() {
		return timePickerView.getSecond();
	}
	
	private void setHour(long hour) {
		timePickerView.setHour(hour);
	}
	
	private void setMinute(long minute) {
		timePickerView.setMinute(minute);
	}
	
	private void setSecond(long second) {
		timePickerView.setSecond(second);
	}

	private void setCurrentTime() {
		// Splits the millisecond value into hour, minute and second for the three pickers.
		long time = getCurrentTime();
		setHour(Time.getHour(time));
		setMinute(Time.getMinute(time));
		setSecond(Time.getSecond(time));
	}

	protected long getCurrentTime() {
		return MyTimer.getInstance().getRemainingTime();
	}

	protected boolean setEnteredTime(long time) {
		// By default the entered time goes to SetRemainingTime, which raises anything under 1000
		// ms to 1000.
		return new SetRemainingTime().execute(time, timerService);
	}

	public int getNum_of_loops() {
		return num_of_loops.getValue();
	}

	public void setNum_of_loops(int num) {
		this.num_of_loops.setValue(num);
	}

}
