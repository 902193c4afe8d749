/*
 * Android service that owns the running timer list and forwards every timer command from the
 * screens to one active executor. onCreate prepares the database, speech, vibration, a screen
 * on/off receiver, a partial wake lock and the next reservation alarm. The first start command, or
 * one with a null intent, builds a TaskList for the current list id and a TaskListExecutor with
 * notification, vibration, speech, BGM, history and running-state observers attached. Each start
 * then picks either a CountDownExecutor or the list executor as the active one. Activities reach
 * the instance through LocalBinder, and alarm intents arrive through onStartCommand.
 */
package com.valvirel.watasiha.programabletimer.Timer;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;

import com.valvirel.watasiha.programabletimer.ListActivity;
import com.valvirel.watasiha.programabletimer.MainActivity;
import com.valvirel.watasiha.programabletimer.MyDatabase;
import com.valvirel.watasiha.programabletimer.MyTextToSpeech;
import com.valvirel.watasiha.programabletimer.R;
import com.valvirel.watasiha.programabletimer.ReserveActivity;
import com.valvirel.watasiha.programabletimer.SettingActivity;
import com.valvirel.watasiha.programabletimer.component_of_list.Vib;
import com.valvirel.watasiha.programabletimer.myPreferences;
import com.valvirel.watasiha.programabletimer.newcode.CountDownExecutor;
import com.valvirel.watasiha.programabletimer.newcode.CountdownObserver;
import com.valvirel.watasiha.programabletimer.newcode.Executor;
import com.valvirel.watasiha.programabletimer.newcode.MyTimer;
import com.valvirel.watasiha.programabletimer.newcode.RunningListState;
import com.valvirel.watasiha.programabletimer.newcode.Task;
import com.valvirel.watasiha.programabletimer.newcode.TaskList;
import com.valvirel.watasiha.programabletimer.newcode.TaskListExecutor;
import com.valvirel.watasiha.programabletimer.newcode.TaskListObserver;
import com.valvirel.watasiha.programabletimer.newcode.TaskListObserverReadOutRemainingTime;
import com.valvirel.watasiha.programabletimer.newcode.TaskListObserverSoundBGM;
import com.valvirel.watasiha.programabletimer.newcode.TaskListObserverTTS;
import com.valvirel.watasiha.programabletimer.newcode.TaskListObserverVib;
import com.valvirel.watasiha.programabletimer.newcode.TaskView;
import com.valvirel.watasiha.programabletimer.newcode.states.CountingState;
import com.valvirel.watasiha.programabletimer.newcode.states.IdlingState;
import com.valvirel.watasiha.programabletimer.newcode.states.PausingState;
import com.valvirel.watasiha.programabletimer.receivers.SetAlarms;

import java.util.ArrayList;

public class TimerService extends Service {
    private final IBinder mBinder = new LocalBinder();

    /**
     * Set when the service object is built, so a wakeupAlarm within the first second after
     * construction is ignored.
     */
    private long lastWakeupTime = System.currentTimeMillis();
    private TaskList taskList;
    private TaskListExecutor taskListExecutor;
    private CountDownExecutor countDownExecutor;
    // サウンド関係 //
    private TaskListObserverSoundBGM newTaskListObserverSoundBGM;
    // 通知 //
    private MyNotification notification;
    private TaskListObserverReadOutRemainingTime taskListObserverReadOutRemainingTime;
    // WakeLock関連
    private PowerManager.WakeLock wakelock;

    private Executor executor;

    /**
     * While the screen is off, the notification stops observing MyTimer and ResumingTimer and is
     * told once through onScreenOff; turning the screen on attaches it again.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                MyTimer.getInstance().removeObserver(notification);
                ResumingTimer.getInstance().removeObserver(notification);
                notification.onScreenOff(taskList);
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                MyTimer.getInstance().addObserver(notification);
                ResumingTimer.getInstance().addObserver(notification);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        // Runs before every other MyDatabase call in onCreate, since checkList and loadSettings
        // below work on the database it points at.
        MyDatabase.setFilesDirPath(this);
        checkList();
        MyDatabase.getInstance().loadSettings();
        notification = new MyNotification(this);

        // テキスト読み上げ //
        mTextToSpeech = new MyTextToSpeech(this);

        // バイブレーター //
        vibrator = new Vib(this);

        //// ScreenON/OFFのbroadcast
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(screenReceiver, intentFilter);

        notification.eraseFinish();

        // partial wakeLockを獲得
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // When no PowerManager is returned, wakelock stays null and nothing is acquired.
        if (pm != null) {
            wakelock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.valvirel.watasiha.programabletimer:PartialWakelock");
        }
        if (wakelock != null) {
            // Acquired with no timeout, so the CPU stays awake until onDestroy releases the lock.
            wakelock.acquire(); // Wakelockを獲得
        }

        notification.setService(this);

        setNextReservationOrCancelIfNoReservations();
    }

    /**
     * Created lazily and kept, so every add, remove and cancel below acts on the same observer and
     * alarm.
     */
    private TaskListObserverReadOutRemainingTime getTaskListObserverReadOutRemainingTime() {
        if(taskListObserverReadOutRemainingTime == null){
            taskListObserverReadOutRemainingTime = new TaskListObserverReadOutRemainingTime(this);
        }
        return taskListObserverReadOutRemainingTime;
    }

    /**
     * With no lists saved, the tables are created and a sample list is made; otherwise a sample
     * timer is put into an empty list. In both cases a current list id is then ensured, so
     * loadTaskList later has an id to read.
     */
    private void checkList() {
        if (MyDatabase.getInstance().getListCount() == 0) {
            MyDatabase.getInstance().createTablesOrColumnsIfNotExist();
            MyDatabase.getInstance().makeSampleList();
        } else {
            MyDatabase.getInstance().insertSampleTimerToEmptyList();
        }
        MyDatabase.getInstance().setCurrentListIdToMaxIdIfNotExist();
    }

    /**
     * The order matters: the list is loaded and the executor chosen before restoreListIfNecessary,
     * and the remaining observers are attached only after the restore. runningListState is added
     * last of all.
     */
    private void prepareOrRestoreProgress(RunningListState runningListState, Intent intent) {
        MyTimer.getInstance().initTimerService(this);

        taskList = new TaskList();
        loadTaskList(MyDatabase.getInstance().getCurrentListId());
        MyTimer.getInstance().addObserver(notification);
        taskListExecutor = new TaskListExecutor(taskList);
        initExecutor();

        runningListState.restoreListIfNecessary(this, taskList, intent);

        newTaskListObserverSoundBGM = new TaskListObserverSoundBGM(this);
        // The history observer is attached only while the insert_history setting is on;
        // insertHistory(boolean) toggles it later.
        if (SettingActivity.insert_history) taskListExecutor.addHistoryObserver();
        taskListExecutor.addObserver(notification);
        TaskListObserverVib taskListObserverVib = new TaskListObserverVib(vibrator);
        taskListExecutor.addObserver(taskListObserverVib); //  バイブレーター
        taskListObserverTTS = new TaskListObserverTTS(taskList, mTextToSpeech); // テキスト読み上げ
        taskListExecutor.addObserver(taskListObserverTTS);
        taskListExecutor.addObserver(newTaskListObserverSoundBGM);
        taskListExecutor.addObserver(runningListState);

        // Attaches or detaches the remaining-time reader according to the saved setting.
        setReadOutRemainingTimeObserver(SettingActivity.read_out_loud_remaining_time);

        notification.setTaskList(taskList);
    }

    private TaskListObserverTTS taskListObserverTTS;

    /**
     * Does nothing until prepareOrRestoreProgress has created the speech observer.
     */
    public void setReadOutPattern(){
        if(taskListObserverTTS != null) taskListObserverTTS.loadReadOutPattern(taskList);
    }

    /**
     * Returns early before the list executor exists. Turning the feature on mid-task cancels any
     * pending alarm, loads the current task's pattern and schedules the next reading, so the
     * change applies at once; turning it off detaches the observer and cancels the alarm.
     */
    public void setReadOutRemainingTimeObserver(boolean read_out_loud_remaining_time) {
        if (taskListExecutor == null) return;
        if (read_out_loud_remaining_time) {
            taskListExecutor.addObserver(getTaskListObserverReadOutRemainingTime());
            if (taskListExecutor.getState() instanceof CountingState) {
                getTaskListObserverReadOutRemainingTime().getReadOutRemainingTimeAlarm().cancel();
                getTaskListObserverReadOutRemainingTime().getReadOutRemainingTimeAlarm().loadTimeTable(getCurrentTask().getReadOutRemainingTimePatternId());
                getTaskListObserverReadOutRemainingTime().getReadOutRemainingTimeAlarm().setNext();
            }
        } else {
            taskListExecutor.removeObserver(getTaskListObserverReadOutRemainingTime());
            getTaskListObserverReadOutRemainingTime().getReadOutRemainingTimeAlarm().cancel();
        }
    }

    public void setExecutor(Executor executor){

        this.executor = executor;
    }

    /**
     * Called on every start, so a changed countdown setting applies at the next start. For
     * example, countdown_duration_sec 3 selects the CountDownExecutor, built once and then reused,
     * and 0 selects the list executor directly.
     */
    private void initExecutor() {
        if(SettingActivity.countdown_duration_sec > 0) {
            if (countDownExecutor == null) {
                CountdownObserver countdownObserver = new CountdownObserver(vibrator, mTextToSpeech);
                countDownExecutor = new CountDownExecutor(this, countdownObserver, taskListExecutor);
                countDownExecutor.addObserver(notification);
            }
            executor = countDownExecutor;
        }else{
            executor = taskListExecutor;
        }
    }

    public boolean isCounting(){
        if(executor == null) return false;
        return executor.getState() instanceof CountingState;
    }

    /**
     * True whenever the countdown executor is the active one, whatever its state.
     */
    public boolean isCountingDown(){
        if(executor == null) return false;
        return executor == countDownExecutor;
    }

    /**
     * Treats a missing executor as idle, so previous and next are safe to call before setup.
     */
    public boolean isExecutorIdling(){
        if(executor == null) return true;
        return executor.getState() instanceof IdlingState;
    }

    public boolean isExecutorPausing(){
        return executor.getState() instanceof PausingState;
    }

    public void loadTaskList(int id) {
        taskList.load(id);
    }

    public boolean isNoBGM() {
        return taskList.isNoBGM();
    }

    public static MyTextToSpeech mTextToSpeech;
    public static Vib vibrator;

    /**
     * Starts from round 0, the first task, offset 0.
     */
    public void start() {
        start(0, 0, 0);
    }

    public void start(int round, int taskNumberInList, int offsetInTask) {
        initExecutor();
        executor.start(round, taskNumberInList, offsetInTask);
    }

    /**
     * Logs the remaining time as a restart, clears MyTimer, then starts again at the current
     * round, list index and task index. Since start re-runs initExecutor, a countdown runs first
     * when one is configured.
     */
    private void restartCurrentTimer() {
        ResumingTimer.getInstance().cancel();
        insertHistory(MyTimer.getInstance().getRemainingTime(), "restart");
        MyTimer.getInstance().reset();
        start(taskList.getRepeated(), taskList.getIndex(), taskList.getCurrentTask().getIndex());
    }

    /**
     * Skips the countdown. The history observer is detached while start runs and re-attached
     * afterwards only when insert_history is set.
     */
    public void setTaskListExecutorThenStart(int round, int taskNumberInList, int offsetInTask) {
        setExecutor(taskListExecutor);
        taskListExecutor.removeHistoryObserver();
        executor.start(round, taskNumberInList, offsetInTask);
        if (SettingActivity.insert_history) {
            taskListExecutor.addHistoryObserver();
        }
    }

    /**
     * Also cancels any pending ResumingTimer so a stopped list is not resumed later.
     */
    public void stopTimer() {
        executor.stop();
        ResumingTimer.getInstance().cancel();
    }

    public void pause() {
        executor.pause();
    }

    public void resume() {
        executor.resume();
        ResumingTimer.getInstance().cancel();
    }

    public void resumeFromAutoPauseByAlarm(){
        executor.resumeFromAutoPauseByAlarm();
        ResumingTimer.getInstance().cancel();
    }

    /**
     * Example: 7 s into a task (7000 > 5000 ms) restarts the task; 3 s in moves to the previous
     * task.
     */
    public void previousOrRestartCurrent() {
        if (MyTimer.getInstance().getElapsedTime() > 5000) {
            restartCurrentTimer();
        } else {
            previous();
        }
    }

    /**
     * Does nothing while idle; otherwise logs the skip and clears MyTimer before moving back.
     */
    private void previous() {
        if (!isExecutorIdling()) {
            ResumingTimer.getInstance().cancel();
            insertHistory(MyTimer.getInstance().getRemainingTime(), "skip\nprevious");
            MyTimer.getInstance().reset();

            executor.previous();
        }
    }

    /**
     * A running or paused list is resumed first, then the skip is logged, MyTimer cleared and the
     * executor advanced. When idle, it starts the list from its first task.
     */
    public void next() {
        if (!isExecutorIdling()) {
            ResumingTimer.getInstance().cancel();
            executor.resume();
            insertHistory(MyTimer.getInstance().getRemainingTime(), "skip\nnext");
            MyTimer.getInstance().reset();

            executor.next();
        } else {
            start();
        }
    }

    /**
     * stopSelf leads to onDestroy, which releases the executors, speech, wake lock, receiver and
     * database.
     */
    public void stop() {
        if (taskListExecutor != null) taskListExecutor.finishMainActivity();
        MyDatabase.getInstance().clearTemporaryState();
        notification.setLeftMessage(false);
        stopSelf();
    }

    /**
     * Records only when insert_history is on.
     */
    public void insertHistory(long remainingTime, String how) {
        if (SettingActivity.insert_history) {
            MyDatabase.getInstance().insertHistory(remainingTime, taskList, how);
        }
    }

    /**
     * Persists the choice even before the list executor exists, in which case only the preference
     * is written.
     */
    public void insertHistory(boolean onState) {
        if (taskListExecutor != null) {
            if (onState) {
                taskListExecutor.addHistoryObserver();
            } else {
                taskListExecutor.removeHistoryObserver();
            }
        }
        myPreferences.getInstance().writeInsertHistory(this, onState);
    }

    /**
     * Observers go to both executors so they hear events whichever one runs. One added before the
     * countdown executor is created is attached only to the list executor.
     */
    public void addTaskListObserver(TaskListObserver taskListObserver) {
        if(countDownExecutor != null) countDownExecutor.addObserver(taskListObserver);
        taskListExecutor.addObserver(taskListObserver);
    }

    public void removeTaskListObserver(TaskListObserver taskListObserver) {
        if(countDownExecutor != null) countDownExecutor.removeObserver(taskListObserver);
        taskListExecutor.removeObserver(taskListObserver);
    }

    public boolean onSwitchBGMButton() {
        return newTaskListObserverSoundBGM.onSwitchBGMButton();
    }

    public String getBgmButtonLabel() {
        if (newTaskListObserverSoundBGM.getBGMIsOn()) return "BGM ||";
        return "BGM >";
    }

    /**
     * Labels by state: idle shows start, pausing shows resume, anything else shows pause.
     */
    public String getTimerButtonLabel() {
        if (executor.getState() instanceof IdlingState) return getString(R.string.start);
        if (executor.getState() instanceof PausingState) return getString(R.string.resume);
        return getString(R.string.pause);
    }

    /**
     * Compares references, not contents.
     */
    public boolean isCurrent(Task task) {
        return taskList.getCurrentTask() == task;
    }

    public Task getCurrentTask() {
        if(executor == null) return null;
        return executor.getCurrentTask();
    }

    public int indexOf(Task task) {
        return taskList.indexOf(task);
    }

    public int getCurrentIndexOfList() {
        return taskList.getIndex();
    }

    public ArrayList<TaskView> getTaskViews(MainActivity mainActivity) {
        return taskList.getTaskViews(mainActivity);
    }

    public String getCurrentTaskName() {
        return getCurrentTask().getName();
    }

    /**
     * When the total and round strings match, only the total is shown; otherwise both are shown.
     */
    public String getListTotalTime() {
        final String totalTime = Time.toString(taskList.getTotalTime());
        final String roundTime = Time.toString(taskList.getRoundTime());
        if (totalTime.equals(roundTime)) {
            return "Total " + totalTime;
        }
        return "Total " + totalTime + "   Round " + roundTime;
    }

    public String getListName() {
        return taskList.getName();
    }

    public String getListProgress() {
        return taskList.getProgress();
    }

    public int getListLoopNum() {
        return taskList.getLoopNum();
    }

    public int getListRepeated() {
        return taskList.getRepeated();
    }

    /**
     * The service goes to the foreground before anything else. START_STICKY lets the system
     * recreate the service and call this with a null intent, and that case rebuilds the list just
     * as the first command does.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        notification.startForeGround();

        if (taskList == null || intent == null) {
            prepareOrRestoreProgress(RunningListState.getInstance(), intent);
        }

        if (intent != null) {
            // A non-null intent is offered to the notification and to each alarm handler in turn.
            notification.processCommand(intent);

            // アラームレシーバーからの情報を処理
            SetAlarms.processCommand(intent, this);
            Alarm.processCommand(intent, this);
            // The current task name is computed for every non-null intent, before the handler
            // looks at the intent.
            ReadOutRemainingTimeAlarm.processCommand(intent, mTextToSpeech, getCurrentTaskName(), getTaskListObserverReadOutRemainingTime().getReadOutRemainingTimeAlarm());
            ReservedAlarm.processCommand(intent, this);
            ResumingAlarm.processCommand(intent, this);
        }
        return START_STICKY;
    }

    public void setNextReservationOrCancelIfNoReservations() {
        new ReservedAlarm().setNextOrCancelIfNone(this);
    }

    /**
     * Schedules a reading only while the setting is on and the executor is counting.
     */
    public void setNextReadLoudOutRemainingTimeAlarm() {
        if (SettingActivity.read_out_loud_remaining_time && isCounting()) {
            getTaskListObserverReadOutRemainingTime().getReadOutRemainingTimeAlarm().setNext();
        }
    }

    /**
     * -1 means no reservation is due. Zeroing countdown_duration_sec makes start pick the list
     * executor, so the reserved list begins without a countdown. Settings are reloaded only after
     * that start. MainActivity is launched with FLAG_ACTIVITY_NEW_TASK when none is set, since a
     * service has no task of its own to start it in.
     */
    void startReservedList() {
        final int listId = MyDatabase.getInstance().selectCurrentReservedId();
        if (listId == -1) return;
        if (MyDatabase.getInstance().startReservedList(listId)) {
            SettingActivity.countdown_duration_sec = 0;
            stopTimer();
            loadTaskList(listId);
            // The loaded list is shown before it starts, so the main screen ends in the running state.
            if(mainActivity != null) {
                mainActivity.showCurrentList();
            }
            start();
            MyDatabase.getInstance().loadSettings();
            if(reserveActivity != null){
                reserveActivity.load();
            }
            if(mainActivity == null){
                Intent startIntent = new Intent(this, MainActivity.class);
                startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(startIntent);
            }
        }
    }

    /**
     * Set by the activities while they use the service; null when none has been set.
     */
    private MainActivity mainActivity;
    private ReserveActivity reserveActivity;

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }
    public void setReserveActivity(ReserveActivity reserveActivity) {
        this.reserveActivity = reserveActivity;
    }

    /**
     * The executors are destroyed before speech is shut down and the database closed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(countDownExecutor != null) countDownExecutor.destroy();
        if(taskListExecutor != null) taskListExecutor.destroy();

        mTextToSpeech.shutDown();
        wakelock.release();
        unregisterReceiver(screenReceiver);
        MyDatabase.getInstance().closeDb();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * When idle and ListActivity.command is not "start", the last unbind ends the service.
     * Returning true makes the system call onRebind on later binds.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        if (isExecutorIdling() && !("start".equals(ListActivity.command))) stop();
        return true;
    }

    @Override
    public void onRebind(Intent intent) {

    }

    // 他の場所でもserviceのインスタンスが必要ならバインドを使えば良い。
    public class LocalBinder extends Binder {
        public TimerService getService() {
            return TimerService.this;
        }
    }

    /**
     * Synchronized with a one-second guard. Example: two wake-ups 300 ms apart advance the list
     * once, because the second sees a difference of 300 < 1000.
     */
    public synchronized void wakeupAlarm() {
        if (System.currentTimeMillis() - lastWakeupTime < 1000) return;
        updateLatestWakeupTime();
        executor.next();
    }

    public void updateLatestWakeupTime() {
        lastWakeupTime = System.currentTimeMillis();
    }

    public void stopSpeaking() {
        mTextToSpeech.stopIfSpeaking();
    }

    /**
     * Toggles only when BGM is on, so this never switches it on.
     */
    public void pauseBGM() {
        if (newTaskListObserverSoundBGM != null) {
            if (newTaskListObserverSoundBGM.getBGMIsOn()) {
                onSwitchBGMButton();
            }
        }
    }

    /**
     * Needs prepareOrRestoreProgress to have created the BGM observer.
     */
    public void setTickNoiseCycle(int cycle) {
        newTaskListObserverSoundBGM.setTickNoiseCycle(cycle);
    }

    public void switchCycleSecondsIfSilent(boolean onPSM) {
        if(newTaskListObserverSoundBGM != null) {
            newTaskListObserverSoundBGM.switchCycleSecondsIfSilent(onPSM);
        }
    }

    boolean killed = false;

    /**
     * A background thread waits 5 s and then kills the app's own process; an interrupted sleep is
     * ignored and the kill still follows. The killed flag keeps a later run of the thread from
     * killing again.
     */
    public void kill() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(5000);
                } catch (Exception e) {

                }
                if (killed == false) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                    killed = true;
                }
            }
        }).start();
    }

    public void fadeInBGM() {
        if (newTaskListObserverSoundBGM != null) {
            newTaskListObserverSoundBGM.fadeIn();
        }
    }

    /**
     * Skipped until a list is loaded.
     */
    public void updateTasksReadOutLoudRemainingPatternIdOnDelete(int pattern_id_to_delete) {
        if (taskList != null) {
            taskList.updateTasksReadOutLoudRemainingPatternIdOnDelete(pattern_id_to_delete);
        }
    }

    /**
     * Skipped when the speech engine has not been created.
     */
    public void setTTSAudioStream(int stream) {
        if (mTextToSpeech != null) {
            mTextToSpeech.setStream(stream);
        }
    }
}
