/*
 * Builds the AlertDialog once in the constructor, around a single-line EditText holding the
 * current name with the cursor at its end; show only displays it. OK passes the raw text, possibly
 * empty and unchecked, to the callback, and cancel only dismisses.
 */
package com.valvirel.watasiha.programabletimer.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;

import com.valvirel.watasiha.programabletimer.R;

/**
 * Asks for a new name, starting from the current one. OK hands the text to the callback.
 */
public class DialogRename {
    public interface Callback {
        void execute(String newName);
    }

    private final AlertDialog dialog;

    public DialogRename(Context context, String currentName, final Callback callback) {
        final EditText editText = new EditText(context);
        editText.setSingleLine();
        editText.setText(currentName);
        // currentName must not be null, since its length places the cursor.
        editText.setSelection(currentName.length());
        dialog = new AlertDialog.Builder(context)
                .setView(editText)
                .setPositiveButton(android.R.string.ok, (d, which) -> callback.execute(editText.getText().toString()))
                .setNegativeButton(R.string.cancel, (d, which) -> d.dismiss())
                .create();
    }

    public void show() {
        dialog.show();
    }
}
