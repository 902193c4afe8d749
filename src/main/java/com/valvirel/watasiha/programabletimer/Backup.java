/*
 * Singleton that copies the app's task database file to and from the folder
 * Android/data/<package>/files/backup/ on external storage. create runs the copy into the backup
 * folder on an AsyncTask behind a non-cancelable progress dialog, then shows the folder path. load
 * looks for tasks.db in that folder, copies it over the path MyDatabase reports, shows a toast and
 * calls Callback.onLoadBackup. makeDir creates the folder that the copy in create writes into.
 */
package com.valvirel.watasiha.programabletimer;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.valvirel.watasiha.programabletimer.util.mFile;

import java.io.File;
import java.util.ArrayList;

// backup directory = /storage/emulated/0/Android/data/your.package.name/files/backup/
public class Backup {
    private static Backup instance;


    private Backup() {
    }

    /**
     * The single instance is created lazily on the first call.
     */
    public static Backup getInstance() {
        if (instance == null) {
            instance = new Backup();
        }
        return instance;
    }

    /**
     * Rebuilt by loadSourceFileName on every create. It holds file names inside the backup folder.
     */
    private ArrayList<String> sourceFileNames;

    private String getDir(Context context) {
        // The path ends with a slash so file names can be appended directly, as loadFile and
        // CreateBackup do.
        String path = "/Android/data/" + context.getPackageName() + "/files/backup/";
        return Environment.getExternalStorageDirectory().getAbsolutePath() + path;
    }

    void makeDir(Context context) {
        String dir = getDir(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // lets the system create the app-specific external directories
            context.getExternalFilesDirs(null);
        }
        // The trailing slash is stripped before mkdirs, which creates any missing parent folders.
        File file = new File(dir.substring(0, dir.length() - 1));
        if (!file.exists())
            file.mkdirs();
    }

    private void loadSourceFileName() {
        sourceFileNames = new ArrayList<>();
        sourceFileNames.add("tasks.db");
    }

    void load(Context context, Callback callback) {
        // If the folder is missing or holds no tasks.db, a dialog names the expected folder and
        // the callback is not called.
        if (!backupFileExists(context)) {
            new AlertDialog.Builder(context)
                    .setMessage(context.getString(R.string.backup_not_found, getDir(context)))
                    .create().show();
        } else {
            File f = new File(getDir(context));
            // Only tasks.db is restored; other files in the folder are ignored.
            for (File file : f.listFiles()) {
                if (file.getName().equals("tasks.db")) {
                    loadFile(context, file.getName());
                }
            }
            Toast.makeText(context, "succeed loading backup", Toast.LENGTH_LONG).show();
            // The callback is called on the caller's thread right after the copy, so the caller
            // can reload from the restored file.
            callback.onLoadBackup();
        }
    }

    private boolean backupFileExists(Context context) {
        File f = new File(getDir(context));
        File[] files = f.listFiles();
        // listFiles returns null when the folder does not exist or is not a directory.
        if (files == null || files.length == 0) {
            return false;
        }
        for (File file : files) {
            if (file.getName().equals("tasks.db")) {
                return true;
            }
        }
        return false;
    }

    private void loadFile(Context context, String fileName) {
        String sourceFile = getDir(context) + fileName;
        // The backup file overwrites the live database file at the path MyDatabase reports.
        mFile.getInstance().copy(sourceFile, getDatabaseFilesPath(context));
    }

    public void create(Context context) {
        new CreateBackup(context).execute();
    }

    private class CreateBackup extends AsyncTask<String, Void, Void> {
        private ProgressDialog progressDialog;
        private Context context;

        CreateBackup(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("creating...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(String... strings) {
            loadSourceFileName();
            for (String sourceFileName : sourceFileNames) {
                // Each listed name copies the same database file; the name only sets the
                // destination file.
                String sourcePath = getDatabaseFilesPath(context);
                String destinationPath = getDir(context) + sourceFileName;
                mFile.getInstance().copy(sourcePath, destinationPath);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the UI thread after doInBackground has finished the copy, so the dialog
            // appears only once the file is written.
            progressDialog.dismiss();
            new android.app.AlertDialog.Builder(context)
                    .setTitle(R.string.backup_created)
                    .setMessage(context.getString(
                            R.string.message_backup_created, Backup.getInstance().getDir(context)
                    ))
                    .create().show();
        }
    }

    private String getDatabaseFilesPath(Context context) {
        return MyDatabase.getInstance().getPath();
    }

    interface Callback {
        void onLoadBackup();
    }

}
