/*
 * Handles a command object delivered to a modal popup and turns it into view changes or a reply
 * broadcast. SwitchBroadcast is the entry point: it copies its arguments into static fields, finds
 * the popup's list, search box and form container in the given root view, then dispatches on the
 * command's function_name. CalcList refilters the list shown in the modal, and other swaps that
 * list for a free-entry form. save, remove_value and cancel send a result back to the receiver
 * named by the id_modal preference. The returned flag tells the caller whether the modal's
 * receiver should now be unregistered, and all handlers read the static state left by the last
 * SwitchBroadcast call.
 */
package com.belvotor.gui.modal;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.belvotor.R;
import com.belvotor.mymodelsqlite.mymodel_broadcast;
import com.belvotor.mymodelsqlite.mymodel_form;
import com.belvotor.mymodelsqlite.mymodel_form_update;
import com.belvotor.mymodelsqlite.mymodel_gui_comp.gui_spinner;
import com.belvotor.mymodelsqlite.mymodel_hardware;
import com.belvotor.mymodelsqlite.mymodel_history;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_locale;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_string;
import com.belvotor.mymodelsqlite.mymodel_tpl;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All state is static, so only one modal's context is held at a time and each SwitchBroadcast call
 * replaces the previous one.
 */
public class FragmentBroadcast {


    private static String TAG = "FragmentBroadcast";
    private static Activity mAct;
    private static LinearLayout linearlayoutParent;
    private static ListView listView;
    private static EditText EditTextSearch;
    private static FrameLayout SearchInputFrame;
    private static JSONArray MyResultBase;
    private static View rootView;

    private static JSONObject button_object;
    private static JSONObject DataTpl;
    /**
     * Kept between calls: SwitchBroadcast overwrites it only when the incoming object carries
     * function_name, so a command without one dispatches the previous name again, or the default
     * branch while it is still empty.
     */
    private static String function_name_btn = "";
    private static String get_lg_user;
    private static JSONObject ResultOtherForm = new JSONObject();
    /**
     * Item id handed to the form builder in other(); this class only reads it, so a caller wanting
     * a specific id must set it before the modal_other command arrives.
     */
    public static String get_id_item = "";
    private static JSONObject DATAform;
    /**
     * Recomputed from the real DATAform on every SwitchBroadcast call; save and remove_value send
     * it as change_key.
     */
    private static String key_name_other = mymodel_json.StrIsInObj(DATAform,"list_field_other");
    private static String key_name_form = "";
    private static String title_form = "";
    /**
     * Reset to false at the start of every dispatch, set true only by remove_value, cancel and
     * save once both of its checks pass, then returned to the caller.
     */
    private static Boolean must_unregister = false;
    private static String title_name_list = null;

    /**
     * Every argument replaces its static field before anything is checked, and the language code,
     * form name, other-column key and localized title are derived here, for example DATAform
     * title_en for an en user.
     */
    public static Boolean SwitchBroadcast(Activity act, View rootViewMain, JSONObject button_object, JSONObject DATAform, JSONObject ResultOtherForm, JSONArray MyResultBase,JSONObject DataTpl)
    {
        must_unregister = false;

        FragmentBroadcast.MyResultBase =MyResultBase;
        FragmentBroadcast.DATAform = DATAform;
        mAct = act;
        FragmentBroadcast.rootView = rootViewMain;
        FragmentBroadcast.DataTpl = DataTpl;
        FragmentBroadcast.ResultOtherForm = ResultOtherForm;
        FragmentBroadcast.button_object = button_object;
        get_lg_user = mymodel_locale.get_lg_user(act);
        key_name_form = mymodel_json.StrIsInObj(DATAform,"name");
        key_name_other = mymodel_json.StrIsInObj(DATAform,"list_field_other");
        title_form = mymodel_json.StrIsInObj(DATAform,"title_"+get_lg_user);

        // Without the root view no widget can be found, so the call returns false before dispatch,
        // though the static fields above have already been replaced.
        if(rootView == null){
            Log.i(TAG,"BROADCAST button_object RECU échoué");
            return must_unregister;
        }
        // The form container is looked up once and reused across later calls, while the list and
        // search widgets below are fetched again from each new root view.
        if(linearlayoutParent == null){
            linearlayoutParent = rootView.findViewById(R.id.linearlayoutParent);
        }
        listView = rootView.findViewById(R.id.listView);
        EditTextSearch = rootView.findViewById(R.id.SearchInput);
        SearchInputFrame = (FrameLayout) rootView.findViewById(R.id.SearchInputFrame);


        Log.i(TAG, "BROADCAST button_object RECU "+button_object);


        if(button_object.has("function_name")){
            function_name_btn = mymodel_json.StrIsInObj(button_object,"function_name");
            Log.i(TAG,"function_name_btn par button_object "+function_name_btn);


        }


        switch (function_name_btn){

            case "CalcList":
                CalcList();
                break;
            case "remove_value":
                remove_value();
                break;
            case "modal_other":
                other();
                break;
            case "modal_cancel":
                cancel();
                break;
            case "save":
                save();
                break;
            case "select_id_session_move_chassis":
                select_id_session_move_chassis();
                break;
            // An unknown or empty name closes the modal the same way modal_cancel does, by echoing
            // button_object back through cancel.
            default:
                Log.i(TAG,"aucun nom de fonction recu fragment broadcast");
            cancel();
                break;
        }

        return must_unregister;

    }

    private static void remove_value(){

        // The id_modal preference names the receiver that opened the modal; an empty value falls
        // back to generic_act.
        String get_id_modal = mymodel_pref.get_my_value_string_preference(mAct,"id_modal");

        Log.d(TAG,"valeur de get_id_modal : "+get_id_modal);

        if(get_id_modal.equals("")){
            get_id_modal = "generic_act";
        }

        JSONObject ObjBroadcast = new JSONObject();
        mymodel_json.PutStrInObj(ObjBroadcast,"broadcast_name",get_id_modal);
        mymodel_json.PutStrInObj(ObjBroadcast,"function_name","CalcFormAndChangeValueOther");
        // change_key representent les noms de cible ( colonne dans DATAform )
        mymodel_json.PutStrInObj(ObjBroadcast,"change_key",key_name_other);
        // Same message shape as save sends, but with an empty change_value and no change_type, so
        // the other column is given an empty string instead of typed text.
        mymodel_json.PutStrInObj(ObjBroadcast,"change_value","");
        mymodel_json.PutStrInObj(ObjBroadcast,"remove_key",key_name_form);
        mymodel_broadcast.send_broadcast_obj(mAct,ObjBroadcast);

        must_unregister = true;



    };

    private static void select_id_session_move_chassis(){

        Log.i(TAG,"select_id_session_move_chassis start, redirection dans activité principale");


        // The object addresses BackDirective to generic_act; this method leaves must_unregister
        // false, so SwitchBroadcast returns false for this command.
        JSONObject ObjBroadcast = mymodel_json.new_obj();
        mymodel_json.PutStrInObj(ObjBroadcast,"function_name","BackDirective");
        mymodel_json.PutStrInObj(ObjBroadcast,"broadcast_name","generic_act");

    };
    // j'ai appuyé sur le bouton "autre" via le formulaire
    private static void save(){

        Log.i(TAG,"récupération des données de other");

        // The keyboard is hidden before the form is read, so the popup no longer has an active
        // text field while its values are collected.
        mymodel_hardware.hide_keyboard_popupwindow(mAct,rootView);


        Boolean must_pref_other_form = false;

        Boolean must_check_is_not_empty = false;

        // Collects the values typed into the MODALFORM fields under rootView into ResultOtherForm,
        // with both option flags passed as false.
        ResultOtherForm = mymodel_form_update.UpdateView("MODALFORM",mAct,ResultOtherForm, rootView,must_check_is_not_empty,must_pref_other_form);

        Log.i(TAG,"ResultOtherForm => "+ResultOtherForm);

        // Only the title entry of the collected form is forwarded as the other value.
        String value_other = mymodel_json.StrIsInObj(ResultOtherForm,"title");

        Log.i(TAG,"value_other fragment => "+value_other);




        String name_current_field = mymodel_json.StrIsInObj(DATAform,"name");;

        Log.i(TAG,"key_name_other => "+key_name_other);
        Log.i(TAG,"remove_key name_current_field => "+name_current_field);



        // Either early return leaves must_unregister false, so the modal and its receiver stay
        // open for another attempt.
        if(key_name_other.equals("")){
            Log.d(TAG,"arrêt fonction car key_name_other vide");
            return;
        }

        if(value_other.equals("")){
            Log.d(TAG,"arrêt fonction car value_other vide");
            return;
        }

        JSONObject ObjBroadcast = new JSONObject();

        mymodel_json.PutStrInObj(ObjBroadcast,"function_name","CalcFormAndChangeValueOther");

        // change_key representent les noms de cible ( colonne dans DATAform )
        mymodel_json.PutStrInObj(ObjBroadcast,"change_key",key_name_other);
        mymodel_json.PutStrInObj(ObjBroadcast,"change_value",value_other);
        mymodel_json.PutStrInObj(ObjBroadcast,"remove_key",name_current_field);

        mymodel_json.PutStrInObj(ObjBroadcast,"change_type","8");
        Log.i(TAG,"sendBroadcast CalcFormAndChangeValueOther, change_key "+key_name_other+", change_value "+value_other+", remove_key "+name_current_field+" ");
        // Clears the static copy once its title has been taken; the next SwitchBroadcast call
        // replaces it with its own argument anyway.
        ResultOtherForm = new JSONObject();

        String name_broadcast = mymodel_pref.get_my_value_string_preference(mAct,"id_modal");
        Log.d(TAG,"valeur de get_id_modal : "+name_broadcast);

        // Without an id_modal preference the reply target comes from the last history entry: a
        // modal opened from SchemaReserveActivity answers broadcast_fragment_reserve, anything
        // else answers generic_act.
        if(name_broadcast.equals("")){

            JSONObject last_activity = mymodel_history.LastHistory(mAct);
            Log.d(TAG,"last_activity ffr1 : "+last_activity);

            String get_act_name = mymodel_json.StrIsInObj(last_activity,"act_name");

            if(get_act_name.equals("SchemaReserveActivity")){

                name_broadcast = "broadcast_fragment_reserve";

            }else{
                name_broadcast = "generic_act";
            }


        }

        mymodel_json.PutStrInObj(ObjBroadcast,"broadcast_name",name_broadcast);

        mymodel_broadcast.send_broadcast_obj(mAct,ObjBroadcast);
        must_unregister = true;




    }



    public static void other(){

        Log.i(TAG,"modal_other start");

        // Hides the result list and search box so the form container shown below gets the popup's
        // space, after the popup is resized to width_modal by 600.
        listView.setVisibility(View.INVISIBLE);
        EditTextSearch.setVisibility(View.INVISIBLE);
        SearchInputFrame.setVisibility(View.INVISIBLE);

        gui_spinner.changeSortPopUp.update(gui_spinner.width_modal,600);
        linearlayoutParent.setVisibility(View.VISIBLE);

        String name_tpl_modal_other = "modalform";

        // Example: with title_form Color, an fr user sees Autre pour Color and every other
        // language sees Other for Color.
        String new_title = "Other for "+title_form;

        if(get_lg_user.equals("fr")){

            new_title = "Autre pour "+title_form;

        }

        mymodel_form.change_value_title_dynamic(mAct,rootView,new_title);


        JSONObject tplForm = mymodel_tpl.TplLoad(mAct,name_tpl_modal_other,rootView);
        JSONArray SelectFieldForm = mymodel_json.ArrayIsInObj(tplForm,"select_field");
        Log.i(TAG,"SelectFieldForm => "+SelectFieldForm);
        Log.i(TAG,"ResultOtherForm => "+ResultOtherForm);
        // Builds the modalform fields inside rootView from the template's select_field list,
        // filling them from ResultOtherForm so values passed in by the caller appear prefilled.
        mymodel_form.constructView(name_tpl_modal_other,get_id_item,tplForm, mAct,ResultOtherForm,false, SelectFieldForm,rootView);

        InputMethodManager imm = (InputMethodManager) mAct.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The repositioning below runs only when the input method is accepting text at this
        // moment; otherwise the popup keeps the 600 height set above.
        if (imm.isAcceptingText()) {

            Log.i(TAG,"Software Keyboard was shown");

            Display display = mAct.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int  width_screen = size.x;
            int  height_screen = size.y;


            // Centres the popup horizontally: a 1080 px screen and a width_modal of 800 give 540 -
            // 400 = 140.
            int position_X_modal = (width_screen/2) - (gui_spinner.width_modal/2);

            Log.i(TAG,"height_screen ? => "+height_screen);

            int height_popup = 600;
            gui_spinner.changeSortPopUp.update(gui_spinner.width_modal,height_popup);
            // ADJUST_RESIZE lets the popup window be resized when the keyboard appears rather than
            // being drawn under it.
            gui_spinner.changeSortPopUp.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            final View root = rootView.getRootView();


            int[] location2 = new int[2];
            gui_spinner.changeSortPopUp.getContentView().getLocationOnScreen(location2);
            int x2 = location2[0];
            int y2 = location2[1];

            Log.i(TAG,"Actual X/Y position ? => "+x2);
            Log.i(TAG,"Actual X/Y position ? => "+y2);

            RelativeLayout mLayout_general = mAct.findViewById(R.id.layout_general);


            // This listener removes itself on its first layout pass of the window, which posts a
            // single delayed resize.
            root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removing the listener first keeps this callback to a single run, since later
                    // layout passes would otherwise post more delayed resizes; heightDiff below is
                    // only logged.
                    root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    Rect r = new Rect();
                    root.getWindowVisibleDisplayFrame(r);
                    int heightDiff = r.height() - root.getHeight();
                    Log.i(TAG,"heightDiff => "+heightDiff);
                    // resize the popup to the general layout once the layout has settled
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The 500 ms delay gives the keyboard-driven layout time to finish
                            // before heights are read from the activity's layouts.
                            FrameLayout layout_general = mAct.findViewById(R.id.frame_general);
                            int h_mLayout_general = 0;

                            if(layout_general != null){
                                h_mLayout_general = layout_general.getHeight();
                            }
                            Log.v(TAG, "h_mLayout_general "+h_mLayout_general);
                            int h2_mLayout_general = 0;
                            if(layout_general != null){
                                h2_mLayout_general = mLayout_general.getHeight();
                            }else{
                                Log.v(TAG, "impossible de trouver layout_general");
                            }
                            Log.v(TAG, "h2_mLayout_general : "+h2_mLayout_general);

                            // A positive height moves the popup to the top of the screen at the
                            // centred x and stretches it to that height, for example x 140, width
                            // 800, height 1700; a zero height leaves the popup unchanged.
                            if(h2_mLayout_general > 0){
                                gui_spinner.changeSortPopUp.update(position_X_modal,0,gui_spinner.width_modal,h2_mLayout_general);
                            }

                        }
                    }, 500);

                }
            });



        }
        else {
            Log.i(TAG, "Software Keyboard was not shown");
        }



    }

    private static void cancel(){

        String get_id_modal = mymodel_pref.get_my_value_string_preference(mAct,"id_modal");

        Log.d(TAG,"valeur de get_id_modal : "+get_id_modal);

        if(get_id_modal.equals("")){
            get_id_modal = "generic_act";
        }

        // Adds broadcast_name to the received command object itself and sends it back otherwise
        // unchanged, so the receiver gets the same function_name that reached this class, such as
        // modal_cancel.
        mymodel_json.PutStrInObj(button_object,"broadcast_name",get_id_modal);

        mymodel_broadcast.send_broadcast_obj(mAct,button_object);
        must_unregister = true;

    }





// bouton pour trier les enregistrement à partir du formulaire tapé dans la recherche

    private static void CalcList() {

        JSONArray MyResultBase_filtered = new JSONArray();

        Log.d(TAG,"CalcList start");



        Log.d(TAG,"début filtre button_object => "+button_object);

        // The typed search text arrives inside the command object rather than being read from the
        // EditText.
        String get_search_term = mymodel_json.StrIsInObj(button_object,"search_term");
        int length_search_term = mymodel_string.StrLength(get_search_term);

        Log.d(TAG,"get_search_term => "+get_search_term+" => "+length_search_term);

        // Filtering reads FragmentModal.MyResultBase rather than the MyResultBase passed to
        // SwitchBroadcast; when it is empty the loop is skipped and an empty list is bound below.
        int length_list = mymodel_json.LengthJSonArray(FragmentModal.MyResultBase);
        Log.d(TAG,"length_list => "+length_list);

        if(length_list > 0){

            // Key of the column shown as the item title for the user's language; each item is
            // matched on that column only.
            String tpl_table_key_name_title = mymodel_json.find_title_key_value(mAct,DATAform,get_lg_user);

            Log.d(TAG,"tpl_table_key_name_title => "+tpl_table_key_name_title);


            for (int j = 0;j<length_list;j++){

                JSONObject obj_current = mymodel_json.ObjIsInArrayIndex(FragmentModal.MyResultBase,j);

                String value_name = mymodel_json.StrIsInObj(obj_current,tpl_table_key_name_title);

                Log.d(TAG,"value_name => "+value_name);


                String VAR_name_split = mymodel_string.substr(value_name,0,length_search_term);

                String VAR_name_lower = mymodel_string.strtolower(VAR_name_split);
                String VAR_filter_lower = mymodel_string.strtolower(get_search_term);
                value_name = mymodel_string.strtolower(value_name);
                Log.d(TAG,"est ce que "+value_name+" contiens "+VAR_filter_lower);

                // Case-insensitive substring match anywhere in the title: a search for Ab keeps
                // Cabin, because cabin contains ab.
                Boolean bool = value_name.contains(VAR_filter_lower);

                if (bool){
                    Log.d(TAG,"ok trouvé ! "+VAR_filter_lower+" dans "+value_name);
                    mymodel_json.PutObjInArray(MyResultBase_filtered,obj_current);
                } else
                {
                    Log.d(TAG,"pas trouvé");
                }




            }


        }
        Log.d(TAG,"fin recherche filtrée => "+MyResultBase_filtered);

        Log.d(TAG,"get_lg_user => "+get_lg_user);

        title_name_list = mymodel_json.find_title_key_value(mAct,DATAform,get_lg_user);

        Log.d(TAG,"title_name_list => "+title_name_list);


        // The filtered array is published to FragmentModal.MyResult and bound to the list, leaving
        // the source array untouched for the next search.
        FragmentModal.MyResult = MyResultBase_filtered;

        // A fresh adapter is bound on every search; CalcList leaves must_unregister false, so
        // SwitchBroadcast returns false after a search.
        modalAdapter customAdapter = new modalAdapter(mAct,MyResultBase_filtered, DataTpl,title_name_list);


        listView.setAdapter(customAdapter);

        customAdapter.notifyDataSetChanged();


    }


}
