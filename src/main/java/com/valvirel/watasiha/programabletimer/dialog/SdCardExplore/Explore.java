/*
 * Keeps the folder being browsed in one shared instance and lists its subfolders and audio files,
 * moving up one level or into a chosen folder on request. Browsing starts in Music under external
 * storage if that folder exists, otherwise at the storage root.
 */
package com.valvirel.watasiha.programabletimer.dialog.SdCardExplore;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

class Explore {
    private static Explore instance = null;
    private String current_path;

    private Explore() {
        current_path = Environment.getExternalStorageDirectory().getPath() + "/Music";
        if (!new File(current_path).exists()) {
            current_path = Environment.getExternalStorageDirectory().getPath();
        }
    }

    public static Explore getInstance() {
        if (instance == null) instance = new Explore();
        return instance;
    }

    public void setCurrent_path(String path) {
        current_path = path;
    }

    String getCurrentPath() {
        return current_path;
    }

    /**
     * Returns the full paths of subfolders and of files with an accepted extension, sorted as
     * strings, so folders and files are mixed alphabetically. A missing or unreadable folder gives
     * an empty list.
     */
    ArrayList<String> getDirectoriesAndFiles(String path) {
        ArrayList<String> path_vec = new ArrayList<String>();
        File file = new File(path);
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) path_vec.add(f.getPath());
                else if (f.isFile() && endsWithAvailableExtension(f.getName())) path_vec.add(f.getPath());
            }
        }
        Collections.sort(path_vec);

        return path_vec;
    }

    /**
     * At the storage root the path stays put, so back cannot climb above it; otherwise the last
     * segment is dropped, e.g. "/a/b/c" becomes "/a/b".
     */
    private String getPreviousPath() {
        if (current_path.equals(Environment.getExternalStorageDirectory().getAbsolutePath()))
            return current_path;

        String buf[] = current_path.split("/");
        String out[] = new String[buf.length - 1];
        for (int i = 0; i < out.length; i++) {
            out[i] = buf[i];
        }
        return TextUtils.join("/", out);
    }

    ArrayList<String> back() {
        current_path = getPreviousPath();
        return getDirectoriesAndFiles(current_path);
    }

    ArrayList<String> jumpTo(String path) {
        current_path = path;
        return getDirectoriesAndFiles(path);
    }

    /**
     * Removes the storage root wherever it occurs, so a file under the root becomes a path
     * starting with "/".
     */
    public String getRelativePath(String path) {
        return path.replace(Environment.getExternalStorageDirectory().getAbsolutePath(), "");
    }

    /**
     * The match is case sensitive and needs the dot, so both "song.MP3" and a file named just
     * "mp3" are rejected.
     */
    boolean endsWithAvailableExtension(final String file_name) {
        final String[] ext = { "mp3", "3gp", "mp4", "m4a", "aac", "flac", "gsm", "mid", "ota", "imy", "mkv", "wav", "ogg" };
        for (int i = 0; i < ext.length; i++) {
            if (file_name.endsWith("." + ext[i])) return true;
        }
        return false;
    }
}
