package com.belvotor.mymodelsqlite;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.belvotor.Service.Util;
import com.belvotor.app.MainApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Static file helpers on the app storage tree built by Util.PATHdirspec:
 * <root>/Pictures/<name_app>/<id_app>/{OTHER_ROOT|SESSION_ROOT}/... The JSON files received from
 * the server live in the "config" folder (OTHER_ROOT/config).
 */
public class mymodel_file {

    public static String TAG = "mm_file";

    /** Name of the app database, resolved by SQLiteOpenHelper in the app's databases folder. */
    private static final String DB_FILE_NAME = "mydb.db";

    /** Folder of the JSON files received from the server. */
    private static final String CONFIG_FOLDER = "config";

    /** Folder of the debug log written by mymodel_pref (send_log reads DBBACKUP/test_log). */
    private static final String LOG_FOLDER = "DBBACKUP";

    /**
     * Application context seen by the last call that had one. It lets the helpers without a
     * Context parameter (GetPicturesFolder, CreateMyOtherTblDirectory) reach internal storage.
     */
    private static Context app_context = null;

    private static void remember_context(Context c) {
        if (c != null) {
            Context appc = c.getApplicationContext();
            app_context = (appc != null) ? appc : c;
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////
    /////////////////// FOLDERS /////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////

    /** Same layout as Util.PATHdirspec: the folder is created when missing. */
    public static File PATHdirspec(Context c, String folder, String SESSION_ID, Boolean use_internal_storage) {
        remember_context(c);
        return Util.PATHdirspec(c, folder, SESSION_ID == null ? "" : SESSION_ID, use_internal_storage);
    }

    /**
     * Folder of a table (or of "config", "DBBACKUP", "assets_android/<sub>"...) for a session, ""
     * for no session, on the storage chosen by MainApp.use_storage_in. Created when missing.
     */
    public static File mkdirspec(Context c, String folder, String SESSION_ID) {
        return PATHdirspec(c, folder, SESSION_ID, MainApp.use_storage_in);
    }

    /** Absolute path of the internal storage root, files/mydir (same as mymodel_image). */
    public static String get_internal_storage(Context c) {
        remember_context(c);
        return mymodel_image.get_internal_storage(c);
    }

    /**
     * Name given to DatabaseHelper. A plain name is opened in the app's databases folder, which is
     * where mymodel_db and mymodel_pref look for mydb.db.
     */
    public static String get_internal_storage_db_name(Context c) {
        remember_context(c);
        Log.v(TAG, "database : " + (c != null ? c.getDatabasePath(DB_FILE_NAME) : DB_FILE_NAME));
        return DB_FILE_NAME;
    }

    /** Creates OTHER_ROOT/<table>. Internal storage needs a context seen earlier. */
    public static void CreateMyOtherTblDirectory(String table_uid, Boolean use_storage_in) {
        if (use_storage_in && app_context == null) {
            Log.e(TAG, "CreateMyOtherTblDirectory : pas de contexte pour le stockage interne " + table_uid);
            return;
        }
        File dir = Util.PATHdirspec(app_context, table_uid, "", use_storage_in);
        Log.v(TAG, "CreateMyOtherTblDirectory : " + dir + " existe " + dir.exists());
    }

    /**
     * Pictures folder of the storage in use: <files/mydir>/Pictures on internal storage, else the
     * public Pictures folder. Zips and logs to upload are written there.
     */
    public static File GetPicturesFolder() {
        File dir;
        if (MainApp.use_storage_in && app_context != null) {
            dir = new File(new File(mymodel_image.get_internal_storage(app_context)), Environment.DIRECTORY_PICTURES);
        } else {
            dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        }
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "GetPicturesFolder création KO : " + dir);
        }
        return dir;
    }

    /////////////////////////////////////////////////////////////////////////////////////////
    /////////////////// READ / WRITE /////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////

    /** Whole content of a file as UTF-8 text; "" when it is missing or unreadable. */
    public static String read_file(String path) {
        if (path == null) {
            return "";
        }
        File file = new File(path);
        if (!file.isFile()) {
            Log.v(TAG, "read_file fichier existe pas : " + path);
            return "";
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            return read_stream(in);
        } catch (IOException e) {
            Log.e(TAG, "read_file erreur : " + path, e);
            return "";
        } finally {
            close_quietly(in);
        }
    }

    /** Content of config/<fileName>; "" when missing. */
    public static String LoadFile(Context c, String fileName) {
        File file = file_in_folder(mkdirspec(c, CONFIG_FOLDER, ""), fileName);
        if (file == null) {
            return "";
        }
        return read_file(file.getPath());
    }

    /** Overwrites config/<fileName> with data. */
    public static void writeToFile(Context c, String data, String fileName) {
        File file = file_in_folder(mkdirspec(c, CONFIG_FOLDER, ""), fileName);
        if (file == null) {
            return;
        }
        Boolean ok = write_text(file, data, false);
        Log.v(TAG, "writeToFile " + file + " : " + ok);
    }

    /** Appends text to DBBACKUP/<fileName> (the debug log read back by mymodel_pref.send_log). */
    public static void writeToFileAppend(Context c, String text, String fileName) {
        File file = file_in_folder(mkdirspec(c, LOG_FOLDER, ""), fileName);
        if (file == null) {
            return;
        }
        write_text(file, text, true);
    }

    /** Empties DBBACKUP/<fileName>. */
    public static void EmptyFile(Context c, String fileName) {
        File file = file_in_folder(mkdirspec(c, LOG_FOLDER, ""), fileName);
        if (file == null) {
            return;
        }
        Boolean ok = write_text(file, "", false);
        Log.v(TAG, "EmptyFile " + file + " : " + ok);
    }

    /** Writes text to GetPicturesFolder()/<fileName> and returns that file. */
    public static File writeToFileLog(Context c, String text, String fileName) {
        remember_context(c);
        File file = new File(GetPicturesFolder(), new File(fileName).getName());
        Boolean ok = write_text(file, text, false);
        Log.v(TAG, "writeToFileLog " + file + " : " + ok);
        return file;
    }

    /**
     * Text of an asset: the copy downloaded under assets_android/<path> when present, else the
     * asset packed in the APK; "" when neither exists.
     */
    public static String ReadFileAsset(String path, Context c) {
        if (path == null || path.equals("")) {
            return "";
        }
        File local = file_in_folder(mkdirspec(c, "assets_android", ""), path);
        if (local != null && local.isFile()) {
            return read_file(local.getPath());
        }
        InputStream in = null;
        try {
            in = c.getAssets().open(path);
            return read_stream(in);
        } catch (IOException e) {
            Log.v(TAG, "ReadFileAsset asset absent : " + path);
            return "";
        } finally {
            close_quietly(in);
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////
    /////////////////// FILE OPERATIONS /////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////

    /** Byte copy of src into dst (parent folders created); true on success. */
    public static Boolean copyFile(File src, File dst) {
        if (src == null || dst == null || !src.isFile()) {
            Log.e(TAG, "copyFile source absente : " + src);
            return false;
        }
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            Log.e(TAG, "copyFile erreur " + src + " vers " + dst, e);
            return false;
        } finally {
            close_quietly(in);
            close_quietly(out);
        }
    }

    public static Boolean FileExists(String path) {
        return path != null && new File(path).exists();
    }

    public static Boolean FileExists(File file) {
        return file != null && file.exists();
    }

    /** Size in bytes, 0 for a missing file (capped to the int range). */
    public static int filesize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        return (int) Math.min(file.length(), Integer.MAX_VALUE);
    }

    public static long get_file_size(Context c, String path) {
        if (path == null) {
            return 0L;
        }
        File file = new File(path);
        return file.exists() ? file.length() : 0L;
    }

    /** For example 1536 gives "1.5 KB". */
    public static String FileSizeHuman(long size) {
        if (size < 1024) {
            return size + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value = value / 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }

    public static String GetPath(File file) {
        return file == null ? "" : file.getPath();
    }

    /** Deletes a file; true when it was deleted. */
    public static boolean remove_file(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        boolean deleted = file.exists() && file.delete();
        Log.v(TAG, "remove_file " + path + " : " + deleted);
        return deleted;
    }

    /** Deletes a file, or a folder with everything inside it. */
    public static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory == null || !fileOrDirectory.exists()) {
            return;
        }
        if (fileOrDirectory.isDirectory()) {
            File[] children = fileOrDirectory.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }
        if (!fileOrDirectory.delete()) {
            Log.e(TAG, "deleteRecursive KO : " + fileOrDirectory);
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////
    /////////////////// INTERNAL /////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////

    /** folder/name, or null when the name leaves the folder (for example "../x"). */
    private static File file_in_folder(File folder, String name) {
        if (name == null || name.equals("")) {
            Log.e(TAG, "nom de fichier vide dans " + folder);
            return null;
        }
        File file = new File(folder, name);
        try {
            String base = folder.getCanonicalPath() + File.separator;
            if (!file.getCanonicalPath().startsWith(base)) {
                Log.e(TAG, "chemin refusé : " + name);
                return null;
            }
        } catch (IOException e) {
            Log.e(TAG, "chemin invalide : " + name, e);
            return null;
        }
        return file;
    }

    private static Boolean write_text(File file, String text, boolean append) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file, append);
            out.write((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            out.flush();
            return true;
        } catch (IOException e) {
            Log.e(TAG, "écriture KO : " + file, e);
            return false;
        } finally {
            close_quietly(out);
        }
    }

    private static String read_stream(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int read;
        while ((read = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, read);
        }
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void close_quietly(java.io.Closeable closeable) {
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
