/*
 * Housekeeping for stored data: removes trash rows created more than ten days ago, then walks the
 * session root directory and deletes each subdirectory whose name matches no SESSION row id.
 */
package com.belvotor.mymodelsqlite;

import android.app.Activity;
import android.util.Log;

import com.belvotor.app.MainApp;

import java.io.File;

import org.json.JSONObject;

public class mymodel_clean {

	public static String TAG = "mm_clean";
	
	public static void clean_old_image(Activity act_vue){
		Log.v(TAG, "clean_old_image start");

		JSONObject tbl_last_trash = mymodel_sqlite.get_tbl_sqlite ( act_vue, MainApp.tbl_trash, "", "", "created_on", "ASC");
		Log.v(TAG, "last_trash : " + tbl_last_trash );
		// Dates are compared as "yyyy-MM-dd" strings, which sort in the same order as the dates,
		// so rows dated strictly before the day ten days back are removed.
		String calculatedDate = mymodel_date.getCalculatedDate("yyyy-MM-dd", -10);
		String req_clean = "DELETE FROM " + MainApp.tbl_trash  + " WHERE created_on < '"+calculatedDate+"'";
		Log.v(TAG, "req_clean : " + req_clean );
		JSONObject return_clean_obj = mymodel_sqlite.sqlite_exec_raw( act_vue, req_clean );
		Log.v(TAG, "return_clean : " + return_clean_obj);

		//remove image et session
        File session_root = mymodel_file.PATHdirspec(act_vue,"SESSION_ROOT","", MainApp.use_storage_in);

        String path_test = session_root.getAbsolutePath()+"/";
        Log.v(TAG, "path_test : " + path_test);

        for(File f : session_root.listFiles()) {
            if (f.isDirectory()) {
                String f_abso = f.getAbsolutePath() + "";
                // Stripping the root path plus its trailing slash leaves the bare directory name,
                // which is used as the session id.
                f_abso = mymodel_string.StrReplace(f_abso,path_test,"");

                JSONObject json_session = mymodel_sqlite.get_tbl_sqlite(act_vue,"SESSION","id",f_abso,"","");

                // A directory with no matching session row is removed with all its contents; a
                // session marked with deleted_on is only logged and its directory is kept.
                if( mymodel_json.StrIsInObj(json_session,"id").equals("") ){
                    //session vide dossier doit etre enleve
                    mymodel_file.deleteRecursive(f);
                }else{
                    if( !mymodel_json.StrIsInObj(json_session,"deleted_on").equals("") ){
                        //session marqué supprimé.
                        Log.v(TAG, "session est marquée supprimée donc enleve");
                    }
                }

            }


        }
	}
	
}
