/*
 * Shows a full-screen dialog for picking background music from external storage. It reads and
 * changes the shared Explore state, so the last folder visited carries over to the next dialog.
 * onPermissionAllowed opens the dialog and lists the current folder, and each row click either
 * opens a folder or reports a file and closes. The callback receives one of three things: a file
 * path relative to the storage root, an absolute folder path for random play, or the text of the
 * no_bgm string.
 */
package com.valvirel.watasiha.programabletimer.dialog.SdCardExplore;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.util.Consumer;

import com.valvirel.watasiha.programabletimer.EditingActivity;
import com.valvirel.watasiha.programabletimer.R;
import com.valvirel.watasiha.programabletimer.checkPermission.CheckPermissionInterface;
import com.valvirel.watasiha.programabletimer.util.mFile;

import java.io.File;
import java.util.ArrayList;

public class ExploreView implements CheckPermissionInterface {

    private Activity activity;

    private Dialog dialog;
    /**
     * Position in the array of storage volumes; changeStorage advances it before use, so the first
     * press selects the second volume.
     */
    private int currentStorageIndex = 0;
    private Consumer<String> callback;

    /**
     * Listeners are bound once here, before the dialog is ever shown; the callback is stored after
     * them but is only read from clicks.
     */
    public ExploreView(Activity activity, String title, Consumer<String> callback) {
        this.activity = activity;
        dialog = new Dialog(this.activity);
        dialog.setContentView(R.layout.explore);
        dialog.setTitle(title);
        setListener();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.callback = callback;
    }

    private void show() {
        dialog.show();
        Explore explore = Explore.getInstance();
        ArrayList<String> path_vec = explore.getDirectoriesAndFiles(explore.getCurrentPath());
        refresh_view(path_vec);
        setChangeStorageButtonVisibility();
    }

    /**
     * The switch button only appears when more than one storage volume is reported.
     */
    private void setChangeStorageButtonVisibility() {
        File[] storages = mFile.getInstance().getExternalFilesDir(activity);
        Button changeStorageButton = dialog.findViewById(R.id.changeStorage);
        if (storages.length == 1) {
            changeStorageButton.setVisibility(View.GONE);
        } else {
            changeStorageButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Cycles round the volumes, e.g. with two volumes the index goes 0, 1, 0. The folder opened is
     * the part of the volume's app files path before the package name. A null entry for that
     * volume only shows a toast.
     */
    private void changeStorage() {
        Explore explore = Explore.getInstance();
        File[] storages = mFile.getInstance().getExternalFilesDir(activity);
        currentStorageIndex++;
        currentStorageIndex %= storages.length;
        if (storages.length > 1) {
            if (storages[currentStorageIndex] != null) {
                String path = storages[currentStorageIndex].getAbsolutePath();
                String enviromentPath = path.split(activity.getPackageName())[0];
                explore.setCurrent_path(enviromentPath);
                ArrayList<String> path_vec = explore.getDirectoriesAndFiles(explore.getCurrentPath());
                refresh_view(path_vec);
            } else {
                Toast.makeText(activity, "no other storage", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void setListener() {
        dialog.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Explore explore = Explore.getInstance();
                ArrayList<String> path_vec = explore.back();
                refresh_view(path_vec);
            }
        });

        dialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Tapping the path header picks the whole current folder, but only when the dialog was
        // opened from EditingActivity; elsewhere the tap does nothing.
        dialog.findViewById(R.id.current_path).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity instanceof EditingActivity) {
                    callback.accept(Explore.getInstance().getCurrentPath());
                    dialog.dismiss();
                }
            }
        });

        dialog.findViewById(R.id.changeStorage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeStorage();
            }
        });
    }

    /**
     * For EditingActivity the list opens with a no-music row, then a row that picks the current
     * folder for random play.
     */
    private void addViewForRandomPlay() {
        if (activity instanceof EditingActivity) {
            addNone();
            TextView textView = new TextView(activity);
            textView.setPadding(0, 20, 0, 20);
            textView.setText(R.string.random_play_in_this_folder);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.accept(Explore.getInstance().getCurrentPath());
                    dialog.dismiss();
                }
            });
            ((LinearLayout)dialog.findViewById(R.id.paths)).addView(textView);
        }
    }

    /**
     * Reports the no_bgm string itself as the selection, so the receiver has to compare against
     * that text.
     */
    private void addNone() {
        TextView textView = new TextView(activity);
        textView.setPadding(0, 20, 0, 20);
        textView.setText(R.string.no_bgm);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.accept(dialog.getContext().getString(R.string.no_bgm));
                dialog.dismiss();
            }
        });
        ((LinearLayout)dialog.findViewById(R.id.paths)).addView(textView);
    }

    /**
     * Rebuilds the whole list each time, in this order: header text, cleared rows, the
     * EditingActivity rows, then one row per path in the order given.
     */
    private void refresh_view(final ArrayList<String> path_vec) {
        refreshCurrentPath();
        LinearLayout layout = dialog.findViewById(R.id.paths);
        layout.removeAllViews();
        addViewForRandomPlay();
        for (final String path : path_vec) {
            layout.addView(getPathView(path));
        }

    }

    private View getPathView(final String path) {
        TextView path_view = new TextView(activity);
        path_view.setPadding(0, 20, 0, 20);
        // The label drops the current folder prefix, so with current folder "/x/Music" the entry
        // "/x/Music/a.mp3" shows "/a.mp3".
        path_view.setText(path.replace(Explore.getInstance().getCurrentPath(), ""));
        path_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The disk is checked at click time. A file closes the dialog with its
                // storage-relative path, and anything else is treated as a folder and opened.
                if (new File(path).isFile()) {
                    String relativePath = Explore.getInstance().getRelativePath(path);
                    callback.accept(relativePath);
                    dialog.dismiss();
                } else {
                    ArrayList<String> path_vec = Explore.getInstance().jumpTo(path);
                    refresh_view(path_vec);
                }
            }
        });
        return path_view;
    }

    private void refreshCurrentPath() {
        TextView current_path = dialog.findViewById(R.id.current_path);
        current_path.setText(Explore.getInstance().getCurrentPath());
    }

    /**
     * show is private, so this callback, reached once the read permission is granted, is the only
     * way the dialog opens.
     */
    @Override
    public void onPermissionAllowed() {
        show();
    }

    @Override
    public String getPermission() {
        return Manifest.permission.READ_EXTERNAL_STORAGE;
    }
}
