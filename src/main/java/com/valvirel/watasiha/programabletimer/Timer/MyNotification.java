/*
 * Keeps the timer service in the foreground with an ongoing notification that shows the running
 * list's title, counting state and time, with previous, center and next buttons, and posts a
 * separate notification when a list finishes. It observes the timer for ticks and the task list
 * for state changes. Each change of play state rebuilds the builder so that the center button
 * matches: start when idle, pause while counting, resume while paused. Button taps come back to
 * TimerService as intents with an "operation" extra, which processCommand turns into service
 * calls. The constructor reads the saved running state from MyDatabase and calls startForeground.
 */
package com.valvirel.watasiha.programabletimer.Timer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.valvirel.watasiha.programabletimer.MainActivity;
import com.valvirel.watasiha.programabletimer.MyDatabase;
import com.valvirel.watasiha.programabletimer.R;
import com.valvirel.watasiha.programabletimer.newcode.MyTimer;
import com.valvirel.watasiha.programabletimer.newcode.Task;
import com.valvirel.watasiha.programabletimer.newcode.TaskList;
import com.valvirel.watasiha.programabletimer.newcode.TaskListObserver;
import com.valvirel.watasiha.programabletimer.util.mUtility;

public class MyNotification implements TimerObserver, TaskListObserver{

    /**
     * Posting again under the same id replaces the earlier notification; FINISH_ID holds the
     * finished message and the message left behind on destroy, ONGOING_NOTIFICATION_ID the
     * foreground one.
     */
    private static final int FINISH_ID = 0;
    private static final int ONGOING_NOTIFICATION_ID = 1;

    private TaskList taskList;

    private NotificationCompat.Builder mBuilder;
    private NotificationCompat.Builder mBuilder_for_finish;

    private TaskStackBuilder stackBuilder;
    private Service service;
    private NotificationManager mNotificationManager;

    /**
     * Extra key for button intents; the operation strings below also serve as the button titles.
     * STOP is handled in processCommand, but none of the buttons built here carries it.
     */
    private final String OPERATION = "operation";
    private final String PAUSE = "pause";
    private final String RESUME = "resume";
    private final String SKIP_NEXT = "next";
    private final String SKIP_PREVIOUS = "previous";
    private final String STOP = "stop";
    private final String START = "start";

    private String TAG = "MyNotification";

    /**
     * When true, onServiceDestroy posts a notification under FINISH_ID, so that something stays
     * visible after the foreground notification goes away with the service.
     */
    private boolean leftMessage = false;


    public MyNotification(Service service){

        this.service = service;
        mNotificationManager = (NotificationManager)service.getSystemService(Context.NOTIFICATION_SERVICE);

        stackBuilder = TaskStackBuilder.create(service);
        stackBuilder.addParentStack(MainActivity.class);

        Intent intent = new Intent(service, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        stackBuilder.addNextIntent(intent);

        mBuilder_for_finish = makeBuilder();
        mBuilder = makeBuilder();


        // Any state other than the four listed leaves the plain builder with no buttons.
        String state = MyDatabase.getInstance().selectRunningListState().getAsString("state");
        if(state.equals("idling")){
            setActionsStart();
        }
        else if(state.equals("pausing") || state.equals("autoPausing")){
            setActionsResume();
        }
        else if(state.equals("counting")){
            setActionsPause();
        }


        // Runs after the buttons are set, so the first foreground notification already carries
        // them.
        startForeGround();
    }


    private NotificationCompat.Builder getBuilder(){
        // The channel is created again on every builder call; for a channel id that already
        // exists, Android keeps the channel's existing sound and vibration settings.
        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.O) {

            String NOTIFICATION_CHANNEL_ID = "channelId";
            String channelName = "channelName";

            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            //バイブレーションをなくす
            notificationChannel.setVibrationPattern(null);
            notificationChannel.setSound(null, null);

            notificationChannel.setShowBadge(true);
            NotificationManager notificationManager = service.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);

            return new NotificationCompat.Builder(service, NOTIFICATION_CHANNEL_ID);
        }
        else{
            // Below API 26 the channel id is ignored.
            return new NotificationCompat.Builder(service, "");
        }
    }
    private NotificationCompat.Builder makeBuilder(){

        NotificationCompat.Builder builder = getBuilder();
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setAutoCancel(true);
        // Tapping the notification opens MainActivity through the back stack built in the
        // constructor.
        builder.setContentIntent(stackBuilder.getPendingIntent(-1, mUtility.getPendingIntentFlag()));
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) builder.setVisibility(Notification.VISIBILITY_PUBLIC);

        return builder;
    }

    private void setActionsStart(){
        setActions(START, R.drawable.ic_media_play, 1);
    }
    private void setActionsPause(){
        setActions(PAUSE, R.drawable.ic_media_pause, 3);
    }
    private void setActionsResume(){
        setActions(RESUME, R.drawable.ic_media_play, 4);
    }

    /**
     * A fresh builder is made because actions added to a NotificationCompat.Builder accumulate;
     * this drops the old three buttons, but also the title, text and color, which callers set
     * again afterwards.
     */
    private void setActions(String CenterAction, int resId, int reqCode){

        mBuilder = makeBuilder();
        Bundle bundle = new Bundle();
        bundle.putString("CenterAction", CenterAction );
        mBuilder.setExtras(bundle);

        addOperationButton(mBuilder, SKIP_PREVIOUS, R.drawable.ic_media_skip_pre, 0);
        addOperationButton(mBuilder, CenterAction, resId, reqCode);
        addOperationButton(mBuilder, SKIP_NEXT, R.drawable.ic_media_skip_next, 2);

    }

    /**
     * The button intents differ only in their extras, which PendingIntent matching ignores, so
     * each button needs its own request code (0 to 4) to keep its own operation.
     */
    private void addOperationButton(NotificationCompat.Builder builder, String info, int resId, int reqCode){
        Intent intent = new Intent(service, TimerService.class);
        intent.putExtra( OPERATION, info );
        builder.addAction(resId, info,
                PendingIntent.getService(service, reqCode, intent, mUtility.getPendingIntentFlag()));
    }

    /**
     * Uses the taskList field, which onStartList or setTaskList must have set.
     */
    private void setFinishedMessage(){

        mBuilder_for_finish.setContentTitle( getFinishingTitle() );
        mBuilder_for_finish.setContentText(service.getString(R.string.finish_counting) + Time.getJoinedTime(Time.getTime( MyTimer.getInstance().getFinishing_time_ms() )));
        mNotificationManager.notify(FINISH_ID, mBuilder_for_finish.build());
    }

    private String getFinishingTitle(){

        return taskList.getName();
    }

    void startForeGround(){
        service.startForeground(ONGOING_NOTIFICATION_ID, mBuilder.build());
    }

    void setService(Service service){
        this.service = service;
    }

    void eraseFinish(){
        mNotificationManager.cancel(FINISH_ID);
    }

    @Override
    public void onTick(long time_ms) {
        if(taskList == null) return;

        setTitleAndText(taskList, time_ms);
        mNotificationManager.notify(ONGOING_NOTIFICATION_ID, mBuilder.build());
    }

    @Override
    public void onServiceDestroy() {
        // The left message reuses the list title and replaces the ongoing builder with a builder
        // that has no buttons.
        if(leftMessage){
            mBuilder = makeBuilder();
            setTitle(taskList);
            mBuilder.setContentText("tap me to show current state");
            mNotificationManager.notify(FINISH_ID, mBuilder.build());
        }
    }

    void setLeftMessage(boolean leftMessage){
        this.leftMessage = leftMessage;
    }

    public void setTaskList(TaskList taskList) {
        this.taskList = taskList;
    }

    // TaskList Observer
    public void onPauseList(long time_ms, TaskList task_list){
        setActionsResume();
        setTitleAndText(task_list, time_ms);
        setColor(task_list);
        mNotificationManager.notify(ONGOING_NOTIFICATION_ID, mBuilder.build());
    }
    public void onResumeList(long time_ms, TaskList task_list){
        setActionsPause();
        setTitleAndText(task_list, time_ms);
        setColor(task_list);
        mNotificationManager.notify(ONGOING_NOTIFICATION_ID, mBuilder.build());
    }
    @Override
    public void onResumeFromAutoPauseByAlarm(long time_ms, TaskList task_list){
        onResumeList(time_ms, task_list);
    }
    public void onStopList(TaskList task_list){

        // The center button goes back to start, and title and text are cleared.
        setActionsStart();
        mBuilder.setContentTitle("");
        mBuilder.setContentText("");
        mNotificationManager.notify(ONGOING_NOTIFICATION_ID, mBuilder.build());
    }

    public void onStartList(TaskList task_list){
        // The title is built from the argument before the field is updated.
        setTitle(task_list);

        taskList = task_list;
    }

    @Override
    public void onStartNextTask(TaskList task_list){

        Task task = task_list.getCurrentTask();

        setActionsPause();
        // Shows the full time of the new task rather than a remaining time.
        updateProgress(task_list, task.getTime());
        // While the screen is off, the screen-off message replaces the time text, unless the timer
        // is paused.
        if( !isScreenOn() )showCalculatingRemainingTimeIfCounting(task_list);
    }

    @Override
    public void onStartNextLoop(TaskList task_list){
        onStartNextTask(task_list);
    }

    @Override
    public void onFinishList(TaskList task_list){
        // Two notifications change: the ongoing one gets the start button and the finishing time,
        // and a separate finished message is posted under FINISH_ID.
        notifyFinishedMessage(task_list);
        setFinishedMessage();
    }

    @Override
    public void onAutoPause(TaskList task_list){
        // nothing to do ...
    }

    @Override
    public void onDestroyList(TaskList task_list) {
        // nothing to do ...
    }

    @Override
    public void onFinishTask(TaskList task_list){
        // nothing to do ...
    }
    ////// End TaskList Observer /////


    private void setTitle(TaskList task_list){
        mBuilder.setContentTitle(getUpdatingTitle(task_list));
    }

    private String getUpdatingTitle(TaskList task_list){

        if(task_list == null) return "";

        // For a list "Workout" with one loop, at index 1 of 4, whose current task is "Run" with
        // size 1, the title is "Workout - 2/4 - Run"; with more than one loop the list progress
        // goes in parentheses right after the name.
        return task_list.getName() + getListProgress(task_list) + " - " + getPositionProgress(task_list) + " - " + getTaskProgress(task_list);

    }

    private String getListProgress(TaskList task_list){
        if( task_list.getLoopNum() > 1 ){
            return "(" + task_list.getProgress() + ")";
        }
        return "";
    }

    private String getPositionProgress(TaskList task_list){
        return (task_list.getIndex() + 1) + "/" + task_list.getSize();
    }

    private String getTaskProgress(TaskList task_list){
        Task task = task_list.getCurrentTask();
        if(task == null) return "";

        String name = task.getName();
        // An unnamed task is shown by its duration text instead.
        if(name.equals(""))name = Time.toString(task.getTime());

        return (task.getSize() > 1 ? (name + " (" + task.getProgress() + ")") : name);
    }

    private void updateProgress(TaskList task_list, long repeat_count_time_ms){
        setTitleAndText(task_list, repeat_count_time_ms);
        setColor(task_list);
        mNotificationManager.notify(ONGOING_NOTIFICATION_ID, mBuilder.build());
    }

    private void setColor(TaskList task_list){
        Task task = task_list.getCurrentTask();
        mBuilder.setColorized(true);
        // Color.parseColor throws IllegalArgumentException for a string it can't parse, so the
        // task's background color must be a color string such as "#RRGGBB".
        mBuilder.setColor( (Color.parseColor(task.getBgcolor())) );
    }

    private void setTitleAndText(TaskList task_list, long repeat_count_time_ms){
        setTitle(task_list);
        setText(repeat_count_time_ms);
    }

    private void setText(long repeat_count_time_ms){
        // The label follows MyTimer's pause state at the time of the call, not the event that
        // triggered it.
        String counting_or_pausing =
                MyTimer.getInstance().isPausing()
                        ? service.getString(R.string.pause)
                        : service.getString(R.string.counting);
        mBuilder.setContentText(counting_or_pausing + " : " + Time.toString(repeat_count_time_ms));
    }

    private void notifyFinishedMessage(TaskList task_list){

        setActionsStart();
        mBuilder.setContentTitle(task_list.getName());
        mBuilder.setContentText(service.getString(R.string.finish_counting) + Time.getJoinedTime(Time.getTime( MyTimer.getInstance().getFinishing_time_ms() )));
        mNotificationManager.notify(ONGOING_NOTIFICATION_ID, mBuilder.build());
    }

    public void processCommand(Intent intent){
        // Operations are only carried out when the owning service is a TimerService.
        if(service == null || !(service instanceof TimerService))return;

        TimerService timerService = (TimerService)service;

        // A switch on a null String throws NullPointerException, so intents without the operation
        // extra return here; an unknown operation matches no case and does nothing.
        if(intent.getStringExtra(OPERATION) == null)return;

        String command = intent.getStringExtra(OPERATION);
        switch(command){
            case RESUME:
                timerService.resume();
                break;
            case START:
                timerService.start();
                break;
            case SKIP_NEXT:
                timerService.next();
                break;
            case SKIP_PREVIOUS:
                timerService.previousOrRestartCurrent();
                break;
            case PAUSE:
                timerService.pause();
                break;
            case STOP:
                timerService.stop();
                break;
        }
    }

    public void onScreenOff(TaskList task_list){
        showCalculatingRemainingTimeIfCounting(task_list);
    }

    private void showCalculatingRemainingTimeIfCounting(TaskList task_list){
        // While paused, the notification keeps its current text.
        if(MyTimer.getInstance().isPausing())return;

        setTitle(task_list);
        mBuilder.setContentText(service.getString(R.string.notification_screen_off));
        mNotificationManager.notify(ONGOING_NOTIFICATION_ID, mBuilder.build());

    }

    private boolean isScreenOn(){
        PowerManager powerManager = (PowerManager)service.getSystemService(Context.POWER_SERVICE);
        return powerManager.isScreenOn();
    }

}
