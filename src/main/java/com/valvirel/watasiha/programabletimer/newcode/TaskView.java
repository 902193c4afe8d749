/*
 * Builds and manages the row shown for one Task in MainActivity's list. It inflates R.layout.task
 * into a horizontal LinearLayout and shows the name, time and repeat count, the BGM file name and
 * a pause icon. setTime, setSize and setPause change the Task and then refresh the row, and
 * setTime and setSize also refresh the activity's totals. Tapping the pause icon opens a dialog
 * that flips the pause flag either temporarily or permanently, and it changes the Task only after
 * MyDatabase reports success. setCounting and setWaiting switch the row between its current and
 * idle look.
 */
package com.valvirel.watasiha.programabletimer.newcode;

import android.app.AlertDialog;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvirel.watasiha.programabletimer.MainActivity;
import com.valvirel.watasiha.programabletimer.MyDatabase;
import com.valvirel.watasiha.programabletimer.R;
import com.valvirel.watasiha.programabletimer.Timer.Time;
import com.valvirel.watasiha.programabletimer.TimerSubInfo;
import com.valvirel.watasiha.programabletimer.TimerSubInfoMenu;
import com.valvirel.watasiha.programabletimer.dialog.ColorPickerDialog;
import com.valvirel.watasiha.programabletimer.dialog.SetTimeDialog;
import com.valvirel.watasiha.programabletimer.dialog.StartFromTappedDialog;

public class TaskView {
    private Task task;
    private MainActivity mainActivity;
    private LinearLayout parentView;
    private TextView nameTimeView;
    private TimerSubInfo timerSubInfo;
    
    public TaskView(MainActivity mainActivity,Task task) {
        this.task=task;
        this.mainActivity=mainActivity;
        parentView=new LinearLayout(mainActivity);
        parentView.setOrientation(LinearLayout.HORIZONTAL);
        parentView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Inflating with parentView as root attaches the layout, so the findViewById calls below
        // can search parentView.
        LayoutInflater.from(mainActivity).inflate(R.layout.task, parentView);
        LinearLayout background_view = parentView.findViewById(R.id.background_view);
        nameTimeView=parentView.findViewById(R.id.name_time_view);
        setInfo();
        final TextView bgm_view=parentView.findViewById(R.id.bgm_view);
        bgm_view.setText(getBGMFileName());
        bgm_view.setTextSize(12);
        bgm_view.setSingleLine();
        bgm_view.setEllipsize(TextUtils.TruncateAt.START);
        bgm_view.setPadding(0,0,0,10);
        bgm_view.setTextColor(Color.rgb(0,255,255));
        bgm_view.setShadowLayer(1,1,1,Color.BLACK);
            // The callbacks read the task at call time, so later edits to the task show up the
            // next time the sub-info is drawn.
            timerSubInfo=new TimerSubInfo(bgm_view, new TimerSubInfo.Callback() {
                @Override
                public String getRingtoneUriString() {
                    return task.getRingtoneUriString();
                }

                @Override
                public int getReadOutLoudRtPatternId() {
                    return task.getReadOutRemainingTimePatternId();
                }

                @Override
                public int getVibPatternId() {
                    return task.getVibPatternId();
                }

                @Override
                public String getBGMInfo() {
                    return getBGMFileName();
                }
            });
            // Only a background of exactly "#000000" gives the outer row the text color derived
            // from it; every other color leaves the outer row black.
            if(task.getBgcolor().equals("#000000")){
                parentView.setBackgroundColor(ColorPickerDialog.getTextColor(task.getBgcolor()));
            }else {
                parentView.setBackgroundColor(Color.BLACK);
            }
            nameTimeView.setTextColor(ColorPickerDialog.getTextColor(task.getBgcolor()));
            background_view.setBackgroundColor(ColorPickerDialog.getBgColor(task.getBgcolor()));
        setPauseColor();
        parentView.findViewById(R.id.pause).setOnClickListener(view -> {
            AlertDialog dialog=new AlertDialog.Builder(mainActivity)
                    .setTitle(R.string.dialog_title_invert_auto_pause_state)
                    .setMessage(getName()+"\n"+ Time.toString(getTime()))
                    .setPositiveButton(R.string.change_temporarily, (dialog1, which) -> {
                        // The temporary state is stored under the row's position from
                        // mainActivity.indexOf(this), along with its time, its size and the
                        // inverted flag. The task and icon change only when the insert returns
                        // true, so a failed write leaves both as they were.
                        if(MyDatabase.getInstance().insertTemporaryState(mainActivity.indexOf(this),getTime(),getSize(),!task.isPause())) {
                            task.invertPause();
                            setPauseColor();
                            dialog1.dismiss();
                            Toast.makeText(mainActivity, R.string.change_temporarily, Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(mainActivity, R.string.failed, Toast.LENGTH_SHORT).show();
                        }
                    })
                    .setNeutralButton(R.string.change_permanently, (dialog1, which) -> {
                        // The permanent path also inverts the flag only after the database update
                        // succeeds, but it dismisses the dialog in either case.
                        if(MyDatabase.getInstance().updateCurrentListTask(mainActivity.indexOf(this),!task.isPause())) {
                            task.invertPause();
                            setPauseColor();
                            Toast.makeText(mainActivity, R.string.change_permanently, Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(mainActivity, R.string.failed, Toast.LENGTH_SHORT).show();
                        }
                        dialog1.dismiss();
                    })

                    .setNegativeButton(R.string.cancel, (dialog12, which) -> dialog12.dismiss())
                    .show();
        });

        nameTimeView.setOnClickListener(v -> {
            // The tap is ignored while the activity has no timer service.
            if(mainActivity.getTimerService()!=null) {
                new StartFromTappedDialog(mainActivity, task).show();
            }
        });
        nameTimeView.setOnLongClickListener(v -> {
            if(mainActivity.getTimerService()!=null) {
                new SetTimeDialog(mainActivity, mainActivity.indexOf(this), TaskView.this, task.isPause()).show();
            }
            // Returning true consumes the long press, so the tap listener does not also fire.
            return true;
        });
        // A new row starts in the idle look, with no padding.
        setWaitingColor();
    }
    public void updateSubInfo(TimerSubInfoMenu.Item item){
        timerSubInfo.show(item);
    }
    private void setPauseColor(){
        // A paused task tints the icon with its text color. Otherwise a black task uses
        // translucent white, and any other color gets "dd" alpha inserted after '#', so "#ff0000"
        // becomes "#ddff0000".
        int mcolor=task.isPause()?ColorPickerDialog.getTextColor(task.getBgcolor()):task.getBgcolor().equals("#000000") ?Color.parseColor("#44ffffff"):Color.parseColor(task.getBgcolor().replaceAll("#","#dd"));
        ((ImageView)parentView.findViewById(R.id.pause)).setColorFilter(mcolor);
    }
    private void setInfo(){
        // For example, name "Run" with size 3 gives "Run", a line break, the formatted time and "
        // x 3"; a size of 1 or less shows no count.
        String info=String.format("%s\n%s",getName(),Time.toString(getTime()));
        if(getSize()>1) {
            info+=" x "+getSize();
        }
        nameTimeView.setText(info);
    }
    public void setTime(long time){
        task.setTime(time);
        setInfo();
        mainActivity.updateTotalTime();
    }
    public long getTime(){
        return task.getTime();
    }
    public void setSize(int size){
        // Clamp the index so it stays within the new size, e.g. index 5 with size 3 becomes index
        // 2.
        if(size<=task.getIndex()) {
            task.setIndex(size-1);
        }
        task.setSize(size);
        setInfo();
        mainActivity.updateTotalTime();
        // The progress bar belongs to the activity, so it is refreshed only when this row's task
        // is the current one.
        if(isCurrent())
            showProgress();
    }

    public void setPause(boolean pause){
        task.setPause(pause);
        setPauseColor();
    }
    public int getSize(){
        return task.getSize();
    }
    private void showProgress(){
        mainActivity.setTaskProgress(task.getProgress());
    }
    public LinearLayout getParentView() {
        return parentView;
    }
    public void setCounting(){
        // The order pushes the name and progress to the activity header first, then pads the row
        // and recolors the screen.
        setNameToView();
        showProgress();
        setCountingColor();
    }
    public void setWaiting(){
        setWaitingColor();
    }
    private void setNameToView(){
        mainActivity.setCurrentTaskName(task.getName());
    }
    private void setCountingColor(){
        parentView.setPadding(20,20,20,20);
        mainActivity.setTextColor(ColorPickerDialog.getTextColor(task.getBgcolor()));
        // Color.parseColor throws IllegalArgumentException when the stored color string cannot be
        // parsed.
        mainActivity.findViewById(R.id.activity_main).setBackgroundColor(Color.parseColor(task.getBgcolor()));
        // Scrolling brings the padded current row into view.
        mainActivity.scrollTo(parentView);
    }
    private void setWaitingColor(){
        parentView.setPadding(0,0,0,0);
    }
    private String getBGMFileName(){
        final String bgm_path = task.getBgm_relative_path();
        // Returns an empty label when the path is null, equals TaskListObserverSoundBGM.NO_BGM, or
        // equals "none".
        if(bgm_path==null|| bgm_path.equals(TaskListObserverSoundBGM.NO_BGM) || bgm_path.equals("none"))
            return "";
        String[] segments = bgm_path.split("/");
        // This keeps the last '/' segment, so "music/set/a.mp3" shows "a.mp3", and a path with no
        // '/' shows as it is.
        return  segments[segments.length-1];
    }
    public String getName(){
        return task.getName();
    }
    public boolean isCurrent(){
        return mainActivity.isCurrent(task);
    }
}
