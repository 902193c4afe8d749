/*
 * Shows and saves one read-out-loud pattern: label and memo fields plus a list of condition
 * groups. The add button opens the group dialog with an empty group, and tapping a row opens it on
 * that group. The group dialog calls back into addIfSameConditionDoesNotExist, hasSameConditionAs,
 * remove and repaintConditionViews. Group changes alter the pattern object at once, while OK
 * copies the label and memo into it and calls save. On dismiss, a supplied TextView/id pair gets
 * its text reloaded from the database.
 */
package com.valvirel.watasiha.programabletimer.read_out_loud_remaining_time;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirel.watasiha.programabletimer.MyDatabase;
import com.valvirel.watasiha.programabletimer.R;

import java.util.Iterator;

class DialogCreateReadOutLoudPatternOr extends mDialog {
    private ReadOutLoudPattern readOutLoudPattern;
    /**
     * Optional. When set, it names the TextView to refresh with the label stored under the id
     * after the dialog closes.
     */
    private Pair<TextView, Integer> textViewIdPair;

    private EditText label, memo;

    public DialogCreateReadOutLoudPatternOr(Context context, ReadOutLoudPattern _readOutLoudPattern, Pair<TextView, Integer> textViewIdPair) {
        super(context, R.layout.dialog_create_read_out_loud_pattern_or);
        readOutLoudPattern = _readOutLoudPattern;
        this.textViewIdPair = textViewIdPair;

        // The only dismiss call in this class is in the OK handler, so the pattern is saved before
        // the dismiss listener runs.
        dialog.setCancelable(false);
        findViews();
        removeDeleteButton();
        setListener();

        showLabel();
        showMemo();

        repaintConditionViews();

        // Runs on every dismissal, including the one after save.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                updateLabel();
            }
        });
    }
    /**
     * Reads the label back from the database, so the TextView shows what was stored. Clearing the
     * pair afterwards makes any later dismissal skip the query.
     */
    private void updateLabel() {
        if (textViewIdPair != null){
            DBReadOutLoudPattern db = MyDatabase.getInstance().getDbReadOutLoudPattern();
            textViewIdPair.first.setText(db.selectLabel(textViewIdPair.second));
            textViewIdPair = null;
        }
    }


    private void findViews() {
        label = dialog.findViewById(R.id.pattern_label);
        memo = dialog.findViewById(R.id.memo);
    }

    private void showMemo() {
        memo.setText(readOutLoudPattern.getMemo());
    }

    private void showLabel() {
        label.setText(readOutLoudPattern.getLabel());
    }


    /**
     * Rebuilds all rows from the pattern. The group dialog calls this after an edit, because each
     * row's text is fixed when the row is built.
     */
    void repaintConditionViews() {
        removeAllConditionViews();
        addConditionViews();
    }
    private void removeAllConditionViews() {
        LinearLayout conditionsLinearLayout = dialog.findViewById(R.id.conditions);
        conditionsLinearLayout.removeAllViews();
    }
    private void addConditionViews() {
        for(Iterator<ConditionConcatenatedAnd> i = readOutLoudPattern.getIterator(); i.hasNext(); ) {
            addView(i.next());
        }
    }

    protected void setListener(){
        dialog.findViewById(R.id.addCondition).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new group joins the pattern only if the group dialog's OK calls
                // addIfSameConditionDoesNotExist; Cancel leaves the pattern untouched.
                new DialogCreateReadOutLoudPatternAnd(dialog.getContext(), new ConditionConcatenatedAnd(), DialogCreateReadOutLoudPatternOr.this, true).show();
            }
        });

        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if( validInput()) {
                    // Label and memo are copied only here; group changes are already in
                    // readOutLoudPattern.
                    readOutLoudPattern.setLabel(label.getText().toString());
                    readOutLoudPattern.setMemo(memo.getText().toString());
                    // Saved before dismiss so updateLabel, triggered by the dismissal, reads the
                    // new label.
                    readOutLoudPattern.save();
                    dialog.dismiss();
                }
                else{
                    showInvalidMessage();
                }
            }
        });

        dialog.findViewById(R.id.help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(dialog.getContext())
                        .setMessage(dialog.getContext().getString(R.string.help_read_out_loud_or))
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
     * Nothing happens, row included, when the pattern already holds an equal group.
     */
    void addIfSameConditionDoesNotExist(ConditionConcatenatedAnd conditionConcatenatedAnd) {
        if(!readOutLoudPattern.hasSameConditionAs(conditionConcatenatedAnd)) {
            readOutLoudPattern.add(conditionConcatenatedAnd);
            addView(conditionConcatenatedAnd);
        }
    }

    /**
     * Used by the row's trash button; it drops both the group and its row.
     */
    private void remove(final ConditionConcatenatedAnd conditionConcatenatedAnd, final View conditionView) {
        readOutLoudPattern.remove(conditionConcatenatedAnd);
        LinearLayout conditionsLinearLayout = dialog.findViewById(R.id.conditions);
        conditionsLinearLayout.removeView(conditionView);
    }

    /**
     * Drops only the group and leaves its row. The caller repaints the rows afterwards.
     */
    void remove(ConditionConcatenatedAnd conditionConcatenatedAnd) {
        readOutLoudPattern.remove(conditionConcatenatedAnd);
    }

    /**
     * The wrapper is the inflate root, so myView and conditionView are the same view. Tapping the
     * text edits the group, and the trash button deletes it after confirmation.
     */
    private void addView(final ConditionConcatenatedAnd conditionConcatenatedAnd) {
        LinearLayout conditionView = new LinearLayout(dialog.getContext());
        View myView = LayoutInflater.from(dialog.getContext()).inflate(R.layout.textview_with_trash_box, conditionView);
        LinearLayout conditionsLinearLayout = dialog.findViewById(R.id.conditions);
        conditionsLinearLayout.addView(conditionView);

        TextView tv = myView.findViewById(R.id.tv);
        String s = "\n" + conditionConcatenatedAnd.toString() + "\n";
        tv.setText(s);

        myView.findViewById(R.id.trash_box).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(dialog.getContext())
                        .setTitle(R.string.delete)
                        .setMessage(dialog.getContext().getString(R.string.confirmation_message_delete) + "\n" + conditionConcatenatedAnd.toString())
                        .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                remove(conditionConcatenatedAnd, conditionView);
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

        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the same group object, so edits in that dialog change this pattern's
                // group in place.
                new DialogCreateReadOutLoudPatternAnd(dialog.getContext(), conditionConcatenatedAnd, DialogCreateReadOutLoudPatternOr.this, false).show();
            }
        });

        mViewOpe.setDragListener(conditionsLinearLayout, myView.findViewById(R.id.drag_handle), conditionView, readOutLoudPattern.getConditions());
    }


    boolean hasSameConditionAs(ConditionConcatenatedAnd conditionConcatenatedAnd) {
        return readOutLoudPattern.hasSameConditionAs(conditionConcatenatedAnd);
    }


    /**
     * Always true, so OK always saves.
     */
    private boolean validInput() {
        return true;
    }
}
