/*
 * Shows a category picker built on DialogSelectItemSub. It loads category id and name pairs from
 * MyDatabase and lets the user create, rename, copy, delete and drag categories into a new order,
 * reloading the list after create, copy and a successful delete. Choices and changes to the
 * current category go back to the caller through Callback, and every dismissal calls
 * callback.onDismiss. Deleting needs a TimerService; without one, the delete menu item is hidden.
 */
package com.valvirel.watasiha.programabletimer.dialog;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.valvirel.watasiha.programabletimer.DragManager;
import com.valvirel.watasiha.programabletimer.MyDatabase;
import com.valvirel.watasiha.programabletimer.R;
import com.valvirel.watasiha.programabletimer.Timer.TimerService;

import java.util.ArrayList;

public class SelectCategory extends DialogSelectItemSub {

    /**
     * The caller supplies the title and is told when a category is selected, when the dialog
     * closes, and when the current category is deleted or renamed, so it can update what it shows.
     */
    public interface Callback {
        String getDialogTitle();
        void onDismiss();
        void onSelected(int id, String category_name);
        void onCurrentCategoryDeleted(int category_id, String category_name);
        void onCurrentCategoryRenamed(String category_name);
    }

    /**
     * May be null; getPopupMenu then hides delete, and delete() falls through to the failure
     * toast.
     */
    private final TimerService timerService;
    private final Callback callback;
    private final DragManager dragManager;

    public SelectCategory(Context context, TimerService timerService, Callback callback) {
        super(context, callback.getDialogTitle(), context.getString(R.string.explain_change_category));
        this.timerService = timerService;
        this.callback = callback;
        // A failed drag closes the whole dialog. A finished drag stores the move of the category
        // from position start to end in one transaction, and the returned boolean reports whether
        // storing succeeded.
        dragManager = new DragManager(getDialog().findViewById(R.id.items), new DragManager.Callback() {
            @Override
            public void onFailed() {
                getDialog().dismiss();
            }

            @Override
            public boolean onDragEnded(int start, int end, int id) {
                return MyDatabase.getInstance().updateCategoryPositionWithTransaction(start, end, id);
            }
        });
        getDialog().setOnDismissListener(dialogInterface -> callback.onDismiss());
    }

    @Override
    protected void loadAllSortedByLabel() {
        loadAll(MyDatabase.getInstance().getCategoryIdAndNamePairs());
    }

    @Override
    protected void getViewHook(LinearLayout items, View item, int id) {
        // Each row's drag handle is registered with its category id, so a drag can be tied back to
        // that category.
        dragManager.setListener(items, item.findViewById(R.id.drag_handle), id);
    }

    @Override
    protected PopupMenu getPopupMenu(View anchor, final int category_id, final TextView my_category, final String category_name) {
        PopupMenu popupMenu = super.getPopupMenu(anchor, category_id, my_category, category_name);
        if (timerService == null) {
            popupMenu.getMenu().findItem(R.id.delete).setVisible(false);
        }
        return popupMenu;
    }

    @Override
    protected void select(int category_id, String category_name) {
        callback.onSelected(category_id, category_name);
    }

    @Override
    protected void create() {
        if (MyDatabase.getInstance().createCategory()) {
            loadAllSortedByLabel();
        } else {
            Toast.makeText(getContext(), R.string.failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void delete(int category_id) {
        // The 0/1 flag is read before deleteCategory runs, so it compares against the current id
        // as it was before the row is removed.
        int is_deleting_current = 0;
        // A category that holds the current list cannot be deleted while the executor is not idle.
        // For example, if the running list belongs to category 2, deleting 2 is refused with a
        // long toast.
        if (timerService != null && !timerService.isExecutorIdling() && containCurrentList(category_id)) {
            Toast.makeText(getContext(), R.string.failed_to_delete_bcs_contain_running_timer, Toast.LENGTH_LONG).show();
            return;
        }
        if (category_id == MyDatabase.getInstance().getCurrentCategoryId()) {
            is_deleting_current = 1;
        }
        if (timerService != null && MyDatabase.getInstance().deleteCategory(timerService, category_id)) {
            loadAllSortedByLabel();
            if (is_deleting_current == 1) {
                // When the current category was deleted, the category with the smallest id becomes
                // current. It is stored first and then reported to the caller.
                Pair<Integer, String> pair = MyDatabase.getInstance().getMinCategoryIdAndName();
                MyDatabase.getInstance().updateCurrentCategory(pair.first);
                callback.onCurrentCategoryDeleted(pair.first, pair.second);
            }
        } else {
            Toast.makeText(getContext(), R.string.failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void edit(final int category_id, final TextView my_category) {
        // The rename dialog starts with the text currently shown in the row.
        DialogRename dialogRename = new DialogRename(getContext(), my_category.getText().toString(), new DialogRename.Callback() {
            @Override
            public void execute(String newCategoryName) {
                if (MyDatabase.getInstance().updateCategoryName(category_id, newCategoryName)) {
                    // On success the row text is changed in place without a reload.
                    my_category.setText(newCategoryName);
                    if (MyDatabase.getInstance().getCurrentCategoryId() == category_id) {
                        callback.onCurrentCategoryRenamed(newCategoryName);
                    }
                } else {
                    Toast.makeText(getContext(), R.string.failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialogRename.show();
    }

    @Override
    protected void copy(int category_id) {
        // copyCategory returns the message to show, and the list reloads whatever that message
        // says.
        String mes = MyDatabase.getInstance().copyCategory(category_id);
        Toast.makeText(getContext(), mes, Toast.LENGTH_LONG).show();
        loadAllSortedByLabel();
    }

    @Override
    protected int getItemLayoutResId() {
        return R.layout.category_layout;
    }

    @Override
    protected String getDeleteConfirmationMessage(String category_name) {
        return getContext().getString(R.string.delete_category_message, category_name);
    }

    /**
     * Returns true when any list in the category has the current list's id, and false for a
     * category with no lists.
     */
    private boolean containCurrentList(int category_id) {
        ArrayList<Pair<Integer, String>> pairs = MyDatabase.getInstance().getListIdAndLabelPairs(category_id);
        int current_id = MyDatabase.getInstance().getCurrentListId();
        for (Pair pair: pairs) {
            // The raw Pair holds an Object, so the cast unboxes it for the int comparison.
            if ((Integer)pair.first == current_id) {
                return true;
            }
        }
        return false;
    }

}
