package com.belvotor.mymodelsqlite;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class mymodel_signature {

    public static byte[] data;
    public static JSONObject button_object;
    public static String TAG = "mm_photo";
    public static String current_id_session = "";
    private static String get_tbl_name;
    private static String get_id_parent;
    private static String new_id_file = "";
    private static JSONObject FieldSessionExist;
    private static String broadcast_name= "";

    static public String InsertMeSignature(
            Context mContextR,
            Activity mActR,
            byte[] data,
            final String get_tbl_name, final String get_id_parent,
            JSONObject button_object) {

        mymodel_signature.button_object = button_object;
        if (button_object==null) {
            mymodel_signature.button_object = new JSONObject();
        }

        Log.d(TAG, "FONCTION InsertMeSwitch");
        Log.d(TAG, "button_object : " + mymodel_signature.button_object);

        broadcast_name = mymodel_pref.get_my_value_string_preference(mActR, "current_broadcast_name");
        Log.d(TAG, "tbl_name => " + get_tbl_name);
        mymodel_signature.get_tbl_name = get_tbl_name;

        mymodel_signature.get_id_parent = get_id_parent;
        mymodel_signature.data = data;

        current_id_session = mymodel_pref.get_my_value_string_preference(mContextR, "id_selected_SESSION");

        new_id_file = mymodel_string.gen_uuid();
        Log.d(TAG, "new_id_file "+new_id_file);

        final String mpicture_name = new_id_file+".png";
        Log.d(TAG, "filename_png: " + mpicture_name);
        final File mediaStorageDir;

        FieldSessionExist = mymodel_json.get_tbl_json_tpl(mActR, mymodel_signature.get_tbl_name+"_file_form.json",
                "name", "_id_session", "", "");


        if(FieldSessionExist!=null){
            Log.d(TAG, "le champ _id_session existe");
            mediaStorageDir = mymodel_file.mkdirspec(mContextR, mymodel_signature.get_tbl_name, current_id_session);
        }else {
            Log.d(TAG, "le champ _id_session existe pas");
            mediaStorageDir = mymodel_file.mkdirspec(mContextR, mymodel_signature.get_tbl_name, "");
        }


        Log.d(TAG,"mediaStorageDir.getPath() "+mediaStorageDir.getPath());

        final File mediaFile = new File(mediaStorageDir.getPath() + File.separator + mpicture_name);

        int target_w = 600, target_h = 800;

        Glide.with(mActR)
                .asBitmap()
                .load(data)
                .override(target_w, target_h)
                .into(new SimpleTarget<Bitmap>(target_w, target_h) {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        Bitmap mbitmap = Bitmap.createScaledBitmap(resource, target_w, target_h, false);
                        Log.i(TAG, "Bitmap Dimen : " + mbitmap.getWidth());
                        FileOutputStream outputStream = null;

                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        mbitmap.compress(Bitmap.CompressFormat.PNG, 90, stream);
                        byte[] byteArray = stream.toByteArray();
                        try {
                            String apath = mediaFile.getAbsolutePath();
                            Log.i(TAG,"écriture du fichier OK x2 :) "+apath );
                            outputStream = new FileOutputStream(mediaFile);
                            outputStream.write(byteArray);
                            outputStream.close();

                            if(mediaFile.exists()){
                                Log.i(TAG,"APRES ENREGISTREMENT PHOTO le fichier existe OK :) "+mediaFile.getAbsolutePath());

                                Log.i(TAG,"PROCEDE A JOUT FICHIER dans table "+get_tbl_name+" "+apath);
                                addFichier(mContextR, apath, new_id_file);

                            }else
                            {

                                Log.i(TAG,"APRES ENREGISTREMENT PHOTO le fichier existe pas :( "+mediaFile.getAbsolutePath());

                                mymodel_toast.toastStd(mActR,"APRES ENREGISTREMENT PHOTO le fichier existe pas :( ",1000);
                            }
                        } catch (IOException e) {
                            Log.i(TAG,"écriture du fichier KO :( "+mpicture_name );
                            e.printStackTrace();
                        } finally {
                            if (outputStream != null) {
                                try {
                                    outputStream.close();
                                } catch (IOException e) {
                                }
                            }
                        }
                    } // Fin onResourceReady

                });


        return mpicture_name;
    }

    // ------------------------------------------------------------------------------------------------------------------------------------------
    // Ajoute l'enregistrement d'image en mode sqlite ou passe en mode provisoire
    // ---
    // Entree :
    // ---
    //  - fichier_name
    //  - id_file
    // ---
    // Sortie
    // ---
    // ------------------------------------------------------------------------------------------------------------------------------------------
    static private void addFichier(
            Context mContext,
            String fileNameA,
            String fileIDA
    ) {

        Log.d(TAG, "**************************************************************");
        Log.d(TAG, "Nouveau fichier, id fichier : " + fileIDA + " ");
        Boolean mode_edit_sqlite = false;

        current_id_session = mymodel_pref.get_my_value_string_preference(mContext, "id_selected_SESSION");
        String get_id_login = mymodel_pref.get_my_value_string_preference(mContext, "id_login");
        Log.d(TAG, "current_id_session : " + current_id_session + " ");
        Log.d(TAG, "get_id_login : " + get_id_login + " ");


        JSONObject mode_article_edit_sqlite =  mymodel_sqlite.get_tbl_sqlite(mContext, get_tbl_name, "id", get_id_parent, "","");

        if(mode_article_edit_sqlite!=null){
            Log.d(TAG,"je suis en mode édition SQLITE car cette id "+get_id_parent+" est présent dans la base sqlite");
            mode_edit_sqlite = true;
        }else{
            Log.d(TAG,"je suis en mode édition TMP car cette id "+get_id_parent+" est PAS présent dans la base sqlite");
            mode_edit_sqlite = false;
        }

        String count_file_tmp = "0";
        String count_file_sqlite = "0";

        JSONArray mycurrent_files = mymodel_sqlite.get_tbl_liste_sqlite_json(mContext, get_tbl_name+"_file", "article_id|deleted_on", get_id_parent+"|\"\"", "", "","");
        count_file_tmp  = String.valueOf(mymodel_json.LengthJSonArray(mycurrent_files));
        Log.d(TAG, "count_file_tmp  : "+count_file_tmp);

        Log.d(TAG, "LECTURE DES FICHIERS DE XXX EN MEMOIRE TEMPORAIRE");
        Log.d(TAG, "id session en cours  : "+current_id_session);
        Log.d(TAG, "count_file_tmp : "+count_file_tmp);
        Log.d(TAG, "count_file_sqlite : "+count_file_sqlite);

        int position = Integer.parseInt(count_file_tmp);
        position = position + Integer.parseInt(count_file_sqlite)+1;
        Log.d(TAG, "Position pour ce nouveau fichier : "+position);

        JSONObject FieldSessionExist = mymodel_json.get_tbl_json_tpl(mContext, get_tbl_name+"_file_form.json","name", "_id_session", "", "");
        JSONObject FieldLoginExist = mymodel_json.get_tbl_json_tpl(mContext ,get_tbl_name+"_file_form.json", "name", "_id_login", "", "");


        // Add dans objet fichier
        JSONObject insert_object_tmp  = new JSONObject();
        try {
            insert_object_tmp.put("id", fileIDA);
            insert_object_tmp.put("name", fileNameA);
            insert_object_tmp.put("android", "1");
            insert_object_tmp.put("ext", "png");
            insert_object_tmp.put("sended", "0");
            insert_object_tmp.put("article_id", get_id_parent);
            insert_object_tmp.put("pos",""+position);
            insert_object_tmp.put("created_on",  mymodel_date.gen_date());
            insert_object_tmp.put("updated_on",  mymodel_date.gen_date());
            insert_object_tmp.put("deleted_on", "");

        } catch (JSONException e) {
            e.printStackTrace();
        }


        if(FieldSessionExist!=null){
            Log.d(TAG, "le champ _id_session existe");
            Log.d(TAG, "Ajoute dans objet fichier valeur id session " + get_id_parent);
            if(current_id_session.equals("")){
                Log.e(TAG,"ATTENTION VALEUR DE ID SESSION EST VIDE");
            }
            mymodel_json.PutStrInObj(insert_object_tmp, "_id_session", current_id_session);
        }else {
            Log.d(TAG, "le champ _id_session existe pas");
        }

        if(FieldLoginExist!=null){
            Log.d(TAG, "le champ _id_login existe");
            Log.d(TAG, "Ajoute dans objet fichier valeur id session " + get_id_parent);
            if(get_id_login.equals("")){
                Log.e(TAG,"ATTENTION VALEUR DE get_id_login EST VIDE");
            }
            mymodel_json.PutStrInObj(insert_object_tmp, "_id_login", get_id_login);
        }else {
            Log.d(TAG, "le champ _id_login existe pas");
        }


        if (mode_edit_sqlite) {
            Log.d(TAG, "MODE DIRECT AJOUT dans session " + current_id_session);
            String get_tbl_name_file = get_tbl_name+"_file";
            Log.d(TAG, "get_tbl_name_file : " + get_tbl_name_file);
            Log.d(TAG, "insert_object : " + insert_object_tmp);
            mymodel_sqlite.insert_into_sqlite(mContext, get_tbl_name_file, insert_object_tmp);
        }

        if (!mode_edit_sqlite) {
            Log.d(TAG, "MODE TEMPORAIRE AJOUT");

            JSONObject ObjectTmp = mymodel_pref.get_my_value_object_preference(mContext, "ObjectTmp"+get_tbl_name);

            JSONArray MyArrayImg;

            if (!ObjectTmp.has("children")) {
                Log.d(TAG, "pas de clé children pour cet élément");
                MyArrayImg = new JSONArray();
            } else {
                Log.d(TAG, "il y a clé children pour cet élément");
                try {
                    MyArrayImg = ObjectTmp.getJSONArray("children");
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyArrayImg = new JSONArray();
                }
            }

            if (MyArrayImg != null) {
                MyArrayImg.put(insert_object_tmp);
                Log.d(TAG, "MyArrayImg est maintenant => " + MyArrayImg.toString());

                try {
                    ObjectTmp.put("children", MyArrayImg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "ObjectTmp est maintenant => " + ObjectTmp.toString());
                mymodel_pref.put_my_value_string_preference(mContext, "ObjectTmp"+get_tbl_name, ObjectTmp.toString());
            }

        }else{
            Log.d(TAG, "mode_edit pas égal à vide => ("+mode_edit_sqlite+")");
        }

        Log.d(TAG, "FIN SIGNATURE appel broadcast ....");
        mymodel_json.PutStrInObj(button_object, "broadcast_name", broadcast_name);
        mymodel_json.PutStrInObj(button_object, "function_name", "SignatureEnd");
        mymodel_broadcast.send_broadcast_obj(mContext, button_object);

    }

}
