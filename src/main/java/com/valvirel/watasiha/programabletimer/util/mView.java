/*
 * Builds and adjusts dialogs and activity chrome. It creates a full-screen untitled dialog, sets a
 * dialog's width as a share of the screen, hides the support action bar, and tints a button's top
 * drawable white when SettingActivity.isDarkTheme is set.
 */
package com.valvirel.watasiha.programabletimer.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.valvirel.watasiha.programabletimer.SettingActivity;

public class mView {
    /**
     * Fullサイズ、タイトルバーなしのDialog生成
     */
    public static Dialog createNoTitleFullDialog(Context context, int layout_id) {
        Dialog dialog = new Dialog(context);
        // The no-title feature must be requested before setContentView, or Android throws;
        // setCancelable(false) also stops the back key from closing the dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //タイトルを非表示にする
        dialog.setContentView(layout_id);
        dialog.setCancelable(false);
        dialog.getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT); //背景縦横いっぱいまで広げる
        return dialog;
    }

    /**
     * Dialogの横幅をセットする。
     * 縦幅は、ラップ、フレームレイアウトに指定しているものとする
     */
    public static void setDialogWidth(Dialog dialog, double ratio) {
        Context context = dialog.getContext();

        // 横幅のセット
        int width = context.getResources().getDisplayMetrics().widthPixels;
        // The width is the screen width times ratio, truncated; 1080 pixels with ratio 0.8 gives
        // 864.
        int dialog_width = (int)(width * ratio);
        WindowManager.LayoutParams dialogParams = dialog.getWindow().getAttributes();// Window情報を取得
        if (dialogParams != null) {
            dialogParams.width = dialog_width;
            dialog.getWindow().setAttributes(dialogParams);
        }
    }

    /**
     * Activity にActionBarが含まれていた場合、非表示にする
     */
    public static void hideActionBar(AppCompatActivity activity) {
        ActionBar actionBar = activity.getSupportActionBar();
        // getSupportActionBar() returns null when the theme has no action bar.
        if(actionBar != null) {
            actionBar.hide();
        }
    }

    public static void setColor(Button view) {
        if (SettingActivity.isDarkTheme) {
            // Index 1 is the top drawable; setCompoundDrawables replaces all four, so left, right
            // and bottom drawables are removed, and the drawable's existing bounds are used.
            Drawable drawable = view.getCompoundDrawables()[1];
            drawable.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN));
            view.setCompoundDrawables(null, drawable, null, null);
        }
    }

}
