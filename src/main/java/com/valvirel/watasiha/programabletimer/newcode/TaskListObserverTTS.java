/*
 * Speaks task-list events through text-to-speech, either with a custom pattern through
 * SpeechCustom or with MyTextToSpeech's own phrases. The choice is made in loadReadOutPattern, in
 * the constructor and again on every list start. Pausing and stopping cut off speech. Resuming may
 * re-announce the current task. Destroying the list shuts the engine down.
 */
package com.valvirel.watasiha.programabletimer.newcode;

import android.os.Handler;

import com.valvirel.watasiha.programabletimer.MyDatabase;
import com.valvirel.watasiha.programabletimer.MyTextToSpeech;
import com.valvirel.watasiha.programabletimer.SettingActivity;
import com.valvirel.watasiha.programabletimer.SpeechCustom;
import com.valvirel.watasiha.programabletimer.Translator;

/**
 * TTSで読み上げる.
 */
public class TaskListObserverTTS implements TaskListObserver {

    private MyTextToSpeech tts;
    private TaskList taskList;
    private Translator translator;
    private SpeechCustom speechCustom;
    private boolean isSpeakCustom = true;

    public TaskListObserverTTS(TaskList taskList, final MyTextToSpeech myTextToSpeech) {
        this.tts = myTextToSpeech;
        this.taskList = taskList;
        translator = new Translator();
        speechCustom = new SpeechCustom(tts);
        loadReadOutPattern(taskList);
    }

    /**
     * The list's own pattern id wins; -1 falls back to the global setting. Example: list gives -1
     * and setting is 5, so pattern 5 loads and custom mode is on. If both are -1, the built-in
     * phrases are used.
     */
    public void loadReadOutPattern(TaskList taskList) {
        int id = MyDatabase.getInstance().getReadOutPatternId(taskList.getListId());
        if (id == -1) {
            id = SettingActivity.read_out_loud_pattern_id;
        }
        isSpeakCustom = id != -1;
        if (isSpeakCustom) {
            speechCustom.loadPatterns(id);
        }
    }

    @Override
    public void onStartList(TaskList currentTaskList) {
        loadReadOutPattern(currentTaskList);
    }

    @Override
    public void onStartNextTask(TaskList currentTaskList) {
        Task currentTask = currentTaskList.getCurrentTask();
        if (isSpeakCustom) {
            // Index 0 announces a new task; any other index announces a repeat of it.
            if (currentTask.getIndex() == 0) {
                speechCustom.onStartNextTask(currentTaskList);
            } else {
                speechCustom.onRepeatTask(currentTaskList);
            }
        } else {
            if (currentTask.getIndex() == 0) {
                tts.onStartNextTask(currentTask);
            } else {
                tts.onRepeatTask(currentTask);
            }
        }
    }

    @Override
    public void onFinishTask(TaskList currentTaskList) {

    }

    @Override
    public void onStartNextLoop(TaskList currentTaskList) {
        if (isSpeakCustom) {
            speechCustom.onStartNextLoop(currentTaskList);
        } else {
            // The built-in branch passes the list stored at construction rather than the argument.
            tts.onStartNextLoop(taskList);
        }
    }

    @Override
    public void onFinishList(TaskList currentTaskList) {
        if (isSpeakCustom) {
            speechCustom.speakListFinished(currentTaskList);
        } else {
            tts.speakListFinished();
        }
    }

    @Override
    public void onPauseList(long elapsed, TaskList currentTaskList) {
        tts.stopIfSpeaking();
    }

    @Override
    public void onResumeList(final long elapsed, final TaskList currentTaskList) {
        tts.stopIfSpeaking();

        // ResumeをしたときにElapsedTimeがnextTaskのDurationに近い時は次のタスクを読み上げる.
        Task nextTask = currentTaskList.getCurrentTask();
        long tolerance = 500;
        // Window of 500 ms either side of the task time. Example: task time 60000 and elapsed
        // 59700 make the task be announced 500 ms later. new Handler() binds to the calling
        // thread's looper, so this must run on a looper thread.
        if (nextTask.getTime() - tolerance < elapsed && elapsed < nextTask.getTime() + tolerance) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onStartNextTask(currentTaskList);
                }
            }, 500);
        }

    }

    @Override
    public void onStopList(TaskList currentTaskList) {
        tts.stopIfSpeaking();
    }

    @Override
    public void onDestroyList(TaskList currentTaskList) {
        tts.shutDown();
    }

    @Override
    public void onAutoPause(TaskList currentTaskList) {
        tts.onAutoPause(currentTaskList);
    }

    @Override
    public void onResumeFromAutoPauseByAlarm(long remainingElapsed, TaskList currentTaskList) {
        // Reuses the manual resume, which stops speech and may re-announce the task.
        onResumeList(remainingElapsed, currentTaskList);
    }

}
