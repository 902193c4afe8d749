/*
 * Compound settings row inflated from setting_item, with a title from the itemTitle XML attribute,
 * a value text and a clear button. Click and long-click handlers go to the inner item view, not to
 * the row itself. The clear button asks for confirmation before it runs the OnClear callback given
 * through setListener.
 */
package com.valvirel.watasiha.programabletimer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SettingItemView extends LinearLayout {

    private OnClear onClear;
    private String itemName;

    public SettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.setting_item, this);

        // The itemTitle attribute of the SettingItemView styleable is used here as the row's
        // name.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.SettingItemView, 0, 0);

        try {
            itemName = typedArray.getString(R.styleable.SettingItemView_itemTitle);
            TextView textView = findViewById(R.id.itemName);
            textView.setText(itemName);
        } finally {
            // Recycling in finally releases the typed array even if the lookup throws.
            typedArray.recycle();
        }

        findViewById(R.id.clearButton).setOnClickListener(v -> {
            // The dialog is titled with the row name; its default-labelled button runs onClear,
            // which does nothing if setListener has not been called yet.
            new AlertDialog.Builder(getContext()).setTitle(itemName)
                    .setPositiveButton(R.string.deforuto, (dialog, which) -> {
                        if (onClear != null) {
                            onClear.execute();
                        }
                    }).setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss()).show();
        });
    }

    public void hideClearButton() {
        findViewById(R.id.clearButton).setVisibility(View.GONE);
    }

    public void setValue(String value) {
        TextView textView = findViewById(R.id.itemValue);
        textView.setText(value);
    }

    public String getValue() {
        return ((TextView) findViewById(R.id.itemValue)).getText().toString();
    }

    public void setTextColor(int color) {
        TextView itemName = findViewById(R.id.itemName);
        itemName.setTextColor(color);
        TextView itemValue = findViewById(R.id.itemValue);
        itemValue.setTextColor(color);
    }

    @Override
    public void setBackgroundColor(int color) {
        // Only the inner item view is colored; the outer layout keeps its background.
        findViewById(R.id.item).setBackgroundColor(color);
    }

    public void setListener(OnClickListener onClickListener, OnClear onClear) {
        findViewById(R.id.item).setOnClickListener(onClickListener);
        // A later call replaces both handlers, so each row holds one click handler and one
        // OnClear.
        this.onClear = onClear;
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener listener) {
        // Routed to the inner item view so a long press on the row content reaches the listener.
        findViewById(R.id.item).setOnLongClickListener(listener);
    }

    public interface OnClear {
        void execute();
    }
}
