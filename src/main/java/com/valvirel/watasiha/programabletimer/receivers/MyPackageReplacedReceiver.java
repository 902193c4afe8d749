/*
 * After this app is updated, adds any missing database tables or columns, writes false to the
 * launch-page-list preference, resets alarms through SetAlarms and then opens MainActivity; other
 * actions are ignored.
 */
package com.valvirel.watasiha.programabletimer.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valvirel.watasiha.programabletimer.MainActivity;
import com.valvirel.watasiha.programabletimer.MyDatabase;
import com.valvirel.watasiha.programabletimer.myPreferences;

/**
 * to execute command at first app running after upgrading.<br>
 */
public class MyPackageReplacedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();

        MyDatabase.setFilesDirPath(context);
        if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(intentAction)) {
            MyDatabase.getInstance().createTablesOrColumnsIfNotExist();

            myPreferences.getInstance().writeIsLaunchPageList(context, false);
            // The action here is not boot, so the service recomputes finishing times as it does
            // after a clock change.
            new SetAlarms().setAlarmAndStopAppIfNotRunning(context, intentAction);
            Intent launchApp = new Intent(context , MainActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an Activity.
            launchApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchApp);

        }
    }
}
