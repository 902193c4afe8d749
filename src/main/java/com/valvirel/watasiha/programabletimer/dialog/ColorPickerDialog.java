/*
 * Lays out sixteen colour buttons in a four-by-four grid, each painted with its colour and
 * labelled with its hex string, and passes the tapped string to the callback before closing. The
 * last swatch is white, or black in the dark theme, matching getDefaultColorString. The static
 * helpers parse a hex string and pick a readable text colour for it.
 */
package com.valvirel.watasiha.programabletimer.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.valvirel.watasiha.programabletimer.R;
import com.valvirel.watasiha.programabletimer.SettingActivity;
import com.valvirel.watasiha.programabletimer.util.mLayout;

public class ColorPickerDialog {

    public interface Callback {
        void onSelect(String bgcolor);
    }

    private String[] bgcolors = { "#f44336", "#E91E63", "#9C27B0", "#673AB7", "#3F51B5", "#2196F3", "#03A9F4", "#00BCD4", "#009688", "#4CAF50", "#8BC34A", "#FFEB3B", "#FFC107", "#FF9800", "#FF5722","#FFFFFF"};

    private Dialog dialog;

    public ColorPickerDialog(Activity activity, Callback callback) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_empty);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // The palette is an instance field, so this swap affects only this dialog.
        if(SettingActivity.isDarkTheme)this.bgcolors[bgcolors.length - 1] = "#000000";

        Button[] buttons = new Button[bgcolors.length];
        for (int i = 0; i < buttons.length; i++) {
            buttons[i] = new Button(activity);
            buttons[i].setBackgroundColor(getBgColor(bgcolors[i]));
            buttons[i].setTextColor(getTextColor(bgcolors[i]));
            buttons[i].setText(bgcolors[i]);
            // Captured per button so each listener reports its own colour.
            String bgcolor = bgcolors[i];
            buttons[i].setOnClickListener(v -> {
                callback.onSelect(bgcolor);
                dialog.dismiss();
            });
        }

        LinearLayout colorLayout = dialog.findViewById(R.id.colors);
        LinearLayout[] linearLayout = new LinearLayout[buttons.length / 4];
        for (int row = 0; row < linearLayout.length; row++) {
            linearLayout[row] = new LinearLayout(activity);
            linearLayout[row].setOrientation(LinearLayout.HORIZONTAL);
            for (int column = 0; column < 4; column++) {
                // Colours fill the grid by column: row r takes indices r, r+4, r+8 and r+12, so
                // row 1 shows entries 1, 5, 9 and 13. The palette length must be a multiple of
                // four, or the last entries are left out.
                linearLayout[row].addView(buttons[row + column * 4], mLayout.lp_0w1);
            }
            colorLayout.addView(linearLayout[row], mLayout.lp_mw);
        }
        dialog.findViewById(R.id.cancel).setOnClickListener(v -> dialog.dismiss());
    }

    public void show() {
        dialog.show();
    }

    public static String getDefaultColorString() {
        return SettingActivity.isDarkTheme ? "#000000" : "#FFFFFF";
    }

    public static int getBgColor(String bgcolor) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        return Color.parseColor(bgcolor);
    }

    public static int getTextColor(String bgcolor) {
        // Light swatches (white, yellow, amber) get black text, black gets light gray, and every
        // other string gets white.
        if (bgcolor.equals("#000000"))return Color.LTGRAY;
        if (bgcolor.equals("#FFFFFF")) return Color.BLACK;
        if (bgcolor.equals("#FFEB3B")) return Color.BLACK;
        if (bgcolor.equals("#FFC107")) return Color.BLACK;
        else return Color.WHITE;
    }
}
