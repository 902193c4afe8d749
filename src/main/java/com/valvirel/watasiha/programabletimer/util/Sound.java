/*
 * Plays, pauses and builds MediaPlayer objects for the timer's sounds. play and playMetronome
 * start a player only after checking the global SettingActivity.sound flag through required().
 * Each play and pause method does nothing for a null player, so a null returned by create can be
 * passed straight in. create prepares a player synchronously from a URI string, and the
 * resource-id overload first turns the id into an android.resource URI.
 */
package com.valvirel.watasiha.programabletimer.util;

import android.content.ContentResolver;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.valvirel.watasiha.programabletimer.SettingActivity;

import java.io.IOException;

public class Sound {
    /**
     * Goes through playIfNotNull, which seeks to the current position before start(), so after
     * pause() the sound resumes where it stopped.
     */
    public static void play(MediaPlayer mp, boolean ignoreSetting) {
        if (required(ignoreSetting)) {
            playIfNotNull(mp);
        }
    }

    /**
     * Seeks to 0 first, so each tick plays the clip from its beginning even if the previous tick
     * was cut short.
     */
    public static void playMetronome(MediaPlayer mp, boolean ignoreSetting) {
        if (required(ignoreSetting)) {
            if (mp != null) {
                mp.seekTo(0);
            }
            playIfNotNull(mp);
        }
    }

    private static void playIfNotNull(MediaPlayer mp) {
        if (mp != null) {
            mp.seekTo(mp.getCurrentPosition());
            mp.start();
        }
    }

    /**
     * Returns true only when SettingActivity.sound is true and ignoreSetting is false; for
     * example, sound on with ignoreSetting true gives false, so nothing plays.
     */
    private static boolean required(boolean ignoreSetting) {
        // trueの場合はサウンドを再生しない
        return (SettingActivity.sound == false || ignoreSetting == true) ? false : true;
    }

    public static void pause(MediaPlayer mp) {
        try {
            if (mp != null && mp.isPlaying()) {
                mp.pause();
            }

        } catch (Exception e) {
            mp.reset();
        }
    }

    /**
     * Returns null when uri is null, or when setup or prepare() throws; the exception is logged
     * and the player released.
     */
    public static MediaPlayer create(Context context, String uri, int stream, MediaPlayer.OnPreparedListener prepared, MediaPlayer.OnCompletionListener complete) {
        MediaPlayer mp = null;
        if (uri != null) {
            Uri uriObj = Uri.parse(uri);
            mp = new MediaPlayer();
            try {
                mp.setOnPreparedListener(prepared);
                mp.setOnCompletionListener(complete);
                mp.setDataSource(context, uriObj);
                // The stream type is set before prepare(), as MediaPlayer requires.
                mp.setAudioStreamType(stream);
                mp.setLooping(false);
                mp.prepare();
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
                mp.release();
                mp = null;
            }
        }
        return mp;
    }

    public static MediaPlayer create(Context context, int mediaId, int stream, MediaPlayer.OnPreparedListener prepared, MediaPlayer.OnCompletionListener complete) {
        return create(context, resourceToUri(context, mediaId).toString(), stream, prepared, complete);
    }

    public static Uri resourceToUri(Context context, int resID) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                context.getResources().getResourcePackageName(resID) + '/' +
                context.getResources().getResourceTypeName(resID) + '/' +
                context.getResources().getResourceEntryName(resID));
    }

}
