/*
 * Base class for a dialog that lists items under a title and a message, with create and close
 * buttons. Subclasses fill the list in loadAllSortedByLabel, which runs on every show, and wire
 * each row through setItemListener. Tapping a label selects the item and closes the dialog, while
 * the row's button opens a menu for edit, copy or delete. The subclass supplies each action
 * through the abstract methods, and delete runs only after a confirmation dialog.
 */
package com.valvirel.watasiha.programabletimer.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.MenuInflater;
import android.view.View;
import android.view.Window;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.valvirel.watasiha.programabletimer.R;
import com.valvirel.watasiha.programabletimer.util.mView;

public abstract class DialogSelectItem {
    private final Dialog dialog;

    public DialogSelectItem(Context context, String title, String message) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_select_item);
        mView.setDialogWidth(getDialog(), 1.0);
        ((TextView)dialog.findViewById(R.id.title)).setText(title);
        ((TextView)dialog.findViewById(R.id.message)).setText(message);

        // Create leaves the dialog open; what happens next is up to the subclass.
        getDialog().findViewById(R.id.create).setOnClickListener(v -> create());

        getDialog().findViewById(R.id.close).setOnClickListener(v -> getDialog().dismiss());
    }

    public void show(){
        loadAllSortedByLabel();
        getDialog().show();
    }

    protected abstract void edit(int index, TextView itemTitle);

    protected abstract void delete(int index);

    protected abstract void copy(int index);

    protected abstract void create();

    protected abstract void select(int index, String label);

    protected abstract void loadAllSortedByLabel();

    protected Dialog getDialog() {
        return dialog;
    }

    protected Context getContext() {
        return dialog.getContext();
    }

    // 汎用的にItemリスナーを設定する
    protected void setItemListener(TextView listLabel, View button, int index, String label) {
        listLabel.setOnClickListener(v -> {
            // select receives the label's text at tap time rather than the label passed in, so a
            // label changed through edit is reported as it is shown.
            select(index, listLabel.getText().toString());

            getDialog().dismiss();
        });

        // The original label is kept for the delete confirmation text.
        button.setOnClickListener(v -> getPopupMenu(v, index, listLabel, label));
    }

    // 汎用的にPopupMenuを登録する
    protected PopupMenu getPopupMenu(View v, int index, TextView listLabel, String label){
        PopupMenu popupMenu = new PopupMenu(getContext(), v);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.menu_item, popupMenu.getMenu());
        popupMenu.show();
        popupMenu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.edit) {
                edit(index, listLabel);
            } else if (item.getItemId() == R.id.delete) {
                // Deletion waits for the positive button, and cancel does nothing.
                new AlertDialog.Builder(getContext())
                        .setTitle(R.string.delete)
                        .setMessage(getDeleteConfirmationMessage(label))
                        .setPositiveButton(R.string.delete, (dialog, which) -> delete(index))
                        .setNegativeButton(R.string.cancel, (dialog, which) -> {
                        }).show();
            } else if (item.getItemId() == R.id.copy){
                copy(index);
            }
            // Returning false reports the click as not consumed by this listener.
            return false;
        });

        return popupMenu;
    }

    // 削除時のconfirm.
    protected String getDeleteConfirmationMessage(String label){
        // Subclasses may override this to word the question; the default appends " ok?" to the
        // label.
        return label + " ok?";
    }
}
