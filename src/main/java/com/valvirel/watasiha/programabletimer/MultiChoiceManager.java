/*
 * Tracks a multi-selection of lists in the host ListActivity and the actions run on it. Taps
 * arrive through onTargetTapped, which toggles an id and its row view in two parallel sets. The
 * first selection swaps the action bar for an inflated bar of buttons, and emptying the selection
 * restores the default bar. The button bar is built once and reused. Its handlers delete, copy or
 * recategorize the selected ids through MyDatabase and the activity, then reload the lists. Use
 * clear to drop everything, since it also resets each row's highlight.
 */
package com.valvirel.watasiha.programabletimer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvirel.watasiha.programabletimer.Timer.TimerService;

import java.util.HashSet;
import java.util.Set;

public class MultiChoiceManager {

    /**
     * Ids of the selected lists, created on first use by getSelected, so reads through that getter
     * never see null.
     */
    private Set<Integer> selected;
    /**
     * Row views highlighted for the current selection, kept alongside the ids so clear can
     * un-highlight them without looking them up.
     */
    private Set<View> selectedViews;
    /**
     * Bar that replaces the action bar while something is selected; it is built on the first
     * selection and reused on every later one.
     */
    private LinearLayout rootView;
    private ListActivity listActivity;
    /**
     * Stays null until initRootView runs, which is why updateCountView checks it.
     */
    private TextView countView;

    public MultiChoiceManager(ListActivity listActivity) {
        this.listActivity = listActivity;
    }

    boolean noItemsSelected() {
        return getSelected().size() == 0;
    }

    /**
     * A second tap on a selected id deselects it, so the same handler serves both directions.
     */
    void onTargetTapped(int id, View itemView) {
        if (getSelected().contains(id)) {
            remove(id, itemView);
        } else {
            add(id, itemView);
        }
    }

    private Set<Integer> getSelected() {
       if (selected == null) {
           selected = new HashSet<>();
       }
       return selected;
    }

    private Set<View> getSelectedViews() {
        if (selectedViews == null) {
            selectedViews = new HashSet<>();
        }
        return selectedViews;
    }

    private void add(int id, View itemView) {
        this.getSelected().add(id);
        this.getSelectedViews().add(itemView);
        // A size of 1 right after adding means this was the first item, so the selection bar is
        // shown only on the transition from empty.
        if (this.getSelected().size() == 1) {
            this.startMultiChoiceMode();
        }
        setSelectedAppearance(itemView);
        // Runs after startMultiChoiceMode so that on the first add countView already exists and
        // shows 1.
        updateCountView();
    }

    private void remove(int id, View itemView) {
        this.getSelected().remove(id);
        this.getSelectedViews().remove(itemView);
        // Removing the last id restores the default action bar; removing an id that was not
        // selected leaves both sets as they were.
        if (getSelected().isEmpty()) {
            this.endMultiChoiceMode();
        }
        setReleasedAppearance(itemView);
        updateCountView();
    }

    void clear() {
        // Highlights are reset before the sets are emptied, because the views can only be reached
        // through selectedViews.
        for (View v : this.getSelectedViews()) {
            setReleasedAppearance(v);
        }
        this.getSelected().clear();
        this.getSelectedViews().clear();
        this.endMultiChoiceMode();
    }

    private void setSelectedAppearance(View itemView) {
        itemView.setBackgroundColor(Color.argb(255, 0, 255, 125));
    }

    private void setReleasedAppearance(View itemView) {
        // Color.alpha(0) yields 0, so the background becomes fully transparent.
        itemView.setBackgroundColor(Color.alpha(0));
    }

    private void startMultiChoiceMode() {
        // The first entry into multi-choice mode builds the bar and countView; later entries reuse
        // them.
        if (rootView == null) {
            initRootView();
        }
        listActivity.setToActionBar(rootView);
    }

    private void endMultiChoiceMode() {
        listActivity.setActionBarDefaultView();
    }

    private void updateCountView() {
        if (countView != null) {
            countView.setText("" + getSelected().size());
        }
    }

    private void initRootView() {
        rootView = new LinearLayout(listActivity);
        rootView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        LayoutInflater inflater = LayoutInflater.from(listActivity);
        View v = inflater.inflate(R.layout.multichoice, rootView);

        // Index 1 of getCompoundDrawables is the top drawable, so each of the four buttons gets
        // the same tint on its top icon.
        countView = v.findViewById(R.id.selectedCount);
        ((TextView) v.findViewById(R.id.cancel)).getCompoundDrawables()[1]
                .setColorFilter(0xccffffff, PorterDuff.Mode.SRC_IN);
        ((TextView)v.findViewById(R.id.delete)).getCompoundDrawables()[1]
                .setColorFilter(0xccffffff, PorterDuff.Mode.SRC_IN);
        ((TextView)v.findViewById(R.id.copy)).getCompoundDrawables()[1]
                .setColorFilter(0xccffffff, PorterDuff.Mode.SRC_IN);
        ((TextView)v.findViewById(R.id.changeCategory)).getCompoundDrawables()[1]
                .setColorFilter(0xccffffff, PorterDuff.Mode.SRC_IN);

        //cancel
        v.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel drops the whole selection and restores the default action bar.
                clear();
            }
        });

        //delete
        v.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(listActivity)
                        .setTitle(R.string.delete_list_dialog_title)
                        .setMessage(selected.size() + " items ok?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Deleting has to come before clear, because deleteSelected
                                // iterates the selected ids that clear empties.
                                deleteSelected();
                                clear();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        })
                        .show();
            }
        });

        //copy
        v.findViewById(R.id.copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                copySelected();
                clear();
            }
        });

        //changeCategory
        v.findViewById(R.id.changeCategory).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike delete and copy, this does not clear the selection; the set itself is
                // handed to the activity.
                changeCategoryOfSelected();
            }
        });
    }

    private void deleteSelected() {
        // Without a service nothing is deleted. When this is called from the dialog, clear still
        // runs afterwards.
        TimerService timerService = listActivity.getTimerService();
        if (timerService == null) {
            return;
        }
        
        Set<Integer> errorIds = new HashSet<>();
        int currentListId = MyDatabase.getInstance().getCurrentListId();
        for (Integer id : selected) {
            // The list currently loaded is deleted only while the timer executor is idle;
            // otherwise a toast explains why and its id is counted as failed.
            if (id == currentListId) {
                if (timerService.isExecutorIdling()) {
                    if (!MyDatabase.getInstance().deleteList(id, listActivity.getTimerService())) {
                        errorIds.add(id);
                    }
                } else {
                    Toast.makeText(listActivity, R.string.running_timer_was_not_deleted, Toast.LENGTH_LONG).show();
                    errorIds.add(id);
                }
            } else {
                if (!MyDatabase.getInstance().deleteList(id, listActivity.getTimerService())) {
                    errorIds.add(id);
                }
            }
        }
        // Ids that could not be deleted are reported by name under the failed title. The list view
        // is then reloaded from the current category in position order.
        MyDatabase.getInstance().showListNamesInDialog(this.listActivity,listActivity.getString(R.string.failed), errorIds);
        this.listActivity.loadCurrentCategoryListsSortedByPosition();
    }

    private void copySelected() {
        Set<Integer> errorIds = new HashSet<>();
        for (Integer id: this.selected) {
            // A failing copy is recorded rather than stopping the loop, so one bad list does not
            // block the rest.
            if (!MyDatabase.getInstance().copyList(id)) {
                errorIds.add(id);
            }
        }
        MyDatabase.getInstance().showListNamesInDialog(this.listActivity, listActivity.getString(R.string.failed), errorIds);
        this.listActivity.loadCurrentCategoryListsSortedByPosition();
    }

    private void changeCategoryOfSelected() {
        this.listActivity.showCategoryChanger(this.selected);
    }
}
