/*
 * Restores the database from a backup chosen through a content Uri, in three steps. The backup is
 * copied beside the live database file under the same path with "temp" appended. That copy is then
 * opened to check that it holds the tables MyDatabase expects, and only then is it copied over the
 * live file. The && chain stops at the first failed step, cleanup of the files directory runs
 * either way, and the outcome reaches the caller through Callback.
 */
package com.valvirel.watasiha.programabletimer;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.valvirel.watasiha.programabletimer.util.mFile;

public class LoadBackup {

    public void execute(Context context, Uri uri, MyDatabase myDatabase, Callback callback) {
        boolean result = createTempFile(context, uri, myDatabase)
                && checkSchema(myDatabase)
                && copyTempToGenuine(myDatabase);

        // Runs after success and failure alike, before the callback; the trailing slash is
        // stripped, so "/data/files/" becomes "/data/files", and the live database path goes along
        // as the second argument.
        mFile.getInstance().deleteFilesInDirectory(MyDatabase.filesDirPath.replaceAll("/$",""), getGenuinePath(myDatabase));
        if(result)
            callback.onSuccess();
        else
            callback.onFail();
    }

    private String getGenuinePath(MyDatabase myDatabase) {
        return myDatabase.getPath();
    }

    private String getTempPath(MyDatabase myDatabase) {
        return getGenuinePath(myDatabase) + "temp";
    }

    private boolean createTempFile(Context context, Uri uri, MyDatabase myDatabase) {
        return mFile.getInstance().copy(context, uri, getTempPath(myDatabase));
    }

    private boolean checkSchema(MyDatabase myDatabase){
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(getTempPath(myDatabase), null);
        boolean contains = myDatabase.thisContainsTargetTables(db);
        db.close();
        return contains;
    }

    private boolean copyTempToGenuine(MyDatabase myDatabase) {
        return mFile.getInstance().copy2(getTempPath(myDatabase), getGenuinePath(myDatabase));
    }

    public interface Callback {
        void onSuccess();
        void onFail();
    }
}
