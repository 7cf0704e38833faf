/*
 * Shows a modal pick list whose rows come from a local SQLite table or a JSON file, and reports
 * the picked row to the rest of the app through broadcasts. The form config (DATAform) and the
 * template row (DataTpl) are read from preferences and the MODALE table. onResume registers the
 * receiver and starts CalcData, whose AsyncTask fills the static MyResult through ConstructList
 * off the UI thread and then binds the adapter. A row click sends the chosen key and value, then
 * either drills into a child table, using id_parent as the filter and rebuilding the list, or
 * closes the modal. Most state sits in static fields that the static ConstructList and
 * prepare_form also read and write, so these values outlive any single fragment instance.
 */
package com.belvotor.gui.modal;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.InputType;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belvotor.R;
import com.belvotor.cam.MainCamActivity;
import com.belvotor.mymodelsqlite.mymodel_broadcast;
import com.belvotor.mymodelsqlite.mymodel_form;
import com.belvotor.mymodelsqlite.mymodel_formX;
import com.belvotor.mymodelsqlite.mymodel_gui;
import com.belvotor.mymodelsqlite.mymodel_gui_comp.gui_spinner;
import com.belvotor.mymodelsqlite.mymodel_hardware;
import com.belvotor.mymodelsqlite.mymodel_image;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_locale;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_sqlite;
import com.belvotor.mymodelsqlite.mymodel_string;
import com.belvotor.mymodelsqlite.mymodel_style;
import com.belvotor.mymodelsqlite.mymodel_tpl;
import com.belvotor.mymodelsqlite.mymodel_widget;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment hosting the modal list, its optional search box and intro text, its config-driven
 * widgets and optional voice input; it also answers modal broadcasts through mMessageReceiver.
 */
public class FragmentModalWidget extends Fragment {
    private static final String TAG = "FragmentModalWidget";
    /**
     * Set true in onCreateView and false by RemovePopup or by the receiver when it unregisters;
     * onResume builds the list and widgets only while it is true.
     */
    private static Boolean IsShowed = false;
    /**
     * Row fetched from the "modale" table in find_config_modale, and sent as text inside each
     * click broadcast.
     */
    private static JSONObject test_data;
    private static String get_lg_user;
    private Activity mAct;
    /**
     * Active form config. It is reloaded from the "DATAform" preference in onCreateView, onResume,
     * the receiver and onPostExecute (top level only), and swapped for a child form on drill-down.
     */
    private static JSONObject DATAform;
    /**
     * Template row from the MODALE table. It supplies the icon, list_click_function_name,
     * background_color, hide_search_input and list_selected_field.
     */
    private static JSONObject DataTpl = new JSONObject();
    /**
     * Icon id read from DataTpl by find_config_modale; an empty value leaves the icon view
     * untouched.
     */
    private static String id_icon = "";
    public static String get_id_item = "";
    private ListView listView;
    /**
     * Reset to an empty object on every onResume and handed to
     * FragmentBroadcastWidget.SwitchBroadcast by the receiver.
     */
    private static JSONObject ResultOtherForm = new JSONObject();
    /**
     * Modal page id that selects the MODALE template. It starts as "modallist" and is re-resolved
     * by find_config_modale and the receiver.
     */
    private static String get_id_page_modal = "modallist";
    private Context mContext;
    /**
     * List rows written by BigCalcul on its background thread and read by index in the click
     * handler, so a row's position in the adapter must match its index here.
     */
    public static JSONArray MyResult = null;
    private JSONArray MyResultBase = null;
    /**
     * Empty at the top level. After a drill-down it holds the clicked primary-key value, which
     * makes ConstructList filter on id_rel; onResume clears it.
     */
    private static String id_parent = "";
    /**
     * Set by ConstructList from the form's "db" key. prepare_form strips its suffixes in place,
     * and onPostExecute uses it to name the table.
     */
    public static String db_field = "";
    /**
     * Set by ConstructList; "json" and "mysql" pick a data source, and an empty value makes
     * onPostExecute skip building the list.
     */
    public static String db_type = "";
    private View rootView;
    private LinearLayout linearlayoutParent;
    private static String broadcast_name = "broadcast_fragment_modal";
    /**
     * Config object parsed from the "DataJson" preference, or from an ObjectTmp preference when
     * ConstructList runs a custom query; hide_search_input falls back to it when DataTpl is null.
     */
    private static JSONObject DataJson;
    private ScrollView mScrollView;
    private EditText EditTextSearch;
    public static boolean edit;
    /**
     * Table named by the form's "db" key. It becomes the "_CHILDREN" table after a drill-down and
     * is used to find primary and title keys.
     */
    private static String tpl_table_name;
    private SpeechRecognizer speechRecognizer;

    /**
     * Builds the view and wires its listeners. The order matters: rootView must be inflated before
     * setup_modal and find_config_modale, because both use it and the template is loaded into it;
     * the list itself is filled later from onResume.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i(TAG, "Fragment MODAL onCreateView xcf1");
        // register context
        mContext = getContext();
        IsShowed = true;
        // ___________________________________________________________________________________________
        // LOCALE
        // ___________________________________________________________________________________________
        Context context = mAct = getActivity();
        // Language code used later to pick localized keys such as "title_" plus this code.
        get_lg_user = mymodel_locale.get_lg_user(context);
        // CHARGE CONFIG POUR DATAJSON et JSONARRAY
        String DataJsonStr = mymodel_pref.get_my_value_string_preference(context, "DataJson");
        // A stored value that starts with a double quote is re-cut from its second character, so
        // StrToObject gets the JSON text rather than a quoted string.
        if (mymodel_string.substr(DataJsonStr,0,1).equals("\"")) {

            DataJsonStr = mymodel_string.substr(DataJsonStr, 1, mymodel_string.StrLength(DataJsonStr) - 1);
        }
        DataJson = mymodel_json.StrToObject(DataJsonStr);

        // DATAform is the form definition of the field that opened the modal; its "db",
        // "value_id_modale", "value_type" and "name" keys drive everything below.
        String DATAformStr = mymodel_pref.get_my_value_string_preference(context, "DATAform");
        Log.i(TAG, "DATAformStr : " + DATAformStr);
        DATAform = mymodel_json.StrToObject(DATAformStr);

        // RECUPERE LA KEY DB POUR LA TABLE DU TPL
        tpl_table_name = mymodel_json.StrIsInObj(DATAform, "db");
        Log.e(TAG, "dataform tpl_table_name : " + tpl_table_name);
        // _id_page
        get_id_page_modal = mymodel_json.StrIsInObj(DATAform, "value_id_modale");
        // An explicit value_id_modale wins only when it is non-empty; otherwise find_config_modale
        // resolves the page id through the modale table or the defaults.
        if (DATAform.has("value_id_modale")) {
            Log.i(TAG, "data form a id modal");
            String value_id_modale = mymodel_json.StrIsInObj(DATAform, "value_id_modale");
            Log.i(TAG, "get_id_page_modal xcf2 : " + value_id_modale);
            if (!value_id_modale.equals("")) {
                get_id_page_modal = value_id_modale;
            }
        } else {
            Log.i(TAG, "data form a pas id modal");
        }

        Log.v(TAG, "get_id_page_modal xcf3 : " + get_id_page_modal);
        Log.v(TAG, "DataJson xc1 : " + DataJson);
        Log.v(TAG, "DATAform xc1 : " + DATAform);
        Log.v(TAG, "tpl_table_name : " + tpl_table_name);
        // rechupere type modale
        String value_type = mymodel_json.StrIsInObj(DATAform, "value_type");
        // DEFINITION INTERFACE
        rootView = inflater.inflate(R.layout.modal_fragment_content_widget, container, false);
        ImageView imgViewIcon = rootView.findViewById(R.id.ImgIcon);
        ImageView ButtonClear = rootView.findViewById(R.id.button_clear);
        listView = rootView.findViewById(R.id.listView);
        mScrollView = rootView.findViewById(R.id.scrollView);
        linearlayoutParent = rootView.findViewById(R.id.linearlayoutParentxxxx2);
        Log.v(TAG, "linearlayoutParentxxxx2 test : " + linearlayoutParent);
        setup_modal();
        find_config_modale();
        View SearchInputFrame = rootView.findViewById(R.id.SearchInputFrame);
        // Hidden for now; hide_search_input in onResume decides whether the search frame is shown.
        SearchInputFrame.setVisibility(View.GONE);
        EditTextSearch = (EditText) rootView.findViewById(R.id.SearchInput);
        mymodel_style.apply_input_bg(mAct, EditTextSearch);

        Log.v(TAG, "value_type : " + value_type);
        // A form whose value_type is "integer" gets a numeric keyboard for the search input.
        if (value_type.equals("integer")) {
            Log.v(TAG, "passe clavier en saisie numérique");
            EditTextSearch.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        // The focus and keyboard request is posted to run 500 ms later, after onCreateView has
        // returned its view, and only when the search input is visible at this point.
        boolean is_visible = mymodel_gui.TextIsVisible(EditTextSearch);
        if (is_visible) {
            Handler handler = new Handler();
            final Runnable r = new Runnable() {
                public void run() {
                    Log.i(TAG, "affiche keyboard pour champ input");
                    try {
                        Log.v(TAG, "requestFocus ... ");
                        EditTextSearch.requestFocus();
                        InputMethodManager imm = (InputMethodManager) mAct.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(EditTextSearch, InputMethodManager.SHOW_IMPLICIT);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            handler.postDelayed(r, 500);
        }

        // Hidden until onResume knows whether there is intro text to show.
        mScrollView.setVisibility(View.GONE);
        // CHARGE CONTENU ELEMENT
        mymodel_image.LoadGuiImageView(mAct, "btn_close", ButtonClear);
        Log.v(TAG, "charge ImgIcon modale x1 , id_icon : " + id_icon);
        // For either of two specific icon ids, the icon is stretched to full width and 240 px high
        // and voice input starts right away; every other non-empty id only loads the image.
        if (!id_icon.equals("")) {
            if (id_icon.equals("kE56xHFR")
                    || id_icon.equals("byV5lqMV")) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imgViewIcon.getLayoutParams();
                params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                params.height = 240;
                imgViewIcon.setLayoutParams(params);
                // AJOUT MICRO AUTOMATIQUE
                StartSpeachReco();

            }
            mymodel_image.LoadGuiImageView(mAct, id_icon, imgViewIcon);
        }

        // The screen width is read once here and used to centre the modal when the search field
        // gains focus.
        Display display = mAct.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width_screen = size.x;
        EditTextSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Log.d(TAG, "onFocusChange start");
                    // Left offset that centres the modal, e.g. screen width 1080 and width_modal
                    // 800 give 540 - 400 = 140.
                    final int pos_scroll_x = (width_screen / 2) - (gui_spinner.width_modal / 2);
                    Handler handlerx = new Handler();
                    final Runnable rx = new Runnable() {
                        public void run() {
                            // layout_general is looked up in the activity first, then in this
                            // fragment's view; if neither has it, no broadcast is sent.
                            RelativeLayout mLayout_general2 = mAct.findViewById(R.id.layout_general);
                            if (mLayout_general2 == null) {
                                Log.i(TAG, "cherche dans rootView layout_general");
                                mLayout_general2 = rootView.findViewById(R.id.layout_general);
                            }
                            if (mLayout_general2 != null) {
                                Log.i(TAG, "a trouve mLayout_general2");
                                int h2_mLayout_general = mLayout_general2.getHeight();
                                Log.v(TAG, "h2_mLayout_general : " + h2_mLayout_general);
                                try {
                                    JSONObject jsonObj = new JSONObject();
                                    // Asks the broadcast_modal listener to move the modal to x =
                                    // pos_scroll_x, y = 0, with its width from gui_spinner and its
                                    // height as measured after the 500 ms delay.
                                    mymodel_json.PutStrInObj(jsonObj, "broadcast_name", "broadcast_modal");
                                    mymodel_json.PutStrInObj(jsonObj, "function_name", "change_pos");
                                    mymodel_json.PutStrInObj(jsonObj, "x_pos", "" + pos_scroll_x);
                                    mymodel_json.PutStrInObj(jsonObj, "y_pos", "" + "0");
                                    mymodel_json.PutStrInObj(jsonObj, "width_modal", "" + gui_spinner.width_modal);
                                    mymodel_json.PutStrInObj(jsonObj, "height_modal", "" + h2_mLayout_general);

                                    mymodel_broadcast.send_broadcast_obj(mAct, jsonObj);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Log.i(TAG, "a  PAS trouve mLayout_general2");
                            }
                        }
                    };
                    handlerx.postDelayed(rx, 500);
                } else {
                    Log.d(TAG, "lost focus");
                }
            }
        });

        // Empties the search text; any filtering hooked to the field through
        // FragmentModalFct.EnableTextListener then reacts to the new text.
        ButtonClear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d(TAG, "lost focus");
                EditTextSearch.setText("");
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view,
                                                                    int position, long id) {
                                                // find primary_key and put -> idx pref

                                                tpl_table_name = mymodel_json.StrIsInObj(DATAform, "db");
                                                // Click flow: read the row at this position in
                                                // MyResult, hide the keyboard, work out the key
                                                // value and label, broadcast them, then drill into a
                                                // child table or close the modal.
                                                Log.d(TAG, "onItemClick ... " + id + " / " + position + " -> tpl_table_name => " + tpl_table_name + " ->" + DATAform);
                                                Log.d(TAG, "MyResultBase x2 : " + MyResultBase);
                                                Log.d(TAG, "MyResult x2 : " + MyResult);
                                                JSONObject data_clicked = mymodel_json.ObjIsInArrayIndex(MyResult, position);
                                                Log.d(TAG, "data_clicked x2 : " + data_clicked);
                                                mymodel_hardware.keyboardHideGen(mAct);
                                                mymodel_hardware.keyboardHideGen2(mAct);
                                                // The primary-key lookup uses the table name without
                                                // "_data", e.g. "orders_data" becomes "orders",
                                                // while the title-key lookup below keeps the full
                                                // tpl_table_name.
                                                String table_name = mymodel_string.StrReplace(tpl_table_name, "_data", "");
                                                String id_primary_name = mymodel_json.find_primary_key_name(mContext, table_name);
                                                Log.d(TAG, "id_primary_name : " + id_primary_name);
                                                JSONObject clicked_element = mymodel_json.ObjIsInArrayIndex(MyResult, position);
                                                Log.d(TAG, "clicked_element modale : " + clicked_element);
                                                String change_value = mymodel_json.StrIsInObj(clicked_element, id_primary_name);
                                                String title_primary_name = mymodel_json.find_title_key_name(mContext, tpl_table_name);
                                                Log.d(TAG, "title_primary_name  xx ssd1 : " + title_primary_name);
                                                // TEXT DE LA LISTE EN FONCTION TYPE, PEUT ETRE AMELIORER
                                                String label_element = mymodel_formX.CreateBestValueTitle(mContext, DATAform, tpl_table_name, "", clicked_element);
                                                // The label comes from CreateBestValueTitle; only
                                                // when that returns empty is the row's title-key
                                                // column used.
                                                if (label_element.equals("")) {
                                                    label_element = mymodel_json.StrIsInObj(clicked_element, title_primary_name);
                                                    Log.d(TAG, "label_element  methode 2 : " + label_element);
                                                }
                                                // _______________________________________________________________________________________
                                                // cherche id broadcast actif
                                                String get_broadcast_name = mymodel_pref.get_my_value_string_preference(mAct, "id_modal");
                                                // The receiver of the choice is named in the
                                                // "id_modal" preference; "generic_act" is used when
                                                // none is stored.
                                                Log.d(TAG, "valeur de get_id_modal x5 : " + get_broadcast_name);
                                                if (get_broadcast_name.equals("")) {
                                                    get_broadcast_name = "generic_act";
                                                }
                                                Log.d(TAG, "get_broadcast_name : " + get_broadcast_name);
                                                String change_key = mymodel_json.StrIsInObj(DATAform, "name");
                                                Log.d(TAG, "change_key xmodal : " + change_key);
                                                Log.d(TAG, "change_value xmodal : " + change_value);
                                                Log.d(TAG, "change_value_label xmodal : " + label_element);
                                                Log.d(TAG, "get_broadcast_name xmodal : " + get_broadcast_name);
                                                // The callback name comes from the template, with
                                                // "CalcFormAndChangeValue" as the default; a row
                                                // that has its own function_name overrides both.
                                                String function_name = mymodel_json.StrIsInObj(DataTpl, "list_click_function_name");
                                                if (function_name.equals("")) {
                                                    function_name = "CalcFormAndChangeValue";
                                                }

                                                JSONObject jsonObj = new JSONObject();
                                                if (clicked_element.has("function_name")) {
                                                    function_name = mymodel_json.StrIsInObj(clicked_element, "function_name");
                                                    Log.d(TAG, "clicked_element a nom de fonction : " + function_name);
                                                    // When the row names its own function, the row
                                                    // object becomes the payload, so its own keys travel
                                                    // with the broadcast alongside the keys added below.
                                                    jsonObj = clicked_element;
                                                }

                                                Log.d(TAG, "function_list : " + function_name);
                                                Log.d(TAG, "label_element : " + label_element);
                                                Log.d(TAG, "change_key : " + change_key);
                                                Log.d(TAG, "change_value : " + change_value);
                                                // The chosen value is also stored under "post" plus
                                                // the field name, e.g. field "city" gives the key
                                                // "postcity".
                                                mymodel_pref.put_my_value_string_preference(mContext, "post" + change_key, change_value);
                                                mymodel_json.PutStrInObj(jsonObj, "broadcast_name", get_broadcast_name);
                                                mymodel_json.PutStrInObj(jsonObj, "function_name", function_name);
                                                mymodel_json.PutStrInObj(jsonObj, "change_type", "8");
                                                mymodel_json.PutStrInObj(jsonObj, "change_key", change_key);
                                                mymodel_json.PutStrInObj(jsonObj, "change_value", change_value);
                                                mymodel_json.PutStrInObj(jsonObj, "change_value_label", label_element);
                                                mymodel_json.PutStrInObj(jsonObj, "data_tpl", "" + DataTpl);
                                                mymodel_json.PutStrInObj(jsonObj, "test_data", "" + test_data);
                                                // The receiver gets the field name, key value,
                                                // label, template and clicked row, so it can update
                                                // the field that opened the modal.
                                                mymodel_json.PutStrInObj(jsonObj, "id_modale", get_id_page_modal);
                                                mymodel_json.PutStrInObj(jsonObj, "data_clicked", "" + data_clicked);
                                                Log.d(TAG, "envoi broadcast => " + get_broadcast_name);
                                                mymodel_broadcast.send_broadcast_obj(mContext, jsonObj);
                                                // passer aux enfants !
                                                Log.d(TAG, "tpl_table_name : " + tpl_table_name);
                                                // Child level naming: e.g. tpl_table_name "cat"
                                                // gives "cat_CHILDREN".
                                                String tpl_table_name_children = tpl_table_name + "_CHILDREN";
                                                Log.d(TAG, "tpl_table_name children : " + tpl_table_name_children);
                                                // check si existe table construit dataform portant l'id du dataform et pour referencer tous les enfants de la table dataform
                                                Boolean tbl_exist = mymodel_sqlite.check_tbl_exist(mContext, tpl_table_name);
                                                // When the table exists, the parent template's
                                                // "_form" table is searched for the row whose db is
                                                // the children name, e.g. parent "shop" searches
                                                // "shop_form" for db == "cat_CHILDREN".
                                                if (tbl_exist) {
                                                    Log.d(TAG, "passer aux enfants x3 " + tpl_table_name_children + " ... ");
                                                    String tpl_table_name_parent = mymodel_pref.get_my_value_string_preference(mContext, "tpl_table_name");
                                                    JSONObject DATAformTest = mymodel_json.get_tbl_json(mContext, tpl_table_name_parent + "_form", "db", tpl_table_name_children, "", "");
                                                    String id_form = mymodel_json.StrIsInObj(DATAformTest, "id");
                                                    Log.d(TAG, "DATAformTest ? : " + DATAformTest);

                                                    // A matching child form replaces DATAform and the
                                                    // table name, and the clicked key becomes id_parent,
                                                    // so CalcData rebuilds the list as the children of
                                                    // that row; with no match the modal closes.
                                                    if (!id_form.equals("")) {
                                                        DATAform = DATAformTest;
                                                        tpl_table_name = tpl_table_name_children;
                                                        id_parent = change_value;
                                                        Log.d(TAG, "id_form pas vide donc rafraichit liste");
                                                        CalcData();
                                                    } else {
                                                        Log.e(TAG, "id_form vide arrêt ....");
                                                        RemovePopup();

                                                    }
                                                } else {
                                                    Log.d(TAG, "Fini donc enleve modale");
                                                    RemovePopup();
                                                }

                                            }
                                        }

        );

        return rootView;
    }

    /**
     * Re-reads the form, clears id_parent so the list starts at the top level, and, while the
     * modal is shown, registers the receiver, rebuilds the list and loads the intro text, title
     * and widgets. setUserVisibleHint also calls it.
     */
    public void onResume() {
        super.onResume();
        get_lg_user = mymodel_locale.get_lg_user(mAct = getActivity());
        id_parent = "";
        DATAform = mymodel_json.StrToObject(mymodel_pref.get_my_value_string_preference(mAct, "DATAform"));
        find_config_modale();
        if (IsShowed) {

            // Each showing starts with an empty ResultOtherForm for the receiver to fill.
            ResultOtherForm = mymodel_json.new_obj();
            // ADD BROADCAST
            mymodel_pref.put_my_value_string_preference(mContext, "current_broadcast_name", broadcast_name);
            // Registration is paired with remove_broadcast in onPause, onDestroyView, onDetach and
            // the receiver itself.
            Log.i(TAG, "create_broadcast FragmentModal : " + broadcast_name);
            mymodel_broadcast.create_broadcast(mAct, broadcast_name, mMessageReceiver);
            // Stores the table name on the DataTpl object held at this point; the
            // find_config_modale call right after loads DataTpl again from the MODALE table.
            mymodel_json.PutStrInObj(DataTpl, "table_name", tpl_table_name);
            find_config_modale();

            // Decides whether the search frame is shown before the list is built.
            hide_search_input();

            // LANCER CONSTRUCTION LISTE
            CalcData();

            // LOAD GUIS
            String title_table = mymodel_json.StrIsInObj(DATAform, "title_" + get_lg_user);
            // The title falls back from the localized key to the plain "title" key; title_table
            // keeps the localized value only, for the {{label_tbl_name}} substitution below.
            String title_field = mymodel_json.StrIsInObj(DATAform, "title_" + get_lg_user);
            if (title_field.equals("")) {
                title_field = mymodel_json.StrIsInObj(DATAform, "title");
            }
            // Intro text: localized key first, then "text", then placeholder replacement and
            // unescaping.
            String text_field = mymodel_json.StrIsInObj(DATAform, "text_" + get_lg_user);
            if (text_field.equals("")) {
                text_field = mymodel_json.StrIsInObj(DATAform, "text");
            }
            // REMPLACE STR PAR VALEUR
            text_field = mymodel_string.replace_str_with_value(mAct, text_field, false);
            text_field = mymodel_string.unescape(text_field);
            // option chargement simple
            JSONObject JsonOptiones = new JSONObject();
            // Options for the intro TextView: no background, full width, 200 high, with a fixed
            // stylesheet id.
            mymodel_json.PutStrInObj(JsonOptiones, "background_color", "");
            mymodel_json.PutStrInObj(JsonOptiones, "text_fr", text_field);
            mymodel_json.PutStrInObj(JsonOptiones, "_id_stylesheet", "jXN3yNCE");
            mymodel_json.PutStrInObj(JsonOptiones, "width_frame", "MATCH_PARENT");
            mymodel_json.PutStrInObj(JsonOptiones, "height_frame", "200");
            mymodel_json.PutStrInObj(JsonOptiones, "text_value", text_field);
            // AFFICHE TEXT OU PAS
            mScrollView.removeAllViews();
            // The scroll view is emptied before each showing, so repeated resumes do not stack
            // intro TextViews; with no text it stays hidden.
            mScrollView.setVisibility(View.VISIBLE);
            if (!text_field.equals("")) {
                TextView textviewGuiObj = mymodel_gui.create_textview_cfg2(mAct, JsonOptiones);
                mScrollView.addView(textviewGuiObj);
            } else {
                mScrollView.setVisibility(View.GONE);
            }
            // PROCESS VARIABLES DYNAMIQUES POUR LABEL
            title_field = mymodel_string.string_replace(title_field, "{{label_tbl_name}}", title_table);
            // Title after replacing {{label_tbl_name}} with the localized table title.
            mymodel_form.change_value_title_dynamic(mAct, rootView, title_field);


            // ___________________________________________________________________________________________
            // GUI WIDGET START
            // ___________________________________________________________________________________________

            Log.v(TAG, "start widget création affichage selon config");
            Log.v(TAG, "linearlayoutParent : " + linearlayoutParent);
            // LORS DU PREMIER BROADCAST VALEUR
            JSONObject string_to_send = mymodel_json.new_obj();
            mymodel_json.PutStrInObj(string_to_send, "_id_page", get_id_page_modal);
            mymodel_json.PutStrInObj(string_to_send, "id_select", "");
            // LANCE WIDGET
            mymodel_widget.load_widget(mAct, string_to_send, linearlayoutParent, 0);

        }

    }

    /**
     * Starts free-form speech recognition in the device default locale. It keeps a reference in
     * speechRecognizer so onDestroyView can destroy it.
     */
    private void StartSpeachReco() {
        // BLOC RECO VOCALE
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(mAct);
        // Intent built once and reused for the first startListening and for each restart in
        // onResults.
        Intent speechRecognizerIntent = new Intent(
                RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        speechRecognizerIntent.putExtra(
                RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

        // Given an hint to the recognizer about what the user is going to say
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,
                Locale.getDefault());

        speechRecognizer.setRecognitionListener(new RecognitionListener() {

            @Override
            public void onResults(Bundle results) {
                // We get the possible results from the received bundle.
                ArrayList<String> result = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                // Uses the first candidate, which Android ranks as the most likely match.
                String text = result.get(0);
                text = text + "";
                Log.d(TAG, "data recognized : " + text);
                // The phrase check is a substring test on that candidate, so any sentence
                // containing the photo phrase opens the camera activity instead of sending text.
                Boolean found_word = mymodel_string.ifstringcontains(text, "prendre une photo");
                mymodel_string.ifstringcontains(text, "voir la prochaine mission");
                if (found_word) {
                    // start camera activity
                    Intent i = new Intent(mAct, MainCamActivity.class);
                    startActivity(i);
                } else {
                    // Every other phrase is broadcast to generic_act as SendSpeechToText with the
                    // recognized text, and the modal is closed before listening restarts.
                    Log.v(TAG, "pas commande photo -> SendSpeechToText");
                    speechRecognizer.stopListening();
                    JSONObject jsonObj = new JSONObject();

                    mymodel_json.PutStrInObj(jsonObj, "broadcast_name", "generic_act");
                    mymodel_json.PutStrInObj(jsonObj, "function_name", "SendSpeechToText");
                    mymodel_json.PutStrInObj(jsonObj, "text_received", text);

                    mymodel_broadcast.send_broadcast_obj(mAct, jsonObj);
                    RemovePopup();

                    mymodel_string.StrToColor("#000000");

                    // Listening restarts after every result that is not a photo command, so
                    // recognition keeps going until the view is destroyed.
                    speechRecognizer.startListening(speechRecognizerIntent);

                }
            }

            @Override
            public void onBeginningOfSpeech() {
                Log.d(TAG, "onBeginningOfSpeech");

            }


            @Override
            public void onReadyForSpeech(Bundle params) {
                Log.d(TAG, "onReadyForSpeech");

            }

            @Override
            public void onPartialResults(Bundle partialResults) {
            }

            // Errors are ignored, so after an error recognition stays stopped until the view is
            // created again.
            @Override
            public void onError(int error) {
            }

            @Override
            public void onEndOfSpeech() {
                Log.d(TAG, "onEndOfSpeech");

            }

            @Override
            public void onEvent(int eventType, Bundle arg1) {

            }

            @Override
            public void onRmsChanged(float rmsdB) {

            }

            @Override
            public void onBufferReceived(byte[] buffer) {

            }

        });
        speechRecognizer.startListening(speechRecognizerIntent);
    }

    /**
     * Closes the modal: MyResultBase is dropped, broadcast_modal is asked to run modal_cancel, and
     * IsShowed is cleared so a later onResume does not rebuild the list.
     */
    private void RemovePopup() {
        Log.d(TAG, "RemovePopup start");
        MyResultBase = null;
        JSONObject jsonObj = new JSONObject();
        mymodel_json.PutStrInObj(jsonObj, "broadcast_name", "broadcast_modal");
        mymodel_json.PutStrInObj(jsonObj, "function_name", "modal_cancel");
        mymodel_broadcast.send_broadcast_obj(mAct, jsonObj);
        IsShowed = false;
    }

    /**
     * Records this modal's broadcast name as current in preferences once the view exists.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mymodel_pref.put_my_value_string_preference(mContext, "current_broadcast_name", broadcast_name);
        // Get the view.
        View rootView = getView();
        // When clicking outside EditText, this gives focus to rootView,
        // so that the EditText doesn't keep focus once clicked outside.
        rootView.setFocusableInTouchMode(true);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * When the fragment becomes visible after it is already resumed, onResume is run again so the
     * list and widgets are rebuilt.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }

    /**
     * Resolves the modal page id, then loads its template into rootView. The order is the current
     * id, then DATAform's value_id_modale, then a modale row keyed by DATAform's id ("modalother"
     * if list_add_other is set), then "modallist" or "modalother". A DATAform with one particular
     * type id always ends as "modallistcheckbox".
     */
    private void find_config_modale() {
        Log.v(TAG, "find_config_modale id modale start");
        Log.v(TAG, "get_id_page_modal : " + get_id_page_modal);

        if (get_id_page_modal.equals("")) {
            get_id_page_modal = mymodel_json.StrIsInObj(DATAform, "value_id_modale");
        }
        // priorité id sinon chercher table modale avec clé _id=form ou parent
        if (get_id_page_modal.equals("")) {
            // table auto associée
            String id_test_modale = mymodel_json.StrIsInObj(DATAform, "id");
            // Only reached when both earlier sources are empty; the modale row whose id equals the
            // form's id gives the page id.
            Log.v(TAG, "get_id_page_modal  DATAform ? : " + id_test_modale);
            test_data = mymodel_sqlite.get_tbl_sqlite(mContext, "modale", "id", id_test_modale, "", "");
            Log.v(TAG, "test_data modale ? : " + test_data);
            String id_test_modale_by_table_name = mymodel_json.StrIsInObj(test_data, "id");
            if (!id_test_modale_by_table_name.equals("")) {
                get_id_page_modal = id_test_modale_by_table_name;
                Log.v(TAG, "prend id_test_modale par clé 'id' : " + get_id_page_modal);
                if (!mymodel_json.StrIsInObj(DATAform, "list_add_other").equals("")) {
                    get_id_page_modal = "modalother";

                }
            } else {
                Log.v(TAG, "prend pas id_test_modale par clé 'id' : " + get_id_page_modal);
            }

        }
        // si modale est d'un autre type
        if (get_id_page_modal.equals("")) {

            String list_add_other = mymodel_json.StrIsInObj(DATAform, "list_add_other");
            Log.v(TAG, "list_add_other x1 : " + list_add_other);
            // Default page: with no list_add_other the result is "modallist", for example.
            get_id_page_modal = "modallist";
            if (!list_add_other.equals("")) {
                get_id_page_modal = "modalother";
            }
            Log.v(TAG, "pas de get_id_page_modal prend par défaut : " + get_id_page_modal);
        }
        // priorité id puis type
        Log.v(TAG, "voir si liste avec checkbox pour changer bouton bas : " + DATAform);
        String value_type = mymodel_json.StrIsInObj(DATAform, "type");
        if (value_type.equals("CnQN84bI")) {
            Log.v(TAG, "type modal list checkbox");
            get_id_page_modal = "modallistcheckbox";
        }
        String get_id_page = get_id_page_modal;

        DataTpl = mymodel_sqlite.get_tbl_sqlite(mAct, "MODALE", "id", get_id_page, "", "");
        // The icon id is read before the null check below.
        id_icon = mymodel_json.StrIsInObj(DataTpl, "icon");

        // With no MODALE row, the template is loaded by id through TplLoad; otherwise the row
        // found is applied to rootView.
        if (DataTpl == null) {
            Log.e(TAG, "data_tpl null");
            DataTpl = mymodel_tpl.TplLoad(mAct, get_id_page, rootView);
        } else {
            mymodel_tpl.TplLoadObj(mAct, DataTpl, rootView);
        }
        // process back color avant tout visibilité
        String background_color = mymodel_json.StrIsInObj(DataTpl, "background_color");

        // A non-empty background_color from the template is parsed and applied to the whole view.
        if (!background_color.equals("")) {
            int color = mymodel_string.StrToColor(background_color);
            rootView.setBackgroundColor(color);
        }

    }

    /**
     * Unregisters the receiver on every pause, so broadcasts reach it only between onResume and
     * onPause.
     */
    public void onPause() {
        Log.i(TAG, "onPause of FRAGMENT ");
        super.onPause();
        mymodel_broadcast.remove_broadcast(mAct, broadcast_name, mMessageReceiver);
    }

    // RECEPTION ORDRES MODALES
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        // Reloads DATAform, takes value_id_modale as the page id (possibly empty) and hands the
        // intent extras and current state to FragmentBroadcastWidget.SwitchBroadcast. A true
        // result unregisters this receiver and marks the modal as not shown.
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v(TAG, "BroadcastReceiver start");
            // CHARGE CONFIG POUR DATAJSON et JSONARRAY

            String DATAformStr = mymodel_pref.get_my_value_string_preference(mAct, "DATAform");
            DATAform = mymodel_json.StrToObject(DATAformStr);

            Bundle b = intent.getExtras();
            String value_id_modale = mymodel_json.StrIsInObj(DATAform, "value_id_modale");
            get_id_page_modal = value_id_modale;

            Log.v(TAG, "get_id_page_modal : " + get_id_page_modal);
            Boolean must_unregister = FragmentBroadcastWidget.SwitchBroadcast(mAct, get_id_page_modal, rootView, linearlayoutParent, b, DATAform, ResultOtherForm, MyResult, DataTpl);
            if (must_unregister) {
                Log.v(TAG, "must_unregister activé");
                Log.v(TAG, "remove_broadcast : " + broadcast_name);
                mymodel_broadcast.remove_broadcast(mAct, broadcast_name, this);
                IsShowed = false;
            }
        }
    };

    /**
     * Releases the recognizer, if one was started, and unregisters the receiver when the view goes
     * away.
     */
    public void onDestroyView() {
        Log.i(TAG, "onDestroyView fragmentmodal");
        super.onDestroyView();
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
            speechRecognizer = null;
        }
        mymodel_broadcast.remove_broadcast(mAct, broadcast_name, mMessageReceiver);
    }

    /**
     * Builds the list rows for a form config; BigCalcul calls it on a background thread. It also
     * sets the static db_type and db_field, and on the custom-query path tpl_table_name and
     * DataJson. A db_type other than "json" or "mysql" returns the empty array created first.
     */
    public static JSONArray ConstructList(Activity activity, JSONObject DATAform) {
        Log.i(TAG, "ConstructList spinner start => " + DATAform + " ");
        JSONArray MyResult = mymodel_json.new_array();
        String req_list = mymodel_json.StrIsInObj(DATAform, "req_list");
        db_type = mymodel_json.StrIsInObj(DATAform, "db_type");
        db_field = mymodel_json.StrIsInObj(DATAform, "db");
        String id_field = mymodel_json.StrIsInObj(DATAform, "id");
        String list_filter_name = mymodel_json.StrIsInObj(DATAform, "list_filter_name");
        String list_filter_value = mymodel_json.StrIsInObj(DATAform, "list_filter_value");
        if (db_type.equals("")) {
            Log.e(TAG, "db_type vide donc arrete ! ");
        }
        // ________________________________________________________________________________________
        // SURCHARGE FILTRE SI PARENT ID EN FONCTION ID_PARENT SELECTION
        // ________________________________________________________________________________________
        // SI SPINNER PARENT
        if (!id_parent.equals("")) {
            // Drill-down overrides any configured filter, so only rows whose id_rel equals the
            // parent key are listed.
            Log.i(TAG, "filtre par id parent " + id_parent + " ... ");
            list_filter_name = "id_rel";
            list_filter_value = id_parent;
        }

        if (db_type.equals("json")) {
            Log.i(TAG, "de type JSON ");
            Log.i(TAG, "db_field ? => " + db_field + " ");
            // For "json" sources the form's db name plus ".json" names the file, e.g. "cat"
            // becomes "cat.json".
            db_field = db_field + ".json";
            MyResult = mymodel_json.get_tbl_liste_json(activity, db_field, list_filter_name, list_filter_value, "", "");
            Log.i(TAG, "MyResult => " + FragmentModalWidget.MyResult + " ");

        }
        if (db_type.equals("mysql")) {
            Log.i(TAG, "switch id_field => " + id_field + " ");
            // The switch has only a default branch, so every id_field takes the same SQLite path.
            switch (id_field) {
                default:
                    Log.i(TAG, "default ok");
                    String value_db_form = db_field + "_form";
                    String delete_field_key = "deleted_on";
                    // Si la liste à masqué les suppression ciblé juste la clé deleted_on
                    JSONObject deleted_on_form = mymodel_json.get_tbl_json(activity, value_db_form, "name", delete_field_key, "", "");
                    // The table's "_form" table is checked for a field named deleted_on; a missing
                    // row is treated as an empty object, which sends the query down the plain
                    // branch.
                    if (deleted_on_form == null) {
                        deleted_on_form = new JSONObject();
                    }
                    Log.i(TAG, "deleted_on_form de " + db_field + " ? " + deleted_on_form);
                    if (!deleted_on_form.has("name")) {
                        // Without deleted_on the filtered table list is fetched first, and a
                        // non-empty req_list then replaces it with a raw query built after
                        // placeholder replacement (flag true).
                        MyResult = mymodel_sqlite.get_tbl_liste_sqlite_json(activity, db_field, list_filter_name, list_filter_value, "", "", "");
                        Log.v(TAG, "db_field test");
                        if (!req_list.equals("")) {
                            Log.v(TAG, "Utilisation de req_list base : " + req_list);
                            String req_list_content = mymodel_string.replace_str_with_value(activity, req_list, true);
                            Log.v(TAG, "Utilisation de req_list : " + req_list_content);
                            MyResult = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(activity, req_list_content);
                        }
                    } else {
                        Log.i(TAG, "deleted_on_form  a clé pos");
                        // Filters are joined with "|": name "id_rel" and value "42" become
                        // "id_rel|deleted_on" and "42|\"\"". With no filter the name is just
                        // "deleted_on" and the value stays empty.
                        String list_filter_name_field = "";
                        if (list_filter_name.equals("")) {
                            list_filter_name_field = delete_field_key;
                        } else {
                            list_filter_name_field = list_filter_name + "|" + delete_field_key;
                        }

                        String list_filter_value_field = "";
                        if (list_filter_value.equals("")) {
                            list_filter_value_field = "";
                        } else {
                            list_filter_value_field = list_filter_value + "|" + "\"\"";
                        }
                        Log.v(TAG, "list_filter_name_field : " + list_filter_name_field);
                        Log.v(TAG, "list_filter_value_field : " + list_filter_value_field);
                        Log.v(TAG, "req_list X1 : " + req_list);
                        Log.v(TAG, "DATAform X1 : " + DATAform);

                        String list_order_name_field = "";
                        Log.v(TAG, "list_order_name_field X1 : " + list_order_name_field);
                        MyResult = mymodel_sqlite.get_tbl_liste_sqlite_json(activity, db_field, list_filter_name_field, list_filter_value_field, "", "", "");
                        // REQUETE PERSONNALISE UTILISATION TPL
                        if (!req_list.equals("")) {
                            // The custom query takes its placeholder values from the ObjectTmp
                            // preference of the parent template table; ObjToKeyValuePref puts them
                            // into preferences before replace_str_with_value (flag false) and
                            // auto_protect build the raw SQL.
                            tpl_table_name = mymodel_pref.get_my_value_string_preference(activity, "tpl_table_name");
                            Log.i(TAG, "RECUP VERSION DE OBJECT TMP GT : " + tpl_table_name);
                            String key_pref = "ObjectTmp" + tpl_table_name;
                            Log.i(TAG, "valeur de key_pref :" + key_pref);
                            String DataJsonStr = mymodel_pref.get_my_value_string_preference(activity, key_pref);
                            Log.i(TAG, "DataJsonStr dans pref :" + DataJsonStr);
                            DataJson = mymodel_json.StrToObject(DataJsonStr);
                            Log.i(TAG, "DataJson REC :" + DataJson);
                            Log.v(TAG, "Utilisation de req_list 1 : " + req_list);
                            Log.v(TAG, "DataJson 1 : " + DataJson);

                            mymodel_pref.ObjToKeyValuePref(activity, DataJson);
                            String req_list_content_cond = mymodel_string.replace_str_with_value(activity, req_list, false);
                            req_list_content_cond = mymodel_sqlite.auto_protect(req_list_content_cond);
                            req_list = req_list_content_cond;
                            Log.v(TAG, "req_list end 1 : " + req_list);
                            Log.v(TAG, "Utilisation de req_list 2 (mod) -> id_field : " + id_field + " : " + req_list);
                            MyResult = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(activity, req_list);
                        }
                    }
                    break;
            }
        }
        Log.v(TAG, "count_MyResultBase ? => " + mymodel_json.LengthJSonArray(MyResult));
        Log.v(TAG, "MyResultBase ? => " + MyResult);
        // The caller stores this array in MyResult, and the adapter and click positions index into
        // it.
        return MyResult;
    }

    /**
     * Unregisters the receiver here as well, so no registration remains after detach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mymodel_broadcast.remove_broadcast(mAct, broadcast_name, mMessageReceiver);
    }

    /**
     * Makes rootView consume the back key's key-down, detaches it from any parent it has, and pops
     * every entry of the activity's android.app FragmentManager back stack.
     */
    private void setup_modal() {
        if (rootView != null) {

            // set the OnKeyListener to the view now
            rootView.setOnKeyListener(new View.OnKeyListener() {
                // Returning true for a back key-down consumes it; any other key or action returns
                // false and is passed on.
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    Log.v(TAG, "onKey : " + keyCode);
                    final int action = event.getAction();
                    if (action == KeyEvent.ACTION_DOWN) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_BACK:
                                Log.v(TAG, "rootView KEYCODE_BACK : " + rootView);
                                return true;
                        }
                    }
                    return false;
                }
            });
            // A view that still has a parent cannot be added elsewhere, so it is removed from that
            // parent first.
            ViewGroup parentViewGroup = (ViewGroup) rootView.getParent();
            if (parentViewGroup != null) parentViewGroup.removeView(rootView);
        } else Log.e(TAG, "rootview existe pas");
        // delete all backstack fragments
        int fragmentCount = mAct.getFragmentManager().getBackStackEntryCount();
        // The count is read once and that many immediate pops follow, which empties the back stack
        // of that manager.
        if (fragmentCount > 0) {
            for (int i = 0; i < fragmentCount; i++) {
                mAct.getFragmentManager().popBackStackImmediate();
            }
        }
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Log.v(TAG, "onKey : " + keyCode);
                final int action = event.getAction();
                if (action == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            Log.v(TAG, "rootView KEYCODE_BACK : " + rootView);
                            return true;
                    }
                }
                return false;
            }
        });

    }

    /**
     * Starts a fresh BigCalcul for each rebuild, because an AsyncTask instance can run only once;
     * a failure to start is logged and the list stays as it was.
     */
    private void CalcData() {
        Log.d(TAG, "CalcData START x1");
        BigCalcul bigcalcul = new BigCalcul(mAct);
        try {
            bigcalcul.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when db_field is empty. Otherwise it strips "_data.json" and "_data" from the
     * static db_field in place, e.g. "cat_data.json" becomes "cat" and the form table "cat_form",
     * and returns a new empty JSONArray that the adapter receives as its field list.
     */
    public static JSONArray prepare_form(Context ctx) {
        // cherche cles _form du dataform
        Log.v(TAG, "prepare_form start, db_field : " + db_field);
        if(db_field.equals("")){
            return null;
        }
        db_field = mymodel_string.string_replace(db_field, "_data.json", "");
        db_field = mymodel_string.string_replace(db_field, "_data", "");
        String DATAformTableStr = db_field + "_form";
        Log.v(TAG, "DATAformTableStr modale db_field : " + db_field);
        String list_selected_field = mymodel_json.StrIsInObj(DataTpl, "list_selected_field");

        String title_field = mymodel_json.StrIsInObj(DATAform, "title_field");
        JSONArray arr_field_out;
        if (!title_field.equals("")) {
            Log.v(TAG, "title_fieldX pas egal vide 111 : " + title_field);
        } else {
            // regarde si clé title_key est configuré dans table
            JSONObject obj_title = mymodel_json.get_tbl_json(ctx, DATAformTableStr, "title_key", "true", "", "");
            // Without a title_field in DATAform, the form table row marked title_key=true gives
            // the title column, else "title_fr".
            Log.v(TAG, "obj_title : " + obj_title);
            String id_title = mymodel_json.StrIsInObj(obj_title, "id");
            Log.v(TAG, "title_fieldX 111 est titre : " + title_field);
            if (id_title.equals("")) {
                id_title = "title_fr";
            }
            list_selected_field = "[\"" + id_title + "\"]";
            Log.v(TAG, "list_selected_field titre : " + list_selected_field);

        }
        arr_field_out = new JSONArray();
        return arr_field_out;
    }

    private void hide_search_input() {
        Log.v(TAG, "hide_search_input start");
        // cacher la zone pour si l'on ne veut pas l'input de recherche
        String hide_search_input = mymodel_json.StrIsInObj(DataTpl, "hide_search_input");
        // A missing template falls back to DataJson's hide_search_input; only the exact string
        // "true" keeps the frame hidden.
        if (DataTpl == null) {
            hide_search_input = mymodel_json.StrIsInObj(DataJson, "hide_search_input");
        }
        View SearchInputFrame = rootView.findViewById(R.id.SearchInputFrame);
        try {
            SearchInputFrame.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (hide_search_input.equals("true")) {
            try {
                SearchInputFrame.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // A visible search box gets the text listener from FragmentModalFct, and the field is
            // made clickable.
            FragmentModalFct.EnableTextListener(mAct, rootView, null);
            EditTextSearch.setClickable(true);
            if (SearchInputFrame != null) {
                SearchInputFrame.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs ConstructList on a background thread, then binds the result to listView on the UI
     * thread; it uses the outer fragment's activity, context and list view.
     */
    private class BigCalcul extends AsyncTask<Void, Integer, Void> {
        Activity activity;

        /**
         * Keeps the activity that ConstructList receives for its preference, file and SQLite
         * reads.
         */
        private BigCalcul(Activity activity) {
            this.activity = activity;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onProgressUpdate(Integer... a) {
            super.onProgressUpdate(a);
        }

        /**
         * Writes the static MyResult from the background thread; the click handler reads it only
         * after onPostExecute has bound the adapter.
         */
        @Override
        protected Void doInBackground(Void... params) {
            publishProgress(0);

            // construction de la liste
            FragmentModalWidget.MyResult = FragmentModalWidget.ConstructList(activity, FragmentModalWidget.DATAform);

            publishProgress(100);

            return null;
        }

        /**
         * Runs on the UI thread after ConstructList. An empty db_type binds nothing, an empty
         * result clears the TABLE_VERSION preference, and otherwise the adapter is built from
         * MyResult, DataTpl, prepare_form's fields and DATAform.
         */
        @Override
        protected void onPostExecute(Void result) {
            Log.d(TAG, "post execute count_mixlist x1 ==>");
            if (db_type.equals("")) {
                Log.e(TAG, "db_type vide donc arret ...");
            } else {
                int count_result = mymodel_json.LengthJSonArray(FragmentModalWidget.MyResult);
                Log.v(TAG, "count_result modale : " + count_result);
                // With zero rows the TABLE_VERSION preference is removed, set to an empty string,
                // and read back for the log; the existing adapter is left in place.
                if (count_result == 0) {
                    Log.v(TAG, "remove  TABLE_VERSION : " + count_result);
                    mymodel_pref.remove_my_value_string_preference(mAct, "TABLE_VERSION");
                    mymodel_pref.put_my_value_string_preference(mAct, "TABLE_VERSION", "");
                    String test_table_version = mymodel_pref.get_my_value_string_preference(mContext, "TABLE_VERSION");
                    Log.v(TAG, "remove  test_table_version : " + test_table_version);
                    JSONObject postdata = new JSONObject();
                    mymodel_json.PutStrInObj(postdata, "select_table", db_field);
                } else {
                    // DATAform is reloaded from preferences before the adapter is built, except
                    // after a drill-down, where the child form is kept.
                    if (id_parent.equals("")) {
                        DATAform = mymodel_json.StrToObject(mymodel_pref.get_my_value_string_preference(mAct, "DATAform"));
                    }
                    Log.e(TAG, "DATAform : " + DATAform);
                    if (db_field.equals("")) {
                        Log.e(TAG, "arrêt car pas de valeur attribuée à la clé db dans paramètres de la modale");
                    }
                    JSONArray arr_field = prepare_form(mContext);

                    // prepare_form has just stripped db_field in place; ConstructList sets it
                    // again on the next rebuild.
                    Log.e(TAG, "count_array_field : " + mymodel_json.LengthJSonArray(arr_field));
                    // The adapter receives the same MyResult array that the click handler indexes,
                    // which keeps list positions and row indexes in step.
                    modalAdapterWidget gui_compactSet = new modalAdapterWidget(mAct, FragmentModalWidget.MyResult, DataTpl, arr_field, DATAform);
                    listView.setAdapter(gui_compactSet);
                }
            }
        }
    }

}
