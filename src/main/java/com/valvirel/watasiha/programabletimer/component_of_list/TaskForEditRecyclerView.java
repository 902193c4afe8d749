/*
 * Keeps a list of TaskValues and this layout's child rows in step: insert, remove and
 * notifyChanged find a task's index in the list and act on the child at that same index. Each new
 * row is inflated from task_for_edit, wired by setListener, then filled by bind; notifyChanged
 * runs bind again and resyncs the check box from the activity's selection. Row clicks and
 * notifyChanged call back into the EditingActivity stored by setTaskValuesList, so that call must
 * come before any row is used.
 */
package com.valvirel.watasiha.programabletimer.component_of_list;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirel.watasiha.programabletimer.EditingActivity;
import com.valvirel.watasiha.programabletimer.R;
import com.valvirel.watasiha.programabletimer.Timer.Time;
import com.valvirel.watasiha.programabletimer.TimerSubInfo;
import com.valvirel.watasiha.programabletimer.TimerSubInfoMenu;
import com.valvirel.watasiha.programabletimer.dialog.ColorPickerDialog;
import com.valvirel.watasiha.programabletimer.dialog.EditTimerDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The editing screen's task rows, one child view per task and in the same order as the list.
 * A row's check box selects it, a tap on its name rewrites it, and its trash box removes it.
 */
public class TaskForEditRecyclerView extends LinearLayout {
    /**
     * Entry i is always shown by getChildAt(i); every index lookup in this class depends on that
     * pairing.
     */
    private final List<TaskValues> taskValuesList = new ArrayList<>();
    /**
     * Null until setTaskValuesList runs; the row lambdas read this field at click time, not when
     * the row is made.
     */
    private EditingActivity editingActivity;

    public TaskForEditRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Empties the list and the rows together so the pairing holds; setTaskValuesList appends, so
     * loading twice without clear shows each task twice.
     */
    public void clear() {
        taskValuesList.clear();
        removeAllViews();
    }

    public void setTaskValuesList(EditingActivity editingActivity, List<TaskValues> taskValuesList) {
        this.editingActivity = editingActivity;
        // Each task is appended at the current end, so rows keep the given order; the given list
        // object itself is not stored, only its elements.
        for (TaskValues values : taskValuesList) {
            insert(this.taskValuesList.size(), values);
        }
    }

    /**
     * The live list: changes to it are saved as they stand.
     */
    public List<TaskValues> getTaskValuesList() {
        return taskValuesList;
    }

    /**
     * index must be within 0..size, or add throws before any view is made; the row is inflated
     * unattached and then added at that index, so insert(0, t) on three tasks makes t row 0 and
     * shifts the others down.
     */
    public void insert(int index, TaskValues values) {
        taskValuesList.add(index, values);
        View row = LayoutInflater.from(getContext()).inflate(R.layout.task_for_edit, this, false);
        addView(row, index);
        setListener(row, values);
        bind(row, values);
    }

    /**
     * indexOf compares by identity here, so only that exact object's row goes; a task not in the
     * list is ignored.
     */
    public void remove(TaskValues values) {
        int index = taskValuesList.indexOf(values);
        if (index >= 0) {
            taskValuesList.remove(index);
            removeViewAt(index);
        }
    }

    public void notifyChanged(TaskValues values) {
        int index = taskValuesList.indexOf(values);
        if (index >= 0) {
            View row = getChildAt(index);
            ((CheckBox) row.findViewById(R.id.select)).setChecked(editingActivity.isSelected(values));
            bind(row, values);
        }
    }

    /**
     * The listeners capture the task object, not its index, so they still act on the right task
     * after rows above are inserted or removed.
     */
    private void setListener(View row, TaskValues values) {
        row.findViewById(R.id.select).setOnClickListener(v -> {
            // The click has already toggled the box, so isChecked is the new state.
            if (((CheckBox) v).isChecked()) {
                editingActivity.select(values);
            } else {
                editingActivity.unselect(values);
            }
        });
        row.findViewById(R.id.name_time_view).setOnClickListener(v -> showRewriteDialog(values));
        row.findViewById(R.id.trash_box).setOnClickListener(v -> new AlertDialog.Builder(editingActivity)
                .setTitle(R.string.delete_timer_dialog_title)
                .setMessage(values.getName() + "\n" + Time.toString(values.getTime()))
                .setPositiveButton(R.string.delete, (d, which) -> editingActivity.remove(values))
                .setNegativeButton(R.string.cancel, (d, which) -> d.dismiss())
                .show());
    }

    /**
     * Copies every field into the dialog, splitting the millisecond time into hour, minute and
     * second, and passes this task object to the RewriteTimer the dialog is shown with.
     */
    private void showRewriteDialog(TaskValues values) {
        EditTimerDialog dialog = new EditTimerDialog(editingActivity);
        dialog.setName(values.getName());
        dialog.setHour(Time.getHour(values.getTime()));
        dialog.setMinute(Time.getMinute(values.getTime()));
        dialog.setSecond(Time.getSecond(values.getTime()));
        dialog.setNum_of_loops(values.getNum_of_loop());
        dialog.setRingtoneUriString(values.getRingtoneUriString());
        dialog.setReadOutLoudRemainingTimePatternId(values.getReadOutLoudRemainingTimePatternId(), null);
        dialog.setVibPatternId(values.getVibPatternId());
        dialog.setBgcolor(values.getBgcolor());
        dialog.setBgmRelativePath(values.getBgm_relative_path());
        dialog.setPause(values.isPause());
        EditTimerDialog.RewriteTimer rewriteTimer = new EditTimerDialog.RewriteTimer();
        rewriteTimer.setTaskValues(values);
        dialog.show(rewriteTimer);
    }

    /**
     * A new row starts unselected: the selection may not exist yet while the list loads.
     * Shows the values as the main screen's rows do: name and time, " x loops" above one loop, the
     * task's colours, the pause mark only for an auto-pause task, and the chosen sub-info.
     */
    private void bind(View row, TaskValues values) {
        // Example: "Run", 90000 ms, 3 loops gives "Run\n0:01:30 x 3"; an unnamed one-minute task
        // gives "\n0:01:00".
        String text = String.format("%s\n%s", values.getName(), Time.toString(values.getTime()));
        if (values.getNum_of_loop() > 1) {
            text += " x " + values.getNum_of_loop();
        }
        TextView nameTimeView = row.findViewById(R.id.name_time_view);
        nameTimeView.setText(text);
        int textColor = ColorPickerDialog.getTextColor(values.getBgcolor());
        nameTimeView.setTextColor(textColor);
        row.findViewById(R.id.background_view).setBackgroundColor(ColorPickerDialog.getBgColor(values.getBgcolor()));
        row.findViewById(R.id.pause).setVisibility(values.isPause() ? VISIBLE : INVISIBLE);
        TextView subInfoView = row.findViewById(R.id.sub_info);
        subInfoView.setTextColor(textColor);
        // The callback reads the task's fields when asked; show gets the item currently chosen in
        // the TimerSubInfoMenu instance.
        new TimerSubInfo(subInfoView, new TimerSubInfo.Callback() {
            @Override
            public String getRingtoneUriString() {
                return values.getRingtoneUriString();
            }

            @Override
            public int getReadOutLoudRtPatternId() {
                return values.getReadOutLoudRemainingTimePatternId();
            }

            @Override
            public int getVibPatternId() {
                return values.getVibPatternId();
            }

            @Override
            public String getBGMInfo() {
                return values.getBgm_relative_path();
            }
        }).show(TimerSubInfoMenu.getInstance().getItem());
    }
}
