/*
 * Copies a session and every record linked to it under a new session id in the background, and
 * shows progress in an on-screen log. onResume reads the current page's template for the session
 * table and its linked tables. It takes the source session id from that table's selection in
 * preferences and the target id from id_selected_SESSION_DUPLICATE, then starts
 * DuplicateBackgroundCalcul. The task copies each linked table's rows, their _file rows and image
 * files, counts what was copied, inserts the new session row built from the stored
 * ObjectTmpSESSION, and makes the new id the selected one. Static fields carry these values from
 * the activity into the static helpers and the task, and a broadcast receiver handles back and
 * navigation buttons while the screen is visible.
 */
package com.belvotor.gui.GenericForm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import com.belvotor.R;
import com.belvotor.app.AppService;
import com.belvotor.app.GenericActivity;
import com.belvotor.app.MainApp;
import com.belvotor.mymodelsqlite.mymodel_broadcast;
import com.belvotor.mymodelsqlite.mymodel_date;
import com.belvotor.mymodelsqlite.mymodel_extra;
import com.belvotor.mymodelsqlite.mymodel_file;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_sqlite;
import com.belvotor.mymodelsqlite.mymodel_string;
import com.belvotor.mymodelsqlite.mymodel_tpl;
import com.belvotor.mymodelsqlite.mymodel_tree;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class GenericDuplicateActivity extends GenericActivity {
    private static final String TAG = "GenDupl";
    
    /**
     * Static so the static copy helpers and the background task can read it; onResume sets these
     * values before the task starts.
     */
    public static String get_id_page  = "" ;
    /**
     * Id of the source session being copied, read from the table's id_selected_ preference.
     */
    public static String get_id_item  = "" ;
    public static String opt_add_photo  = "" ;
    public static String tpl_table_name  = "" ;
    public static String tpl_table_name_file  = "" ;
    public static String tpl_id_activity_photo  = "" ;
    public static String tpl_id_next_page  = "" ;
    public static String tpl_title_page  = "" ;

    /**
     * Target session id, read from preferences rather than generated here, and used for every
     * copied row, file row and directory.
     */
    public static String new_id_session_duplicate = "" ;

    Context mContext ;
    Activity mAct ;
    public static TextView TextLog ;
    /**
     * Progress text built up by onResume, the helpers and the task, and shown in TextLog. Being
     * static, it outlives a recreated screen, which is what onResume shows again after the copy
     * has started.
     */
    public static String log_excel = "" ;

    JSONObject DataTpl = null ;
    /**
     * Kept in the instance state so a recreated screen knows the copy already ran and does not
     * start a second one.
     */
    private boolean duplicate_started = false ;

    /**
     * Names of the tables whose rows belong to a session, in the order given by the template's
     * linked_table array.
     */
    private static JSONArray linked_table = new JSONArray();
    private static JSONObject ResultFile  = new JSONObject();
    public static JSONArray SelectFieldForm  = new JSONArray() ;
    /**
     * Source session row kept in preferences; the task rewrites its id, date and sent flag and
     * inserts it as the new session.
     */
    private static JSONObject ObjectTmpSESSION  = new JSONObject();



    //////////// RECEPTEUR BROADCAST /////////
    String broadcast_name = "generic_act" ;
    /**
     * Reacts to button broadcasts that carry a button_object_str extra. BackDirective goes back,
     * and GoToActivityDirective hands the button data to the template helper; any other function
     * name is ignored.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "RECEPTION OK BroadcastReceiver genericform");
            Bundle extras = intent.getExtras();
            if (extras != null) {

                JSONObject button_object_str = mymodel_extra.GetExtraJson("button_object_str", extras);
                String function_name_btn = mymodel_json.StrIsInObj(button_object_str, "function_name");

                Log.v(TAG, "function_name_btn => " + function_name_btn);

                Log.i(TAG, "BROADCAST function_name_btn RECU :  " + function_name_btn);
                if( function_name_btn.equals("BackDirective")) {
                    Log.i(TAG, "Active BackDirective");
                    BackDirective();
                }

                if( function_name_btn.equals("GoToActivityDirective")) {
                    mymodel_tpl.data_tpl_to_intent( mAct , button_object_str );
                }

            }
        }
    };


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mAct = this;
        // False on first creation; after recreation it is whatever onSaveInstanceState stored.
        duplicate_started = savedInstanceState != null && savedInstanceState.getBoolean("duplicate_started");

        setContentView(R.layout.generic_duplicate_create);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("duplicate_started", duplicate_started);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "ACTIVITE DUPLICATE" );
        mContext = this;
        mAct = this;
        TextLog = (TextView) findViewById( R.id.TextLog);
        // Once the copy has started, coming back only shows the log so far and registers the
        // receiver again, because onPause removed it.
        if( duplicate_started ){
            TextLog.setText( log_excel );
            mymodel_pref.put_my_value_string_preference( mContext, "current_broadcast_name", broadcast_name  );
            mymodel_broadcast.create_broadcast( mAct, broadcast_name, mMessageReceiver );
            return;
        }
        // First visit: reset the log, then read the page, the source session temp object and the
        // target id.
        log_excel = "" ;
        log_excel += "debut duplication\n" ;
        TextLog.setText( log_excel );

        get_id_page = mymodel_pref.get_my_value_string_preference( mContext, "id_page" );
        mymodel_pref.put_my_value_string_preference( mContext, "current_broadcast_name", broadcast_name  );
        ObjectTmpSESSION = mymodel_pref.get_my_value_object_preference( mContext, "ObjectTmpSESSION" );

        new_id_session_duplicate = mymodel_pref.get_my_value_string_preference( mContext, "id_selected_SESSION_DUPLICATE" );


        // Registered under the same name that was just stored as current_broadcast_name.
        mymodel_broadcast.create_broadcast( mAct, broadcast_name, mMessageReceiver );

        ResultFile = new JSONObject() ;
        Log.d(TAG, "ObjectTmpSESSION : " + ObjectTmpSESSION );

        DataTpl = mymodel_tree.LoadTpl( mAct, get_id_page );
        Log.v(TAG, "DataTpl : " + DataTpl );
        tpl_title_page = mymodel_json.StrIsInObj( DataTpl, "title_page" );
        // The linked_table array from the template decides which tables the task copies and
        // checks.
        linked_table  = mymodel_json.ArrayIsInObj( DataTpl, "linked_table");
        Log.v(TAG, "linked_table : " + linked_table );

        tpl_table_name = mymodel_json.StrIsInObj( DataTpl, "table_name" );
        tpl_id_activity_photo = mymodel_json.StrIsInObj( DataTpl, "id_activity_photo" );
        tpl_table_name_file = tpl_table_name + "_file" ;
        tpl_id_next_page = mymodel_json.StrIsInObj( DataTpl, "id_next_page" );
        SelectFieldForm = mymodel_json.ArrayIsInObj( DataTpl, "select_field" );

        // Stored so screens that read tpl_table_name from preferences see this session table.
        mymodel_pref.put_my_value_string_preference( mContext, "tpl_table_name", tpl_table_name );

        Log.v(TAG, "genform on resume tpl_id_next_page : " + tpl_id_next_page );

        // The source id is this table's current selection; for table SESSION the key is
        // id_selected_SESSION.
        String pref_key_name = "id_selected_" + tpl_table_name ;
        Log.v(TAG, "x1 -  pref_key_name : " + pref_key_name );
        get_id_item = mymodel_pref.get_my_value_string_preference( mContext, pref_key_name );

        log_excel += "id session de base (get_id_item) : "+ get_id_item +"\n";
        log_excel += "nouvel id session : "+ new_id_session_duplicate +"\n";
        Log.i(TAG, "x1 -  get_id_item : " + get_id_item );

        Log.v(TAG, "x1 - id item cl\u00e9 sp\u00e9ciale tpl " + pref_key_name + " : " + get_id_item );

        // Without a source id nothing is copied and only an error is logged.
        if( get_id_item.equals("")){
            Log.e(TAG, "erreur pas de id "+tpl_table_name+" en cours "+get_id_item );
        }else{
            mymodel_tpl.TplLoad( mAct, get_id_page, null);


            Log.d(TAG, "active fonction de duplication "+get_id_item+" " + tpl_table_name );
            // The copy task starts only once for this screen, so coming back to it does not copy
            // the linked tables again.
            duplicate_started = true ;
            DuplicateBackgroundCalcul aSample = new  DuplicateBackgroundCalcul(mAct);
            aSample.execute();


        }


    }





    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event )  {
        Log.v(TAG, "onKeyDown " );
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            Log.v(TAG, "IS backbutton " );
            BackDirective( );
            return true;
        }else {
            Log.v(TAG, "IS NOT backbutton");
            return super.onKeyDown(keyCode, event);
        }
    }

    public void onBackPressed() {
        BackDirective();
    }
    /**
     * Clears the edit-mode value and this table's temporary object before going back; for table
     * SESSION that removes ObjectTmpSESSION.
     */
    public void BackDirective(  ){
        mymodel_pref.put_my_value_string_preference( mContext, "pref_mode_edit_value", "" );
        mymodel_pref.remove_my_value_string_preference(mContext, "ObjectTmp"+tpl_table_name );

        MainApp.service.activityBack(mAct,  1);

    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause" );
        // Removed on every pause, and onResume registers it again.
        mymodel_broadcast.remove_broadcast( mAct, broadcast_name, mMessageReceiver );

        if( ResultFile != null ){
            Log.i(TAG, "onPause ResultFile NOT NULL" );
        }else{
            Log.i(TAG, "onPause ResultFile NULL" );
        }
    }





    /**
     * Copies every row of one linked table that belongs to the source session and has an empty
     * deleted_on. Each copy keeps the old id in id_origine_android, takes a fresh uuid, moves to
     * the new session, has updated_on and deleted_on emptied and is marked not sent. CHASSIS rows
     * also have printed, _is_scan, zone, emplacement and file cleared. After each insert, that
     * row's files are copied using its old and new ids.
     */
    private static void copy_ele(Activity activity, String element_table_name ){


        String request_raw = "SELECT * FROM "+element_table_name+" WHERE _id_session = \""+get_id_item+"\" AND deleted_on = \"\"" ;
        Log.d(TAG, "request_raw => " + request_raw );
        JSONArray fr_array =  mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw( activity, request_raw );
        int nb_ele =   mymodel_json.LengthJSonArray( fr_array );
        log_excel +=  "Nombre de "+element_table_name+" " + nb_ele + "\n"    ;
        Log.d(TAG, "nb_" + element_table_name + " => " + nb_ele );

        for (int a = 0; a < nb_ele; a++) {
            JSONObject ele_obj = mymodel_json.ObjIsInArrayIndex( fr_array, a);
            Log.d(TAG, "chassisObj "+a+" => " + ele_obj );

            String id_original_ele = mymodel_json.StrIsInObj( ele_obj, "id" );
            String id_duplicate_ele = mymodel_string.gen_uuid(   );


            Log.d(TAG, "- Duplicate Ele "+element_table_name+" "+ id_original_ele + "\n");

            // The old id is written before "id" is overwritten, so the copy still records which
            // row it came from.
            mymodel_json.PutStrInObj( ele_obj , "id_origine_android" , id_original_ele );

            mymodel_json.PutStrInObj( ele_obj , "id" , id_duplicate_ele );
            mymodel_json.PutStrInObj( ele_obj , "_id_session" , new_id_session_duplicate );


            mymodel_json.PutStrInObj( ele_obj , "updated_on" ,"" );
            mymodel_json.PutStrInObj( ele_obj , "deleted_on" ,"" );
            mymodel_json.PutStrInObj( ele_obj , "sended" ,"0" );

            if( element_table_name.equals("CHASSIS")){
                mymodel_json.PutStrInObj( ele_obj , "printed" ,"" );
                mymodel_json.PutStrInObj( ele_obj , "_is_scan" ,"" );
                mymodel_json.PutStrInObj( ele_obj , "zone" ,"" );
                mymodel_json.PutStrInObj( ele_obj , "emplacement" ,"" );
                mymodel_json.PutStrInObj( ele_obj , "file" ,"" );
            }

            mymodel_sqlite.insert_into_sqlite( activity, element_table_name, ele_obj ) ;

            // The original id finds the source file rows, and the new id is what those copies get
            // linked to.
            copy_ele_file( activity, element_table_name, id_original_ele,  id_duplicate_ele);

        }

    }

    /**
     * For one source row, copies each of its non-deleted _file rows from the source session. Each
     * copy takes a new uuid, points at the duplicated row through article_id, moves to the new
     * session and records the source session in _id_session_origine. It then copies the image file
     * from the source session's directory into the new session's directory under the new file id,
     * keeping the extension.
     */
    public static void copy_ele_file(Activity activity, String element_table_name, String id_original_ele, String id_duplicate_ele ){
        String element_table_name_file = element_table_name + "_file";

        String request_raw_ELE_file = "SELECT * FROM "+element_table_name_file+" WHERE article_id = \""+id_original_ele+"\" AND _id_session = \""+get_id_item+"\" AND deleted_on = \"\"" ;
        Log.d(TAG, "request_raw_ELE_file : " + request_raw_ELE_file );
        JSONArray array_ele_tbl_file =  mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(activity, request_raw_ELE_file);
        int nb_file_ele =   mymodel_json.LengthJSonArray( array_ele_tbl_file );



        Log.d(TAG, "Nombre de fichiers pour " + element_table_name_file + " => " + nb_file_ele );

        log_excel += "Nombre de fichiers pour "+element_table_name_file+" "+id_original_ele+" => " + nb_file_ele + "\n"    ;

        for (int b = 0; b < nb_file_ele; b++) {
            JSONObject EleObjFile = mymodel_json.ObjIsInArrayIndex( array_ele_tbl_file, b);

            // The old file id is kept here because the source image on disk is named after it.
            String id_original_ele_file = mymodel_json.StrIsInObj( EleObjFile , "id" );
            String id_new_ele_file= mymodel_string.gen_uuid();


            mymodel_json.PutStrInObj( EleObjFile  , "id" , id_new_ele_file );
            mymodel_json.PutStrInObj( EleObjFile  , "article_id" , id_duplicate_ele );


            mymodel_json.PutStrInObj( EleObjFile  , "_id_session" , new_id_session_duplicate );
            mymodel_json.PutStrInObj( EleObjFile  , "_id_session_origine" , get_id_item );



            mymodel_json.PutStrInObj( EleObjFile  , "sended" ,"" );


            Log.d(TAG, "cr\u00e9ation de "+element_table_name_file+" "+ b + " id_original_ele => " + id_original_ele + " id file "+ id_new_ele_file + " originellement "+id_original_ele_file );
            Log.d(TAG, "EleObjFile " + b + " => " + EleObjFile );


            mymodel_sqlite.insert_into_sqlite( activity, element_table_name_file, EleObjFile ) ;

            Log.d(TAG, "duplique fichier de "+element_table_name_file+" " + b + " id_original_ele : " + id_original_ele + " => id_duplicate_ele_file : " + id_new_ele_file + " originellement "+id_original_ele_file );

            String ext = mymodel_json.StrIsInObj( EleObjFile , "ext" );

            Context context = activity ;

            // A file row with id f1 and ext png is read from <source session dir>/f1.png and
            // written to <new session dir>/<new uuid>.png; the target directory comes from
            // mkdirspec for the new session id.
            File mediaStorageDirOrigin = mymodel_file.PATHdirspec( context, element_table_name, get_id_item, MainApp.use_storage_in );
            String imgDirOrigine = mediaStorageDirOrigin.getPath() + File.separator + id_original_ele_file + "." + ext ;

            File mediaStorageDirDuplicate = mymodel_file.mkdirspec( context, element_table_name, new_id_session_duplicate);
            String imgDirDuplicate = mediaStorageDirDuplicate.getPath() + File.separator + id_new_ele_file + "." + ext ;

            File source = new File( imgDirOrigine );
            File dest = new File( imgDirDuplicate );
            Boolean result = mymodel_file.copyFile( source, dest );
            // Only a successful copy adds a log line, and the loop goes on to the next file either
            // way.
            if( result ){
                log_excel +=  "Copie OK ... " + b + " - " + element_table_name_file + " image "+ imgDirOrigine +" to "+ dest +" : " + result + "\n";
                Log.d(TAG,"Copie OK ... " + b + " - " + element_table_name_file + " image "+ imgDirOrigine +" to "+ dest +" : " + result + "\n");
            }
        }

    }





    /**
     * Check pass run after copying. It counts the rows now stored under the new session for one
     * table, including deleted ones since deleted_on is not filtered, adds that count to the log
     * and logs each row's file-row count. It writes nothing to the database.
     */
    private static void check_ele(Activity activity, String element_table_name ){
        String element_table_name_file = element_table_name + "_file";
        String request_raw = "SELECT * FROM "+element_table_name+" WHERE _id_session = \""+new_id_session_duplicate+"\""  ;
        JSONArray fr_array =  mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw( activity, request_raw );
        int nb_ele =   mymodel_json.LengthJSonArray( fr_array );
        log_excel +=  "Nombre de "+element_table_name+" " + nb_ele + "\n";
        Log.d(TAG, "nb_" + element_table_name + " => " + nb_ele );

        for (int a = 0; a < nb_ele; a++) {
            JSONObject ele_obj = mymodel_json.ObjIsInArrayIndex( fr_array, a);
            Log.d(TAG, "chassisObj "+a+" => " + ele_obj );

            String id_ele = mymodel_json.StrIsInObj( ele_obj, "id" );


            String request_raw_ELE_file = "SELECT * FROM "+element_table_name_file+" WHERE article_id = \""+id_ele+"\" AND _id_session = \""+new_id_session_duplicate+"\"" ;
            Log.d(TAG, "request_raw_ELE_file : " + request_raw_ELE_file );
            JSONArray array_ele_tbl_file =  mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(activity, request_raw_ELE_file);

            int nb_file_ele =   mymodel_json.LengthJSonArray( array_ele_tbl_file );
            Log.d(TAG, "Nombre de fichiers pour " + id_ele + " " + element_table_name_file + " => " + nb_file_ele );


        }

    }






    /**
     * Runs the copy off the UI thread. It receives only the activity and reads everything else
     * from the outer class's static fields, so those must be set before execute.
     */
    public static class DuplicateBackgroundCalcul extends AsyncTask<String, Integer, String> {
        JSONObject improve_reqArr ;
        Activity activity ;

        public DuplicateBackgroundCalcul(Activity Activity) {
            this.activity = Activity;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d(TAG, "onPreExecute start " );




            Log.d(TAG, "current_id_session " + get_id_item );
            Log.d(TAG, "new_id_duplicate " + new_id_session_duplicate );


        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress[0]);
        }

        @Override

        protected String doInBackground(String... param) {
            Log.d(TAG, "doInBackground");

            // First pass copies the linked tables in template order, each with its file rows and
            // images.
            int nb_linked_table = mymodel_json.LengthJSonArray( linked_table);
            for (int i = 0; i < nb_linked_table; i++) {
                String table_name_linked = mymodel_json.GetStrInArray( linked_table, i );
                Log.d(TAG, "copy_ele table_name_linked : START " + table_name_linked);
                copy_ele( this.activity,  table_name_linked);
            }



            log_excel += "v\u00e9rification apr\u00e8s duplication pour nouvel id session "+new_id_session_duplicate+" ... \n"    ;
            Log.v(TAG, "v\u00e9rification apr\u00e8s duplication pour nouvel id session "+new_id_session_duplicate+" ... "    );
            Log.v(TAG, "linked_table : " + linked_table);
            // Second pass counts what now sits under the new session in each linked table, for the
            // log only.
            for (int i = 0; i < nb_linked_table; i++) {
                String table_name_linked = mymodel_json.GetStrInArray( linked_table, i );

                Log.d(TAG, "v\u00e9rification table_name_linked : START " + table_name_linked);
                check_ele( this.activity,  table_name_linked);

            }




            log_excel +=   "Enregistrement de la nouvelle session h\u00e9rit\u00e9e de son mod\u00e8le "+new_id_session_duplicate+" ... \n"  ;
            Log.v(TAG,    "Enregistrement de la nouvelle session h\u00e9rit\u00e9e de son mod\u00e8le "+get_id_item+" => "+ new_id_session_duplicate +"  "+ ObjectTmpSESSION+" \n"  );
            // The new session row is the source temp object with a new id and creation date, not
            // sent yet; every other field is copied unchanged.
            mymodel_json.PutStrInObj( ObjectTmpSESSION, "id",  new_id_session_duplicate );
            mymodel_json.PutStrInObj( ObjectTmpSESSION, "created_on",  mymodel_date.gen_date() );
            mymodel_json.PutStrInObj( ObjectTmpSESSION, "sended",  "0" );
            Log.d(TAG, "ObjectTmpSESSIONDuplicate : " + ObjectTmpSESSION );



            // The session row is inserted only after every linked table has been copied, and then
            // becomes the selected row for this table.
            mymodel_sqlite.insert_into_sqlite( activity, tpl_table_name, ObjectTmpSESSION );

            mymodel_pref.put_my_value_string_preference( activity, "id_selected_"+tpl_table_name, new_id_session_duplicate );

            log_excel +=   "Fin des op\u00e9rations vous pouvez cliquer sur le bouton Continuer \n"  ;



            AppService.FindGoodActHistory( activity, 1);


            return  null;
        }






        protected void onPostExecute(String result) {

            // Clears current_duplicate_id_session once the task has finished.
            mymodel_pref.put_my_value_string_preference( this.activity, "current_duplicate_id_session", "" );

            Log.d(TAG, "onPostExecute duplicate ... " );

            JSONObject choose_request_remote_JSON = new JSONObject();


            mymodel_json.PutStrInObj( choose_request_remote_JSON, "_id_page", "4PU951w8" );



            // Shows the whole log, ending with the message about the continue button.
            TextLog.setText( log_excel  );
        }
    }

}
