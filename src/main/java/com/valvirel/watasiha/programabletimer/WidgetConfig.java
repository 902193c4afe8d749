/*
 * Activity that links a home-screen widget to a timer list. It opens in one of two cases. While a
 * new widget is being placed, it must return RESULT_OK with the widget id. From a widget click
 * carrying CLICK_ACTION, it relinks an existing widget. In both cases it shows one button for each
 * timer list in the current category, read from MyDatabase and rebuilt on resume and whenever
 * CategoryOperator changes the category.
 */
package com.valvirel.watasiha.programabletimer;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RemoteViews;

import java.util.ArrayList;

public class WidgetConfig extends AdActivity {
    private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    private CategoryOperator categoryOperator;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // Set before anything else, so that leaving the screen any way other than through register
        // reports a cancel and the host drops the new widget.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.widget_config);
        MyDatabase.setFilesDirPath(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing or invalid widget id closes the screen.
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
                Log.v("TEST",
                        "AppWidgetExampleConfigure#onCreate():" +
                                "mAppWidgetId=" + mAppWidgetId + "(INVALID_APPWIDGET_ID)");
                finish();
            } else {
                Log.v("TEST",
                        "AppWidgetExampleConfigure#onCreate():" +
                                "mAppWidgetId=" + mAppWidgetId);
            }
        } else {
            Log.v("TEST",
                    "AppWidgetExampleConfigure#onCreate():" +
                            "no extras");
            finish();
        }


        // CategoryOperator reports category switches through this callback, which rebuilds the
        // list buttons.
        categoryOperator = new CategoryOperator(this, new CategoryOperator.Callback() {
            @Override
            public void repaintOnUpdateCurrentCategory() {
                loadCurrentCategoryItems();
            }
        });
        categoryOperator.setView(this, null);

        findViewById(R.id.write_review).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" +
                                getPackageName()));
                startActivity(intent);
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        loadCurrentCategoryItems();
    }

    private void loadCurrentCategoryItems() {
        LinearLayout timerList = findViewById(R.id.timer_lists);
        // Old buttons are cleared first, so repeated calls from onResume and category changes
        // don't duplicate them.
        timerList.removeAllViews();
        int categoryId = MyDatabase.getInstance().getCurrentCategoryId();
        ArrayList<Pair<Integer, String>> idAndLabels = MyDatabase.getInstance().getListIdAndLabelPairs(categoryId);
        for (Pair<Integer, String> idAndLabel : idAndLabels) {
            addButton(timerList, idAndLabel);
        }
    }

    private void addButton(LinearLayout timerList, Pair<Integer, String> idAndLabel) {
        Button button = new Button(this);
        button.setText("" + idAndLabel.second);
        timerList.addView(button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The launch intent's action decides the mode: a widget-click launch relinks and
                // closes, and any other launch registers the widget this screen was opened for.
                if (NewAppWidget.CLICK_ACTION.equals(getIntent().getAction())) {
                    updateLink(idAndLabel.first);
                    finish();
                } else {
                    register(mAppWidgetId, idAndLabel.first);
                }
            }
        });
    }

    private void updateLink(int listId) {
        Intent intent = getIntent();
        String action = intent.getAction();
        String command = intent.getStringExtra(NewAppWidget.COMMAND);
        // Acts only when both the action and the UPDATE_LINK command match; otherwise the caller
        // just closes the screen with nothing changed.
        if (NewAppWidget.CLICK_ACTION.equals(action)
                && NewAppWidget.UPDATE_LINK.equals(command)) {
            int widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
            MyDatabase.getInstance().updateLink(widgetId, listId);
            NewAppWidget.updateAppearance(this, widgetId);
        }
    }

    /**
     * Stores the widget-to-list link, attaches the widget's intents and refreshes its look, then
     * returns the widget id with RESULT_OK.
     */
    private void register(int widgetId, int listId) {
        MyDatabase.getInstance().registerWidget(widgetId, listId);
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.new_app_widget);
        NewAppWidget.setIntents(this, views, widgetId);
        NewAppWidget.updateAppearance(this, mAppWidgetId);
        Intent i = new Intent();
        i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each touch goes to CategoryOperator first and is still dispatched normally afterwards,
        // whatever CategoryOperator does with it.
        categoryOperator.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
