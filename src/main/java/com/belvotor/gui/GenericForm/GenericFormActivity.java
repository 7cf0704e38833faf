/*
 * Shows a data-entry form built from a page template and keeps one JSON record, ResultFile, in
 * step with a local SQLite table, a temporary copy in preferences and, when the template asks, a
 * network upload. onResume loads the template, picks or generates the item id and starts
 * BigCalcul, which runs TestMode to decide whether the record is new or already stored and then
 * builds the view on the UI thread. Buttons in the form send messages to mMessageReceiver,
 * registered under broadcast_name, which dispatches on the message's "function_name" to save,
 * validate, switch records, change values or navigate. RecordMe reads the form back into
 * ResultFile and, when asked, inserts or updates the row, while BackDirective and onPause decide
 * whether pending edits are saved, kept as a temporary object or dropped.
 */
package com.belvotor.gui.GenericForm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.barcode.Scanner;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belvotor.app.AppService;
import com.belvotor.app.GenericActivity;
import com.belvotor.app.MainApp;
import com.belvotor.mymodelsqlite.mymodel_backup;
import com.belvotor.mymodelsqlite.mymodel_broadcast;
import com.belvotor.mymodelsqlite.mymodel_date;
import com.belvotor.mymodelsqlite.mymodel_db;
import com.belvotor.mymodelsqlite.mymodel_extra;
import com.belvotor.mymodelsqlite.mymodel_form;
import com.belvotor.mymodelsqlite.mymodel_form_update;
import com.belvotor.mymodelsqlite.mymodel_gui_comp.gui_popup_yesno;
import com.belvotor.mymodelsqlite.mymodel_hardware;
import com.belvotor.mymodelsqlite.mymodel_history;
import com.belvotor.mymodelsqlite.mymodel_http;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_locale;
import com.belvotor.mymodelsqlite.mymodel_move_session;
import com.belvotor.mymodelsqlite.mymodel_photo;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_screenshot;
import com.belvotor.mymodelsqlite.mymodel_sqlite;
import com.belvotor.mymodelsqlite.mymodel_string;
import com.belvotor.mymodelsqlite.mymodel_toast;
import com.belvotor.mymodelsqlite.mymodel_tpl;
import com.belvotor.mymodelsqlite.mymodel_tree;
import com.belvotor.mymodelsqlite.mymodel_upload;

import es.dmoral.toasty.Toasty;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * State lives in fields shared by the lifecycle callbacks, the broadcast receiver and the
 * background task, so onResume must load the template settings and the item id before the receiver
 * or BigCalcul read them.
 */
public class GenericFormActivity extends GenericActivity {

    final static private String TAG = "GenForm";
    /**
     * mMessageReceiver is registered under this name in onResume and removed in onPause; the same
     * name is written to the current_broadcast_name preference.
     */
    private static String broadcast_name = "generic_act";
    LinearLayout linearlayoutParent;
    Context mContext;
    Activity mAct;
    private String get_lg_user = "";
    /**
     * Target table of the record, read from the template's table_name; it also builds the
     * preference keys used throughout, e.g. "CHASSIS" gives "ObjectTmpCHASSIS" for the temporary
     * copy and "id_selected_CHASSIS" for the selected id.
     */
    private String tpl_table_name = "";
    /**
     * These template flags are strings, and every use compares them with "true", so any other
     * value, including an empty one, counts as off.
     */
    private String tpl_forget_me = "false";
    private String tpl_check_value = "false";
    private String tpl_clear_on_back = "false";
    /**
     * When "true", BackDirective compares the form with its saved state and may show a
     * confirmation popup instead of leaving at once.
     */
    private String tpl_back_popup = "";
    /**
     * Always tpl_table_name plus "_file"; RecordMe inserts each entry of ResultFile's children
     * into this table, and BigCalcul counts photos from it.
     */
    private String tpl_table_name_file = "";
    private String tpl_remove_id_tpl_on_back = "";
    String tpl_id_next_page = "";
    /**
     * Session id read from the id_selected_SESSION preference in onResume; it is passed with every
     * single-record upload.
     */
    private String get_id_session = "";
    /**
     * Template page id read from the id_page preference; it selects DataTpl and is compared with
     * fixed page ids in RecordMe and onPause.
     */
    private String get_id_page = "";
    /**
     * Id of the record being edited; TestMode looks it up in SQLite, and the update branch of
     * RecordMe uses it as the key.
     */
    private String get_id_item = "";
    /**
     * Set to true just before the activity is left on purpose (navigation, clear_on_back), so
     * onPause does not save again; onResume resets it to false.
     */
    private boolean block_update_on_pause = false;

    /**
     * Set to true only when TestMode finds a stored row with an id and no temporary copy; passed
     * to UpdateView and constructView and mirrored as "edit" or "new" in pref_mode_edit_value.
     */
    private boolean mode_edit_value = false;
    /**
     * Set by TestMode to "sqlite" when the record was found in the table and to "json" when it was
     * not, then stored in the mode_stockage preference.
     */
    private String mode_stockage = "";
    /**
     * Result of the last TestMode call; RecordMe uses it to choose between insert and update.
     */
    Boolean ExistInSqlite = false;
    /**
     * True from onResume until BigCalcul finishes; while it is true onPause skips RecordMe, as the
     * form has not been built yet.
     */
    Boolean InitView = false;
    /**
     * The working record; TestMode, RecordMe and several broadcast actions replace the object
     * rather than edit it, so a variable holding an earlier ResultFile does not follow later
     * changes.
     */
    private JSONObject ResultFile = new JSONObject();
    /**
     * The template's select_field array, passed to check_value for validation and to
     * constructView.
     */
    private JSONArray SelectFieldForm = new JSONArray();
    /**
     * The loaded page template; besides the settings copied in onResume, the network_record key is
     * read from it whenever a record is saved.
     */
    JSONObject DataTpl = null;

    /**
     * Scrolled back to the top by SaveAndNewItemDirective before the next record is entered.
     */
    private ScrollView mscrollView;
    /**
     * Loading label, shown by BigCalcul while the form is being built and hidden when it finishes;
     * its text follows the user language in onResume.
     */
    TextView TextLoading;
    /**
     * Holds the last stored CHASSIS record found by TestMode when a new CHASSIS record is
     * prefilled.
     */
    JSONObject ResultFilePrev = null;

    /**
     * Decides where ResultFile comes from and whether the record is new or stored: the SQLite row
     * for get_id_item, the temporary copy "ObjectTmp"+tpl_table_name, a prefill from the last
     * CHASSIS record, or an empty object given a new UUID. With build_update_json_obj true (called
     * from RecordMe) an already-read ResultFile is kept instead of being reloaded from the row. It
     * mirrors the outcome into preferences and returns ExistInSqlite, which RecordMe uses to
     * choose insert or update.
     */
    public Boolean TestMode(Boolean build_update_json_obj) {
        Log.d(TAG, "TestMode start");
        ExistInSqlite = false;
        Log.d(TAG, "EST CE EN SQLITE ? : " + get_id_item);
        JSONObject ResultFile_sqlite = null;

        // Without an id there is nothing to look up, so the record takes the not-stored path
        // below.
        if (!get_id_item.equals("")) {
            ResultFile_sqlite = mymodel_sqlite.get_tbl_sqlite(mAct, tpl_table_name, "id", get_id_item, "", "");
        } else {
            ResultFile_sqlite = null;
            Log.e(TAG, "ATTENTION PAS DE VALEUR POUR ID DONC PAS DE TEST !");
        }
        if (ResultFile_sqlite != null)
        {
            Log.d(TAG, "ITEM EXISTE EN SQLITE " + ResultFile_sqlite);
            Log.d(TAG, "cherche si objet tmp existe ...");
            // A saved temporary copy takes priority over the stored row, so edits not yet recorded
            // survive a rebuild of the form.
            JSONObject ResultFile_tmp = mymodel_pref.get_my_value_object_preference(mAct, "ObjectTmp" + tpl_table_name);

            if (!ResultFile_tmp.has("id"))//tmp cherche si a déjà modifier une fois cet objet
            {
                Log.d(TAG, "aucune version existe TMP en ce moment de ObjectTmp" + tpl_table_name + " : " + ResultFile);
                mode_stockage = "sqlite";
                if (ResultFile_sqlite.has("id")) {
                    Log.d(TAG, "ResultFile est déjà initialisé " + ResultFile_sqlite.toString() + " donc initialise pas, je déclare être en mode EDIT");
                    // In update mode ResultFile already holds the values just read from the form;
                    // replacing it with the stored row would throw them away before the update.
                    if (!build_update_json_obj) {
                        Log.d(TAG, "je suis en mode initialisation");
                        ResultFile = ResultFile_sqlite;
                    } else {
                        Log.d(TAG, "je suis en mode mise à jour");
                    }

                    mode_edit_value = true;
                    ExistInSqlite = true;

                } else {
                    Log.d(TAG, "ResultFile est pas encore initialisé donc initialise");
                    ResultFile = ResultFile_sqlite;
                    ExistInSqlite = true;
                }

            } else {
                // In this branch ExistInSqlite is set but mode_edit_value and mode_stockage keep
                // whatever values they had before the call.
                ResultFile = ResultFile_tmp;
                Log.d(TAG, "une version TMP existe en ce moment " + ResultFile);
                ExistInSqlite = true;

            }

        } else {

            String key_search = "ObjectTmp" + tpl_table_name;
            Log.d(TAG, "X2 id existe pas " + get_id_item + " EN SQLITE , test si objet temporaire existe dans " + key_search);
            // Not found in SQLite means a new record: the form starts in "new" mode and storage is
            // marked "json" until the first insert.
            mode_edit_value = false;
            mode_stockage = "json";
            // The raw preference string is tested so that an absent copy leads to the prefill path
            // below instead of loading an empty object.
            String check_if_exist_pref = mymodel_pref.get_my_value_string_preference(mAct, key_search);
            if (!check_if_exist_pref.equals("")) {
                ResultFile = mymodel_pref.get_my_value_object_preference(mAct, key_search);
                Log.d(TAG, "RESULTFILE OBJ : " + ResultFile);
                ResultFile = mymodel_json.clean_object2(ResultFile);
                ResultFile = mymodel_json.clean_object2(ResultFile);
                ResultFile = mymodel_json.clean_object(ResultFile);
                // If cleaning yields null, an empty object takes its place so the has() calls that
                // follow have an object to work on.
                if (ResultFile != null) {
                    Log.d(TAG, "RESULTFILE EST PAS NULL");

                } else {
                    Log.d(TAG, "RESULTFILESTR EST NULL");
                    ResultFile = new JSONObject();
                }


            } else {

                // A new CHASSIS record starts from the last stored CHASSIS row, reduced by
                // KeepValueSetDefault, with emplacement set to the slot Find_best_emplacement
                // returns; the result is saved at once as the temporary copy so the next TestMode
                // finds it through the branch above.
                if (tpl_table_name.equals("CHASSIS")) {

                    ResultFilePrev = GenericFormFct.call_last_record(mAct, tpl_table_name);
                    Log.d(TAG, "résultat dernier chassis connu : " + ResultFilePrev);

                    Log.d(TAG, "x3 suppression des valeurs non utiles ... ");
                    ResultFile = mymodel_form.KeepValueSetDefault(mAct, tpl_table_name, ResultFilePrev);


                    Log.d(TAG, "dernier objet enregistré en sqlite est : " + ResultFile);

                    int emplacement = mymodel_sqlite.Find_best_emplacement(mAct);
                    mymodel_json.PutIntInObj(ResultFile, "emplacement", emplacement);

                    //enregistre
                    mymodel_pref.put_ObjectTmp_in_pref(mContext, "CHASSIS", ResultFile);
                }


                // A record still without an id gets a fresh UUID, and get_id_item follows it so
                // later saves use the same key. Example: after NewItemDirective get_id_item is "",
                // the lookup is skipped, the temporary copy has just been removed, so the id is
                // assigned here.
                if (!ResultFile.has("id")) {
                    Log.d(TAG, " ResultFile a pas id : " + ResultFile);
                    String new_id = mymodel_string.gen_uuid();
                    get_id_item = new_id;
                    mymodel_json.PutStrInObj(ResultFile, "id", new_id);
                    Log.d(TAG, "ResultFile a maintenant id : " + ResultFile);
                } else {
                    Log.d(TAG, "ResultFile a bien id : " + ResultFile);
                }

                Log.d(TAG, "dernier objet enregistré apres maj emplacement : " + ResultFile);
            }


        }

        // The outcome is mirrored into preferences so other screens can read the mode without
        // calling this method.
        if (mode_edit_value) {
            mymodel_pref.put_my_value_string_preference(mContext, "pref_mode_edit_value", "edit");
        } else {
            mymodel_pref.put_my_value_string_preference(mContext, "pref_mode_edit_value", "new");
        }

        mymodel_pref.put_my_value_boolean_preference(mContext, "ExistInSqlite", ExistInSqlite);
        mymodel_pref.put_my_value_string_preference(mContext, "mode_stockage", mode_stockage);

        //changement du nom
        String title_activity = mymodel_json.StrIsInObj(ResultFile, "nom");
        Log.d(TAG, "title_activity ResultFile : " + (ResultFile));
        Log.d(TAG, "title_activity : " + (title_activity));

        String pref_title_session = "pref_title_session";
        mymodel_pref.put_my_value_string_preference(mContext, pref_title_session, title_activity);
        return ExistInSqlite;

    }






    /**
     * Handles the messages sent by the form's buttons: each carries a button object under the
     * "button_object_str" extra, whose "function_name" picks one action below. Before the action
     * runs, an optional change_get_id_item switches to another stored record and an optional
     * text_for_toast is shown.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override

        public void onReceive(Context context, Intent intent) {
            mymodel_hardware.ScreenOn(mAct);
            Bundle bundle = intent.getExtras();
            // A message without extras is ignored entirely.
            if (bundle != null) {
                JSONObject button_object = mymodel_extra.GetExtraJson("button_object_str", bundle);
                Log.i(TAG, "RECEPTION OK button_object : " + button_object);

                // This loop only walks the back stack from the newest entry down and logs each
                // position; nothing is changed.
                FragmentManager manager = getSupportFragmentManager();

                for (int i = manager.getBackStackEntryCount() - 1; i >= 0; i--) {

                    FragmentManager.BackStackEntry backEntry = manager.getBackStackEntryAt(i);
                    String str = backEntry.getName();
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(str);
                    Log.i(TAG, " liste fragment " + i + " ");
                }

                // The fragment tagged "unique_tag" of a closed popup is removed before the action
                // runs, so the popup can open again; a popup still open (a list going down to its
                // children) keeps it.
                Fragment frag = getSupportFragmentManager().findFragmentByTag("unique_tag");

                if (frag != null && !frag.isVisible()) {
                    Log.i(TAG, "detruit fragment");
                    FragmentTransaction fta = getSupportFragmentManager().beginTransaction();
                    fta.remove(frag).commit();
                } else {
                    Log.i(TAG, "pas de fragment");
                }


                // All values are read as strings and compared with "" below, so a key that is
                // absent and one that is empty are handled the same way.
                String function_name_btn = mymodel_json.StrIsInObj(button_object, "function_name");
                String change_get_id_item_btn = mymodel_json.StrIsInObj(button_object, "change_get_id_item");
                String btn_clear_pref = mymodel_json.StrIsInObj(button_object, "clear_pref");
                String btn_clear_pref_array = mymodel_json.StrIsInObj(button_object, "clear_pref_array");

                if (!function_name_btn.equals("")) {
                    Log.v(TAG, "function_name_btn generic form => " + function_name_btn);
                }
                if (!change_get_id_item_btn.equals("")) {
                    Log.v(TAG, "change_get_id_item => " + change_get_id_item_btn);
                }
                if (!btn_clear_pref.equals("")) {
                    Log.v(TAG, "btn_clear_pref => " + btn_clear_pref);
                }



                // Switches the form to another stored row before any action runs: the id is
                // written to id_selected_CHASSIS whatever tpl_table_name is, and ResultFile
                // becomes the row read from tpl_table_name.
                if (!change_get_id_item_btn.equals("")) {
                    get_id_item = change_get_id_item_btn;
                    mymodel_pref.put_my_value_string_preference(mContext, "id_selected_CHASSIS", get_id_item);
                    Log.v(TAG, "DETECTE NOUVEAU change_get_id_item => " + get_id_item);
                    ResultFile = mymodel_sqlite.get_tbl_sqlite(mAct, tpl_table_name, "id", get_id_item, "", "");
                    Log.v(TAG, "ResultFile est maintenant => " + ResultFile);
                }
                String text_for_toast = mymodel_json.StrIsInObj(button_object, "text_for_toast");
                if (!text_for_toast.equals("")) {
                    mymodel_toast.make_toast(mAct, text_for_toast);
                }


                // The action checks that follow are separate ifs, not else-ifs, but each compares
                // function_name_btn with a different literal, so at most one of them runs for a
                // message.
                if (function_name_btn.equals("compute_codebarre")) {
                    Log.i(TAG, "Active compute_codebarre");
                    String no_chassis = mymodel_json.StrIsInObj(button_object, "no_chassis");
                    GenericFormFct.compute_codebarre(mAct, no_chassis);

                }


                // Saves the record, optionally uploads it, creates a session from it with
                // CreateSessionBySession, drops the CHASSIS temporary copy and id, then opens the
                // page whose template id is fixed here.
                if (function_name_btn.equals("RecordSessionBySession")) {
                    Log.i(TAG, "Active RecordSessionBySession");
                    Boolean do_update = true;
                    Log.d(TAG, "tpl_check_value : " + tpl_check_value);
                    // Validation runs only when the template's check_value is "true"; otherwise
                    // do_update stays true and the record is saved without checks.
                    if (tpl_check_value.equals("true")) {
                        do_update = GenericFormFct.check_value(mAct, button_object, tpl_table_name, SelectFieldForm, ResultFile);
                        if (do_update) {
                            Log.d(TAG, "do_update est OK");
                        } else {
                            Log.e(TAG, "do_update est KO");
                        }
                    }

                    if (do_update) {

                        //enregistres
                        Log.i(TAG, "ResultFile x2 : " + ResultFile);
                        Log.i(TAG, "enregistres : " + ResultFile);
                        JSONObject result_record = RecordMe(true);
                        Log.i(TAG, "result_record : " + result_record);


                        // Only when the template's network_record is "true" is the saved record
                        // wrapped in a one-element array and sent with the current session id.
                        String network_record = mymodel_json.StrIsInObj(DataTpl, "network_record");
                        if (network_record.equals("true")) {
                            Log.e(TAG, "Envoyer sur le reseau");

                            JSONArray array_object = new JSONArray();
                            array_object = mymodel_json.PutObjInArray(array_object, ResultFile);

                            mymodel_upload.send_only_one_data(mAct, tpl_table_name, array_object,  get_id_session);

                        } else {
                            Log.v(TAG, "Pas Envoyer sur le reseau");

                        }

                        mymodel_move_session.CreateSessionBySession(mAct, ResultFile);

                        //Supprime CHASSIS
                        mymodel_pref.remove_ObjectTmp_in_pref(mAct, "CHASSIS");
                        mymodel_pref.remove_id_in_pref(mAct, "CHASSIS");

                        mymodel_tpl.data_tpl_to_intent_id(mAct, "6jeCJ1rI");


                    }
                }




                // Copies the id stored under SESSION_BACK into the SESSION slot before going back,
                // so the previous screen works with that session.
                if (function_name_btn.equals("BackDirectivePrevSession")) {

                    Log.i(TAG, "Active BackDirectivePrevSession");
                    String ID_SESSION_BACK = mymodel_pref.get_id_in_pref(mContext, "SESSION_BACK");
                    Log.i(TAG, "ID_SESSION_BACK : " + ID_SESSION_BACK);
                    mymodel_pref.put_id_in_pref(mContext, "SESSION", ID_SESSION_BACK);
                    BackDirective();

                }



                // Reloads the record and rebuilds the form; TestMode runs here and again inside
                // BigCalcul, and this first call updates ResultFile and the mode fields before the
                // rebuild starts.
                if (function_name_btn.equals("ChangeForm")) {
                    Log.i(TAG, "Active ChangeForm");
                    TestMode(false);
                    ConstructFormHere();
                    mymodel_tpl.TplLoad(mAct, get_id_page, null);

                }

                // Imports the database and then shows a success toast; the toast is shown whatever
                // import_db did.
                if (function_name_btn.equals("ImportBDD")) {
                    Log.i(TAG, "Active ImportBDD");
                    mymodel_db.import_db(mAct);
                    mymodel_toast.make_toasty(mContext, "Import bdd ok", "success");

                }



                // Reads the current field values into ResultFile without saving to SQLite, then
                // rebuilds the form so computed values can reflect them.
                if (function_name_btn.equals("CalcForm")) {
                    Log.i(TAG, "Active CalcForm");
                    RecordMe(false);
                    ConstructFormHere();
                }

                // Takes a screenshot; the record is not touched.
                if (function_name_btn.equals("take_screenshot")) {

                    mymodel_screenshot.take_screenshot(mAct);

                }



                // Writes one value into ResultFile, updates dependent fields, reads the form back
                // with RecordMe(false) and rebuilds the form for the keys listed below.
                if (function_name_btn.equals("CalcFormAndChangeValue")) {
                    Log.i(TAG, "Active CalcFormAndChangeValue");
                    String change_key = mymodel_json.StrIsInObj(button_object, "change_key");
                    String change_value = mymodel_json.StrIsInObj(button_object, "change_value");
                    String change_value_label = mymodel_json.StrIsInObj(button_object, "change_value_label");
                    String change_type = mymodel_json.StrIsInObj(button_object, "change_type");

                    Log.i(TAG, "change_type : " + change_type);
                    Log.i(TAG, "change_key : " + change_key);
                    Log.i(TAG, "change_value : " + change_value);

                    mymodel_json.PutStrInObj(ResultFile, change_key, change_value);

                    // Choosing a model from the list clears the free-text model field, then looks
                    // the model up in the MODELES table and copies its _id_marchandise into
                    // ResultFile.
                    if (change_key.equals("_id_modeles"))///supprime le modele libre
                    {
                        Log.i(TAG, "suppression modele libre");
                        mymodel_form.change_value_dynamic_simple(mAct, null, "modeleslibre", "");
                        Log.v(TAG, "KeepValueSetDefault NewJsonObj return 1 : " + ResultFile);

                        //recherche info modele et recherche info marchandise
                        String id_modele = mymodel_json.StrIsInObj(ResultFile, "_id_modeles");
                        Log.v(TAG, "id_modele : " + id_modele);

                        if (ResultFile.has("_id_modeles")) {
                            JSONObject data_modele = mymodel_sqlite.get_tbl_sqlite(mAct, "MODELES", "id", id_modele, "", "");
                            Log.v(TAG, "data_modele : " + data_modele);

                            String id_marchandise = mymodel_json.StrIsInObj(data_modele, "_id_marchandise");
                            Log.v(TAG, "id_marchandise : " + id_marchandise);
                            mymodel_json.PutStrInObj(ResultFile, "_id_marchandise", id_marchandise);

                            mymodel_form.change_value_dynamic_simple(mAct, null, change_key, change_value);
                        }



                    }


                    // For change_type "8" two companion fields are set from the key, e.g.
                    // change_key "brand" updates "brand_type_id" with change_value and
                    // "brand_type_value" with change_value_label.
                    if (change_type.equals("8"))
                    {
                        String change_key_type_id = change_key + "_type_id";
                        mymodel_form.change_value_dynamic_simple(mAct, null, change_key_type_id, change_value);
                        String change_key_type_value = change_key + "_type_value";
                        mymodel_form.change_value_dynamic_simple(mAct, null, change_key_type_value, change_value_label);

                    }


                    // RecordMe(false) runs after the widget updates above, so ResultFile is read
                    // back from the form as it now stands, without any SQLite write.
                    RecordMe(false);

                    Log.i(TAG, "ResultFile devient => " + ResultFile);

                    if (change_key.equals("_id_controles")) {
                        ConstructFormHere();
                    }

                    // A new client clears the control, carrier and ship ids that depended on the
                    // old one; the trimmed object is stored as the temporary copy before the
                    // rebuild, which loads it through TestMode.
                    if (change_key.equals("_id_clients")) {
                        ResultFile = mymodel_json.removeinobj(ResultFile, "_id_controles");
                        ResultFile = mymodel_json.removeinobj(ResultFile, "_id_transporteurs");
                        ResultFile = mymodel_json.removeinobj(ResultFile, "_id_navires");

                        mymodel_pref.put_my_value_string_preference(mAct, "ObjectTmp" + tpl_table_name, ResultFile.toString());
                        Log.i(TAG, "Rafraichit formulaire car dans session clé  => " + change_key);
                        ConstructFormHere();
                    }

                }


                // Validates when check_value is "true", saves, optionally uploads and leaves
                // through BackDirective; if validation fails nothing is saved and the form stays
                // open.
                if (function_name_btn.equals("RecordMe")) {
                    Log.i(TAG, "Active RecordMe");
                    Boolean do_update = true;
                    Log.d(TAG, "tpl_check_value : " + tpl_check_value);
                    if (tpl_check_value.equals("true")) {
                        do_update = GenericFormFct.check_value(mAct, button_object, tpl_table_name, SelectFieldForm, ResultFile);
                        if (do_update) {
                            Log.d(TAG, "do_update est OK");
                        } else {
                            Log.e(TAG, "do_update est KO");
                        }
                    }

                    if (do_update) {

                        //enregistres
                        Log.i(TAG, "ResultFile x2 : " + ResultFile);
                        Log.i(TAG, "enregistres : " + ResultFile);
                        JSONObject result_record = RecordMe(true);
                        Log.i(TAG, "result_record : " + result_record);


                        String network_record = mymodel_json.StrIsInObj(DataTpl, "network_record");
                        if (network_record.equals("true")) {
                            Log.e(TAG, "Envoyer sur le reseau");

                            JSONArray array_object = new JSONArray();
                            array_object = mymodel_json.PutObjInArray(array_object, ResultFile);

                            mymodel_upload.send_only_one_data(mAct, tpl_table_name, array_object,  get_id_session);

                        } else {
                            Log.v(TAG, "Pas Envoyer sur le reseau");

                        }

                        BackDirective();

                    }
                }

                // Validates and saves like RecordMe, then opens the page described by the button
                // object instead of going back.
                if (function_name_btn.equals("RecordMeAndReserve")) {
                    Log.i(TAG, "BROADCAST FUNCTION NAME RECU RecordMeAndReserve ok ");

                    Log.i(TAG, "Active RecordMeAndReserve");
                    Log.i(TAG, "ResultFile : " + ResultFile);
                    Boolean do_update = true;
                    Log.d(TAG, "tpl_check_value : " + tpl_check_value);

                    if (tpl_check_value.equals("true")) {
                        do_update = GenericFormFct.check_value(mAct, button_object, tpl_table_name, SelectFieldForm, ResultFile);
                        if (do_update) {
                            Log.d(TAG, "do_update est OK");
                        } else {
                            Log.e(TAG, "do_update est KO");
                        }
                    }

                    if (do_update) {
                        //enregistres
                        JSONObject return_record = RecordMe(true);

                        mymodel_tpl.data_tpl_to_intent(mAct, button_object);
                    }
                }


                // Removes the preferences listed in clear_pref_array, then leaves through the
                // normal back handling.
                if (function_name_btn.equals("BackDirective")) {
                    Log.i(TAG, "Active BackDirective btn");
                    Log.i(TAG, "btn_clear_pref_array : " + btn_clear_pref_array);

                    mymodel_pref.remove_array_pref(mAct, btn_clear_pref_array);

                    BackDirective();
                }
                // Leaves with activityBack(mAct, 2), skipping BackDirective, so none of its checks
                // or clean-up run.
                if (function_name_btn.equals("BackDirective2")) {
                    Log.i(TAG, "Active BackDirective2 retour vers menu");
                    MainApp.service.activityBack(mAct, 2);
                }

                if (function_name_btn.equals("BackDirectivePopup")) {

                    BackDirective();

                }



                // Only removes the preference named by GenericFormFct.pref_key_name; the form is
                // not rebuilt here.
                if (function_name_btn.equals("refresh_view")) {
                    Log.i(TAG, "Active refresh_view");

                    mymodel_pref.remove_my_value_string_preference(mContext, GenericFormFct.pref_key_name);

                }

                // Replaces one value and blanks another in both ResultFile and the widgets, stores
                // the temporary copy and rebuilds the form unless the changed key is modeleslibre.
                if (function_name_btn.equals("CalcFormAndChangeValueOther")) {

                    String change_key = mymodel_json.StrIsInObj(button_object, "change_key");
                    String change_value = mymodel_json.StrIsInObj(button_object, "change_value");
                    String remove_key = mymodel_json.StrIsInObj(button_object, "remove_key");

                    Log.v(TAG, "Active CalcFormAndChangeValueOther change_key " + change_key + " et change_value : \"" + change_value + "\", remove_key : " + remove_key);
                    RecordMe(false); // the form is rebuilt below: keep what the other fields show
                    // remove_key is blanked even when it is empty, but its widget is only cleared
                    // when a key was given.
                    mymodel_json.PutStrInObj(ResultFile, change_key, change_value);
                    mymodel_json.PutStrInObj(ResultFile, remove_key, "");

                    mymodel_pref.put_my_value_string_preference(mAct, "ObjectTmp" + tpl_table_name, ResultFile.toString());
                    if (!remove_key.equals("")) mymodel_form.change_value_dynamic_simple(mAct, null, remove_key, "");
                    mymodel_form.change_value_dynamic_simple(mAct, null, change_key, change_value);
                    // The label key comes from remove_key, not change_key: remove_key "color"
                    // gives "color_type_value", which is then set to change_value.
                    String change_key_label = remove_key + "_type_value";
                    Log.i(TAG, "change_key_label change => " + change_key_label + " par change_value => " + change_value);
                    mymodel_form.change_value_dynamic_simple(mAct, null, change_key_label, change_value);


                    Log.i(TAG, "ResultFile devient => " + ResultFile);
                    String key_store = "ObjectTmp" + tpl_table_name;
                    Log.i(TAG, "ResultFile key_store => " + key_store);

                    // The temporary copy is written a second time after the widget updates, with
                    // the same ResultFile content.
                    mymodel_pref.put_my_value_string_preference(mAct, key_store, "" + ResultFile);


                    if (change_key.equals("modeleslibre")) {
                        Log.i(TAG, "Actualise pas si modeleslibre");

                    } else {
                        ConstructFormHere();
                    }

                }



                // Sets change_key and blanks remove_key in ResultFile, stores the temporary copy
                // and rebuilds; unlike CalcFormAndChangeValueOther it does not call
                // RecordMe(false) first.
                if (function_name_btn.equals("ChangeValueOther")) {

                    String change_key = mymodel_json.StrIsInObj(button_object, "change_key");
                    String change_value = mymodel_json.StrIsInObj(button_object, "change_value");
                    String remove_key = mymodel_json.StrIsInObj(button_object, "remove_key");
                    Log.i(TAG, "Active ChangeValueOther change_key " + change_key + " et change_value : " + change_value + ", remove_key : " + remove_key);

                    mymodel_json.PutStrInObj(ResultFile, change_key, change_value);///sauve nouvelle info

                    if (!remove_key.equals(""))///supprime ancienne info
                    {
                        mymodel_json.PutStrInObj(ResultFile, remove_key, "");
                    }

                    mymodel_pref.put_my_value_string_preference(mAct, "ObjectTmp" + tpl_table_name, ResultFile.toString());

                    ConstructFormHere();

                    Log.i(TAG, "ResultFile devient => " + ResultFile);
                }

                // Starts a blank record: the selected id and the temporary copy are cleared and
                // ResultFile is emptied, so TestMode takes its new-record path and assigns a fresh
                // UUID.
                if (function_name_btn.equals("NewItemDirective")) {
                    Log.i(TAG, "Active NewItemDirective");

                    get_id_item = "";
                    mymodel_pref.put_my_value_string_preference(mContext, "id_selected_CHASSIS", get_id_item);
                    mymodel_pref.remove_my_value_string_preference(mContext, "ObjectTmp" + tpl_table_name);
                    ResultFile = new JSONObject();
                    TestMode(false);
                    ConstructFormHere();
                    mymodel_tpl.TplLoad(mAct, get_id_page, null);

                }


                // Saves the current record and, on success, prepares the next one with a fresh id
                // while keeping the activity open.
                if (function_name_btn.equals("SaveAndNewItemDirective")) {
                    Log.i(TAG, "Active SaveAndNewItemDirective");
                    mymodel_hardware.keyboardHideGen(mAct);

                    mscrollView.smoothScrollTo(0, 0);
                    mymodel_hardware.keyboardHideGen(mAct);

                    Boolean do_update = true;

                    if (tpl_check_value.equals("true")) {
                        do_update = GenericFormFct.check_value(mAct, button_object, tpl_table_name, SelectFieldForm, ResultFile);

                    }
                    if (do_update) {
                        Log.i(TAG, "do_update OK pour SaveAndNewItemDirective");
                        JSONObject result_enregistrement = RecordMe(true);


                        // An insert error stops here with an error toast, leaving the id,
                        // temporary copy and form unchanged for another try.
                        if (mymodel_json.BooleanIsInObj(result_enregistrement, "error")) {

                            mymodel_toast.make_toasty(mAct, "Attention erreur enregistrement " + tpl_table_name, "error");
                            return;
                        } else {
                            mymodel_toast.make_toasty(mAct, "OK enregistrement " + tpl_table_name, "success");

                            // The new UUID is stored before TestMode runs; it matches no row, so
                            // TestMode takes the new-record path and, for CHASSIS, prefills from
                            // the last stored record.
                            get_id_item = mymodel_string.gen_uuid();
                            mymodel_pref.put_my_value_string_preference(mContext, "id_selected_" + tpl_table_name, get_id_item);

                            mymodel_pref.remove_my_value_string_preference(mContext, "ObjectTmp" + tpl_table_name);
                            // The photo counter is reset to "0" because the new record has no
                            // photos yet.
                            mymodel_pref.put_my_value_string_preference(mAct, "pref_nb_photo", "0");

                            ResultFile = new JSONObject();
                            TestMode(false);
                            JSONObject new_chassis = mymodel_pref.get_my_value_object_preference(mContext, "CHASSIS");
                            Log.i(TAG, "new_chassis avant actualisation formulaire : " + new_chassis);
                            ConstructFormHere();
                            mymodel_tpl.TplLoad(mAct, get_id_page, null);

                        }
                    } else {
                        Log.i(TAG, "do_update KO pour SaveAndNewItemDirective");

                    }


                }


                // Gives the current record a new id, stored under id_selected_SESSION_DUPLICATE,
                // removes the temporary copy and opens the next page; the copy with the new id is
                // not saved to SQLite here.
                if (function_name_btn.equals("DuplicateMeAndGoToActivity")) {
                    Log.i(TAG, "DuplicateMeAndGoToActivity");

                    get_id_item = mymodel_string.gen_uuid();
                    Log.i(TAG, "Enregistre session dans un nouvel id : " + get_id_item);
                    mymodel_pref.put_my_value_string_preference(mContext, "id_selected_SESSION_DUPLICATE", get_id_item);

                    mymodel_json.PutStrInObj(ResultFile, "id", get_id_item);
                    Log.i(TAG, "ResultFile : " + ResultFile);

                    mymodel_pref.remove_my_value_string_preference(mContext, "ObjectTmp" + tpl_table_name);

                    mymodel_tpl.data_tpl_to_intent(mAct, button_object);

                }



                // Validates, saves, optionally forgets this page in history, uploads and opens the
                // next page; an insert error stops before navigation.
                if (function_name_btn.equals("RecordMeAndGoToActivity")) {
                    Log.i(TAG, "RecordMeAndGoToActivity");
                    Boolean do_update = true;
                    if (tpl_check_value.equals("true")) {
                        Log.i(TAG, "tpl_check_value activé");
                        do_update = GenericFormFct.check_value(mAct, button_object, tpl_table_name, SelectFieldForm, ResultFile);

                    }


                    if (do_update) {
                        Log.i(TAG, "Enregistrement activé");
                        Log.i(TAG, "avant recordme : " + ResultFile);
                        JSONObject result_record = RecordMe(true);

                        if (mymodel_json.BooleanIsInObj(result_record, "error")) {
                            Log.i(TAG, "stop car erreur enregistrement");
                            mymodel_toast.make_toast(mAct, "attention erreur enregistrement sqlite");

                            return;
                        }
                        Log.i(TAG, "après recordme : " + ResultFile);

                        Log.i(TAG, "btn_clear_pref_array : " + btn_clear_pref_array);


                        // With forget_me "true" one entry is removed from the history, so going
                        // back from the next page does not return here.
                        if (tpl_forget_me.equals("true")) {
                            mymodel_history.RemoveHistory(mAct, 1);
                        }

                        String network_record = mymodel_json.StrIsInObj(DataTpl, "network_record");
                        if (network_record.equals("true")) {
                            Log.e(TAG, "Envoyer sur le reseau");

                            JSONArray array_object = new JSONArray();
                            array_object = mymodel_json.PutObjInArray(array_object, ResultFile);

                            mymodel_upload.send_only_one_data(mAct, tpl_table_name, array_object,  get_id_session);

                        } else {
                            Log.v(TAG, "Pas Envoyer sur le reseau");

                        }

                        mymodel_pref.remove_array_pref(mAct, btn_clear_pref_array);


                        // The record was just saved, so onPause must not save it again while the
                        // next page opens.
                        block_update_on_pause = true;
                        mymodel_tpl.data_tpl_to_intent(mAct, button_object);

                    }
                }


                // Reads the form into ResultFile without a SQLite write, then sends the record
                // over HTTP together with the template.
                if (function_name_btn.equals("RecordMeWebAndGoToActivity")) {
                    Log.i(TAG, "RecordMeWebAndGoToActivity START");
                    JSONObject ResultFileTest = RecordMe(false);

                    mymodel_http.call_http_ion(mContext, DataTpl, ResultFile);
                }

                // Opens the next page only when the message carries error "false"; any other
                // value, including a missing key, keeps the user on the form.
                if (function_name_btn.equals("http_ion_return")) {
                    Log.i(TAG, "http_ion_return START");

                    if (button_object != null) {
                        String error_code = mymodel_json.StrIsInObj(button_object, "error");
                        if (error_code.equals("false")) {
                            mymodel_tpl.data_tpl_to_intent(mAct, button_object);

                        }

                    } else {
                        Log.e(TAG, "button_object est NULL ! ");
                    }
                }


                // Compares the form with ResultFile as it was before reading the widgets; a
                // difference shows an error toast but navigation goes ahead anyway.
                if (function_name_btn.equals("GoToActivityDirective")) {

                    // This local ResultFilePrev hides the field of the same name and keeps a
                    // reference to the object ResultFile held before RecordMe.
                    JSONObject ResultFilePrev = ResultFile;

                    Log.v(TAG, "sauvegarde formulaire en cours");
                    RecordMe(false);
                    Log.v(TAG, "ResultFile après sauvegarde x1 : " + ResultFile);
                    Boolean difference = true;
                    difference = mymodel_json.compare_two_json(ResultFile, ResultFilePrev);

                    if (difference) {
                        Log.e(TAG, "difference observee ");
                        Toasty.error(mContext, "Attention chassis non sauvegardé", Toast.LENGTH_SHORT, true).show();

                    } else {
                        Log.e(TAG, "pas difference observee ");
                    }

                    Log.v(TAG, "button_object : " + button_object);
                    String id_page_scan = mymodel_json.StrIsInObj(button_object, "_id_page");
                    Log.v(TAG, "id_page pour scan");
                    mymodel_tpl.data_tpl_to_intent(mAct, button_object);
                }

                // Clears the listed preferences and blocks the save in onPause before handing the
                // button object to the history lookup.
                if (function_name_btn.equals("GoToActivityDirectiveWithBack")) {
                    Log.i(TAG, "GoToActivityDirectiveWithBack START ");

                    mymodel_pref.remove_array_pref(mAct, btn_clear_pref_array);
                    block_update_on_pause = true;
                    AppService.HistoryReadAndFindPage(mAct, button_object);
                }


                // Moves the form to another element: saves the current state as the temporary
                // copy, merges it with the chosen element's stored row and the selection sent by
                // the button, then opens the next page.
                if (function_name_btn.equals("SwitchToAnotherEle")) {
                    Log.i(TAG, "SwitchToAnotherEle START ");
                    if (button_object != null) {
                        Log.i(TAG, "btn object ok");

                        block_update_on_pause = true;

                        RecordMe(false);
                        Log.i(TAG, "ResultFile après enregistrement deviens ... " + ResultFile);

                        //passe vers élément déjà scanné
                        String id_next_ele = mymodel_json.StrIsInObj(button_object, "id_item");
                        Log.i(TAG, "id_next_ele ... " + id_next_ele);

                        String new_obj_selected_str = mymodel_json.StrIsInObj(button_object, "new_obj_selected");
                        Log.i(TAG, "new_obj_selected_str : " + new_obj_selected_str);

                        if (!new_obj_selected_str.equals("")) {
                            Log.i(TAG, "new_obj_selected_str est pas vide");
                            JSONObject new_obj_selected = mymodel_json.StrToObject(new_obj_selected_str);

                            Log.i(TAG, "id_next_ele : " + id_next_ele);
                            JSONObject test_test = mymodel_sqlite.get_tbl_sqlite(mContext, tpl_table_name, "id", id_next_ele, "", "");
                            Log.i(TAG, "avant mélange 1 : " + test_test);

                            // A stored row with a non-empty _is_scan counts as already handled, so
                            // the form continues from an empty object; it then has no id and the
                            // temporary copy is removed below.
                            String test_scan = mymodel_json.StrIsInObj(test_test, "_is_scan");

                            if (!test_scan.equals("")) {


                                Log.i(TAG, "je vais passer vers élément déjà scanné en base sqlite");
                                ResultFile = new JSONObject();
                            } else {


                                Log.i(TAG, "je vais passer vers élément NON scanné en base sqlite dans ce cas mélange des données existantes vers FUTUR");
                                // When the stored row uses a free-text model, the list model id in
                                // the current data is blanked before merging.
                                String test_test_modele_libre = mymodel_json.StrIsInObj(test_test, "modeleslibre");
                                Log.i(TAG, "test_test_modele_libre : " + test_test_modele_libre);

                                if (!test_test_modele_libre.equals("")) {
                                    Log.i(TAG, "test_test_modele_libre existe donc enleve id modele");
                                    mymodel_json.PutStrInObj(ResultFile, "_id_modeles", "");


                                }

                                // Two merges: the stored row with the current data, then the
                                // button's selection with that result; the outcome replaces
                                // ResultFile only when it is not null.
                                JSONObject ResultFile_keep = mymodel_json.merge_two_json(test_test, ResultFile);

                                Log.i(TAG, "avant mélange 2 : " + test_test);
                                ResultFile_keep = mymodel_json.merge_two_json(new_obj_selected, ResultFile_keep);
                                Log.i(TAG, "après mélange 2 : " + test_test);


                                if (ResultFile_keep != null) {
                                    Log.i(TAG, "ResultFile deviens après mélange : " + ResultFile_keep);
                                    ResultFile = ResultFile_keep;
                                    mymodel_json.PutStrInObj(ResultFile, "updated_on", mymodel_date.gen_date());
                                } else {
                                    Log.i(TAG, "erreur pas de mélange effectué");
                                }

                                // When the last page in history has the fixed id compared here,
                                // _is_scan is left empty for the next form to fill; otherwise it
                                // is stamped with the current date.
                                String LastIdActHistory = AppService.FindLastIdActHistory(mAct);
                                Log.d(TAG, "LastIdActHistory : " + LastIdActHistory);
                                if (LastIdActHistory.equals("6UGDDqO5")) {
                                    Log.d(TAG, "je suis en mode paddage donc je met _is_scan à vide afin que dans le formulaire qui suit la valeur de _is_scan puisse être remplie");

                                    mymodel_json.PutStrInObj(ResultFile, "_is_scan", "");

                                } else {
                                    Log.d(TAG, "je suis pas en mode paddage");
                                    mymodel_json.PutStrInObj(ResultFile, "_is_scan", mymodel_date.gen_date());
                                }


                                // An empty id_item keeps the id that came out of the merge.
                                if (!id_next_ele.equals("")) {

                                    mymodel_json.PutStrInObj(ResultFile, "id", id_next_ele);///met id sélectionné dans objet principal
                                }


                            }
                        } else {
                            Log.i(TAG, "new_obj_selected_str est vide donc fait rien ...");
                        }


                        Log.i(TAG, "sauve resultfile : " + ResultFile);

                        // id_selected_<table> is set to id_item even when it is empty.
                        String search_id_in_pref = "id_selected_" + tpl_table_name;
                        mymodel_pref.put_my_value_string_preference(mContext, search_id_in_pref, id_next_ele);


                        // The temporary copy is kept only for a record with an id; otherwise any
                        // stale copy is removed so TestMode does not pick it up.
                        if (ResultFile.has("id"))
                        {

                            mymodel_pref.put_my_value_string_preference(mAct, "ObjectTmp" + tpl_table_name, ResultFile.toString());
                        } else {
                            mymodel_pref.remove_my_value_string_preference(mAct, "ObjectTmp" + tpl_table_name);

                        }

                        mymodel_tpl.data_tpl_to_intent(mAct, button_object);

                    } else {
                        Log.e(TAG, "button_object est NULL pour SwitchToAnotherEle! ");
                    }
                }
            }
        }
    };


    /**
     * Only binds the layout, scroll view and loading label; everything tied to the template and
     * record is loaded in onResume, which also runs after onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mAct = this;
        setContentView(com.belvotor.R.layout.generic_form_create);
        mscrollView = (ScrollView) findViewById(com.belvotor.R.id.scrollView);
        TextLoading = (TextView) findViewById(com.belvotor.R.id.TextLoading);
    }


    /**
     * Reads the form into ResultFile through UpdateView and fix_model; with do_record false it
     * stops there and only the in-memory (and any temporary) state changes. With do_record true it
     * inserts the children into tpl_table_name_file and inserts or updates the main row, choosing
     * by TestMode(true), writing a backup each time. Returns an object whose "error" is true only
     * after a failed main insert, or null when a non-HARDWARE record has an empty _id_session.
     */
    public JSONObject RecordMe(Boolean do_record) {
        JSONObject return_obj = new JSONObject();
        mymodel_json.PutBoolInObj(return_obj, "error", false);
        Log.i(TAG, "RecordMe start");

        if (!do_record) {

            Log.i(TAG, "je suis en mode temporaire x1");
            Log.i(TAG, "ResultFile x1 : " + ResultFile);

        } else {

            Log.i(TAG, "je suis en mode édition");
        }

        Log.i(TAG, "tpl_check_value : " + tpl_check_value);


        // UpdateView receives this activity and the current ResultFile; its result replaces
        // ResultFile before any test below.
        ResultFile = mymodel_form_update.UpdateView(tpl_table_name, this, ResultFile, null, mode_edit_value, do_record);
        ResultFile = mymodel_form.fix_model(mContext, ResultFile);//vérifie intégrité

        // A present but empty _id_session blocks both modes for every table except HARDWARE; this
        // is the only path that returns null, which callers receive as the result.
        if (!tpl_table_name.equals("HARDWARE"))
        {
            if (ResultFile.has("_id_session")) {
                String test_id_session = mymodel_json.StrIsInObj(ResultFile, "_id_session");


                //test si _id_session vide
                if (test_id_session.equals("")) {

                    mymodel_toast.make_toasty(mContext, "Attention id_session vide", "error");
                    return null;

                }
            }


        }
        Log.d(TAG, "ResultFile apres update JSONTMP : " + ResultFile);

        // Temporary mode ends here, before children are inserted or any row is written.
        if (!do_record)///is a tmp JSON record
        {
            Log.i(TAG, "Mise à jour Temporaire uniquement FINIE");
            return return_obj;

        }


        Log.i(TAG, "insertion ou update à partir de JSON temporaire");


        //insertion fil
        if (ResultFile.has("children")) {
            Log.d(TAG, "ResultFile a enfants");

            String data_children_STR = mymodel_json.StrIsInObj(ResultFile, "children");
            JSONArray ALL_IN_ROW_FILE_JSON = mymodel_json.StrToArray(data_children_STR);
            int MAX_SIZE_ROW_FILE = mymodel_json.LengthJSonArray(ALL_IN_ROW_FILE_JSON);


            for (int i = 0; i < MAX_SIZE_ROW_FILE; i++) {
                JSONObject DATA_FILE = mymodel_json.ObjIsInArrayIndex(ALL_IN_ROW_FILE_JSON, i);


                Log.d(TAG, "insert fichier index :  " + i + " " + DATA_FILE);


                String test_id_parent = mymodel_json.StrIsInObj(DATA_FILE, "article_id");

                // An entry without article_id is skipped with an error toast and is not inserted.
                if (test_id_parent.equals("")) {
                    Log.e(TAG, "erreur photo sans article id");
                    mymodel_toast.make_toasty(mAct, "erreur pas article id sur fichier photo", "error");

                } else {

                    String id_parent_file = "";
                    id_parent_file = mymodel_json.StrIsInObj(DATA_FILE, "article_id");
                    String id_parent = "";
                    id_parent = mymodel_json.StrIsInObj(ResultFile, "id");

                    Log.e(TAG, "compare id_parent_file : " + id_parent_file + " et id_parent : " + id_parent);

                    // An article_id that differs from the record id is rewritten to the record id
                    // before insert, so every inserted child points at the record being saved.
                    if (!id_parent_file.equals(id_parent)) {
                        Log.e(TAG, "attention erreur donc corrige car id_parent_file : " + id_parent_file + " est différent de id_parent : " + id_parent);

                        mymodel_json.PutStrInObj(DATA_FILE, "article_id", id_parent);
                        Log.e(TAG, "nouvelle valeur de row_children : " + DATA_FILE);
                    }


                    // Children are inserted on each recording; an insert error here is not
                    // reflected in return_obj.
                    mymodel_sqlite.insert_into_sqlite(mAct, tpl_table_name_file, DATA_FILE);

                    //backup
                    mymodel_backup.create_backup(mAct, tpl_table_name_file, DATA_FILE, "i");

                }

            }
        } else {
            Log.d(TAG, "ObjectTmp a pas enfants");
        }

        //fin insertion fil

        Log.d(TAG, "Supprimer enfants et faire enregistrement");
        try {

            // ResultFileData refers to the same object as ResultFile, so removing children affects
            // both; if TestMode then assigns a different object to ResultFile, ResultFileData
            // keeps the values read from the form.
            JSONObject ResultFileData = ResultFile;
            ResultFileData.remove("children");
            Log.d(TAG, "faire enregistrement avec " + ResultFileData);
            //cherche si existe pas déjà en sqlite
            Boolean exist_already = TestMode(true);
            //enregistre en sqlite
            if (!exist_already) {
                Log.i(TAG, "x21 - INSERT faire enregistrement avec " + ResultFileData);

                // A new row is marked as not sent by setting sended to "0", but only when the key
                // already exists.
                if (ResultFileData.has("sended")) {
                    Log.i(TAG, "x21 - remarque element comme non envoye (clé sended passe à 0)");
                    mymodel_json.PutStrInObj(ResultFileData, "sended", "0");
                }

                ResultFileData = mymodel_json.check_object(mAct, tpl_table_name, ResultFileData);
                Log.i(TAG, "x22 - ResultData after check_object : " + ResultFileData);


                JSONObject result_insert = mymodel_sqlite.insert_into_sqlite(mAct, tpl_table_name, ResultFileData);
                Log.i(TAG, "x21 - result_insert : " + result_insert);

                // Only a failed main insert sets error in return_obj; callers such as
                // SaveAndNewItemDirective stop on it.
                if (mymodel_json.BooleanIsInObj(result_insert, "error")) {
                    Log.i(TAG, "x21 - erreur insert");
                    mymodel_json.PutBoolInObj(return_obj, "error", true);
                }


                //backup
                mymodel_backup.create_backup(mAct, tpl_table_name, ResultFileData, "i");

                //enregistre id chassis
                if (tpl_table_name.equals("CHASSIS")) {
                    // After a CHASSIS insert its id is stored with put_id_in_pref, which onPause
                    // and RecordSessionBySession read later.
                    String id_chassis = "";
                    id_chassis = mymodel_json.StrIsInObj(ResultFileData, "id");
                    Log.d(TAG, "x2 - id_chassis pour pref : " + id_chassis);

                    mymodel_pref.put_id_in_pref(mContext, tpl_table_name, id_chassis);//met id dans la pile pref


                }

                // A SESSION insert stores its id as id_session and in the SESSION slot and shows a
                // toast, except on the page with the fixed id compared here, where the current
                // session is kept.
                if (tpl_table_name.equals("SESSION")) {
                    if (!get_id_page.equals("RnpQjCa4")) {
                        Log.d(TAG, "x2 - si je suis sur table SESSION j'enregistre id dans pref id_session");
                        String id_session = mymodel_json.StrIsInObj(ResultFileData, "id");
                        Log.d(TAG, "x2 - important avant aller vers accueil session energistre id session dans pref : " + id_session);
                        mymodel_pref.put_my_value_string_preference(mContext, "id_session", id_session);///id session content here
                        mymodel_pref.put_id_in_pref(mContext, "SESSION", id_session);//met id dans la pile pref
                        Toast.makeText(mAct.getApplicationContext(), "Enregistrement session " + id_session + " effectué", Toast.LENGTH_LONG).show();
                    } else {
                        String pref_id_session = mymodel_pref.get_id_in_pref(mContext, "SESSION");
                        Log.d(TAG, "x2 - important on ne fait rien si id page RnpQjCa4 car c'est procédure de transfert chassis vers nouvelle session, on reste session en cours " + pref_id_session);

                    }


                }


                return return_obj;



            } else {

                // Update path: ResultFile may be a different object from ResultFileData after
                // TestMode, so sended, children and an empty _id_chassis are handled again on
                // ResultFile itself.
                Log.i(TAG, "x2 - UPDATE avec ResultFile ...");
                if (ResultFile.has("sended")) {
                    Log.i(TAG, "x2 - remarque element comme non envoye (clé sended passe à 0)");
                    mymodel_json.PutStrInObj(ResultFile, "sended", "0");
                }
                if (ResultFile.has("children")) {
                    Log.i(TAG, "x2 - supprime cle children si existe");
                    mymodel_json.removeinobj(ResultFile, "children");
                }

                // An empty _id_chassis is removed rather than written, so the update leaves that
                // column as it was.
                if (ResultFile.has("_id_chassis")) {
                    String test_id_chassis = mymodel_json.StrIsInObj(ResultFile, "_id_chassis");
                    Log.i(TAG, "x2 - test_id_chassis : " + test_id_chassis);
                    if (test_id_chassis.equals("")) {
                        Log.i(TAG, "x2 - attention valeur vide donc supprime clé pour ");
                        mymodel_json.removeinobj(ResultFile, "_id_chassis");

                    } else {
                        Log.i(TAG, "x2 - test_id_chassis ok");

                    }


                }


                // The update is keyed by get_id_item, not by the id inside ResultFile, while the
                // backup below uses ResultFileData with "u" instead of the "i" of the insert path.
                ResultFile = mymodel_json.check_object(mAct, tpl_table_name, ResultFile);
                Log.i(TAG, "x2 - UPDATE avec ResultFile  " + ResultFile + "...");


                //update
                Log.i(TAG, "x2 - UPDATE avec return_update_sended : " + mymodel_sqlite.update_sqlite(mAct, tpl_table_name, ResultFile, "id", get_id_item) + "...");

                //backup
                mymodel_backup.create_backup(mAct, tpl_table_name, ResultFileData, "u");

            }

        } catch (Exception e) {
            // Any exception is only printed; return_obj is still returned, with error false unless
            // a failed insert had already set it.
            e.printStackTrace();
        }


        return return_obj;
    }

    /**
     * Loads everything the form needs each time the activity comes to the front: resets flags,
     * reads session and page ids, registers the receiver, loads template settings, picks or
     * creates the item id and starts the form build.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "ACTIVITE GENERIC FORM ACTIVITY");
        mContext = this;
        mAct = this;
        // Clears any block left by a previous exit, and marks the view as not yet built so onPause
        // skips saving until BigCalcul finishes.
        block_update_on_pause = false;
        InitView = true;

        mymodel_pref.put_my_value_string_preference(mAct, "id_modal", "");



        // Only "fr" gets the French loading text; every other language gets the English one.
        get_lg_user = mymodel_locale.get_lg_user(mAct);
        if (get_lg_user.equals("fr")) {
            TextLoading.setText("Chargement en cours ...");
        } else {
            TextLoading.setText("Loading ...");
        }


        mymodel_pref.put_my_value_string_preference(mContext, "Popupisopen", "false");

        linearlayoutParent = (LinearLayout) mAct.findViewById(com.belvotor.R.id.linearlayoutParent);
        get_id_session = mymodel_pref.get_my_value_string_preference(mContext, "id_selected_SESSION");

        get_id_page = mymodel_pref.get_my_value_string_preference(mContext, "id_page");
        mymodel_pref.put_my_value_string_preference(mContext, "current_broadcast_name", broadcast_name);
        // The receiver is registered here and removed in onPause, so button messages are handled
        // only while the activity is in front.
        mymodel_broadcast.create_broadcast(mAct, broadcast_name, mMessageReceiver);


        // ResultFile starts empty on every resume; TestMode later fills it from SQLite, the
        // temporary copy or a prefill.
        ResultFile = new JSONObject();
        Log.d(TAG, "x2 ResultFile AVANT mymodelform : " + ResultFile.toString());
        //GENERE FORM

        Log.d(TAG, "get_id_page : " + get_id_page);
        // Template settings are copied into fields here; BigCalcul reloads DataTpl and
        // SelectFieldForm before building the view.
        DataTpl = mymodel_tree.LoadTpl(mAct, get_id_page);
        tpl_table_name = mymodel_json.StrIsInObj(DataTpl, "table_name");
        tpl_table_name_file = tpl_table_name + "_file";
        tpl_id_next_page = mymodel_json.StrIsInObj(DataTpl, "id_next_page");
        SelectFieldForm = mymodel_json.ArrayIsInObj(DataTpl, "select_field");
        tpl_clear_on_back = mymodel_json.StrIsInObj(DataTpl, "clear_on_back");
        tpl_forget_me = mymodel_json.StrIsInObj(DataTpl, "forget_me");///supprimer history
        tpl_back_popup = mymodel_json.StrIsInObj(DataTpl, "back_popup");
        tpl_remove_id_tpl_on_back = mymodel_json.StrIsInObj(DataTpl, "remove_id_tpl_on_back");
        tpl_check_value = mymodel_json.StrIsInObj(DataTpl, "check_value");
        Log.d(TAG, "tpl_remove_id_tpl_on_back : " + tpl_remove_id_tpl_on_back);
        Log.d(TAG, "tpl_check_value : " + tpl_check_value);

        String get_lg_user = mymodel_locale.get_lg_user(mAct);
        // The intro text is looked up per language, e.g. user language "fr" reads the key
        // "text_fr"; an empty value hides the view.
        String text_STR = mymodel_json.StrIsInObj(DataTpl, "text_" + get_lg_user);

        mymodel_pref.put_my_value_string_preference(mContext, "tpl_table_name", tpl_table_name);
        TextView SampleTextView = (TextView) findViewById(com.belvotor.R.id.text_preform);
        if (SampleTextView != null) {
            if (!text_STR.equals("")) {
                SampleTextView.setText(text_STR);
                SampleTextView.setText(Html.fromHtml(text_STR));
                SampleTextView.setTextColor(Color.BLACK);
                SampleTextView.setVisibility(View.VISIBLE);
            } else {
                SampleTextView.setVisibility(View.GONE);

            }
        }


        Log.v(TAG, "genform on resume tpl_id_next_page : " + tpl_id_next_page);
        Log.v(TAG, "tpl_clear_on_back : " + tpl_clear_on_back);
        Log.v(TAG, "tpl_back_popup : " + tpl_back_popup);
        Log.d(TAG, "tpl_forget_me : " + tpl_forget_me);
        //récupère l'id
        String pref_key_name = "id_selected_" + tpl_table_name;
        Log.v(TAG, "x1 -  pref_key_name : " + pref_key_name);
        // The id comes from id_selected_<table>, e.g. "id_selected_CHASSIS"; when empty a UUID is
        // generated and stored at once, so later resumes edit the same record.
        String get_id_item_tmp = mymodel_pref.get_my_value_string_preference(mContext, pref_key_name);
        get_id_item = get_id_item_tmp;
        Log.i(TAG, "x1 - get_id_item : " + get_id_item);
        Log.v(TAG, "x1 - id item clé spéciale tpl " +pref_key_name+ " : " + get_id_item);
        if (get_id_item.equals("")) {
            get_id_item = mymodel_string.gen_uuid();
            Log.d(TAG,"ID vide donc création objet avec id : " + get_id_item);
            mymodel_pref.put_my_value_string_preference(mContext, pref_key_name, get_id_item);
        }

        // Only starts BigCalcul; TestMode and the view build run later, on the task's thread and
        // the UI thread.
        ConstructFormHere();


        // Copies the record's nochassis value into pref_no_chassis.
        String get_chassis = mymodel_json.StrIsInObj(ResultFile, "nochassis");
        Log.d(TAG, "no_chassis dans getform : " + get_chassis);
        mymodel_pref.put_my_value_string_preference(mContext, "pref_no_chassis", get_chassis);


    }

    /**
     * Hides the keyboard, then builds the form asynchronously; every call starts a new BigCalcul
     * task.
     */
    public void ConstructFormHere() {
        Log.v(TAG, "ConstructFormHere START");
        mymodel_hardware.keyboardHideGen(mAct);
        new BigCalcul().execute();
    }


    /**
     * The parameter named audio carries the key code. Code 0 is reported as not handled; back runs
     * BackDirective and is consumed; the four scanner codes start a read and, like every other
     * key, are then passed to the default handling.
     */
    @Override
    public boolean onKeyDown(int audio, KeyEvent event) {
        if (audio == 0)
        {
            return false;
        } else {

            int key_code = audio;
            Log.v(TAG, "keyCode reçu : " + key_code);
            // The back key is consumed here, so the default back handling never runs from this
            // method.
            if (key_code == KeyEvent.KEYCODE_BACK) {
                Log.v(TAG, "IS backbutton ");
                BackDirective();
                return true;

            } else {
                Log.v(TAG, "IS NOT backbutton");
            }

            // scanner trigger keys
            if ((key_code != KeyEvent.KEYCODE_BACK) && ((key_code == 221) | (key_code == 220)
                    | (key_code == 211) | (key_code == 212))) {
                Scanner.Read();
            }

            // Keys other than back, including the scanner keys, still reach the default key
            // handling.
            return super.onKeyDown(audio, event);

        }

    }


    /**
     * Routes the system back action through BackDirective, as onKeyDown does for the back key.
     */
    @Override
    public void onBackPressed() {
        BackDirective();
    }


    /**
     * Leaves the form. It always clears the search term for this session and table; with
     * back_popup "true" it compares the form with its saved state and asks for confirmation when
     * they differ, otherwise it applies the template's clean-up flags and goes back one step.
     */
    public void BackDirective() {
        Log.v(TAG, "BackDirective  " + tpl_table_name);
        Log.d(TAG, "tpl_back_popup : " + tpl_back_popup);

        //suppression clé recherche
        String key_name_search_box = "search_term" + mymodel_pref.get_my_value_string_preference(mAct, "id_selected_SESSION") + tpl_table_name;
        // The key joins the session id and the table name, e.g. session "S1" and table "CHASSIS"
        // give "search_termS1CHASSIS".
        Log.d(TAG, "supprime clé key_name_search_box  : " + key_name_search_box);
        mymodel_pref.remove_my_value_string_preference(mContext, key_name_search_box);


        if (tpl_back_popup.equals("true")) {
            Log.d(TAG, "Modale de vérification enregistrement effectué activée");


            // The snapshot is the temporary copy when it has an id, otherwise the in-memory
            // ResultFile; it is saved under "ObjectTmpbefore"+table before RecordMe can change
            // either.
            JSONObject ResultFile_beforeTest;
            ResultFile_beforeTest = mymodel_pref.get_my_value_object_preference(mAct, "ObjectTmp" + tpl_table_name);
            Log.d(TAG, "ResultFile_beforeTest : " + ResultFile_beforeTest);
            if (ResultFile_beforeTest.has("id")) {
                Log.d(TAG, "ResultFile_beforeTest est ResultFile_beforeTest : " + ResultFile_beforeTest);
            } else {
                ResultFile_beforeTest = ResultFile;
                Log.d(TAG, "ResultFile_beforeTest est ResultFile : " + ResultFile_beforeTest);

            }
            mymodel_pref.put_my_value_string_preference(mAct, "ObjectTmpbefore" + tpl_table_name, ResultFile_beforeTest.toString());
            Log.d(TAG, "sauvegarde état en cours ...");
            // RecordMe(false) reads the widgets into ResultFile without writing SQLite, so the
            // comparison below sees what is on screen.
            JSONObject ResultFileStr2 = RecordMe(false);

            JSONObject pref_before_back2 = mymodel_json.StrToObject(mymodel_pref.get_my_value_string_preference(mAct, "ObjectTmpbefore" + tpl_table_name));
            Log.d(TAG, "ResultFile_before2XO : " + pref_before_back2);

            // compare_two_json returning true is treated as a difference; a record with an id that
            // is not yet in the table is also forced to count as one.
            Boolean difference = mymodel_json.compare_two_json(pref_before_back2, ResultFile);
            String id_session_pref = mymodel_json.StrIsInObj(ResultFile, "id");

            // not yet stored in sqlite counts as a difference
            if ((!id_session_pref.equals("")) && (mymodel_sqlite.get_tbl_sqlite(mContext, tpl_table_name, "id", id_session_pref, "", "") == null)) {
                difference = true;
            }


            // A difference opens the yes/no popup with the fixed id given here and does not leave;
            // otherwise BackDirectivePopup handles leaving.
            if (difference) {

                Log.e(TAG, "difference observée ");
                //modale_enregistrement_effectue
                gui_popup_yesno.gui_popup_yesno(mAct, null, "0qR6Ueoz", null);

            } else {
                GenericFormFct.BackDirectivePopup(mAct);

            }


        } else {
            // The edit mode preference is cleared so the next screen does not inherit "edit" or
            // "new" from this form.
            mymodel_pref.put_my_value_string_preference(mContext, "pref_mode_edit_value", "");

            //suppression clé
            if (tpl_remove_id_tpl_on_back.equals("true")) {
                Log.v(TAG, "tpl_remove_id_tpl_on_back activé donc suppression id en cours");
                mymodel_pref.remove_my_value_string_preference(mContext, "id_selected_" + tpl_table_name);
            }

            // clear_on_back drops the temporary copy and blocks the onPause save, which would
            // otherwise write the form state back.
            if (tpl_clear_on_back.equals("true")) {
                block_update_on_pause = true;

                Log.v(TAG, "tpl_clear_on_back est activé donc je supprime l'objet");
                String key_store = "ObjectTmp" + tpl_table_name;
                mymodel_pref.remove_my_value_string_preference(mContext, key_store);
            }
            Log.v(TAG, "BackDirective => " + tpl_table_name);
            MainApp.service.activityBack(mAct, 1);

        }

    }

    /**
     * Unregisters the receiver and, unless leaving was marked with block_update_on_pause or the
     * form is still loading, saves the form state: fully when the CHASSIS id in preferences
     * matches a stored row, otherwise only into ResultFile. The form views are removed last.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
        Log.i(TAG, "tpl_clear_on_back : " + tpl_clear_on_back);

        mymodel_broadcast.remove_broadcast(mAct, broadcast_name, mMessageReceiver);
        mymodel_hardware.keyboardHideGen(mAct);


        Log.i(TAG, "block_update_on_pause ? : " + block_update_on_pause);

        if (block_update_on_pause) {
            Log.i(TAG, "je sauvegarde pas objet quand je pars de cette activité");

        } else {
            // The save runs only after BigCalcul has finished building the form, i.e. InitView is
            // false.
            if (!InitView) {
                Log.i(TAG, "InitView est à false ()");
                Log.i(TAG, "id page : " + get_id_page);

                String id_sqlite = mymodel_pref.get_id_in_pref(mContext, "CHASSIS");

                Log.i(TAG, "id_sqlite : " + id_sqlite);

                JSONObject data_sqlite = mymodel_sqlite.get_tbl_sqlite(mContext, "CHASSIS", "id", id_sqlite, "", "");
                Log.i(TAG, "data_sqlite : " + data_sqlite);
                String id_test_sqlite = mymodel_json.StrIsInObj(data_sqlite, "id");
                Log.i(TAG, "id_test_sqlite : " + id_test_sqlite);


                Boolean do_update_essential = false;
                // A stored CHASSIS row makes the save below a real SQLite write; without one
                // RecordMe only reads the form into ResultFile.
                if (!id_test_sqlite.equals("")) {
                    Log.i(TAG, "doit enregistrer car id_test_sqlite existe : " + get_id_page);
                    do_update_essential = true;


                    // On the page with the fixed id compared here, the stored CHASSIS row also
                    // gets _id_vovn set to "1" before the save.
                    if (get_id_page.equals("E3dwWwYC")) {
                        JSONObject JSONupdate = new JSONObject();
                        mymodel_json.PutStrInObj(JSONupdate, "_id_vovn", "1");
                        Log.i(TAG, "result_xx : " + mymodel_sqlite.update_sqlite(mContext, "CHASSIS", JSONupdate, "id", id_test_sqlite));

                    }

                } else {
                    Log.i(TAG, "doit PAS enregistrer car id_test_sqlite existe");
                }


                // RecordMe receives this activity while the form views are still present; they are
                // removed only afterwards.
                JSONObject result_save1 = RecordMe(do_update_essential);
            }


        }
        if (linearlayoutParent != null) {
            Log.v(TAG, "SOLUTION 2 start construct view OK");
            linearlayoutParent.removeAllViews();

        } else {
            Log.e(TAG, "impossible de trouver linearlayoutParent ");
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }



    /**
     * Builds the form off the UI thread: TestMode, template reload and photo count run in the
     * background, the view itself is built on the UI thread, and finishing clears InitView and
     * hides the loading label.
     */
    private class BigCalcul extends AsyncTask<Void, Integer, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The loading label stays visible until onPostExecute hides it.
            TextLoading.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            // TestMode runs on the task's thread and writes ResultFile, the mode fields and
            // several preferences.
            TestMode(false);
            DataTpl = mymodel_tree.LoadTpl(mAct, get_id_page);
            SelectFieldForm = mymodel_json.ArrayIsInObj(DataTpl, "select_field");
            // The photo count for the current record is stored as a string in pref_nb_photo.
            int nb_photo = mymodel_photo.CountPhotoFct(mContext, get_id_page, ResultFile, tpl_table_name_file, get_id_item);
            mymodel_pref.put_my_value_string_preference(mAct, "pref_nb_photo", "" + nb_photo);

            // Views may only be created on the UI thread, so the build is posted there;
            // doInBackground returns as soon as it is posted.
            runOnUiThread(new Runnable() {
                public void run() {
                    mymodel_form.constructView(get_id_page, get_id_item, DataTpl, mAct, ResultFile, mode_edit_value, SelectFieldForm, null);
                    mymodel_tpl.TplLoad(mAct, get_id_page, null);
                }

            });
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Clearing InitView lets onPause save the form from now on.
            InitView = false;
            TextLoading.setVisibility(View.GONE);
        }

    }

}
