/*
 * Home-screen widget that shows one label per widget id, taken from MyDatabase, and opens
 * MainActivity, ListActivity or WidgetConfig when its views are tapped. A tap carries the widget
 * id and a command extra. updateAppearance sets the static mText and color from the database: a
 * white label when the linked list exists, red "deleted" otherwise. updateAppWidget reads those
 * statics, so they must be set just before each render. Removing a widget deletes its database
 * row.
 */
package com.valvirel.watasiha.programabletimer;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.RemoteViews;

import com.valvirel.watasiha.programabletimer.util.mUtility;

import java.util.ArrayList;

/**
 * Implementation of App Widget functionality.
 */
public class NewAppWidget extends AppWidgetProvider {

    public final static String UPDATE_LINK="updateLink";
    public final static String COMPRESS ="compress";
    public final static String START="start";
    /**
     * Shared by every widget instance and overwritten for each widget just before it is rendered.
     */
    public static int color =Color.WHITE;
    private static String mText="default text";
    private static String Tag ="widget";
    public final static String COMMAND ="commandWidget",CLICK_ACTION ="clickWidget";

    /**
     * Renders the widget from the current static mText and color, so updateAppearance must set
     * them first.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,int appWidgetId) {

        // Construct the RemoteViews object
        RemoteViews remoteV = new RemoteViews(context.getPackageName(), R.layout.new_app_widget);
        remoteV.setTextViewText(R.id.wButton,mText);
        remoteV.setTextColor(R.id.wButton, color);
        setIntents(context,remoteV,appWidgetId);

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, remoteV);
    }

    public static void setIntents(Context context,RemoteViews remoteV,int appWidgetId) {
        setIntent(context,remoteV,appWidgetId,R.id.wButton,MainActivity.class, START);
        setIntent(context,remoteV,appWidgetId,R.id.compress,ListActivity.class, COMPRESS);
        setIntent(context,remoteV,appWidgetId,R.id.update_link, WidgetConfig.class, UPDATE_LINK);
    }

    private static void setIntent(Context context, RemoteViews remoteV, int appWidgetId,int viewId,Class activityClass, String command) {
        Intent intent=new Intent(context,activityClass);
        intent.setAction(CLICK_ACTION);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,appWidgetId);
        intent.putExtra(COMMAND, command);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // The widget id is the request code, so each widget gets its own PendingIntent. The three
        // views of one widget also stay distinct because their intents target different activity
        // classes.
        PendingIntent pendingIntent=PendingIntent.getActivity(context,appWidgetId,intent, mUtility.getPendingIntentFlag());
        remoteV.setOnClickPendingIntent(viewId, pendingIntent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Sets the database's file path before any database access in this receiver.
        MyDatabase.setFilesDirPath(context);
        ArrayList<Integer> widgetIds=MyDatabase.getInstance().getWidgetIds();
        // Only widgets known to the database are redrawn; other ids are left as they are.
        for (int i : appWidgetIds) {
            if(widgetIds.contains(i))
                updateAppearance(context,i);
        }
    }

    public static void updateAppearance(Context context, int appWidgetID){
        ContentValues cv= MyDatabase.getInstance().getValues(appWidgetID);
        String label=cv.getAsString("label");
        if(cv.getAsBoolean("exist")) {//リンクしているリストが存在する時
            mText =label;
            color = Color.WHITE;
        }
        else{//リンクしているリストが消えている時
            mText ="deleted";
            color = Color.RED;
        }
        AppWidgetManager appWidgetManager=AppWidgetManager.getInstance(context);
        updateAppWidget(context, appWidgetManager, appWidgetID);
    }

    /**
     * Redraws every placed widget of this provider, each from its own database row.
     */
    public static void updateAppearance(Context context){
        AppWidgetManager appWidgetManager=AppWidgetManager.getInstance(context);
        int widgetIds[]=appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(),NewAppWidget.class.getName()));
        for (int widgetId : widgetIds) {
            NewAppWidget.updateAppearance(context,widgetId);
        }
    }

    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onDisabled(Context context) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass call comes first so the standard update and delete callbacks are
        // dispatched. A deleted widget's database row is then removed; with no id extra,
        // INVALID_APPWIDGET_ID is passed instead.
        super.onReceive(context, intent);

        MyDatabase.setFilesDirPath(context);
        if(AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(intent.getAction())) {
            int widgetId=intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            MyDatabase.getInstance().deleteWidget(widgetId);
        }
    }
}
