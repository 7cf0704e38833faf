/*
 * Static helpers behind a generic record form stored in SQLite tables and shared preferences,
 * centred on chassis records grouped into sessions. RecordMe merges the on-screen values into the
 * static ResultFile through UpdateView. When changes are applied, it writes file children to the
 * table's "_file" table and then inserts or updates the main row, after TestMode decides whether
 * that row already exists. check_value validates required fields, uniqueness within the selected
 * session and exact lengths, while compute_codebarre turns a scanned number into either an update
 * of a known chassis or prefilled form fields. CreateSessionBySession moves the current chassis
 * and its dependent rows to another session, and call_last_record and BackDirectivePopup fetch the
 * newest row and offer navigation by broadcast; the public static fields are shared state that
 * RecordMe, TestMode and compute_codebarre overwrite.
 */
package com.belvotor.gui.GenericForm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.devspark.appmsg.AppMsg;
import com.belvotor.R;
import com.belvotor.mymodelsqlite.mymodel_date;
import com.belvotor.mymodelsqlite.mymodel_form;
import com.belvotor.mymodelsqlite.mymodel_gui_comp.gui_popup_yesno;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_locale;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_sqlite;

import es.dmoral.toasty.Toasty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.belvotor.mymodelsqlite.mymodel_broadcast.send_broadcast_obj;
import static com.belvotor.mymodelsqlite.mymodel_form_update.UpdateView;
import static com.belvotor.mymodelsqlite.mymodel_gui_comp.gui_scan_field.findmevin;
import static com.belvotor.mymodelsqlite.mymodel_hardware.vibrateMe;
import static com.belvotor.mymodelsqlite.mymodel_json.LengthJSonArray;
import static com.belvotor.mymodelsqlite.mymodel_json.ObjIsInArrayIndex;
import static com.belvotor.mymodelsqlite.mymodel_json.ObjIsInObj;
import static com.belvotor.mymodelsqlite.mymodel_json.PutStrInObj;
import static com.belvotor.mymodelsqlite.mymodel_json.StrIsInObj;
import static com.belvotor.mymodelsqlite.mymodel_json.StrToInt;
import static com.belvotor.mymodelsqlite.mymodel_json.get_tbl_json;
import static com.belvotor.mymodelsqlite.mymodel_json.new_obj;
import static com.belvotor.mymodelsqlite.mymodel_pref.remove_array_pref;
import static com.belvotor.mymodelsqlite.mymodel_sqlite.LoadForm;
import static com.belvotor.mymodelsqlite.mymodel_sqlite.get_tbl_liste_sqlite_json;
import static com.belvotor.mymodelsqlite.mymodel_sqlite.get_tbl_sqlite;
import static com.belvotor.mymodelsqlite.mymodel_sqlite.get_tbl_sqlite_raw;
import static com.belvotor.mymodelsqlite.mymodel_sqlite.insert_into_sqlite;
import static com.belvotor.mymodelsqlite.mymodel_sqlite.update_sqlite;
import static com.belvotor.mymodelsqlite.mymodel_string.RemoveLineBreak;
import static com.belvotor.mymodelsqlite.mymodel_string.StrToUppercase;
import static com.belvotor.mymodelsqlite.mymodel_string.Trim;
import static com.belvotor.mymodelsqlite.mymodel_string.string_replace;
import static com.belvotor.mymodelsqlite.mymodel_toast.make_toast;

public class GenericFormFct {

    private static final String  TAG                 = "RecordMe";

    /**
     * Holds the record being edited as JSON. RecordMe replaces it with the merged view, and
     * TestMode may replace it with the stored row, the preference copy or an empty object;
     * check_value only logs it.
     */
    public static JSONObject ResultFile;
    /**
     * Set from the form description's table_name by RecordMe and forced to "CHASSIS" by
     * compute_codebarre; since every method is static, the last writer wins.
     */
    public static String tpl_table_name;
    /**
     * get_id_item is the id of the row RecordMe saves, and pref_key_name is "id_selected_" plus
     * the table name, e.g. id_selected_CHASSIS, the preference under which that id is stored.
     */
    public static String get_id_item;
    public static String pref_key_name;

    /**
     * Reattaches the chassis selected in preferences to the session whose id is in objContext. If
     * no SESSION row has that id yet, it first inserts the session held in the temporary "SESSION"
     * preference object. The chassis id and the temporary session object both come from
     * preferences, so they are expected to be in place before the call.
     */
    public static void CreateSessionBySession(Activity mAct, JSONObject objContext) {


        Log.i(TAG, "CreateSessionBySession start");

        String id_chassis = mymodel_pref.get_id_in_pref(mAct, "CHASSIS");
        Log.i(TAG, "id_chassis : " + id_chassis);

        String new_id_session = StrIsInObj(objContext, "id");
        Log.i(TAG, "new_id_session : " + new_id_session);

        JSONObject objectTmpSession = mymodel_pref.get_ObjectTmp_in_pref(mAct, "SESSION");
        Log.i(TAG, "objectTmpSession : " + objectTmpSession);

        // Read before any write, because this value is stored back as the selected session id at
        // the very end.
        String id_session_back = StrIsInObj(objectTmpSession, "_id_session_origine");
        Log.i(TAG, "id_session_back : " + id_session_back);

        // An empty id from this lookup means no SESSION row carries new_id_session; only then is
        // the temporary object inserted, flagged sended = 0, so an already stored session is left
        // as is.
        JSONObject test_exist = get_tbl_sqlite(mAct, "SESSION", "id", new_id_session, "", "");
        Log.i(TAG, "test_exist : " + test_exist);
        String id_session_nouveau = StrIsInObj(test_exist, "id");

        if (id_session_nouveau.equals("")) {
            PutStrInObj(objectTmpSession,"sended","0");
            JSONObject return_insert = mymodel_sqlite.insert_into_sqlite(mAct, "SESSION", objectTmpSession);

            Log.i(TAG, "return_insert : " + return_insert);
        }

        //je vais changer _id_session de chassis en cours
        JSONObject obj_chassis_change_session = new_obj();
        // One change object is built once and applied to the chassis, its files, its reserves and
        // their files, so every touched row gets the same _id_session, sended = 0 and the same
        // updated_on value.
        PutStrInObj(obj_chassis_change_session,"_id_session",new_id_session);
        PutStrInObj(obj_chassis_change_session,"sended","0");
        PutStrInObj(obj_chassis_change_session,"updated_on",mymodel_date.gen_date());

        // The chassis row itself is matched by id; the loops below match files by article_id and
        // reserves by _id_chassis.
        JSONObject return_update_chassis = mymodel_sqlite.update_sqlite(mAct, "CHASSIS", obj_chassis_change_session, "id", id_chassis);

        Log.i(TAG, "return_update_chassis : " + return_update_chassis);

        //je vais changer _id_session de chassis_file en cours

        JSONArray obj_chassis_file = get_tbl_liste_sqlite_json(mAct, "CHASSIS_file", "article_id", id_chassis, "", "", "");
        // CHASSIS_file rows whose article_id is the chassis id are updated one by one by their own
        // id; with no files, the loop body never runs.
        int max_irf = LengthJSonArray(obj_chassis_file);
        for (int irf = 0; irf < max_irf; irf++){

            Log.i(TAG, "irf : " + irf);

            JSONObject chassis_file = ObjIsInArrayIndex(obj_chassis_file,irf);
            Log.i(TAG, "chassis_file : " + chassis_file);


            JSONObject return_update_file = mymodel_sqlite.update_sqlite(mAct, "CHASSIS_file", obj_chassis_change_session, "id", StrIsInObj(chassis_file,"id"));

            Log.i(TAG, "return_update_file : " + return_update_file);

        }

        //je vais changer _id_session des réserves liés au chassis en cours
        JSONArray array_object_reserve = get_tbl_liste_sqlite_json(mAct, "RESERVES", "_id_chassis", id_chassis, "", "", "");
        // Reserves are linked by _id_chassis, and each reserve's files by an article_id equal to
        // the reserve id, hence the nested loop.
        int max_reserve = LengthJSonArray(array_object_reserve);
        for (int ir = 0; ir < max_reserve; ir++) {

            JSONObject object_reserve = ObjIsInArrayIndex(array_object_reserve, ir);

            Log.i(TAG, "object_reserve : " + object_reserve);

            String id_item = StrIsInObj(object_reserve, "id");

            JSONObject return_update = mymodel_sqlite.update_sqlite(mAct, "RESERVES", obj_chassis_change_session, "id", id_item);


            Log.i(TAG, "return_update : " + return_update);



            // je vais changer _id_session de reserve_file

            JSONArray obj_reserve_file = get_tbl_liste_sqlite_json(mAct, "RESERVES_file", "article_id", id_item, "", "", "");
            int max_irf2 = LengthJSonArray(obj_reserve_file);
            for (int irf2 = 0; irf2 < max_irf2; irf2++) {

                Log.i(TAG, "irf : " + irf2);

                JSONObject reserve_file = ObjIsInArrayIndex(obj_reserve_file, irf2);

                Log.i(TAG, "reserve_file : " + reserve_file);

                JSONObject return_update_file = mymodel_sqlite.update_sqlite(mAct, "RESERVES_file", obj_chassis_change_session, "id", StrIsInObj(reserve_file, "id"));

                Log.i(TAG, "return_update_file : " + return_update_file);

            }

        }


        // Restores the saved session id as the selected one and drops both the chassis temporary
        // object and the chassis selection, so no chassis remains chosen afterwards.
        mymodel_pref.put_id_in_pref(mAct, "SESSION", id_session_back);
        mymodel_pref.remove_ObjectTmp_in_pref(mAct, "CHASSIS");
        mymodel_pref.remove_id_in_pref(mAct, "CHASSIS");
    }

    /**
     * Saves the form. It always merges the current view values into ResultFile, but it writes to
     * SQLite only when btn_apply_changes is true. In that case, entries under "children" are
     * inserted into the table's "_file" table before the main row, the "children" key is removed,
     * the ObjectTmp preference is emptied, and TestMode decides between insert and update.
     */
    public static void RecordMe(Activity mAct,
                                String get_id_itemR,
                                Boolean btn_apply_changes,
                                JSONObject ObjectFormJSONR,
                                JSONObject ResultFileR
    ){

        Log.d(TAG, "RecordMe de get_id_itemR : " + get_id_itemR);


        // The statics are set first because TestMode and the later steps read ResultFile and
        // tpl_table_name rather than the parameters.
        ResultFile = ResultFileR;
        tpl_table_name = StrIsInObj(ObjectFormJSONR, "table_name");
        pref_key_name = "id_selected_" + tpl_table_name;
        get_id_item = get_id_itemR;

        // Children go to the table name plus "_file", e.g. CHASSIS_file for CHASSIS, the same
        // table CreateSessionBySession updates by article_id.
        String table_name_child = tpl_table_name + "_file";

        // The incoming id is kept in its own variable, and both the existence test and the
        // update's where clause use this copy.
        String tmp_get_id_item = get_id_item;


        if (btn_apply_changes == false) {
            Log.d(TAG, "je suis en mode temporaire");

        } else {
            Log.d(TAG, "je suis en mode édition");
        }

        Log.d(TAG, "ResultFile AVANT update JSONTMP : " + ResultFile.toString());

        // UpdateView fills the object from the form for tpl_table_name; the returned object
        // replaces the static field and is what gets saved below.
        ResultFile = UpdateView(
                tpl_table_name,
                mAct, ResultFile, null, false,
                null
                );

        Log.d(TAG,"ResultFile APRES update JSONTMP : " + ResultFile.toString());


        // Without apply, the merged object stays only in the static field and nothing reaches
        // SQLite.
        if (btn_apply_changes == false) {
            Log.d(TAG, "Mise à jour Temporaire uniquement");

            return;

        } else {
            Log.d(TAG, "insertion ou update à partir de JSON temporaire");
            Log.d(TAG, "Objet temporaire JSON sert ensuite à l'insertion en SQLITE");


            if (ResultFile.has("children")) {
                Log.d(TAG, "ResultFile a enfants");


                JSONArray array_children = null;
                // Each child object becomes its own row. A JSONException stops the loop, so
                // children before the failing index stay inserted and the rest are skipped.
                try {
                    array_children = ResultFile.getJSONArray("children");

                    for (int i = 0; i < array_children.length(); i++) {
                        Log.d(TAG,"insert fichier "+i);

                        JSONObject item_array_children = array_children.getJSONObject(i);
                        insert_into_sqlite(mAct, table_name_child, item_array_children);

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }


            } else {
                Log.d(TAG, "ObjectTmp a pas enfants");
            }

            //**** SUPPRESSION ENFANTS

            Log.d(TAG, "Supprimer enfants et faire enregistrement");

            try {
                // This is the same object as ResultFile, not a copy, so removing "children" here
                // also removes it from ResultFile.
                JSONObject objJSon_forSQLite = ResultFile;

                objJSon_forSQLite.remove("children");
                Log.d(TAG, "faire enregistrement avec " + objJSon_forSQLite);

                // ObjectTmp is emptied before TestMode runs. When the row is absent, TestMode
                // therefore reads an empty string and resets ResultFile to an empty object, which
                // is what sends control to the insert branch.
                mymodel_pref.put_my_value_string_preference(mAct, "ObjectTmp", ""); //on vide le sucker

                // Stores the saved id under pref_key_name, e.g. id_selected_CHASSIS, before the
                // write happens.
                mymodel_pref.put_my_value_string_preference(mAct, pref_key_name,get_id_item);


                ResultFile = TestMode(mAct, false,tmp_get_id_item,ObjectFormJSONR);

                // No id in the object returned by TestMode means no row was found for
                // tmp_get_id_item. In that case objJSon_forSQLite, which still holds the merged
                // values without children, is inserted and then kept as JSON in ObjectTmp.
                if(!ResultFile.has("id")){

                    Log.d(TAG,"x2 - faire enregistrement avec " + objJSon_forSQLite);

                    insert_into_sqlite(mAct, tpl_table_name, objJSon_forSQLite);


                    mymodel_pref.put_my_value_string_preference(mAct, "ObjectTmp", objJSon_forSQLite.toString());



                    AppMsg msg = AppMsg.makeText(mAct, "Ajout effectué", AppMsg.STYLE_CONFIRM);
                    msg.setAnimation(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                    msg.setLayoutGravity(Gravity.BOTTOM);
                    msg.show();

                } else {

                    // Update case: ResultFile is either the merged object, when it already carried
                    // an id, or the stored row fetched by TestMode, when it did not. That object
                    // is written to the row matched by tmp_get_id_item.
                    Log.d(TAG,"x2 - faire update de " + ResultFile + " " + objJSon_forSQLite);

                    update_sqlite(mAct, tpl_table_name, ResultFile, "id", tmp_get_id_item);

                    AppMsg msg = AppMsg.makeText(mAct, "Mise à jour effectuée", AppMsg.STYLE_CONFIRM);
                    msg.setAnimation(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                    msg.setLayoutGravity(Gravity.BOTTOM);
                    msg.show();

                }



            } catch (Exception e1) {
                // An exception anywhere in the block skips the remaining steps, including the
                // confirmation message, and is only printed.
                e1.printStackTrace();
            }

        }

    }

    /**
     * Decides which object stands for the record with id get_id_getting in the form's table,
     * stores it in ResultFile and returns it. If the row is found, an existing ResultFile with an
     * id is kept, and otherwise the stored row replaces it. If it is not found, ResultFile is
     * rebuilt from the ObjectTmp preference, or set to a new empty object when that preference is
     * empty.
     */
    public static JSONObject TestMode (Activity mAct, Boolean refresh,String get_id_getting, JSONObject ObjectFormJSONR){

        Log.d(TAG,"TestMode start");

        Boolean exist_in_sqlite = false;
        Boolean exist_in_sqlite_raw = false;
        String table_name = StrIsInObj(ObjectFormJSONR,"table_name");

        JSONObject data;

        try {
            Log.d(TAG,"EST CE QUE EN SQLITE ? "+table_name);
            // A lookup that throws is treated like a missing row.
            data = get_tbl_sqlite(mAct, table_name, "id", get_id_getting, "", "");
        } catch (Exception e1) {
            e1.printStackTrace();
            data = null;
        }

        if(data != null){
            Log.d(TAG,"ITEM EXISTE EN SQLITE " + data.toString());

            // The id check separates a ResultFile already tied to a record from one without an id;
            // only the latter is overwritten by the stored row.
            if(ResultFile != null){
                if(ResultFile.has("id")){
                    Log.d(TAG,"ResultFile est BIEN initialisé "+ResultFile.toString()+" donc initialise pas");
                    exist_in_sqlite = true;
                    exist_in_sqlite_raw = true;
                }
                else {
                    Log.d(TAG,"ResultFile est pas encore initialisé donc initialise");
                    ResultFile = data;
                    exist_in_sqlite = true;
                }
            } else {
                Log.d(TAG,"ResultFile est pas encore initialisé donc initialise");
                ResultFile = data;
                exist_in_sqlite = true;
            }

        } else {
            Log.d(TAG,"ITEM EXISTE PAS EN SQLITE");
            exist_in_sqlite = false;


            // ObjectTmp holds a record as JSON: RecordMe writes it after an insert and empties it
            // before each save.
            String ResultFileStr = mymodel_pref.get_my_value_string_preference(mAct, "ObjectTmp");

            Log.d(TAG,"RESULTFILE STR : "+ResultFileStr);

            if(!ResultFileStr.equals("")){
                Log.d(TAG,"RESULTFILE STR NON VIDE DONC TRANSFORME EN JSON : "+ResultFileStr);

                try {
                    // If parsing throws, ResultFile keeps whatever it held before, which may be a
                    // previous record.
                    ResultFile = new JSONObject(ResultFileStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            else {
                Log.d(TAG,"RESULTFILE STR VIDE DONC INITIALISE JSON");
                ResultFile = new JSONObject();
            }
            Log.d(TAG,"RESULTFILE OBJ : "+ResultFile);

            // This guard matters only when the string was not empty, parsing failed and ResultFile
            // was already null.
            if(ResultFile == null){
                Log.d(TAG,"RESULTFILESTR EST NULL");
                ResultFile = new JSONObject();
            } else {
                Log.d(TAG,"RESULTFILE EST PAS NULL");
            }

        }

        return ResultFile;

    }


    /**
     * Builds one raw query for the newest rows of table_name and returns what get_tbl_sqlite_raw
     * gives for it. The base query filters on the selected session when the table's _form
     * description has an _id_session entry, and it sorts by updated_on descending; CHASSIS and
     * SESSION then override it.
     */
    public static JSONObject call_last_record (Context context,String table_name){

        Log.d(TAG,"START call_last_record");

        Log.d(TAG,"x2 ON PREND DERNIER OBJET COMME MODELE DE CONSTRUCTION DU NOUVEAU");
        String get_id_session = mymodel_pref.get_my_value_string_preference(context,"id_selected_SESSION");

        // A non-null result when looking up "_id_session" under "name" in table_name + "_form" is
        // the test for whether the session filter is used.
        JSONObject th_table_form = get_tbl_json(context,table_name+"_form", "name",  "_id_session", "","");

        String RequestRaw;

        if (th_table_form != null) {
            Log.d(TAG,"cette table à le champ _id_session");
            // Example: a session id of ab'c gives WHERE _id_session = 'ab''c' through
            // quoteSqlText.
            RequestRaw = "SELECT * FROM " + table_name + " WHERE _id_session = " + quoteSqlText(get_id_session) + " ORDER BY updated_on DESC";
        } else {
            Log.d(TAG,"cette table à PAS le champ _id_session");
            RequestRaw = "SELECT * FROM " + table_name + " ORDER BY updated_on DESC";
        }

        // For CHASSIS, only rows of the session with a non-empty _is_scan and an empty deleted_on
        // count, sorted by _is_scan descending. compute_codebarre writes _is_scan each time a
        // known chassis is scanned.
        if(table_name.equals("CHASSIS")){
            Log.d(TAG,"cas spécial CHASSIS");
            RequestRaw = "SELECT * FROM " + table_name + " WHERE _id_session = " + quoteSqlText(get_id_session) + " AND _is_scan !=\"\" AND deleted_on = \"\" ORDER BY _is_scan DESC";
        }

        // SESSION is never filtered by session, even if its form description lists _id_session.
        if(table_name.equals("SESSION")){
            Log.d(TAG,"cas spécial SESSION");
            RequestRaw = "SELECT * FROM " + table_name + " ORDER BY updated_on DESC";
        }

        Log.d(TAG,"RequestRaw : " + RequestRaw);

        JSONObject data_19 = new JSONObject();

        // An empty table name returns an empty object without running the query, whose text would
        // have no table after FROM.
        if(table_name.equals("")){
            return data_19;
        } else {
            data_19 = get_tbl_sqlite_raw(context, RequestRaw);


            return data_19;
        }


    }

    /**
     * Shows a list dialog of one toolbar's entries read from TOOLBAR_CHILDREN in pos order, titled
     * in the user's language. On a choice, it clears the chassis selection and broadcasts the
     * chosen entry.
     */
    public static void BackDirectivePopup (Activity mAct) {

        String lg_user = mymodel_locale.get_lg_user(mAct);

        AlertDialog.Builder builder = new AlertDialog.Builder(mAct);

        String RequestRaw = "SELECT * from TOOLBAR_CHILDREN WHERE _id_toolbar = \"uZCVdS58\" ORDER BY pos asc";
        JSONArray List_entries = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mAct, RequestRaw);

        int max_entries = LengthJSonArray(List_entries);
        // Titles are stored by index, so the position the dialog reports maps back to the same
        // index in List_entries.
        final String[] tempStrings = new String[max_entries];
        for (int i = 0; i < max_entries; i++) {

            JSONObject entrie = ObjIsInArrayIndex(List_entries, i);

            try {
                // The key is title_ plus the user language, e.g. title_fr when the language is fr.
                tempStrings[i] = StrIsInObj(entrie, "title_" + lg_user);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        builder.setTitle("Navigation");


        builder.setItems(tempStrings, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // The 'which' argument contains the index position
                // of the selected item

                JSONObject entrie = ObjIsInArrayIndex(List_entries, which);

                Log.d(TAG,"click ok x2 : "+which+" "+entrie);

                // Comma-separated keys: the selected chassis id, the chassis temporary object and
                // pref_nb_photo are removed before navigating.
                String key_clear = "id_selected_CHASSIS,ObjectTmpCHASSIS,pref_nb_photo";
                remove_array_pref(mAct,key_clear);

                String broadcast_name = mymodel_pref.get_my_value_string_preference(mAct, "current_broadcast_name");
                Log.d(TAG,"prépare broadcast_name GenFormFct : " + broadcast_name );

                // Without a stored broadcast name, the entry is addressed to generic_act, the same
                // receiver compute_codebarre targets.
                if(broadcast_name.equals("")){
                    broadcast_name = "generic_act";
                }

                // The broadcast name is added to the entry object taken from List_entries, and
                // that object is what gets sent.
                PutStrInObj(entrie, "broadcast_name",broadcast_name);
                send_broadcast_obj (mAct,entrie);
            }
        });
        builder.create().show();

    }

    /**
     * Validates the form identified by id_field and returns true when saving may go on; a
     * force_save of "true" in enter skips every check. A first pass stops at the first required
     * field that is empty. A second pass, reached only when no required field is empty, checks
     * uniqueness within the selected session and exact lengths, and it can flag several fields and
     * open several popups before returning.
     */
    public static Boolean check_value(Activity mAct,
                                      JSONObject enter,
                                      String id_field,
                                      JSONArray SelectFieldForm,
                                      JSONObject ResultFileR
    ) {
        Log.d(TAG,"START check_value");

        Log.d(TAG,"ResultFileR "+ResultFileR);

        String lg_user = mymodel_locale.get_lg_user(mAct);

        String btn_force_save = StrIsInObj(enter,"force_save");
        String btn_remove_max_value_check = StrIsInObj(enter,"remove_max_value_check");



        Log.v(TAG,"btn_force_save => "+btn_force_save);

        Boolean isOK = true;

        if (btn_force_save.equals("true")) {
            isOK = true;
            Log.e(TAG, "vérification ignorée");
            return isOK;
        }

        Boolean is_obl = false;

        // LoadForm returns the field definitions, and each element carries its settings under
        // "data".
        JSONArray LoadForm = LoadForm(id_field, mAct);


        Log.d(TAG, "SelectFieldForm : "+SelectFieldForm+" ResultFile : "+ResultFile);

        int loop_length = LoadForm.length();
        for (int if_i = 0; if_i < loop_length; if_i++) {

            JSONObject field_form_if = ObjIsInArrayIndex(LoadForm,if_i);

            JSONObject ObjJSon_data = ObjIsInObj(field_form_if,"data");

            String name_field_if = StrIsInObj(ObjJSon_data,"name");
            String title_field_if = StrIsInObj(ObjJSon_data,"title_" + lg_user);
            String require_field_if = StrIsInObj(ObjJSon_data,"require");
            String maxvalue_field_if = StrIsInObj(ObjJSon_data,"maxvalue");
            String requiredlength_field_if = StrIsInObj(ObjJSon_data,"requiredlength");
            String check_value_unique_field_if = StrIsInObj(ObjJSon_data,"check_value_unique");

            int requiredlength_field_if_int = StrToInt(requiredlength_field_if);

            // Only fields whose require is exactly "true" are checked, in either pass.
            if(require_field_if.equals("true")){

                String value_field = mymodel_form.get_value_dynamic_simple(mAct,name_field_if);

                String val_empty = "";

                if(value_field.equals(val_empty)){
                    is_obl = true;

                    // The warning text comes from one TOOLBAR row in the user's language, with
                    // {{label_field}} replaced by the field title; e.g. a template
                    // "{{label_field}} missing" and a title VIN give "VIN missing".
                    JSONObject data_toolbar = get_tbl_sqlite(mAct,"TOOLBAR","id","0WKXkraY","","");

                    Log.d(TAG,"data_toolbar msg warning : "+data_toolbar);

                    String key_name = "text_"+lg_user;



                    Log.d(TAG,"key_name msg warning : "+key_name);

                    String message_warning_sett_1 = StrIsInObj(data_toolbar,"text_"+lg_user);

                    String message_warning_sett_2 = string_replace(message_warning_sett_1,"{{label_field}}",title_field_if);

                    Log.e(TAG,message_warning_sett_2);

                    mymodel_form.change_color_dynamic_simple(mAct, name_field_if, "KO");

                    Log.e(TAG,"déclenche toast --> ");

                    Toasty.error(mAct, message_warning_sett_2, Toast.LENGTH_SHORT, true).show();

                    isOK = false;

                    // Returning here leaves later required fields uncoloured and skips the second
                    // pass entirely.
                    return isOK;

                } else {
                    // is_obl is set only just before the return above, so this branch always marks
                    // the filled field OK.
                    if (is_obl == false) {
                        isOK = true;
                        mymodel_form.change_color_dynamic_simple(mAct, name_field_if, "OK");
                    }
                }
            }
        }


        loop_length = LoadForm.length();
        for (int if_i = 0; if_i < loop_length; if_i++) {
            JSONObject field_form_if = ObjIsInArrayIndex(LoadForm,if_i);
            JSONObject ObjJSon_data = ObjIsInObj(field_form_if,"data");

            String name_field_if = StrIsInObj(ObjJSon_data,"name");
            String title_field_if = StrIsInObj(ObjJSon_data,"title_fr");

            String require_field_if = StrIsInObj(ObjJSon_data,"require");
            String maxvalue_field_if = StrIsInObj(ObjJSon_data,"maxvalue");
            String requiredlength_field_if = StrIsInObj(ObjJSon_data,"requiredlength");
            String check_value_unique_field_if = StrIsInObj(ObjJSon_data,"check_value_unique");

            int requiredlength_field_if_int = StrToInt(requiredlength_field_if);


            if(require_field_if.equals("true")){
                String value_field = mymodel_form.get_value_dynamic_simple(mAct,name_field_if);


                Log.d(TAG,"champ obligatoire name_field : " + name_field_if+", valeur : "+value_field);

                String val_empty_2 = "";

                if(value_field.equals(val_empty_2)){

                } else {
                    Log.v(TAG,"OK champ renseigné");

                    Log.v(TAG,"maxvalue_field : "+maxvalue_field_if);


                    // A non-empty check_value_unique turns on a duplicate check that always
                    // queries CHASSIS, whatever table the form uses.
                    if(!check_value_unique_field_if.equals("")){
                        Log.v(TAG,"vérifier si id element en cours est ok");

                        String get_id_session = mymodel_pref.get_my_value_string_preference(mAct,"id_selected_SESSION");

                        Log.v(TAG,"get_id_session : "+get_id_session);


                        // quotes in the typed value and the session id are escaped for the SQL string literals
                        String req_test = "SELECT * from CHASSIS WHERE " + name_field_if + " LIKE " + quoteSqlText(value_field) + " AND deleted_on = \"\" AND _id_session = " + quoteSqlText(get_id_session) + " ";
                        Log.v(TAG,"req_test : " + req_test);
                        JSONObject TestExist = mymodel_sqlite.get_tbl_sqlite_raw(mAct,req_test);

                        Log.v(TAG,"TestExist : "+TestExist);

                        String IdExist = "";

                        if (TestExist != null) {

                            IdExist = StrIsInObj(TestExist, "id");

                            // A hit with the same id as ResultFileR is the record being edited,
                            // not a duplicate, and clearing IdExist makes the next test treat the
                            // value as unique.
                            String IdCurrent = StrIsInObj(ResultFileR,"id");

                            if(IdCurrent.equals(IdExist)){
                                Log.v(TAG,"je suis déjà sur cet objet donc pas d'avertissement");
                                IdExist = "";
                            } else {
                                Log.v(TAG,"je suis PAS déjà sur cet objet donc  d'avertissement IdExist : " + IdExist + " VS IdCurrent : " +IdCurrent);
                            }
                        }

                        // On a duplicate, the length test is skipped for this field, and the popup
                        // receives the conflicting row.
                        if(!IdExist.equals("")){

                            Log.v(TAG,"Un élément ("+IdExist+") existe déjà avec clé / valeur : " + name_field_if + " / " + value_field);

                            isOK = false;

                            try {
                                gui_popup_yesno.gui_popup_yesno(mAct,enter, "Z9AM0EpX", TestExist);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        else {

                            Log.v(TAG,"Un élément existe PAS déjà avec clé / valeur : " + name_field_if + " / " + value_field);

                            // remove_max_value_check "true" in enter skips only the length test;
                            // the uniqueness test above still runs.
                            if(btn_remove_max_value_check.equals("true")){
                                Log.v(TAG,"Suppression de vérif. max min");
                            }
                            else {
                                // maxvalue only switches the test on, while the comparison uses
                                // requiredlength and needs an exact match: with requiredlength 17,
                                // both a 16-character and an 18-character value fail.
                                if(!maxvalue_field_if.equals("")){
                                    Log.v(TAG,"tester si le nbr de caractère requis est renseigné => "+maxvalue_field_if);

                                    int length_character = value_field.length();
                                    Log.v(TAG,"length_character : "+length_character);

                                    if(requiredlength_field_if_int == length_character){
                                        Log.v(TAG,"Nombre de caractères requis OK " +requiredlength_field_if_int+" et "+length_character);

                                    } else {
                                        Log.v(TAG,"Nombre de caractères requis KO "+requiredlength_field_if_int+" et "+length_character);

                                        isOK = false;

                                        mymodel_form.change_color_dynamic_simple(mAct, name_field_if, "KO");

                                        vibrateMe(mAct);

                                        gui_popup_yesno.gui_popup_yesno(mAct,enter, "yx1xHdIr" , null);
                                    }
                                }
                                else {
                                    Log.v(TAG,"maxvalue_field est vide");
                                }
                            }




                        }


                    }
                    else {

                        // The same length test applies to fields without the uniqueness check, but
                        // here remove_max_value_check is not consulted.
                        if(!maxvalue_field_if.equals("")){
                            Log.v(TAG,"tester si le nbr de caractère requis est renseigné => "+maxvalue_field_if);

                            int length_character = value_field.length();
                            Log.v(TAG,"length_character : "+length_character);

                            if(requiredlength_field_if_int == length_character){
                                Log.v(TAG,"Nombre de caractères requis OK " +requiredlength_field_if_int+" et "+length_character);

                            } else {
                                Log.v(TAG,"Nombre de caractères requis KO "+requiredlength_field_if_int+" et "+length_character);

                                isOK = false;

                                mymodel_form.change_color_dynamic_simple(mAct, name_field_if, "KO");

                                vibrateMe(mAct);

                                gui_popup_yesno.gui_popup_yesno(mAct,enter, "yx1xHdIr" , null);
                            }
                        }
                        else {
                            Log.v(TAG,"maxvalue_field est vide");
                        }

                    }

                }

                // isOK is never set back to true in this pass, so after one failing field no later
                // field is coloured OK.
                if(isOK == true){
                    mymodel_form.change_color_dynamic_simple(mAct, name_field_if, "OK");
                }
            }

        }

        return isOK;
    }

    /**
     * Wraps text as an SQL string literal and doubles each single quote, so l'arbre becomes
     * 'l''arbre'; a null argument becomes 'null' through String.valueOf.
     */
    private static String quoteSqlText(String value) {
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    /**
     * Handles a scanned chassis number: it cleans the number, stores it, copies the saved position
     * into the form and looks for that number in the selected session. A known chassis gets its
     * position, scan time and, if missing, its model updated in SQLite, and then a ChangeForm
     * broadcast is sent. For an unknown number, only the number and a computed model are filled
     * into the form.
     */
    public static void compute_codebarre(Activity mAct, String no_chassis_scan) {

        Log.i(TAG,"calcul suite réception valeur de codebarre pour c7s ou m698");

        Log.i(TAG,"no_chassis_scan : "+no_chassis_scan);

        //je rentre dans la lecture ean pour le module des chassis
        tpl_table_name= "CHASSIS";


        // An empty scan shows a toast and returns; tpl_table_name has already been set to CHASSIS
        // by then.
        if(no_chassis_scan.equals("")){
            make_toast(mAct,"no_chassis_scan vide ");
            return;
        }

        // Cleaning happens before storing and lookup, so the preference, the query and the form
        // all receive the same value.
        no_chassis_scan = StrToUppercase(no_chassis_scan);
        no_chassis_scan = Trim(no_chassis_scan);
        no_chassis_scan = RemoveLineBreak(no_chassis_scan);

        Log.i(TAG,"no_chassis_scan après clean : "+no_chassis_scan);

        make_toast(mAct,"no_chassis_scan : "+no_chassis_scan);

        mymodel_pref.put_my_value_string_preference(mAct, "ean_result", no_chassis_scan);

        // The stored north, latitude and longitude are copied into the form's true_north, lat and
        // lng fields whether or not the chassis is found.
        String true_north_calc = mymodel_pref.get_my_value_string_preference(mAct, "mynorth");
        String lat_calc = mymodel_pref.get_my_value_string_preference(mAct, "mylat");
        String lng_calc = mymodel_pref.get_my_value_string_preference(mAct, "mylng");

        mymodel_form.change_value_dynamic_simple(mAct, null, "true_north", true_north_calc);
        mymodel_form.change_value_dynamic_simple(mAct, null, "lat", lat_calc);
        mymodel_form.change_value_dynamic_simple(mAct, null, "lng", lng_calc);

        String id_session = mymodel_pref.get_my_value_string_preference(mAct, "id_selected_SESSION");

        //je vérifie si ce chassis existe déjà
        JSONObject ObjChassis = get_tbl_sqlite(mAct, tpl_table_name, "nochassis|_id_session", no_chassis_scan+"|"+id_session, "", "");
        Boolean select_chassis_exist_r = false;

        // The lookup passes the columns nochassis and _id_session joined by |, paired with the
        // number and the selected session id joined the same way.
        if (ObjChassis != null) {
            //le boolean de sucess (trouvé si le champs existe) est mis en true

            AudioManager audioManager = (AudioManager)mAct.getSystemService(Context.AUDIO_SERVICE);
            // Music volume is set to index 100 before the beep, and the two branches play
            // different sounds for found and not found.
            audioManager.setStreamVolume(audioManager.STREAM_MUSIC, 100, 0);
            MediaPlayer mp = MediaPlayer.create(mAct, R.raw.beep06);
            // The player is released when the sound completes.
            mp.setOnCompletionListener(MediaPlayer::release);
            mp.start();

            Log.d(TAG, "chassis trouvé ...");

            select_chassis_exist_r = true;



            JSONObject ObChassisUpdate = new JSONObject();

            String id_chassis_exist = StrIsInObj(ObjChassis, "id");

            String id_model = StrIsInObj(ObjChassis, "_id_modeles");
            Log.d(TAG, "_id_model  ? : " +id_model);

            // The model is computed from the number only when the stored row has no _id_modeles.
            if(id_model.equals("")){
                Log.d(TAG, "_id_model vide donc fait calcul");
                String id_model_return = findmevin(mAct, no_chassis_scan, true);
                Log.v(TAG, "id_model_return : "+id_model_return);

                // An empty result from findmevin leaves _id_modeles out of the update, so the
                // stored value is not overwritten.
                if(!id_model_return.equals("")){
                    Log.v(TAG, "change id model sur formulaire");
                    mymodel_json.PutStrInObj(ObChassisUpdate, "_id_modeles", id_model_return );
                } else {
                    Log.v(TAG, "id_model_return est vide");
                }

            } else {
                Log.d(TAG, "_id_model PAS vide donc fait PAS calcul");
            }


            mymodel_json.PutStrInObj(ObChassisUpdate, "lat", lat_calc);
            mymodel_json.PutStrInObj(ObChassisUpdate, "lng", lng_calc);
            mymodel_json.PutStrInObj(ObChassisUpdate, "true_north", true_north_calc);
            // _is_scan gets the generated current date; call_last_record sorts CHASSIS rows by
            // this column in descending order.
            mymodel_json.PutStrInObj(ObChassisUpdate, "_is_scan", mymodel_date.gen_date());

            Log.d(TAG, "id_chassis_exist : " +id_chassis_exist);

            update_sqlite(mAct, tpl_table_name, ObChassisUpdate, "id", id_chassis_exist);


            JSONObject ObjFCT_in = new JSONObject();

            // Asks generic_act to run ChangeForm, with the found chassis id in change_get_id_item.
            PutStrInObj(ObjFCT_in, "function_name","ChangeForm");

            PutStrInObj(ObjFCT_in, "change_get_id_item",id_chassis_exist);

            PutStrInObj(ObjFCT_in, "broadcast_name","generic_act");



            send_broadcast_obj (mAct,ObjFCT_in);



        } else {
            Log.d(TAG,"chassis NON trouvé je renseigne le champ N° de chassis");



            AudioManager audioManager = (AudioManager) mAct.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setStreamVolume(audioManager.STREAM_MUSIC, 100, 0);
            MediaPlayer mp = MediaPlayer.create(mAct, R.raw.beep10);
            mp.setOnCompletionListener(MediaPlayer::release);
            mp.start();



            // Nothing is written to SQLite in this branch; the number and any computed model go
            // into the form fields only.
            String unique_id_chassis = no_chassis_scan;
            mymodel_form.change_value_dynamic_simple(mAct, null, "nochassis", unique_id_chassis);

            // findmevin runs on the cleaned number, and an empty result leaves the form's
            // _id_modeles field unchanged.
            String id_model_return = findmevin(mAct, unique_id_chassis, true);
            Log.v(TAG, "id_model_return : "+id_model_return);

            if(!id_model_return.equals("")){
                Log.v(TAG, "change id model sur formulaire");
                mymodel_form.change_value_dynamic_simple(mAct, null, "_id_modeles", id_model_return);
            } else {
                Log.v(TAG, "id_model_return est vide");
            }

        }

        Log.d(TAG,"no_chassis_scan => " +no_chassis_scan);
    }

}
