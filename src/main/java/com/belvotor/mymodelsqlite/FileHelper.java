package com.belvotor.mymodelsqlite;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a Uri picked by the user into a file path the app can open with java.io.File.
 */
public class FileHelper {

    public static String TAG = "FileHelper";

    public FileHelper() {
    }

    /**
     * A file:// Uri gives its path. A content:// Uri (ACTION_GET_CONTENT) has no readable path, so
     * its content is copied into the app cache under its display name and that copy's path is
     * returned. "" when the Uri cannot be read.
     */
    public String getRealPathFromURI(Context context, Uri uri) {
        if (context == null || uri == null) {
            Log.e(TAG, "getRealPathFromURI uri ou contexte null");
            return "";
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            String path = uri.getPath();
            return path == null ? "" : path;
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Log.e(TAG, "getRealPathFromURI schéma non géré : " + uri);
            return "";
        }

        File dir = new File(context.getCacheDir(), "picked");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File dest = new File(dir, getFileName(context, uri));

        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                Log.e(TAG, "getRealPathFromURI flux null : " + uri);
                return "";
            }
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "getRealPathFromURI copie KO : " + uri, e);
            return "";
        } finally {
            close(in);
            close(out);
        }
        Log.v(TAG, "getRealPathFromURI " + uri + " => " + dest);
        return dest.getAbsolutePath();
    }

    /** Display name of the document, reduced to a plain file name; a generated one otherwise. */
    private String getFileName(Context context, Uri uri) {
        String name = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (index >= 0) {
                    name = cursor.getString(index);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getFileName erreur : " + uri, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (name == null || name.equals("")) {
            name = uri.getLastPathSegment();
        }
        if (name != null) {
            name = new File(name).getName();
        }
        if (name == null || name.equals("") || name.equals(".") || name.equals("..")) {
            name = "import_" + System.currentTimeMillis();
        }
        return name;
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
