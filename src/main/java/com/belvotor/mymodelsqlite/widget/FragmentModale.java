/*
 * Shows a template-driven reserve form as the content of a modal and reacts to commands sent to it
 * by broadcast. onCreateView inflates the layout, reads the page id and session from preferences,
 * loads the page template and empties the fragment back stack. onResume clears the form container,
 * re-registers the static receiver under broadcast_name and loads the widgets and template into
 * linearlayoutParent. The activity, views, ResultFile, get_id_item and mode_edit_value are static,
 * so the static receiver and helpers use whatever the most recent instance stored there. The
 * receiver picks a branch from a function_name string: it edits form values kept in temporary
 * preference objects keyed by table name, loads an item for editing, records and resets the form,
 * deletes items or navigates away. onPause copies the on-screen values into ResultFile before it
 * unregisters the receiver.
 */
package com.belvotor.mymodelsqlite.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.belvotor.R;
import com.belvotor.gui.GenericList.GenericListFct;
import com.belvotor.gui.modal.FragmentModal;
import com.belvotor.gui.reserve.SchemaReserveActivity;
import com.belvotor.mymodelsqlite.mymodel_broadcast;
import com.belvotor.mymodelsqlite.mymodel_date;
import com.belvotor.mymodelsqlite.mymodel_extra;
import com.belvotor.mymodelsqlite.mymodel_form;
import com.belvotor.mymodelsqlite.mymodel_form_action;
import com.belvotor.mymodelsqlite.mymodel_form_actionX;
import com.belvotor.mymodelsqlite.mymodel_form_default_value;
import com.belvotor.mymodelsqlite.mymodel_form_updateX;
import com.belvotor.mymodelsqlite.mymodel_gui_comp.gui_form;
import com.belvotor.mymodelsqlite.mymodel_gui_comp.gui_popup_yesno;
import com.belvotor.mymodelsqlite.mymodel_hardware;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_sqlite;
import com.belvotor.mymodelsqlite.mymodel_string;
import com.belvotor.mymodelsqlite.mymodel_tpl;
import com.belvotor.mymodelsqlite.mymodel_tree;
import com.belvotor.mymodelsqlite.mymodel_widget;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// Classe du fragment de la page complete des reserves
public class FragmentModale extends Fragment {
    /**
     * Log tag used by every log call in this class, including those made from the static receiver.
     */
    private static final String TAG = "FragmentModale";
    Context mContext;
    /**
     * Name under which mMessageReceiver is registered and unregistered. It is also written to the
     * current_broadcast_name and id_modal preferences, and several receiver branches write it back
     * into current_broadcast_name after it has been changed.
     */
    private static final String broadcast_name = "broadcast_fragment_reserve";


    /**
     * Activity captured in onCreateView and used by the static receiver and helpers. The
     * remove_broadcast branch sets it to null, so it stays null until the next onCreateView.
     */
    private static Activity mAct;

    /**
     * Last result of ConstructList. It is replaced by an empty array when the query returns null,
     * so it is never left null by that method.
     */
    private static JSONArray mixList = new JSONArray();

    public static boolean edit = false;

    /**
     * Inflated form view. It is static so the receiver can pass it to TplLoad and
     * hide_keyboard_popupwindow.
     */
    private static View rootView;
    /**
     * Container that ClearView empties, load_widget fills and the form update and record calls
     * read. It is null before the first onCreateView and after the remove_broadcast branch.
     */
    private static LinearLayout linearlayoutParent;

    /**
     * The initial value only applies until onCreateView replaces it with the id_fragment_page
     * preference.
     */
    private static String get_id_page = "LGqgOwl7";
    private static String get_id_session;

    /**
     * Template for get_id_page loaded in onCreateView. onPause and the RecordMe and
     * GoToActivityDirective branches pass it to UpdateView and RecordMe.
     */
    private static JSONObject DataTpl;
    /**
     * Id of the item being edited. EditMeFragment sets it from the broadcast; a completed RecordMe
     * replaces it with the value from init_ele.
     */
    public static String get_id_item = "";

    /**
     * Form values of the current item. onPause and the save branches refresh it from the views,
     * EditMeFragment loads it from TestMode, and a completed RecordMe resets it to an empty
     * object.
     */
    public static JSONObject ResultFile = new JSONObject();

    /**
     * True after EditMeFragment loads an existing item and false again after RecordMe. It is
     * passed to UpdateView and saved under ExistInSqlite.
     */
    public static Boolean mode_edit_value = false;

    /**
     * Photo count written to pref_nb_photo_reserve. When it is 0 and force_save is not "true", the
     * RecordMe branch asks for confirmation instead of saving.
     */
    private static int count_photo = 0;

    /**
     * Kept in a field so onDestroyView can remove the same listener object that onCreateView
     * added.
     */
    private FragmentManager.OnBackStackChangedListener backStackListener;

    /**
     * Builds the view and resets navigation state; the widgets themselves are loaded later, in
     * onResume. The static fields written here are shared with the receiver, so a new instance
     * replaces what an earlier one stored.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Log.i(TAG, "Fragment Modale widget onCreateView");
        // context pour le broadcast changesort
        mContext = getContext();
        // Stored statically because the receiver and static helpers have no instance of their own
        // to read it from.
        mAct = getActivity();


        // recupere id_page de la preference
        get_id_page = mymodel_pref.get_my_value_string_preference(mContext, "id_fragment_page");
        Log.d(TAG, "get_id_page x1 modale : " + get_id_page);
        get_id_session = mymodel_pref.get_id_in_pref(mContext, "SESSION");


        // An InflateException is only printed, and execution continues with whatever rootView
        // already holds.
        try {
            // vue balise formjoy
            rootView = inflater.inflate(R.layout.reserveform_create_fragment_content_x, container, false);
        } catch (InflateException e) {
            e.printStackTrace();
        }

        // Loads the template once per view creation; later template reloads go through TplLoad
        // with the same page id.
        DataTpl =  mymodel_tree.LoadTpl(mAct, get_id_page);
        Log.v(TAG, "DataTpl RESERVE FRAGMENT " + get_id_page + " : " + DataTpl);

        if(rootView != null) {
            // Consumes the back key on ACTION_DOWN, so this view does not pass it on while it
            // holds focus.
            rootView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if ((event.getAction() == KeyEvent.ACTION_DOWN)
                            && (keyCode == KeyEvent.KEYCODE_BACK)) {
                        Log.v(TAG, "rootView KEYCODE_BACK : " + rootView);
                        return true;
                    }
                    return false;
                }
            });

            // enleve le cranzy joy
            ViewGroup parent = (ViewGroup) rootView.getParent();
            // inflate with attachToRoot false returns a view without a parent, so this removal
            // only acts when rootView still refers to an earlier view that is attached somewhere.
            if (parent != null) {
                parent.removeView(rootView);
            }
        }else{
            Log.e(TAG, "rootview existe pas");
        }

        // vide la pile de retour
        int backStackEntryCount = getFragmentManager().getBackStackEntryCount();
        // Each popBackStackImmediate pops one entry synchronously, so calling it once per entry
        // empties the stack; for example, 3 entries lead to 3 pops and an empty stack before this
        // fragment continues.
        if (backStackEntryCount > 0) {
            for (int i = 0; i < backStackEntryCount; i++) {
                getFragmentManager().popBackStackImmediate();
            }
        }

        // Adds a new listener on every onCreateView; onDestroyView removes it. Both branches only
        // log.
        backStackListener = new FragmentManager.OnBackStackChangedListener() {
            public void onBackStackChanged() {
                // Your fragment visibility has changed
                // if your fragment visible do this
                List<Fragment> fragments = getFragmentManager().getFragments();
                // Checks whether the topmost fragment in the manager is a FragmentModal, which is
                // a different class from this one.
                if (fragments.size() > 0 && fragments.get(fragments.size() - 1) instanceof FragmentModal) {
                    Log.v(TAG, "todo if fragment visible");
                } else {
                    // Do some thing if the fragment is hidden
                    Log.v(TAG, "todo if fragment invisible");
                }

            }
        };
        getFragmentManager().addOnBackStackChangedListener(backStackListener);

        // A view holds one OnKeyListener, so this one replaces the listener set above; it behaves
        // the same but also logs every key code.
        rootView.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                Log.v(TAG, "onKey : " + keyCode);
                if( (event.getAction() == KeyEvent.ACTION_DOWN) && ( keyCode == KeyEvent.KEYCODE_BACK ) )
                {
                    Log.v(TAG, "rootView KEYCODE_BACK : " + rootView);
                    return true;
                }
                return false;
            }
        });

        // GRILLE_EQUIV id du widget case cliqué
        String grillequiv = mymodel_pref.get_my_value_string_preference(mContext, "GRILLE_EQUIV");
        // The parsed cell object is only logged; an empty preference string leads to the extra log
        // line below and nothing else.
        JSONObject caseclicked = mymodel_json.StrToObject(grillequiv);

        if(grillequiv.equals(""))
        {
            Log.v(TAG, "pas de case cliquée");
        }
        Log.v(TAG, "caseClicked : " + caseclicked);

        // Publishes the current photo count so other screens can read it from preferences.
        mymodel_pref.put_my_value_string_preference(mAct, "pref_nb_photo_reserve", "" + count_photo);

        // Found inside rootView, so this line fails if inflation failed on the first creation.
        linearlayoutParent = (LinearLayout) rootView.findViewById(R.id.linearlayoutParentxxxx);
        return rootView;
    }

    /**
     * Writes the broadcast name under two preference keys and prepares the view to receive key
     * events.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // valeur en dur car utilise dans fragmentmodal
        mymodel_pref.put_my_value_string_preference(mContext, "current_broadcast_name", broadcast_name);
        mymodel_pref.put_my_value_string_preference(mContext, "id_modal", broadcast_name);

        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // A view only gets key events while it is focused, hence the two calls above. getView
        // returns rootView, so this listener replaces the one set in onCreateView and returns
        // false for every key, leaving the back key unconsumed.
        Log.d(TAG, "onViewCreated setOnKeyListener");
        // trouche recuperer back
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Log.d(TAG, "onViewCreated onKey");
                if (event.getAction() == KeyEvent.ACTION_DOWN) {

                }
                return false;
            }
        } );
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Removes every child of the form container; the null check covers calls made before
     * onCreateView or after the remove_broadcast branch has cleared the field.
     */
    public static void ClearView(Activity act){
        Log.v(TAG, "ClearView START x1");
        if(linearlayoutParent != null){
            linearlayoutParent.removeAllViews();
        }

    }
    /**
     * Rebuilds the form every time it runs: the container is cleared, the receiver is registered
     * again and the widgets and template are loaded again.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume of FRAGMENT MODALE WIDGET x1");
        // broadcast
        Log.i(TAG, "onResume of FRAGMENT  broadcast_name x1 : " + broadcast_name);

        String aaa;
        aaa = mymodel_pref.get_my_value_string_preference(mAct, "id_modalx");
        Log.i(TAG, "aaa x1 = " + aaa);
        // An empty id_modalx preference stops the method here, so in that case no receiver is
        // registered and no widgets are loaded.
        if(aaa.equals("")){
            Log.e(TAG, "arret car fermé aaa x1 = " + aaa);
            return;
        }

        mymodel_pref.put_my_value_string_preference(mContext, "current_broadcast_name", broadcast_name);


        // supprime grid
        ClearView(mAct);


        // Removing the receiver before creating it means each resume, including one triggered by
        // setUserVisibleHint, starts from a removed registration before adding it again.
        mymodel_broadcast.remove_broadcast(mAct, broadcast_name , mMessageReceiver);
        // broadcast widget_FragmentModale
        mymodel_broadcast.create_broadcast(mAct, broadcast_name, mMessageReceiver);


        Log.d(TAG, "get_id_page modale => " + get_id_page);

        // Widget parameters for this page: nothing preselected, width 0 as an integer, and frame
        // height "500" as a string.
        JSONObject ParamWidget = new JSONObject();
        mymodel_json.PutStrInObj(ParamWidget, "_id_page", get_id_page);
        mymodel_json.PutStrInObj(ParamWidget, "id_select", "");
        mymodel_json.PutIntInObj(ParamWidget, "width_parent", 0);
        mymodel_json.PutStrInObj(ParamWidget, "height_frame_parent", "500");

        // Stores the current ResultFile as text before the widgets load, so the form can be filled
        // from the values captured in onPause.
        mymodel_pref.put_my_value_string_preference(mAct,  "ResultFile", "" + ResultFile);
        mymodel_widget.load_widget(mAct, ParamWidget, linearlayoutParent, 0);


        // Applies the template after load_widget has filled the container.
        mymodel_tpl.TplLoad(mAct, get_id_page, rootView);
    }

    /**
     * Calls onResume directly when the fragment becomes visible while already resumed, which
     * rebuilds the form as described there.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Log.i(TAG, "setUserVisibleHint ");
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }

    /**
     * Unregisters the receiver; onPause, onDetach and onDestroyView make the same call.
     */
    @Override
    public void onStop() {
        // broadcast
        Log.i(TAG, "onStop of FRAGMENT ");
        super.onStop();
        mymodel_broadcast.remove_broadcast(mAct, broadcast_name , mMessageReceiver);
    }

    @Override
    public void onPause() {
        // broadcast
        Log.i(TAG, "onPause of FRAGMENT ");
        super.onPause();
        // Reads the current view values into ResultFile before the receiver is removed, so edits
        // made before the pause are kept in the static field.
        ResultFile = mymodel_form_updateX.UpdateView(mAct, linearlayoutParent, DataTpl, ResultFile, mode_edit_value, false );
        mymodel_broadcast.remove_broadcast(mAct, broadcast_name , mMessageReceiver);
    }


    // Build List  userS
    public static void ConstructList(Activity act){

        // filtre (apostrophes doublees pour la requete)
        String id_chassis = mymodel_pref.get_my_value_string_preference(act, "id_selected_CHASSIS");
        // Doubling each apostrophe keeps the value inside the quoted literal; for example, A'1
        // becomes A''1. A null preference is left as it is and appears as the text null inside the
        // quotes.
        if(id_chassis != null){
            id_chassis = id_chassis.replace("'", "''");
        }
        // Rows are restricted to the chassis currently selected in preferences.
        String chassissqlWhere =  " where _id_chassis = '" + id_chassis + "'";

        // Soft-deleted rows are excluded by requiring an empty deleted_on, and the newest rows
        // come first.
        String request_raw = "select * FROM " + "RESERVES" + chassissqlWhere + " AND deleted_on = \"\"" +  " ORDER BY created_on DESC";

        Log.v(TAG, "request_raw RESERVES list : " + request_raw);

        int count = 0;

        // The rows are kept in the static mixList; the count is only logged.
        mixList = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(act, request_raw);


        // A null query result is replaced by an empty array and the count stays 0.
        if(mixList != null){
            count = mymodel_json.LengthJSonArray(mixList);
        }else{
            mixList = new JSONArray();
        }

        Log.v(TAG, "request_raw RESERVES mixList result : " + mixList);
        Log.v(TAG, "count_mixlist : " + count);


    }

    /**
     * Unregisters the receiver again when the fragment leaves its activity.
     */
    @Override
    public void onDetach (){
        super.onDetach();
        Log.i(TAG, "onDetach");
        // broadcast
        mymodel_broadcast.remove_broadcast(mAct, broadcast_name , mMessageReceiver);
    }

    /**
     * Removes the back stack listener added in onCreateView, so each created view leaves no
     * listener behind.
     */
    @Override
    public void onDestroyView (){
        super.onDestroyView();
        Log.i(TAG, "onDestroyView");
        getFragmentManager().removeOnBackStackChangedListener(backStackListener);
        // broadcast
        mymodel_broadcast.remove_broadcast(mAct, broadcast_name , mMessageReceiver);
    }


    /**
     * When the page's form widget has onlyvisiblerecord set to "true", removes hidden-field values
     * from the given object and stores it as text under the widget's stocktmp key. Otherwise the
     * object is returned unchanged. table_name is only logged.
     */
    private static JSONObject clean_me(String table_name, JSONObject ResultFileR){

        // table_name : RESERVES
        Log.i(TAG, "clean_me start : " + table_name);
        Log.i(TAG, "clean_me resultfileR : " + ResultFileR);

        Log.i(TAG, "get_id_page x2 : " + get_id_page);

        JSONObject widget_tplSearch = mymodel_widget.search_widget_by_id(mAct, get_id_page, "form");
        Log.i(TAG, "widget_tplSearch : " + widget_tplSearch);
        String onlyvisiblerecord = mymodel_json.StrIsInObj(widget_tplSearch, "onlyvisiblerecord");
        Log.i(TAG, "onlyvisiblerecord : " + onlyvisiblerecord);
        // Only the exact string "true" enables cleaning; any other value, including an empty one,
        // skips both the cleaning and the storing.
        if(onlyvisiblerecord.equals("true")){
            // nettoie le resultfile des valeurs invisibles
            ResultFileR = mymodel_json.CleanObjWidget(mAct, widget_tplSearch, ResultFileR);
            Log.i(TAG, "onlyvisiblerecord ResultFile x1 => " + ResultFileR);

            // enregistre resultfileR dans memoire temporaire
            Log.v(TAG, "stocke mémoire temporaire");
            // The preference key comes from the widget's stocktmp property, the same key that
            // ReinitForm removes.
            String key_store = mymodel_json.StrIsInObj(widget_tplSearch, "stocktmp");
            Log.v(TAG, "key_store : " + key_store);
            // stocke la valeur
            mymodel_pref.put_my_value_string_preference(mAct, key_store, "" + ResultFileR);
        }

        return ResultFileR;

    }



    /**
     * Static receiver shared by all instances and registered under broadcast_name. Each branch
     * works on the static fields, so it acts on the most recently created view and activity.
     */
    public static BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        // recoit le broadcast
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.v(TAG, "BroadcastReceiver start fragment modale x2");


            // recupere l'extra envoyee avec le message
            Bundle extras = intent.getExtras();

            // The intent's function_name is the default; a function_name inside button_object_str
            // replaces it below.
            String function_name_extra = mymodel_extra.GetExtraStr("function_name", extras);
            Log.i(TAG, "BROADCAST FUNCTION NAME RECU " + function_name_extra);

            String id_item_extra = mymodel_extra.GetExtraStr("id_item", extras);

            // peut etre une action depuis un bouton (gen_form)
            JSONObject button_object_extra = mymodel_extra.GetExtraJson("button_object_str", extras);
            Log.i(TAG, "BROADCAST button_object RECU x2 " + button_object_extra);


            // A button object wins over the plain extra, so a form button can choose which branch
            // runs.
            if(button_object_extra.has("function_name")){
                function_name_extra = mymodel_json.StrIsInObj(button_object_extra, "function_name");
                Log.i(TAG, "function_name_extra par button_object " + function_name_extra);
            }

            if(button_object_extra.has("Unlock")){
                Log.i(TAG, "Unlock par button_object " + function_name_extra);
            }

            // si id de l'item sort du bouton prend celui ci
            if(id_item_extra.equals("")){
                // verifie si click a patir d'un bouton avec parametre id_item
                id_item_extra = mymodel_json.StrIsInObj(button_object_extra, "id_item");
                if(!id_item_extra.equals("")){
                    Log.i(TAG, "trouve id item dans propriete du bouton : " + id_item_extra);
                }
            }

            // id_item_extra is the intent's id_item, or the button's id_item when the intent's is
            // empty, or empty when neither has one.
            Log.i(TAG, "BROADCAST FUNCTION id_item_extra RECU : " + id_item_extra);

            // The first six checks are separate ifs and the rest form one else-if chain. Because
            // the name equals at most one literal, at most one branch runs for each broadcast.
            if(function_name_extra.equals("RecordMeAndGoToActivity")){
                Log.i(TAG, "RecordMeAndGoToActivity dismiss RECU " + function_name_extra);
                try {
                    gui_form.changeSortPopUpG.dismiss();
                }catch (Exception e){
                    e.printStackTrace();
                }

            }


            // Resets the form: dismisses the popup, removes the temporary object for the form's
            // table and the stocktmp value, then asks generic_act to recalculate its list.
            if(function_name_extra.equals("ReinitForm")){
                Log.i(TAG, "ReinitForm start");
                Log.i(TAG, "get_id_page : " + get_id_page);
                // supprime le localstore
                JSONObject widget_tplSearch = mymodel_widget.search_widget_by_id(mAct, get_id_page, "form");
                Log.i(TAG, "widget_tplSearch : " + widget_tplSearch);

                String keystore = mymodel_json.StrIsInObj(widget_tplSearch, "stocktmp");
                String table_nameR = mymodel_json.StrIsInObj(widget_tplSearch, "table_name");

                try {
                    gui_form.changeSortPopUpG.dismiss();
                }catch (Exception e){
                    e.printStackTrace();
                }
                // supprime le localstore
                Log.i(TAG, "table_nameR : " + table_nameR);
                mymodel_pref.remove_ObjectTmp_in_pref(mAct, table_nameR);

                // supprime la memoire tmp
                mymodel_pref.remove_my_value_string_preference(mAct, keystore);

                // Sent last, after both stored copies have been removed.
                JSONObject BROADCAST_PARAM = new JSONObject();
                mymodel_json.PutStrInObj(BROADCAST_PARAM, "broadcast_name", "generic_act");
                mymodel_json.PutStrInObj(BROADCAST_PARAM, "function_name", "CalcList");
                mymodel_broadcast.send_broadcast_obj(mAct, BROADCAST_PARAM);

            }

            // Points current_broadcast_name at generic_act, asks broadcast_modal to cancel the
            // modal, dismisses the popup, unregisters this receiver and then sends CalcList to
            // generic_act.
            if(function_name_extra.equals("SearchAndClose")){
                Log.i(TAG, "SearchAndClose dismiss RECU " + function_name_extra);
                Log.i(TAG, "SearchAndClose ResultFile : " + ResultFile);

                // remet a jour le broadcast
                mymodel_pref.put_my_value_string_preference(mAct, "current_broadcast_name", "generic_act");
                // ferme le modal
                JSONObject BROADCAST_PARAM = new JSONObject();
                mymodel_json.PutStrInObj(BROADCAST_PARAM, "broadcast_name", "broadcast_modal");
                mymodel_json.PutStrInObj(BROADCAST_PARAM, "function_name", "modal_cancel");
                mymodel_broadcast.send_broadcast_obj(mAct, BROADCAST_PARAM);

                try {
                    gui_form.changeSortPopUpG.dismiss();
                }catch (Exception e){
                    e.printStackTrace();
                }

                Log.i(TAG, "supprimer broadcast ! " + broadcast_name);
                mymodel_broadcast.remove_broadcast(mAct, broadcast_name , mMessageReceiver);

                // broadcast générique
                JSONObject BROADCAST_PARAM10 = new JSONObject();
                mymodel_json.PutStrInObj(BROADCAST_PARAM10, "broadcast_name", "generic_act");
                mymodel_json.PutStrInObj(BROADCAST_PARAM10, "function_name", "CalcList");
                mymodel_broadcast.send_broadcast_obj(mAct, BROADCAST_PARAM10);

            }

            // Unregisters this receiver before forwarding the same function name to generic_act.
            if(function_name_extra.equals("GoToActivityDirectiveWithBack")){
                Log.i(TAG, "changeSortPopUp dismiss RECU " + function_name_extra);
                mymodel_broadcast.remove_broadcast(mAct, broadcast_name , mMessageReceiver);

                JSONObject BROADCAST_PARAM = new JSONObject();
                // broadcast générique
                mymodel_json.PutStrInObj(BROADCAST_PARAM, "broadcast_name", "generic_act");
                mymodel_json.PutStrInObj(BROADCAST_PARAM, "function_name", "GoToActivityDirectiveWithBack");
                mymodel_broadcast.send_broadcast_obj(mAct, BROADCAST_PARAM);
            }


            // Leaves edit mode on the reserve activity when a change is undone without saving.
            if(function_name_extra.equals("confirm_nosave")){
                // si action undo dans l'activity sans sauvegarde alors editmode invalide sort de mode edition
                Log.i(TAG, "start confirm no save");
                SchemaReserveActivity.editmode = false;
            }

            // Makes this fragment's broadcast the current one again after a modal is cancelled.
            if(function_name_extra.equals("modal_cancel")){
                Log.i(TAG, "start modal_cancel");
                // remet broadcast name à juste car je choisi ce broadcast
                mymodel_pref.put_my_value_string_preference(mAct, "current_broadcast_name", broadcast_name);

            }

            // Applies one key and value chosen in a form popup to the temporary object of the
            // template's table, updates the matching widgets, records the object and reloads the
            // template.
            if (function_name_extra.equals("CalcFormAndChangeValue")) {
                Log.i(TAG, "Active CalcFormAndChangeValue dans fragmentmodale x2 => ");

                // cache clavier :)
                mymodel_hardware.keyboardHideGen(mAct);

                String change_key = mymodel_json.StrIsInObj(button_object_extra, "change_key");
                String change_value = mymodel_json.StrIsInObj(button_object_extra, "change_value");
                String change_value_label = mymodel_json.StrIsInObj(button_object_extra, "change_value_label");
                String change_type = mymodel_json.StrIsInObj(button_object_extra, "change_type");

                // The table name comes from the DataTpl preference, not from the static DataTpl
                // field.
                String DATA_TPLSTR = mymodel_pref.get_my_value_string_preference(mAct, "DataTpl");
                JSONObject DATA_TPL = mymodel_json.StrToObject(DATA_TPLSTR);
                // element form POUR TOUS LES WIDGET FORM
                String table_nameR = mymodel_json.StrIsInObj(DATA_TPL, "table_name");

                // The temporary object is keyed by table name, so every form bound to the same
                // table shares it.
                JSONObject resultfileR = mymodel_pref.get_ObjectTmp_in_pref(mAct, table_nameR);
                Log.i(TAG, "table_nameR : " + table_nameR);
                Log.i(TAG, "resultfileR : " + resultfileR);
                Log.i(TAG, "change_type : " + change_type);
                // ajoute la paire key, value
                Log.i(TAG, "change_key : " + change_key);
                Log.i(TAG, "change_value : " + change_value);


                // change_key is added, or overwritten if already present, before the object is
                // stored back below.
                mymodel_json.PutStrInObj(resultfileR, change_key, change_value);

                Log.i(TAG, "resultfileR devient x1 : " + resultfileR);

                // The container's tag is only logged.
                String id_parent = "" + linearlayoutParent.getTag();
                Log.i(TAG, "id_parent xxxxx : " + id_parent);
                // actualise la valeur de l'élément du formulaire
                if(change_type.equals("8")){
                    // liste déroulante : change aussi la key label
                    String change_key_id = change_key + "_type_id";
                    // For type "8", both derived widgets are updated; for example, change_key
                    // status sets status_type_id to change_value and status_type_value to
                    // change_value_label.
                    mymodel_form.change_value_dynamic_simple2(mAct, linearlayoutParent, change_key_id, change_value);
                    String change_key_label = change_key + "_type_value";
                    mymodel_form.change_value_dynamic_simple2(mAct, linearlayoutParent,   change_key_label , change_value_label);
                }

                // Store the settings
                mymodel_pref.put_ObjectTmp_in_pref(mAct, table_nameR, resultfileR);
                // enregistre un item via un template (i.e un stockage local dans resultfile et envoie vers la table associée au template)
                mymodel_form_actionX.RecordMe(mAct, linearlayoutParent, false, DataTpl, table_nameR, table_nameR + "_file", resultfileR, get_id_item);

                // RecordMe is called with false and with the table name and table name plus
                // "_file", and with get_id_item as the item id.
                Log.i(TAG, "ResultFile apres recordme : " + resultfileR);

                // The returned object is not kept here; the call only matters through the stocktmp
                // preference it may write.
                clean_me(table_nameR, resultfileR);

                Log.i(TAG, "apres reception choix le resultfile devient x1 => " + resultfileR);

                Log.i(TAG, "verifie persistance du broadcast name : " + broadcast_name);
                // sauvegarde le nom du broadcast
                mymodel_pref.put_my_value_string_preference(mAct, "current_broadcast_name", broadcast_name);

                // Reloads the template so the page shows the updated values; the keyboard is
                // hidden both before and after.
                mymodel_tpl.TplLoad(mAct, get_id_page, rootView);
                // cache clavier :)
                mymodel_hardware.keyboardHideGen(mAct);

            }
            else if(function_name_extra.equals("remove_value")){
                // Blanks, in the static ResultFile, the field named by name_field in the DATAform
                // preference; the temporary table object is not changed.
                Log.i(TAG, "remove_value start");

                String DATAform = mymodel_pref.get_my_value_string_preference(mAct, "DATAform");
                Log.i(TAG, "DATAformStr : " + DATAform);

                JSONObject DATAform_json = mymodel_json.StrToObject(DATAform);
                Log.i(TAG, "DATAform : " + DATAform_json);

                String name_field = mymodel_json.StrIsInObj(DATAform_json, "name_field");
                Log.i(TAG, "name_field : " + name_field);

                mymodel_json.PutStrInObj(ResultFile, name_field, "");

            }

            else if (function_name_extra.equals("CalcFormAndChangeValueOther")) {
                // Date picker variant: the table comes from the FormDatePicker preference, the key
                // is set, an optional remove_key is blanked, and the widgets are updated by name.
                String change_key = mymodel_json.StrIsInObj(button_object_extra, "change_key");
                String change_value = mymodel_json.StrIsInObj(button_object_extra, "change_value");
                String change_value_label = mymodel_json.StrIsInObj(button_object_extra, "change_value_label");
                String remove_key = mymodel_json.StrIsInObj(button_object_extra, "remove_key");
                Log.v(TAG, "Active CalcFormAndChangeValueOther x1 GenForm change_key \"" + change_key + "\" et change_value_id : \"" + change_value + "\", remove_key : " + remove_key);


                // recupere la date du datepicker
                String FormDatePickerStr = mymodel_pref.get_my_value_string_preference(mAct, "FormDatePicker");
                Log.i(TAG, "FormDatePickerStr : " + FormDatePickerStr);
                JSONObject FormDatePickerObj = mymodel_json.StrToObject(FormDatePickerStr);

                // Path to the table name: the FormDatePicker object, then its DataTpl object, then
                // its table_name.
                JSONObject DatePickerParent = mymodel_json.ObjIsInObj(FormDatePickerObj, "DataTpl");
                String table_nameDP = mymodel_json.StrIsInObj(DatePickerParent, "table_name");

                JSONObject resultfileR = mymodel_pref.get_ObjectTmp_in_pref(mAct, table_nameDP);

                Log.v(TAG, "ResultFileR avant date change " + table_nameDP + " : \"" + resultfileR + "\"");
                // The raw change_value is stored; the display conversions below do not change what
                // was saved.
                mymodel_json.PutStrInObj(resultfileR, change_key, change_value);
                // enleve des champs
                if(!remove_key.equals("")){
                    mymodel_json.PutStrInObj(resultfileR, remove_key, "");
                }

                // remove_key, when given, is stored as an empty string rather than removed from
                // the object.
                Log.v(TAG, "ResultFileR apres date change : \"" + resultfileR + "\"");
                // enregistre resultfilertmp
                mymodel_pref.put_ObjectTmp_in_pref(mAct, table_nameDP, resultfileR);

                // As above, only the stocktmp side effect of clean_me matters here.
                clean_me(table_nameDP, resultfileR);

                // Only values accepted by isValidDate are converted for display; any other value
                // is shown exactly as received.
                if(mymodel_date.isValidDate(change_value)){
                    // valeur est une date, verifie langue et si c'est le francais la converti en français
                    Log.i(TAG, "Valeur date est une date si langue en cours est francais passe en francais ... : " + change_value);
                    change_value = mymodel_date.convert_to_french(change_value);
                    // heure min en français
                    if(mymodel_string.StrLength(change_value) == 19){
                        // A 19-character date-time (date, space, HH:mm:ss) keeps its first 16
                        // characters, so the seconds and their colon are dropped and the text ends
                        // at the minutes.
                        change_value = mymodel_string.substr(change_value, 0, 16);
                    }
                }else{
                    Log.i(TAG, "Valeur date est pas une date donc pas passe pas en francais ...");
                }

                // change key
                JSONObject data_field = mymodel_json.get_tbl_json(mAct,table_nameDP + "_form", "name", change_key, "", "");
                // Looks up the form definition row in the table name plus "_form" whose name
                // equals change_key; set_EditText_byIdV uses it to find the field.
                Log.i(TAG, "data_field : " + data_field);
                Log.i(TAG, "change_value_id : " + change_value);
                // envoie la valeur du champ liste déroulante
                mymodel_form.set_EditText_byIdV(linearlayoutParent, data_field, change_value);


                // Passes a null parent, so this update does not go through linearlayoutParent.
                if(!remove_key.equals("")){
                    // efface la valeur du composant relatif a remove_key
                    mymodel_form.change_value_dynamic_simple(mAct, null, remove_key, "");
                }

                // The label widget is the key plus "_type_value", the same suffix used by the type
                // "8" case above.
                String change_key_label = change_key + "_type_value";
                Log.i(TAG, "change_key_label change => " + change_key_label + " par change_value => " + change_value_label);
                // Affichaggre le label du type de dossier uniqument
                mymodel_form.change_value_dynamic_simple(mAct, null, change_key_label, change_value_label);

                Log.i(TAG, "ResultFile devient apres selection liste => " + resultfileR);

                // appelle defaultvalue pour stocker valeur si champ end existe et champ defaultvalue
                if(change_key.equals("start")){
                    // Si {{new_date_plus_ est définit dans defaultvalue
                    JSONObject defaultvalueSearch = mymodel_json.get_tbl_json(mAct,table_nameDP + "_form", "name", "end", "" , "" );
                    // When start changes, the end field's defaultvalue decides whether end is also
                    // filled in.
                    String defaultvalue_field = mymodel_json.StrIsInObj(defaultvalueSearch, "defaultvalue");
                    Log.i(TAG, "defaultvalue_field est => " + defaultvalue_field);

                    // si la valeur est correcte alors maj date end equivalente à date start + xxx heure ou mian

                    if(mymodel_string.containsIgnoreCase(defaultvalue_field, "{{new_date_plus_")){
                        // The offset is read from the defaultvalue string ("onehour" is one hour)
                        // and added to the already converted start value.
                        String date_end = defaultvalue_field.equals("{{new_date_plus_onehour}}") ? mymodel_date.AddXhour(change_value, 1) : mymodel_form_default_value.AddHourByDefaultString(change_value, defaultvalue_field);
                        // The exact string {{new_date_plus_onehour}} adds one hour; any other
                        // {{new_date_plus_ form goes to AddHourByDefaultString.
                        Log.i(TAG, "date_end devient => " + date_end);
                        // conversion en français
                        date_end = mymodel_date.convertdatetime_to_french(date_end);
                        // maj du widget ! pp
                        mymodel_form.change_value_dynamic_simple(mAct, null, "end", date_end);

                    }
                }

                // The computed end value is only written to the widget; resultfileR is not
                // changed.
                Log.i(TAG, "ResultFile21 apres maj key : " + resultfileR);

                Log.i(TAG, "reset broadcast : " + broadcast_name);
                // sauvegarde le nom du broadcast
                mymodel_pref.put_my_value_string_preference(mAct, "current_broadcast_name", broadcast_name);
            }
            else if(function_name_extra.equals("EditMeFragment"))
            {
                // met à jour la valeur du ResultFile à partir du clique de la liste

                FragmentModale.get_id_item = id_item_extra;
                // Switches the form to an existing item: its id is stored in id_selected_, its
                // values are loaded through TestMode, and edit mode is turned on.
                Log.i(TAG, "Active EditMe get_id_item =>" + get_id_item);

                mymodel_pref.put_my_value_string_preference(mAct, "id_selected_", get_id_item);

                // ResultFile starts empty, and the ResultFile member of the TestMode result then
                // replaces it.
                ResultFile = new JSONObject();

                // TODO : enregistrer tmp la modification du formulaire avant de charger un nouvel item
                ResultFile = mymodel_form_actionX.TestMode(mAct, "", ResultFile, FragmentModale.get_id_item);
                ResultFile = mymodel_json.ObjIsInObj(ResultFile, "ResultFile");
                mode_edit_value = true;

                Log.i(TAG, "ResultFile est maintenant =>" + ResultFile );

                // The edit flag is stored as the text "edit"; the RecordMe branch sets it back to
                // "new".
                mymodel_pref.put_my_value_string_preference(mAct, "pref_mode_edit_value", "edit");
                mymodel_tpl.TplLoad(mAct, get_id_page, rootView);
                // rempli les champs de la liste apres chargement nécessaire de tpl load
                ConstructList(mAct);

            }
            else if(function_name_extra.equals("DeleteMeReserve")) {
                // Deletes the item named by the broadcast or button, together with the current
                // page id and session.
                Log.i(TAG, "DeleteMeReserve id_item_extra : " + id_item_extra);
                GenericListFct.DeleteMe(mAct, "", id_item_extra, get_id_page, get_id_session);

            }
            else if (function_name_extra.equals("RecordMe")) {

                // Saves the form and then resets the fragment to a new, empty item.
                Log.i(TAG, "FRAGMENT Active RecordMe get_id_item =>" + get_id_item);

                // continue_action becomes false only in the confirmation case below, where the
                // action stops after the popup is shown.
                Boolean continue_action = true;
                String force_save = mymodel_json.StrIsInObj(button_object_extra, "force_save");

                force_save = "true";

                Log.i(TAG, "force_save ? " + force_save);
                // active force save
                if("true".equals(force_save)){
                    Log.i(TAG, "force_save a true donc pas de vérification x2");
                }else{
                    Log.i(TAG, "force_save PAS a true donc vérification de : " + get_id_item + " count_photo ? " + count_photo);
                    // With no photos, the button object gets the current item id and is handed to
                    // the yes/no popup, and nothing is saved here.
                    if(count_photo == 0){
                        // popup yes no
                        mymodel_json.PutStrInObj(button_object_extra, "id_item", get_id_item);
                        gui_popup_yesno.gui_popup_yesno(mAct, button_object_extra, "4xOZmFsY", null);
                        // pas d'action donc ca arete
                        continue_action = false;
                    }
                }
                // Saving refreshes ResultFile from the views first, so RecordMe receives what is
                // currently on screen.
                if(continue_action){
                    Log.d(TAG, "continue_action valeur de result file x2 => " + ResultFile);

                    // actualie resultfile avec les nouvelles valeurs
                    ResultFile = mymodel_form_updateX.UpdateView(mAct, linearlayoutParent, DataTpl,ResultFile, mode_edit_value, false );

                    // This call passes true, where the template-update and navigation branches
                    // pass false.
                    mymodel_form_actionX.RecordMe(mAct, linearlayoutParent, true, DataTpl, "", "", ResultFile, get_id_item);


                    Log.d(TAG, "reinitialise valeur de id_");

                    // efface la pref de l'id stockée
                    Log.d(TAG, "Efface clé => id_selected_");
                    // Clears the stored selected id and the ObjectTmp preference so the next form
                    // does not reopen the saved item.
                    mymodel_pref.put_my_value_string_preference(mAct,  "id_selected_", "");
                    mymodel_pref.put_my_value_string_preference(mAct,  "ObjectTmp", "");

                    ResultFile = new JSONObject();

                    // The new item id comes from init_ele; mode and photo count are reset and
                    // written to preferences below.
                    get_id_item = mymodel_form_action.init_ele(mAct, "");

                    mode_edit_value = false;
                    count_photo = 0;

                    // this save in shared preference
                    mymodel_pref.put_my_value_boolean_preference(mAct, "ExistInSqlite", mode_edit_value);

                    // reset du nombre de photo
                    mymodel_pref.put_my_value_string_preference(mAct, "pref_nb_photo_reserve", "" + count_photo);

                    // reinitialse mode edit en mode nouveau
                    mymodel_pref.put_my_value_string_preference(mAct, "pref_mode_edit_value", "new");


                    // i.e chargement du formulaire vide
                    mymodel_tpl.TplLoad(mAct, get_id_page, rootView);
                    // rempli les champs de la liste apres chargement nécessaire de tpl load
                    ConstructList(mAct);

                    // cache le clavier
                    mymodel_hardware.hide_keyboard_popupwindow(mAct, rootView);
                    // editmode est revenu à false

                    SchemaReserveActivity.editmode = false;



                }

            }

            else if(function_name_extra.equals("ConfirmDelete")) {
                // Deletes the element named by the button's id_ele; get_id_item is only logged.
                Log.i(TAG, "ConfirmDelete =>" + get_id_item);

                String id_ele = mymodel_json.StrIsInObj(button_object_extra, "id_ele");
                Log.i(TAG, "id_ele Delete : " + id_ele);
                GenericListFct.DeleteMeConfirm(mAct, "", id_ele);


            } else if (function_name_extra.equals("CalcList")) {
                // Reruns the chassis query; the result is only kept in mixList.
                Log.i(TAG, "Active CalcList get_id_item =>" + get_id_item);

                ConstructList(mAct);
            }

            else if (function_name_extra.equals("remove_broadcast")) {
                // Unregisters the receiver and drops the static view and activity references.
                Log.i(TAG, "remove_broadcast start : " + broadcast_name);
                mymodel_broadcast.remove_broadcast(mAct, broadcast_name , mMessageReceiver);
                // After this, later broadcasts and static calls see null views and a null activity
                // until onCreateView sets them again.
                rootView = null;
                linearlayoutParent = null;
                mAct = null;
            }
            // clique sur un bouton du modal
            else if (function_name_extra.equals("GoToActivityDirective")) {
                // redirige vers une autre activity (grace au widget bouton)
                if (button_object_extra != null) {
                    // Saves the form before the page id is checked, so the values are recorded
                    // even when no redirection follows.
                    Log.i(TAG, "GoToActivityDirective start active suvegarde");
                    // actualie resultfile avec les nouvelles valeurs
                    ResultFile = mymodel_form_updateX.UpdateView(mAct, linearlayoutParent, DataTpl,ResultFile, mode_edit_value, false );

                    mymodel_form_actionX.RecordMe(mAct, linearlayoutParent, false, DataTpl, "", "", ResultFile, get_id_item);


                    String id_page = mymodel_json.StrIsInObj(button_object_extra, "_id_page");
                    Log.i(TAG, "button_object ok donc redirection");

                    // An empty _id_page only logs an error; the receiver stays registered.
                    if (id_page.equals("")) {
                        Log.e(TAG, "id_page NULL");
                    } else {
                        Log.i(TAG, "id page ok pour ce bouton donc redirection ");

                        // supprime le broadcast en cours avant la redirection
                        mymodel_broadcast.remove_broadcast(mAct, broadcast_name, mMessageReceiver);
                        // The receiver is removed first, so this fragment no longer handles
                        // broadcasts once the next screen starts.
                        mymodel_tpl.data_tpl_to_intent(mAct, button_object_extra);
                    }
                } else {
                    Log.e(TAG, "button_object est NULL ! ");
                }
            }// end clique


        }

    };

}
