/*
 * Static helpers for an Android app that keeps its files in a per-app folder tree, with
 * SESSION_ROOT and OTHER_ROOT branches under the pictures directory. INITmkdirspec builds that
 * tree one level at a time and then opens the shared ORMLite helper. PATHdirspec,
 * CreateMySessionTblDirectory and CreateMyOtherTblDirectory resolve or create folders inside the
 * tree. ArrayArbo walks SESSION_ROOT and builds a JSON index of files grouped by table folder, and
 * is_file_exist_from_json queries that index. write_exif stamps a photo with location, login and
 * session data read from preferences and SQLite; scheduleJob queues TestJobService, and
 * show_log_chunk prints large JSON to Logcat.
 */
package com.belvotor.Service;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.belvotor.app.MainApp;
import com.belvotor.mymodelsqlite.mymodel_date;
import com.belvotor.mymodelsqlite.mymodel_file;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_sqlite;
import com.belvotor.mymodelsqlite.mymodel_string;
import com.belvotor.ormlite.DatabaseHelper;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import static android.content.ContentValues.TAG;

public class Util {

    /**
     * Shared ORMLite helper for the whole process. It stays null until getHelper runs, which
     * INITmkdirspec does as its last step; after that, every caller gets the same instance.
     */
    public static DatabaseHelper dbHelp;


    /**
     * Queues TestJobService under the fixed job id 0. JobScheduler replaces a pending job that has
     * the same id, so repeated calls leave a single job queued rather than stacking several.
     */
    public static void scheduleJob(Context context) {
        Log.d(TAG, "scheduleJob");
        Log.d(TAG, "scheduleJob SDK_INT "+Build.VERSION.SDK_INT);
        ComponentName serviceComponent = new ComponentName(context, TestJobService.class);
        JobInfo.Builder builder = new JobInfo.Builder(0, serviceComponent);
        // Both timings come from MainApp and are in milliseconds. The job may not start before the
        // minimum latency, and it is forced to run once the override deadline passes, even if no
        // other conditions are met.
        builder.setMinimumLatency(MainApp.wait_polling_min_latency);
        builder.setOverrideDeadline(MainApp.wait_polling_deadline);

        JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
        JobInfo jobInfo = builder.build();
        jobScheduler.schedule(jobInfo);

    }

    /**
     * Builds a JSON description from stored preferences and database rows and writes it, along
     * with GPS tags, into the image's EXIF block, then saves it. folder_tbl_name appears only in
     * the log.
     */
    public static void write_exif(Context context,String folder_tbl_name, File file)
    {
Log.d(TAG, "Ecriture exif pour table "+folder_tbl_name);
        String exif_value="";
        ExifInterface exifInterface=null;
        try {
            // If the file can't be opened, exifInterface stays null. The JSON is still built and
            // the database is still queried, but nothing is written to the file.
            exifInterface = new ExifInterface(file.getCanonicalPath());
        } catch (IOException e) {
            e.printStackTrace();
        }


        String mylat= mymodel_pref.get_my_value_string_preference(context, "mylat");
        String mylng=mymodel_pref.get_my_value_string_preference(context, "mylng");


        String id_user_login=mymodel_pref.get_my_value_string_preference(context, "id_login");
        String id_selected_SESSION=mymodel_pref.get_my_value_string_preference(context, "id_selected_SESSION");
        String id_selected_CHASSIS=mymodel_pref.get_my_value_string_preference(context, "id_selected_CHASSIS");




        // Resulting keys: lat, lng, _id_login, _id_session and created_on always, plus
        // data_session and data_parent when a session or chassis id is selected.
        JSONObject result = new JSONObject();
        String test="";
        Log.d(TAG, "exif_value => ");
        result = mymodel_json.PutStrInObj(result,"lat",mylat);
        result = mymodel_json.PutStrInObj(result,"lng",mylng);
        result = mymodel_json.PutStrInObj(result,"_id_login",id_user_login);
        result = mymodel_json.PutStrInObj(result,"_id_session",id_selected_SESSION);
        result = mymodel_json.PutStrInObj(result,"created_on", mymodel_date.gen_date());

        JSONObject obj_SESSION=null;
        JSONObject obj_CHASSIS=null;
        // An empty preference string means nothing is selected, so the SQLite lookup and the
        // nested object are skipped.
        if (!id_selected_SESSION.equals(""))
        {
            obj_SESSION=mymodel_sqlite.get_tbl_sqlite(context, "SESSION", "id", id_selected_SESSION,"","");
            result=mymodel_json.PutObjInObj(result, obj_SESSION, "data_session");
        }

        if (!id_selected_CHASSIS.equals(""))
        {
            obj_CHASSIS=mymodel_sqlite.get_tbl_sqlite(context, "CHASSIS", "id", id_selected_CHASSIS,"","");
            // The chassis row is stored under the key data_parent, not under a key named after the
            // chassis.
            result=mymodel_json.PutObjInObj(result, obj_CHASSIS, "data_parent");
        }

        // Concatenating with an empty string calls JSONObject.toString, which gives compact
        // single-line JSON. That whole string becomes the ImageDescription tag.
        exif_value=result+"";

        if (exifInterface!=null)
        {
            mymodel_string.StrToDouble(mylat);

            exifInterface.setAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION, exif_value);
            // The StrToDouble result above is not used; the preference strings are converted to
            // the rational GPS format with their hemisphere references.
            try {
                // If mylat parses but mylng does not, the latitude tags are already set when the
                // exception jumps past the longitude lines. The file is then saved with latitude
                // only.
                double lat_value = Double.parseDouble(mylat);
                double lng_value = Double.parseDouble(mylng);
                exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE, toExifRational(lat_value));
                // EXIF stores the magnitude and the hemisphere separately. For example, -2.35
                // gives an S reference, and toExifRational receives the value and takes its
                // absolute value.
                exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, lat_value < 0 ? "S" : "N");
                exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, toExifRational(lng_value));
                exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, lng_value < 0 ? "W" : "E");
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            try {
                Log.d(TAG, "Ecriture EXIF OK :) => "+exif_value+" !");
                // Tags set before this call live only in memory; saveAttributes rewrites the file
                // with them. On IOException the failure is logged and the method carries on.
                exifInterface.saveAttributes();
            } catch (IOException e) {
                Log.d(TAG, "Ecriture EXIF KO :( !");
                e.printStackTrace();
            }
            // Reads the description back for logging only; the value is not returned or checked.
            test  = exifInterface.getAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION);

            Log.i(TAG, "test_read : "+test);


        }

    }

    /**
     * Turns decimal degrees into the EXIF rational triple
     * degrees/1,minutes/1,milliseconds-of-seconds/1000, with the sign dropped. Example: 48.8566
     * gives deg 48, minutes 51.396, min 51, seconds about 23.76, so the result is about
     * "48/1,51/1,23760/1000".
     */
    private static String toExifRational(double value) {
        value = Math.abs(value);
        int deg = (int) value;
        double minutes = (value - deg) * 60;
        int min = (int) minutes;
        double seconds = (minutes - min) * 60;
        // Seconds are rounded to thousandths, while degrees and minutes are truncated. The rounded
        // seconds can therefore reach 60000/1000, and no carry is made into minutes.
        return deg + "/1," + min + "/1," + Math.round(seconds * 1000) + "/1000";
    }

    /**
     * Returns a File for the session's folder_file directory under the pictures directory. mkdir
     * creates only the last level, so its parent folders must already exist; otherwise mkdir
     * returns false, which is not checked, and the File is returned all the same.
     */
    public static File mkdirspec2(String folder_file,String id_session_file)
    {
        File mediaStorageDir = null;
        Log.d(TAG, "mkdirspec2"+" pour id_session_file "+id_session_file);
        mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "prolex/"+MainApp.id_app+"/"+id_session_file
                +"/"+folder_file);
        if (!mediaStorageDir.exists())
        {
            Log.d(TAG, "Dossier de stockage mediaStorageDir existe pas mkdirspec2 : "+ mediaStorageDir);
            try
            {
                Log.d(TAG, "Création du stockage mkdirspec2 : "+ mediaStorageDir);
                mediaStorageDir.mkdir();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        else {
            Log.d(TAG, "Dossier de stockage mediaStorageDir existe mkdirspec2 :) "+ mediaStorageDir);

        }
        return mediaStorageDir;
    }

    /**
     * Logs the JSON pretty-printed with 4-space indents. If toString throws, final_data stays
     * empty and an empty line is logged.
     */
    public static void show_log_chunk(JSONObject result)
    {

        String final_data="";

        try {
            final_data=result.toString(4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Logcat truncates long lines, so print in 4000 char chunks
        if(final_data.length()>4000){
            Log.v(TAG, "sb.length = " + final_data.length());
            // Example: 9000 chars gives chunkCount 2. Chunk 0 is [0,4000), chunk 1 is [4000,8000),
            // and chunk 2 has max 12000, which is at least the length, so it takes the rest from
            // 8000. At exactly 8000 chars, chunk 1 already reaches the end and chunk 2 logs an
            // empty substring.
            int chunkCount = final_data.length() / 4000;     // integer division
            for (int i = 0; i <= chunkCount; i++) {
                int max = 4000 * (i + 1);
                if (max >= final_data.length()) {
                    Log.v(TAG, "chunk " + i + " of " + chunkCount + ":" + final_data.substring(4000 * i));
                } else {
                    Log.v(TAG, "chunk " + i + " of " + chunkCount + ":" + final_data.substring(4000 * i, max));
                }
            }
        }
        else
        {
            Log.v(TAG, final_data.toString());
        }
    }

    public static JSONObject ArrayArbo(Context context){

        // Maps each table folder name to the files it holds, across all session folders
        JSONObject count_file_session = new JSONObject();
        JSONObject count_file_session_fk = new JSONObject();

        Log.d("Arbo scan", "SCANNER LES DOSSIER SESSIONS");
        // Always resolves the root from MainApp.use_storage_in, so the scan follows the same
        // internal-or-external choice as PATHdirspec.
        File basePath = PATHdirspec(context, "SESSION_ROOT", "", MainApp.use_storage_in);
        String basePathName = basePath.getAbsolutePath();
        String SESSION_ROOT = basePath.getAbsolutePath();
        File f = new File(basePathName);
        File[] folder_session = f.listFiles();
        Log.d("Arbo scan", "Racine de SESSIONS : " + basePath.getAbsolutePath());

        if (folder_session != null) {

            for (File folder_session_obj : folder_session) {
                String folder_session_name = folder_session_obj.getName();
                Log.d(TAG, "folder_session_name : "+folder_session_name);
                // Plain files at the session level are skipped; only folders are treated as
                // sessions.
                if (folder_session_obj.isDirectory()) {


                    try {
                        String path_dir = SESSION_ROOT + "/" + folder_session_name;

                        File f2 = new File(path_dir);

                        File[] folder_tbl = f2.listFiles();
                        for (File folder_tbl_obj : folder_tbl) {
                            String folder_tbl_name = folder_tbl_obj.getName();

                            // Starts from any entry already built for this table name by an
                            // earlier session folder, so files from several sessions gather under
                            // one key.
                            JSONObject count_file_tmp_SESSION = count_file_session.has(folder_tbl_name) ? count_file_session.getJSONObject(folder_tbl_name) : new JSONObject();
                            int count_file_SESSION = 0;
                            File f1 = new File(path_dir + "/" + folder_tbl_name);
                            // If folder_tbl_obj is a file and not a folder, listFiles returns null
                            // and the entry is skipped.
                            File[] list_folder_file = f1.listFiles();

                            String[] parts_folder_file;

                            if (list_folder_file != null) {
                                for (File list_folder_file_obj : list_folder_file) {
                                    String folder_file = list_folder_file_obj.getName();
                                    String list_folder_file_name="";
                                    String folder_file_ext="";
                                    // Splits on every dot. "a.b.jpg" gives name "a" and extension
                                    // "b", and ".nomedia" gives an empty name with extension
                                    // "nomedia".
                                    parts_folder_file = folder_file.split("\\.");
                                    try {
                                        list_folder_file_name = parts_folder_file[0];

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        // When a name has no dot, the array has one element, so
                                        // index 1 throws. The exception is caught and the
                                        // extension stays empty.
                                        folder_file_ext = parts_folder_file[1];


                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // Size is in bytes, as reported by File.length, and is stored
                                    // as a string.
                                    long file_size_to_get=list_folder_file_obj.length();
                                    JSONObject tab_list_file_property = new JSONObject();


                                    tab_list_file_property.put("tbl_name", folder_tbl_name);
                                    tab_list_file_property.put("file_name", list_folder_file_name);
                                    tab_list_file_property.put("file_ext", folder_file_ext);
                                    tab_list_file_property.put("size", "" + file_size_to_get);
                                    tab_list_file_property.put("_id_session", "" + folder_session_name);
                                    // Entries are keyed by the part before the first dot, so
                                    // "x.jpg" and "x.png" in the same table folder collapse into
                                    // one entry, whichever is listed last.
                                    count_file_tmp_SESSION.put(list_folder_file_name, tab_list_file_property);
                                    // These comparisons with fixed ids only write log lines; they
                                    // don't change the result.
                                    if (list_folder_file_name.equals("07MQLQZ0"))
                                    {
                                        Log.d(TAG, "=> Ajoute bien 07MQLQZ0 , count_file_session ");
                                    }

                                    count_file_SESSION++;
                                }

                                // Only table folders holding files are kept
                                if (count_file_SESSION > 0)
                                {
                                    Log.d(TAG, "=> count_file SESSION "+folder_tbl_name+" supérieur à 0 "+count_file_SESSION);
                                    // The key is only the table folder name, so when two session
                                    // folders hold the same table name their files are merged, and
                                    // a file name in both keeps the later one listed. listFiles
                                    // gives no fixed order.
                                    count_file_session.put(folder_tbl_name, count_file_tmp_SESSION);

                                    if (folder_session_name.equals("HhmbdefWUv"))
                                    {
                                        Log.d(TAG, "=> Ajoute 2 bien 07MQLQZ0 / HhmbdefWUv element pour folder_tbl_name "+folder_tbl_name);
                                        Log.d(TAG, "=> Ajoute 2 bien 07MQLQZ0 / HhmbdefWUv résultat");
                                    }

                                }
                            }

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }

            }
        }
        return count_file_session;
    }

    /**
     * Returns true only when the index has the table key and, under it, filename maps to a JSON
     * object. If the value is not an object, getJSONObject throws, the exception is caught, and
     * the result stays false.
     */
    public static Boolean is_file_exist_from_json(JSONObject TestJSON, String folder_tbl_name, String filename)
    {
        boolean testf=false;

        if (TestJSON.has(folder_tbl_name))
        {
            Log.d(TAG, "Il y a une clé "+folder_tbl_name+" dans le tableau de synthèse");
            JSONObject test_obj = null;
            JSONObject test_obj_file = null;
            try {
                test_obj = TestJSON.getJSONObject(folder_tbl_name);

                if (test_obj.has(filename))
                {
                    Log.d(TAG, "Cette table a un fichier avec id "+filename);
                    test_obj_file=test_obj.getJSONObject(filename);
                    Log.d(TAG, "test_obj_file : "+test_obj_file);
                    testf=true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        else
        {
            Log.d(TAG, "Il y a PAS une clé "+folder_tbl_name+" dans le tableau de synthèse");
        }

        if (!testf)
        {
            Log.d(TAG, "Mais le fichier est pas trouvé avec id : "+filename+" de table "+folder_tbl_name);
        }
        return  testf;
    }
    /**
     * Resolves a folder under <base>/Pictures/<name_app>/<id_app>/. The base is the app's internal
     * storage or the external storage root, and the folder is created with mkdirs when it is
     * missing.
     */
    public static File PATHdirspec(Context Context, String folder, String SESSION_ID, Boolean use_internal_storage)
    {
        File me = null;

        if (use_internal_storage) {
            File mediaStorageDir = null;
            String pathinternal = mymodel_file.get_internal_storage(Context);
            mediaStorageDir = new File(pathinternal);
            me = mediaStorageDir;
        } else {
            // For the "glass" hardware type, the external root is replaced by a fixed sdcard path.
            // The exists check only logs; it does not change which path is used.
            me = Environment.getExternalStorageDirectory();
            // Glass devices use a fixed external storage path
            if (MainApp.hardware_type.equals("glass"))
            {
                me = new File("/storage/sdcard0/");
                if (me.exists())
                {
                    Log.v("PATHdirspec", "ExternalStorage glass existe : " + me);
                }

            }
        }
        File mediaStorageDir = null;
        // "OTHER_ROOT" and "SESSION_ROOT" return the roots themselves. Any other folder with an
        // empty SESSION_ID goes under OTHER_ROOT/<folder>; otherwise it goes under
        // SESSION_ROOT/<SESSION_ID>/<folder>. For example, folder "X" with session "S" resolves to
        // .../SESSION_ROOT/S/X/.
        if (folder.equals("OTHER_ROOT")) {
            mediaStorageDir = new File(new File(me, Environment.DIRECTORY_PICTURES + "/"), MainApp.name_app + "/" + MainApp.id_app + "/OTHER_ROOT/");
        } else if (folder.equals("SESSION_ROOT")) {
            mediaStorageDir = new File(new File(me, Environment.DIRECTORY_PICTURES + "/"), MainApp.name_app + "/" + MainApp.id_app + "/SESSION_ROOT/");
        } else if (SESSION_ID.equals("")) {
        mediaStorageDir = new File(new File(me, Environment.DIRECTORY_PICTURES + "/"), MainApp.name_app + "/" + MainApp.id_app + "/OTHER_ROOT/" +folder+"/");

    } else {
            mediaStorageDir = new File(new File(me, Environment.DIRECTORY_PICTURES + "/"), MainApp.name_app + "/" + MainApp.id_app + "/SESSION_ROOT/" + SESSION_ID + "/" + folder+"/");


        }

        if (!mediaStorageDir.exists()) {
            Log.e("PATHdirspec", "mediaStorageDir VGF " + mediaStorageDir + " existe pas donc creation");

            // A "pdf" folder is created in the external storage root whenever the target is
            // missing, whichever base was chosen above.
            String root = Environment.getExternalStorageDirectory().toString();
            File myDir = new File(root, "pdf");
            Boolean testDir = myDir.mkdir();
            if (testDir) {
                Log.e("PATHdirspec", "testDir ok " + myDir);
            } else {
                Log.e("PATHdirspec", "testDir ko " + myDir);
            }

            // mkdirs creates any missing parents, unlike the single-level mkdir used elsewhere in
            // this class.
            mediaStorageDir.mkdirs();
            if (!mediaStorageDir.exists()) {
                Log.e("PATHdirspec", "création a pas fonctionné deuxieme tentative");
                String tst = mediaStorageDir + "/";
                Log.e("PATHdirspec", "tst2 : " + tst);
                // The second attempt rebuilds the File from the same path with a trailing slash;
                // File normalises that slash away, so it is the same path.
                File mediaStorageDir3 = new File(tst);
                mediaStorageDir3.mkdir();
                Boolean res = null;
                try {
                    res = mediaStorageDir3.mkdirs();
                    Log.e("PATHdirspec", "OK création " + tst);
                } catch (Exception e) {
                    Log.e("PATHdirspec", "Erreur création");
                    e.printStackTrace();
                }

                if (res) {

                    Log.e("PATHdirspec", "création OK ...");
                } else {
                    Log.e("PATHdirspec", "création KO ...");
                }
                // if didn't successfully create a storage directory
                if (!mediaStorageDir3.exists()) {
                    Log.e("PATHdirspec", "création test 2 a pas fonctionné non plus :p");
                }

            }
        }
        // Returned whether or not creation worked; callers must check exists themselves if they
        // need the folder.
        return mediaStorageDir;
    }


    /**
     * Creates the tree from the top down: name_app, then name_app/id_app, then SESSION_ROOT and
     * OTHER_ROOT beneath it. The order is required because each mkdir creates only one level and
     * fails if the parent is missing.
     */
    public static void INITmkdirspec(Context context)
    {


        File mediaStorageDir;
        Log.d(TAG, "mkdirspec");

        mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),  MainApp.name_app);
        if (!mediaStorageDir.exists())
        {
            Log.d(TAG, "Dossier de stockage "+"mediaStorageDirProlex"+" existe pas : "+ mediaStorageDir);
            try
            {
                Log.d(TAG, "Création du stockage "+"mediaStorageDirProlex"+" : "+ mediaStorageDir);
                mediaStorageDir.mkdir();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        else {
            Log.d(TAG, "Dossier de stockage "+"mediaStorageDirProlex"+" existe :) "+ mediaStorageDir);

        }
        mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                MainApp.name_app+"/"+MainApp.id_app);
        if (!mediaStorageDir.exists())
        {
            Log.d(TAG, "Dossier de stockage "+"mediaStorageDirIDApp"+" existe pas : "+ mediaStorageDir);
            try
            {
                Log.d(TAG, "Création du stockage "+"mediaStorageDirIDApp"+" : "+ mediaStorageDir);
                mediaStorageDir.mkdir();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        else {
            Log.d(TAG, "Dossier de stockage "+"mediaStorageDirIDApp"+" existe :) "+ mediaStorageDir);

        }
        mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                MainApp.name_app+"/"+MainApp.id_app+"/SESSION_ROOT/");
        if (!mediaStorageDir.exists())
        {
            Log.d(TAG, "Dossier de stockage "+"mediaStorageDirIDAppSESSIOn_ROOT"+" existe pas : "+ mediaStorageDir);
            try
            {
                Log.d(TAG, "Création du stockage "+"mediaStorageDirIDAppSESSIOn_ROOT"+" : "+ mediaStorageDir);
                mediaStorageDir.mkdir();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        else {
            Log.d(TAG, "Dossier de stockage "+"mediaStorageDirIDAppSESSIOn_ROOT"+" existe :) "+ mediaStorageDir);

        }
        mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                MainApp.name_app+"/"+MainApp.id_app+"/OTHER_ROOT/");
        if (!mediaStorageDir.exists())
        {
            Log.d(TAG, "Dossier de stockage "+"mediaStorageDirIDAppOTHER_ROOT"+" existe pas : "+ mediaStorageDir);
            try
            {
                Log.d(TAG, "Création du stockage "+"mediaStorageDirIDAppOTHER_ROOT"+" : "+ mediaStorageDir);
                mediaStorageDir.mkdir();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        else {
            Log.d(TAG, "Dossier de stockage "+"mediaStorageDirIDAppOTHER_ROOT"+" existe :) "+ mediaStorageDir);

        }

        // Opening the ORMLite helper here fills dbHelp, so later getHelper calls return the cached
        // instance.
        getHelper(context);
    }

    /**
     * Creates SESSION_ROOT/<SESSION_ID>/<table_uid> with a single mkdir. The SESSION_ID folder
     * must already exist, or the call returns false and nothing is created.
     */
    public static void CreateMySessionTblDirectory(String SESSION_ID,String table_uid)
    {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                MainApp.name_app+"/"+MainApp.id_app+"/SESSION_ROOT/"+SESSION_ID+"/"+table_uid);
        if (!mediaStorageDir.exists())
        {
            Log.d(TAG, "Dossier de stockage pour id session "+SESSION_ID+" existe pas : "+ mediaStorageDir);
            try
            {
                // This log line is written before mkdir runs, so it does not reflect whether
                // creation succeeded.
                Log.d(TAG, "Création OK de  : "+ mediaStorageDir);

                mediaStorageDir.mkdir();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        else {
            Log.d(TAG, "Dossier de stockage pour id session "+SESSION_ID+" existe : "+mediaStorageDir);

        }
    }
    /**
     * Creates OTHER_ROOT/<table_uid> with a single mkdir; OTHER_ROOT must exist already, as
     * INITmkdirspec makes it.
     */
    public static void CreateMyOtherTblDirectory(String table_uid)
    {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                MainApp.name_app+"/"+MainApp.id_app+"/OTHER_ROOT/"+table_uid);
        if (!mediaStorageDir.exists())
        {
            Log.d(TAG, "Dossier de stockage pour OTHER_ROOT   existe pas : "+ mediaStorageDir);
            try
            {
                Log.d(TAG, "Création OK de  : "+ mediaStorageDir);

                mediaStorageDir.mkdir();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        else {
            Log.d(TAG, "Dossier de stockage pour OTHER_ROOT  existe : "+mediaStorageDir);

        }
    }

    /**
     * Lazily creates the helper once and caches it in dbHelp. Only the first Context passed is
     * used; OpenHelperManager counts each getHelper call, and caching means that count rises only
     * once.
     */
    public static DatabaseHelper getHelper(Context context){
        if(dbHelp == null){
            dbHelp = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        }
        return  dbHelp;
    }

}
