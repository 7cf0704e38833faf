/*
 * Manages one form record from choosing its id to saving it. It picks or creates the record id
 * kept in shared preferences, builds a working JSON object called ResultFile, writes it to SQLite
 * and broadcasts it for network upload. init_ele and RestoreMe supply the id. RecordMe with
 * saveToDb false only refreshes ResultFile from the form view; with true it inserts child rows,
 * asks TestMode whether the record exists, then inserts or updates. Calls share state through
 * preferences, chiefly the serialized working copy stored under "ObjectTmp" plus a table name.
 */
package com.belvotor.mymodelsqlite;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static helpers and a log tag, so there is no instance state; anything that lasts
 * between calls lives in shared preferences or SQLite.
 */
public class mymodel_form_actionX {

    static final String TAG = "MM_form_action";
    
    // depuis pref
    public static String init_ele(Context mContext, String key_store_pref_id_item_name) {
        // Reads the item id stored under the given key. When it is empty, a new UUID is generated
        // and saved under that key, the edit mode preference is set to "new", and the preference
        // named "ObjectTmpName" followed by the key is emptied. An id that already exists is
        // returned unchanged and leaves those preferences untouched.
        Log.v(TAG, "init_ele START");
        String get_id_item = mymodel_pref.get_id_in_pref(mContext, key_store_pref_id_item_name);
        Log.d(TAG, "x1 -  get_id_item : " + get_id_item);
        //initialise nouvel objet
        if (get_id_item.equals("")) {
            // générer un nouvel identifiant unique
            get_id_item = mymodel_string.gen_uuid();
            Log.d(TAG, "création objet avec id : " + get_id_item);
            // mettre dans une préférence
            mymodel_pref.put_id_in_pref(mContext, key_store_pref_id_item_name, get_id_item);
            mymodel_pref.put_my_value_string_preference(mContext,"pref_mode_edit_value", "new");
            // mettre en mémoire l'objet vide défini
            mymodel_pref.put_my_value_string_preference(mContext, "ObjectTmpName" + key_store_pref_id_item_name, "");
        }
        return get_id_item;
    }

    public static JSONObject PrepareRecordMe(Activity ma, LinearLayout linearlayout, JSONObject form_attribs, JSONObject resultFile, String tpl_table_name) {
        // Refreshes resultFile from the form view through UpdateView with saveToDb false, then
        // wraps it under "ResultFile" in a new object. The UpdateView return value is ignored, so
        // only changes made to resultFile itself are carried forward.
        Log.v(TAG, "PrepareRecordMe START");
        // préparer la sauvegarder via récupération dans JSON formulaire
        JSONObject parentObject = new JSONObject();
        Boolean saveToDb = false;
        mymodel_form_updateX.UpdateView(ma, linearlayout, form_attribs, resultFile, false, saveToDb);
        // marquer 'sended' à 0 si la clé existe
        if (resultFile.has("sended")) {
            Log.i(TAG, "important marque sended à 0 pour indiquer app android de ne pas supprimer cette donnée lors d'une synchro entrante qui se produirait avant synchro sortante");
            mymodel_json.PutStrInObj(resultFile, "sended","0");
        }
        mymodel_json.PutObjInObj(parentObject, "ResultFile", resultFile);
        Log.d(TAG,"ResultFile apres update JSONTMP x3 : " + resultFile);
        // corriger une valeur {{id_selected_SESSION}} non remplacée
        if (resultFile.has("_id_session")) {
            Log.d(TAG,"verification _id_session");
            String test_id_session = mymodel_json.StrIsInObj(resultFile, "_id_session");
            Log.d(TAG,"test_id_session : " + test_id_session);
            // If _id_session still holds the literal placeholder "{{id_selected_SESSION}}", it is
            // replaced by the id stored for "SESSION" through get_id_in_pref. For example, a
            // stored id "abc" turns the field into "abc"; any other value is kept.
            if (test_id_session.equals("{{id_selected_SESSION}}")) {
                Log.e(TAG, "Attention erreur !");
                String get_id_item = mymodel_pref.get_id_in_pref(ma, "SESSION");
                Log.e(TAG, "corrige avec : " + get_id_item);
                mymodel_json.PutStrInObj(resultFile, "_id_session",get_id_item);
            }
        }
        // The object is put under "ResultFile" again after the _id_session check, so the returned
        // wrapper carries the corrected value.
        mymodel_json.PutObjInObj(parentObject, "ResultFile", resultFile);
        return parentObject;
    }

    public static JSONObject RestoreMe(Context mContext, JSONObject jsonObjTemp) {
        // Builds a fresh ResultFile that holds only the record id, under the table's primary key,
        // plus any pending "children" array from the saved working copy. The id is read from the
        // preference "id_selected_" plus the table name, unless jsonObjTemp supplies a non-empty
        // pref_key_name. An empty id is replaced by a new UUID and saved back. The result wraps
        // the key name used under "pref_key_name" and the object under "ResultFile".
        Log.i(TAG, "RestoreMe start");
        JSONObject get_id_item_Obj = new JSONObject();
        JSONObject resultObj  = new JSONObject();
        String pref_key_name = mymodel_json.StrIsInObj(jsonObjTemp,"pref_key_name");
        String table_name = mymodel_json.StrIsInObj(jsonObjTemp,"table_name");
        // The table name is saved under "tpl_table_name" before anything else, even when no id
        // exists yet.
        mymodel_pref.put_my_value_string_preference(mContext, "tpl_table_name", table_name);
        // si le nom de la clé spéciale dédiée tpl
        String id_item_key_name = "id_selected_" +  table_name;
        Log.i(TAG, "x1 - pref_key_name : " + id_item_key_name);
        if (!pref_key_name.equals("")) {
            Log.d(TAG, "force la valeur de pref_key_name : " + pref_key_name);
            id_item_key_name = pref_key_name;
        }
        // charger l'identifiant de l'object en SP
        String get_id_item = mymodel_pref.get_my_value_string_preference(mContext, id_item_key_name);
        Log.i(TAG, "x1 - get_id_item : " + get_id_item);
        Log.v(TAG, "x1 - id item clé spéciale tpl " + id_item_key_name + " : " + get_id_item);
        //initialise nouvel objet
        if (get_id_item.equals("")) {
            // générer un nouvel identifiant unique
            get_id_item = mymodel_string.gen_uuid();
            Log.d(TAG, "ID vide donc création objet avec id : " + get_id_item);
            // mettre dans une préférence
            mymodel_pref.put_my_value_string_preference(mContext, id_item_key_name, get_id_item);
        } else {
            Log.d(TAG,"get_id_item pas égal à vide ResultFile : " + resultObj);
        }
        // Écrire ID UUID avec primary key dans ResultFile
        String pimary_key_name = mymodel_json.find_primary_key_name(mContext, table_name);
        mymodel_json.PutStrInObj(resultObj, pimary_key_name, get_id_item);
        Log.d(TAG,"ResultFile initialise avec id devient : " + resultObj);
        String key_store = "ObjectTmp" + table_name;
        // Reads the working copy saved under "ObjectTmp" plus the table name. Only its "children"
        // array is carried over; every other stored field is left out of the restored ResultFile.
        String jsonObjTempStr = mymodel_pref.get_my_value_string_preference(mContext,"ObjectTmp" + table_name);
        Log.e(TAG, "restore objet testT4 " + key_store + " : " + jsonObjTempStr);
        JSONObject jsonObjTemp2 = mymodel_json.StrToObject(jsonObjTempStr);
        // si le tmp a des enfants
        if (jsonObjTemp2.has("children")) {
            Log.e(TAG, "a des fichiers enfants donc reporte");
            JSONArray children_array = mymodel_json.ArrayIsInObj(jsonObjTemp2, "children");
            mymodel_json.PutArrayInObj(resultObj, "children", children_array);
            Log.e(TAG, "ResultFile est devenu : " + resultObj);
        } else {
            Log.e(TAG, "a pas de fichiers enfants");
        }
        mymodel_json.PutStrInObj(get_id_item_Obj, "pref_key_name", id_item_key_name);
        mymodel_json.PutObjInObj(get_id_item_Obj, "ResultFile", resultObj);
        return get_id_item_Obj;
    }

    /**
     * With saveToDb false, only refreshes ResultFile from the form view. With true, it inserts and
     * queues child file rows, lets TestMode choose between insert and update, writes the record,
     * and broadcasts it to the network service unless the insert failed. Both modes end by storing
     * ResultFile as the working copy in preferences. The returned object gets "error" true after a
     * failed insert and "do_insert" "true" on the insert path; after an update it stays empty.
     */
    public static JSONObject RecordMe(Activity ma, LinearLayout linearlayout, Boolean saveToDb, JSONObject jsonObjTemp, String table_name, String child_table_name, JSONObject ResultFile, String id_item) {
        // tpl_table_name starts as table_name and differs only for "releve_vehicule". It drives
        // both the broadcast and the preference key written at the end.
        String tpl_table_name = table_name;
        Log.i(TAG, "RecordMe start");
        if (ma != null) {
            Log.i(TAG, "mAct ok");
        }
        Boolean err_insert = false;
        // déclarer un objet à retourner
        JSONObject resultObj = new JSONObject();
        // test savetodb pour savoir si enregistrement à partir de formulaire ou si from json
        // si saveToDb true, enregistrer à partir de la mémoire temporaire json
        // si savetoDb false, enregistrer à partir du formulaire
        if (!saveToDb) {
            Log.i(TAG,"Mise à jour Temporaire uniquement");
            // The value returned by UpdateView replaces ResultFile, and that object is the one
            // stored at the end of the method.
            ResultFile = mymodel_form_updateX.UpdateView(ma, linearlayout, jsonObjTemp, ResultFile, false, saveToDb);
            Log.i(TAG,"ResultFileTest : " + ResultFile);
        } else  {
            Log.i(TAG, "insertion ou update à partir de JSON temporaire x2 => " + ResultFile);
            // vérifier si table en cours a une clé 'children' cad fichiers
            if (ResultFile.has("children")) {
                Log.d(TAG,"ResultFile a enfants");
                JSONArray resultFile_children = mymodel_json.ArrayIsInObj(ResultFile, "children");
                Log.d(TAG,"ChildrenTmp : " + resultFile_children);
                // Each child is inserted into child_table_name and then queued for upload under
                // the parent table_name. A child insert result is only logged, so the loop always
                // goes on to the next child.
                int countChildren = mymodel_json.LengthJSonArray(resultFile_children);
                Log.d(TAG, "count_children : " + countChildren);
                for (int i=0; i < countChildren; i++) {
                    Log.d(TAG, "insert fichier => " + i);
                    JSONObject child_obj = mymodel_json.ObjIsInArrayIndex(resultFile_children, i);
                    JSONObject result_insert = mymodel_sqlite.insert_into_sqlite(ma, child_table_name, child_obj);
                    Log.d(TAG,"result_insert :  " + i + " " + result_insert);
                    // envoyer en mode data file
                    Log.d(TAG,"envoi fichier vers serveur start");
                    mymodel_upload_file.QueueUploadFileUploadOne(ma, table_name, child_obj);
                }
            } else {
                Log.d(TAG,"ObjectTmp a pas enfants");
            }
            // supprimer children de ResultFile
            Log.d(TAG, "Supprimer enfants et faire enregistrement x3");
            try {
                // Children are removed once saved, so the parent row is written without the array;
                // the working copy stored at the end no longer lists them either.
                ResultFile.remove("children");
                Log.d(TAG,"faire enregistrement avec : " + ResultFile);
                // marquer 'sended' à 0 si la clé existe
                if (ResultFile.has("sended")) {
                    Log.d(TAG,"important écrit clé 'sended' à 0 pour que la data soit bien exportée lors de synchro sortante et ne soit pas supprimé lors de synchro entrante");
                    mymodel_json.PutStrInObj(ResultFile, "sended","0");
                }
                // test insertion ou update
                JSONObject result_test = TestMode(ma, table_name, ResultFile,id_item);
                Boolean ExistInSqlite = mymodel_json.BooleanIsInObj(result_test,"ExistInSqlite");
                Log.i(TAG, "x2 - retour Boolean ExistInSqlite ? " + ExistInSqlite);
                if (!ExistInSqlite) {
                    Log.i(TAG, "x2 - INSERT faire enregistrement avec " + ResultFile);
                    // Only the insert path removes height_form and jsonExt; an update writes
                    // whatever ResultFile holds.
                    mymodel_json.removeinobj(ResultFile, "height_form");
                    mymodel_json.removeinobj(ResultFile, "jsonExt");
                    // si le formulaire a un champ deleted_on, le vider dans ResultFile
                    String form_table_name = table_name + "_form";
                    // Looks up a field named "deleted_on" in the table's form description, whose
                    // name is the table name plus "_form". A non-empty field id means the form has
                    // that field, and it is then blanked so the new row starts out not deleted.
                    JSONObject DeletedField = mymodel_json.get_tbl_json(ma, form_table_name, "name", "deleted_on", "", "");
                    Log.i(TAG, "x2 - INSERT DeletedField : " + DeletedField);
                    String id_field_deleted_on = mymodel_json.StrIsInObj(DeletedField, "id");
                    if (!id_field_deleted_on.equals("")) {
                        Log.i(TAG, "x2 - vérifie que deleted_on est vide");
                        mymodel_json.PutStrInObj(ResultFile,"deleted_on","");
                    }

                    JSONObject result_insert = mymodel_sqlite.insert_into_sqlite(ma, table_name, ResultFile);
                    Log.i(TAG,"x2 - result_insert : " + result_insert);
                    // A failed insert sets "error" in the result, shows an error toast and sets
                    // err_insert, which later blocks the network broadcast. The SESSION
                    // preferences below and "do_insert" are still written.
                    if (mymodel_json.BooleanIsInObj(result_insert, "error")) {
                        Log.e(TAG, "x2 - erreur insert");
                        String msg_error = "x2 - erreur insert " + table_name;
                        err_insert = true;
                        mymodel_json.PutBoolInObj(resultObj, "error", err_insert);
                        // error
                        String msg_type = "error";
                        mymodel_toast.make_toasty(ma, msg_error, msg_type);
                    } else {
                        Log.i(TAG, "x2 - OK insert :)");
                        String id_inserted = mymodel_json.StrIsInObj(ResultFile, "id");
                        Log.i(TAG, "x2 - OK id_inserted :) " + id_inserted);
                        // étape 2 - mettre à jour updated_on
                        String updated_on_now = mymodel_date.gen_date();
                        String sql_update = "UPDATE " + table_name + " SET updated_on = '" + updated_on_now + "' WHERE id = '" + id_inserted.replace("'", "''") + "'";
                        mymodel_sqlite.sqlite_exec_raw(ma, sql_update);
                        // étape 3 - mettre sended à 0
                        String sql_update2 = "UPDATE " + table_name + " SET sended = '0' WHERE id = '" + id_inserted.replace("'", "''") + "'";
                        mymodel_sqlite.sqlite_exec_raw(ma, sql_update2);
                        // étape 4 - mettre android à 1
                        String sql_update3 = "UPDATE " + table_name + " SET android = '1' WHERE id = '" + id_inserted.replace("'", "''") + "'";
                        mymodel_sqlite.sqlite_exec_raw(ma, sql_update3);
                        // releve_vehicule : marquer le chassis parent comme scanné
                        if (table_name.equals("releve_vehicule")) {
                            Log.i(TAG,"x2 - OK si releve vehicule je marque chassis parent scanné :)");
                            UpScanChassis(ma, id_item);
                        }
                    }
                    // si je suis sur table SESSION alors j'enregistre id dans préférence id_session
                    Log.d(TAG, "x2 - si je suis sur table SESSION j'enregistre id dans pref id_session");
                    // Saving a SESSION record makes it the current session: its id goes to
                    // "id_session" and its title to "pref_title_session".
                    if (table_name.equals("SESSION")) {
                        String id_session = mymodel_json.StrIsInObj(ResultFile, "id");
                        mymodel_pref.put_my_value_string_preference(ma, "id_session", id_session);
                        Log.d(TAG,"x2 - met dans pref titre de la mission");
                        mymodel_pref.put_my_value_string_preference(ma, "pref_title_session", mymodel_json.StrIsInObj(ResultFile,"title"));
                    }
                    mymodel_json.PutStrInObj(resultObj, "do_insert", "true");
                } else {
                    Log.i(TAG,"x2 - UPDATE avec " + ResultFile);
                    // On the update path, the row in table_name whose "id" equals id_item receives
                    // ResultFile's values. Then, for every table, the CHASSIS row with the same
                    // id_item gets _is_scan and updated_on set to the current date.
                    JSONObject resultprovider = mymodel_sqlite.update_sqlite(ma, table_name, ResultFile,"id",id_item);
                    Log.i(TAG,"x2 - return_update : " + resultprovider);
                    JSONObject ResultFile1 = new JSONObject();

                    mymodel_json.PutStrInObj(ResultFile1, "_is_scan",mymodel_date.gen_date());
                    mymodel_json.PutStrInObj(ResultFile1, "updated_on",mymodel_date.gen_date());

                    JSONObject resultprovider2 = mymodel_sqlite.update_sqlite(ma, "CHASSIS", ResultFile1,"id", id_item);
                    Log.i(TAG,"x21 - return_update1 : " + resultprovider2);

                    // si Releve vehicule
                    if (table_name.equals("releve_vehicule")) {
                        Log.i(TAG, "x2 - OK si releve vehicule je marque chassis parent scanné :)");
                        UpScanChassis(ma, id_item);
                        UpCloseSession(ma, ResultFile);
                    }
                }
                // Reached after any update and after a successful insert; only an insert error
                // skips the broadcast.
                if (!err_insert) {
                    Log.i(TAG, "pas erreur insert :) --> continue enregistrement réseau ?");
                    Log.i(TAG,"x2 - Actions complementaires ? :)");
                    // envoi des données vers le serveur
                    String upload_network_tbl = "true";
                    // cas spécial si je scan voiture
                    if (table_name.equals("releve_vehicule")) {
                        Log.i(TAG,"x2 - OK si releve vehicule je marque chassis parent scanné :)");
                        UpScanChassis(ma, id_item);
                        // fermeture mission
                        UpCloseSession(ma,ResultFile);
                        // simulation insertion table SESSION_LOGIN
                        tpl_table_name = table_name + ";" + "SESSION_LOGIN";
                    }
                    Log.v(TAG, "network_record x4 ? : " + mymodel_json.StrIsInObj(jsonObjTemp, "network_record") + " => DataTpl : " + jsonObjTemp);
                    // upload_network_tbl is set to "true" just above, so the broadcast is sent
                    // whenever this point is reached.
                    if (upload_network_tbl.equals("true")) {
                        // The payload is an array with a single element: ResultFile after
                        // clean_object.
                        JSONArray data_array = mymodel_json.PutObjInArray(new JSONArray(), mymodel_json.clean_object(ResultFile));
                        Log.v(TAG, "Envoi des données x231, tpl_table_name : " + tpl_table_name);
                        // envoyer des données via dispatcher réseau local
                        JSONObject sendvia_obj = new JSONObject();
                        mymodel_json.PutStrInObj(sendvia_obj, "id","mymodel_form_action");
                        mymodel_json.PutStrInObj(sendvia_obj, "function_name","send_network");
                        mymodel_json.PutStrInObj(sendvia_obj, "date",mymodel_date.gen_date_milli());
                        mymodel_json.PutStrInObj(sendvia_obj, "broadcast_name", "network_service");
                        mymodel_json.PutStrInObj(sendvia_obj, "tpl_table_name",tpl_table_name);
                        mymodel_json.PutStrInObj(sendvia_obj, "get_id_session","");
                        mymodel_json.PutArrayInObj(sendvia_obj, "data",data_array);
                        mymodel_broadcast.send_broadcast_obj(ma, sendvia_obj);
                    }
                }   else {
                    // si erreur lié insertion on ne peut pas envoyer les données en réseau
                    Log.i(TAG,"erreur insert donc pas envoi possible reseau");
                }
            } catch (Exception e) {
                // Any exception in the save path is printed and swallowed. Execution continues to
                // the storing step, and the result keeps whatever flags were set before the
                // failure.
                e.printStackTrace();
            }
        }
        // stocker en mémoire temporaire
        Log.v(TAG, "stocke mémoire temporaire");
        // Both modes end here: ResultFile's string form becomes the working copy under "ObjectTmp"
        // plus tpl_table_name. It is read back only for the log. TestMode and RestoreMe read the
        // key "ObjectTmp" plus the plain table name.
        String key_store = "ObjectTmp" + tpl_table_name;
        Log.v(TAG,"key_store : " + key_store);
        Log.v(TAG, "ResultFile : " + ResultFile);
        mymodel_pref.put_my_value_string_preference(ma, key_store, "" + ResultFile);
        String test = mymodel_pref.get_my_value_string_preference(ma, key_store);
        Log.v(TAG,"test : " + test);
        return resultObj;
    }

    // suite au scan marque la table parent en scanné
    public static JSONObject  UpScanChassis(Activity ma, String id_item) {
        // Marks the CHASSIS row whose id equals id_item as scanned. It sets android to "1", sended
        // to "0", and both updated_on and _is_scan to the current date, so _is_scan holds a date
        // rather than a flag. The update result is returned unchanged.
        Log.i(TAG,"x2 - marque table liaison CHASSIS");
        JSONObject ResultFile1 = new JSONObject();
        // indiquer android -> à 1
        mymodel_json.PutStrInObj(ResultFile1, "android","1");
        // indiquer sended à 0
        mymodel_json.PutStrInObj(ResultFile1, "sended","0");
        mymodel_json.PutStrInObj(ResultFile1, "updated_on",mymodel_date.gen_date());
        mymodel_json.PutStrInObj(ResultFile1, "_is_scan",mymodel_date.gen_date());
        JSONObject resultprovider2 = mymodel_sqlite.update_sqlite(ma, "CHASSIS", ResultFile1,"id", id_item);
        Log.i(TAG,"x2 - OK return_up :) " + resultprovider2);
        return resultprovider2;
    }

    // suite au scan marque la session terminée
    public static JSONObject  UpCloseSession(Activity ma, JSONObject ResultFile) {
        // Closes the SESSION_LOGIN row whose id is the session id followed by the login id, both
        // taken from ResultFile; for example, _id_session "S1" and _id_login "L7" give "S1L7". The
        // row gets state "3", sended "0" and the current date in updated_on.
        Log.i(TAG,"x21 - cas special fermeture de mission suite releve vehicule");
        String id_session = mymodel_json.StrIsInObj(ResultFile,"_id_session");
        String id_login = mymodel_json.StrIsInObj(ResultFile,"_id_login");
        String id_link = id_session + id_login;
        Log.i(TAG,"x21 - id_session : " + id_session);
        Log.i(TAG,"x21 - id_link : " + id_link);
        // modifier l'enregistrement en cours
        JSONObject ResultFile1 = new JSONObject();
        mymodel_json.PutStrInObj(ResultFile1, "updated_on",mymodel_date.gen_date());
        mymodel_json.PutStrInObj(ResultFile1, "state","3");
        mymodel_json.PutStrInObj(ResultFile1, "sended","0");
        Log.i(TAG,"x21 - obj update : " + ResultFile1);
        // fermer la session (state 3) dans SESSION_LOGIN
        JSONObject return_up = mymodel_sqlite.update_sqlite(ma, "SESSION_LOGIN", ResultFile1,"id", id_link);
        Log.i(TAG,"x21 - obj return_up SESSION_LOGIN : " + return_up);
        return return_up;
    }

    // détermine si l'enregistrement existe en sqlite et prépare ResultFile
    public static JSONObject TestMode(Activity ma, String table_name, JSONObject ResultFile, String get_id_item) {
        // Decides whether the record is already in SQLite and picks the object to edit: the SQLite
        // row, the saved working copy, or a new object modelled on the last saved record. Returns
        // ExistInSqlite and that ResultFile. It also stores the edit mode, the ExistInSqlite flag,
        // the storage mode and a form copy in preferences.
        Log.d(TAG, "TestMode start");
        Log.d(TAG, "get_id_item -> " + get_id_item);
        Boolean ExistInSqlite = false;
        Boolean test_edit = false;
        String key_store = "ObjectTmp" + table_name;
        JSONObject get_sqlite_tbl = null;
        // valeur à retourner
        JSONObject resultObject = new JSONObject();
        String mode_stockage = "";
        // id session en cours
        String id_session_sended = mymodel_pref.get_id_in_pref(ma, "SESSION");
        // objet temporaire stocké en mémoire
        ResultFile = mymodel_pref.get_my_value_object_preference(ma, key_store);
        // tester si enregistrement existe
        Log.d(TAG, "EST CE EN SQLITE ?");
        // An empty id skips the lookup; get_sqlite_tbl then stays null and the not-in-SQLite
        // branch runs.
        if (!get_id_item.equals("")) {
            // récupérer l'enregistrement en base de données
            Log.e(TAG, "get_id_item pas vide donc test en sqlite '" + table_name + "' de '"+ get_id_item + "' !");
            get_sqlite_tbl = mymodel_sqlite.get_tbl_sqlite(ma, table_name, "id", get_id_item,"","");
        } else {
            // pas d'id donc forcement pas en sqlite
            Log.e(TAG, "ATTENTION PAS DE VALEUR POUR ID DONC PAS DE TEST !");
        }
        // tester si enregistré ou pas ?
        if (get_sqlite_tbl != null) {
            // existe ?
            Log.d(TAG, "ITEM EXISTE EN SQLITE x1 -> " + table_name + " : " + get_sqlite_tbl);
            // si l'objet temporaire n'a pas d'id
            if (!ResultFile.has("id")) {
                Log.d(TAG, "aucune version existe TMP en ce moment x2 : " + ResultFile);
                // The working copy has no id, so the SQLite row becomes ResultFile in both
                // sub-branches. ExistInSqlite is still false when tested below, so the first case
                // always takes the row. Only the case where the row's id is empty sets test_edit,
                // and with it the "edit" mode.
                String id_item = mymodel_json.StrIsInObj(get_sqlite_tbl, "id");
                if (id_item.equals("")) {
                    Log.d(TAG,"ResultFile est déjà initialisé " + get_sqlite_tbl.toString() + " donc initialise pas, je déclare être en mode EDIT");
                    if (!ExistInSqlite) {
                        // si j'ai jamais enregistré reprise à zéro
                        Log.d(TAG, "je suis en mode initialisation");
                        ResultFile = get_sqlite_tbl;
                    } else {
                        // si déjà enregistré mise à jour
                        Log.d(TAG, "je suis en mode mise à jour");
                    }
                    test_edit = true;
                    ExistInSqlite = true;
                    mode_stockage = "sqlite"; //pas en json
                } else {
                    Log.d(TAG, "ResultFile est pas encore initialisé donc initialise");
                    ExistInSqlite = true;
                    mode_stockage = "sqlite"; //pas en json
                    ResultFile = get_sqlite_tbl;
                }
            } else {
                Log.d(TAG, "une version TMP existe en ce moment pour " + key_store + " => " + ResultFile);
                // A working copy that has an id is kept and marked "json". Its id is forced to the
                // SQLite row's id when the two differ; for example, copy id "a1" and row id "b2"
                // leave the copy with "b2".
                ExistInSqlite = true;
                mode_stockage = "json";
                String id_sqlite = mymodel_json.StrIsInObj(get_sqlite_tbl, "id");
                String id_tmp = mymodel_json.StrIsInObj(ResultFile, "id");
                Log.d(TAG,"id_sqlite : " + id_sqlite);
                Log.d(TAG,"id_tmp : " + id_tmp);
                if (!id_tmp.equals(id_sqlite)) {
                    // correction décalage entre id à éditer et id tmp
                    Log.d(TAG,"correction décalage entre id a éditer et id tmp");
                    mymodel_json.PutStrInObj(ResultFile, "id",id_sqlite);
                }
            }
        }   else {
            Log.d(TAG,"ITEM EXISTE PAS EN SQLITE x1 : " + get_id_item);
            // vérifie si un objet est stocké en mémoire
            String store_Object = mymodel_pref.get_my_value_string_preference(ma, "ObjectTmp" + table_name);
            mode_stockage = "json";
            // remplace que si value string est pas vide
            // si est vide alors je le crée
            if (!store_Object.equals("")) {
                // récupère l'objet que j'ai en mémoire et met dans ResultFile
                ResultFile = mymodel_pref.get_my_value_object_preference(ma, "ObjectTmp" + table_name);
                Log.d(TAG,"RESULTFILE OBJ : " + ResultFile);
                if (ResultFile == null) {
                    Log.d(TAG,"RESULTFILESTR EST NULL donc initialise new json object");
                    ResultFile = new JSONObject();
                }
            } else {
                // récupère derniers object saisi puisque n'existe pas
                Log.d(TAG,"x1 ON PREND DERNIER OBJET COMME MODELE DE CONSTRUCTION DU NOUVEAU " + table_name);
                // No saved copy exists, so the new object is modelled on the latest row by
                // created_on, trimmed by KeepValueSetDefault. If the form description (table name
                // plus "_form") has a field named "session", only rows whose _id_session equals
                // the current session are considered; otherwise the whole table is.
                String table_form_name = table_name + "_form";
                // vérifier si ce tpl a un champ session
                JSONObject FieldSession = mymodel_json.get_tbl_json(ma, table_form_name, "name", "session", "", "");
                Log.d(TAG,"x1 testSessionField : " + FieldSession);
                String id_field_session = mymodel_json.StrIsInObj(FieldSession, "id");
                Log.d(TAG,"x1 idFieldSession : " + id_field_session);
                JSONObject get_last_recorded = new JSONObject();
                // si à un champ session on récupère depuis sessions sinon depuis table racine du tpl
                if (id_field_session.equals("")) {
                    get_last_recorded = mymodel_sqlite.get_tbl_sqlite(ma, table_name, "", "", "created_on", "desc");
                } else {
                    //sélectionner que les items de session déjà enregistrées
                    get_last_recorded = mymodel_sqlite.get_tbl_sqlite(ma, table_name, "_id_session", id_session_sended, "created_on", "desc");
                }
                // enlève toutes les valeurs inutiles générales pour garder que valeurs type définies dans les champs
                // initialise a minima un nouvel objet ResultFile avec des valeurs classiques
                ResultFile = mymodel_form.KeepValueSetDefault(ma, table_name, get_last_recorded);
                Log.d(TAG,"dernier objet enregistré en sqlite est : " + ResultFile);
                // rajoute id si n'existe pas
                if (!ResultFile.has("id")) {
                    Log.d(TAG, "pas clé id donc crée la clé et inséré ID en cours");
                    mymodel_json.PutStrInObj(ResultFile, "id", get_id_item);
                    // écriture métadonnée classique
                    mymodel_json.PutStrInObj(ResultFile, "sended", "1");
                    mymodel_json.PutStrInObj(ResultFile, "android","1");
                    mymodel_json.PutStrInObj(ResultFile, "updated_on",mymodel_date.gen_date());
                    mymodel_json.PutStrInObj(ResultFile, "created_on",mymodel_date.gen_date());
                    Log.d(TAG, "ResultFile INITIALISE : " + ResultFile);
                }
            }
        }
        // stocker les valeurs dans JSONObject à retourner
        mymodel_json.PutBoolInObj(resultObject, "ExistInSqlite", ExistInSqlite);
        mymodel_json.PutObjInObj(resultObject, "ResultFile", ResultFile);
        // "edit" is stored only when test_edit was set; every other path stores "new", including
        // one that found an existing SQLite row.
        if (test_edit) {
            mymodel_pref.put_my_value_string_preference(ma,  "pref_mode_edit_value", "edit");
        } else {
            mymodel_pref.put_my_value_string_preference(ma,  "pref_mode_edit_value", "new");
        }
        mymodel_pref.put_my_value_boolean_preference(ma, "ExistInSqlite", ExistInSqlite);
        // mode_stockage is "sqlite" when the row was taken from SQLite and "json" otherwise; every
        // branch sets one of the two.
        mymodel_pref.put_my_value_string_preference(ma, "mode_stockage", mode_stockage); // json ou sqlite
        // de plus stocke un objet formulaire à part
        mymodel_pref.FormInPref(ma, table_name, ResultFile);
        return resultObject;
    }

    // indique si un champ textarea est présent parmi les champs sélectionnés
    public static Boolean TextAreaExist(Activity ma, JSONObject mFormOptions, String table_name, JSONArray json_form_field) {
        // Returns true at once when mFormOptions has force_save "true". Otherwise it loads the
        // form definition for table_name and keeps only entries whose attr.id appears in
        // json_form_field. It returns true at the first kept field whose data.type is "222" or
        // "2", and false when none matches, including when nothing is selected.
        Log.d(TAG, "START TextAreExist");
        mymodel_locale.get_lg_user(ma);
        // check si déjà validée
        String btn_force_save = mymodel_json.StrIsInObj(mFormOptions, "force_save");
        mymodel_json.StrIsInObj(mFormOptions,"remove_max_value_check");
        Log.v(TAG,"btn_force_save => " + btn_force_save);
        Boolean check_form = true;
        if (btn_force_save.equals("true")) {
            check_form = true;
            Log.e(TAG,"vérification ignorée");
            return check_form;
        }
        JSONArray json_form_show = json_form_field;
        JSONArray form_show = mymodel_sqlite.LoadForm(table_name, ma);
        JSONArray arrayDataResult = new JSONArray();
        int count_form_show = mymodel_json.LengthJSonArray(form_show);
        for(int i =0; i < count_form_show; i++) {
            JSONObject obj = mymodel_json.ObjIsInArrayIndex(form_show, i);
            JSONObject Attribs = mymodel_json.ObjIsInObj(obj, "attr");
            String str_id = mymodel_json.StrIsInObj(Attribs, "id");
            // garder les champs sélectionnés
            if (mymodel_json.IsInJsonArray(json_form_show, str_id)) {
                mymodel_json.PutObjInArray(arrayDataResult, obj);
            }
        }
        JSONArray SelectFieldForm = arrayDataResult;
        Log.d(TAG,"SelectFieldForm : " + json_form_show);
        int count = mymodel_json.LengthJSonArray(SelectFieldForm);
        for(int i =0; i < count; i++) {
            JSONObject obj = mymodel_json.ObjIsInArrayIndex(SelectFieldForm, i);
            JSONObject Data = mymodel_json.ObjIsInObj(obj, "data");
            String type_field = mymodel_json.StrIsInObj(Data, "type");
            mymodel_json.StrIsInObj(Data, "maxvalue");
            String required = mymodel_json.StrIsInObj(Data, "requiredlength");
            mymodel_json.StrIsInObj(Data, "check_value_unique");
            mymodel_json.StrToInt(required);
            Log.d(TAG,"type_field : " + type_field);
            // Either type code ends the scan with true; fields of any other type, including an
            // empty type, are passed over.
            if (type_field.equals("222")) {
                Log.d(TAG,"type_field textarea trouve ");
                check_form = true;
                return check_form;
            } else if (type_field.equals("2")) {
                Log.d(TAG,"type_field textarea trouve ");
                check_form = true;
                return check_form;
            }
        }
        // ne trouve pas de champ textarea
        return false;
    }

}
