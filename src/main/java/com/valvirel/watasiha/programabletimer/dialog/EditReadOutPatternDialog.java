/*
 * Edits one stored read-out pattern. show refreshes the five text fields from the database for
 * patternId, and OK writes them back as one row update before reporting the new name through
 * Callback. Cancel only dismisses the dialog and leaves the stored pattern unchanged.
 */
package com.valvirel.watasiha.programabletimer.dialog;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.widget.EditText;
import android.widget.Toast;

import com.valvirel.watasiha.programabletimer.MyDatabase;
import com.valvirel.watasiha.programabletimer.R;
import com.valvirel.watasiha.programabletimer.util.mView;

public class EditReadOutPatternDialog {
    interface Callback {
        /**
         * Receives the pattern's name as it was typed when OK was pressed.
         */
        void onOkClick(String name);
    }

    private Dialog dialog;
    private int patternId; //編集中のパターンのID

    public EditReadOutPatternDialog(Context context, int patternId, Callback callback) {
        this.patternId = patternId;

        dialog = mView.createNoTitleFullDialog(context, R.layout.dialog_edit_read_oup_pattern);
        dialog.findViewById(R.id.ok).setOnClickListener(v -> {
            // The values are saved before the callback runs, and the callback still runs when the
            // update fails and the toast is shown.
            update();
            callback.onOkClick(getString(R.id.name));
            dialog.dismiss();
        });

        dialog.findViewById(R.id.cancel).setOnClickListener(v -> {
            dialog.dismiss();
        });
    }

    public void show() {
        // Values are loaded on every show, so edits discarded with Cancel are replaced by the
        // stored values the next time.
        loadPatterns();
        dialog.show();
    }

    private void update() {
        // Each key is a column to write, and each value is the text of the EditText with the
        // matching view id.
        ContentValues c = new ContentValues();
        c.put("name", getString(R.id.name));
        c.put("startTaskPattern", getString(R.id.startTaskPattern));
        c.put("repeatTaskPattern", getString(R.id.repeatTaskPattern));
        c.put("repeatListPattern", getString(R.id.repeatListPattern));
        c.put("listFinishedPattern", getString(R.id.listFinishedPattern));
        if(!MyDatabase.getInstance().updateReadOutPattern(patternId, c)) {
            Toast.makeText(dialog.getContext(), R.string.failed, Toast.LENGTH_SHORT).show();
        }
    }

    private String getString(int id) {
        EditText editText = dialog.findViewById(id);
        return editText.getText().toString();
    }

    /**
     * Public, unlike getString, so code outside this class can fill a field by its view id.
     */
    public void setString(int id, String value) {
        EditText editText = dialog.findViewById(id);
        editText.setText(value);
    }

    private void loadPatterns() {
        MyDatabase.getInstance().loadReadOutPattern(this, patternId);
    }
}
