/*
 * Main timer screen. On each resume it starts and binds TimerService, and on each pause it drops
 * the binding, so the inherited timerService field is non-null only between onServiceConnected and
 * onPause; every button handler checks it first. Once connected, it fills the task rows from the
 * service and observes MyTimer ticks and task-list events, whose callbacks redraw the remaining
 * time, the start/pause/resume button and which TaskView is counting. Loads through ListLoader end
 * in executeAfterLoadingTaskList or loadByWidget. Orientation changes move the content block
 * between the portrait and landscape containers.
 */
package com.valvirel.watasiha.programabletimer;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valvirel.watasiha.programabletimer.Timer.ResumingTimer;
import com.valvirel.watasiha.programabletimer.Timer.Time;
import com.valvirel.watasiha.programabletimer.Timer.TimerObserver;
import com.valvirel.watasiha.programabletimer.Timer.TimerService;
import com.valvirel.watasiha.programabletimer.dialog.ColorPickerDialog;
import com.valvirel.watasiha.programabletimer.dialog.NotificationSwitchesDialog;
import com.valvirel.watasiha.programabletimer.dialog.SelectTickNoiseCycle;
import com.valvirel.watasiha.programabletimer.dialog.SetRemainingTimeDialog;
import com.valvirel.watasiha.programabletimer.newcode.MyTimer;
import com.valvirel.watasiha.programabletimer.newcode.Task;
import com.valvirel.watasiha.programabletimer.newcode.TaskList;
import com.valvirel.watasiha.programabletimer.newcode.TaskListObserver;
import com.valvirel.watasiha.programabletimer.newcode.TaskView;
import com.valvirel.watasiha.programabletimer.util.mView;

import java.util.ArrayList;

public class MainActivity extends ListLoader implements TimerObserver, TaskListObserver
{
	/**
	 * Assigned only in startService, and bindService in onResume reads it; so startService must
	 * run before the first bind, which holds because timerService is null on the first resume.
	 */
	private Intent serviceIntent;
	/**
	 * Null until the first connection; updateTaskViews relies on the order of this list matching
	 * the service's task indices.
	 */
	private ArrayList<TaskView> taskViews;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

        // データベースの準備
		MyDatabase.setFilesDirPath(this);
        MyDatabase.getInstance().createTablesOrColumnsIfNotExist();
        Backup.getInstance().makeDir(this);
		MyDatabase.getInstance().loadSettings();

		myPreferences.getInstance().readInsertHistory(this);

        setListener();
		mView.hideActionBar(this);

        // Sets the first placement; onConfigurationChanged repeats this on later rotations.
        setLayoutByOrientation();

		findViewById(R.id.switchTimersInfo).setOnClickListener(TimerSubInfoMenu.getInstance());

	}

	private void startService() {
		serviceIntent = new Intent(this, TimerService.class);
		// From Android O a background start must use startForegroundService, after which the
		// service has to call startForeground promptly. Starting the service, not only binding,
		// keeps it running after onPause unbinds.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			startService(serviceIntent);
		}
		else {
			startForegroundService(serviceIntent);
		}
	}

	private ServiceConnection mConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			timerService = ((TimerService.LocalBinder) binder).getService();
			timerService.addTaskListObserver(MainActivity.this);
			timerService.setMainActivity(MainActivity.this);

			// The rows are rebuilt before setCurrentState, which walks taskViews to mark the
			// counting task.
			showCurrentList();
			setCurrentState();
			hideBGMButtonIfNoBGM();
			MyTimer.getInstance().addObserver(MainActivity.this);

            // A "start" command left by ListActivity is acted on once and then cleared, so a later
            // reconnect does not start the timer again.
            if("start".equals(ListActivity.command))
				timerService.start();
            ListActivity.command = null;

            // Runs only after timerService is set, because the widget load path calls into the
            // service.
            loadByWidget();
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
		}

	};

	private void setListener()
	{
		findViewById(R.id.stop).setOnClickListener(v -> {
			if(timerService != null) {
				// While the executor is not idle, stopping needs a confirming dialog; when idle,
				// stopTimer is called directly.
				if (!timerService.isExecutorIdling()) {
					final AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(R.string.stop_progress_dialog_title)
							.setMessage(getString(R.string.message_for_stop_to_start_loading))
							.setPositiveButton("Yes", (dialog, which) -> timerService.stopTimer())
							.setNegativeButton("No", (dialog, which) -> dialog.dismiss())
							.show();
				} else {
					timerService.stopTimer();
				}
			}
        });

		findViewById(R.id.load_list).setOnClickListener(v -> startListActivity());
        // One button cycles three states: idle starts, paused resumes, and anything else pauses.
        // Its label is then redrawn by onStartList, onResumeList and onPauseList.
        findViewById(R.id.timer_button).setOnClickListener(v -> {
			if(timerService != null) {
				if (timerService.isExecutorIdling())
					timerService.start();
				else if (timerService.isExecutorPausing())
					timerService.resume();
				else
					timerService.pause();
			}
        });

		findViewById(R.id.timer_button).setOnLongClickListener(v -> {
			if(timerService != null && timerService.isExecutorIdling())
				showCompressedDialog(MyDatabase.getInstance().getCurrentListId());
			// Returning true consumes the long press, so the click handler does not also start or
			// pause the timer.
			return true;
		});

		findViewById(R.id.bgm_button).setOnClickListener(v -> {
			if(timerService != null) {
				timerService.onSwitchBGMButton();
				Button button = (Button) v;
				button.setText(timerService.getBgmButtonLabel());
			}
        });

		findViewById(R.id.show_remaining_time).setOnLongClickListener(v -> {
			if (timerService != null) {
				if (!timerService.isExecutorIdling()) {
					new SetRemainingTimeDialog(this).show();
				}
			}
			// The dialog opens only while a list is running or paused; returning false leaves the
			// long press unconsumed.
			return false;
		});

        findViewById(R.id.previous).setOnClickListener(v -> {
			if(timerService != null) {
				timerService.previousOrRestartCurrent();
			}
        });

        findViewById(R.id.next).setOnClickListener(v -> {
			if(timerService != null) {
				timerService.next();
			}
        });

		findViewById(R.id.settings).setOnClickListener(v -> startActivity(new Intent(this, SettingActivity.class)));

		findViewById(R.id.go_to_edit).setOnClickListener(v -> showDialogInConfirmationOfResetProgressAndStartEditing(MyDatabase.getInstance().getCurrentListId()));
		findViewById(R.id.tick_noise).setOnClickListener(v -> new SelectTickNoiseCycle(this).show());
		findViewById(R.id.reservation).setOnClickListener(v -> startActivity(new Intent(this, ReserveActivity.class)));
		findViewById(R.id.history).setOnClickListener(v -> startActivity(new Intent(this, HistoryActivity.class)));
		findViewById(R.id.notifications).setOnClickListener(v -> new NotificationSwitchesDialog(this).show());
	}

	/**
	 * Resets the screen to its not-started look after a list is shown or stopped. The list name,
	 * progress and total time come from the service, so timerService must be non-null here.
	 */
	private void showInitialStateView() {
		setListName(timerService.getListName());
		setListProgress(timerService.getListProgress());
		setTaskProgress("");
		setCurrentTaskName("");
		showRemainingTime(0);
		showTotalTime();
		setTextColor(ColorPickerDialog.getTextColor("#FFFFFF"));
		this.findViewById(R.id.activity_main).setBackgroundColor(Color.parseColor("#FFFFFF"));
		setTimerButtonStart();
		// taskViews is still null if this runs before showCurrentList has filled it.
		if(taskViews != null)
			updateTaskViews();
	}

	/**
	 * The container is emptied before rows are added, so calling this again does not duplicate
	 * them; taskViews is replaced by the service's list.
	 */
	public void showCurrentList() {
		removeAllTaskViews();
		taskViews = timerService.getTaskViews(this);
		for(TaskView taskView : taskViews) {
			addTaskView(taskView.getParentView());
		}
		showInitialStateView();
	}

    /**
     * Brings the screen in line with a service that may already be counting, for example when
     * returning mid-countdown: time, BGM label, button state, task name and the counting row.
     */
    private void setCurrentState() {
        showRemainingTime(MyTimer.getInstance().getRemainingTime());
		Button button = findViewById(R.id.bgm_button);
		button.setText(timerService.getBgmButtonLabel());
		setTimerButtonLabel(timerService.getTimerButtonLabel());
        setCurrentTaskName(timerService.getCurrentTaskName());
		updateTaskViews();
	}

	/**
	 * Marks as counting only the view whose position equals the service's current index, and all
	 * others as waiting. With four views and index 2, the third counts; an index of -1 or past the
	 * end leaves all waiting.
	 */
	private void updateTaskViews() {
		int current = timerService.getCurrentIndexOfList();
		for(TaskView taskView : taskViews) {
			if(taskViews.indexOf(taskView) == current)
				taskView.setCounting();
			else
				taskView.setWaiting();
		}
	}

    private void hideBGMButtonIfNoBGM() {
        if(timerService.isNoBGM())
            findViewById(R.id.bgm_button).setVisibility(View.GONE);
        else
            findViewById(R.id.bgm_button).setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // These observers are removed again in onPause, so ticks reach the screen only while it is
        // in the foreground.
        MyTimer.getInstance().addObserver(this);
        ResumingTimer.getInstance().addObserver(this);
        // Set on every resume: the editing screen sets its own callback on the shared menu.
        TimerSubInfoMenu.getInstance().setCallback(item->{
            for(TaskView taskView : taskViews)
                taskView.updateSubInfo(item);
        });

        // Jumps to the list screen only if the setting asks for it, the resume did not come from a
        // widget click or an "open"/"start" command, and the stored running state is idling.
        if(myPreferences.getInstance().readIsLaunchPageList(this) && !isWidgetClicked() && !"open".equals(ListActivity.command) && !"start".equals(ListActivity.command))
            startListActivityIfIdling();

		// onPause always nulls timerService, so this runs on every resume and also sets
		// serviceIntent before bindService reads it.
		if(timerService == null)
			startService();

        bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
		// Re-read on each resume so changes made in SettingActivity apply on return.
		loadSettings();
		setRemainingTimeSizeByOrientation();
		setButtonColor();
    }

	/**
	 * Sets or clears keep-screen-on to match the current setting and gives the remaining-time text
	 * its configured size in sp.
	 */
	private void loadSettings() {
		MyDatabase.getInstance().loadSettings();
		if(SettingActivity.keep_screen_on)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		((TextView)findViewById(R.id.show_remaining_time)).setTextSize(TypedValue.COMPLEX_UNIT_SP,SettingActivity.font_size_of_remaining_time);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Mirrors onResume: the observers and the service's reference to this activity are
		// released, so the service stops calling into a paused screen.
		MyTimer.getInstance().removeObserver(this);
		ResumingTimer.getInstance().removeObserver(this);
		if(timerService != null) {
			timerService.removeTaskListObserver(this);
			timerService.setMainActivity(null);
		}
		// Paired with bindService in onResume; nulling timerService afterwards makes every handler
		// a no-op until onServiceConnected runs again.
		unbindService(mConnection);
		timerService = null;
	}

	public void showRemainingTime(long remainingTime_ms) {
		((TextView)findViewById(R.id.show_remaining_time)).setText(Time.toString(remainingTime_ms));
	}

	/**
	 * Replaces the countdown with a message at 20 sp. Only for the finish message, and only with a
	 * positive finishing time, the clock time of finishing follows on a second line. The normal
	 * size returns through setRemainingTimeSizeByOrientation or loadSettings.
	 */
	public void showString(int resId) {
		long finishing_time_ms = MyTimer.getInstance().getFinishing_time_ms();
		String finishing_time_str;
		if(resId == R.string.finish_counting && finishing_time_ms > 0)
			finishing_time_str = "\n" + Time.getJoinedTimeWithoutDate(Time.getTime(finishing_time_ms));
		else
			finishing_time_str = "";
		((TextView)findViewById(R.id.show_remaining_time)).setTextSize(20);
		((TextView)findViewById(R.id.show_remaining_time)).setText(getString(resId) + finishing_time_str);
	}

	private LinearLayout getTasksView() {
		return (LinearLayout)findViewById(R.id.tasks);
	}

	public void removeAllTaskViews() {
		getTasksView().removeAllViews();
	}

	public void addTaskView(LinearLayout taskView) {
		getTasksView().addView(taskView);
	}

	public void setListProgress(String progress) {
		((TextView)findViewById(R.id.list_progress)).setText(progress);
	}

	public void setTaskProgress(String progress) {
		((TextView)findViewById(R.id.task_progress)).setText(progress);
	}

	public void setCurrentTaskName(String taskName) {
		((TextView)findViewById(R.id.currentTaskName)).setText(taskName);
	}

	public void setListName(String listName) {
		((TextView)findViewById(R.id.lists_name)).setText(listName);
	}

	/**
	 * Waits 200 ms on a separate thread so the view has a position, then scrolls on the main
	 * thread to 40 px above its top. Any exception is ignored.
	 */
	public void scrollTo(LinearLayout view) {
		new Thread(() -> {
			try {
				Thread.sleep(200);
				int y = view.getTop();
				runOnUiThread(() -> ((ScrollView) findViewById(R.id.scrollView)).smoothScrollTo(0, y - 40));
			} catch(Exception ignore){}
		}).start();
	}

	private void showTotalTime() {
		((TextView)findViewById(R.id.total_time)).setText(timerService.getListTotalTime());
	}

	public void setTextColor(int textColor) {
		((TextView)findViewById(R.id.lists_name)).setTextColor(textColor);
		((TextView)findViewById(R.id.list_progress)).setTextColor(textColor);
		((TextView)findViewById(R.id.currentTaskName)).setTextColor(textColor);
		((TextView)findViewById(R.id.task_progress)).setTextColor(textColor);
		((TextView)findViewById(R.id.show_remaining_time)).setTextColor(textColor);
		((TextView)findViewById(R.id.total_time)).setTextColor(textColor);
	}

	public TimerService getTimerService() {
		return timerService;
	}

	@Override
	public void onTick(long t) {
		showRemainingTime(t);
	}

	/**
	 * The size is restored in case a finish message shrank it, then the view resets and the button
	 * shows pause because the list now runs.
	 */
	@Override
	public void onStartList(TaskList list) {
		setRemainingTimeSizeByOrientation();
		showInitialStateView();
		setTimerButtonPause();
	}

	@Override
	public void onStartNextTask(TaskList list) {
		updateTaskViews();
		setListProgress(list.getProgress());
	}

	/**
	 * A new loop changes only the counting row and progress, the same as a new task.
	 */
	@Override
	public void onStartNextLoop(TaskList list) {
		onStartNextTask(list);
	}

	@Override
	public void onPauseList(long t, TaskList list) {
		setTimerButtonResume();
		showRemainingTime(t);
	}

	@Override
	public void onFinishTask(TaskList list) {

	}

    @Override
    public void onAutoPause(TaskList list) {
	}

	@Override
	public void onResumeList(long t, TaskList list) {
		setTimerButtonPause();
		showRemainingTime(t);
	}

	/**
	 * After a stop the view returns to its start state and scrolls back to the first task row, if
	 * there is one.
	 */
	@Override
	public void onStopList(TaskList list) {
		showInitialStateView();
		if (taskViews != null && taskViews.size() > 0)
			scrollTo(taskViews.get(0).getParentView());
	}

	@Override
	public void onFinishList(TaskList list) {
		// Keeps the finish message on screen instead of resetting the view, and offers Start
		// again.
		showString(R.string.finish_counting);
		setTimerButtonStart();

	}

	@Override
	public void onDestroyList(TaskList taskList) {
	}

	@Override
	public void onResumeFromAutoPauseByAlarm(long t, TaskList list) {
		onResumeList(t, list);
	}

	@Override
	public void onServiceDestroy() {
	}

	/**
	 * Maps the service's label onto one of three button looks by comparing it with the localized
	 * strings; any label other than start or resume is treated as pause.
	 */
	private void setTimerButtonLabel(String label) {
		if(getString(R.string.start).equals(label))
			setTimerButtonStart();
		else if(getString(R.string.resume).equals(label))
			setTimerButtonResume();
		else
			setTimerButtonPause();
	}

	private void setTimerButtonStart() {
		((Button)findViewById(R.id.timer_button)).setText(R.string.start);
		((Button)findViewById(R.id.timer_button)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_play_arrow_black_24dp, 0, 0);
	}

	private void setTimerButtonResume() {
		((Button)findViewById(R.id.timer_button)).setText(R.string.resume);
		((Button)findViewById(R.id.timer_button)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_play_arrow_black_24dp, 0, 0);
	}

	private void setTimerButtonPause() {
		((Button)findViewById(R.id.timer_button)).setText(R.string.pause);
		((Button)findViewById(R.id.timer_button)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pause_black_24dp, 0, 0);
	}

	public boolean isCurrent(Task task) {
		return timerService.isCurrent(task);
	}

	public void updateTotalTime() {
		showTotalTime();
	}

	public int indexOf(TaskView taskView) {
		return taskViews.indexOf(taskView);
	}

    private void startListActivityIfIdling() {
        // Only a state of exactly "idling" opens the list screen; a null or any other state keeps
        // this screen.
        String state = MyDatabase.getInstance().selectRunningListState().getAsString("state");
        if("idling".equals(state))
        	startListActivity();
    }

    private void startListActivity() {
        startActivity(new Intent(this, ListActivity.class));
    }

	@Override
	void executeAfterLoadingTaskList(boolean isPlay) {
		// Runs only after a successful load. A load to play rebuilds the view and starts the timer
		// right away; a load only to open leaves the screen unchanged.
		if(isPlay) {
			showCurrentList();
			setCurrentState();
			hideBGMButtonIfNoBGM();
			timerService.start();
		}
	}

    @Override
    void loadByWidget(int widgetId, int listId) {
        // If the service is already running the list the widget names, nothing happens. An
        // existing list is loaded to play, after a confirming dialog, only when the launching
        // intent carries the widget's START command; a missing list shows a toast.
        if(!timerService.isExecutorIdling() && MyDatabase.getInstance().getCurrentListId() == listId) {
            // 何もしない
        } else if(MyDatabase.getInstance().existList(listId)) {
            if(NewAppWidget.START.equals(getIntent().getStringExtra(NewAppWidget.COMMAND))) {
                showDialogInConfirmationOfResetProgressAndStartLoading(listId, true);
            }
        } else {
            showToastListNotExist();
        }
    }

	/**
	 * Portrait uses the configured size in sp; landscape sizes the text in pixels to the screen
	 * width divided by 3.5, so 1400 px wide gives 400 px text. Below Android O the size is left as
	 * it is.
	 */
	private void setRemainingTimeSizeByOrientation() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			TextView remainingTimeTV = findViewById(R.id.show_remaining_time);
			Configuration conf = getResources().getConfiguration();
			if (conf.orientation == Configuration.ORIENTATION_PORTRAIT) {
				remainingTimeTV.setTextSize(SettingActivity.font_size_of_remaining_time);
			} else if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				remainingTimeTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) metrics.widthPixels / 3.5f);
			}
		}
	}

	/**
	 * Portrait takes the content block out of whichever container holds it and inserts it at index
	 * 2 of activity_main. Landscape appends it to ll_for_land beside the scroll view, which gets
	 * weight 1 to share the width. The view is detached first because addView throws if it already
	 * has a parent.
	 */
	private void setLayoutByOrientation() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Configuration conf = getResources().getConfiguration();
			LinearLayout activity_main = findViewById(R.id.activity_main);
			ScrollView sv_for_land = findViewById(R.id.sv_for_land);
			LinearLayout ll_for_land = findViewById(R.id.ll_for_land);
			LinearLayout content = findViewById(R.id.content);
			if (conf.orientation == Configuration.ORIENTATION_PORTRAIT) {
				sv_for_land.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				activity_main.removeView(content);
				ll_for_land.removeView(content);
				activity_main.addView(content, 2);
			} else if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				sv_for_land.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
				activity_main.removeView(content);
				ll_for_land.addView(content);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Handles rotation without recreating the activity by re-applying the
		// orientation-dependent text size and layout.
		super.onConfigurationChanged(newConfig);
		setRemainingTimeSizeByOrientation();
		setLayoutByOrientation();
	}

	private void setButtonColor() {
		mView.setColor(findViewById(R.id.load_list));
		mView.setColor(findViewById(R.id.go_to_edit));
		mView.setColor(findViewById(R.id.history));
		mView.setColor(findViewById(R.id.reservation));
		mView.setColor(findViewById(R.id.settings));
		mView.setColor(findViewById(R.id.previous));
		mView.setColor(findViewById(R.id.next));
	}

	private void test() {
	}

	@Override
	boolean finishActivityAfterStartingEditing() {
		return false;
	}

	@Override
	void onReturnEdit(boolean isRenamed) {
	}
}
