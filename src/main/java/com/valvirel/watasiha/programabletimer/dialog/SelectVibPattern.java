/*
 * Lets the user pick a vibration pattern from id and name pairs in MyDatabase and reports the
 * choice through Callback. It supports create, delete, edit and copy. A failed database call shows
 * a toast and leaves the list as it was.
 */
package com.valvirel.watasiha.programabletimer.dialog;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import com.valvirel.watasiha.programabletimer.MyDatabase;
import com.valvirel.watasiha.programabletimer.R;

public class SelectVibPattern extends DialogSelectItemSub {

    public interface Callback {
        void onSelect(int id, String name);
        /**
         * Receives the deleted id after every successful delete, so the caller can check whether
         * its own selection was removed.
         */
        void onDelete(int selected_id);
    }

    private final Callback callback;

    public SelectVibPattern(Context context, Callback callback) {
        super(context, context.getString(R.string.setting_vibration), "");
        this.callback = callback;
    }

    @Override
    protected void loadAllSortedByLabel() {
        loadAll(MyDatabase.getInstance().getVibPatternIdAndNamePairs());
    }

    @Override
    protected void select(int id, String name) {
        callback.onSelect(id, name);
    }

    @Override
    protected void create() {
        // The list reloads only when the new pattern was stored.
        if (MyDatabase.getInstance().createVibPattern()) {
            loadAllSortedByLabel();
        } else {
            Toast.makeText(getContext(), R.string.failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void delete(int id) {
        if (MyDatabase.getInstance().deleteVibPattern(id)) {
            // The list reloads before the caller is told, so the deleted row is already gone when
            // the caller reacts.
            loadAllSortedByLabel();
            callback.onDelete(id);
        } else {
            Toast.makeText(getContext(), R.string.failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void edit(int id, TextView name_tv) {
        // The edit dialog hands back the id, name and pattern, and they are stored here. Only a
        // successful update changes the row text, and the list is not reloaded.
        DialogEditVibPattern dialog = new DialogEditVibPattern(getContext(), id, (patternId, name, pattern) -> {
            if (MyDatabase.getInstance().updateVibPattern(patternId, name, pattern)) {
                name_tv.setText(name);
            } else {
                Toast.makeText(getContext(), "failed to update", Toast.LENGTH_SHORT).show();
            }
        });
        dialog.show();
    }

    @Override
    protected void copy(int id) {
        // The list reloads only when the copy was stored.
        if (MyDatabase.getInstance().copyVibPattern(getContext(), id)) {
            loadAllSortedByLabel();
        } else {
            Toast.makeText(getContext(), R.string.failed, Toast.LENGTH_SHORT).show();
        }
    }

}
