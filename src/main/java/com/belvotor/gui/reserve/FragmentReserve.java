/*
 * Shows a form for creating or editing one reserve record, together with a list of the reserves
 * recorded for the chassis currently selected in preferences, and reacts to button actions that
 * arrive as broadcasts. onCreateView loads the page template, derives the table names, obtains an
 * item id, counts photos and fills the list. onResume reloads the working record from preferences,
 * rebuilds the form and registers the receiver on its first pass. The receiver dispatches on the
 * button object's function_name to edit, save, delete, update a field, refresh the list or finish
 * the activity. State is shared through the static ResultFile and mode_edit_value, through
 * preference keys such as ObjectTmp plus the table name and current_broadcast_name, and through
 * count_open, which onDetach and onDestroyView reset so the receiver is registered again.
 */
package com.belvotor.gui.reserve;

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
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.belvotor.R;
import com.belvotor.gui.GenericList.GenericListAdapter;
import com.belvotor.gui.GenericList.GenericListFct;
import com.belvotor.mymodelsqlite.mymodel_broadcast;
import com.belvotor.mymodelsqlite.mymodel_extra;
import com.belvotor.mymodelsqlite.mymodel_form;
import com.belvotor.mymodelsqlite.mymodel_form_action;
import com.belvotor.mymodelsqlite.mymodel_gui_comp.gui_popup_yesno;
import com.belvotor.mymodelsqlite.mymodel_hardware;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_photo;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_sqlite;
import com.belvotor.mymodelsqlite.mymodel_tpl;
import com.belvotor.mymodelsqlite.mymodel_tree;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentReserve extends Fragment {
    private final String TAG = "CreateReserve";
    /**
     * Page id passed as-is to template loading, form construction, photo counting and list
     * adapters; its value is not interpreted here.
     */
    private final String get_id_page = "LGqgOwl7";
    /**
     * Working record of the form, static so the receiver and other classes reach it as
     * FragmentReserve.ResultFile; it is mirrored to the preference named ObjectTmp plus the table
     * name.
     */
    public static JSONObject ResultFile = new JSONObject();
    public static String ObjectTmpName = "";
    /**
     * True while an existing item is being edited; EditMeFragment sets it and a completed RecordMe
     * clears it.
     */
    public static Boolean mode_edit_value = false;
    /**
     * Template of the page, loaded in onCreateView; its table_name entry drives every
     * table-specific name below.
     */
    private JSONObject DataTpl;
    /**
     * Kept across onCreateView calls so the same view tree is reused instead of being inflated
     * again.
     */
    private View rootView;
    Context mContext;
    Activity mAct;
    private String get_id_session;
    private ListView listView;
    private GenericListAdapter adapter;
    private String tpl_table_name;
    private String tpl_table_name_file;
    /**
     * Id of the item the form is bound to: set by init_ele, replaced by EditMeFragment and renewed
     * after a save.
     */
    private String get_id_item = "";
    /**
     * Rows shown in the list, replaced on every ConstructList call.
     */
    private JSONArray mixList = new JSONArray();
    /**
     * Name under which mMessageReceiver is registered and which is written to the
     * current_broadcast_name preference.
     */
    private final String broadcast_name = "broadcast_fragment_reserve";
    /**
     * Photo count of the current item; zero makes RecordMe ask for confirmation unless force_save
     * is true.
     */
    private int count_photo = 0;
    /**
     * Number of onResume passes that got past the early returns; the receiver is registered only
     * while it is 0.
     */
    private int count_open = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "Fragment Reserve onCreateView");
        Log.d(TAG, "get_id_page : " + get_id_page);

        mContext = getContext();
        mAct = getActivity();
        // Session id, used only when deleting a row through DeleteMeReserve.
        get_id_session = mymodel_pref.get_my_value_string_preference(mContext,"id_session");

        Log.v(TAG,"mixList 2 : "+mixList);

        adapter = new GenericListAdapter(getActivity(),mixList,DataTpl,get_id_page);
        adapter.notifyDataSetChanged();
        // Inflated only on the first call; later calls reuse the retained view.
        if (rootView == null) {
            Log.i(TAG,"rootView null donc inflate");
            try {
                rootView = inflater.inflate(R.layout.reserveform_create_fragment_content, container, false);
            } catch (InflateException e) {
                e.printStackTrace();
            }
        }
        // Loaded after the adapter above is created, so that adapter gets the template from the
        // previous call, if any.
        DataTpl = mymodel_tree.LoadTpl(mAct, get_id_page);

        if (rootView != null) {
            Log.v(TAG,"rootView ok : ");

             rootView.setOnKeyListener(new View.OnKeyListener()
            {
                @Override
                public boolean onKey( View v, int keyCode, KeyEvent event )
                {
                    Log.v(TAG,"onKey : "+keyCode);
                    // Only the key-down of the back key is consumed; key-up events and other keys
                    // return false and pass through.
                    if( (event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK) )
                    {
                        Log.v(TAG, "rootView KEYCODE_BACK : " + rootView);
                        // consomme le retour arrière
                        return true;
                    }
                    return false;
                }
            } );


            // détache la vue réutilisée de son ancien parent
            ViewGroup parent = (ViewGroup) rootView.getParent();
            // A view that still has a parent cannot be added to a new container, so the retained
            // view is detached before being returned.
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        else{
            Log.e(TAG,"rootview existe pas");
        }

        // One pop is queued per back stack entry counted here. The stack is emptied once the
        // running transaction has completed.
        int backStackEntry = getFragmentManager().getBackStackEntryCount();
        Log.d(TAG, "backStackEntry : " + backStackEntry);
        // With a count of 0 nothing is popped.
        if (backStackEntry > 0) {
            for (int i = 0; i < backStackEntry; i++) {
                getFragmentManager().popBackStack();
            }
        }

        // Consumes the back key on key-down, as the listener above does.
        rootView.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                Log.v(TAG,"onKey : "+keyCode);
                if( (event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK) )
                {
                    Log.v(TAG, "rootView KEYCODE_BACK : " + rootView);
                    return true;
                }
                return false;
            }
        } );

        // Optional JSON stored under GRILLE_EQUIV; an empty string or malformed JSON leaves
        // caseClicked as an empty object, and it is only logged here.
        String caseClickedStr = mymodel_pref.get_my_value_string_preference(mContext,"GRILLE_EQUIV");
        Log.v(TAG,"caseClickedStr : "+caseClickedStr);

        JSONObject caseClicked = new JSONObject();
        if(!caseClickedStr.equals("")){
            try {
                caseClicked = new JSONObject(caseClickedStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else{
            Log.v(TAG,"pas de case cliquée");
        }

        Log.v(TAG,"caseClicked : "+caseClicked);

        // Derived names, for example a table name of RESERVES gives RESERVES_file for the file
        // table and ObjectTmpRESERVES for the preference that holds the draft record.
        tpl_table_name = mymodel_json.StrIsInObj(DataTpl, "table_name");
        tpl_table_name_file = tpl_table_name + "_file";
        ObjectTmpName = "ObjectTmp" + tpl_table_name;
        // The item id comes from init_ele for this table; a completed RecordMe calls it again to
        // start the next item.
        get_id_item = mymodel_form_action.init_ele(mContext, tpl_table_name);
        Log.i(TAG,"init_ele get_id_item : "+get_id_item);

        mymodel_form_action.TestMode(mAct, tpl_table_name, tpl_table_name_file, ResultFile, get_id_item);
        // The count is also published as a string in pref_nb_photo_reserve.
        count_photo = mymodel_photo.CountPhotoFct(mContext, get_id_page, ResultFile, tpl_table_name_file, get_id_item);
        Log.i(TAG, "count_photo CREATE return pour " + get_id_item + " => " + count_photo);
        mymodel_pref.put_my_value_string_preference(mAct, "pref_nb_photo_reserve", "" + count_photo);

        listView = (ListView) rootView.findViewById(R.id.listView);

        // Needs listView, found just above, because ConstructList sets its adapter.
        ConstructList(mAct);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG,"onViewCreated fragmentreserve");
        super.onViewCreated(view, savedInstanceState);
        // Marks this fragment as the current broadcast target, which onResume tests against the
        // modal's name.
        mymodel_pref.put_my_value_string_preference(mContext, "current_broadcast_name", broadcast_name);

        // Key events go to the focused view, so the root view is made focusable in touch mode and
        // given focus.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        Log.d(TAG,"onViewCreated setOnKeyListener");
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                Log.d(TAG,"onViewCreated onKey");
                event.getAction();
                return false;
            }
        });



    }


    @Override
    public void onAttach(Context context) {
        Log.i(TAG, "FRAGMENT onAttach START reserve");
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.i(TAG, "onResume of FRAGMENT RESERVE : "+tpl_table_name);
        Log.v(TAG, "onResume of FRAGMENT RESERVE count_open : "+count_open);
        // When Popupisopen reads "false", nothing below runs: no receiver registration, no
        // count_open increment and no reload.
        String test_Popupisopen = mymodel_pref.get_my_value_string_preference(mContext, "Popupisopen");
        Log.v(TAG, "test_Popupisopen FRAGMENT RESERVE : "+test_Popupisopen);
        if(test_Popupisopen.equals("false")){
            Log.e(TAG,"arrête activite car popup est pas ouverte");
            return;
        }

        String test_broadcast = mymodel_pref.get_my_value_string_preference(mContext, "current_broadcast_name");
        Log.v(TAG, "Fragment reserve test_broadcast : "+test_broadcast);
        // While the modal fragment is the current broadcast target, this resume does nothing
        // further.
        if(test_broadcast.equals("broadcast_fragment_modal")){
            Log.i(TAG,"Fragment modale est ouverte donc arrêt" );
            return;
        }

        // Publishes the table name so other components can read it from preferences.
        mymodel_pref.put_my_value_string_preference(mContext,"tpl_table_name", tpl_table_name);

        Log.i(TAG, "switch broadcast vers fragmentreserve");
        mymodel_pref.put_my_value_string_preference(mContext, "current_broadcast_name", broadcast_name);

        // le receiver n'est enregistré qu'à la première reprise
        if (count_open == 0) {
            Log.i(TAG,"Active broadcast OK :)");
            mymodel_broadcast.remove_broadcast(mAct, broadcast_name, mMessageReceiver);
            mymodel_broadcast.create_broadcast(mAct, broadcast_name, mMessageReceiver);
        }else{
            Log.i(TAG,"Active PAS broadcast :p");
        }


        count_open++;

        Log.i(TAG, "on resume get_id_item : " + get_id_item);

        // The draft is read from the ObjectTmp preference, passed through TestMode with the
        // current id, and the ResultFile member of TestMode's result becomes the working record.
        ResultFile = mymodel_pref.get_my_value_object_preference(mContext, "ObjectTmp" + tpl_table_name);
        ResultFile = mymodel_json.ObjIsInObj(mymodel_form_action.TestMode(mAct, tpl_table_name, tpl_table_name_file, ResultFile, get_id_item), "ResultFile");

        // Built after ResultFile is reloaded so the form shows the restored values;
        // ConstructFormHere also writes its output back to ResultFile.
        ConstructFormHere(mAct);
        count_photo = mymodel_photo.CountPhotoFct(mContext, get_id_page, ResultFile, tpl_table_name_file, get_id_item);
        Log.i(TAG, "count_photo return pour id reserve : " + get_id_item + " => " + count_photo);
        mymodel_pref.put_my_value_string_preference(mAct, "pref_nb_photo_reserve", "" + count_photo);

        Log.d(TAG, "test_broadcastname avant rechargement des barres => " + mymodel_pref.get_my_value_string_preference(mContext, "current_broadcast_name"));

        // Reloads the page template bars after the form and the photo count are up to date.
        mymodel_tpl.TplLoad(mAct, get_id_page, rootView);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Log.i(TAG, "setUserVisibleHint ");
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible while resumed runs onResume again, with its checks and reload; because
        // count_open is already above 0, the receiver is not registered twice.
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause of FRAGMENT reserve x1");
        super.onPause();
    }



    /**
     * Handles the button actions sent under broadcast_name; the function name taken from the
     * button object decides which branch runs.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v(TAG, "BroadcastReceiver start fragment reserve x123");

            Bundle extras = intent.getExtras();
            String function_name_extra = mymodel_extra.GetExtraStr("function_name", extras);
            Log.v(TAG, "BROADCAST FUNCTION NAME RECU : " + function_name_extra);

            String id_item_extra = mymodel_extra.GetExtraStr("id_item", extras);
            JSONObject button_object_extra = mymodel_extra.GetExtraJson("button_object_str", extras);
            Log.i(TAG, "BROADCAST button_object RECU : " + button_object_extra);

            // A button object without function_name stops handling, even when the function_name
            // extra was set.
            if (!button_object_extra.has("function_name")) {
                Log.e(TAG, "arrêt pas de nom de fonction");
                return;
            }

            // The button object's function name replaces the one read from the extras.
            function_name_extra = mymodel_json.StrIsInObj(button_object_extra, "function_name");
            Log.i(TAG, "function_name_extra par button_object x1 : " + function_name_extra);


            // Unlock is handled whatever the function name is and asks generic_act to make itself
            // focusable again.
            if (button_object_extra.has("Unlock")) {
                Log.i(TAG, "Unlock par button_object " + function_name_extra);
                JSONObject _json_broadcast = new JSONObject();
                mymodel_json.PutStrInObj(_json_broadcast, "broadcast_name", "generic_act");
                mymodel_json.PutStrInObj(_json_broadcast, "function_name", "setFocusable");
                mymodel_broadcast.send_broadcast_obj(mContext, _json_broadcast);
            }

            // à défaut d'extra, l'id de l'élément est pris dans les propriétés du bouton
            if(id_item_extra.equals("")){
                String id_item_test = mymodel_json.StrIsInObj(button_object_extra,"id_item");
                if(!id_item_test.equals("")) {
                    Log.i(TAG, "trouve id item dans propriete du bouton : " +  id_item_test);
                    id_item_extra = id_item_test;
                }
            }

            Log.i(TAG, "BROADCAST FUNCTION id_item_extra RECU : " + id_item_extra);

            // Restores focus on generic_act, unregisters this receiver and resets count_open so
            // the next onResume registers it again.
            if (function_name_extra.equals("GoToActivityDirectiveWithBack")) {

                Log.i(TAG, "changeSortPopUp dismiss RECU " + function_name_extra);
                Log.i(TAG,"remove_broadcast save : "+broadcast_name);

                JSONObject _json_broadcast = new JSONObject();
                mymodel_json.PutStrInObj(_json_broadcast, "broadcast_name", "generic_act");
                mymodel_json.PutStrInObj(_json_broadcast, "function_name", "setFocusable");
                mymodel_broadcast.send_broadcast_obj(mContext, _json_broadcast);

                mymodel_broadcast.remove_broadcast(mAct, broadcast_name, mMessageReceiver);
                count_open = 0;
            }

            if(function_name_extra.equals("confirm_nosave")) {
                Log.i(TAG, "start confirm no save");
                // Leaves edit mode, asks generic_act to dismiss the popup and unregisters the
                // receiver.
                SchemaReserveActivity.editmode = false;

                JSONObject _json_broadcast = new JSONObject();
                mymodel_json.PutStrInObj(_json_broadcast,"broadcast_name","generic_act");
                mymodel_json.PutStrInObj(_json_broadcast,"function_name","dismiss_popup");
                mymodel_broadcast.send_broadcast_obj(mContext, _json_broadcast);

                Log.i(TAG,"remove_broadcast save : "+broadcast_name);
                mymodel_broadcast.remove_broadcast(mAct, broadcast_name, mMessageReceiver);
            }

            if(function_name_extra.equals("remove_broadcast")) {
                Log.i(TAG,"remove_broadcast start :)");

                // Clears the stored draft of this table before unregistering.
                mymodel_pref.put_my_value_string_preference(mAct, "ObjectTmp" + tpl_table_name, "");
                mymodel_broadcast.remove_broadcast(mAct, broadcast_name, mMessageReceiver);
            }

            if(function_name_extra.equals("modal_cancel")) {
                Log.i(TAG,"start modal_cancel");
            }

            // Sets one field in ResultFile, refreshes the matching widgets, saves the draft to
            // preferences and records it with the flag false; it returns so the chain below is not
            // evaluated.
            if(function_name_extra.equals("CalcFormAndChangeValue")) {
                Log.i(TAG, "Active CalcFormAndChangeValue dans fragmentreserve");
                mymodel_hardware.keyboardHideGen(mAct);

                String change_key = mymodel_json.StrIsInObj(button_object_extra, "change_key");
                String change_value = mymodel_json.StrIsInObj(button_object_extra, "change_value");
                String change_value_label = mymodel_json.StrIsInObj(button_object_extra, "change_value_label");
                String change_type = mymodel_json.StrIsInObj(button_object_extra, "change_type");

                Log.i(TAG, "change_type : " + change_type);
                Log.i(TAG, "change_key : " + change_key);
                Log.i(TAG, "change_value : " + change_value);

                mymodel_json.PutStrInObj(FragmentReserve.ResultFile, change_key, change_value);

                Log.i(TAG, "ResultFile devient : " + FragmentReserve.ResultFile);

                // For type 8 two widgets are refreshed: with change_key "zone", "zone_type_id"
                // gets change_value and "zone_type_value" gets change_value_label.
                if (change_type.equals("8")) {//type id
                    String type_id = change_key + "_type_id";
                    mymodel_form.change_value_dynamic_simple(mAct, rootView, type_id, change_value);

                    String type_value = change_key + "_type_value";
                    mymodel_form.change_value_dynamic_simple(mAct, rootView, type_value, change_value_label);

                }

                // The draft preference is written before RecordMe so it holds the new value even
                // if recording fails.
                mymodel_pref.put_my_value_string_preference(mAct, "ObjectTmp" + tpl_table_name, FragmentReserve.ResultFile.toString());
                mymodel_form_action.RecordMe(mAct, false,tpl_table_name,tpl_table_name_file,FragmentReserve.ResultFile,get_id_item,rootView);

                Log.i(TAG, "après reception choix le resultfile devient => " + mymodel_json.pretty_print_obj(FragmentReserve.ResultFile));
                Log.v(TAG,"vérifie persistance du broadcast name : "+broadcast_name);
                return;
            }

            // Writes change_value under change_key and blanks remove_key in ResultFile, saves the
            // draft, refreshes the screen, hides the keyboard and leaves edit mode.
            if(function_name_extra.equals("CalcFormAndChangeValueOther")) {


                String change_key = mymodel_json.StrIsInObj(button_object_extra,"change_key");
                String change_value = mymodel_json.StrIsInObj(button_object_extra,"change_value");
                String remove_key = mymodel_json.StrIsInObj(button_object_extra,"remove_key");
                Log.i(TAG, "Active CalcFormAndChangeValueOther change_key \""+change_key+ "\" et change_value : "+change_value+", remove_key : "+remove_key);

                mymodel_json.PutStrInObj(ResultFile, change_key, change_value);
                mymodel_json.PutStrInObj(ResultFile, remove_key, "");

                Log.i(TAG, "ResultFile apres maj key : "+ResultFile);
                mymodel_pref.put_my_value_string_preference(mAct, "ObjectTmp" + tpl_table_name, ResultFile.toString());

                //met à jour l'écran
                mymodel_form.change_value_dynamic_simple(mAct, rootView, change_key, change_value);
                mymodel_form.change_value_dynamic_simple(mAct, rootView, remove_key, change_value);

                // With remove_key "zone" the label widget is "zone_type_value".
                String change_key_label = remove_key+"_type_value";
                Log.i(TAG,"change_key_label change => "+change_key_label+" par change_value => "+change_value);
                mymodel_form.change_value_dynamic_simple(mAct, rootView, change_key_label, change_value);

                mymodel_hardware.hide_keyboard_popupwindow(mAct, rootView);

                mymodel_hardware.keyboardHideGen(mAct);
                SchemaReserveActivity.editmode = false;
                Log.i(TAG, "ResultFile2 apres maj key : "+ResultFile);

                return;
            }

            if(function_name_extra.equals("EditMeFragment")){

                // Binds the form to the chosen item, which comes from the extras or from the
                // button's id_item.
                get_id_item = id_item_extra;
                Log.i(TAG, "Active EditMe get_id_item =>" + get_id_item);

                // The selected id is stored under id_selected_ plus the table name; a completed
                // RecordMe empties it again.
                String https_table_name = "id_selected_" + tpl_table_name;
                mymodel_pref.put_my_value_string_preference(mAct, https_table_name, get_id_item);

                // Starting from an empty object means nothing from the previous item is carried
                // over; TestMode supplies the record for the new id.
                ResultFile = new JSONObject();
                ResultFile = mymodel_json.ObjIsInObj(mymodel_form_action.TestMode(mAct, tpl_table_name, tpl_table_name_file, ResultFile, get_id_item), "ResultFile");
                mode_edit_value = true;
                Log.i(TAG, "ResultFile est maintenant =>" + ResultFile);
                mymodel_pref.put_my_value_string_preference(mAct,"pref_mode_edit_value","edit");


                // Recounted for the newly selected item, so the zero-photo check of RecordMe
                // applies to it.
                count_photo = mymodel_photo.CountPhotoFct(mAct, get_id_page, ResultFile, tpl_table_name_file, get_id_item);
                Log.d(TAG, "count_photo CREATE return pour " + get_id_item + " => " + count_photo);
                mymodel_pref.put_my_value_string_preference(mAct, "pref_nb_photo_reserve", "" + count_photo);

                mymodel_tpl.TplLoad(mAct, get_id_page, rootView);

                // Form and list are rebuilt after the template reload so they show the edited
                // item.
                ConstructFormHere(mAct);
                ConstructList(mAct);
            }

            if(function_name_extra.equals("DeleteMeReserve")) {
                Log.i(TAG,"DeleteMeReserve id_item_extra : "+id_item_extra);

                // Deletion uses the id from the extras or button, not the id the form is bound to.
                GenericListFct.DeleteMe(mAct, tpl_table_name, id_item_extra, get_id_page, get_id_session);
            }

            // Saves the current item; with force_save other than "true" and no photo, a yes/no
            // popup is shown instead and nothing is recorded.
            if(function_name_extra.equals("RecordMe")) {

                Log.i(TAG, "FRAGMENT Active RecordMe get_id_item => " + get_id_item);

                Log.i(TAG, "ResultFile =>" + ResultFile);
                Boolean continue_action = true;

                String force_save = mymodel_json.StrIsInObj(button_object_extra,"force_save");

                Log.i(TAG,"force_save ? "+force_save);
                if(force_save.equals("true")){
                    Log.i(TAG,"force_save a true donc pas de vérification");
                }
                else{
                    Log.i(TAG,"force_save PAS a true donc vérification de : "+get_id_item+" count_photo ? "+count_photo);
                    // sans photo, demande confirmation avant d'enregistrer
                    if(count_photo==0){

                        // The popup receives the button object with the current item id added, so
                        // its handling can refer to this item.
                        mymodel_json.PutStrInObj(button_object_extra,"id_item",get_id_item);
                        gui_popup_yesno.gui_popup_yesno(mAct, button_object_extra, "4xOZmFsY",null);
                        continue_action = false;
                    }
                }

                if(continue_action){
                    Log.d(TAG,"continue_action valeur de result file => "+ResultFile);
                    // The flag true is passed here, while field-change and navigation paths pass
                    // false.
                    mymodel_form_action.RecordMe(mAct, true,tpl_table_name,tpl_table_name_file,ResultFile,get_id_item,rootView);
                    // reset
                    Log.d(TAG,"reinitialise valeur de id_"+tpl_table_name);
                    // After the save every trace of the current item is cleared so the form starts
                    // a new one.
                    String https_table_name = "id_selected_" + tpl_table_name;
                    Log.d(TAG,"Efface clé => "+https_table_name);
                    mymodel_pref.put_my_value_string_preference(mAct, https_table_name, "");

                    String id_mymodel = "ObjectTmp" + tpl_table_name;
                    Log.d(TAG,"Efface clé id => "+https_table_name);

                    Log.d(TAG,"Efface clé KeyObj => "+id_mymodel);

                    // Empties the draft preference, then the in-memory record, so onResume does
                    // not restore the saved values.
                    mymodel_pref.put_my_value_string_preference(mAct, id_mymodel, "");
                    ResultFile = new JSONObject();

                    // A fresh id is taken for the next item before the form is rebuilt.
                    get_id_item = mymodel_form_action.init_ele(mAct, tpl_table_name);

                    FragmentReserve.mode_edit_value = false;
                    count_photo = 0;
                    // Mirrors the reset edit flag into ExistInSqlite and marks the mode as new,
                    // alongside a photo count of 0.
                    mymodel_pref.put_my_value_boolean_preference(mAct,"ExistInSqlite",FragmentReserve.mode_edit_value);

                    mymodel_pref.put_my_value_string_preference(mAct, "pref_nb_photo_reserve", "" + count_photo);

                    mymodel_pref.put_my_value_string_preference(mAct,"pref_mode_edit_value","new");

                    // Template, form and list are rebuilt in this order, as in EditMeFragment.
                    mymodel_tpl.TplLoad(mAct, get_id_page, rootView);

                    ConstructFormHere(mAct);
                    ConstructList(mAct);

                    mymodel_hardware.hide_keyboard_popupwindow(mAct, rootView);
                    SchemaReserveActivity.editmode = false;
                }

            }
            else{
                if(function_name_extra.equals("ConfirmDelete")) {
                    Log.i(TAG,"ConfirmDelete =>" + get_id_item);
                    // Deletion confirmation takes its id from the button's id_ele, not from
                    // id_item.
                    String id_ele_confirm = mymodel_json.StrIsInObj(button_object_extra,"id_ele");
                    Log.i(TAG, "id_ele Delete : "+id_ele_confirm);

                    GenericListFct.DeleteMeConfirm(mAct, tpl_table_name, id_ele_confirm);
                }
                else{
                    if(function_name_extra.equals("CalcList")) {
                        Log.i(TAG, "Active CalcList get_id_item =>" + get_id_item);
                        // Only reloads the list; the form is left as it is.
                        ConstructList(mAct);
                    }
                    else {
                        if(function_name_extra.equals("GoToActivityDirective")) {

                            // The current record is stored with the flag false before leaving,
                            // whether or not a target page is set.
                            mymodel_form_action.RecordMe(mAct, false,tpl_table_name,tpl_table_name_file,ResultFile,get_id_item,rootView);
                            String id_page = mymodel_json.StrIsInObj(button_object_extra, "_id_page");
                            Log.i(TAG,"button_object ok donc redirection");
                            // Without an _id_page on the button, the record is stored but the
                            // activity stays open.
                            if (id_page.equals("")) {
                                Log.e(TAG, "id_page NULL");
                            }
                            else {
                                Log.i(TAG, "id page ok pour ce bouton donc redirection ");
                                // The button object is handed to data_tpl_to_intent, then this
                                // activity is finished.
                                mymodel_tpl.data_tpl_to_intent(mAct, button_object_extra);
                                mAct.finish();
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Queries the reserves of the selected chassis and replaces the list's adapter with a new
     * TestAdapter over the result.
     */
    private void ConstructList(Activity mAct) {

        int count = 0;

        // Selects rows whose _id_chassis equals the id_selected_CHASSIS preference and whose
        // deleted_on is empty, newest created_on first.
        String request_raw = "select * FROM RESERVES where _id_chassis = '" + mymodel_pref.get_my_value_string_preference(mAct,"id_selected_CHASSIS")+"' AND deleted_on = \"\" ORDER BY created_on DESC";
        Log.v(TAG,"request_raw RESERVES list : "+request_raw);

        mixList = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mAct,request_raw);

        count = mymodel_json.LengthJSonArray(mixList);

        Log.v(TAG,"request_raw RESERVES mixList result : "+mixList);
        Log.v(TAG,"count_mixlist : "+count);

        // A new adapter is built on each call, using the template loaded in onCreateView.
        TestAdapter adapter = new TestAdapter(mAct,mAct, mixList,DataTpl);
        listView.setAdapter(adapter);

    }

    /**
     * Rebuilds the form views inside rootView and takes the record returned by constructView as
     * the new ResultFile.
     */
    private void ConstructFormHere(Activity mAct) {
        Log.v(TAG, "FRAGMENT ConstructFormHere FragmentReserve START");
        Log.v(TAG, "mode_edit_value : "+mode_edit_value);

        // The edit flag and current item id decide how constructView fills the form.
        ResultFile = mymodel_form.constructView(get_id_page, get_id_item, DataTpl, mAct, ResultFile,FragmentReserve.mode_edit_value, null,this.rootView);

        Log.i(TAG,"change broadcast name => "+"broadcast_fragment_reserve");
        // Writes this fragment's name back as the current broadcast target after each rebuild.
        mymodel_pref.put_my_value_string_preference(mAct, "current_broadcast_name", broadcast_name);

    }

    @Override
    public void onDetach() {
        // Unregisters the receiver and resets count_open so a later onResume registers it again.
        super.onDetach();
        Log.i(TAG,"onDetach");
        mymodel_broadcast.remove_broadcast(mAct, broadcast_name,mMessageReceiver);
        count_open =0;
    }
    @Override
    public void onDestroyView() {
        Log.i(TAG,"onDestroyView");
        // Same cleanup as onDetach, run when the view is destroyed while the fragment may remain
        // attached.
        super.onDestroyView();
        mymodel_broadcast.remove_broadcast(mAct, broadcast_name,mMessageReceiver);
        count_open = 0;

    }

}
