/*
 * Provides file-system helpers for checking, copying and deleting files, plus copies between plain
 * paths and content-scheme URIs. The instance is a lazily built singleton with no fields of its
 * own, so each method works only from its arguments. The path copies stream in 4096-byte chunks
 * but report failure differently. copy(String, String) returns the destination File, whose
 * existence shows success. copy2 returns a boolean, and the two Context overloads show a Toast and
 * return false.
 */
package com.valvirel.watasiha.programabletimer.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class mFile {
    private static mFile instance = null;
    /**
     * Created on the first call and reused afterwards; the constructor is private, so this is the
     * only way to get one.
     */
    public static mFile getInstance() {
        if (instance == null) {
            instance = new mFile();
        }
        return instance;
    }
    private mFile() {
    }

    /**
     * 指定したパスにファイルあるか確認
     * @return true=ファイルあり false=なし
     */
    public boolean exist(String path) {
        File file = new File(path);
        return file.exists();
    }

    /**
     * ファイルのコピー
     * @param sourcePath コピー元フルパス
     * @param destinationPath コピー先フルパス
     * @return コピー先ファイル
     */
    public File copy(String sourcePath, String destinationPath) {
        // If the source is missing or the copy fails, there is no copy and the destination File is
        // returned anyway, so callers must check exists() on it.
        File fs = new File(sourcePath);
        File fd = new File(destinationPath);
        if (fs.exists() == false ) {
            return fd;
        }

        // Creates any missing parent folders so FileOutputStream can open a new file; an existing
        // destination is simply overwritten.
        if (fd.exists() == false) {
            File dp = fd.getParentFile();
            dp.mkdirs();
        }

        try {
            InputStream is = new BufferedInputStream(new FileInputStream(fs));
            OutputStream os = new BufferedOutputStream(new FileOutputStream(fd));
            // Copies in 4096-byte blocks; read() returns -1 at end of stream, and only the len
            // bytes it filled are written, so a 10000-byte file goes out as 4096, 4096 and 1808.
            byte[] buffer = new byte[4096];
            int len = 0;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            os.flush();
            is.close();
            os.close();
            return fd;
        } catch (Exception e) {
            // A partial copy is removed, so exists() on the result tells a failed copy.
            fd.delete();
            return fd;
        }
    }

    /**
     * ファイルのコピー
     * @param sourcePath コピー元フルパス
     * @param destinationPath コピー先フルパス
     */
    public void copy(String sourcePath, String destinationPath, long lastModified) {
        // Stamps the given modification time only on API 26 (O) and later, and only when the copy
        // left a destination file.
        File dest = copy(sourcePath,destinationPath);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            if(dest.exists()){
                dest.setLastModified(lastModified);
            }
        }
    }

    /**
     * SD Card が マウントされているかをチェックする。
     *
     * @return true:マウントされている  false:いない
     */
    public final boolean isSDCardMounted() {
        // Checks the primary external storage state; a read-only mount reports
        // MEDIA_MOUNTED_READ_ONLY and so gives false.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    public void showExternalFiles(Context context) {
        File[] exDirs = getExternalFilesDir(context);
        for (File dir : exDirs) {
            // An unavailable volume is a null entry.
            if (dir == null)
                continue;
            File[] files = new File(dir.getAbsolutePath()).listFiles();
            if (files == null)
                continue;
            for (File f : files) {
            }
        }
    }

    /**
     * Returns one entry per storage volume, with the primary volume first; entries can be null, as
     * showExternalFiles handles.
     */
    public File[] getExternalFilesDir(Context context) {
        File[] exDirs = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //API Level19(Android4.4)以上の場合， 内部・外部（SDカード）含めた保存領域を取得する．
            exDirs = context.getExternalFilesDirs(null);
        } else {
            //API Level19(Android4.4)未満の場合， とりあえず指定はラップのみ
            exDirs = ContextCompat.getExternalFilesDirs(context, null);
        }
        return exDirs;
    }

    /**
     * ファイルのコピー
     * @param sourcePath コピー元フルパス
     * @param destinationPath コピー先フルパス
     */
    public boolean copy2(String sourcePath, String destinationPath) {
        File fs = new File(sourcePath);
        File fd = new File(destinationPath);
        // Returns true when the source is missing, so true means no failure rather than a
        // completed copy.
        if (fs.exists() == false) return true;

        if (fd.exists() == false) {
            File dp = fd.getParentFile();
            dp.mkdirs();
        }

        OutputStream os = null;
        InputStream is = null;
        try {
            is = new BufferedInputStream(new FileInputStream(fs));
            os = new BufferedOutputStream(new FileOutputStream(fd));
            byte[] buffer = new byte[4096];
            int len = 0;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            os.flush();
            is.close();
            os.close();
            return true;

        } catch (Exception e) {
            for(StackTraceElement ste : e.getStackTrace()) {
            }
            return false;
        }
    }


    /**
     * ファイルコピー(FileからUri)
     * @param sourcePath コピー元ファイルパス
     */
    public boolean copy(Context context, String sourcePath, Uri destDocumentUri) {
        try {
            // A Uri without a scheme makes getScheme() return null; the NullPointerException falls
            // into the catch and ends as the error Toast and false.
            if (destDocumentUri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
                // Mode "w" opens the document for writing; the descriptor is wrapped in a
                // FileOutputStream and closed last, after the streams that use it.
                ParcelFileDescriptor destPdf = context.getContentResolver().openFileDescriptor(destDocumentUri, "w");
                InputStream is = null;
                OutputStream os = null;
                is = new BufferedInputStream(new FileInputStream(new File(sourcePath)));
                os = new BufferedOutputStream(new FileOutputStream(destPdf.getFileDescriptor()));
                byte[] buffer = new byte[4096];
                int len = 0;
                while ((len = is.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                }
                os.flush();
                is.close();
                os.close();
                destPdf.close();
                return true;
            } else {
                // Toast needs a thread with a Looper, so both Context overloads are meant to be
                // called from the main thread.
                Toast.makeText(context, "Unknown scheme", Toast.LENGTH_LONG).show();
                return false;
            }
        } catch (Exception e) {
            Toast.makeText(context, "Cannot write the file:" + e.toString(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * ファイルコピー(UriからFile)
     */
    public boolean copy(Context context, Uri uri, String destinationPath) {
        try {
            // destinationPath is opened as the target file itself and overwritten, not treated as a
            // folder.
            if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
                final ContentResolver resolver = context.getContentResolver();
                final InputStream inStream = resolver.openInputStream(uri);

                InputStream is = null;
                OutputStream os = null;
                is = new BufferedInputStream(inStream);
                // Unlike copy(String, String), no parent folders are created, so the destination
                // folder must already exist.
                os = new BufferedOutputStream(new FileOutputStream(new File(destinationPath)));
                byte[] buffer = new byte[4096];
                int len = 0;
                while ((len = is.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                }
                os.flush();
                is.close();
                os.close();
                return true;
            } else {
                Toast.makeText(context, "Unknown scheme", Toast.LENGTH_LONG).show();
                return false;
            }
        } catch (Exception e) {
            Toast.makeText(context, "Cannot write the file:" + e.toString(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Deletes only the direct children of directoryPath, skipping the one whose absolute path
     * equals exclPath exactly; a path that is not a directory is ignored.
     */
    public void deleteFilesInDirectory(String directoryPath, String exclPath) {
        File dir = new File(directoryPath);
        if (dir.isDirectory()) {
            File[] fl = dir.listFiles();
            for (File f : fl) {
                if (!f.getAbsolutePath().equals(exclPath)) {
                    // File.delete() removes a subfolder only if it is empty, so subfolders with
                    // content are left in place.
                    f.delete();
                }
            }
        }
    }

}
