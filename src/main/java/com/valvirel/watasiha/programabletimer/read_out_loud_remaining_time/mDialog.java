/*
 * Wraps a Dialog built from a layout resource, wiring its cancel button to dismiss it and offering
 * integer reading of EditText fields and an invalid-input toast.
 */
package com.valvirel.watasiha.programabletimer.read_out_loud_remaining_time;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valvirel.watasiha.programabletimer.R;

class mDialog {
    protected Dialog dialog;
    protected final int EMPTY_VALUE = -1;

    /**
     * The layout must contain a view with id cancel, since setListener attaches to it during
     * construction.
     */
    protected mDialog(Context context, int layoutId) {
        this.dialog = new Dialog(context);
        dialog.setContentView(layoutId);
        setListener();
    }

    protected int getValue(EditText editText) {
        // Blank or whitespace-only text gives EMPTY_VALUE; other text goes through
        // Integer.parseInt, which throws NumberFormatException for text that is not an integer.
        return editText.getText().toString().trim().equals("") ? EMPTY_VALUE : Integer.parseInt(editText.getText().toString());
    }

    public void show() {
        dialog.show();
    }

    protected void showInvalidMessage() {
        Toast.makeText(dialog.getContext(), R.string.invalid_input, Toast.LENGTH_SHORT).show();
    }

    /**
     * Requires the layout to hold a LinearLayout with id buttons whose child is the view with id
     * delete.
     */
    protected void removeDeleteButton() {
        ((LinearLayout)dialog.findViewById(R.id.buttons)).removeView(dialog.findViewById(R.id.delete));
    }
    
    private void setListener(){
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
