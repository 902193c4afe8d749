/*
 * Singleton countdown timer that follows a task list, keeping a wall-clock finishing time and an
 * elapsed-realtime (ERT) finishing time side by side. start and resume fix both finishing times,
 * set the alarm at the wall-clock finish and schedule a java.util.Timer. The Timer's background
 * ticks are posted to a Handler, so onTick runs on the Handler's thread. Each tick sends every
 * TimerObserver the remaining time rounded to INTERVAL_MS, re-aligns the tick schedule every tenth
 * tick, and wakes the service's alarm once the ERT remaining time reaches zero. initTimerService
 * must run before ticking reaches zero, before set and before onAutoPause, because those calls use
 * timerService without a null check.
 */
package com.valvirel.watasiha.programabletimer.newcode;

import android.content.ContentValues;
import android.os.Handler;
import android.os.SystemClock;

import com.valvirel.watasiha.programabletimer.MainActivity;
import com.valvirel.watasiha.programabletimer.MyDatabase;
import com.valvirel.watasiha.programabletimer.Timer.Alarm;
import com.valvirel.watasiha.programabletimer.Timer.MyNotification;
import com.valvirel.watasiha.programabletimer.Timer.ResumingTimer;
import com.valvirel.watasiha.programabletimer.Timer.State;
import com.valvirel.watasiha.programabletimer.Timer.TimerObserver;
import com.valvirel.watasiha.programabletimer.Timer.TimerService;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MyTimer implements TaskListObserver{


    /**
     * Tick period and rounding unit: every remaining time reported by this class is rounded to a
     * multiple of it.
     */
    private int INTERVAL_MS = 1000;
    private Timer timer;
    /**
     * Wall-clock finish in ms. FINISHING_TIME_INITIAL_VALUE (0) means no finish is set, and
     * setFinishingTime uses that to choose between starting fresh and extending the current
     * finish.
     */
    private long finishing_time_ms;
    /**
     * Changes to the system clock do not move this value, so it decides when the alarm is woken
     * and is used to rebuild the wall-clock finish after such a change.
     */
    private long finishing_time_ERT_ms;//ERT(ElapsedRealTime)版のfinishing_time
    private static final int FINISHING_TIME_INITIAL_VALUE = 0;
    private State state = State.NOT_STARTED;
    /**
     * While the state is PAUSE, getRemainingTime measures against this instead of the current
     * time, so the reported value stays frozen.
     */
    private long paused_time_ms;
    private Alarm alarm = new Alarm();
    /**
     * resume uses this with paused_time_ms to keep the one-second tick phase across a pause.
     */
    private long latest_ticked_time_ms;
    /**
     * Length passed to the latest start. getElapsedTime subtracts the remaining time from it.
     */
    private long duration_ms;//経過時間を算出するために必要。

    /**
     * Number of ticks between two re-alignments of the tick schedule in onTick.
     */
    private static final int untilCorrect = 10;
    private int count = 0;

    private TimerService timerService;

    /**
     * Also initialises the alarm with the finish broadcast action, so call this before any alarm
     * is set through this timer.
     */
    public void initTimerService(TimerService timerService) {
        this.timerService = timerService;
        alarm.init(timerService,getBroadCastAction());
    }

    private ArrayList<TimerObserver> observers;
    /**
     * Duplicates are ignored by equals, so each observer receives every tick only once.
     */
    public void addObserver(TimerObserver observer){
        if(!observers.contains(observer)){
            observers.add(observer);
        }
    }

    public void removeObserver(TimerObserver observer){
        observers.remove(observer);
    }


    private void initFinishingTime(){
        finishing_time_ms = FINISHING_TIME_INITIAL_VALUE;
        finishing_time_ERT_ms = FINISHING_TIME_INITIAL_VALUE;
    }

    private MyTimer(){
        initFinishingTime();
        observers = new ArrayList<>();
    }

    private static MyTimer instance;

    /**
     * Lazily creates the shared instance. onDestroyList clears it, so the next call builds a fresh
     * timer.
     */
    public static MyTimer getInstance(){
        if(instance == null){
            instance = new MyTimer();
        }
        return instance;
    }

    /**
     * The first tick runs without delay. If a finish is already set (not 0), the time is added
     * onto that finish rather than counted from now.
     */
    public void start(long timeToCountDownMs){
        duration_ms = timeToCountDownMs;
        state = State.COUNTING;
        setFinishingTime(timeToCountDownMs);
        setAlarmFinishingTime();
        startCountingDown(0);
    }

    /**
     * Clears the finish times first, so the count starts from now instead of extending a stale
     * finish. Restoring a saved list relies on this.
     */
    void initFinishingTimeThenStart(long timeToCountDownMs){
        cancelAlarm();
        initFinishingTime();
        start(timeToCountDownMs);
    }

    private void setFinishingTime(long timeToCountDownMs){
        //新しいTimerなのか、今の終了時刻に上書きするものなのかで処理を分ける。
        if(finishing_time_ms == FINISHING_TIME_INITIAL_VALUE){
            finishing_time_ms = System.currentTimeMillis() + timeToCountDownMs;
            finishing_time_ERT_ms = SystemClock.elapsedRealtime() + timeToCountDownMs;
        }else {
            finishing_time_ms += timeToCountDownMs;
            finishing_time_ERT_ms += timeToCountDownMs;
        }
    }

    public void setAlarmFinishingTime(){
        setAlarm(finishing_time_ms);
    }



    /**
     * Cancelling first leaves only the newest alarm pending.
     */
    private void setAlarm(long time){
        alarm.cancel();
        alarm.set(time);
    }


    /**
     * delay_ms is only the first delay, after which the period is INTERVAL_MS. Cancelling first
     * ensures a single Timer is ever ticking.
     */
    private void startCountingDown(long delay_ms){
        cancelTicking();//おいてきぼりで加算してるやつがあれば削除
        timer = new Timer();
        timer.schedule(getTimerTask(),delay_ms,INTERVAL_MS);
    }

    private TimerTask getTimerTask(){
        return new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread. Posting moves onTick onto the
                // Handler's thread, where the observers are called.
                handler.post(handlerMessage);
            }
        };
    }

    /**
     * Also removes ticks that were posted but have not yet run; otherwise a stale tick could fire
     * after a pause or reset.
     */
    private void cancelTicking(){
        if(timer != null){
            timer.cancel();
            timer.purge();
            handler.removeCallbacks(handlerMessage);
        }
    }

    private Runnable handlerMessage = () -> onTick();

    private void onTick(){
        latest_ticked_time_ms = System.currentTimeMillis();
        //一定回数ごとに終了時刻に合わせてtickのタイミングを補正する。
        if(count % untilCorrect == 0){
            correctTime();
            count = 0;
        }
        count++;

        for(TimerObserver observer : observers){
            observer.onTick(getRemainingTime());
        }
        // The ERT clock is used here so that a change to the system clock neither fires nor delays
        // the finish.
        if(getRemainingTimeOfERT() <= 0)timerService.wakeupAlarm();
    }

    private void correctTime(){
        long delay_ms = getDurationUntilNextTickForCorrect();
        startCountingDown(delay_ms);
    }

    /**
     * Delays the next tick so ticks land on whole intervals before the finish. Example: a finish
     * 5,300 ms away gives a delay of 300, so later ticks see 5,000, 4,000 and so on. A finish
     * already in the past gives a negative remainder, which is clamped to 0.
     */
    private long getDurationUntilNextTickForCorrect(){
        long delay_ms = (finishing_time_ms - System.currentTimeMillis())%INTERVAL_MS;
        return delay_ms < 0 ? 0 : delay_ms;
    }

    public long getElapsedTime(){
        return getDuration_ms() - getRemainingTime();
    }

    public long getRemainingTime(){
        long remainingTime_ms;
        // While paused, the difference to the pause moment is used, so repeated calls return the
        // same value.
        if(state == State.PAUSE){
            remainingTime_ms = finishing_time_ms - paused_time_ms;
            return correct(remainingTime_ms);
        }
        remainingTime_ms = finishing_time_ms - System.currentTimeMillis();
        remainingTime_ms = remainingTime_ms < 0 ? 0 : remainingTime_ms;
        return correct(remainingTime_ms);
    }

    public long getDuration_ms() {
        return duration_ms;
    }

    public long getRemainingTimeOfERT(){
        long remainingTime_ms = finishing_time_ERT_ms - SystemClock.elapsedRealtime();
        remainingTime_ms = remainingTime_ms < 0 ? 0 : remainingTime_ms;
        return correct(remainingTime_ms);
    }

    //INTERVAL_MS単位に四捨五入する。
    private long correct(long remainingTime_ms){
        if(remainingTime_ms % INTERVAL_MS > INTERVAL_MS/2){
            remainingTime_ms -= (remainingTime_ms % INTERVAL_MS) - INTERVAL_MS;
        }else {
            remainingTime_ms -= (remainingTime_ms % INTERVAL_MS);
        }
        return remainingTime_ms;
    }

    /**
     * Repeated calls while paused do nothing. Ticks stop before the pause time is taken, and the
     * alarm is cancelled so it cannot fire while paused.
     */
    public void pause(){
        if(state != State.PAUSE){
            state = State.PAUSE;
            cancelTicking();
            paused_time_ms = System.currentTimeMillis();
            cancelAlarm();
        }
    }

    private void cancelAlarm(){
        alarm.cancel();
    }

    /**
     * The new finish is now plus the remaining time, so the paused span is not counted. The first
     * tick is delayed to keep the phase the ticks had before the pause.
     */
    public void resume(){
        if(state == State.PAUSE){
            cancelAlarm();
            state = State.COUNTING;
            long timeToCountDownMs = getRemainingTimeForResuming();
            finishing_time_ms = System.currentTimeMillis() + timeToCountDownMs;
            finishing_time_ERT_ms = SystemClock.elapsedRealtime() + timeToCountDownMs;
            startCountingDown(getDurationUntilNextTickForResume());
            setAlarmFinishingTime();
        }
    }

    private long getRemainingTimeForResuming(){
        // Without a service that is counting down, the in-memory times may not hold the paused
        // progress, so the remaining time is taken from the saved row as finish_time − pause_time.
        if(timerService == null || !timerService.isCountingDown()){
            ContentValues values =  MyDatabase.getInstance().selectRunningListState();
            return values.getAsLong("finish_time") - values.getAsLong("pause_time");
        }else{
            return finishing_time_ms - paused_time_ms;
        }
    }

    /**
     * Example: the last tick was at 10,000 and the pause at 10,400, so 400 ms had elapsed and the
     * first tick after resume comes 600 ms later. A pause more than one interval after the last
     * tick gives 0.
     */
    private long getDurationUntilNextTickForResume(){
        long elapsed = paused_time_ms - latest_ticked_time_ms;
        long duration_ms = INTERVAL_MS - elapsed;
        return duration_ms < 0 ? 0 : duration_ms;
    }

    /**
     * reset clears the finish first, so the new time replaces the countdown instead of extending
     * it. The change is then recorded in the service's history.
     */
    public void set(long timeToCountDownMs) {
        reset();
        start(timeToCountDownMs);
        timerService.insertHistory(timeToCountDownMs,"update remaining time");
    }

    /**
     * Zeroing the finish times makes the next start count from now.
     */
    public void reset(){
        state = State.NOT_STARTED;
        paused_time_ms = 0;
        latest_ticked_time_ms = 0;
        initFinishingTime();
        cancelTicking();
        cancelAlarm();
    }

    /**
     * Unlike reset, this leaves the finishing times set. A later start (next task) therefore adds
     * its duration to the old finish, so consecutive tasks chain without gaps from callback
     * delays.
     */
    private void finished(){
        state = State.FINISHED;
        cancelTicking();
        cancelAlarm();
    }

    /**
     * Sets only the wall-clock finish; the ERT finish is left unchanged.
     */
    void setFinishing_time_ms(long finishing_time_ms) {
        this.finishing_time_ms = finishing_time_ms;
    }

    public long getFinishing_time_ms() {
        return finishing_time_ms;
    }


    public int getINTERVAL_MS() {
        return INTERVAL_MS;
    }

    public boolean isPausing(){
        return state == State.PAUSE;
    }

    @Override
    public void onStartList(TaskList taskList) {
        // Cancelling the pending stop keeps the service alive once a new list begins.
        reset();
        handler.removeCallbacks(stopServiceMessage);
    }

    @Override
    public void onStartNextTask(TaskList taskList) {
        // The finish is not cleared here, so the task's time is added to the previous finish when
        // one is still set.
        start(taskList.getCurrentTask().getTime());
    }

    @Override
    public void onStartNextLoop(TaskList taskList) {
        onStartNextTask(taskList);
    }


    @Override
    public void onPauseList(long time, TaskList taskList) {
        pause();
    }

    @Override
    public void onResumeList(long time, TaskList taskList) {
        resume();
    }

    @Override
    public void onStopList(TaskList taskList) {
        reset();
    }

    @Override
    public void onFinishTask(TaskList taskList) {
        finished();
    }

    @Override
    public void onFinishList(TaskList taskList) {
        // Only ticking stops; the state and alarm are left as they are. The service may stop 30
        // seconds later.
        cancelTicking();
        stopAppIn30SecondsIfIdlingAndBackground();
    }

    @Override
    public void onDestroyList(TaskList taskList) {
        // Observers are told the service is going away and then dropped. Clearing the singleton
        // makes the next getInstance build a new timer.
        reset();
        for(TimerObserver observer : observers){
            observer.onServiceDestroy();
        }
        observers.clear();
        instance = null;
    }

    @Override
    public void onAutoPause(TaskList taskList) {
        // Notification and MainActivity observers are also registered with ResumingTimer, so they
        // receive its updates during the auto pause.
        ResumingTimer.getInstance().start(timerService,0);
        for(TimerObserver observer : observers){
            if(observer instanceof MyNotification || observer instanceof MainActivity){
                ResumingTimer.getInstance().addObserver(observer);
            }
        }
    }

    @Override
    public void onResumeFromAutoPauseByAlarm(long time, TaskList taskList) {
        onResumeList(time,taskList);
    }

    /**
     * The app counts as background when no MainActivity is registered as an observer.
     */
    synchronized boolean isBackground(){
        for(TimerObserver observer : observers){
            if(observer instanceof MainActivity)return false;
        }
        return true;
    }

    /**
     * Created without a Looper argument, so it binds to the Looper of the thread that constructs
     * MyTimer; ticks and the stop check run there.
     */
    private Handler handler = new Handler();
    /**
     * The conditions are checked when the message runs, not when it is posted, so a list started
     * or an activity attached during the 30 seconds keeps the service running.
     */
    private Runnable stopServiceMessage = new Runnable() {
        @Override
        public void run() {
            if(timerService != null
                    && timerService.isExecutorIdling()
                    && isBackground())timerService.stopSelf();
        }
    };

    public void stopAppIn30SecondsIfIdlingAndBackground(){
        // 5000 × 6 = 30,000 ms.
        handler.postDelayed(stopServiceMessage,5000 * 6);
    }

    public void setFinishingTimeOnSystemTimeChanged() {
        // Only a running countdown is moved. The wall-clock finish is rebuilt from the ERT
        // remaining time: for example, with 40,000 ms left, setting the clock back an hour gives a
        // finish of the new now + 40,000. The alarm, the saved finish_time and the tick phase are
        // then updated to match.
        if(state == State.COUNTING){
            timerService.updateLatestWakeupTime();
            long remainingTime = finishing_time_ERT_ms - SystemClock.elapsedRealtime();
            finishing_time_ms = System.currentTimeMillis() + remainingTime;
            setAlarm(finishing_time_ms);

            ContentValues values =  MyDatabase.getInstance().selectRunningListState();
            values.put("finish_time",finishing_time_ms);
            MyDatabase.getInstance().updateRunningListState(values);

            cancelTicking();
            long delay_ms = getDurationUntilNextTickForCorrect();
            startCountingDown(delay_ms);
        }
    }

    public boolean isTimeLeft(){
        // Uses the ERT clock and treats 100 ms or less as no time left.
        return (finishing_time_ERT_ms - SystemClock.elapsedRealtime()) > 100;
    }

    private String getBroadCastAction(){
        return "com.valvirel.watasiha.programabletimer.Timer" + ".finish";
    }

    /**
     * One second, in ms.
     */
    public int getMinimumTimeMs(){
        int second = 1;
        return second * 1000;
    }
}
