/*
 * A lazily created singleton that builds media players for ringtone URIs through Sound.create. It
 * also turns a stored URI string into a display title, giving "None" for an empty or unresolved
 * value.
 */
package com.valvirel.watasiha.programabletimer;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.valvirel.watasiha.programabletimer.util.Sound;

public class MyRingtone {

    private static MyRingtone instance;

    public static MyRingtone getInstance() {
        if (instance == null) {
            instance = new MyRingtone();
        }
        return instance;
    }

    public MediaPlayer create(Context context, String ringtoneUriString, int StreamType, MediaPlayer.OnPreparedListener listener) {
        return Sound.create(context, ringtoneUriString, StreamType, listener, null);
    }

    String getTitle(Context context, String ringtoneUriString) {
        // Null and "" both mean no sound, so the empty default written by the editor's long press
        // shows as "None".
        if (ringtoneUriString == null || ringtoneUriString.equals("")) {
            return "None";
        }

        final Uri uri = Uri.parse(ringtoneUriString);
        return getTitle(context, uri);
    }

    private String getTitle(Context context, Uri ringtoneUri) {
        Ringtone r = RingtoneManager.getRingtone(context, ringtoneUri);
        // RingtoneManager returns null when it cannot make a ringtone for the URI, and that case
        // also maps to "None".
        if (r == null) {
            return "None";
        }
        return r.getTitle(context);
    }
}
