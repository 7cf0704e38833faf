package com.belvotor.mymodelsqlite;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form save flow keyed by table name: the selected id lives in pref "id_selected_<table>" and a
 * draft of the object in pref "ObjectTmp<table>".
 */
public class mymodel_form_action {

    static final String TAG = "MM_form_action";

    /**
     * Returns the id the form should work on. A draft's id wins over the stored selection, and
     * with neither a new UUID is made and the form is set up as a new creation.
     */
    public static String init_ele(Context context, String table1)
    { // retour id pour chargement ou création en fonction exist_id
        Log.v(TAG, "init_ele START");
        String exist_id = "";
        String pref_key_name = "id_selected_" + table1;
        Log.v(TAG, "pref_key_name : " + pref_key_name);
        String ObjectTmpName = "ObjectTmp" + table1;
        Log.v(TAG, "ObjectTmpName : " + ObjectTmpName);

        // si un objet temporaire existe en pref, son id devient l'id sélectionné
        String PrefMe = mymodel_pref.get_my_value_string_preference(context, ObjectTmpName);
        Log.v(TAG, "x1 - PrefMe " + PrefMe);
        // A stored draft with an "id" overwrites the selected id, so reopening the form resumes
        // that draft.
        if (! PrefMe.equals(""))
        {
            Log.v(TAG,"x1 - PrefMe ok : " + PrefMe);
            JSONObject restore = mymodel_string.StrToJsonObject(PrefMe);
            Log.v(TAG,"x1 - restore : " + restore);
            String id_restore  = mymodel_json.StrIsInObj(restore, "id");
            Log.i(TAG, "x1 - id_restore : " + id_restore);
            if (!  id_restore.equals("")) {
                // remplacer l'id sélectionné par celui de l'objet temporaire
                mymodel_pref.put_my_value_string_preference(context, pref_key_name, id_restore);
            }
        }

        Log.v(TAG,"x1 - pref_key_name : " + pref_key_name);
        exist_id = mymodel_pref.get_my_value_string_preference(context, pref_key_name);
        Log.d(TAG, "x1 -  get_id_item : " + exist_id);
        Log.v(TAG, "x1 -  id item clé spéciale tpl " + pref_key_name + " : " + exist_id);

        // No selected id and no draft id means a brand new object. The id is saved, the mode is
        // set to "new" and the draft is cleared, so the next call returns the same id.
        if (exist_id.equals(""))
        {
            exist_id = mymodel_string.gen_uuid();
            Log.i(TAG, "création objet avec nouvel id généré : " + exist_id);
            mymodel_pref.put_my_value_string_preference(context, pref_key_name, exist_id);
            // ce n'est pas une modification
            mymodel_pref.put_my_value_string_preference(context, "pref_mode_edit_value", "new");
            // je repasse aussi objet temporaire en vide = c'est une nouvelle création
            mymodel_pref.put_my_value_string_preference(context, ObjectTmpName,"");
        }
        return exist_id;
    }

    /**
     * Outside edit mode only the draft's id is saved to prefs. In edit mode the children rows are
     * inserted first, then the parent row is inserted or updated in SQLite according to TestMode.
     */
    public static void RecordMe(Activity a, Boolean mode_edit, String tbl, String table_child, JSONObject ResultFile, String id_value, View view)
    {
        /*
        Hors mode édition : met à jour l'objet temporaire et garde son id en pref
        En mode édition : enregistre les enfants puis insert ou update en sqlite selon TestMode
            ResultFile = json de l'élément sur lequel je suis dans la page de formulaire
            mode_edit = Boolean mode édition ou temporaire
            id_value = valeur id utilisée pour le test et l'update
        */
        Log.v(TAG, "RecordMe START");

        if (!mode_edit) {
            Log.i(TAG,"je suis en mode temporaire");
        } else {
            Log.i(TAG,"je suis en mode édition");
        }

        // Enregistrement photo
        int count_photo = 0;
        JSONArray MPhoto = new JSONArray();
        // The "children" array is captured before UpdateView and put back after it, so the photo
        // list from before the view refresh is what gets saved.
        if (ResultFile.has("children")) {
            Log.i(TAG, "ResultFile a children photo je dois les garder :)");
            MPhoto =  mymodel_json.ArrayIsInObj(ResultFile, "children");
            Log.i(TAG, "MPhoto :) => " + MPhoto );
            count_photo = mymodel_json.LengthJSonArray(MPhoto);
            Log.i(TAG, "count_photo :) => " + count_photo);
        }

        mymodel_form_update.UpdateView(tbl, a, ResultFile, view, false, false);

        Log.d(TAG, "ResultFile apres update JSONTMP x2 : " + ResultFile.toString());
        // réinjection photos
        if(count_photo > 0) {
            Log.d(TAG, "restore photo" );
            mymodel_json.PutArrayInArray(ResultFile, "children", MPhoto);
            Log.d(TAG, "apres restore photo => " + ResultFile);
        }

        if(! mode_edit) {
            Log.i(TAG, "Mise à jour Temporaire uniquement");
            String id_tmp = mymodel_json.StrIsInObj(ResultFile,"id");
            Log.i(TAG, "id_tmp : " + id_tmp);
            mymodel_pref.put_id_in_pref(a, tbl, id_tmp);
        } else {
            Log.i(TAG, "insertion ou update à partir de JSON temporaire");

            // update partie enfants si y'a

            // enregistrer data enfant d'abord
            if (ResultFile.has("children")) {
                Log.d(TAG, "ResultFile a enfants");
                try {
                    JSONArray ListChilds = ResultFile.getJSONArray("children");
                    int i;
                    // Each child is inserted into table_child before the parent is written. A
                    // JSONException stops the remaining children, but the parent save below still
                    // runs.
                    for (i = 0; i < ListChilds.length(); i++) {
                        Log.d(TAG, "insert fichier " + i);

                        JSONObject row_children = ListChilds.getJSONObject(i);
                        Log.d(TAG, "row_children brute : " + row_children);
                        ////////////////////////////////////////////////////////////
                        String article_id_in_child = mymodel_json.StrIsInObj(row_children, "article_id");
                        // A child with no "article_id" takes the parent's "id", so it still points
                        // at the parent row.
                        if (article_id_in_child.equals("")) {
                            Log.e(TAG,"attention article id vide dans obj file donc reprend celui parent");
                            String id_parent = mymodel_json.StrIsInObj(ResultFile, "id");
                            Log.d(TAG,"id_parent : " + id_parent);
                            row_children = mymodel_json.PutStrInObj(row_children, "article_id", id_parent);
                            Log.d(TAG, "row_children corrige : " + row_children);
                        }
                        ///////////////////////////////////////////////////////
                        JSONObject return_insert = mymodel_sqlite.insert_into_sqlite(a, table_child, row_children);
                        Log.d(TAG, "return_insert : "+ return_insert);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.d(TAG,"ObjectTmp a pas enfants");
            }

            Log.d(TAG,"Supprimer enfants et faire enregistrement");
            try {
                // The array is removed so the parent row is stored without its children, which
                // were already inserted into table_child.
                ResultFile.remove("children");
                // faire enregistrement
                Log.i(TAG,"faire enregistrement avec " + ResultFile);

                // je vérifie si dans SQLITE
                JSONObject retour_ExistInSqlite = TestMode(a, tbl, table_child, ResultFile, id_value);

                Boolean ExistInSqlite = mymodel_json.BooleanIsInObj(retour_ExistInSqlite, "ExistInSqlite");
                Log.v(TAG, "x2 - retour Boolean ExistInSqlite ? " + ExistInSqlite);
                // Si existe pas alors nouveau donc insert sinon update
                if (!ExistInSqlite) {
                    Log.i(TAG, "x2 - INSERT faire enregistrement avec " + ResultFile);
                    mymodel_sqlite.insert_into_sqlite(a, tbl, ResultFile);
                    // si je suis sur table SESSION j'enregistre id dans pref id_session
                    Log.d(TAG, "x2 - si je suis sur table SESSION j'enregistre id dans pref id_session");
                    // Only a new SESSION row sets the global "id_session" pref. Updating an
                    // existing session leaves that pref alone.
                    if (tbl.equals("SESSION")) {
                        // enregistrer id dans pref id_session
                        String id_session = mymodel_json.StrIsInObj(ResultFile, "id");
                        mymodel_pref.put_my_value_string_preference(a, "id_session", id_session);
                        Toast.makeText(a.getApplicationContext(),"Enregistrement session " + id_session + " effectué", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Log.i(TAG, "x2 - UPDATE avec " + ResultFile);
                    // attention si une réponse on la remet comme non envoyée donc 0 sended
                    if (ResultFile.has("sended")) {
                        Log.i(TAG,"x2 - remarque element comme non envoye (clé sended passe à 0)");
                        mymodel_json.PutStrInObj(ResultFile,"sended", "0");
                    }
                    // The update matches on id_value, not on the "id" inside ResultFile.
                    mymodel_sqlite.update_sqlite(a, tbl, ResultFile, "id", id_value);
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Decides whether id_value is already in SQLite. It returns {ExistInSqlite, ResultFile} and,
     * on every call, also writes "pref_mode_edit_value", the boolean pref "ExistInSqlite" and
     * "mode_stockage".
     */
    public static JSONObject TestMode(Activity a, String tbl,String table_child,JSONObject ResultFile, String id_value)
    /* Fonction de test je test si dans sqlite et la forme de l'obj présent dans tmp ou définitif
     id_value = valeur id recherchée dans sqlite
     Renvoi un JSONObject
     {ExistInSqlite(boolean), ResultFile(JSONObject)}
    */
    {
        String mode_stockage = "json"; // par défaut stockage json
        Log.d(TAG,"TestMode start");
        Boolean ExistInSqlite = false; //je pars d'un positionnement négatif
        Boolean EditMode = false; // décide la valeur de pref_mode_edit_value
        String ObjectTmpName = "ObjectTmp" + tbl;
        JSONObject result_json = new JSONObject();
        // je reprends id session sélectionnée
        String id_session = mymodel_pref.get_my_value_string_preference(a, "id_selected_" + "SESSION");
        // d'abord je teste si dans SQLite en cherchant l'id id_value

        JSONObject row_SQLITE = null;
        // An empty id_value skips the lookup, so row_SQLITE stays null and the draft or default
        // branch below is taken.
        if (! id_value.equals("")) {
            row_SQLITE = mymodel_sqlite.get_tbl_sqlite(a, tbl, "id", id_value, "", "");
        } else {
            Log.e(TAG,"ATTENTION PAS DE VALEUR POUR ID DONC PAS DE TEST !");
        }

        if (row_SQLITE != null) {
            // je vérifie si dans id
            if (! ResultFile.has("id")) {
                mode_stockage = "sqlite";
                if (!row_SQLITE.has("id")) {
                    Log.d(TAG,"ResultFile est pas encore initialisé donc initialise");
                    ResultFile = row_SQLITE;
                    ExistInSqlite = true;
                } else {
                    if (! ExistInSqlite ) {
                        Log.d(TAG,"je suis en mode initialisation");
                        ResultFile = row_SQLITE;
                    }
                    ExistInSqlite = true;
                    EditMode = true;
                }
            } else {
                // donc pas vide :) je prends mon résultat de base
                Log.d(TAG, "une version TMP existe en ce moment " + ResultFile);
                // A found row plus a ResultFile that already has an "id" keeps the caller's object
                // and the "json" storage mode.
                ExistInSqlite = true;
            }
        } else {
            // ExistInSqlite déjà initialisé à false
            // objet temporaire en pref s'il existe
            String pref_value_objettmp = mymodel_pref.get_my_value_string_preference(a, ObjectTmpName);
            if (! pref_value_objettmp.equals("")) {
                // A draft string that cannot be turned into an object falls back to an empty
                // object, so "ResultFile" is never null in the result.
                ResultFile = mymodel_pref.get_my_value_object_preference(a, ObjectTmpName);
                if (ResultFile == null) {
                    ResultFile = new JSONObject();
                }
            } else {
                // rien d'initialisé donc réinit uniquement les valeurs par défaut (il peut pas être en mode edition)
                JSONObject Mcursor = mymodel_sqlite.get_tbl_sqlite(a, tbl, "_id_session", id_session, "created_on", "desc");
                JSONObject item_keep = mymodel_form.KeepValueSetDefault(a, tbl, Mcursor);
                ResultFile = item_keep;
            }
        }
        try {
            result_json.put("ExistInSqlite", ExistInSqlite);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            result_json.put("ResultFile", ResultFile);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Written on every call, so a previous "edit" value is overwritten with "new" unless the
        // edit case above was reached.
        if (EditMode) {
            mymodel_pref.put_my_value_string_preference(a, "pref_mode_edit_value", "edit");
        } else {
            mymodel_pref.put_my_value_string_preference(a, "pref_mode_edit_value", "new");
        }
        // ExistInSqlite en pref globale
        mymodel_pref.put_my_value_boolean_preference(a, "ExistInSqlite", ExistInSqlite);
        // mode de stockage en pref globale
        mymodel_pref.put_my_value_string_preference(a, "mode_stockage", mode_stockage);
        return result_json;
    }

}
