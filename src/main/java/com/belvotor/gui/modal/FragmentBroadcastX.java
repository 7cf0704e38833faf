/*
 * Routes button messages that reach a modal dialog to actions, and tells the caller whether to
 * unregister its receiver. SwitchBroadcast is the entry point. It stores the template, the form
 * data and the user language in static fields. Then, by the button's function name, it closes the
 * modal, saves the "other" form to SQLite, clears the chosen value, re-filters the list, or swaps
 * the list for an "other" entry form. Results leave only as JSON broadcasts whose "broadcast_name"
 * picks the receiver: the modal window, the main activity, the modal fragment or a network
 * service. All state is static, so SwitchBroadcast must run before other, save or CalcList use it.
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

import com.belvotor.R;
import com.belvotor.mymodelsqlite.mymodel_broadcast;
import com.belvotor.mymodelsqlite.mymodel_extra;
import com.belvotor.mymodelsqlite.mymodel_formX;
import com.belvotor.mymodelsqlite.mymodel_form_updateX;
import com.belvotor.mymodelsqlite.mymodel_gui_comp.gui_spinnerX;
import com.belvotor.mymodelsqlite.mymodel_hardware;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_locale;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_sqlite;
import com.belvotor.mymodelsqlite.mymodel_string;
import com.belvotor.mymodelsqlite.mymodel_toast;
import com.belvotor.mymodelsqlite.mymodel_tpl;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static members. The fields carry state from one SwitchBroadcast call to the next and
 * into the helpers it calls, so every modal shares one copy.
 */
public class FragmentBroadcastX {


    private static String TAG = "FragmentBroadcast";
    /**
     * Keeps the last function name seen. If a message has no "function_name" key, the switch
     * reuses the previous call's value.
     */
    private static String function_name_btn = "";
    /**
     * Template data handed to SwitchBroadcast. save writes table_name and select_field_form into
     * this same object, and CalcList reads search_table_name from it.
     */
    private static JSONObject DataTpl;
    /**
     * Values of the "other" entry form. save stores them in SQLite and then replaces them with an
     * empty object, so the next entry form starts blank.
     */
    private static JSONObject ResultOtherForm = new JSONObject();
    /**
     * Item id passed to constructView when other builds the entry form. It is public and assigned
     * outside this class.
     */
    public static String get_id_item = "";
    /**
     * The modal template's "name". remove_value sends it as the key to clear in the calling form.
     */
    private static String key_name_form = "";
    /**
     * get_lg_user stays null until SwitchBroadcast fills it. other calls equals on it, so other
     * needs SwitchBroadcast to run first.
     */
    private static String get_lg_user, title_form = "";
    private static String tpl_table_name;
    /**
     * Return value of SwitchBroadcast. Each call resets it to false; cancel, remove_value and a
     * completed save set it to true.
     */
    private static Boolean must_unregister = false;
    private static JSONObject DATAformR = new JSONObject();
    /**
     * Only read for logging in CalcList.
     */
    private static String title_name_list = null;

    /**
     * Takes one button message and runs the matching action. Returns true when the action closed
     * the modal or cleared its value, false when the modal stays open (refresh, list filtering,
     * the "other" form, unknown names). SelectFieldForm is not read here; other builds its own
     * field list from the template.
     */
    public static Boolean SwitchBroadcast(
            final Activity context,
            final View rootView,
            LinearLayout mLayout_general,
            Bundle extras,
            JSONObject modal_tpl_in,
            final JSONObject ResultOtherFormIN,
            final JSONArray SelectFieldForm,
            JSONObject DataTplIN) {
        // Reset first, so that cases which do not close anything return false rather than the
        // previous call's result.
        must_unregister = false;
        Log.v(TAG, "BroadcastReceiver start fragment modale");

        // The button data arrives as a JSON string in the extra "button_object_str" and is parsed
        // into an object here.
        JSONObject button_object = mymodel_extra.GetExtraJson("button_object_str", extras);

        DataTpl = DataTplIN;
        ResultOtherForm = ResultOtherFormIN;

        get_lg_user = mymodel_locale.get_lg_user(context);
        // name, title in the user's language, and db table come from the modal template. Later
        // calls to remove_value, other and save rely on them.
        key_name_form = mymodel_json.StrIsInObj(modal_tpl_in, "name");
        title_form = mymodel_json.StrIsInObj(modal_tpl_in, "title_" + get_lg_user);
        tpl_table_name = mymodel_json.StrIsInObj(modal_tpl_in, "db");
        Log.i(TAG, "BROADCAST button_object RECU  x2 " + button_object);
        if (button_object.has("function_name")) {
            function_name_btn = mymodel_json.StrIsInObj(button_object, "function_name");
            Log.v(TAG, "function_name_btn par button_object : " + function_name_btn);

        }
        // Both spellings reach the refresh_view case. button_object itself keeps "RefreshView"
        // unless the no-table branch below rewrites it.
        if (function_name_btn.equals("RefreshView")) {
            function_name_btn = "refresh_view";
        }

        switch (function_name_btn) {

            case "PointageStart":
                cancel(context, button_object);
                break;
            case "PointageEndAndBack":
                cancel(context, button_object);
                break;
            case "GoToActivityDirective":
                cancel(context, button_object);
                break;
            case "BackDirective":
                cancel(context, button_object);
                break;
            // save normally ends with its own cancel(context, null). The cancel on the next line
            // then runs a second time with the button object, so modal_cancel and the generic_act
            // forward are sent twice.
            case "save":

                save(context, modal_tpl_in, rootView);
                cancel(context, button_object);
                break;
            case "take_photo":
                cancel(context, button_object);
                break;
            case "remove_value":
                remove_value(context);
                break;
            case "cancel":

                cancel(context, button_object);
                break;
            case "GoToPlaystoreNext":
                break;
            case "refresh_view":
                Log.i(TAG, "refresh_view modale recu : " + function_name_btn + " => " + tpl_table_name);

                // With a table name, the modal fragment is first asked to recompute its data
                // through a CalcData broadcast. The button object then goes to the main activity
                // unchanged.
                if (!tpl_table_name.equals("")) {
                    JSONObject data_send_modal_to_modal = new JSONObject();

                    mymodel_json.PutStrInObj(data_send_modal_to_modal, "broadcast_name", "broadcast_fragment_modal");
                    mymodel_json.PutStrInObj(data_send_modal_to_modal, "function_name", "CalcData");
                    mymodel_broadcast.send_broadcast_obj(context, data_send_modal_to_modal);

                    transmit_main(context,
                            button_object);


                } else {
                    // Without a table name, function_name is normalised to "refresh_view" before
                    // forwarding, even if the message said "RefreshView".
                    mymodel_json.PutStrInObj(button_object, "function_name", "refresh_view");
                    transmit_main(context,
                            button_object);
                }
                break;

            case "not_refresh_view":
                Log.v(TAG, "not_refresh_view ok");

                break;
            case "remind_later":
                cancel(context, button_object);
                break;
            case "CalcData":
                // CalcData and CalcList do the same work. They rebuild the source rows from the
                // template with ConstructList and filter them into the list view inside
                // mLayout_general.
                CalcList(context, mLayout_general, FragmentModalX.ConstructList(context, modal_tpl_in), modal_tpl_in, button_object);
                break;
            case "CalcList":
                CalcList(context, mLayout_general, FragmentModalX.ConstructList(context, modal_tpl_in), modal_tpl_in, button_object);
                break;
            case "PointageEndCancel":
                cancel(context, button_object);
                break;
            case "cancel_modale":
                Log.e(TAG, "demande fermeture modale :p");
                cancel(context, button_object);
                break;
            case "modal_cancel":
                cancel(context, button_object);
                break;
            case "finish_tts":
                Log.e(TAG, "finish_tts ok commence ecoute utilisateur ... :p");
                break;
            case "modal_other":
                other(context, rootView, modal_tpl_in);
                break;
            // Unknown names are only logged: the modal stays open and false is returned.
            default:
                Log.e(TAG, "aucun nom de fonction référencé donc cancel ... :p");
                break;

        }

        return must_unregister;
    }

    /**
     * Tells the calling form to drop the value stored under key_name_form. It sends
     * CalcFormAndChangeValueOther with remove_key set and an empty change_value.
     */
    private static void remove_value(final Context context) {
        String get_id_modal = mymodel_pref.get_my_value_string_preference(context, "id_modal");
        Log.d(TAG, "valeur de get_id_modal x2  : " + get_id_modal);
        // An empty id_modal preference falls back to the receiver "generic_act".
        get_id_modal = get_id_modal.equals("") ? "generic_act" : get_id_modal;

        JSONObject data_send = new JSONObject();
        mymodel_json.PutStrInObj(data_send, "function_name", "CalcFormAndChangeValueOther");
        mymodel_json.PutStrInObj(data_send, "change_value", "");
        mymodel_json.PutStrInObj(data_send, "remove_key", key_name_form);
        mymodel_json.PutStrInObj(data_send, "broadcast_name", get_id_modal);
        mymodel_broadcast.send_broadcast_obj(context, data_send);
        must_unregister = true;
    }

    /**
     * Stores the "other" entry form. It inserts a new row, or updates the existing one matched by
     * _id_Immatriculation, then sends the row id and a display label back to the calling form and
     * closes the modal. A new row is also queued to the network service.
     */
    private static void save(Activity context, JSONObject modal_tpl, View rootView) {


        Log.i(TAG, "récupération du formulaire de other");
        // Hides the keyboard before reading the form.
        mymodel_hardware.hide_keyboard_popupwindow(context, rootView);

        tpl_table_name = mymodel_json.StrIsInObj(modal_tpl, "db");
        Log.i(TAG, "DATAformR x2 : " + modal_tpl);
        String id_field = mymodel_json.StrIsInObj(modal_tpl, "id");
        String name_field = mymodel_json.StrIsInObj(modal_tpl, "name");
        Log.i(TAG, "id_field x2 : " + id_field);
        Log.i(TAG, "name_field x2 : " + name_field);
        Log.i(TAG, "tpl_table_name x2 : " + tpl_table_name);

        // Builds a one-element JSON array string. For example, an id field "abc" gives ["abc"],
        // which is stored as select_field_form.
        String value_name = "[\"" + id_field + "\"]";

        mymodel_json.PutStrInObj(DataTpl, "table_name", tpl_table_name);
        mymodel_json.PutStrInObj(DataTpl, "select_field_form", value_name);
        // UpdateView reads the widgets under linearlayoutParent using the shared DataTpl. Only its
        // _id_Immatriculation value is used below; the row written comes from ResultOtherForm.
        JSONObject ResultOtherFormTmp = mymodel_form_updateX.UpdateView(context, rootView.findViewById(R.id.linearlayoutParent), DataTpl, ResultOtherForm, false, false);
        Log.i(TAG, "ResultOtherFormTmp x2 : " + ResultOtherFormTmp);
        String value_other = mymodel_json.StrIsInObj(ResultOtherFormTmp, "_id_Immatriculation");
        Log.i(TAG, "valeur obtenue x2 de _id_Immatriculation : " + value_other);
        Log.i(TAG, "verifie valeur");
        Log.i(TAG, "value_other => " + value_other);
        Log.i(TAG, "tpl_table_name => " + tpl_table_name);
        // Looks up an existing row by _id_Immatriculation. An empty "id" in the result means no
        // match, and the branch below inserts a new row.
        JSONObject test_exist = mymodel_sqlite.get_tbl_sqlite(context, tpl_table_name, "_id_Immatriculation", value_other, "", "");
        Log.i(TAG, "test_exist => " + test_exist);
        String id_test_exist = mymodel_json.StrIsInObj(test_exist, "id");
        if (id_test_exist.equals("")) {
            Log.i(TAG, "nouveau donc insert => " + id_test_exist);
            // A new row gets a generated UUID as its id. This id is also what is sent back to the
            // calling form.
            id_test_exist = mymodel_string.gen_uuid();
            Log.i(TAG, "nouveau donc insert new_id => " + id_test_exist);
            mymodel_json.PutStrInObj(ResultOtherForm, "id", "" + id_test_exist);
            JSONArray TableArrayActual = new JSONArray();
            ResultOtherForm = mymodel_json.clean_object(ResultOtherForm);
            Log.i(TAG, "ResultOtherForm x1 => " + ResultOtherForm);


            // These three flags are overwritten only when the key is already present. They are
            // never added to the row.
            if (ResultOtherForm.has("android")) {
                mymodel_json.PutStrInObj(ResultOtherForm, "android", "1");
            }

            if (ResultOtherForm.has("sended")) {
                mymodel_json.PutStrInObj(ResultOtherForm, "sended", "0");
            }

            if (ResultOtherForm.has("location")) {
                mymodel_json.PutStrInObj(ResultOtherForm, "location", "true");
            }

            Log.i(TAG, "ResultOtherForm x2 => " + ResultOtherForm);
            JSONObject return_insert = mymodel_sqlite.insert_into_sqlite(context, tpl_table_name, ResultOtherForm);
            Log.i(TAG, "return_insert x1 => " + return_insert);
            // Wraps the single row in an array, because the network message carries its rows under
            // "data".
            JSONArray data = mymodel_json.PutObjInArray(TableArrayActual, ResultOtherForm);

            Log.v(TAG, "frag Envoi pour table F2 : " + tpl_table_name);
            Log.v(TAG, "frag Envoi des données F2 : " + ResultOtherForm);

            // Asks the network service, through its "network_service" receiver, to send the new
            // row of tpl_table_name. get_id_session is sent empty.
            JSONObject transmission_service_send = new JSONObject();
            mymodel_json.PutStrInObj(transmission_service_send, "id", "mymodel_form_action");
            mymodel_json.PutStrInObj(transmission_service_send, "function_name", "send_network");
            mymodel_json.PutStrInObj(transmission_service_send, "broadcast_name", "network_service");

            mymodel_json.PutStrInObj(transmission_service_send, "tpl_table_name", tpl_table_name);

            mymodel_json.PutStrInObj(transmission_service_send, "get_id_session", "");
            mymodel_json.PutArrayInObj(transmission_service_send, "data", data);
            mymodel_broadcast.send_broadcast_obj(context, transmission_service_send);

        }

        // UPDATE
        else {

            Log.i(TAG, "existe donc update => " + id_test_exist);
            // Updates by the found id, setting location to "true" when that key exists, and sends
            // nothing to the network service.
            mymodel_json.PutStrInObj(ResultOtherForm, "id", id_test_exist);
            if (ResultOtherForm.has("location")) {
                mymodel_json.PutStrInObj(ResultOtherForm, "location", "true");
            }
            JSONObject return_update = mymodel_sqlite.update_sqlite(context, tpl_table_name, ResultOtherForm, "id", id_test_exist);
            Log.i(TAG, "return_update => " + return_update);

        }

        // The insert branch assigns a generated id and the update branch uses the found one. This
        // return is reached only if that id string is empty, and then the modal stays open.
        if (id_test_exist.equals("")) {
            Log.i(TAG, "id_test_exist est vide donc arrêt => " + id_test_exist);
            return;
        }

        // Builds the text the calling form will show for the chosen row.
        String live_view = mymodel_formX.CreateBestValueTitle(context, modal_tpl, tpl_table_name, "", ResultOtherForm);

        Log.i(TAG, "label => " + live_view);

        JSONObject data_change = new JSONObject();
        mymodel_json.PutStrInObj(data_change, "function_name", "CalcFormAndChangeValueOther");
        // The calling form sets its field name_field to the row id, with live_view as the visible
        // label.
        mymodel_json.PutStrInObj(data_change, "change_key", name_field);
        mymodel_json.PutStrInObj(data_change, "change_value", id_test_exist);
        mymodel_json.PutStrInObj(data_change, "change_value_label", live_view);
        mymodel_json.PutStrInObj(data_change, "change_type", "8");

        // Cleared before the next entry form is built, so values do not carry over.
        ResultOtherForm = new JSONObject();

        String get_id_modal = mymodel_pref.get_my_value_string_preference(context, "id_modal");
        Log.d(TAG, "valeur de get_id_modal x3 : " + get_id_modal);
        get_id_modal = get_id_modal.equals("") ? "generic_act" : get_id_modal;
        mymodel_json.PutStrInObj(data_change, "broadcast_name", get_id_modal);
        mymodel_broadcast.send_broadcast_obj(context, data_change);
        // Closes the modal. A null button object is passed, so the TOOLBAR_CHILDREN lookup inside
        // cancel gets no button id.
        cancel(context, null);
        must_unregister = true;

    }

    /**
     * Asks the modal window to centre itself. With integer division, a 1080x1920 screen, a
     * width_modal of 900 and an h_total of 600 give x = 90 and y = 660. A modal larger than the
     * screen gives a negative offset. Every value is sent as a string to "broadcast_modal".
     */
    public static void change_pos(Activity context, int h_total) {
        Log.d(TAG, "change_pos start");
        Display display = context.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width_screen = size.x;
        int height_screen = size.y;

        // center the modal on screen
        int x_pos = (width_screen - gui_spinnerX.width_modal) / 2;
        int y_pos = (int) ((height_screen - h_total) / 2);

        JSONObject data = new JSONObject();
        mymodel_json.PutStrInObj(data, "broadcast_name", "broadcast_modal");
        mymodel_json.PutStrInObj(data, "function_name", "change_pos");
        mymodel_json.PutStrInObj(data, "x_pos", "" + x_pos);
        mymodel_json.PutStrInObj(data, "y_pos", "" + y_pos);
        mymodel_json.PutStrInObj(data, "width_modal", "" + gui_spinnerX.width_modal);
        mymodel_json.PutStrInObj(data, "height_modal", "" + h_total);
        mymodel_broadcast.send_broadcast_obj(context, data);

    }

    /**
     * Closes the modal window by sending modal_cancel to "broadcast_modal".
     */
    public static void modal_dismiss(Activity context) {
        Log.i(TAG, "modal_dismiss start");

        // The stored broadcast_name is only logged.
        String xo = mymodel_pref.get_my_value_string_preference(context, "broadcast_name");
        Log.i(TAG, "xo : " + xo);
        JSONObject data_close_window_modal = new JSONObject();
        mymodel_json.PutStrInObj(data_close_window_modal, "broadcast_name", "broadcast_modal");
        mymodel_json.PutStrInObj(data_close_window_modal, "function_name", "modal_cancel");
        mymodel_broadcast.send_broadcast_obj(context, data_close_window_modal);
    }

    /**
     * Replaces the list and search box with an entry form for a new "other" value. The fields come
     * from the template's list_add_other. The title reads "Autre pour" or "Other for" plus the
     * modal title.
     */
    public static void other(final Activity context, final View rootView, final JSONObject modal_tpl) {
        Log.i(TAG, "modal_other start");
        final ListView mLVBoxList = rootView.findViewById(R.id.listView);
        EditText SearchInput = rootView.findViewById(R.id.SearchInput);
        View SearchInputFrame = rootView.findViewById(R.id.SearchInputFrame);
        mLVBoxList.setVisibility(View.INVISIBLE);
        SearchInput.setVisibility(View.INVISIBLE);
        SearchInputFrame.setVisibility(View.INVISIBLE);

        // Positions the modal for a provisional height of 600. The delayed task below may
        // reposition it using the measured layout height.
        change_pos(context, 600);
        final LinearLayout mLayout_general = rootView.findViewById(R.id.linearlayoutParent);
        mLayout_general.setVisibility(View.VISIBLE);
        // French for "fr", English for any other language code.
        String header = get_lg_user.equals("fr") ? "Autre pour " : "Other for ";
        String list_add_other = mymodel_json.StrIsInObj(modal_tpl, "list_add_other");
        Log.i(TAG, "DATAformR2 ====> " + modal_tpl);
        Log.i(TAG, "list_add_other x1 => " + list_add_other);
        // list_add_other holds a JSON array as a string. Parsed, it selects which fields
        // constructView shows.
        JSONArray SelectFieldForm = mymodel_json.StrToArray(list_add_other);
        Log.i(TAG, "SelectFieldForm x1 => " + SelectFieldForm);
        mymodel_formX.change_value_title_dynamic(context, rootView, (header + title_form));
        // The "modalform" template gets the current table name, so the built form and a later save
        // target the same table.
        JSONObject modal_tpl_other = mymodel_tpl.TplLoad(context, "modalform", rootView);
        Log.i(TAG, "get_id_page_form_modal => modalform");
        Log.i(TAG, "SelectFieldForm => " + SelectFieldForm);
        Log.i(TAG, "tpl_table_name fragment => " + tpl_table_name);

        Log.i(TAG, "ResultOtherForm x2 => " + ResultOtherForm);

        mymodel_json.PutStrInObj(modal_tpl_other, "table_name", tpl_table_name);
        // Fills mLayout_general with the selected fields, prefilled from ResultOtherForm, which
        // save empties after each store.
        mymodel_formX.constructView(mLayout_general, get_id_item, modal_tpl_other, context, ResultOtherForm, false, SelectFieldForm);
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The layout listener is attached only when the keyboard is accepting text. It removes
        // itself on its first layout pass, so one delayed reposition is posted.
        if (imm.isAcceptingText()) {
            Log.i(TAG, "Software Keyboard was shown");
            Display display = context.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width_screen = size.x;
            int height_screen = size.y;

            int x_screen = width_screen / 2;
            int x_modal = gui_spinnerX.width_modal / 2;
            Log.i(TAG, "height_screen ? => " + height_screen);
            final View rootViewContacts = rootView.getRootView();
            int[] location = new int[2];
            int location1 = location[1];
            Log.i(TAG, "Actual X/Y position ? => " + location[0]);
            Log.i(TAG, "Actual X/Y position ? => " + location1);

            final RelativeLayout mRelativeLayout_general = ((Activity) context).findViewById(R.id.layout_general);
            rootViewContacts.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // Removing the listener inside its own callback makes it run only once, on the
                    // first layout pass.
                    rootViewContacts.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    Rect r = new Rect();

                    rootViewContacts.getWindowVisibleDisplayFrame(r);

                    int screenHeight = rootViewContacts.getHeight();

                    // r.bottom is the position above soft keypad or device button.

                    // if keypad is shown, the r.bottom is smaller than that before.

                    int keypadHeight = r.height() - screenHeight;

                    Log.i(TAG, "heightDiff => " + keypadHeight);
                    // reposition the modal once the layout has settled
                    new Handler().postDelayed(new Runnable() {
                        // Runs on the thread that created the Handler, 500 ms after the layout
                        // pass, so the views have their final sizes.
                        public void run() {

                            int h_mLayout_general = 0;
                            // frame_general's height is only logged. Its presence decides whether
                            // layout_general is measured.
                            FrameLayout mFrameLayout_general = ((Activity) context).findViewById(R.id.frame_general);
                            if (mFrameLayout_general != null) {
                                h_mLayout_general = mFrameLayout_general.getHeight();
                            }
                            Log.v(TAG, "h_mLayout_general " + h_mLayout_general);
                            int h2_mLayout_general = 0;
                            if (mFrameLayout_general != null) {
                                // layout_general's height is the one used to recentre. If
                                // frame_general is missing it stays 0.
                                h2_mLayout_general = mRelativeLayout_general.getHeight();
                            } else {
                                Log.v(TAG, "impossible de trouver layout_general");
                            }
                            Log.v(TAG, "h2_mLayout_general : " + h2_mLayout_general);
                            // A zero height, meaning not measured or not laid out, skips
                            // repositioning.
                            if (h2_mLayout_general > 0) {
                                change_pos(context, h2_mLayout_general);
                            }
                        }

                    }, 500);

                }

            });


        } else {
            Log.i(TAG, "Software Keyboard was not shown");
        }

    }

    /**
     * Forwards a button object to the main activity. It always sets broadcast_name to
     * "generic_act" on the caller's object, which stays changed after the call. The id_modal read
     * is only logged.
     */
    private static void transmit_main(Activity context, JSONObject data_button_in) {
        Log.d(TAG, "transmit_main modal start : " + data_button_in);

        String get_id_modal = mymodel_pref.get_my_value_string_preference(context, "id_modal");
        Log.d(TAG, "valeur de get_id_modal x4 : " + get_id_modal);


        mymodel_json.PutStrInObj(data_button_in, "broadcast_name", "generic_act");
        Log.d(TAG, "avant send_broadcast_obj : " + data_button_in);
        mymodel_broadcast.send_broadcast_obj(context, data_button_in);

    }

    /**
     * Closes the modal and replays the original toolbar button to the main activity. The sent data
     * is the TOOLBAR_CHILDREN row whose id matches the incoming button's id, not the incoming
     * object.
     */
    private static void cancel(final Activity context, JSONObject data_button_in) {
        Log.d(TAG, "cancel modal start : " + data_button_in);
        JSONObject data_button_original = mymodel_sqlite.get_tbl_sqlite(context, "TOOLBAR_CHILDREN", "id", mymodel_json.StrIsInObj(data_button_in, "id"), "", "");

        Log.d(TAG, "data_button_original : " + data_button_original);
        String get_id_modal = mymodel_pref.get_my_value_string_preference(context, "id_modal");
        Log.d(TAG, "valeur de get_id_modal x4 : " + get_id_modal);
        // The modal close is sent before any popup is removed and before the button is forwarded.
        modal_dismiss(context);


        // Any exception while removing the popup is printed and ignored, so the forward and
        // must_unregister below still happen.
        try {

            if (mymodel_toast.changeSortPopUp != null) {
                mymodel_toast.RemovePopup();
                // Cleared after removal, so a later cancel takes the "no popup" branch.
                mymodel_toast.changeSortPopUp = null;
                Log.d(TAG, "RemovePopup ");
            } else {
                Log.d(TAG, "Remove pas Popup ");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        mymodel_json.PutStrInObj(data_button_original, "broadcast_name", "generic_act");
        mymodel_broadcast.send_broadcast_obj(context, data_button_original);
        must_unregister = true;
    }

    /**
     * Filters the rows and shows them in the list view found under rootView, which is the layout
     * passed to SwitchBroadcast. The filtered rows are also published as FragmentModalX.MyResult.
     * ArrayForm lists the columns the adapter displays.
     */
    private static void CalcList(Activity context, final View rootView, final JSONArray form_data_array, final JSONObject modal_tpl, JSONObject button_object) {

        final ListView mLVBoxList = rootView.findViewById(R.id.listView);

        JSONArray mSearchArray = new JSONArray();

        Log.d(TAG, "CalcList start x1");


        Log.d(TAG, "début filtre button_object => " + button_object);
        Log.d(TAG, "DATAformR => " + modal_tpl);
        String get_search_term = mymodel_json.StrIsInObj(button_object, "search_term");
        int get_search_term_int = mymodel_string.StrLength(get_search_term);
        Log.d(TAG, "get_search_term => " + get_search_term + " => " + get_search_term_int);

        // An empty search term is only logged. Filtering still runs with it.
        if (get_search_term.equals("")) {
            Log.e(TAG, "get_search_term est vide ... arrêt");

        }

        int length_list = mymodel_json.LengthJSonArray(form_data_array);
        Log.d(TAG, "length_list => " + length_list);

        JSONArray ArrayForm = new JSONArray();
        String search_table_name = mymodel_json.StrIsInObj(DataTpl, "search_table_name");
        // With no search_table_name, the classic search is used, and the title column comes from
        // the template in the user's language.
        if (search_table_name.equals("")) {
            mSearchArray = FragmentSearchFctX.ClassicSearch(context, form_data_array, modal_tpl, button_object, get_lg_user);
            JSONObject obj_title = mymodel_json.find_title_key_obj(context, modal_tpl, get_lg_user);
            Log.d(TAG, "obj_title pour oo => " + obj_title);
            // No title field was found in the template, so a default column named title_fr with
            // type "1" is used.
            if (obj_title == null) {
                Log.d(TAG, "trouve pas donc crée défaut");

                JSONObject title_obj = new JSONObject();
                mymodel_json.PutStrInObj(title_obj, "name", "title_fr");
                mymodel_json.PutStrInObj(title_obj, "type", "1");

                mymodel_json.PutObjInArray(ArrayForm, title_obj);
            } else {
                mymodel_json.PutObjInArray(ArrayForm, obj_title);
            }

        } else {

            Log.d(TAG, "search_table_name pas vide pour trouver nomenclature titre => " + search_table_name);
            JSONObject title_obj = new JSONObject();
            mymodel_json.PutStrInObj(title_obj, "name", "title_fr");
            mymodel_json.PutStrInObj(title_obj, "type", "1");

            mymodel_json.PutObjInArray(ArrayForm, mymodel_json.find_title_key_obj(context, modal_tpl, get_lg_user));
            // With a search table, the display columns are reset to the default title_fr column
            // alone, and the special search, which also receives DataTpl, does the filtering.
            ArrayForm = new JSONArray();
            mymodel_json.PutObjInArray(ArrayForm, title_obj);
            mSearchArray = FragmentSearchFctX.SpecialSearch(context, form_data_array, modal_tpl, button_object, DataTpl, get_lg_user);

        }


        // A non-null form from prepare_form overrides whichever columns were chosen above.
        JSONArray ArrayFormPatch = FragmentModalX.prepare_form(context);
        if (ArrayFormPatch != null) {
            ArrayForm = ArrayFormPatch;
        }


        Log.d(TAG, "fin recherche filtrée => " + mSearchArray);
        Log.d(TAG, "Form pour affichage => " + ArrayForm);
        Log.d(TAG, "get_lg_user => " + get_lg_user);
        Log.d(TAG, "title_name_list => " + title_name_list);
        // Shared so other code can read the rows currently shown.
        FragmentModalX.MyResult = mSearchArray;
        modalAdapterX mAdapter = new modalAdapterX(context, mSearchArray, DataTpl, ArrayForm);
        mLVBoxList.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();


    }


}
