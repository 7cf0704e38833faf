/*
 * Shows a pick list inside the popup held in gui_spinner.changeSortPopUp and sends the chosen row
 * back to the screen that opened it. onCreateView reads the form description from preferences,
 * builds the view and wires the search, clear and row-click handlers. onResume goes through
 * StartResume, which registers the broadcast receiver, loads the page template and calls CalcData.
 * CalcData runs ConstructList on a background AsyncTask and binds the adapter when it finishes. A
 * row click broadcasts the chosen id and label, then either opens the matching _CHILDREN form
 * filtered by that id or closes the popup. Most state sits in static fields, so every instance of
 * this fragment shares it.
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
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import com.belvotor.R;
import com.belvotor.mymodelsqlite.mymodel_broadcast;
import com.belvotor.mymodelsqlite.mymodel_extra;
import com.belvotor.mymodelsqlite.mymodel_form;
import com.belvotor.mymodelsqlite.mymodel_gui_comp.gui_spinner;
import com.belvotor.mymodelsqlite.mymodel_hardware;
import com.belvotor.mymodelsqlite.mymodel_history;
import com.belvotor.mymodelsqlite.mymodel_image;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_locale;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_sqlite;
import com.belvotor.mymodelsqlite.mymodel_sqlite_custom.mymodel_sqlite_custom_CONTRADICTOIRES;
import com.belvotor.mymodelsqlite.mymodel_sqlite_custom.mymodel_sqlite_custom_CONTROLES;
import com.belvotor.mymodelsqlite.mymodel_sqlite_custom.mymodel_sqlite_custom_DESTINATAIRES;
import com.belvotor.mymodelsqlite.mymodel_sqlite_custom.mymodel_sqlite_custom_DOMMAGES;
import com.belvotor.mymodelsqlite.mymodel_sqlite_custom.mymodel_sqlite_custom_ELEMENTS;
import com.belvotor.mymodelsqlite.mymodel_sqlite_custom.mymodel_sqlite_custom_GRAVITES;
import com.belvotor.mymodelsqlite.mymodel_sqlite_custom.mymodel_sqlite_custom_MODELES;
import com.belvotor.mymodelsqlite.mymodel_sqlite_custom.mymodel_sqlite_custom_SESSION_NAVIRES;
import com.belvotor.mymodelsqlite.mymodel_sqlite_custom.mymodel_sqlite_custom_SESSION_TRANSPORTEURS;
import com.belvotor.mymodelsqlite.mymodel_sqlite_custom.mymodel_sqlite_custom_TAILLEDOMMAGES;
import com.belvotor.mymodelsqlite.mymodel_sqlite_custom.mymodel_sqlite_custom_TYPOLOGIES;
import com.belvotor.mymodelsqlite.mymodel_string;
import com.belvotor.mymodelsqlite.mymodel_tpl;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentModal extends Fragment {

    private static final String TAG = "Modal";

    /**
     * Static template data shared with FragmentModalFct, FragmentBroadcast and the adapter;
     * StartResume writes its "table_name" key.
     */
    static private JSONObject DataTpl = new JSONObject();

    Activity mAct;
    Context mContext;
    View rootView;

    /**
     * Set true in onCreateView and false whenever the popup is dismissed; StartResume registers
     * the receiver and loads data only while it is true.
     */
    Boolean IsShowed = false;
    /**
     * Starts as the "db" value of DATAform and is replaced by the _CHILDREN table name when a row
     * click opens a child form.
     */
    private static String tpl_table_name;
    private static JSONObject DATAform;
    private static JSONObject DataJson;
    private static String get_lg_user;
    public static boolean edit;
    public static String get_id_item = "";
    /**
     * Cleared in StartResume and handed to FragmentBroadcast on every received broadcast.
     */
    public static JSONObject ResultOtherForm = new JSONObject();
    /**
     * Default page id; onCreateView overwrites it with "value_id_toolbar" without a fallback,
     * while StartResume falls back to "modallist" when that value is empty.
     */
    private static String get_id_page_modal = "modallist";

    /**
     * Name this fragment's receiver is registered under; it is also stored in the
     * "current_broadcast_name" preference so other code can target this modal.
     */
    private static String broadcast_name = "broadcast_fragment_modal";

    /**
     * ConstructList fills MyResultBase and then points MyResult at the same array; the adapter and
     * the row-click handler both read MyResult, so their positions match.
     */
    public static JSONArray MyResultBase = null;
    public static JSONArray MyResult = null;

    /**
     * Only the "9zKLLpe1" branch of ConstructList assigns it; onPostExecute hides the "other"
     * button when it equals "true".
     */
    public static String HideToolBarBottom = "";

    // fiche temporaire title
    private static String title_form = "";
    private static String title_name_list = "";
    /**
     * Empty means the list is not filtered by parent; a row click that opens a child form sets it
     * to the clicked id, and StartResume clears it.
     */
    private static String id_parent = "";

    LinearLayout linearlayoutParentxxxx;
    ListView listView;
    ImageView btn_clear;
    EditText EditTextSearch;

    /**
     * Reads the JSON extra "button_object_str" and lets FragmentBroadcast.SwitchBroadcast act on
     * it; a true result means the modal is finished, so the receiver unregisters itself, marks the
     * modal hidden and drops the popup.
     */
    public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v(TAG, "BroadcastReceiver start fragment MODALE");
            String param = "button_object_str";
            JSONObject button_object = mymodel_extra.GetExtraJson(param, intent.getExtras());
            boolean must_unregister = FragmentBroadcast.SwitchBroadcast(
                    mAct,
                    rootView,
                    button_object,
                    DATAform,
                    ResultOtherForm,
                    MyResult,
                    DataTpl
            );
            if (must_unregister) {
                Log.v(TAG, "must_unregister activé");
                mymodel_broadcast.remove_broadcast(mAct, broadcast_name, mMessageReceiver);
                IsShowed = false;
                // The popup may already be gone; nulling the static reference lets StartResume
                // tell that no popup is shown.
                if (gui_spinner.changeSortPopUp != null) {
                    gui_spinner.changeSortPopUp.dismiss();
                    gui_spinner.changeSortPopUp = null;
                }
            }

        }
    };

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "Fragment MODAL onCreateView");
        mContext = getContext();
        IsShowed = true;
        mAct = getActivity();
        // Language code used to build keys such as "title_" + code for labels and titles.
        get_lg_user = mymodel_locale.get_lg_user(mContext);
        String DATAform_str = mymodel_pref.get_my_value_string_preference(mAct, "DATAform");
        String key = "DataJson";
        DataJson = mymodel_json.StrToObject((mymodel_pref.get_my_value_string_preference(mAct, key)));
        DATAform = mymodel_json.StrToObject(DATAform_str);
        // Set here so the adapter and the row-click handler know the table before StartResume
        // runs.
        tpl_table_name = mymodel_json.StrIsInObj(DATAform, "db");
        get_id_page_modal = mymodel_json.StrIsInObj(DATAform, "value_id_toolbar");

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(
                R.layout.modal_fragment_content,
                container,
                false
        );


        // Needs rootView and mAct already set: it detaches rootView from any old parent and pops
        // the activity's back stack before the view is returned.
        setup_modal();

        linearlayoutParentxxxx = rootView.findViewById(R.id.linearlayoutParentxxxx);

        btn_clear = rootView.findViewById(R.id.button_clear);
        listView = rootView.findViewById(R.id.listView);
        final ScrollView scrollView = rootView.findViewById(R.id.scrollView);
        EditTextSearch = rootView.findViewById(R.id.SearchInput);
        scrollView.setVisibility(View.GONE);


        mymodel_image.LoadGuiImageView(mAct, "btn_close", btn_clear);
        // Input handling for the search field is delegated to FragmentModalFct, which receives the
        // same rootView and DataTpl.
        FragmentModalFct.EnableTextListener(mAct, rootView, DataTpl);

        EditTextSearch.setClickable(true);

        // Screen size is captured once and kept final so the focus listener below can centre the
        // popup.
        final Display display = mAct.getWindowManager().getDefaultDisplay();
        // Get device display size
        final Point size = new Point();
        display.getSize(size);
        final int width_screen = size.x;
        final int height_screen = size.y;



        EditTextSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    Log.d(TAG, "hasFocus");
                    // Centres the popup horizontally, for example a 1080 px screen with
                    // width_modal 800 gives 540 - 400 = 140.
                    int x_pos = (width_screen / 2) - (gui_spinner.width_modal / 2);
                    Log.i(TAG, "x_pos popup : " + x_pos);
                    Log.v(TAG, "width_screen "+width_screen+" / height_screen "+height_screen);

                    // car il faut display avant d'avoir mLayout_general
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            RelativeLayout mLayout_general2 = mAct.findViewById(R.id.layout_general);
                            if (mLayout_general2==null) {
                                Log.i(TAG, "cherche dans rootView layout_general");
                                mLayout_general2 = rootView.findViewById(R.id.layout_general);
                            }
                            if (mLayout_general2!=null) {
                                Log.i(TAG, "a trouve mLayout_general2");
                                // Popup is placed at y 0 with the measured height of
                                // layout_general, so it spans that layout from the top.
                                int h2_mLayout_general = mLayout_general2.getHeight();
                                Log.v(TAG, "h2_mLayout_general : " + h2_mLayout_general);
                                gui_spinner.changeSortPopUp.update(x_pos, 0, gui_spinner.width_modal, h2_mLayout_general);
                            }
                            else {
                                Log.i(TAG, "a  PAS trouve mLayout_general2");
                            }
                        }
                    }, 500);

                } else {
                    Log.d(TAG, "lost focus");
                }
            }
        });

        btn_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "lost focus");
                // Empties the search field; whatever the search listener does reacts to this text
                // change.
                EditTextSearch.setText("");
            }
        });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

                Log.d(TAG, "onItemClick ... "+id+" / "+position);

                // Keyboard is hidden before anything else so it does not stay over the next list
                // or the calling screen.
                mymodel_hardware.keyboardHideGen(mAct);

                // Position is used as an index into MyResult, which is valid only because the
                // adapter was built from that same array.
                JSONObject clicked_element = mymodel_json.ObjIsInArrayIndex(MyResult, position);
                Log.d(TAG, "clicked_element : "+clicked_element);
                String change_value = mymodel_json.StrIsInObj(clicked_element, "id");
                String change_value_label = "";
                // Label prefers the localized title, for example "title_fr" when the user language
                // is "fr", and falls back to "nom" when that is empty.
                change_value_label = mymodel_json.StrIsInObj(clicked_element, "title_"+get_lg_user);
                if (change_value_label.equals("")) {
                    change_value_label = mymodel_json.StrIsInObj(clicked_element, "nom");
                }


                // Broadcast target comes from the "id_modal" preference; if it is empty, the last
                // history entry decides: "broadcast_fragment_reserve" when its act_name is
                // SchemaReserveActivity, else "generic_act".
                String get_id_modal = mymodel_pref.get_my_value_string_preference(mAct, "id_modal");
                Log.d(TAG, "valeur de get_id_modal x1 : "+get_id_modal);
                if (get_id_modal.equals("")) {
                    Log.d(TAG, "get_broadcast_name x61");
                    JSONObject LastHistory = mymodel_history.LastHistory(mContext);
                    String act_name = mymodel_json.StrIsInObj(LastHistory,"act_name");
                    get_id_modal = (act_name.equals("SchemaReserveActivity")) ? "broadcast_fragment_reserve" : "generic_act";
                }
                // The "name" of the current form is the field the receiving screen updates with
                // the chosen value.
                String change_key = mymodel_json.StrIsInObj(DATAform, "name");
                Log.d(TAG, "change_key : "+change_key);
                // broadcast and update value
                Log.d(TAG, "change_value : "+change_value);


                // The receiver is asked to run CalcFormAndChangeValue with change_type "8", the
                // field key, and the chosen id and label.
                JSONObject broadcastObj = mymodel_json.new_obj();
                mymodel_json.PutStrInObj(broadcastObj, "broadcast_name", get_id_modal);
                mymodel_json.PutStrInObj(broadcastObj, "function_name", "CalcFormAndChangeValue");
                mymodel_json.PutStrInObj(broadcastObj, "change_type", "8");
                mymodel_json.PutStrInObj(broadcastObj, "change_key", change_key);
                mymodel_json.PutStrInObj(broadcastObj, "change_value", change_value);
                mymodel_json.PutStrInObj(broadcastObj, "change_value_label", change_value_label);

                mymodel_broadcast.send_broadcast_obj(mAct, broadcastObj);


                Log.d(TAG, "tpl_table_name : "+tpl_table_name);
                // Child table name is the current name plus a suffix, for example "T" becomes
                // "T_CHILDREN".
                String tpl_table_name_childen = tpl_table_name+"_CHILDREN";
                Log.d(TAG, "tpl_table_name children : "+tpl_table_name_childen);
                // The check is on the current table; a child form is then looked up by its "db"
                // value in the table named by the "tpl_table_name" preference plus "_form".
                if (mymodel_sqlite.check_tbl_exist(mContext,tpl_table_name)) {
                    Log.d(TAG, "passer aux enfants "+tpl_table_name_childen+" ... ");
                    String get_tpl_table_name = mymodel_pref.get_my_value_string_preference(mContext, "tpl_table_name");
                    String tbl = get_tpl_table_name+"_form";
                    JSONObject DATAformTest = mymodel_json.get_tbl_json(mContext, tbl, "db", tpl_table_name_childen, "", "");
                    String id_form = mymodel_json.StrIsInObj(DATAformTest, "id");
                    Log.d(TAG, "DATAformTest ? : "+DATAformTest);
                    // A child form exists: DATAform and tpl_table_name switch to it and the
                    // reloaded list is filtered on id_rel equal to the clicked id, while the popup
                    // stays open.
                    if(!id_form.equals("")) {
                        DATAform = DATAformTest;
                        tpl_table_name = tpl_table_name_childen;
                        id_parent = change_value;
                        Log.d(TAG, "id_form pas vide donc rafraichit liste");
                        CalcData();

                    }
                    else {
                        // No child form, so the selection is final: the popup is dismissed, and a
                        // failure to dismiss is only printed.
                        Log.e(TAG, "id_form vide arret ....");
                        try {
                           gui_spinner.changeSortPopUp.dismiss();
                        }
                        catch (Exception ignored) {
                            ignored.printStackTrace();
                        }
                        IsShowed = false;
                    }
                }
                else {
                    // Table check failed, so the popup is closed after the value was broadcast.
                    Log.d(TAG, "Fini donc enleve modale");
                    gui_spinner.changeSortPopUp.dismiss();
                    IsShowed = false;
                }
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated fragment modale");
        super.onViewCreated(v, savedInstanceState);
        // Stored so other code can address broadcasts to this fragment.
        mymodel_pref.put_my_value_string_preference(mContext, "current_broadcast_name", broadcast_name);
        // Focusable in touch mode so the root view can receive the back key handled in
        // setup_modal.
        getView().setFocusableInTouchMode(true);
    }

    @Override
    public void onAttach(Context context) {
        Log.i(TAG, "FRAGMENT onAttach START fragmentmodal");
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        // this is called when the fragment show
        super.onResume();
        Log.i(TAG, "onResume of FRAGMENT modal x1 : "+tpl_table_name);
        // Activity is re-read because the fragment may have been re-attached since onCreateView.
        mAct = getActivity();
        StartResume();
    }

    private void StartResume() {
        Log.i(TAG, "StartResume modal");
        get_lg_user = mymodel_locale.get_lg_user(mAct);
        // Each resume starts from the top-level list, with no parent filter.
        id_parent = "";
        if (gui_spinner.changeSortPopUp != null) {
            // the modal affiché
            Log.i(TAG, "modal est ok");
        } else {
            Log.i(TAG, "modal est PAS affichée");
        }
        if (IsShowed) {
            Log.i(TAG, "modal est IsShowed");
            ResultOtherForm = new JSONObject();
            mymodel_pref.put_my_value_string_preference(mContext, "current_broadcast_name", broadcast_name);
            // Registration pairs with the removals in onPause, onDestroyView, onDetach and the
            // receiver itself; onResume registers it again while IsShowed is true.
            mymodel_broadcast.create_broadcast(mAct, broadcast_name, mMessageReceiver);
            mymodel_pref.put_my_value_string_preference(mContext, "current_title_page", "test");
            // table_name is taken from the static tpl_table_name before DATAform is reloaded.
            DataTpl = mymodel_json.PutStrInObj(DataTpl, "table_name", tpl_table_name);
            String DATAform_str = mymodel_pref.get_my_value_string_preference(mAct, "DATAform");
            // Reloading from preferences drops any child form chosen earlier by row clicks.
            DATAform = mymodel_json.StrToObject(DATAform_str);
            get_id_page_modal = mymodel_json.StrIsInObj(DATAform, "value_id_toolbar");
            get_id_page_modal = (get_id_page_modal.equals("")) ? "modallist" : get_id_page_modal;

            Log.v(TAG, "get_id_page_modal : "+get_id_page_modal);
            // Loads the layout template for the page id into rootView; the returned model provides
            // the modal title.
            JSONObject DATA_MODEL = mymodel_tpl.TplLoad(mAct, get_id_page_modal, rootView);
            // reconstruit le tableau

            CalcData();

            title_form = mymodel_json.StrIsInObj(DATAform, "title_" + get_lg_user);
            String title_modal_value = mymodel_json.StrIsInObj(DATA_MODEL, "title_modal_" + get_lg_user);
            // For example the template "Choose {{label_tbl_name}}" with title_form "Element" gives
            // "Choose Element".
            String new_title = mymodel_string.string_replace(title_modal_value, "{{label_tbl_name}}", title_form);
            mymodel_form.change_value_title_dynamic(mAct, rootView, new_title);
            title_name_list = mymodel_json.find_title_key_value(mContext,DATAform,get_lg_user);
            mymodel_pref.put_my_value_string_preference(mContext, "current_broadcast_name_modal", broadcast_name);
        } else {
            Log.i(TAG, "modal est PAS IsShowed x1 arrêt résume");
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // this is call when the fragment appear on screen
        Log.i(TAG, "setUserVisibleHint ");
        super.setUserVisibleHint(isVisibleToUser);

        // onResume is called by hand only when the fragment is already resumed and becomes
        // visible.
        if (isVisibleToUser && isResumed()) {
            //Only manually call onResume if fragment is already visible
            //Otherwise allow natural fragment lifecycle to call onResume
            onResume();
        }
    }

    @Override
    public void onPause() {
        // when leave the fragment area
        Log.i(TAG, "onPause of FRAGMENT modal");
        super.onPause();
        // Unregistered on pause; the next resume registers it again if the modal is still shown.
        mymodel_broadcast.remove_broadcast(mAct, broadcast_name, mMessageReceiver);
    }

    /**
     * Runs on the BigCalcul background thread and fills MyResultBase from the source named by
     * DATAform's db_type and id.
     */
    private void ConstructList() {
        String db_type = mymodel_json.StrIsInObj(DATAform, "db_type");
        String db_field = mymodel_json.StrIsInObj(DATAform, "db");
        String id_field = mymodel_json.StrIsInObj(DATAform, "id");
        String order_col_name = mymodel_json.StrIsInObj(DATAform, "list_order_name");
        String list_order_desc = mymodel_json.StrIsInObj(DATAform, "list_order_desc");

        Log.i(TAG, "ConstructList spinner start db_field : " + db_field+", db_type : "+db_type);
        Log.i(TAG, "id_field => " + id_field + " ");

        String id_rel = "";
        String id_rel_value = "";

        // A parent id adds the filter column "id_rel" with that id as the value.
        if (!id_parent.equals("")) {
            Log.i(TAG, "filtre par id parent "+id_parent+" ... ");
            id_rel = "id_rel";
            id_rel_value = id_parent;
        }

        if (db_type.equals("json")) {
            Log.i(TAG, "de type JSON ");
            Log.i(TAG, "db_field ? => " + db_field + " ");
            // JSON sources are files named after the db value, for example "items" becomes
            // "items.json".
            db_field = db_field + ".json";
            MyResultBase = mymodel_json.get_tbl_liste_json(mAct, db_field, id_rel, id_rel_value, order_col_name,
                    list_order_desc);
        }

        if (db_type.equals("mysql")) {
            // Specific ids use their own query classes and get no id_rel filter; only the default
            // branch and the JSON source apply the parent filter.
            switch (id_field) {
                case "oloC9Hdt":
                    MyResultBase = mymodel_sqlite_custom_CONTROLES.req_element(mAct,DATAform);


                    break;
                case "reserve_id_element":
                    MyResultBase = mymodel_sqlite_custom_ELEMENTS.req_element(mAct);
                    break;
                case "reservetypologie":
                    MyResultBase = mymodel_sqlite_custom_TYPOLOGIES.req_element(mAct);
                    break;
                case "reserve_id_dommage":
                    MyResultBase = mymodel_sqlite_custom_DOMMAGES.req_element(mAct);
                    break;
                case "reserve_id_gravite":
                    MyResultBase = mymodel_sqlite_custom_GRAVITES.req_element(mAct);
                    break;
                case "motif_refus_id":
                    MyResultBase = mymodel_sqlite_custom_CONTRADICTOIRES.req_contradictoires(mAct);
                    break;

                case "navire":
                    MyResultBase = mymodel_sqlite_custom_SESSION_NAVIRES.req_element_SESSION_NAVIRES(mAct,DataJson,DATAform);
                    break;
                case "transport":
                    MyResultBase = mymodel_sqlite_custom_SESSION_TRANSPORTEURS.req_element_SESSION_TRANSPORTEURS(mAct,DataJson,DATAform);
                    break;
                case "destinataire":
                    MyResultBase = mymodel_sqlite_custom_DESTINATAIRES.req_element(mAct,DATAform);
                    break;
                case "tailledommage":
                    // lookup result base
                    MyResultBase = mymodel_sqlite_custom_TAILLEDOMMAGES.req_element(mAct,DATAform);
                    break;
                case "9zKLLpe1":
                   JSONObject ResultModele =  mymodel_sqlite_custom_MODELES.req_element(mAct,rootView);
                    // This query returns an object holding the list under "result" and a toolbar
                    // flag under "hide".
                    MyResultBase = mymodel_json.ArrayIsInObj(ResultModele , "result");
                    HideToolBarBottom = mymodel_json.StrIsInObj(ResultModele , "hide");
                    Log.v(TAG, "HideToolBarBottom c1 ? => "+HideToolBarBottom);
                    break;

                default:
                    // other request for the moment no condition
                    Log.v(TAG, "CAS PAR DEFAUT");
                    MyResultBase = mymodel_sqlite.get_tbl_liste_sqlite_json(
                            mAct,
                            db_field,
                            id_rel,
                            id_rel_value,
                            order_col_name,
                            list_order_desc,
                            ""
                    );

                    // At this point MyResult still holds the previous list, so this log shows the
                    // old data.
                    Log.v(TAG, "MyResult default spinner " + " " + db_field + " => " + order_col_name + " : " + MyResult);

                    break;
            }
        }

        // If db_type is neither "json" nor "mysql", MyResultBase is not assigned and the previous
        // static list is shown again.
        MyResult = MyResultBase;


    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.i(TAG, "onDetach Fragment modale start ");
        mymodel_broadcast.remove_broadcast(mAct, broadcast_name, mMessageReceiver);
        Log.i(TAG, "onDetach end");
    }

    @Override
    public void onDestroyView() {
        Log.i(TAG, "onDestroyView");
        super.onDestroyView();
        mymodel_broadcast.remove_broadcast(mAct, broadcast_name, mMessageReceiver);
    }


    /**
     * Root view gets a back-key listener and is detached from any parent, then every entry on the
     * activity's FragmentManager back stack is popped.
     */
    private void setup_modal() {
        if (rootView != null) {
            Log.v(TAG, "rootView ok : ");
            rootView.setOnKeyListener( new View.OnKeyListener()
            {
                @Override
                public boolean onKey( View v, int keyCode, KeyEvent event )
                {
                    Log.v(TAG, "onKey : "+keyCode);
                    if( event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK ) {
                        // key listener for rootView
                        Log.v(TAG, "rootView KEYCODE_BACK : "+rootView);
                        // Returning true consumes the back-key press, so the back key does not
                        // close the modal; other keys return false and pass on.
                        return true;
                    }
                    return false;
                }
            } );

            Log.d(TAG, "rootview existe deja");
            // rootView was inflated with attachToRoot false, so its parent is normally null here.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            Log.e(TAG, "rootview existe pas");
        }


        // Count is read once and the loop pops that many entries, one immediate pop per entry.
        int backStackEntry = mAct.getFragmentManager().getBackStackEntryCount();
        Log.d(TAG, "backStackEntry : " + backStackEntry);
        if (backStackEntry > 0) {
            for (int i = 0; i < backStackEntry; i++) {
                mAct.getFragmentManager().popBackStackImmediate();
            }
        }
        // onBackPressed listener
        rootView.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                Log.v(TAG, "onKey : "+keyCode);
                if( event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK ) {
                    // key listener for rootView
                    Log.v(TAG, "rootView KEYCODE_BACK : "+rootView);
                    return true;
                }
                return false;
            }
        } );
    }


    /**
     * Each call creates a new BigCalcul because an AsyncTask instance can run only once; an
     * exception from execute is only printed.
     */
    public void CalcData() {
        Log.d(TAG, "CalcData START");
        BigCalcul calcul = new BigCalcul();
        try {
            calcul.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * doInBackground builds the list off the main thread; onPostExecute then binds a new adapter
     * on the main thread, so ConstructList always finishes before the adapter reads MyResult.
     */
    private class BigCalcul extends AsyncTask<Void, Integer, Void> {
        @Override
        protected void onPreExecute() {
            Log.d(TAG, "onPreExecute");
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }



        @Override
        protected Void doInBackground(Void... voids) {
            Log.d(TAG, "DEBUT doInBackground");
            // Progress 0 and 100 go through onProgressUpdate, which does nothing beyond the
            // superclass call.
            publishProgress(0);
            ConstructList();
            publishProgress(100);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if(HideToolBarBottom.equals("true")) {
                mymodel_form.hide_button(mAct,rootView,"other");
            }
            // A new adapter is built from MyResult, DataTpl and title_name_list on every load,
            // replacing the previous one.
            modalAdapter mda = new modalAdapter(mAct, MyResult, DataTpl,title_name_list);
            listView.setAdapter(mda);
        }
    }
}
