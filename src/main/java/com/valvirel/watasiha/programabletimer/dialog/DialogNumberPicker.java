/*
 * Shows a number picker with a title string resource and the given range and start value, and
 * passes the chosen value to the callback when OK is pressed.
 */
package com.valvirel.watasiha.programabletimer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.valvirel.watasiha.programabletimer.R;
import com.valvirel.watasiha.programabletimer.util.mView;

public class DialogNumberPicker {

    public interface Callback {
        void execute(int value);
    }

    private final Dialog dialog;

    public DialogNumberPicker(Context context, int title, int initialValue, int maxValue, int minValue, Callback callback) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_number_picker);
        mView.setDialogWidth(dialog, 1.0);
        ((TextView)dialog.findViewById(R.id.title)).setText(title);
        final NumberPicker numberPicker = dialog.findViewById(R.id.numberPicker);
        numberPicker.setMaxValue(maxValue);
        numberPicker.setMinValue(minValue);
        numberPicker.setValue(initialValue);

        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes without calling back.
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing focus makes the picker commit any number typed into its text field
                // before the value is read; without it, typed input could be lost.
                numberPicker.clearFocus();
                callback.execute(numberPicker.getValue());
                dialog.dismiss();
            }
        });
    }

    public void show() {
        dialog.show();
    }
}
