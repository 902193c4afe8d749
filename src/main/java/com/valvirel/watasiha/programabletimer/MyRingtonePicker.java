/*
 * Launches the system ringtone picker and returns the picked URI as a string through a callback.
 * The host activity has to forward its onActivityResult here, because this class is not an
 * activity. That is when the callback set by show runs, and the last URI is kept for getUri.
 */
package com.valvirel.watasiha.programabletimer;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;

import java.util.Set;

public class MyRingtonePicker {
    private Uri mRtUri;
    /**
     * Matched in onActivityResult to recognize the picker's result.
     */
    private static final int REQUEST_CODE = 0;

    private Callback callback;

    public interface Callback {
        void execute(String value);
    }

    private void show(Activity activity) {
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALL);
        // TYPE_ALL lets the picker list alarms, notifications and ringtones together.
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    void show(Activity activity, Callback callback) {
        show(activity);
        // Storing the callback after launching is enough, because the result only arrives later
        // through onActivityResult.
        this.callback = callback;
    }

    Uri getUri() {
        return mRtUri;
    }

    protected void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // A cancelled picker or another request code is ignored, leaving mRtUri and callback
        // untouched.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                Set<String> keySet = bundle.keySet();
                for (String key : keySet) {
                    if (key.equals(RingtoneManager.EXTRA_RINGTONE_PICKED_URI)) {
                        this.mRtUri = (Uri) bundle.get(key);
                        String rtUri = null;
                        // A null picked URI, which the picker returns for silent, reaches the
                        // callback as null.
                        if (this.mRtUri != null) {
                            rtUri = this.mRtUri.toString();
                        }
                        if (callback != null) {
                            callback.execute(rtUri);
                        }
                        // Returns at the first matching key, so the callback runs at most once per
                        // result.
                        return;
                    }
                }
            }
        }
    }
}
