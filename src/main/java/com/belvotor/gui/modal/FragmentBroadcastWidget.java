/*
 * Routes a button action received by a modal fragment to the matching handler, then reports
 * whether the modal's receiver should be unregistered. SwitchBroadcast stores the widget, template
 * and form data in static fields. save, other and remove_value read those fields later, so
 * SwitchBroadcast must run before them. Most actions end in cancel, which closes the modal with
 * broadcasts and forwards the pressed toolbar button's row to the main activity. save and
 * select_id_session_move_chassis also read or write SQLite rows. Every outgoing message is a
 * JSONObject whose "broadcast_name" picks the receiver and whose "function_name" picks the action
 * there.
 */
package com.belvotor.gui.modal;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.belvotor.R;
import com.belvotor.mymodelsqlite.mymodel_broadcast;
import com.belvotor.mymodelsqlite.mymodel_chrono;
import com.belvotor.mymodelsqlite.mymodel_extra;
import com.belvotor.mymodelsqlite.mymodel_file;
import com.belvotor.mymodelsqlite.mymodel_form;
import com.belvotor.mymodelsqlite.mymodel_formX;
import com.belvotor.mymodelsqlite.mymodel_form_actionX;
import com.belvotor.mymodelsqlite.mymodel_form_updateX;
import com.belvotor.mymodelsqlite.mymodel_gui;
import com.belvotor.mymodelsqlite.mymodel_gui_comp.gui_spinner;
import com.belvotor.mymodelsqlite.mymodel_hardware;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_locale;
import com.belvotor.mymodelsqlite.mymodel_move_session;
import com.belvotor.mymodelsqlite.mymodel_perm;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_sqlite;
import com.belvotor.mymodelsqlite.mymodel_string;
import com.belvotor.mymodelsqlite.mymodel_toast;
import com.belvotor.mymodelsqlite.mymodel_tpl;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentBroadcastWidget {

    private static String TAG = "FragmentBroadcastWidget";

    /**
     * Static, so it keeps its value between calls: when a button_object has no "function_name",
     * the previous call's action is dispatched again.
     */
    private static String function_name_btn = "";

    /**
     * Form values used by save; SwitchBroadcast replaces it with the caller's object, and save
     * resets it to an empty object once the modal's result has been sent.
     */
    private static JSONObject ResultOtherForm = new JSONObject();

    /**
     * Language code of the user; it picks the title key "title_<lg>" and the French or English
     * prefix of the "other" modal title.
     */
    private static String get_lg_user;

    /**
     * Passed as the item id to both PrepareRecordMe and RecordMe in the RecordMe action.
     */
    public static String get_id_item = "";

    /**
     * Template shared with save, which writes "table_name" and "select_field_form" into it before
     * reading the form back.
     */
    private static JSONObject DataTpl;
    private static String key_name_form = "";
    private static String tpl_table_name;
    private static String title_form = "";

    /**
     * Reset to false at the start of each dispatch; cancel, remove_value and save set it to true,
     * and SwitchBroadcast returns it.
     */
    private static Boolean must_unregister = false;

    private static JSONObject DATAformR = new JSONObject();

    private static String title_name_list = null;


    /**
     * Returns true only when the chosen action ran cancel, remove_value or save; actions that only
     * log, such as "pause_start" or "finish_tts", return false.
     */
    public static Boolean SwitchBroadcast(final android.app.Activity activity,
                                          final String ActPagePrincipaleComboId,
                                          final View view,
                                          final LinearLayout fullglobformulaire,
                                          final Bundle arguments,
                                          final JSONObject DataWidget,
                                          final JSONObject _ResultForm,
                                          final JSONArray _SelectFieldForm,
                                          final JSONObject _DataTpl) {
        Log.w(TAG, "SwitchBroadcast start");
        must_unregister = false;

        // The result of the timing check only produces a log line; the dispatch goes on either
        // way.
        if (mymodel_chrono.TestTimeExec(activity,"SwitchBroadcastFragment",1)) {
            Log.w(TAG,"trop SwitchBroadcastFragment " + function_name_btn);
        }

        // Clears the "reopenmodal" preference on every dispatch, before any action runs.
        mymodel_pref.remove_my_value_string_preference(activity, "reopenmodal");

        final JSONObject button_object = mymodel_extra.GetExtraJson("button_object_str", arguments);

        // DataWidget supplies "name", the localized title and "db"; the other helpers read these
        // through the static fields set here.
        DataTpl = _DataTpl;
        ResultOtherForm = _ResultForm;

        get_lg_user = mymodel_locale.get_lg_user(activity);

        key_name_form = mymodel_json.StrIsInObj(DataWidget, "name");
        title_form = mymodel_json.StrIsInObj(DataWidget, "title_" + get_lg_user);
        tpl_table_name = mymodel_json.StrIsInObj(DataWidget, "db");

        Log.d(TAG,"BROADCAST button_object RECU  x2 " + button_object);

        if (button_object.has("function_name")) {
            function_name_btn = mymodel_json.StrIsInObj(button_object, "function_name");
            Log.v(TAG,"function_name_btn par button_object : " + function_name_btn);
        }

        // Maps the "RefreshView" alias onto "refresh_view", so one case handles both names.
        if (function_name_btn.equals("RefreshView")) {
            function_name_btn = "refresh_view";
        }

        // Prefers a child of fullglobformulaire that carries a known tag; if none matches, the
        // fragment's own view is used.
        View mainviewR = root_form(fullglobformulaire);
        if  (mainviewR == null) {
            mainviewR = view;
        }


        switch (function_name_btn) {
            case "AddDirective":
                Log.i(TAG,"AddDirective start");
                cancel(activity, button_object);
                break;

            case "RecordMeAndGoToActivity":
                Log.i(TAG,"RecordMeAndGoToActivity start");
                cancel(activity, button_object);
                break;

            case "PointageStart":
                cancel(activity, button_object);
                break;

            case "ActToolbarFirstButton":
                Log.e(TAG, "reporte ActToolbarFirstButton :p");
                cancel(activity, button_object);
                break;

            case "take_photo":
                cancel(activity, button_object);
                break;

            case "RecordMe":
                Log.i(TAG,"RecordMe modale ok : " + button_object);
                Log.i(TAG,"DataTpl ok : " + DataTpl);
                // Copies "modale_id_record" into the "id_modal" preference, which cancel,
                // remove_value and save later read to address their broadcasts.
                String modale_id_record = mymodel_pref.get_my_value_string_preference(activity,  "modale_id_record");

                mymodel_pref.put_my_value_string_preference(activity,  "id_modal", modale_id_record);
                Log.i(TAG,"get_id_page_modal ok : " + modale_id_record);

                JSONObject DataWidgetSqlite = mymodel_sqlite.get_tbl_sqlite(activity, "smartphone_widget_setup", "id", modale_id_record, "", "");
                Log.v(TAG,"DataWidgetSqlite " + ActPagePrincipaleComboId + " : " + DataWidgetSqlite);
                JSONArray list_object_widget = mymodel_json.StrToArray(mymodel_json.StrIsInObj(DataWidgetSqlite, "json"));
                int count_widget = mymodel_json.LengthJSonArray(list_object_widget);
                Log.v(TAG,"RecordMe count_widget : " + count_widget);
                JSONObject DataTplForm = mymodel_json.new_obj();
        
                // Keeps the last widget whose item id is "form", because later matches overwrite
                // earlier ones; if none matches, DataTplForm stays an empty object.
                for (int iwidget = 0; iwidget < count_widget; iwidget++) {
                    JSONObject item_widget = mymodel_json.ObjIsInArrayIndex(list_object_widget,iwidget);
                    Log.v(TAG,"item_widget " + item_widget);
                    JSONObject item = mymodel_json.ObjIsInObj(item_widget, "item");
                    if (mymodel_json.StrIsInObj(item, "id").equals("form") ) {
                        DataTplForm = item;
                    }
                }

                Log.i(TAG,"DataTplForm ok : " + DataTplForm);


                // The files table name is the form table name plus "_file", e.g. "orders" gives
                // "orders_file".
                String table_name = mymodel_json.StrIsInObj(DataTplForm, "table_name"); 
                String table_name_file = table_name + "_file";
                JSONObject ResultFile2 = mymodel_pref.get_ObjectTmp_in_pref(activity,  table_name);


                Log.i(TAG,"ResultFile2 ok : " + ResultFile2);
                Log.i(TAG,"DataTplForm ok : " + DataTplForm);

                boolean PrepareRecord2 = true;
                // mainviewR is cast to LinearLayout here and in RecordMe, so the root found or the
                // fallback view must be a LinearLayout.
                JSONObject mReturnP = mymodel_form_actionX.PrepareRecordMe(activity, (LinearLayout) mainviewR, DataTplForm, ResultFile2, get_id_item);
                Log.i(TAG,"mReturnP ok : " + mReturnP);

                Log.e(TAG,"mReturnP : " + mReturnP);

                JSONObject ResultFile = mymodel_json.ObjIsInObj(mReturnP,"ResultFile");
                Log.e(TAG,"ResultFile en attendant est  x34 : " + ResultFile);
                Log.e(TAG,"ResultFile en attendant est x25s : " + ResultFile);

                // The record uses the static DataTpl, not DataTplForm, together with the file data
                // returned by PrepareRecordMe.
                JSONObject ret_RecordMe = mymodel_form_actionX.RecordMe(activity, (LinearLayout) mainviewR, PrepareRecord2, DataTpl, table_name, table_name_file, ResultFile, get_id_item);
                // An error flag is only logged; the modal is still closed below.
                if (mymodel_json.BooleanIsInObj(ret_RecordMe,"error")) {
                    Log.i(TAG,"erreur enregistrement x1");
                }

            cancel(activity, button_object);
            break;

            //on envoi simplement le broadcast en attente
            case "refresh_view":
                Log.i(TAG,"refresh_view modale recu : " + function_name_btn + " => " + tpl_table_name);
                // With a known table, the modal fragment is first told to recalculate
                // ("CalcData"); then the unchanged button object, still carrying its original
                // function name, goes to the main activity.
                if (!tpl_table_name.equals("")) {
                    JSONObject objTmp = new JSONObject();
                    mymodel_json.PutStrInObj(objTmp, "broadcast_name", "broadcast_fragment_modal");
                    mymodel_json.PutStrInObj(objTmp, "function_name", "CalcData");
                    mymodel_broadcast.send_broadcast_obj(activity, objTmp);

                    transmit_main(activity, button_object);

                } else {
                    // Without a table, the name is rewritten first, so the receiver sees
                    // "refresh_view" even when the button said "RefreshView".
                    mymodel_json.PutStrInObj(button_object, "function_name", "refresh_view");
                    transmit_main(activity, button_object);
                }
            break;

            case "save":
                // DataWidget is passed as save's DATAformR argument, so save reads "db", "id" and
                // "name" from the widget description.
                save(activity, DataWidget, view);
                cancel(activity, button_object);
                break;

            case "GoToActivityDirective":
            cancel(activity, button_object);
                break;

            case "BackDirective":
                cancel(activity, button_object);
                break;

            case "PointageEndCancel":
                cancel(activity, button_object);
                break;

            case "PointageEndAndBack":
                cancel(activity, button_object);
                break;

            case "modal_cancel":
                cancel(activity, button_object);
                break;

            case "remind_later":
                cancel(activity, button_object);
                break;

            case "modal_other":
                // Clears the generic activity's fragment before the modal is rebuilt as an "other"
                // entry form; the modal stays open, so must_unregister stays false.
                JSONObject mj = new JSONObject();
                mymodel_json.PutStrInObj(mj, "function_name", "CleanFragment");
                mymodel_json.PutStrInObj(mj, "broadcast_name", "generic_activity");
                mymodel_broadcast.send_broadcast_obj(activity, mj);
                other(activity, view, DataWidget);
            break;

            case "finish_widget":

            break;

            case "modal_cancel;refresh_form":
                Log.e(TAG, "modal_cancel;refresh_form :p");
                cancel(activity, button_object);
            break;

            case "cancel":
                cancel(activity, button_object);
            break;

            case "cancel_modale":
                Log.e(TAG, "demande fermeture modale :p");
                cancel(activity, button_object);
            break;

            case "spinner_selected":
                Log.e(TAG, "demande fermeture modale spinner_selected :p");
                cancel(activity, button_object);
            break;

            case "ChangeDate":
                Log.i(TAG, "ChangeDate start");
                cancel(activity, button_object);
                break;

            case "javascript_editor":
                Log.i(TAG, "javascript_editor start");
                break;

            case "select_id_session_move_chassis":
                Log.i(TAG, "select_id_session_move_chassis start ...");

                select_id_session_move_chassis(activity, button_object);
                cancel(activity, button_object);
                break;

            case "not_refresh_view":
                break;

            case "finish_tts":
                Log.e(TAG, "finish_tts ok commence ecoute utilisateur ... :p");
                break;

            case "validate_checkbox":
                Log.i(TAG, "validate_checkbox start");
                cancel(activity, button_object);
                break;

            case "remove_value":
                remove_value(activity);
                cancel(activity, button_object);
                break;

            case "GoToPlaystore":
                // Asks for storage permission and names "GoToPlaystoreNext" as the follow-up
                // action, whose case here does nothing.
                mymodel_perm.ask_write_external_storage(activity,  "generic_act", "GoToPlaystoreNext");
                break;
            case "GoToPlaystoreNext":
            break;

            case "add_consigne":
                Log.i(TAG, "add_consigne start");
                // cancel already forwards the toolbar row to "generic_act"; the button object
                // itself is then sent to the same receiver as a second broadcast.
                cancel(activity, button_object);
                mymodel_json.PutStrInObj(button_object, "broadcast_name", "generic_act");
                mymodel_broadcast.send_broadcast_obj(activity, button_object);
                break;

            case "pause_start":
                Log.i(TAG, "pause_start start");
                break;

            case "BackDirectiveWithSave":
                Log.e(TAG, "BackDirectiveWithSave pour rdt13");
                cancel(activity, button_object);
            break;

            default:
                Log.e(TAG,"aucun nom de fonction référencé (" + function_name_btn + ") donc arrêt ... :p");
            break;

        }

        // True only when cancel, remove_value or save set the flag during this call.
        return must_unregister;

    }


    /**
     * Scans only the direct children; if several children match, the last one wins, and a null
     * argument fails the instanceof test and yields null.
     */
    private static View root_form(LinearLayout fullglobformulaire) {
        View _mainviewR1 = null;

        if (fullglobformulaire instanceof LinearLayout) {

            int numberparent = fullglobformulaire.getChildCount();
            for (int iparent = 0; iparent < numberparent; iparent++) {
                View v = fullglobformulaire.getChildAt(iparent);

                // 1er test pour trouver le mainviewR sinon passe autre test trouver par construction
                String tag = "" + v.getTag();
                if (tag.equals("fullglobformulaire")) {
                    _mainviewR1 = (LinearLayout) v;
                }

                if (v instanceof ScrollView) {

                    ScrollView scrollView = (ScrollView) v;
                    int nombreEnfants = scrollView.getChildCount();
                    for (int i1 = 0; i1 < nombreEnfants; i1++) {

                        View childView2 = scrollView.getChildAt(i1);
                    }
                }

                if (v instanceof LinearLayout) {
                    String tag2 = "" + v.getTag();
                            // Only a LinearLayout child with this exact tag is chosen as the form
                            // root.
                            if  (tag2.equals("linearlayoutParentxxxx2"))  {
                                _mainviewR1 = v;
                            }
                }
            }
        }
        return _mainviewR1;
    }


    private static void remove_value(Context context) {
        // With no stored modal id, the message goes to "generic_act".
        String get_id_modal = mymodel_pref.get_my_value_string_preference(context, "id_modal");
        Log.d(TAG, "remove_value start  :" + key_name_form + ", valeur de get_id_modal x2  : " + get_id_modal);

        if (get_id_modal.equals("")) {
            get_id_modal = "generic_act";
        }

            JSONObject mJSONObject = new JSONObject();
            mymodel_json.PutStrInObj(mJSONObject, "function_name", "CalcFormAndChangeValue");
            mymodel_json.PutStrInObj(mJSONObject, "change_value", "");
            mymodel_json.PutStrInObj(mJSONObject, "change_type", "8");
            mymodel_json.PutStrInObj(mJSONObject, "change_value_label", "");
            // Names the same field as both the key to change and the key to remove, with an empty
            // value and label.
            mymodel_json.PutStrInObj(mJSONObject, "change_key", key_name_form);
            mymodel_json.PutStrInObj(mJSONObject, "remove_key", key_name_form);
            mymodel_json.PutStrInObj(mJSONObject, "broadcast_name", get_id_modal);
            mymodel_broadcast.send_broadcast_obj(context, mJSONObject);

        // Unregistration is requested, but the modal is not dismissed here; the caller runs cancel
        // right after this method.
        must_unregister = true;
    }

    private static void save(Activity activity, JSONObject DATAformR, View view) {
        Log.i(TAG, "récupération du formulaire de other");

        mymodel_hardware.hide_keyboard_popupwindow(activity, view);
        // Overwrites the shared table name with the "db" value of the argument; when called from
        // SwitchBroadcast this is the same key already read from the widget.
        tpl_table_name = mymodel_json.StrIsInObj(DATAformR, "db");

        Log.i(TAG, "DATAformR x2 : " + DATAformR);

        String id_field = mymodel_json.StrIsInObj(DATAformR, "id");
        String name_field = mymodel_json.StrIsInObj(DATAformR, "name");
        Log.i(TAG, "id_field x2 : " + id_field);
        Log.i(TAG, "name_field x2 : " + name_field);
        Log.i(TAG, "tpl_table_name x2 : " + tpl_table_name);

        // partie tableau SelectFieldForm a ajouter si array requis
        String SelectFieldForm = "[\"" + id_field + "\"]";
        mymodel_json.PutStrInObj(DataTpl, "table_name", tpl_table_name);
        mymodel_json.PutStrInObj(DataTpl, "select_field_form", SelectFieldForm);

        // Reads the entered values back from the modal's form view; the "_id_Immatriculation"
        // value is then the lookup key for an existing row.
        JSONObject ResultOtherFormTmp = mymodel_form_updateX.UpdateView(activity, view.findViewById(R.id.linearlayoutParent), DataTpl, ResultOtherForm, false, false);
        Log.i(TAG, "ResultOtherFormTmp x2 : " + ResultOtherFormTmp);
        String value_other = mymodel_json.StrIsInObj(ResultOtherFormTmp, "_id_Immatriculation");
        Log.i(TAG, "valeur obtenue x2 de _id_Immatriculation : " + value_other);

            Log.i(TAG, "vérifie valeur");

            Log.i(TAG, "value_other => " + value_other);
            Log.i(TAG, "tpl_table_name => " + tpl_table_name);
            JSONObject test_exist = mymodel_sqlite.get_tbl_sqlite(activity, tpl_table_name, "_id_Immatriculation", value_other, "", "");
            Log.i(TAG, "test_exist => " + test_exist);
            String id_test_exist = mymodel_json.StrIsInObj(test_exist, "id");
            // A lookup that yields no "id" means no row holds that value, so a new row is inserted
            // under a fresh UUID.
            if (id_test_exist.equals("")) {
                Log.i(TAG, "nouveau donc insert => " + id_test_exist);
                String new_id = mymodel_string.gen_uuid();
                Log.i(TAG, "nouveau donc insert new_id => " + new_id);
                mymodel_json.PutStrInObj(ResultOtherForm, "id", new_id + "");
                id_test_exist = new_id;

                JSONArray list_data = new JSONArray();

                // nettoyer les champs inutiles
                ResultOtherForm = mymodel_json.clean_object(ResultOtherForm);

                Log.i(TAG, "ResultOtherForm x1 => " + ResultOtherForm);

                // Each flag is overwritten only when the key is already present, so fields absent
                // from the form are not added.
                if (ResultOtherForm.has("android")) {
                    mymodel_json.PutStrInObj(ResultOtherForm, "android", "1");
                }
                if (ResultOtherForm.has("sended")) {
                    mymodel_json.PutStrInObj(ResultOtherForm, "sended", "0");
                }
                // The insert path sets "location" to "true" only when it is empty; the update path
                // below sets it whenever present.
                if (ResultOtherForm.has("location")) {
                    String test_value_location = mymodel_json.StrIsInObj(ResultOtherForm, "location");
                    Log.i(TAG, "test_value_location x2 => " + test_value_location);
                    // si non définit, alors =  true, pour localisation
                    if (test_value_location.equals("")) {
                        mymodel_json.PutStrInObj(ResultOtherForm, "location", "true");
                    }
                }
                // enregistre
                Log.i(TAG, "ResultOtherForm x2 => " + ResultOtherForm);
                // cas special pour lieu attacher à clilent libre
                if (ResultOtherForm.has("_id_client")) {
                    Log.i(TAG, "cas special pour lieu attacher à clilent libre");
                    mymodel_json.PutStrInObj(ResultOtherForm, "_id_client", "missionlibre");
                }
                // The row is written locally first, and then the same object is sent to the
                // network service as a one-element "data" array.
                JSONObject return_insert = mymodel_sqlite.insert_into_sqlite(activity, tpl_table_name, ResultOtherForm);
                Log.i(TAG, "return_insert x1 => " + return_insert);

                JSONArray newList = mymodel_json.PutObjInArray(list_data, ResultOtherForm);
                Log.v(TAG, "frag Envoi pour table F2 : " + tpl_table_name);
                Log.v(TAG, "frag Envoi des données F2 : " + ResultOtherForm);

                JSONObject objTmp = new JSONObject();
                // format pour tout envoyer
                mymodel_json.PutStrInObj(objTmp, "id", "mymodel_form_action");
                mymodel_json.PutStrInObj(objTmp, "function_name", "send_network");
                mymodel_json.PutStrInObj(objTmp, "broadcast_name", "network_service");
                mymodel_json.PutStrInObj(objTmp, "tpl_table_name", tpl_table_name);
                mymodel_json.PutStrInObj(objTmp, "get_id_session", "");
                mymodel_json.PutArrayInObj(objTmp, "data", newList);

                mymodel_broadcast.send_broadcast_obj(activity, objTmp);

            } else {
                Log.i(TAG, "existe donc update => " + id_test_exist);
                // si existe, alors update

                mymodel_json.PutStrInObj(ResultOtherForm, "id", id_test_exist);
                // The existing id is kept, so the update hits the row found by the lookup.
                if (ResultOtherForm.has("location")) {
                    mymodel_json.PutStrInObj(ResultOtherForm, "location", "true");
                }
                JSONObject return_update = mymodel_sqlite.update_sqlite(activity, tpl_table_name, ResultOtherForm, "id", id_test_exist);
                Log.i(TAG, "return_update => " + return_update);
            }

            if (id_test_exist.equals("")) {
                Log.i(TAG, "id_test_exist est vide donc arrêt => " + id_test_exist);
                return;
            }

            // The label is built from ResultOtherForm before that field is reset below; moving the
            // reset above this line would lose the values.
            String _label = mymodel_formX.CreateBestValueTitle(activity, DATAformR, tpl_table_name, "", ResultOtherForm);

            Log.i(TAG, "label => " + _label);

            // The new id and label are returned to the form that opened the modal, under that
            // form's field name, so its field shows the new or found entry.
            JSONObject mJSONObject = new JSONObject();
            // function_name pour générer le switch en réception dans le fragment
            mymodel_json.PutStrInObj(mJSONObject, "function_name", "CalcFormAndChangeValueOther");
            mymodel_json.PutStrInObj(mJSONObject, "change_key", name_field);
            mymodel_json.PutStrInObj(mJSONObject, "change_value", id_test_exist);
            mymodel_json.PutStrInObj(mJSONObject, "change_value_label", _label);
            mymodel_json.PutStrInObj(mJSONObject, "change_type", "8");

            // pour supprimer toute réception future, et des données lues futures
            ResultOtherForm = new JSONObject();

            // Falls back to "generic_act" when no modal id is stored, as remove_value does.
            String _id_modal = mymodel_pref.get_my_value_string_preference(activity,  "id_modal");
            Log.d(TAG, "valeur de get_id_modal x3 : " + _id_modal);
            if (_id_modal.equals("")) {
                _id_modal = "generic_act";
            }

            mymodel_json.PutStrInObj(mJSONObject, "broadcast_name", _id_modal);

            mymodel_broadcast.send_broadcast_obj(activity, mJSONObject);

            // cancel is given no button object here, so it closes the modal without a specific
            // toolbar button.
            cancel(activity, null);

            // modale détruite donc aussi recpetion enregistrement
            must_unregister = true;

    }

    
    //=================================================================================
    public static void change_pos(Activity activity, int height_parent_left) {
        Log.d(TAG, "change_pos start");
        // en attendant il faudrait prendre info de la modale pour height et width
        Display display1 = activity.getWindowManager().getDefaultDisplay();
        Point size2 = new Point();
        display1.getSize(size2);
        int width2 = size2.x;
        int height2 = size2.y;

        // The result is negative when the modal is larger than the screen; no clamping is done.
        int x_pos = (width2 - gui_spinner.width_modal) / 2;
        int y_pos = (height2 - height_parent_left) / 2;

        JSONObject mClick = new JSONObject();
        mymodel_json.PutStrInObj(mClick, "broadcast_name", "broadcast_modal");
        mymodel_json.PutStrInObj(mClick, "function_name", "change_pos");
        // Positions and sizes are sent as strings, as every value in these messages is.
        mymodel_json.PutStrInObj(mClick, "x_pos",  "" + x_pos);
        mymodel_json.PutStrInObj(mClick, "y_pos",  "" + y_pos);
        mymodel_json.PutStrInObj(mClick, "width_modal",  "" + gui_spinner.width_modal);
        mymodel_json.PutStrInObj(mClick, "height_modal",  "" + height_parent_left);

        mymodel_broadcast.send_broadcast_obj(activity, mClick);
    }


    /**
     * Sends three broadcasts in a fixed order: clear the generic activity's fragment, tell the
     * main activity the modal closed, then tell the modal itself to cancel.
     */
    public static void modal_dismiss(Activity activity) {
        Log.i(TAG, "modal_dismiss start");

        // The stored name is only logged; it does not change who receives the messages.
        String broadcast_name_modal = mymodel_pref.get_my_value_string_preference(activity, "broadcast_name");
        Log.i(TAG, "xo : " + broadcast_name_modal);

        JSONObject ModalCloseR = new JSONObject();
        mymodel_json.PutStrInObj(ModalCloseR, "function_name", "CleanFragment");
        mymodel_json.PutStrInObj(ModalCloseR, "broadcast_name", "generic_activity");
        mymodel_broadcast.send_broadcast_obj(activity, ModalCloseR);

        JSONObject mJSONObject = new JSONObject();
        mymodel_json.PutStrInObj(mJSONObject, "function_name", "ModalClose");
        mymodel_json.PutStrInObj(mJSONObject, "broadcast_name", "generic_act");

        mymodel_broadcast.send_broadcast_obj(activity, mJSONObject);

        JSONObject mClick = new JSONObject();
        mymodel_json.PutStrInObj(mClick, "broadcast_name", "broadcast_modal");
        mymodel_json.PutStrInObj(mClick, "function_name", "modal_cancel");

        mymodel_broadcast.send_broadcast_obj(activity, mClick);
    }


    public static void other(final Activity activity,
                             View view,
                             final JSONObject DataWidget) {
        Log.i(TAG, "modal_other start");

        final ListView mListView = (ListView) view.findViewById(R.id.listView);
        EditText editTextSearch = ((EditText) view.findViewById(R.id.SearchInput));
        View layoutSearch =  (View) view.findViewById(R.id.SearchInputFrame);

        // The list and search views are hidden, so only the entry form is visible afterwards.
        mListView.setVisibility(View.INVISIBLE);
        editTextSearch.setVisibility(View.INVISIBLE);
        layoutSearch.setVisibility(View.INVISIBLE);

        // Positions the modal for a fixed height of 400 dp before any layout has been measured;
        // the keyboard branch below may correct this later.
        int height_parent_right = mymodel_gui.dpToPxInt(activity,400);
        Log.i(TAG, "height_parent_right : " + height_parent_right);
        change_pos(activity, height_parent_right);

        // affichage simple
        LinearLayout linearlayoutParentxxxx = (LinearLayout) view.findViewById(R.id.linearlayoutParent);
        linearlayoutParentxxxx.setVisibility(View.VISIBLE);

        // modal active autre
        String txt_ajout = (get_lg_user.equals("fr")) ? "Autre pour " : "Other for ";


        // The "list_add_other" field list is parsed and logged but not passed on.
        String list_modal_input = mymodel_json.StrIsInObj(DataWidget, "list_add_other");

        Log.i(TAG, "DATAformR2 ====> " + DataWidget);
        Log.i(TAG, "list_add_other x1 => " + list_modal_input);

        JSONArray SelectFieldForm = mymodel_json.StrToArray(list_modal_input);

        Log.i(TAG, "SelectFieldForm x1 => " + SelectFieldForm);

        mymodel_form.change_value_title_dynamic(activity, view, txt_ajout + title_form);
        // Loads the "modalform" template into the view and then points it at the widget's table.
        JSONObject _DataTplR = mymodel_tpl.TplLoad(activity, "modalform", view);


        Log.i(TAG, "get_id_page_form_modal => " + "modalform");


        Log.i(TAG, "SelectFieldForm => " + SelectFieldForm);
        Log.i(TAG, "tpl_table_name fragment => " + tpl_table_name);
        Log.i(TAG, "ResultOtherForm x2 => " + ResultOtherForm);

        mymodel_json.PutStrInObj(_DataTplR, "table_name", tpl_table_name);

        InputMethodManager imm22 = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // isAcceptingText is used as a sign that the soft keyboard is showing; only then is a
        // later reposition scheduled.
        boolean isShow = imm22.isAcceptingText();

        if (isShow) {
            Log.i(TAG, "Software Keyboard was shown");
            Point size3 = new Point();
            activity.getWindowManager().getDefaultDisplay().getSize(size3);
            final View constraintLayout = view.getRootView();

            int[] pos22 = new int[2];
            int _locationOfViewInWindow = pos22[1];

            final RelativeLayout main_relativelayout = activity.findViewById(R.id.layout_general);

            // The listener removes itself on its first layout pass, so only one delayed
            // repositioning is queued.
            constraintLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    constraintLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);


                    Rect r = new Rect();
                    constraintLayout.getWindowVisibleDisplayFrame(r);
                    // Pixel height of constraintLayout
                    int screenHeight = r.height();
                    int heightDifference =  constraintLayout.getHeight() - screenHeight;

                    // repositionne la modale apres un court delai
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                                // Runs 500 ms after the first layout pass, when the heights are
                                // measured; while frame_general exists, the height used is that of
                                // layout_general.
                                FrameLayout mClone2 = (FrameLayout) activity.findViewById(R.id.frame_general);
                                int height_parent_right2 = 0;
                                if (mClone2 != null) {
                                    height_parent_right2 = mClone2.getHeight();
                                }

                                if (mClone2 != null) {
                                    height_parent_right2 = main_relativelayout.getHeight();
                                }

                                // put a small condition safety
                                if (height_parent_right2 > 0) {
                                    change_pos(activity, height_parent_right2);
                                }

                        }
                    }, 500L);

                }
            });

        } else {
            Log.i(TAG, "Software Keyboard was not shown");
        }


    } // fin click other



    // envoi des autres données à activité principale
    private static void transmit_main(Activity activity, JSONObject objClickR) {
        Log.d(TAG, "transmit_main modal start : " + objClickR);

        // The stored modal id is only logged; this method always sends to "generic_act" and
        // changes the passed object's "broadcast_name".
        String get_id_modal = mymodel_pref.get_my_value_string_preference(activity, "id_modal");
        Log.d(TAG, "valeur de get_id_modal x4 : " + get_id_modal);

        mymodel_json.PutStrInObj(objClickR, "broadcast_name", "generic_act");
        Log.d(TAG, "avant send_broadcast_obj : " + objClickR);
        mymodel_broadcast.send_broadcast_obj(activity, objClickR);
    }


    private static void select_id_session_move_chassis(Activity activity, JSONObject objClickR) {
        Log.d(TAG, "select_id_session_move_chassis start : " + objClickR);

        // The button's "id_item" selects the SESSION row that is handed to CreateSessionBySession;
        // the CHASSIS id is only logged.
        String id_item = mymodel_json.StrIsInObj(objClickR, "id_item");
        Log.d(TAG, "id_item : " + id_item);

        JSONObject data_session = mymodel_sqlite.get_tbl_sqlite(activity, "SESSION", "id", id_item, "", "");
        Log.d(TAG, "data_session : " + data_session);

        String get_id_parent = mymodel_pref.get_id_in_pref(activity, "CHASSIS");
        Log.d(TAG, "get_id_parent : " + get_id_parent);

        mymodel_move_session.CreateSessionBySession(activity, data_session);

    }

    /**
     * Lists the file rows of tablename that belong to id_parent, newest first, and builds each
     * row's file path under the directory from mkdirspec.
     */
    private static void move_table_chassis(Context activity, String tablename, String id_parent) {
        Log.d(TAG, "move_table_chassis start");

        // The table name and id are joined straight into the SQL text, so both must already be
        // valid for this query.
        String req_chassis_file = "SELECT * FROM " + tablename + " WHERE article_id = \"" + id_parent + "\" ORDER BY created_on DESC";
        Log.d(TAG, "req_chassis_file : " + req_chassis_file);
        JSONArray list_chassis_file = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(activity, req_chassis_file);
        int count_list_chassis_file = mymodel_json.LengthJSonArray(list_chassis_file);
        for(int i = 0; i < count_list_chassis_file; i++) {
            JSONObject object_file =  mymodel_json.ObjIsInArrayIndex(list_chassis_file, i);
            Log.d(TAG, "object_file : " + object_file);

            String id = mymodel_json.StrIsInObj(object_file, "id");
            String typfile = mymodel_json.StrIsInObj(object_file, "ext");

            // The file name is the row id plus its extension, e.g. id "42" with ext "jpg" gives
            // "42.jpg".
            String filename_jpeg = id + "." + typfile;
            Log.d(TAG, "filename_jpeg : " + filename_jpeg);
            File mediaStorageDir = mymodel_file.mkdirspec(activity, tablename, id_parent);
            File ImageFile = new File(mediaStorageDir.getPath() + File.separator + filename_jpeg);
            Log.d(TAG, "mediaFile : " + ImageFile);

        } // fin boucle file


    }


    /**
     * Closes the modal and hands the original toolbar button back to the main activity, looking
     * the button up in TOOLBAR_CHILDREN by the clicked object's "id".
     */
    private static void cancel(Activity activity, JSONObject objClickR) {
        Log.d(TAG, "cancel modal start : " + objClickR);

        String id_original = mymodel_json.StrIsInObj(objClickR, "id");
        JSONObject data_button_original = mymodel_sqlite.get_tbl_sqlite(activity, "TOOLBAR_CHILDREN", "id", id_original, "", "");

        Log.d(TAG, "data_button_original : " + data_button_original);

        String get_id_modal = mymodel_pref.get_my_value_string_preference(activity, "id_modal");
        Log.d(TAG, "valeur de get_id_modal x4 : " + get_id_modal);

        // The dismiss broadcasts go out before the popup is closed and before the toolbar row is
        // forwarded.
        modal_dismiss(activity);

        // The popup field is shared and static; setting it to null makes a second cancel skip the
        // dismiss, and any exception is printed and swallowed so the broadcast below still runs.
        try {
            if (mymodel_toast.changeSortPopUp != null) {
                mymodel_toast.changeSortPopUp.dismiss();
                mymodel_toast.changeSortPopUp = null;
                Log.d(TAG, "RemovePopup ");
            } else {
                Log.d(TAG, "Remove pas Popup ");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // il faut le demander a parent, car le instanceActivity est une autre instance que activite principale

        Log.d(TAG, "Envoi broadcast vers activite principale");

        // The toolbar row read from SQLite is sent to "generic_act" with its broadcast name added,
        // so the main activity can act on the original button.
        mymodel_json.PutStrInObj(data_button_original, "broadcast_name", "generic_act");
        mymodel_broadcast.send_broadcast_obj(activity, data_button_original);


        must_unregister = true;
    }

}
