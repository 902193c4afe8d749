/*
 * Opens a general time-entry dialog that shows an explanation and a TimePickerView preset to
 * time_ms. OK passes the picked time to Callback, then closes the dialog; cancel only closes it.
 */
package com.valvirel.watasiha.programabletimer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.valvirel.watasiha.programabletimer.R;
import com.valvirel.watasiha.programabletimer.TimePickerView;
import com.valvirel.watasiha.programabletimer.util.mView;

public class TimePickerDialog {

	public interface Callback {
		void onTimeEntered(long entered_time);
	}

	private final TimePickerView timePickerView;
	private final Callback callback;
	/**
	 * Protected so subclasses can reach the dialog.
	 */
	protected Dialog dialog;

	public TimePickerDialog(Context context, String explanation, long time_ms, Callback callback) {
		this.callback = callback;
		dialog = new Dialog(context);
		dialog.setContentView(R.layout.dialog_time_picker);
		mView.setDialogWidth(dialog, 1.0);
		setListener();
		((TextView)dialog.findViewById(R.id.explanation)).setText(explanation);
		timePickerView = dialog.findViewById(R.id.timePicker);
		timePickerView.set(time_ms);
	}

	public void show() {
		dialog.show();
	}
	
	private void setListener() {
		dialog.findViewById(R.id.ok).setOnClickListener(view -> {
            // The callback may be null, and then OK only closes the dialog.
            if (callback != null) {
                callback.onTimeEntered(timePickerView.getPickedTime());
            }
            dialog.dismiss();
        });
		dialog.findViewById(R.id.cancel).setOnClickListener(view -> dialog.dismiss());
	}

}
