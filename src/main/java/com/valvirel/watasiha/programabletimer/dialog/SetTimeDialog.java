/*
 * Reuses SetRemainingTimeDialog to edit one task's time and loop count. The pickers start with the
 * task's own time and size, and the loop picker is kept. On OK the values are stored permanently
 * or as temporary state, depending on a checkbox. If that task is the one running, the live timer
 * is shifted by the same difference.
 */
package com.valvirel.watasiha.programabletimer.dialog;

import android.widget.CheckBox;
import android.widget.TextView;

import com.valvirel.watasiha.programabletimer.MainActivity;
import com.valvirel.watasiha.programabletimer.MyDatabase;
import com.valvirel.watasiha.programabletimer.R;
import com.valvirel.watasiha.programabletimer.newcode.MyTimer;
import com.valvirel.watasiha.programabletimer.newcode.TaskView;

public class SetTimeDialog extends SetRemainingTimeDialog {

	private int index;
	private TaskView taskView;
	private boolean isPause;

	public SetTimeDialog(MainActivity activity, int index, TaskView taskView, boolean isPause) {
		super(activity);
		this.index = index;
		this.taskView = taskView;
		this.isPause = isPause;
	}
	
	@Override
	public void show() {
		super.show();
		// The explanation is the set_time text, a blank line, then the task name.
		String label = dialog.getContext().getString(R.string.set_time) + "\n\n" + taskView.getName();
		TextView explanation = dialog.findViewById(R.id.explanation);
		explanation.setText(label);
		// Runs after super.show has loaded the time, so both pickers show the task's values.
		setCurrentLoop();
	}

	@Override
	protected long getCurrentTime() {
		return taskView.getTime();
	}

	@Override
	protected boolean setEnteredTime(long time) {
		if (updateDatabaseIfChecked(time)) {
			// Taken before taskView.setTime so it uses the old time. For example, changing 60 s to
			// 90 s with 20 s left gives 50 s left.
			long delta = time - taskView.getTime();
			if (!timerService.isExecutorIdling() && taskView.isCurrent()) {
				long new_time = MyTimer.getInstance().getRemainingTime() + delta;
				new SetRemainingTime().execute(new_time, timerService);
			}
			taskView.setTime(time);
			setEnteredSize(getNum_of_loops());
			return true;
		}
		return false;
	}

	@Override
	protected void hideLoopLayout() {
		
	}

	private void setCurrentLoop() {
		setNum_of_loops(taskView.getSize());
	}
	
	private void setEnteredSize(int loop) {
		taskView.setSize(loop);
	}

	private boolean updateDatabaseIfChecked(long time) {
		CheckBox check = dialog.findViewById(R.id.save_to_database);
		// Checked saves the picked hour, minute, second and loops into the current list's task at
		// index. Unchecked stores the milliseconds, loops and pause flag as temporary state. A
		// false result leaves the task view unchanged and leads to the failure toast.
		if (check.isChecked()) {
			return MyDatabase.getInstance().updateCurrentListTask(index, getHour(), getMinute(), getSecond(), getNum_of_loops());
		} else {
			return MyDatabase.getInstance().insertTemporaryState(index, time, getNum_of_loops(), isPause);
		}
	}

}
