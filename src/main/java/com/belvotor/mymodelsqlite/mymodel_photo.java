/*
 * Saves a camera photo as a downscaled, upright JPEG and records it as a child file of a parent
 * item, either in SQLite or in a temporary object kept in preferences. InsertMeSwitch stores its
 * inputs in static fields (table name, parent id, image bytes, template, session id, a new uuid).
 * getOutputMediaFile and addFichier then read those fields, so they depend on InsertMeSwitch
 * having run first in the same process. The bytes go through getScaledImage, are written into a
 * per-table, per-session directory and get EXIF written. addFichier then either inserts into the
 * "<table>_file" SQLite table or appends to the "children" array of the temporary object.
 * RemoveFichier undoes this, and CountPhotoFct counts the children from JSON or SQLite.
 */
package com.belvotor.mymodelsqlite;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.belvotor.Service.Util;
import com.belvotor.app.MainApp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is static, so only one photo insertion can be in progress at a time; a second
 * InsertMeSwitch call overwrites the fields the first one is still using.
 */
public class mymodel_photo {
    public static String TAG = "mm_photo";
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    /**
     * Table name and parent id are set by InsertMeSwitch and read by addFichier; the parent id
     * becomes the new record's article_id.
     */
    public static String get_tbl_name;
    public static String get_id_parent;

    /**
     * Name of the subfolder under the public Pictures directory used by getOutputMediaFile, also
     * passed to Util.write_exif.
     */
    public static String mode_activity = "";
    public static String current_id_session = "";
    /**
     * Base name for the saved file and the id of its record; InsertMeSwitch regenerates it with a
     * new uuid on each call.
     */
    public static String new_id_file = "";
    public static byte[] data;
    private static Uri fileUri = null ;
    /**
     * Template from the last InsertMeSwitch call; addFichier reads its "network_record" value to
     * decide whether to queue an upload.
     */
    private static JSONObject DataTpl = new JSONObject();
    /*
      Create a file Uri for saving an image or video
     */
    public static Uri getOutputMediaFileUri(int type){
        // Null when the directory could not be created or the type is neither image nor video.
        File mediaFile = getOutputMediaFile(type);
        return mediaFile == null ? null : Uri.fromFile(mediaFile);
    }
    /*
     * Create a File for saving an image or video
     */
    private static File getOutputMediaFile(int type){
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), mode_activity);
        // This location works best if you want the created images to be shared
        // between applications and persist after your app has been uninstalled.
        // Create the storage directory if it does not exist
        if (! mediaStorageDir.exists()){
            // mkdirs returning false aborts with null, which InsertMeSwitch turns into an empty
            // path string.
            if (! mediaStorageDir.mkdirs()){
                Log.d(TAG, "Oops! Failed create " + mediaStorageDir + " directory");
                return null;
            }
        }
        // Create a media file name
        String filename_jpeg = new_id_file + ".jpg";
        File mediaFile = null;

        Log.d(TAG,"Ecriture du fichier : " + filename_jpeg);
        if (type == MEDIA_TYPE_IMAGE){
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +"" + filename_jpeg);
        } else if(type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    new_id_file + ".mp4");
        } else {
            // Any type other than MEDIA_TYPE_IMAGE (1) or MEDIA_TYPE_VIDEO (2) yields no file.
            return null;
        }
        return mediaFile;
    }
    private static byte[] getScaledImage(byte[] data,int scale_width, int scale_height) {
        Log.d(TAG,"getScaledImage start");
        int rotationAngle = 0;
        // The full-resolution bitmap is decoded once; both its dimensions and the EXIF read below
        // come from the same byte array.
        Bitmap original = BitmapFactory.decodeByteArray(data, 0, data.length);
        int width_original = original.getWidth();
        Log.d(TAG,"width_original : " + width_original);
        int height_original = original.getHeight();
        Log.d(TAG,"height_original : " + height_original);
        ExifInterface exif = null;
        try {
            // Only the three pure rotation orientations set an angle; normal, flipped or missing
            // orientation, or an IOException, leave the angle at 0.
            exif = new ExifInterface(new ByteArrayInputStream(data));
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotationAngle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotationAngle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotationAngle = 270;
                    break;
            }
            Log.d(TAG,"rotationDegrees : " + rotationAngle);
        } catch (IOException e) {
            e.printStackTrace();
        }
        int scale_done_width = scale_width;
        int scale_done_height = scale_height;
        // portrait image: swap the target dimensions
        if(width_original < height_original){
            if(scale_width > scale_height) {
                Log.d(TAG,"on inverse les dimensions de redimensionnement, largeur prend hauteur, hauteur prend largeur");
                scale_done_width = scale_height;
                scale_done_height = scale_width;
            }
        }
        Log.d(TAG,"scale width : " + scale_done_width);
        Log.d(TAG,"scale height : " + scale_done_height);

        // Output height is derived from the chosen width to keep the aspect ratio, with integer
        // truncation: 3000x4000 at width 1200 gives 4000*1200/3000 = 1600; 4000x3000 at width 1600
        // gives 3000*1600/4000 = 1200. scale_done_height is only logged.
        int height_ratio = (height_original * scale_done_width)/width_original;
        Log.d(TAG,"scale height : " + scale_done_height);
        Log.d(TAG,"height_ratio : " + height_ratio);
        //Resize
        Bitmap scaled = Bitmap.createScaledBitmap(original, scale_done_width, height_ratio, true);
        Matrix matrix = new Matrix();
        matrix.postRotate(rotationAngle);
        // Rotation is applied after scaling, so for 90 or 270 degrees the final width and height
        // swap: a 1600x1200 scaled bitmap becomes 1200x1600.
        scaled = Bitmap.createBitmap(scaled, 0, 0, scaled.getWidth(), scaled.getHeight(), matrix, true);
        //Compress
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The JPEG is re-encoded at quality 90 from already rotated pixels.
        scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
        //logs
        int width_originalR = scaled.getWidth();
        Log.d(TAG,"width_originalR : " + width_originalR);
        int height_originalR = scaled.getHeight();
        Log.d(TAG,"height_originalR : " + height_originalR);
        //Cleanup
        if(scaled!=original){
            scaled.recycle();
        }
        original.recycle();
        return out.toByteArray();
    }

    /*
     * fonction qui enregistre la photo.
     * 1) enregistre photo dans le dossier
     * 2) insere la photo dans la table _file avec la
       fonction addFichier si tout s'est bien passé
     */
    public static String InsertMeSwitch(final Context main_context, final String class_name, final byte[] data,
                                        final JSONObject TemplateData, final String get_tbl_name_par, final String get_id_parent_par){
        Log.d(TAG,"FONCTION InsertMeSwitch");
        // These statics must be set before getOutputMediaFileUri and addFichier run, since both
        // read them rather than taking parameters.
        DataTpl = TemplateData;
        Log.d(TAG,"tbl_name => " + get_tbl_name_par +", id_parent : " + get_id_parent_par);
        mymodel_photo.get_tbl_name = get_tbl_name_par;
        mymodel_photo.get_id_parent = get_id_parent_par;
        mymodel_photo.data = data;
        // Session id from preferences selects the storage directory and fills _id_session in
        // addFichier.
        current_id_session = mymodel_pref.get_my_value_string_preference(main_context,"id_selected_SESSION");
        // The same uuid becomes the on-disk file name and the id of the inserted record.
        new_id_file = mymodel_string.gen_uuid();//idmagique pour le fichier

        // The Pictures URI is only logged; the photo itself is written to the directory from
        // mymodel_file.mkdirspec below.
        fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
        String fileUriString = fileUri != null ? fileUri.getPath() : "";
        Log.d(TAG,"new_id_file "+new_id_file);
        String filename_jpeg = "" + new_id_file+".jpg";
        Log.d(TAG,"filename_jpeg : "+filename_jpeg);
        File pictureFile_jpeg;
        File my_new_dir = mymodel_file.mkdirspec(main_context,mymodel_photo.get_tbl_name,current_id_session);
        pictureFile_jpeg = new File(my_new_dir.getPath() + File.separator + filename_jpeg);
        //scale images
        Log.d(TAG,"redimensionnement image et compression JPG");
        // Target box 1600x1200; portrait photos end up 1200 wide after the swap in getScaledImage.
        byte[]  data_scaled = getScaledImage(mymodel_photo.data,1600,1200);
        OutputStream fos = null;
        // written becomes true only after the whole buffer is written, and is reset if close
        // fails, so a partly flushed file counts as failed.
        boolean written = false;
        try {
            fos = new FileOutputStream(pictureFile_jpeg);
            fos.write(data_scaled);
            written = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (fos != null) {
            try
            {
                fos.close();
            }
            catch (IOException ioe) { ioe.printStackTrace(); written = false; }
        }
        // On failure the file is deleted and no record is added, but the same file name is still
        // returned, so the return value alone does not signal success.
        if (!written) {
            Log.i(TAG, "APRES ENREGISTREMENT PHOTO le fichier existe pas :( " + pictureFile_jpeg.getAbsolutePath());
            pictureFile_jpeg.delete();
            return filename_jpeg;
        }
        //treatment file after insert
        long size_file_photo = mymodel_file.filesize(pictureFile_jpeg);
        //DEBUT_EXIF_DATA
        Log.d(TAG,"sauvegarde de image OK passe a écriture EXIF");
        Util.write_exif(main_context,mode_activity,pictureFile_jpeg);// ECRITURE DES EXIF
        //FIN_EXIF_DATA

        if (pictureFile_jpeg.exists()) {
            String filename_photo_local_final = pictureFile_jpeg.getAbsolutePath();
            Log.i(TAG, "APRES ENREGISTREMENT PHOTO le fichier existe OK :) " + pictureFile_jpeg.getAbsolutePath());
            Log.i(TAG,"PROCEDE A JOUT FICHIER dans table "+mymodel_photo.get_tbl_name + " pour id parent "+mymodel_photo.get_id_parent + " => " + fileUriString);
            //insert file table
            Log.i(TAG,"PROCEDE A JOUT FICHIER dans table "+mymodel_photo.get_tbl_name + " " + filename_photo_local_final);
            addFichier(main_context,class_name,filename_photo_local_final,new_id_file,size_file_photo);

        } else {
            Log.i(TAG, "APRES ENREGISTREMENT PHOTO le fichier existe pas :( " + pictureFile_jpeg.getAbsolutePath());
        }
        // Returns the bare file name, not the absolute path stored in the record.
        return filename_jpeg;
    }

    /*
     * 1) Enleve dans l'objet ObjetTmp
     * 2) ajoute deleted_on dans la table _file
     */
    public static  void RemoveFichier(Activity activity, HashMap<String, String> object,String ModeActivity){
        // The map must carry "id"; "ext" is only logged.
        String id_file_click = object.get("id");
        String ext_file_click = object.get("ext");
        Log.d(TAG,"id_file_click   : "+id_file_click);
        Log.d(TAG,"ext_file_click   : "+ext_file_click);
        //DELETE ME
        Log.d(TAG,"DeleteMe START "+ModeActivity);
        String id_up = id_file_click;
        Log.d(TAG,"id_up : "+id_up);
        // Soft delete: deleted_on and updated_on get the current date and sended is set to "0"
        // instead of removing the row.
        JSONObject DataMod = new JSONObject();
        try {
            DataMod.put("deleted_on", mymodel_date.gen_date());
            DataMod.put("updated_on",  mymodel_date.gen_date());
            DataMod.put("sended", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The key is "ObjectTmp" + ModeActivity, while addFichier writes under "ObjectTmp" + table
        // name, so ModeActivity must equal that table name for both to touch the same object.
        JSONObject ObjectTmp = mymodel_pref.get_my_value_object_preference(activity,"ObjectTmp" + ModeActivity);
        Log.d(TAG,"ObjectTmp avant supprimer : " + ObjectTmp);
        //ObjectTmp
        JSONArray ObjectTmpChildren = mymodel_json.ArrayIsInObj(ObjectTmp,"children");
        int LengthChildren = mymodel_json.LengthJSonArray(ObjectTmpChildren);
        Log.d(TAG,"LengthChildren : " + LengthChildren);
        // Children are matched on their "id" string against the clicked id.
        for (int i_child = 0; i_child < LengthChildren; i_child++) {
            JSONObject ObjChild = mymodel_json.ObjIsInArrayIndex(ObjectTmpChildren, i_child);
            String id_test_photo = mymodel_json.StrIsInObj(ObjChild, "id");
            Log.d(TAG,"id_test_photo : "+id_test_photo);
            if(id_test_photo.equals(id_file_click)){
                Log.d(TAG,"trouve element a supprimer : " + ObjChild);
                ObjectTmpChildren.remove(i_child);
            }
        }
        Log.d(TAG,"ObjectTmpChildren deviens : " + ObjectTmpChildren);
        // The old "children" key is removed and the filtered array put back before saving.
        ObjectTmp.remove("children");
        Log.d(TAG,"ObjectTmp deviens : " + ObjectTmp);
        //ajoute ObjectTmpChildren dans ObjectTmp
        mymodel_json.PutArrayInArray(ObjectTmp,"children",ObjectTmpChildren);
        Log.d(TAG,"ObjectTmp après supprimer : " + ObjectTmp);
        //sauvegarde tout dans ObjectTmp
        mymodel_pref.put_my_value_string_preference(activity,"ObjectTmp" + ModeActivity,ObjectTmp.toString());
        //modifier ici dans la base sqlite
        mymodel_sqlite.update_sqlite(activity,ModeActivity + "_file",DataMod, "id", id_up);
        //DELETE ME
    }
    /**
     * Ajoute un fichier à la base ou à la memoire temporaire.
     */
    public static void addFichier(Context main_context,String class_name,String filename_photo_local_final, String ID,long size_file_photo){
        String id_item = ID;
        Log.d(TAG,"addFichier start : "+class_name);
        Boolean mode_edit = false;
        Log.d(TAG,"Nouveau fichier "+id_item + " ");
        Log.d(TAG,"get_id_parent : "+get_id_parent + " ");
        // TESTE ICI SI JE SUIS EN EDITION SQLITE
         if(mymodel_sqlite.get_tbl_sqlite(main_context,get_tbl_name,"id",get_id_parent,"","") != null) {
            Log.d(TAG,"je suis en mode édition SQLITE car cette id "+get_id_parent+" est présent dans la base sqlite");
             mode_edit = true;
         } else {
            Log.d(TAG,"je suis en mode édition TMP car cette id "+get_id_parent+" est PAS présent dans la base sqlite");
            mode_edit = false;
         }

        Log.d(TAG,"LECTURE DES FICHIERS DE XXX EN MEMOIRE TEMPORAIRE");
        Log.d(TAG,"id session en cours  : " + current_id_session);
        String count_file_sql_str = "0";
        Log.d(TAG,"count_file_tmp : " + count_file_sql_str);

        Log.d(TAG,"count_file_sqlite : " + count_file_sql_str);
        String id_login = mymodel_pref.get_my_value_string_preference(main_context, MainApp.key_id_login_pref);
        // The position is always 1; the counts above are fixed at "0" and not read back.
        int pos = 1;
        Log.d(TAG,"Position pour ce nouveau fichier : " + pos);
        //summary list_file,template insertion
        JSONObject DataSession = mymodel_json.get_tbl_json_tpl(main_context, get_tbl_name + "_file_form.json", "name","_id_session","", "");
        JSONObject DataLogin = mymodel_json.get_tbl_json_tpl(main_context,  get_tbl_name + "_file_form.json", "name", "_id_login", "", "");
        JSONObject DataFileSize = mymodel_json.get_tbl_json_tpl(main_context,  get_tbl_name + "_file_form.json", "name", "filesize", "", "");
        // The base record comes from init_object for the "<table>_file" table and is then
        // overwritten with the file's own id, path, extension, parent link and position.
        JSONObject insert_object = mymodel_json.init_object(main_context,id_item,get_tbl_name + "_file",null);
        Log.d(TAG,"insert_object : "+insert_object);
        try {
            insert_object.put("id",id_item);
            insert_object.put("name", filename_photo_local_final);
            insert_object.put("ext", "jpg");
            insert_object.put("article_id", get_id_parent);
            insert_object.put("pos", pos+"");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject object_prev_history = mymodel_history.PrevHistory(main_context);
        mymodel_json.StrIsInObj(object_prev_history, "class_name");

        //id_parent_photo
        String id_prev_page = mymodel_json.StrIsInObj(object_prev_history, "id_page");
        Log.d(TAG,"id_prev_page photo : " + id_prev_page + " (" + object_prev_history + ")");
        // When the previous page id matches this fixed value the record gets cat "2";
        // CountPhotoFct counts only cat "2" rows for that same mode and only empty-cat rows
        // otherwise.
        if(id_prev_page.equals("7NRWYpAG")){
            Log.d(TAG,"ajouter pour pouvoir filtrer contradictoire photo");
            mymodel_json.PutStrInObj(insert_object, "cat","2");
        }

        // _id_masque is filled only when init_object already produced that key and the
        // "masque_photo" preference id is not empty.
        if(insert_object.has("_id_masque"))
        {
            String id_parent_masque = mymodel_pref.get_id_in_pref(main_context,"masque_photo");
            if (!id_parent_masque.equals("")) {
                Log.d(TAG,"id_parent_masque pour enregistrement ok => " + id_parent_masque);
                mymodel_json.PutStrInObj(insert_object, "_id_masque", id_parent_masque);
            } else {
                Log.d(TAG,"pas id_parent_masque pour enregistrement");
            }
        }else{
            Log.d(TAG,"pas clé _id_masque");
        }

        if(DataLogin != null){
            Log.d(TAG,"le champ _id_login existe ajout valeur de id login "+id_login);
            mymodel_json.PutStrInObj(insert_object, "_id_login", id_login);
        }
        if(DataFileSize != null){
            Log.d(TAG,"le champ filesize existe ajout valeur de filesize : " + size_file_photo);
            mymodel_json.PutStrInObj(insert_object, "filesize", "" +size_file_photo);
        }

        if(DataSession != null){
            Log.d(TAG,"le champ _id_session existe");
            try {
                Log.d(TAG,"Ajoute dans objet fichier valeur id session : "+current_id_session);
                insert_object.put("_id_session",current_id_session);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            Log.d(TAG,"le champ _id_session existe pas");
        }

        // Direct mode inserts into SQLite, then queues an upload only when the template's
        // network_record is the string "true".
        if(mode_edit){
            Log.d(TAG,"MODE DIRECT AJOUT dans session " + current_id_session);
            String get_tbl_name_file = get_tbl_name + "_file";
            Log.d(TAG,"get_tbl_name_file : " + get_tbl_name_file);
            mymodel_sqlite.insert_into_sqlite(main_context, get_tbl_name_file, insert_object);
            String network_record = mymodel_json.StrIsInObj(DataTpl, "network_record");
            if(network_record.equals("true")){
                Log.e(TAG,"Envoyer sur le reseau");
                //upload element
                mymodel_upload_file.QueueUploadFileUploadOne(main_context,get_tbl_name, insert_object);
            }else{
                Log.v(TAG,"Pas Envoyer sur le reseau => " + DataTpl);
            }

        }
        // Temporary mode reads "children" as a string and parses it; if parsing fails the array
        // restarts empty, so the saved children then hold only the new record.
        if(!mode_edit){
            Log.d(TAG,"MODE TEMPORAIRE AJOUT");
            JSONObject ObjectTmp = mymodel_pref.get_my_value_object_preference(main_context,"ObjectTmp" + get_tbl_name);
            JSONArray MyArrayImg;
            if(!ObjectTmp.has("children")){
                Log.d(TAG,"pas de clé children pour cet élément");
                MyArrayImg = new JSONArray();
            }
            else{
                Log.d(TAG,"il y a clé children pour cet élément");
                try {
                    MyArrayImg = mymodel_json.StrToArray(mymodel_json.StrIsInObj(ObjectTmp,"children"));
                    Log.d(TAG,"MyArrayImg : " + MyArrayImg);
                } catch (Exception e) {
                    e.printStackTrace();
                    MyArrayImg = new JSONArray();
                }
            }
            if(MyArrayImg != null){
                MyArrayImg.put(insert_object);
                Log.d(TAG,"MyArrayImg est maintenant x2 => " + MyArrayImg.toString());
                try {

                    ObjectTmp.put("children",MyArrayImg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d(TAG,"ObjectTmp est maintenant => " + ObjectTmp.toString());
                //save to prefs
                mymodel_pref.put_my_value_string_preference(main_context,"ObjectTmp" + get_tbl_name,ObjectTmp.toString());
            }
        }
        else {
            Log.d(TAG,"mode_edit pas égal à vide => (" +mode_edit + ")");
        }
        //reload infos fragment listefichier
        String current_broadcast_name = mymodel_pref.get_my_value_string_preference(main_context,"current_broadcast_name");
        JSONObject DataHandlerBufferJSON = new JSONObject();
        mymodel_json.PutStrInObj(DataHandlerBufferJSON,"broadcast_name",current_broadcast_name);
        mymodel_json.PutStrInObj(DataHandlerBufferJSON,"function_name","FinishPhoto");
        mymodel_broadcast.send_broadcast_obj(main_context,DataHandlerBufferJSON);

    }

    /**
     * Returns 0 when the file table does not exist, when Data is null, or when the item id is
     * empty; otherwise the count comes from Data's "children" array if present, else from SQLite.
     */
    public static  int CountPhotoFct(Context main_context,String ModeActivity,JSONObject Data,String MyTableNameFile,String getIdItemSet){
        int count_photo = 0;
        Log.d(TAG,"CountPhotoFct start : "+ModeActivity);

        if (mymodel_sqlite.check_tbl_exist(main_context, MyTableNameFile)) {
            if(Data != null) {
                //chaque table fille possede un tableau children
                if (Data.has("children")) {
                    JSONArray ChildrenPhoto = mymodel_json.StrToArray(mymodel_json.StrIsInObj(Data, "children"));
                    Log.d(TAG,"ChildrenPhoto : "  + ChildrenPhoto);
                    count_photo = mymodel_json.LengthJSonArray(ChildrenPhoto);
                    Log.d(TAG,"count_photo json : "  + count_photo);
                }else {
                    //compte les photo_ de cet élément et leur table sqlite
                    Log.v(TAG,"RESULT FILE EST NULL ");
                    Log.i(TAG,"compte data_photo pour article_id (get_id_item) => " + getIdItemSet);
                    // An empty article_id returns 0 before any query runs.
                    if (getIdItemSet.equals("")) {
                        Log.e(TAG,"attention valeur de article_id est vide donc renvoie 0 photo ");
                        return count_photo;
                    }
                    // double quotes inside the id are doubled to keep the literal intact
                    String escapedIdItem = getIdItemSet.replace("\"", "\"\"");
                    String query = "SELECT * FROM " + MyTableNameFile + " WHERE article_id = \"" + escapedIdItem + "\" AND deleted_on = \"\" AND  cat = \"\"";
                    // Counts rows for this parent that are not soft-deleted and have an empty cat.
                    JSONArray TableAmeliorationPhotoDataReq = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(main_context, "SELECT * FROM " + MyTableNameFile + " WHERE article_id = \"" + escapedIdItem + "\" AND deleted_on = \"\" AND cat = \"\"");
                    Log.v(TAG, "DataPhoto : " + TableAmeliorationPhotoDataReq);
                    // In the mode matching the fixed page id, rows are instead filtered with
                    // pipe-separated columns and values (deleted_on empty, article_id, cat "2").
                    if(ModeActivity.equals("7NRWYpAG")){
                        JSONArray TableAmeliorationPhotoDataList = mymodel_sqlite.get_tbl_liste_sqlite_json(main_context, MyTableNameFile, "deleted_on|article_id|cat", "\"\"|" + getIdItemSet+"|2", "", "", "");
                        count_photo = mymodel_json.LengthJSonArray(TableAmeliorationPhotoDataList);

                    }else{
                        count_photo = mymodel_json.LengthJSonArray(TableAmeliorationPhotoDataReq);
                    }
                    Log.d(TAG,"DataPhoto non null count_photo sqlite : " + count_photo);

                }
            } else {
                // Null Data leaves the count at 0.
                Log.e(TAG,"ResultFile est NULL");
            }
            Log.i(TAG,"count_photo : "  + count_photo);
            return count_photo;
        }
        return count_photo;
    }
}
