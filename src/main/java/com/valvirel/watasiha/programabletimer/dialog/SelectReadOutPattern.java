/*
 * Lets the user pick a read-out pattern from id and name pairs in MyDatabase and reports the
 * choice through Callback. It also supports create, delete, edit and copy; the list reloads after
 * each of these except edit, which updates only the row text.
 */
package com.valvirel.watasiha.programabletimer.dialog;

import android.app.Activity;
import android.widget.TextView;
import android.widget.Toast;

import com.valvirel.watasiha.programabletimer.MyDatabase;
import com.valvirel.watasiha.programabletimer.R;

public class SelectReadOutPattern extends DialogSelectItemSub {

    /**
     * The default label and the id in use are needed only when the pattern in use is deleted.
     */
    public interface Callback {
        String getDefaultString();
        int getReadOutPatternId();
        void onSelect(int id, String name);
    }

    private final Callback callback;

    public SelectReadOutPattern(Activity activity, Callback callback) {
        super(activity, activity.getString(R.string.read_out_pattern), "");
        this.callback = callback;
    }

    @Override
    protected void loadAllSortedByLabel() {
        loadAll(MyDatabase.getInstance().getReadOutPatternIdAndNamePairs());
    }

    @Override
    protected void select(int id, String name) {
        callback.onSelect(id, name);
    }

    @Override
    protected void create() {
        // Adds a pattern named "new" with four empty fields, then reloads the list so it appears.
        MyDatabase.getInstance().createReadOutPattern("new", "", "", "", "");
        loadAllSortedByLabel();
    }

    @Override
    protected void delete(int id) {
        if (MyDatabase.getInstance().deleteReadOutPattern(id)) {
            loadAllSortedByLabel();
            // Deleting the pattern in use falls back to id -1 with the caller's default label, so
            // the caller never keeps a deleted id.
            if (id == callback.getReadOutPatternId()) {
                select(-1, callback.getDefaultString());
            }
        } else {
            Toast.makeText(getContext(), R.string.failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void edit(int id, TextView name_tv) {
        // The edit dialog hands back the new name, which is written into the row without a reload.
        EditReadOutPatternDialog dialog = new EditReadOutPatternDialog(getContext(), id, name -> name_tv.setText(name));
        dialog.show();
    }

    @Override
    protected void copy(int id) {
        // The list reloads so the copy appears as a new row.
        MyDatabase.getInstance().copyReadOutPattern(id);
        loadAllSortedByLabel();
    }

}
