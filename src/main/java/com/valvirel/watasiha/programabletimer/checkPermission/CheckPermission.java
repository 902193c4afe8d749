package com.valvirel.watasiha.programabletimer.checkPermission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runs a target at once when its permission is granted, or asks for the permission first and
 * runs the target from the activity's onRequestPermissionsResult when the user grants it.
 */
public class CheckPermission {
    private static final int REQUEST_CODE = 1001;
    private static CheckPermission instance;
    private CheckPermissionInterface target;

    private CheckPermission() {
    }

    public static CheckPermission getInstance() {
        if (instance == null) {
            instance = new CheckPermission();
        }
        return instance;
    }

    public void check(Activity activity, CheckPermissionInterface target) {
        if (ContextCompat.checkSelfPermission(activity, target.getPermission()) == PackageManager.PERMISSION_GRANTED) {
            target.onPermissionAllowed();
        } else {
            this.target = target;
            ActivityCompat.requestPermissions(activity, new String[]{target.getPermission()}, REQUEST_CODE);
        }
    }

    /**
     * A denied request drops the stored target without running it.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, int[] grantResults) {
        if (requestCode != REQUEST_CODE || target == null) {
            return;
        }
        CheckPermissionInterface allowed = target;
        target = null;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            allowed.onPermissionAllowed();
        }
    }
}
