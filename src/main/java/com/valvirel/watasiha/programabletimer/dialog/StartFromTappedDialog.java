/*
 * Opens a dialog that restarts the timer from a tapped task. Two pickers choose the list repeat,
 * from 1 to the list's loop count, and the task repeat, from 1 to the task's size. Both start at
 * the current progress, shown 1-based. Start stops the timer and starts it again from those
 * positions, converted back to 0-based.
 */
package com.valvirel.watasiha.programabletimer.dialog;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.valvirel.watasiha.programabletimer.MainActivity;
import com.valvirel.watasiha.programabletimer.R;
import com.valvirel.watasiha.programabletimer.Timer.TimerService;
import com.valvirel.watasiha.programabletimer.newcode.Task;

public class StartFromTappedDialog {

	private MainActivity activity;
	private Dialog dialog;
	private TimerService timerService;

	public StartFromTappedDialog(MainActivity activity, Task task) {
		this.activity = activity;
		timerService = activity.getTimerService();
		dialog = new Dialog(this.activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_start_from_tapped);
		setTitle(task);
		NumberPicker list_progress = dialog.findViewById(R.id.list_progress);
		NumberPicker task_progress = dialog.findViewById(R.id.task_progress);
		list_progress.setMinValue(1);
		list_progress.setMaxValue(timerService.getListLoopNum());
		// Shown 1-based, so a list already repeated twice starts at 3.
		list_progress.setValue(timerService.getListRepeated() + 1);
		task_progress.setMinValue(1);
		task_progress.setMaxValue(task.getSize());
		// The task's 0-based index is shown 1-based in the same way.
		task_progress.setValue(task.getIndex() + 1);
		setListener(task);
		list_progress.clearFocus();
		task_progress.clearFocus();
	}
	
	public void show() {
		dialog.show();
	}

	private void setListener(final Task task) {
		dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NumberPicker list_progress = dialog.findViewById(R.id.list_progress);
				NumberPicker task_progress = dialog.findViewById(R.id.task_progress);
				timerService.stopTimer();
				// Picking 3 and 2 calls start(2, indexOf(task), 1). The timer is stopped before
				// the new start.
				timerService.start(list_progress.getValue() - 1, timerService.indexOf(task), task_progress.getValue() - 1);
				dialog.dismiss();
			}
		});
	}
	
	private void setTitle(Task task) {
		TextView textView = dialog.findViewById(R.id.title);
		String name = task.getName();
		// A blank or whitespace-only name is replaced by the no_name text in the title.
		if (name.trim().equals("")) {
			name = activity.getString(R.string.no_name);
		}
		textView.setText(activity.getString(R.string.start_from, name));
	}

}
