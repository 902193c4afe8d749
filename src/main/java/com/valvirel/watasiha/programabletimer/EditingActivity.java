/*
 * Lets the user edit one timer list: its name, loop count, read-out pattern and task rows, with a
 * running total of the list's duration. onCreate loads the list whose id MyDatabase reports as
 * current into the tasks view and remembers the name shown after loading. Later totals, selections
 * and saves all read the TaskValues held by that view, while MultiChoiceManagerForEdit keeps the
 * multi-selection in step with removals. Each onPause writes name, loop count, pattern id and
 * tasks back through MyDatabase.updateList, and leaving via OK or Back hands an isRenamed flag to
 * the calling activity.
 */
package com.valvirel.watasiha.programabletimer;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valvirel.watasiha.programabletimer.Timer.Time;
import com.valvirel.watasiha.programabletimer.checkPermission.CheckPermission;
import com.valvirel.watasiha.programabletimer.component_of_list.TaskForEditRecyclerView;
import com.valvirel.watasiha.programabletimer.component_of_list.TaskValues;
import com.valvirel.watasiha.programabletimer.dialog.EditTimerDialog;
import com.valvirel.watasiha.programabletimer.dialog.SelectReadOutPattern;
import com.valvirel.watasiha.programabletimer.util.mUtility;
import com.valvirel.watasiha.programabletimer.util.mView;

import java.util.List;
import java.util.Set;

public class EditingActivity extends RingtoneActivity {
    /**
     * Holds the TaskValues list that every total, selection and save in this activity reads.
     */
    public TaskForEditRecyclerView tasks;
    private EditText list_name;
    private EditText num_of_loops;
    /**
     * Set only after MyDatabase accepts the id in loadList; it also becomes the saved name when
     * the name field is left empty.
     */
    private int currentListId;
    private MultiChoiceManagerForEdit choiceManagerForEdit;
    /**
     * Name text captured right after loading; isRenamed compares the current field against it.
     */
    private String initName;
    /**
     * -1 is what the reset action on the pattern setting stores; loadList overwrites it with the
     * stored pattern for the list.
     */
    private int readOutPatternId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        findViewById(R.id.switchTimersInfo).setOnClickListener(TimerSubInfoMenu.getInstance());
        // Rebinds each task row whenever the timer sub-info menu reports a selection, so every row
        // redraws with the new setting.
        TimerSubInfoMenu.getInstance().setCallback(item -> {
            for (TaskValues values : getTaskValueList()) {
                notifyChanged(values);
            }
        });

        findViews();
        // initName is read after this call, so it captures whatever the name field holds once the
        // list has been loaded.
        loadList(MyDatabase.getInstance().getCurrentListId());
        initName = this.getList_name_View().getText().toString();
        setListener();
        mView.hideActionBar(this);
        // Created last; remove, select and isSelected dereference it, so they must not run before
        // onCreate completes.
        choiceManagerForEdit = new MultiChoiceManagerForEdit(this, findViewById(R.id.multiEditor));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving on every pause keeps edits even when the activity is left without OK or Back.
        updateDatabase();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CheckPermission.getInstance().onRequestPermissionsResult(this, requestCode, grantResults);
    }

    private void findViews() {
        tasks = findViewById(R.id.tasks);
        list_name = findViewById(R.id.list_name);
        num_of_loops = findViewById(R.id.num_of_loops);
    }

    private void loadList(int listId) {
        // If MyDatabase refuses to make listId current, the activity shows a failure toast and
        // closes instead of editing.
        if (MyDatabase.getInstance().updateCurrentListId(listId)) {
            currentListId = listId;
            // Clears the view first so rows from an earlier list are not mixed with the loaded
            // ones.
            tasks.clear();
            MyDatabase.getInstance().loadList(this, listId);
            tasks.setTaskValuesList(this, MyDatabase.getInstance().getTaskValues(listId));
            // The total is computed after the task list is set, because showTotalTime sums the
            // view's list.
            showTotalTime();
            showReadOutPatternName();
        } else {
            Toast.makeText(this, R.string.failed, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void setListener() {
        // Each tap opens a fresh EditTimerDialog in add mode.
        findViewById(R.id.add_timer).setOnClickListener(v -> new EditTimerDialog(EditingActivity.this).show(new EditTimerDialog.AddTimer()));

        getNum_of_loops_View().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputes on every edit of the loop count, so the total switches to the round
                // format as soon as the count exceeds 1.
                showTotalTime();
            }

        });

        ((SettingItemView) findViewById(R.id.readOutPattern)).setListener(v -> new SelectReadOutPattern(EditingActivity.this, new SelectReadOutPattern.Callback() {
            // The first listener opens the pattern picker seeded with the current id; the trailing
            // lambda resets the pattern to -1 with the global-value label.
            @Override
            public void onSelect(int readOutPatternId, String name) {
                updateReadOutPattern(readOutPatternId, name);
            }

            @Override
            public int getReadOutPatternId() {
                return EditingActivity.this.getReadOutPatternId();
            }

            @Override
            public String getDefaultString() {
                return getString(R.string.global_value);
            }
        }).show(), () -> updateReadOutPattern(-1, getString(R.string.global_value)));

        // OK and Back both go through mSetResult, so either way the rename flag is returned before
        // finishing.
        findViewById(R.id.ok).setOnClickListener(v -> {
            mSetResult();
        });
    }

    private void updateDatabase() {
        // An empty name is replaced by the list id as text, e.g. list 7 saved without a name is
        // stored as "7".
        if (list_name.getText().toString().equals(""))
            list_name.setText("" + currentListId);
        // Rewrites the field with the value getNumOfLoops parsed, so the field shows exactly the
        // count that is saved.
        num_of_loops.setText("" + getNumOfLoops());
        MyDatabase.getInstance().updateList(getApplicationContext(), getCurrentListId(), getList_name_View().getText().toString(), getNumOfLoops(), getReadOutPatternId(), getTaskValueList());
    }

    private List<TaskValues> getTaskValueList() {
        return tasks.getTaskValuesList();
    }

    public int getNumOfLoops() {
        // Every total and save reads the loop count through here, so they all see the same parsed
        // value.
        return mUtility.getIntValue(getNum_of_loops_View(), 1);
    }

    public EditText getList_name_View() {
        return list_name;
    }

    public EditText getNum_of_loops_View() {
        return num_of_loops;
    }

    public int getCurrentListId() {
        return currentListId;
    }

    public int getReadOutPatternId() {
        return readOutPatternId;
    }

    public void setReadOutPatternId(int id) {
        readOutPatternId = id;
    }

    public void updateReadOutPattern(int readOutPatternId, String readOutPatternName) {
        setReadOutPatternId(readOutPatternId);
        showReadOutPatternName(readOutPatternName);
    }

    private void showReadOutPatternName(String readOutPatternName) {
        ((SettingItemView) findViewById(R.id.readOutPattern)).setValue(readOutPatternName);
    }

    private void showReadOutPatternName() {
        // Loads the stored id and name pair for the current list and routes it through
        // updateReadOutPattern so the field and the label agree.
        Pair<Integer, String> pair = MyDatabase.getInstance().getReadOutPatternIdAndNamePair(getApplicationContext(), currentListId);
        updateReadOutPattern(pair.first, pair.second);
    }

    public void showTotalTime() {
        // Example: tasks with times 30 and 60 and loop counts 2 and 1 give a round sum of 120;
        // with a loop count of 3 the label shows Time.toString(360) as total and
        // Time.toString(120) as round.
        int roundNum = getNumOfLoops();
        long totalTime = 0;
        for (TaskValues values : getTaskValueList()) {
            totalTime += values.getTime() * values.getNum_of_loop();
        }
        if (roundNum > 1) {/*Rが2以上ならここでTotalを表示する*/
            ((TextView) findViewById(R.id.total_time)).setText(String.format("total %s round %s", Time.toString(roundNum * totalTime), Time.toString(totalTime)));
        } else
            ((TextView) findViewById(R.id.total_time)).setText(String.format("total %s", Time.toString(totalTime)));
    }

    /**
     * Resets to -1 each task that uses the given vibration pattern id and redraws it; tasks with
     * other ids are left alone.
     */
    public void setVibPatternDefault(int selectedPatternId) {
        for (TaskValues values : getTaskValueList()) {
            if (values.getVibPatternId() == selectedPatternId) {
                values.setVibPatternId(-1);
                notifyChanged(values);
            }
        }
    }

    /**
     * Same reset as setVibPatternDefault, applied to the remaining-time read-out pattern id.
     */
    public void setReadOutLoudRemainingPatternDefault(int selectedPatternId) {
        for (TaskValues values : getTaskValueList()) {
            if (values.getReadOutLoudRemainingTimePatternId() == selectedPatternId) {
                values.setReadOutLoudRemainingTimePatternId(-1);
                notifyChanged(values);
            }
        }
    }

    public void notifyChanged(TaskValues values) {
        tasks.notifyChanged(values);
    }

    public void add(TaskValues values) {
        // Inserting at index size appends the task at the end, then the total is refreshed.
        tasks.insert(getTaskValueList().size(), values);
        showTotalTime();
    }

    public void remove(TaskValues values) {
        tasks.remove(values);
        // Also drops the task from the selection, so a removed row does not stay selected.
        choiceManagerForEdit.remove(values);
        showTotalTime();
    }

    public void remove(Set<TaskValues> selected) {
        for (TaskValues values : selected) {
            tasks.remove(values);
        }
        // The selection is updated for the whole set in one call after all rows are gone.
        choiceManagerForEdit.remove(selected);
        showTotalTime();
    }

    public boolean isSelected(TaskValues values) {
        return this.choiceManagerForEdit.isSelected(values);
    }

    public void select(TaskValues values) {
        choiceManagerForEdit.add(values);
    }

    public void unselect(TaskValues values) {
        choiceManagerForEdit.remove(values);
    }

    public void selectAll() {
        // Each row is redrawn after selecting so its selected state shows; unselectAll mirrors
        // this.
        for (TaskValues values : getTaskValueList()) {
            select(values);
            notifyChanged(values);
        }
    }

    public void unselectAll() {
        for (TaskValues values : getTaskValueList()) {
            unselect(values);
            notifyChanged(values);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // After mSetResult has called finish, the key is still passed on to super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {/*Back button*/
            mSetResult();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void mSetResult() {
        // A result is set only when the activity was started for a result; otherwise it just
        // finishes.
        if (getCallingActivity() != null) {
            Class target;
            // Returns to MainActivity when that was the caller; any other caller is treated as
            // ListActivity.
            if (getCallingActivity().getClassName().equals(MainActivity.class.getName()))
                target = MainActivity.class;
            else
                target = ListActivity.class;
            Intent intent = new Intent(this, target);
            intent.putExtra("isRenamed", isRenamed());
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    private boolean isRenamed() {
        String listName = getList_name_View().getText().toString();
        // An empty name also counts as renamed, because updateDatabase then saves the list id as
        // the name, e.g. "" becomes "7".
        return !listName.equals(initName) || listName.isEmpty();
    }
}
