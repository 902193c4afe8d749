/*
 * Builds the dialog for editing one group of remaining-time conditions. Each condition is an
 * operator plus either a time or a percent, entered on number pickers. The constructor wires up
 * views and listeners, then draws the group's existing conditions. Adding or deleting a condition
 * changes the shared group object and its row at once. On OK, the outer pattern dialog gets the
 * group: a new group is added only if no equal one exists, and an edited group is removed if the
 * pattern reports an equal group. Cancel on an edited group restores the snapshot taken at
 * construction.
 */
package com.valvirel.watasiha.programabletimer.read_out_loud_remaining_time;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valvirel.watasiha.programabletimer.R;
import com.valvirel.watasiha.programabletimer.Timer.Time;

import java.util.ArrayList;
import java.util.Iterator;

class DialogCreateReadOutLoudPatternAnd extends mDialog {
    private DialogCreateReadOutLoudPatternOr dialogCreateReadOutLoudPatternOr;
    private ConditionConcatenatedAnd conditionConcatenatedAnd;
    /**
     * True when the pattern dialog's add button opened this dialog with a fresh group, false when
     * a group row was tapped for editing. It chooses what OK and Cancel do.
     */
    private boolean dialogOpenedToAddCondition;

    /**
     * Filled only when editing, so Cancel can undo the adds and deletes made in this session. It
     * stays null when adding, because a new group is never in the pattern until OK.
     */
    private ArrayList<ConditionForSpeakRemainingTime> forRestore;
    /**
     * Written only by the radio group listener, so it depends on the check change made in the
     * constructor.
     */
    private Condition.Operator operator;
    private RadioGroup operators;
    private LinearLayout viewsInputTime, viewsInputPercent, viewForInput;

    /**
     * Decides which of time and percent a new condition carries; the other is passed as -1.
     */
    private boolean inputByTime = false;

    protected NumberPicker hour, minute10, minute1, second10, second1;
    protected NumberPicker percent;

    public DialogCreateReadOutLoudPatternAnd(Context context, ConditionConcatenatedAnd conditionConcatenatedAnd, DialogCreateReadOutLoudPatternOr dialogCreateReadOutLoudPatternOr, boolean dialogOpenedToAddCondition) {
        super(context, R.layout.dialog_create_read_out_loud_pattern_and);
        this.dialogCreateReadOutLoudPatternOr = dialogCreateReadOutLoudPatternOr;
        this.conditionConcatenatedAnd = conditionConcatenatedAnd;
        this.dialogOpenedToAddCondition = dialogOpenedToAddCondition;

        // Back and outside taps cannot close the dialog, so it closes only through OK or Cancel
        // and the restore logic always gets its chance.
        dialog.setCancelable(false);
        findViews();
        setPickerRange();
        removeDeleteButton();
        setListener();

        // This runs after setListener, so when it changes the selection the listener sets operator
        // to EQUAL.
        operators.check(R.id.equal);
        // Time entry is the starting mode.
        showViewsForInputTime();

        addConditionViews();

        // Taken before the user can change anything, so Cancel returns the group to its state when
        // opened.
        if(!dialogOpenedToAddCondition) {
            forRestore = conditionConcatenatedAnd.getCopyOfConditions();
        }
    }

    /**
     * viewForInput holds one input layout at a time. The fields keep both layouts, so the detached
     * one can be attached again later.
     */
    private void showViewsForInputTime() {
        viewForInput.removeAllViews();
        viewForInput.addView(viewsInputTime);
        inputByTime = true;
    }
    private void showViewsForInputPercent() {
        viewForInput.removeAllViews();
        viewForInput.addView(viewsInputPercent);
        inputByTime = false;
    }

    /**
     * Adds one row per existing condition, in the group's iterator order.
     */
    private void addConditionViews() {
        for(Iterator<ConditionForSpeakRemainingTime> i = conditionConcatenatedAnd.getIterator(); i.hasNext(); ) {
            ConditionForSpeakRemainingTime conditionForSpeakRemainingTime = i.next();
            addView(conditionForSpeakRemainingTime);
        }
    }


    private void findViews() {
        operators = dialog.findViewById(R.id.operators);

        viewForInput = dialog.findViewById(R.id.view_for_input);
        viewsInputTime = dialog.findViewById(R.id.views_input_time);
        viewsInputPercent = dialog.findViewById(R.id.views_input_percent);
        hour = dialog.findViewById(R.id.hour);
        minute10 = dialog.findViewById(R.id.minute10);
        minute1 = dialog.findViewById(R.id.minute1);
        second10 = dialog.findViewById(R.id.second10);
        second1 = dialog.findViewById(R.id.second1);
        percent = dialog.findViewById(R.id.percent);
    }

    private void setRange(NumberPicker numberPicker, int min, int max) {
        numberPicker.setMaxValue(max);
        numberPicker.setMinValue(min);
    }

    /**
     * Digit-wise pickers: hour 0-9, tens of minutes and seconds 0-5, units 0-9. The time therefore
     * runs up to 9:59:59. Percent runs 1-100.
     */
    private void setPickerRange() {
        setRange(hour, 0, 9);
        setRange(minute10, 0, 5);
        setRange(minute1, 0, 9);
        setRange(second10, 0, 5);
        setRange(second1, 0, 9);
        setRange(percent, 1, 100);
    }

    private int getHour() {
        return hour.getValue();
    }
    /**
     * Combines two digit pickers, e.g. minute10 = 4 and minute1 = 7 give 47.
     */
    private int getMinute(){
        return minute10.getValue() * 10 + minute1.getValue();
    }
    private int getSecond(){
        return second10.getValue() * 10 + second1.getValue();
    }

    protected void setListener(){
        operators.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // A checked id not listed here leaves operator unchanged.
                if (i == R.id.equal) {
                    operator = Condition.Operator.EQUAL;
                } else if (i == R.id.larger) {
                    operator = Condition.Operator.GREATER_THAN;
                } else if (i == R.id.smaller) {
                    operator = Condition.Operator.LESS_THAN;
                } else if (i == R.id.multiple) {
                    operator = Condition.Operator.MULTIPLE;
                }
            }
        });

        dialog.findViewById(R.id.addCondition).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rejects an all-zero time and a condition equal to one already in the group.
                if( validInputForCondition()) {
                    add(new ConditionForSpeakRemainingTime(operator, getTimeValue(), getPercentValue()));
                    // Resets the time pickers and operator after each add; the percent picker
                    // keeps its value.
                    clearValue();
                }
                else {
                    showInvalidMessage();
                }
            }
        });
        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // OK needs at least one condition in the group.
                if( validInput()) {
                    if (dialogOpenedToAddCondition) {
                        // When the pattern already holds an equal group, this one is silently not
                        // added, but the dialog still closes.
                        dialogCreateReadOutLoudPatternOr.addIfSameConditionDoesNotExist(conditionConcatenatedAnd);
                    } else {
                        // The edited group already sits in the pattern. If the pattern reports an
                        // equal group, this one is taken out. The rows are repainted in every case
                        // so the edited row's text matches its changed conditions.
                        if (dialogCreateReadOutLoudPatternOr.hasSameConditionAs(conditionConcatenatedAnd)) {
                            dialogCreateReadOutLoudPatternOr.remove(conditionConcatenatedAnd);
                        }
                        dialogCreateReadOutLoudPatternOr.repaintConditionViews();
                    }
                    dialog.dismiss();
                }
                else{
                    showInvalidMessage();
                }
            }
        });
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Puts back the snapshot so adds and deletes made here are undone; a new group
                // needs nothing, as it was never added.
                if(!dialogOpenedToAddCondition) {
                    conditionConcatenatedAnd.setConditions(forRestore);
                }
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.input_by_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showViewsForInputTime();
            }
        });
        dialog.findViewById(R.id.input_by_percent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showViewsForInputPercent();
            }
        });

        dialog.findViewById(R.id.help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(dialog.getContext())
                        .setMessage(dialog.getContext().getString(R.string.help_read_out_loud_and))
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .show();
            }
        });

    }

    /**
     * True exactly when the group holds at least one condition.
     */
    private boolean validInput() {
        if(conditionConcatenatedAnd.size() > 0) return true;
        else return false;
    }

    private boolean validInputForCondition(){
        if(!isEmptyValueExistForCondition() && !existSame()) return true;
        else return false;
    }

    /**
     * In time mode, a total of 0 ms counts as empty. Given the 1-100 range set in setPickerRange,
     * the percent branch never reports empty.
     */
    private boolean isEmptyValueExistForCondition() {
        if(inputByTime) {
            if(userInputTime() > 0) return false;
            else return true;
        }
        else {
            if(percent.getValue() > 0) return false;
            else return true;
        }
    }

    private long userInputTime() {
        return Time.convertToMillis(getHour(), getMinute(), getSecond());
    }

    /**
     * -1 marks the value as unused when input is by percent; getPercentValue mirrors this for time
     * mode.
     */
    private long getTimeValue() {
        if(inputByTime ){
            return userInputTime();
        }
        return -1;
    }

    private int getPercentValue() {
        if(!inputByTime ){
            return percent.getValue();
        }
        return -1;
    }

    /**
     * Builds the candidate from the current operator and pickers exactly as the add handler does,
     * so the duplicate check matches what would be added.
     */
    private boolean existSame(){
        ConditionForSpeakRemainingTime newCondition = new ConditionForSpeakRemainingTime(operator, getTimeValue(), getPercentValue());
        return conditionConcatenatedAnd.hasSameConditionAs(newCondition);
    }


    /**
     * Model and row are added together, so the row list keeps the same order as the condition
     * list.
     */
    private void add(ConditionForSpeakRemainingTime conditionForSpeakRemainingTime) {
        conditionConcatenatedAnd.add(conditionForSpeakRemainingTime);
        addView(conditionForSpeakRemainingTime);
    }
    /**
     * conditionView is the wrapper LinearLayout created in addView, which is the direct child of
     * the conditions layout.
     */
    private void remove(final ConditionForSpeakRemainingTime conditionForSpeakRemainingTime, final View conditionView) {
        conditionConcatenatedAnd.remove(conditionForSpeakRemainingTime);
        LinearLayout conditionsLinearLayout = dialog.findViewById(R.id.conditions);
        conditionsLinearLayout.removeView(conditionView);
    }
    /**
     * The percent picker is not reset here.
     */
    private void clearValue() {
        hour.setValue(0);
        minute10.setValue(0);
        minute1.setValue(0);
        second10.setValue(0);
        second1.setValue(0);
        operators.check(R.id.equal);
    }
    /**
     * Each row gets its own wrapper, into which the row layout is inflated. Because inflate is
     * given a root, it returns that root, so myView is the same wrapper.
     */
    private void addView(final ConditionForSpeakRemainingTime conditionForSpeakRemainingTime) {
        LinearLayout conditionView = new LinearLayout(dialog.getContext());
        View myView = LayoutInflater.from(dialog.getContext()).inflate(R.layout.textview_with_trash_box, conditionView);
        LinearLayout conditionsLinearLayout = dialog.findViewById(R.id.conditions);
        conditionsLinearLayout.addView(conditionView);

        TextView tv = myView.findViewById(R.id.tv);
        // The text is padded with a newline on each side to give the row height.
        String s = "\n" + conditionForSpeakRemainingTime.toString() + "\n";
        tv.setText(s);

        // The closure captures this condition and its wrapper, so deleting removes exactly this
        // row after confirmation.
        myView.findViewById(R.id.trash_box).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(dialog.getContext())
                        .setMessage(dialog.getContext().getString(R.string.confirmation_message_delete) + "\n" + conditionForSpeakRemainingTime.toString())
                        .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                remove(conditionForSpeakRemainingTime, conditionView);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // nothing
                            }
                        })
                        .show();
            }

        });
        mViewOpe.setDragListener(conditionsLinearLayout, myView.findViewById(R.id.drag_handle), conditionView, conditionConcatenatedAnd.getConditions());
    }
}
