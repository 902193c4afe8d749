/*
 * Fills the parent dialog's item list from (id, name) pairs and builds one row for each pair.
 * loadAll rebuilds the whole list on every call. getItemView inflates a row layout, stripes every
 * other row, wires the row's name and menu views through setItemListener, and lets subclasses
 * adjust the row through getViewHook or swap its layout through getItemLayoutResId.
 */
package com.valvirel.watasiha.programabletimer.dialog;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirel.watasiha.programabletimer.R;

import java.util.ArrayList;

public abstract class DialogSelectItemSub extends DialogSelectItem {
    public DialogSelectItemSub(Context context, String toolbarTitle, String visibleName) {
        super(context, toolbarTitle, visibleName);
    }

    protected void loadAll(ArrayList<Pair<Integer, String>> items) {
        LinearLayout itemContainer = getDialog().findViewById(R.id.items);
        // The container is cleared first so that a repeated load replaces the list rather than
        // adding to it.
        itemContainer.removeAllViews();
        for(int i = 0; i < items.size(); i++) {
            final Pair<Integer, String> item = items.get(i);
            // The loop index is passed along only to choose the row's stripe colours.
            itemContainer.addView(getItemView(item.first, item.second, i));
        }
    }

    private View getItemView(int id, String name, int i) {
        LinearLayout itemView = new LinearLayout(getContext());

        // When a root is given, inflate attaches the layout to itemView and returns that root, so
        // view and itemView are the same wrapper.
        View view = LayoutInflater.from(getContext()).inflate(getItemLayoutResId(), itemView);
        TextView nameView = view.findViewById(R.id.name);
        nameView.setText(name);
        // Odd positions get the secondary colours: with three items, only index 1 is restyled.
        if(i % 2 == 1) {
            nameView.setTextColor(getContext().getResources().getColor(R.color.listItemSecondTextColor));
            itemView.setBackgroundColor(getContext().getResources().getColor(R.color.listItemSecondBgColor));
        }

        setItemListener(nameView, view.findViewById(R.id.menu), id, name);
        getViewHook(itemView, view, id);
        return itemView;
    }

    protected int getItemLayoutResId() {
        return R.layout.read_out_pattern_for_select;
    }


    /**
     * Empty by default; subclasses override it to add to a row after the row is built.
     */
    protected void getViewHook(LinearLayout container, View patternView, int id) {

    }
}
