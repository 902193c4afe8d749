/*
 * Puts a category switcher into the action bar: the current category's name, underlined, between
 * the names of the categories one position before and after it in MyDatabase. Tapping opens
 * SelectCategory to pick, rename or delete categories. Horizontal swipes, fed in through
 * dispatchTouchEvent, step to a neighbouring category. Category switches go through
 * updateCurrentCategory, which repaints and relabels only when MyDatabase reports a change.
 * showCategoryChanger reuses the same dialog to move one or more lists into another category.
 */
package com.valvirel.watasiha.programabletimer;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.text.HtmlCompat;

import com.valvirel.watasiha.programabletimer.Timer.TimerService;
import com.valvirel.watasiha.programabletimer.dialog.SelectCategory;

import java.util.HashSet;
import java.util.Set;

public class CategoryOperator implements SimpleGestureFilter.SimpleGestureListener {
    private TextView currentView;
    private TextView previousView;
    private TextView nextView;
    private LinearLayout rootView;
    private Callback callback;

    /**
     * Null until setView has built the custom view.
     */
    public LinearLayout getRootView() {
        return rootView;
    }

    private void setText(String s) {
        // The name, escaped so it shows as typed, is parsed as HTML inside <u>, so it is shown
        // underlined.
        currentView.setText(HtmlCompat.fromHtml("<u>" + TextUtils.htmlEncode(s) + "</u>", HtmlCompat.FROM_HTML_MODE_COMPACT));
        updatePreviousNextText();
    }

    private void updatePreviousNextText() {
        // Neighbours are looked up at the current position minus and plus one. What appears past
        // either end is whatever getCategoryNameByPosition returns for that position.
        int currentPosition = MyDatabase.getInstance().getCurrentCategoryPosition();
        String previousName = MyDatabase.getInstance().getCategoryNameByPosition(currentPosition - 1);
        String nextName = MyDatabase.getInstance().getCategoryNameByPosition(currentPosition + 1);
        previousView.setText(previousName);
        nextView.setText(nextName);
    }

    interface Callback {
        void repaintOnUpdateCurrentCategory();
    }

    public CategoryOperator(Activity activity, Callback callback) {
        // The gesture filter is built here, so dispatchTouchEvent works even before or without
        // setView.
        detector = new SimpleGestureFilter(activity, this);
        this.callback = callback;
    }

    void setView(AppCompatActivity activity, TimerService timerService) {
        ActionBar actionBar = activity.getSupportActionBar();
        // Without a support action bar nothing is built and the three TextViews stay null, so
        // later setText calls would fail.
        if (actionBar == null) {
            return;
        }
        rootView = new LinearLayout(activity);
        rootView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Inflating with rootView as the parent attaches the layout and returns rootView, so the
        // click listener below covers the whole custom view.
        View categoryView = LayoutInflater.from(activity).inflate(R.layout.category_on_actionbar, rootView);
        currentView = categoryView.findViewById(R.id.current);
        previousView = categoryView.findViewById(R.id.previous);
        nextView = categoryView.findViewById(R.id.next);
        // Showing only the custom view replaces the title and the other default action bar
        // contents.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(rootView);
        Pair<Integer, String> idAndNamePair = MyDatabase.getInstance().getCurrentCategoryIdAndName();
        setText(idAndNamePair.second);

        categoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SelectCategory(activity, timerService, new SelectCategory.Callback() {
                    @Override
                    public void onSelected(int id, String name) {
                        updateCurrentCategory(id, name);
                    }

                    @Override
                    public void onCurrentCategoryDeleted(int id, String name) {
                        // When the current category is deleted, the dialog passes the category
                        // that takes its place.
                        updateCurrentCategory(id, name);
                    }

                    @Override
                    public void onCurrentCategoryRenamed(String name) {
                        setText(name);
                    }

                    @Override
                    public String getDialogTitle() {
                        return activity.getString(R.string.select_category);
                    }

                    @Override
                    public void onDismiss() {
                        // The neighbour labels are refreshed on dismiss, because categories may
                        // have been added, renamed or removed in the dialog.
                        updatePreviousNextText();
                    }
                }).show();
            }
        });
    }

    void updateCurrentCategory(int id, String name) {
        // If the database reports no change, nothing is repainted and the label stays as it is.
        if (MyDatabase.getInstance().updateCurrentCategory(id)) {
            callback.repaintOnUpdateCurrentCategory();
            setText(name);
        }
    }

    void showCategoryChanger(Activity activity, TimerService timerService, int id) {
        Set<Integer> listIdSet = new HashSet<>();
        listIdSet.add(id);
        showCategoryChanger(activity, timerService, listIdSet);
    }

    void showCategoryChanger(Activity activity, TimerService timerService, Set<Integer> listIdSet) {
        new SelectCategory(activity, timerService, new SelectCategory.Callback() {
            @Override
            public void onSelected(int idNewCategory, String name) {
                Set<Integer> failedIdSet = new HashSet<>();
                // Each list is moved on its own; ids whose move fails are collected and shown in
                // one dialog.
                for (int idList : listIdSet) {
                    if (!MyDatabase.getInstance().changeCategory(idList, idNewCategory)) {
                        failedIdSet.add(idList);
                    }
                }
                MyDatabase.getInstance().showListNamesInDialog(activity, activity.getString(R.string.failed), failedIdSet);

                // Repaints even if some moves failed; the current category itself is not changed
                // here.
                callback.repaintOnUpdateCurrentCategory();
            }

            @Override
            public void onCurrentCategoryDeleted(int id, String name) {
                updateCurrentCategory(id, name);
            }

            @Override
            public void onCurrentCategoryRenamed(String name) {
                setText(name);
            }

            @Override
            public String getDialogTitle() {
                return activity.getString(R.string.change_category);
            }

            @Override
            public void onDismiss() {
                updatePreviousNextText();
            }
        }).show();
    }

    private SimpleGestureFilter detector;

    public void dispatchTouchEvent(MotionEvent event) {
        detector.setMode(SimpleGestureFilter.MODE_TRANSPARENT);
        detector.onTouchEvent(event);
    }

    @Override
    public void onSwipe(int direction) {
        switch (direction) {
            // Vertical swipes are ignored.
            case SimpleGestureFilter.SWIPE_DOWN:
                break;
            // A left swipe goes to the next position and a right swipe to the previous one.
            case SimpleGestureFilter.SWIPE_LEFT:
                selectNextCategory();
                break;
            case SimpleGestureFilter.SWIPE_RIGHT:
                selectPreviousCategory();
                break;
            case SimpleGestureFilter.SWIPE_UP:
                break;

        }
    }

    private void selectPreviousCategory() {
        int currentPosition = MyDatabase.getInstance().getCurrentCategoryPosition();
        // Position 0 is the first category, so there is nothing before it.
        if (currentPosition == 0) {
            return;
        }
        Pair<Integer, String> idAndName = MyDatabase.getInstance().getCategoryIdAndNamePair(currentPosition - 1);
        updateCurrentCategory(idAndName.first, idAndName.second);
    }

    private void selectNextCategory() {
        int currentPosition = MyDatabase.getInstance().getCurrentCategoryPosition();
        // At the last position, given by getCategoryMaxPosition, there is no next category.
        if (currentPosition == MyDatabase.getInstance().getCategoryMaxPosition()) {
            return;
        }
        Pair<Integer, String> idAndName = MyDatabase.getInstance().getCategoryIdAndNamePair(currentPosition + 1);
        updateCurrentCategory(idAndName.first, idAndName.second);
    }

    @Override
    public void onDoubleTap() {

    }
}
