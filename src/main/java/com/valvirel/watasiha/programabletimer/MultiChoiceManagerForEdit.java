/*
 * Drives the multi-selection bar of the timer editor: a set of selected TaskValues, a count label
 * and a row of buttons that apply one setting to every selected task at once. The editor calls add
 * and remove as tasks are tapped. The bar appears on the first selection and is hidden again when
 * the set empties; the constructor starts it hidden. A tap on a setting button opens the matching
 * picker and its callback writes the picked value, while a long press writes that setting's
 * default and shows a toast. After each write the editor is notified per task through
 * notifyChanged, and time and loop changes also refresh the total time.
 */
package com.valvirel.watasiha.programabletimer;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvirel.watasiha.programabletimer.checkPermission.CheckPermission;
import com.valvirel.watasiha.programabletimer.component_of_list.TaskValues;
import com.valvirel.watasiha.programabletimer.dialog.ColorPickerDialog;
import com.valvirel.watasiha.programabletimer.dialog.DialogNumberPicker;
import com.valvirel.watasiha.programabletimer.dialog.SdCardExplore.ExploreView;
import com.valvirel.watasiha.programabletimer.dialog.SelectVibPattern;
import com.valvirel.watasiha.programabletimer.dialog.TimePickerDialog;
import com.valvirel.watasiha.programabletimer.read_out_loud_remaining_time.DialogReadOutLoudRTPatternList;

import java.util.HashSet;
import java.util.Set;

/**
 * Manage multi choice functionality of Editing Activity
 *
 * This manager does followings
 * - add/remove a selected target
 * - response to user actions
 */
public class MultiChoiceManagerForEdit {



    /**
     * Membership follows TaskValues equals and hashCode, since this is a HashSet, so adding the
     * same task twice counts it once.
     */
    private final Set<TaskValues> selected = new HashSet<>();

    /**
     * Bar container; it supplies every button looked up in setListener and the selectedCount
     * label.
     */
    private final LinearLayout view;

    private TextView selectedCount;

    public MultiChoiceManagerForEdit(EditingActivity editingActivity, LinearLayout view) {
        this.view = view;
        this.selectedCount = view.findViewById(R.id.selectedCount);
        ((ImageButton)view.findViewById(R.id.multiPause)).setColorFilter(Color.GRAY);
        setListener(editingActivity);
        // Hidden until add makes the first selection.
        hideView();
    }

    private void setListener(EditingActivity editingActivity) {

        //select all button
        view.findViewById(R.id.selectAll).setOnClickListener(v -> editingActivity.selectAll());

        //unselect all button
        view.findViewById(R.id.unselectAll).setOnClickListener(v -> editingActivity.unselectAll());

        //set time
        View time = view.findViewById(R.id.multiTime);
        // The picker opens with "" and 0L, and its callback applies the chosen duration to every
        // selected task.
        time.setOnClickListener(v -> new TimePickerDialog(editingActivity, "", 0L, (duration) -> {setTime(editingActivity, duration);}).show());
        time.setOnLongClickListener(v -> {
            // The default duration is 1 min, which is 1 * 60 * 1000 = 60000 ms.
            setTime(editingActivity, (long)(1 * 60 * 1000));//1[min]
            showSetDefaultValue(editingActivity);
            return true;
        });

        //set pause
        view.findViewById(R.id.multiPause).setOnClickListener(v -> setPause(editingActivity, true));
        // Pause and pause-off are separate buttons that set the flag to true or false directly,
        // with no dialog.
        view.findViewById(R.id.multiPauseOff).setOnClickListener(v -> setPause(editingActivity, false));

        //set loop times
        View loop = view.findViewById(R.id.multiLoop);
        // The number picker is given 1, 999 and 1 under the loop-count title, and the picked value
        // becomes each task's loop count.
        loop.setOnClickListener(v -> new DialogNumberPicker(editingActivity, R.string.the_number_of_loops, 1, 999, 1, (value) -> setLoop(editingActivity, value)).show());
        loop.setOnLongClickListener(v -> {
            // The default loop count is 1.
            setLoop(editingActivity, 1);
            showSetDefaultValue(editingActivity);
            return true;
        });

        //set sound
        View sound = view.findViewById(R.id.multiSound);
        sound.setOnClickListener(v -> editingActivity.showRingtonePicker((value) -> setSound(editingActivity, value)));
        sound.setOnLongClickListener(v -> {
            // An empty URI string is the sound default; MyRingtone.getTitle shows such a value as
            // "None".
            setSound(editingActivity, "");
            showSetDefaultValue(editingActivity);
            return true;
        });

        //set ReadAloudRemainingTime
        View readAloud = view.findViewById(R.id.multiReadAloud);
        readAloud.setOnClickListener(v -> new DialogReadOutLoudRTPatternList(editingActivity, new DialogReadOutLoudRTPatternList.Callback() {
            @Override
            public void onSelect(int patternId, String alias) {
                setReadAloudRemainingTimePatternId(editingActivity, patternId);
            }

            @Override
            public void onDelete(int id) {
                // Passes the id of a pattern deleted inside the dialog to the editor's
                // setReadOutLoudRemainingPatternDefault.
                editingActivity.setReadOutLoudRemainingPatternDefault(id);
            }
        }).show());
        readAloud.setOnLongClickListener(v -> {
            // -1 is written as the default pattern id here, and the vibration long press below
            // does the same.
            setReadAloudRemainingTimePatternId(editingActivity, -1);
            showSetDefaultValue(editingActivity);
            return true;
        });

        //set vibration pattern
        View vib = view.findViewById(R.id.multiVib);
        vib.setOnClickListener(v -> new SelectVibPattern(editingActivity, new SelectVibPattern.Callback() {
            @Override
            public void onSelect(int patternId, String alias) {
                setVibPatternId(editingActivity, patternId);
            }

            @Override
            public void onDelete(int patternId) {
                editingActivity.setVibPatternDefault(patternId);
            }
        }).show());
        vib.setOnLongClickListener(v -> {
            setVibPatternId(editingActivity, -1);
            showSetDefaultValue(editingActivity);
            return true;
        });

        //change color
        View color = view.findViewById(R.id.multiColor);
        color.setOnClickListener(v -> new ColorPickerDialog(editingActivity, (colorString) -> setColor(editingActivity, colorString)).show());
        color.setOnLongClickListener(v -> {
            // The default color comes from ColorPickerDialog rather than a literal in this class.
            setColor(editingActivity, ColorPickerDialog.getDefaultColorString());
            showSetDefaultValue(editingActivity);
            return true;
        });

        //set BGM
        View bgm = view.findViewById(R.id.multiBGM);
        // findViewById on bgm returns bgm itself, because a view matches its own id, so the click
        // and long-click listeners sit on the same view.
        bgm.findViewById(R.id.multiBGM).setOnClickListener(v -> {
            ExploreView explorerView = new ExploreView(editingActivity, "", (relativePath) -> setBGM(editingActivity, relativePath));
            // The file explorer goes to CheckPermission instead of being shown directly; its
            // callback writes the chosen relative path.
            CheckPermission.getInstance().check(editingActivity, explorerView);
        });
        bgm.setOnLongClickListener(v -> {
            // The default BGM value is the localized no_bgm string, so the stored text follows the
            // device language.
            setBGM(editingActivity, editingActivity.getString(R.string.no_bgm));
            showSetDefaultValue(editingActivity);
            return true;
        });

        //delete selected button
        this.view.findViewById(R.id.multiDelete).setOnClickListener(v -> deleteSelected(editingActivity));
    }

    /**
     * Each setter below follows the same loop: write the value on every selected task, then call
     * notifyChanged for that task. The selection itself is left unchanged.
     */
    private void setTime(EditingActivity editingActivity, long duration) {
        for (TaskValues t : selected) {
            t.setTime(duration);
            editingActivity.notifyChanged(t);
        }
        // Only duration and loop count affect the total, so only these two setters call
        // showTotalTime.
        editingActivity.showTotalTime();
    }

    private void setPause(EditingActivity editingActivity, boolean pause) {
        for (TaskValues t : selected) {
            t.setPause(pause);
            editingActivity.notifyChanged(t);
        }
    }

    private void setLoop(EditingActivity editingActivity, int value) {
        for (TaskValues t : selected) {
            t.setNum_of_loop(value);
            editingActivity.notifyChanged(t);
        }
        editingActivity.showTotalTime();
    }

    private void setSound(EditingActivity editingActivity, String uriString) {
        for (TaskValues t : selected) {
            t.setRingtoneUriString(uriString);
            editingActivity.notifyChanged(t);
        }
    }

    private void setReadAloudRemainingTimePatternId(EditingActivity editingActivity, int patternId) {
        for (TaskValues t : selected) {
            t.setReadOutLoudRemainingTimePatternId(patternId);
            editingActivity.notifyChanged(t);
        }
    }

    private void setVibPatternId(EditingActivity editingActivity, int patternId) {
        for (TaskValues t : selected) {
            t.setVibPatternId(patternId);
            editingActivity.notifyChanged(t);
        }
    }

    private void setColor(EditingActivity editingActivity, String colorString) {
        for (TaskValues t : selected) {
            t.setBgcolor(colorString);
            editingActivity.notifyChanged(t);
        }
    }

    private void setBGM(EditingActivity editingActivity, String bgmRelativePath) {
        for (TaskValues t : selected) {
            t.setBgm_relative_path(bgmRelativePath);
            editingActivity.notifyChanged(t);
        }
    }

    private void showSetDefaultValue(Context context) {
        Toast.makeText(context, R.string.set_default_value_to_selected, Toast.LENGTH_SHORT).show();
    }

    /**
     * The message ends with the count; for three selected tasks it is the message text, two line
     * breaks and "3 timers ". Confirming hands the selected set itself to the editor's remove.
     */
    private void deleteSelected(EditingActivity editingActivity) {
        new AlertDialog.Builder(editingActivity)
                .setTitle(R.string.delete_timer_dialog_title)
                .setMessage(editingActivity.getString(R.string.delete_selected_timer_message) + "\n\n" + getSelectedSize() + " timers ")
                .setPositiveButton(R.string.delete, (d, which) -> editingActivity.remove(selected))
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .show();
    }



    public void add(TaskValues task) {
        selected.add(task);
        // A size of 1 after adding means the set was empty before, so the bar is shown on that
        // transition; re-adding a selected task leaves the size unchanged.
        if (getSelectedSize() == 1) {
            showView();
        }
        updateSelectedCount();
    }

    public void remove(TaskValues task) {
        selected.remove(task);
        if (getSelectedSize() == 0) {
            hideView();
        }
        updateSelectedCount();
    }

    /**
     * Bulk form of remove. Tasks not in the selection are ignored, and the bar hides once nothing
     * is left.
     */
    public void remove(Set<TaskValues> tasks) {
        selected.removeAll(tasks);
        if (getSelectedSize() == 0) {
            hideView();
        }
        updateSelectedCount();
    }

    private void updateSelectedCount() {
        // Concatenating with "" turns the int into text; passing the int alone to setText would be
        // read as a resource id.
        this.selectedCount.setText("" + selected.size());
    }

    public boolean isSelected(TaskValues task) {
        return selected.contains(task);
    }

    public int getSelectedSize() {
        return selected.size();
    }

    private void showView() {
        view.setVisibility(View.VISIBLE);
    }

    private void hideView() {
        view.setVisibility(View.GONE);
    }
}
