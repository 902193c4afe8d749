/*
 * Shows a radio-button dialog for the tick noise cycle, with values 0 to 5, where 0 uses the
 * no_sound button. The stored cycle from myPreferences is checked when the dialog opens. Checking
 * a button applies that cycle to the TimerService, saves it and closes the dialog.
 */
package com.valvirel.watasiha.programabletimer.dialog;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valvirel.watasiha.programabletimer.MainActivity;
import com.valvirel.watasiha.programabletimer.R;
import com.valvirel.watasiha.programabletimer.Timer.TimerService;
import com.valvirel.watasiha.programabletimer.myPreferences;

public class SelectTickNoiseCycle {

	private MainActivity activity;
	private Dialog dialog;
	/**
	 * Taken once from the activity when the dialog is built and used by every button's listener.
	 */
	private TimerService timerService;
	
	public SelectTickNoiseCycle(MainActivity activity) {
		this.activity = activity;
		timerService = activity.getTimerService();
		dialog = new Dialog(this.activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_select_tick_noise_cycle);
		setListener();
		loadSelected();
	}

	private void loadSelected(){
		// A stored value outside 0 to 5 checks no_sound through the default branch of
		// getRadioButtonId.
		int cycle = myPreferences.getInstance().readTickCycle(activity);
		RadioGroup radioGroup = dialog.findViewById(R.id.cycles);
		radioGroup.check(getRadioButtonId(cycle));
	}
	
	public void show() {
		dialog.show();
	}
	
	private void setListener() {
		dialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		// Binds six buttons, one for each cycle 0 to 5, and each listener keeps its own cycle
		// number.
		for (int cycle = 0; cycle < 6; cycle++) {
			setRadioButtonListener(cycle);
		}
	}
	
	private void setRadioButtonListener(final int cycle) {
		int id = getRadioButtonId(cycle);
		RadioButton radioButton = dialog.findViewById(id);
		radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking one button also unchecks the previous one, which fires with isChecked
				// false; only the newly checked button acts.
				if (isChecked) {
					// The running service gets the cycle first, then it is saved, then the dialog
					// closes.
					timerService.setTickNoiseCycle(cycle);
					myPreferences.getInstance().writeTickCycle(activity, cycle);
					dialog.dismiss();
				}
			}
		});
	}

	/**
	 * Maps a cycle to its radio-button id, for example 3 to cycle3. Any value outside 0 to 5 falls
	 * back to no_sound, the same as 0.
	 */
	private int getRadioButtonId(int cycle) {
		int id;
		switch (cycle) {
			case (0):
				id = R.id.no_sound;
				break;
			case (1):
				id = R.id.cycle1;
				break;
			case (2):
				id = R.id.cycle2;
				break;
			case (3):
				id = R.id.cycle3;
				break;
			case (4):
				id = R.id.cycle4;
				break;
			case (5):
				id = R.id.cycle5;
				break;
			default:
				id = R.id.no_sound;
				break;
		}
		return id;
	}

}
