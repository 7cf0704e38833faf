/*
 * Shows a modal list picker inside a fragment. On creation it reads the form description and saved
 * data from preferences, works out which modal template to apply, and fills a ListView from a
 * background AsyncTask that loads rows from a JSON file, a SQLite table or a configured query.
 * Tapping a row broadcasts the chosen key, value and label to the receiver named by the "id_modal"
 * preference. It then either drills into a "_CHILDREN" table filtered by the clicked id, or closes
 * the modal by broadcasting modal_cancel. Most state sits in static fields shared by the instance
 * methods, the static ConstructList and prepare_form, and the task; ConstructList must run first
 * because it sets db_field and db_type, which the task and prepare_form read. A receiver
 * registered on resume passes incoming messages to FragmentBroadcastX and is removed on pause,
 * detach and view destruction.
 */
package com.belvotor.gui.modal;

import android.app.Activity;
import android.app.FragmentManager;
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
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.belvotor.mymodelsqlite.mymodel_formX;
import com.belvotor.mymodelsqlite.mymodel_gui;
import com.belvotor.mymodelsqlite.mymodel_gui_comp.gui_spinnerX;
import com.belvotor.mymodelsqlite.mymodel_hardware;
import com.belvotor.mymodelsqlite.mymodel_image;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_locale;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_sqlite;
import com.belvotor.mymodelsqlite.mymodel_sqlite_custom.mymodel_sqlite_custom_ELEMENTS;
import com.belvotor.mymodelsqlite.mymodel_string;
import com.belvotor.mymodelsqlite.mymodel_sync_in;
import com.belvotor.mymodelsqlite.mymodel_toast;
import com.belvotor.mymodelsqlite.mymodel_tpl;
import com.belvotor.mymodelsqlite.mymodel_tts;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static fields outlive any single instance, so a new fragment starts with the previous one's
 * DATAform, DataTpl, DataJson and id_parent until they are reassigned; onResume resets id_parent
 * for that reason.
 */
public class FragmentModalX extends Fragment {
    private static final String TAG = "FragmentModal";
    private ScrollView mScrollView;
    private LinearLayout linearlayoutParent;
    private Activity mAct;
    private SpeechRecognizer speechRecognizer;
    /**
     * Form configuration for the field being picked (keys such as db, db_type, name, title_field,
     * req_list). It is reloaded from the "DATAform" preference in several places, and a row click
     * replaces it with a child form when drilling down.
     */
    private static JSONObject DATAform;
    /**
     * Row from the SQLite "modale" table whose id matches the form id. find_config_modale sets it
     * only on its second fallback branch, so it can keep an earlier value. It is sent as text in
     * every click broadcast.
     */
    private static JSONObject test_data;
    /**
     * Saved data object read from preferences: the "DataJson" key in onCreateView, or the
     * "ObjectTmp<table>" key when ConstructList runs a req_list query. hide_search_input also
     * reads it when DataTpl is null.
     */
    private static JSONObject DataJson;
    private static String get_lg_user;
    public  static boolean edit;
    private static String tpl_table_name;
    /**
     * Both are written by ConstructList from the form's "db" and "db_type" keys. An empty db_type
     * stops both the list build and the task's post-processing; an empty db_field makes
     * prepare_form return null.
     */
    public static String db_field = "";
    public static String db_type = "";

    /**
     * Set true in onCreateView. Cleared by RemovePopup, and by the receiver when
     * FragmentBroadcastX asks to unregister. onResume rebuilds the list and registers the receiver
     * only while it is true.
     */
    private static Boolean IsShowed = false;
    /**
     * Modal template row loaded from the "MODALE" table in find_config_modale. Its keys icon,
     * background_color, hide_search_input and list_click_function_name drive the GUI and the click
     * broadcast.
     */
    private static JSONObject DataTpl = new JSONObject();

    // gui
    private static String id_icon = "";

    private Context mContext;

    // gui
    private View rootView;

    private EditText EditTextSearch;
    public static String get_id_item = "";
    /**
     * Scratch object passed to FragmentBroadcastX on each message; replaced with an empty object
     * each time onResume runs while the modal is shown.
     */
    private static JSONObject ResultOtherForm = new JSONObject();

    /**
     * Id of the modal template. find_config_modale fills it through a chain of fallbacks ending in
     * "modallist" or "modalother".
     */
    private static String get_id_page_modal = "modallist";

    // list
    private ListView listView;
    /**
     * Rows currently behind the list. A click reads the row at the clicked position from here, so
     * it must be the same array the adapter was built on; BigCalcul replaces it before setting a
     * new adapter.
     */
    public static JSONArray MyResult = null;
    private JSONArray MyResultBase = null;

    /**
     * Action name under which mMessageReceiver is registered. It is also stored in the
     * "current_broadcast_name" preference in onViewCreated and onResume.
     */
    private static String broadcast_name = "broadcast_fragment_modal";
    /**
     * Primary-key value of the row clicked at the previous level. When non-empty, ConstructList
     * filters the list to rows whose id_rel equals it; onResume clears it so each showing starts
     * at the top level.
     */
    private static String id_parent = "";

    /**
     * The framework re-creates fragments through a public no-argument constructor, so no state is
     * passed in here; everything is read from preferences and SQLite.
     */
    public FragmentModalX() {
    }

    /**
     * Builds the view, loads config and template, wires the search box, icon, resize-on-focus,
     * clear button and row click. The list itself is filled in onResume through CalcData, not
     * here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "Fragment MODAL onCreateView xcf1");
        mContext = getContext();
        IsShowed = true;

        mAct = getActivity();
        get_lg_user = mymodel_locale.get_lg_user(mAct);

        // The stored value may be saved as a quoted string. When its first character is a double
        // quote, a substring starting at the second character is parsed instead.
        String DataJsonStr = mymodel_pref.get_my_value_string_preference(mAct, "DataJson");
        if (mymodel_string.substr(DataJsonStr, 0, 1).equals("\"")){
            DataJsonStr = mymodel_string.substr(DataJsonStr, 1, mymodel_string.StrLength(DataJsonStr) - 1);
        }

        DataJson = mymodel_json.StrToObject(DataJsonStr);

        String DATAformStr = mymodel_pref.get_my_value_string_preference(mAct, "DATAform");
        Log.i(TAG, "DATAformStr : " + DATAformStr);
        DATAform = mymodel_json.StrToObject(DATAformStr);
        // tpl_table_name starts as the form's "db" value. The row click re-reads it from DATAform,
        // because drilling down replaces DATAform.
        tpl_table_name = mymodel_json.StrIsInObj(DATAform, "db");
        Log.e(TAG, "dataform tpl_table_name : " + tpl_table_name);

        // The form's value_id_modale overwrites any id left by a previous instance. When empty,
        // find_config_modale falls back to the "modale" table and then to a default.
        get_id_page_modal = mymodel_json.StrIsInObj(DATAform, "value_id_modale");
        Log.i(TAG, "get_id_page_modal xcf2 : " + get_id_page_modal);

        Log.v(TAG, "DataJson xc1 : " + DataJson);
        Log.v(TAG, "DATAform xc1 : " + DATAform);
        Log.v(TAG, "tpl_table_name : " + tpl_table_name);

        String value_type = mymodel_json.StrIsInObj(DATAform, "value_type");

        rootView = inflater.inflate(R.layout.modal_fragment_content_x, container, false);

        ImageView ImgIcon = (ImageView) rootView.findViewById(R.id.ImgIcon);
        ImageView button_clear = (ImageView) rootView.findViewById(R.id.button_clear);
        listView = (ListView) rootView.findViewById(R.id.listView);
        mScrollView = (ScrollView) rootView.findViewById(R.id.scrollView);

        linearlayoutParent =  (LinearLayout) rootView.findViewById(R.id.linearlayoutParentxxxx);

        // setup_modal runs first because it pops the activity back stack. find_config_modale needs
        // rootView already inflated, since the template and background colour are applied to it.
        setup_modal();
        find_config_modale();

        // The search frame starts hidden; hide_search_input, called from onResume, decides whether
        // to show it.
        View LabelInputFrame = rootView.findViewById(R.id.SearchInputFrame);
        LabelInputFrame.setVisibility(View.GONE);

        EditTextSearch = (EditText) rootView.findViewById(R.id.SearchInput);
        Log.v(TAG, "value_type : " + value_type);
        // Only the exact value "integer" switches the search keyboard to digits; any other type
        // keeps the layout's input type.
        if (value_type.equals("integer")) {
            Log.v(TAG, "passe clavier en saisie num\u00e9rique");
            EditTextSearch.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        // The focus and keyboard request is posted 500 ms later because the view returned below is
        // not yet attached when onCreateView runs. Any exception in that delayed block is printed
        // and ignored.
        if (mymodel_gui.TextIsVisible(EditTextSearch)) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    Log.i(TAG, "affiche keyboard pour champ input");
                    try {
                        Log.v(TAG, "requestFocus ... ");
                        EditTextSearch.requestFocus();
                        InputMethodManager mgr = (InputMethodManager) mAct.getSystemService(Context.INPUT_METHOD_SERVICE);
                        mgr.showSoftInput(EditTextSearch, InputMethodManager.SHOW_IMPLICIT);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 500);
        }

        mScrollView.setVisibility(View.GONE);

        mymodel_image.LoadGuiImageView(mAct, "btn_close", button_clear);

        Log.v(TAG, "charge ImgIcon modale x1 , id_icon : " + id_icon);
        // id_icon comes from the template's "icon" key, set in find_config_modale. Empty hides the
        // icon entirely.
        if (id_icon.equals("")) {
            ImgIcon.setVisibility(View.GONE);
        } else {
            // si mic
            if (id_icon.equals("kE56xHFR") || id_icon.equals("byV5lqMV")) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)ImgIcon.getLayoutParams();
                layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                layoutParams.height = 240;

                ImgIcon.setLayoutParams(layoutParams);

                String StrToSpeak = "Bonjour, je vous \u00e9coute.";
                mymodel_tts.tts_speak(mContext, StrToSpeak);

                StartSpeachReco();
            }

            mymodel_image.LoadGuiImageView(mAct, id_icon, ImgIcon);
        }

        // Screen width is read once here and captured by the focus listener, so a later rotation
        // does not update it.
        Display display = mAct.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        final int width_screen = size.x;

        EditTextSearch.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View paramView, boolean paramBoolean) {
                // On gaining focus, the listener waits 500 ms, then measures layout_general (first
                // in the activity, then in rootView). It broadcasts change_pos to
                // "broadcast_modal" with that height as the modal height. If neither view is
                // found, nothing is sent.
                if (paramBoolean) {
                    Log.d(TAG, "onFocusChange start");

                    // centre la modale horizontalement
                    final int x_pos = width_screen / 2 - gui_spinnerX.width_modal / 2;
                    final int y_pos = 0;

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            int height_screen = 0;

                            RelativeLayout mLayout_general2 = (RelativeLayout) mAct.findViewById(R.id.layout_general);
                            if (mLayout_general2 == null) {
                                Log.i(TAG, "cherche dans rootView layout_general");
                                mLayout_general2 = (RelativeLayout) rootView.findViewById(R.id.layout_general);
                            }
                            if (mLayout_general2 != null) {
                                Log.i(TAG, "a trouve mLayout_general2");
                                height_screen = mLayout_general2.getHeight();
                                Log.v(TAG, "h2_mLayout_general : " + height_screen);

                                try {
                                    JSONObject DataMessage = new JSONObject();
                                    mymodel_json.PutStrInObj(DataMessage, "broadcast_name", "broadcast_modal");
                                    mymodel_json.PutStrInObj(DataMessage, "function_name", "change_pos");
                                    mymodel_json.PutStrInObj(DataMessage, "x_pos", x_pos + "");
                                    mymodel_json.PutStrInObj(DataMessage, "y_pos", y_pos + "");

                                    mymodel_json.PutStrInObj(DataMessage, "width_modal", gui_spinnerX.width_modal + "");
                                    mymodel_json.PutStrInObj(DataMessage, "height_modal", height_screen + "");

                                    mymodel_broadcast.send_broadcast_obj(mAct, DataMessage);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Log.i(TAG, "a  PAS trouve mLayout_general2");
                            }
                        }
                    }, 500);

                } else {
                    Log.d(TAG, "lost focus");
                }
            }
        });

        // The clear button only empties the search text; listeners attached by FragmentModalFctX
        // react to that change.
        button_clear.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Log.d(TAG, "lost focus");
                EditTextSearch.setText("");
            }
        });

        // Row click: sends the selection to the caller by broadcast. Then, if a child form exists
        // for "<table>_CHILDREN", it reloads the list filtered by the clicked id; otherwise it
        // closes the modal.
        listView.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int positionArg, long positionBig) {
                tpl_table_name = mymodel_json.StrIsInObj(DATAform, "db");

                Log.d(TAG, "onItemClick ... " + positionBig + " / " + positionArg + " -> tpl_table_name => " + tpl_table_name + " ->" + DATAform);

                Log.d(TAG, "MyResultBase x2 : " + MyResultBase);
                Log.d(TAG, "MyResult x2 : " + MyResult);
                // data_clicked and obj_clicked are the same row of MyResult at the clicked
                // position. The first is sent whole as text, the second supplies the key value and
                // label.
                JSONObject data_clicked = mymodel_json.ObjIsInArrayIndex(MyResult, positionArg);
                Log.d(TAG, "data_clicked x2 : " + data_clicked);

                mymodel_hardware.keyboardHideGen(mAct);
                mymodel_hardware.keyboardHideGen2(mAct);

                // section fermeture modale et envoi retour
                String  tpl_table_name_format = mymodel_string.StrReplace(tpl_table_name, "_data", "");
                String id_primary_name = mymodel_json.find_primary_key_name(mContext, tpl_table_name_format);
                Log.d(TAG, "id_primary_name : " + id_primary_name);

                JSONObject obj_clicked = mymodel_json.ObjIsInArrayIndex(MyResult, positionArg);
                Log.d(TAG, "clicked_element modale : " + obj_clicked);

                // The selected value is the clicked row's primary-key column. The label comes from
                // CreateBestValueTitle using the current form and row.
                String change_value = mymodel_json.StrIsInObj(obj_clicked, id_primary_name);
                Log.d(TAG, "title_primary_name  xx ssd1 : " + mymodel_json.find_title_key_name(mContext, tpl_table_name));
                String change_value_label = mymodel_formX.CreateBestValueTitle(mContext, DATAform, tpl_table_name, "", obj_clicked);

                // The target receiver comes from the "id_modal" preference and falls back to
                // "generic_act" when unset.
                String get_broadcast_name = mymodel_pref.get_my_value_string_preference(mAct, "id_modal");
                if (get_broadcast_name.equals("")) {
                    get_broadcast_name = "generic_act";
                }
                Log.d(TAG, "get_broadcast_name : " + get_broadcast_name);

                String change_key = mymodel_json.StrIsInObj(DATAform, "name");
                Log.d(TAG, "change_key xmodal : " + change_key);
                Log.d(TAG, "change_value xmodal : " + change_value);
                Log.d(TAG, "change_value_label xmodal : " + change_value_label);
                Log.d(TAG, "get_broadcast_name xmodal : " + get_broadcast_name);

                // The function the receiver should run comes from the template's
                // list_click_function_name, defaulting to CalcFormAndChangeValue. change_type is
                // always "8".
                String function_list = mymodel_json.StrIsInObj(DataTpl, "list_click_function_name");
                if (function_list.equals("")) {
                    function_list = "CalcFormAndChangeValue";
                }
                Log.d(TAG, "function_list : " + function_list);
                JSONObject DataMessage = new JSONObject();
                mymodel_json.PutStrInObj(DataMessage, "broadcast_name", get_broadcast_name);
                mymodel_json.PutStrInObj(DataMessage, "function_name", function_list);
                mymodel_json.PutStrInObj(DataMessage, "change_type", "8");

                mymodel_json.PutStrInObj(DataMessage, "change_key", change_key);
                mymodel_json.PutStrInObj(DataMessage, "change_value", change_value);
                mymodel_json.PutStrInObj(DataMessage, "change_value_label", change_value_label);
                // Objects are turned into text by concatenation, so a null DataTpl, test_data or
                // data_clicked arrives as the string "null".
                mymodel_json.PutStrInObj(DataMessage, "data_tpl", DataTpl + "");
                mymodel_json.PutStrInObj(DataMessage, "test_data", test_data + "");
                mymodel_json.PutStrInObj(DataMessage, "id_modale", get_id_page_modal);
                mymodel_json.PutStrInObj(DataMessage, "data_clicked", data_clicked + "");

                // The broadcast goes out before the drill-down decision, so the caller receives
                // the selection made at every level.
                mymodel_broadcast.send_broadcast_obj(mContext, DataMessage);

                // gestion enfants

                Log.d(TAG, "tpl_table_name : " + tpl_table_name);
                // Child table name is built by suffix, e.g. "clients" becomes "clients_CHILDREN".
                String tpl_table_name_children = tpl_table_name + "_CHILDREN";
                Log.d(TAG, "tpl_table_name children : " + tpl_table_name_children);

                // The existence test is on the current table. The child form is then searched in
                // "<tpl_table_name preference>_form" as the row whose db equals the children name.
                if (mymodel_sqlite.check_tbl_exist(mContext, tpl_table_name)) {
                    Log.d(TAG, "passer aux enfants x3 " + tpl_table_name_children + " ... ");

                    String tpl_table_name_btn = mymodel_pref.get_my_value_string_preference(mContext, "tpl_table_name");
                    JSONObject DATAformTest = mymodel_json.get_tbl_json(mContext, tpl_table_name_btn + "_form", "db", tpl_table_name_children, "", "");
                    String id_form = mymodel_json.StrIsInObj(DATAformTest, "id");
                    Log.d(TAG, "DATAformTest ? : " + DATAformTest);

                    // A child form with an id replaces DATAform and tpl_table_name and records the
                    // clicked value as id_parent. CalcData then rebuilds the list filtered by
                    // id_rel; without a child form the modal closes.
                    if (!id_form.equals("")) {
                        DATAform = DATAformTest;
                        tpl_table_name = tpl_table_name_children;
                        id_parent = change_value;

                        Log.d(TAG, "id_form pas vide donc rafraichit liste");
                        CalcData();
                    } else {
                        // fermeture de la fenêtre
                        Log.e(TAG, "id_form vide arret ....");
                        RemovePopup();
                    }

                } else {
                    Log.d(TAG, "Fini donc enleve modale");
                    RemovePopup();
                }
            }
        });

        return rootView;
    }

    /**
     * Reloads locale and form, then, while shown, registers the receiver, applies template and
     * search visibility, starts the async list build, and fills the explanatory text and title.
     */
    public void onResume() {
        super.onResume();

        mAct = getActivity();
        get_lg_user = mymodel_locale.get_lg_user(mAct);

        // Clearing id_parent makes ConstructList list the top level again on every resume, even
        // after a drill-down.
        id_parent = "";

        DATAform = mymodel_json.StrToObject(mymodel_pref.get_my_value_string_preference(mAct, "DATAform"));
        find_config_modale();

        // Once RemovePopup or the receiver has cleared IsShowed, resume only refreshes config; no
        // receiver is registered and no list is built.
        if (IsShowed) {
            ResultOtherForm = new JSONObject();
            mymodel_pref.put_my_value_string_preference(mContext, "current_broadcast_name", broadcast_name);
            // Registration here pairs with remove_broadcast in onPause, so the receiver is active
            // only between resume and pause.
            mymodel_broadcast.create_broadcast(mAct, broadcast_name, mMessageReceiver);

            mymodel_json.PutStrInObj(DataTpl, "table_name", tpl_table_name);
            find_config_modale();
            hide_search_input();

            // CalcData is asynchronous; the list appears when BigCalcul's onPostExecute sets the
            // adapter.
            CalcData();

            // Title uses "title_<lang>" then "title", e.g. language "fr" reads "title_fr" first.
            // label_tbl reads only the language key and fills the {{label_tbl_name}} placeholder
            // below.
            String label_tbl = mymodel_json.StrIsInObj(DATAform, "title_" + get_lg_user);
            String title = mymodel_json.StrIsInObj(DATAform, "title_" + get_lg_user);
            if (title.equals("")) {
                title = mymodel_json.StrIsInObj(DATAform, "title");
            }
            String text = mymodel_json.StrIsInObj(DATAform, "text_" + get_lg_user);
            if (text.equals("")) {
                text = mymodel_json.StrIsInObj(DATAform, "text");
            }
            // Placeholders in the text are replaced by replace_str_with_value with its flag false,
            // then the result is unescaped before display.
            String text_value = mymodel_string.unescape(mymodel_string.replace_str_with_value(mAct, text, false));

            // Config for create_textview_cfg2: full-width, 200 high, with the same text under both
            // text_fr and text_value.
            JSONObject data_text_frame = new JSONObject();
            mymodel_json.PutStrInObj(data_text_frame, "background_color", "");
            mymodel_json.PutStrInObj(data_text_frame, "text_fr", text_value);
            mymodel_json.PutStrInObj(data_text_frame, "_id_stylesheet", "jXN3yNCE");
            mymodel_json.PutStrInObj(data_text_frame, "width_frame", "MATCH_PARENT");
            mymodel_json.PutStrInObj(data_text_frame, "height_frame", "200");
            mymodel_json.PutStrInObj(data_text_frame, "text_value", text_value);

            // The scroll view is emptied first so repeated resumes do not stack text views. It
            // stays visible only when there is text.
            mScrollView.removeAllViews();
            mScrollView.setVisibility(View.VISIBLE);

            if (!text_value.equals("")) {
                TextView textview = mymodel_gui.create_textview_cfg2(mAct, data_text_frame);
                mScrollView.addView(textview);
            } else {
                mScrollView.setVisibility(View.GONE);
            }

            title = mymodel_string.string_replace(title,
                    "{{label_tbl_name}}", label_tbl);

            mymodel_formX.change_value_title_dynamic(mAct, rootView, title);
        }
    }

    /**
     * Listens with the free-form model in the device's default locale. Each result that lacks the
     * phrase "prendre une photo" restarts listening. A matching result opens MainCamActivity and
     * stops the loop. onError does nothing, so listening ends after an error. onDestroyView
     * releases the recognizer.
     */
    private void StartSpeachReco() {
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(mAct);
        final Intent speechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        speechRecognizer.setRecognitionListener(new RecognitionListener() {

            @Override
            public void onReadyForSpeech(Bundle bundle) {
                Log.d(TAG, "onReadyForSpeech");
            }

            @Override
            public void onBeginningOfSpeech() {
                Log.d(TAG, "onBeginningOfSpeech");
            }

            @Override
            public void onRmsChanged(float rmsdB) {

            }

            @Override
            public void onBufferReceived(byte[] buffer) {

            }

            @Override
            public void onEndOfSpeech() {
                Log.d(TAG, "onEndOfSpeech");
            }

            @Override
            public void onError(int error) {
            }

            @Override
            public void onResults(Bundle results) {
                // Only the first candidate in RESULTS_RECOGNITION, the recognizer's top
                // hypothesis, is checked for the command phrase.
                ArrayList<String> data_recognized = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

                String result_list = data_recognized.get(0);

                result_list += "";
                Log.d(TAG, "data recognized : " + result_list);

                Boolean has_command = mymodel_string.ifstringcontains(result_list, "prendre une photo");

                mymodel_string.ifstringcontains(result_list, "voir la prochaine mission");

                // Opening the camera activity leaves the recognizer idle, since startListening is
                // not called again on this path.
                if (has_command) {
                    Intent MainCamActivityIntent = new Intent(mAct, MainCamActivity.class);
                    startActivity(MainCamActivityIntent);
                } else {
                    Log.v(TAG, "pas commande photo");
                    String color = "#000000";
                    mymodel_string.StrToColor(color);

                    // restart
                    speechRecognizer.startListening(speechRecognizerIntent);
                }
            }

            @Override
            public void onPartialResults(Bundle bundle) {

            }

            @Override
            public void onEvent(int i, Bundle bundle) {

            }
        });
        speechRecognizer.startListening(speechRecognizerIntent);
    }

    /**
     * Closing clears the cached base list, asks the modal host to cancel with modal_cancel, lowers
     * IsShowed and dismisses any popup held by mymodel_toast.
     */
    private void RemovePopup() {
        Log.d(TAG, "RemovePopup start");
        MyResultBase = null;

        JSONObject DataMessage = mymodel_json.new_obj();
        mymodel_json.PutStrInObj(DataMessage, "broadcast_name", "broadcast_modal");
        mymodel_json.PutStrInObj(DataMessage, "function_name", "modal_cancel");
        mymodel_broadcast.send_broadcast_obj(mAct, DataMessage);

        // With IsShowed false, later onResume calls skip list building and receiver registration
        // until onCreateView runs again.
        IsShowed = false;

        // The popup held by mymodel_toast is dismissed and its static reference cleared, so a
        // later close does not try it twice; failures are printed and ignored.
        try {
            if (mymodel_toast.changeSortPopUp != null) {
                mymodel_toast.RemovePopup();
                mymodel_toast.changeSortPopUp = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The root is made focusable in touch mode, which a view needs in order to hold focus and
     * receive the key events handled by the listeners set in setup_modal.
     */
    public void onViewCreated(View paramView, Bundle paramBundle) {
        super.onViewCreated(paramView, paramBundle);
        mymodel_pref.put_my_value_string_preference(mContext, "current_broadcast_name", broadcast_name);
        getView().setFocusableInTouchMode(true);
    }

    public void onAttach(Context paramContext) {
        super.onAttach(paramContext);
    }

    /**
     * Each message first reloads DATAform from the preference, replacing any child form set by a
     * row click. FragmentBroadcastX.SwitchBroadcast handles the message with the shared state. A
     * true result removes this receiver and marks the modal as not shown.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v(TAG, "BroadcastReceiver start");
            DATAform = mymodel_json.StrToObject(mymodel_pref.get_my_value_string_preference(mAct, "DATAform"));
            Bundle mBundle = intent.getExtras();

            Boolean must_unregister = FragmentBroadcastX.SwitchBroadcast(mAct, rootView, linearlayoutParent, mBundle, DATAform, ResultOtherForm, MyResult, DataTpl);
            if (must_unregister) {
                Log.v(TAG, "must_unregister activ\u00e9");
                Log.v(TAG, "remove_broadcast : " + broadcast_name);
                mymodel_broadcast.remove_broadcast(mAct, broadcast_name, mMessageReceiver);
                IsShowed = false;
            }
        }
    };

    /**
     * When the fragment becomes visible while already resumed, e.g. in a pager, the resume logic
     * runs again, reloading config and rebuilding the list.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }

    /**
     * Resolves the template id in order: current value, then the form's value_id_modale, then a
     * "modale" row matching the form id, then "modalother" if list_add_other is set, else
     * "modallist". It then loads the MODALE row and applies it and its background colour to
     * rootView.
     */
    private void find_config_modale() {
        Log.v(TAG, "find_config_modale id modale start");

        Log.v(TAG, "get_id_page_modal : " + get_id_page_modal);
        if (get_id_page_modal.equals("")) {
            get_id_page_modal = mymodel_json.StrIsInObj(DATAform, "value_id_modale");
        }

        // récupère dans table / liste
        if (get_id_page_modal.equals("")) {
            String id_dataform = mymodel_json.StrIsInObj(DATAform, "id");
            Log.v(TAG, "get_id_page_modal  DATAform ? : " + id_dataform);
            // test_data is only refreshed on this branch, when no template id was found earlier.
            test_data = mymodel_sqlite.get_tbl_sqlite(mContext, "modale", "id", id_dataform, "", "");

            Log.v(TAG, "test_data modale ? : " + test_data);
            String id_test_modale = mymodel_json.StrIsInObj(test_data, "id");
            if (!id_test_modale.equals("")) {
                get_id_page_modal = id_test_modale;
                Log.v(TAG, "prend id_test_modale par cl\u00e9 'id' : " + get_id_page_modal);
            } else {
                Log.v(TAG, "prend pas id_test_modale par cl\u00e9 'id' : " + get_id_page_modal);
            }
        }

        // enfin si ne existe pas
        if (get_id_page_modal.equals("")) {
            String list_add_other = mymodel_json.StrIsInObj(DATAform, "list_add_other");
            get_id_page_modal = "modallist";
            if (!list_add_other.equals("")) {
                get_id_page_modal = "modalother";
            }

            Log.v(TAG, "pas de get_id_page_modal prend par d\u00e9faut : " + get_id_page_modal);
        }

        // récupère objet
        DataTpl = mymodel_sqlite.get_tbl_sqlite(mAct, "MODALE", "id", get_id_page_modal, "", "");
        id_icon = mymodel_json.StrIsInObj(DataTpl, "icon");
        if (DataTpl == null) {
            Log.e(TAG, "data_tpl null");

            // gui
            DataTpl = mymodel_tpl.TplLoad(mAct, get_id_page_modal, rootView);
        } else {
            mymodel_tpl.TplLoadObj(mAct, DataTpl, rootView);
        }

        // couleur de fond
        String background_color = mymodel_json.StrIsInObj(DataTpl, "background_color");
        // An empty background_color leaves the layout's own background.
        if (!background_color.equals("")) {
            int color = mymodel_string.StrToColor(background_color);
            rootView.setBackgroundColor(color);
        }
    }

    /**
     * Removing the receiver here balances the registration in onResume.
     */
    public void onPause() {
        Log.i(TAG, "onPause of FRAGMENT ");
        super.onPause();
        mymodel_broadcast.remove_broadcast(mAct, broadcast_name, mMessageReceiver);
    }

    // construct list
    public static JSONArray ConstructList(Activity az, JSONObject DATAform)
    {
        Log.i(TAG, "ConstructList spinner start => " + DATAform + " ");

        JSONArray MyResult = new JSONArray();

        String req_list = mymodel_json.StrIsInObj(DATAform, "req_list");
        db_type = mymodel_json.StrIsInObj(DATAform, "db_type");
        db_field = mymodel_json.StrIsInObj(DATAform, "db");

        String id_field = mymodel_json.StrIsInObj(DATAform, "id");
        String list_filter_name = mymodel_json.StrIsInObj(DATAform, "list_filter_name");
        String list_filter_value = mymodel_json.StrIsInObj(DATAform, "list_filter_value");

        Log.i(TAG, "id_field => " + id_field);
        if (db_type.equals("")) {
            Log.e(TAG, "db_type vide donc arrete ! ");
            return MyResult;
        }

        // filtre par parent
        if (!id_parent.equals("")) {
            Log.i(TAG, "filtre par id parent " + id_parent + " ... ");
            list_filter_value = id_parent;
            list_filter_name = "id_rel";
        }

        switch (db_type) {
            case "json":
                Log.i(TAG, "de type JSON ");
                Log.i(TAG, "db_field ? => " + db_field + " ");

                // JSON sources are read from a file named after the db key, e.g. db "clients"
                // reads "clients.json"; the suffix is kept on a local name so db_field stays
                // the table name.
                String db_field_json = db_field + ".json";

                MyResult = mymodel_json.get_tbl_liste_json(az, db_field_json, list_filter_name, list_filter_value, "", "");

                Log.i(TAG, "MyResult => " + FragmentModalX.MyResult + " ");
                break;
        }

        // The two switches run one after the other: "json" matches only the first and falls
        // through the second to the final return; "mysql" matches only the second.
        switch (db_type) {
            case "mysql":
                switch (id_field) {

                    // The special form id reserve_id_element bypasses the table read and uses the
                    // custom element query.
                    case "reserve_id_element":
                        MyResult = mymodel_sqlite_custom_ELEMENTS.req_element(az);
                        break;
                    default:
                        // enlève les lignes supprimées
                        JSONObject DATAForm = mymodel_json.get_tbl_json(az, db_field + "_form", "name", "deleted_on", "", "");
                        if (DATAForm == null) DATAForm = new JSONObject();
                        if (DATAForm.has("pos")) {
                            // Filters are pipe-separated lists of names and values. Worked
                            // example: name "type" with value "A" becomes "type|deleted_on" and
                            // "A|\"\"". With no prior filter, the name becomes "deleted_on" and
                            // the value stays empty.
                            if (list_filter_name.equals("")) {
                                list_filter_name = "deleted_on";
                            } else {
                                list_filter_name += "|" + "deleted_on";
                            }

                            if (list_filter_value.equals("")) {
                                list_filter_value = "";
                            } else {
                                list_filter_value += "|" + "\"\"";
                            }

                            MyResult = mymodel_sqlite.get_tbl_liste_sqlite_json(az, db_field, list_filter_name, list_filter_value, "", "", "");

                            // si req_list
                            if (!req_list.equals("")) {
                                tpl_table_name = mymodel_pref.get_my_value_string_preference(az, "tpl_table_name");
                                Log.i(TAG, "RECUP VERSION DE OBJECT TMP GT : " + tpl_table_name);
                                String key_pref = "ObjectTmp" + tpl_table_name;
                                Log.i(TAG, "valeur de key_pref :" + key_pref);

                                String DataJsonStr = mymodel_pref.get_my_value_string_preference(az, key_pref);
                                Log.i(TAG, "DataJsonStr dans pref :" + DataJsonStr);
                                DataJson = mymodel_json.StrToObject(DataJsonStr);
                                Log.i(TAG, "DataJson REC :" + DataJson);

                                Log.v(TAG, "Utilisation de req_list 1 : " + req_list);
                                Log.v(TAG, "DataJson 1 : " + DataJson);

                                mymodel_pref.ObjToKeyValuePref(az, DataJson);

                                String req_list_rep = mymodel_string.replace_str_with_value(az, req_list, false);
                                req_list_rep = mymodel_sqlite.auto_protect(req_list_rep);

                                Log.v(TAG, "req_list end 1 : " + req_list_rep);

                                Log.v(TAG, "Utilisation de req_list 2 (mod) : " + req_list_rep);

                                MyResult = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(az, req_list_rep);
                            }

                        } else {
                            MyResult = mymodel_sqlite.get_tbl_liste_sqlite_json(az, db_field, list_filter_name, list_filter_value, "", "", "");

                            // Without a deleted_on field, req_list is expanded with the flag true
                            // and run directly, without the ObjectTmp load or auto_protect.
                            if (!req_list.equals("")) {

                                String req_list_rep = mymodel_string.replace_str_with_value(az, req_list, true);
                                Log.v(TAG, "Utilisation de req_list : " + req_list_rep);
                                MyResult = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(az, req_list_rep);

                            }
                        }
                        break;
                }
                return MyResult;
            default:

        }
        return MyResult;
    }

    /**
     * Removes the receiver in case the fragment is detached without the usual pause.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        Log.i(TAG, "onDetach start fragmentmodal");
        mymodel_broadcast.remove_broadcast(mAct, broadcast_name, mMessageReceiver);
    }

    @Override
    public void onDestroyView() {
        Log.i(TAG, "onDestroyView fragmentmodal");
        super.onDestroyView();
        // The recognizer exists only when a microphone icon started it. Destroying it releases the
        // speech service, and nulling it guards a second call.
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
            speechRecognizer = null;
        }
        mymodel_broadcast.remove_broadcast(mAct, broadcast_name, mMessageReceiver);
    }

    /**
     * Consumes back-key presses on the root by returning true on ACTION_DOWN, and detaches
     * rootView from any parent. It also pops every entry of the activity's platform
     * FragmentManager, the android.app one imported here, not the androidx manager hosting this
     * fragment.
     */
    private void setup_modal() {
        if (rootView != null) {
            rootView.setOnKeyListener(new OnKeyListener() {
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    Log.v(TAG, "onKey : " + keyCode);

                    if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
                        Log.v(TAG, "rootView KEYCODE_BACK : " + rootView);
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            ViewGroup parentView = (ViewGroup) rootView.getParent();
            if (parentView != null) {
                parentView.removeView(rootView);
            }
        } else {
            Log.e(TAG, "rootview existe pas");
        }

        FragmentManager fm = mAct.getFragmentManager();
        int backStackEntryCount = fm.getBackStackEntryCount();
        if (backStackEntryCount > 0) {
            // The count is read once and each pop is immediate, so the loop empties the back stack
            // synchronously before the modal is shown.
            for(int i=0; i < backStackEntryCount; i++) {
                fm.popBackStackImmediate();
            }
        }

        rootView.setOnKeyListener(new OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Log.v(TAG, "onKey : " + keyCode);

                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
                    Log.v(TAG, "rootView KEYCODE_BACK : " + rootView);
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * Runs ConstructList off the UI thread and stores the rows in the static MyResult. Adapter and
     * preference work happen in onPostExecute on the UI thread.
     */
    private class BigCalcul extends AsyncTask<Void, Integer, Void> {
        Activity Act;

        private BigCalcul(Activity a) {
            Act = a;
        }

        @Override
        protected void onPreExecute() {
            Log.d(TAG, "onPreExecute");
            super.onPreExecute();
        }

        protected void onProgressUpdate(Integer... arg0) {
            super.onProgressUpdate(arg0);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Progress 0 and 100 are published, but onProgressUpdate only calls super, so nothing
            // is shown.
            int percent = 0;
            publishProgress(percent);

            MyResult = ConstructList(Act, DATAform);

            percent = 100;
            publishProgress(percent);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Log.d(TAG, "post execute count_mixlist x1 ==>");

            if (db_type.equals("")) {
                Log.e(TAG, "db_type vide donc arret ...");
                return;
            }

            int count_mixlist = mymodel_json.LengthJSonArray(MyResult);
            Log.v(TAG, "count_result modale : " + count_mixlist);

            // An empty result clears TABLE_VERSION and queues a sync-in for db_field. It returns
            // without setting an adapter, so the previous adapter stays in place.
            if (count_mixlist == 0) {
                Log.v(TAG, "remove  TABLE_VERSION : " + count_mixlist);
                mymodel_pref.remove_my_value_string_preference(mAct, "TABLE_VERSION");
                mymodel_pref.put_my_value_string_preference(mAct, "TABLE_VERSION", "");
                String test_table_version = mymodel_pref.get_my_value_string_preference(mContext, "TABLE_VERSION");
                Log.v(TAG, "remove  test_table_version : " + test_table_version);

                // open_sync
                JSONObject dataccdd = new JSONObject();
                mymodel_json.PutStrInObj(dataccdd, "select_table", db_field);

                mymodel_sync_in.QueueSyncInDataInitGCM(mAct, mAct, dataccdd);

                return;
            }

            // At the top level the form is reloaded from preferences. During a drill-down, the
            // child form set by the click is kept for prepare_form.
            if (id_parent.equals("")) {
                DATAform = mymodel_json.StrToObject(mymodel_pref.get_my_value_string_preference(mAct, "DATAform"));
            }

            // An empty db_field is only logged; prepare_form then returns null and the adapter
            // receives a null column list.
            if (db_field.equals("")) {
                Log.e(TAG, "arr\u00eat car pas de valeur attribu\u00e9e \u00e0 la cl\u00e9 db dans param\u00e8tres de la modale");
            }
            JSONArray DATAformTableStr = prepare_form(mContext);

            modalAdapterX adapter = new modalAdapterX(mAct, MyResult, DataTpl, DATAformTableStr);
            listView.setAdapter(adapter);
        }
    }

    /**
     * An AsyncTask instance runs only once, so each refresh creates a new BigCalcul. execute uses
     * the default serial executor, so overlapping refreshes run in order. Exceptions from execute
     * are printed.
     */
    private void CalcData() {
        Log.d(TAG, "CalcData START x1");

        BigCalcul task = new BigCalcul(mAct);
        try {
            task.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the column description for the adapter from db_field and a title field list. It
     * relies on ConstructList having set db_field, and returns null when that is empty.
     */
    public static JSONArray prepare_form(Context az) {
        JSONArray DATAformTableStr;

        Log.v(TAG, "prepare_form start, db_field : " + db_field);

        if (db_field.equals("")) {
            return null;
        }

        Log.v(TAG, "DATAformTableStr modale db_field : " + db_field);


        mymodel_json.StrIsInObj(DataTpl, "list_selected_field");
        String title_field = mymodel_json.StrIsInObj(DATAform, "title_field");
        // si pas défini title_field dans modale config
        if (!title_field.equals("")) {
            Log.v(TAG, "title_fieldX 111 : " + title_field);
        } else {
            JSONObject obj_title = mymodel_json.get_tbl_json(az, db_field + "_form", "title_key", "true", "", "");
            String id_title = mymodel_json.StrIsInObj(obj_title, "id");
            Log.v(TAG, "title_fieldX 111 est titre (id " + id_title + "), obj_title " + obj_title + " : " + title_field);
            // Without a configured title_field, the "<db>_form" row flagged title_key "true" is
            // used, wrapped as a one-item JSON array string, e.g. id "7" gives ["7"].
            title_field = "[\"" + id_title + "\"]";
            Log.v(TAG, "list_selected_field titre : " + title_field);
        }

        DATAformTableStr = mymodel_formX.idform_to_jsonarray(az, db_field, title_field);

        return DATAformTableStr;
    }

    /**
     * Shows the search frame unless hide_search_input is "true", read from DataTpl or from
     * DataJson when DataTpl is null. Showing it also attaches the text listener from
     * FragmentModalFctX, so filtering works only when the frame is visible.
     */
    private void hide_search_input() {
        Log.v(TAG, "hide_search_input start");
        String hide_search_input = "";

        hide_search_input = mymodel_json.StrIsInObj(DataTpl, "hide_search_input");
        if (DataTpl == null) {
            hide_search_input = mymodel_json.StrIsInObj(DataJson, "hide_search_input");
        }

        View LabelInputFrame = rootView.findViewById(R.id.SearchInputFrame);
        LabelInputFrame.setVisibility(View.GONE);
        if (hide_search_input.equals("true")) {
            LabelInputFrame.setVisibility(View.GONE);
            return;
        } else {
            FragmentModalFctX.EnableTextListener(mAct, rootView);
            EditTextSearch.setClickable(true);
            LabelInputFrame.setVisibility(View.VISIBLE);
        }
    }

}
