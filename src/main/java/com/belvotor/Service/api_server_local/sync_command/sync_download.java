/*
 * Streams a stored file to the caller. From the POST body it takes a table, a file id and an
 * extension. It finds the file's row in <db>_file to learn its _id_session, then reads from the
 * directory that mkdirspec gives for that table and session. This is the same table and session
 * layout get_upload writes to. If the id is not a file id but a parent element id, that parent's
 * file row, ordered by pos, is served instead. An SVG is answered with a same-named PNG when one
 * can be opened.
 */
package com.belvotor.Service.api_server_local.sync_command;

import android.content.Context;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.belvotor.mymodelsqlite.mymodel_file;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_sqlite;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class sync_download {

    public static String TAG = "sync_download" ;

    public static NanoHTTPD.Response sync_download(NanoHTTPD.IHTTPSession session, Context mContextR, JSONObject PostBodyObj, JSONObject paramsObj){

        Log.d(TAG, "DEBUT API sync_download.php");

        JSONObject jsonObject = new JSONObject() ;
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject2 = new JSONObject() ;
        jsonArray.put(jsonObject2);
        try {
            jsonObject.put("req", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String get_table_name = mymodel_json.StrIsInObj(PostBodyObj, "db");
        String get_db_type = mymodel_json.StrIsInObj(PostBodyObj, "db_type");
        String get_id_file = mymodel_json.StrIsInObj(PostBodyObj, "id_ele");
        String get_ext_file = mymodel_json.StrIsInObj(PostBodyObj, "ext");

        String get_table_name_file = get_table_name+"_file" ;
        Log.d(TAG, "get_table_name => "+get_table_name) ;
        Log.d(TAG, "get_table_name_file => "+get_table_name_file) ;
        Log.d(TAG, "get_id_file => "+get_id_file) ;
        Log.d(TAG, "get_ext_file => "+get_ext_file) ;
        Log.d(TAG, "get_db_type => "+get_db_type) ;

        // The first lookup treats id_ele as a file id.
        JSONObject my_file_sqlite = mymodel_sqlite.get_tbl_sqlite(mContextR, get_table_name_file, "id", get_id_file,"","");
        if(my_file_sqlite==null){
            Log.v(TAG, "my_file_sqlite NULL donc test sur parent => "+get_table_name_file+", get_id_file : "+get_id_file);
            // The fallback treats id_ele as the parent element's id through article_id, ordered by
            // pos ascending. It then replaces the id and extension with those of the row found, so
            // the path below names that file.
            my_file_sqlite = mymodel_sqlite.get_tbl_sqlite(mContextR, get_table_name_file, "article_id", get_id_file,"pos","asc");
            if(my_file_sqlite==null){
                Log.v(TAG, "trouve pas non plus avec id comme valeur du parent");
            }else{
                Log.v(TAG, "trouve OK avec id comme valeur du parent : "+my_file_sqlite);

                get_id_file = mymodel_json.StrIsInObj(my_file_sqlite, "id") ;
                get_ext_file = mymodel_json.StrIsInObj(my_file_sqlite, "ext") ;
                Log.d(TAG, "get_id_file => "+get_id_file+", get_ext_file => "+get_ext_file) ;

            }
        }

        // The session id chooses the subdirectory and comes from whichever row was found.
        String get_table_name_file_id_session = mymodel_json.StrIsInObj(my_file_sqlite, "_id_session");
        Log.d(TAG, "id_session => "+get_table_name_file_id_session) ;

        // Validation runs after the fallback, so an id and extension taken from the database are
        // checked too; any /, \ or .. gives 400, while a null value is not counted as unsafe.
        if(isUnsafeSegment(get_table_name) || isUnsafeSegment(get_id_file) || isUnsafeSegment(get_ext_file)){
            Log.e(TAG, "nom de fichier invalide") ;
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.BAD_REQUEST, NanoHTTPD.MIME_PLAINTEXT, "invalid parameter");
        }

        File dir = mymodel_file.mkdirspec(mContextR, get_table_name, get_table_name_file_id_session);

        // For db article, id 42 and ext jpg this is the article/session directory followed by
        // 42.jpg.
        String filename_jpeg_path  = dir.getPath()+File.separator+get_id_file+"."+get_ext_file ;
        Log.d(TAG, "filename_jpeg => "+filename_jpeg_path) ;

        File filename_jpeg_path_file = new File(filename_jpeg_path);
        if(filename_jpeg_path_file.exists()){
            Log.d(TAG, "filename_jpeg_path existe") ;
        }else{
            Log.e(TAG, "filename_jpeg_path existe PAS") ;
        }

        FileInputStream fis = null;
        String mime = "";
        try {
            // If the file cannot be opened, fis stays null and mime stays empty, and both are
            // passed on to the response below.
            fis = new FileInputStream(filename_jpeg_path);
            String name = filename_jpeg_path_file.getName();
            // For 42.JPG the text after the last dot is JPG, which is lowercased to jpg and mapped
            // by MimeTypeMap to image/jpeg.
            String extension = name.substring(name.lastIndexOf('.') + 1);
            mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            mime = "";
        }


        Log.d(TAG, "mime "+mime) ;
        if(fis==null){
            Log.v(TAG, "erreur fis est null ");
        }else{
            Log.v(TAG, "OK fis est PAS null ");
        }



        //si SVG, on renvoie le PNG du même nom à la place
        if("image/svg+xml".equals(mime)){
            Log.v(TAG, "conversion du SVG en PNG");
            String PNGint = dir.getPath()+File.separator+get_id_file+".png";

            File PNGIntFile = new File(PNGint);

            FileOutputStream outFileOutputStream= null ;
            try {
                Log.v(TAG, "écriture de "+PNGint);

                // If that PNG cannot be opened, the exception fires before fis and mime are
                // reassigned, so the original SVG stream goes out with its SVG type.
                fis = new FileInputStream(PNGint);
                String namePNG = PNGIntFile.getName();
                String extensionPNG = namePNG.substring(namePNG.lastIndexOf('.') + 1);
                mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extensionPNG.toLowerCase());
                Log.v(TAG, "mime "+mime+" PNG ? "+mime) ;

            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                if (outFileOutputStream != null) {
                    try {
                        outFileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // A chunked response needs no length up front; NanoHTTPD streams from fis until it is
            // exhausted.
            return NanoHTTPD.newChunkedResponse(NanoHTTPD.Response.Status.OK, mime, fis);
        }else{
            return NanoHTTPD.newChunkedResponse(NanoHTTPD.Response.Status.OK, mime, fis);

        }

    }

    /**
     * Unlike isSafeName in get_upload, this refuses .. anywhere, even inside a name such as a..b,
     * but lets null and a bare . through.
     */
    private static boolean isUnsafeSegment(String s){
        return s != null && (s.contains("/") || s.contains("\\") || s.contains(".."));
    }
}
