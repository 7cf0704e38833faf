/*
 * Builds a tap-to-pick list field for a dynamic form and opens a modal popup picker over the
 * screen when it is tapped. construct_spinner reads element p of the form JSON, optionally adds a
 * label, then adds to the given layout a RelativeLayout holding a hidden EditText with the stored
 * id, a non-focusable EditText showing the readable label, and an arrow image. Tapping the label
 * puts a fresh PopupWindow in the static changeSortPopUp and calls showSortPopup, which saves the
 * field data and the static DataJson to preferences, inflates the modal layout and shows it.
 * DataJson is overwritten by every construct_spinner call, so the popup saves the record from the
 * most recent build.
 */
package com.belvotor.mymodelsqlite.mymodel_gui_comp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.belvotor.R;
import com.belvotor.mymodelsqlite.mymodel_broadcast;
import com.belvotor.mymodelsqlite.mymodel_hardware;
import com.belvotor.mymodelsqlite.mymodel_image;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_sqlite;
import com.belvotor.mymodelsqlite.mymodel_sqlite_custom.mymodel_sqlite_custom_DOMMAGES;
import com.belvotor.mymodelsqlite.mymodel_sqlite_custom.mymodel_sqlite_custom_ELEMENTS;
import com.belvotor.mymodelsqlite.mymodel_sqlite_custom.mymodel_sqlite_custom_GRAVITES;
import com.belvotor.mymodelsqlite.mymodel_sqlite_custom.mymodel_sqlite_custom_TAILLEDOMMAGES;
import com.belvotor.mymodelsqlite.mymodel_sqlite_custom.mymodel_sqlite_custom_TYPOLOGIES;
import com.belvotor.mymodelsqlite.mymodel_switch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class gui_spinner {

    static final String TAG = "MM_form_spinner";
    /**
     * Last inflated popup layout; stays null until the first showSortPopup, and is only checked to
     * decide whether the old content view gets cleared.
     */
    private static View layoutPopUp;
    /**
     * Shared between the click listener and showSortPopup: the listener assigns a new PopupWindow
     * on every tap before showSortPopup uses it, so showSortPopup needs it non-null.
     */
    public static PopupWindow changeSortPopUp;
    /**
     * Set to true by the popup touch interceptor on any ACTION_UP; nothing in this class resets
     * it.
     */
    public static Boolean editmode = false;
    /**
     * Recomputed at each opening as screen width minus 200 px, e.g. 1080 px wide gives 880.
     */
    public static int width_modal=0;

    /**
     * Record being edited; replaced by each construct_spinner call and saved under the "DataJson"
     * preference when a popup opens.
     */
    private static JSONObject DataJson = null;

    /**
     * Returns the id finally put in the hidden field: the given value, or, when creating
     * (edit_form false) with an empty value, a default id read from the custom table matching the
     * element's data id. Element p must contain "attr" and "data" objects or a JSONException is
     * thrown. with_input false hides the label and arrow, but the container and hidden id field
     * are still added.
     */
    public static String construct_spinner(JSONArray form_json, int p, String value, Activity mAct, Boolean with_input, JSONObject DataJson_update, JSONArray TPLJson, LinearLayout my_layout_content, String IsCreatedLabel, Boolean edit_form, String prefix_lang) throws JSONException {

        Log.v(TAG,"DEBUT FONCTION construct_spinner");
        gui_spinner.DataJson=DataJson_update;

        JSONObject baseJsonobject = form_json.getJSONObject(p);
        JSONObject ElementAttr = baseJsonobject.getJSONObject("attr");
        JSONObject ElementData = baseJsonobject.getJSONObject("data");

        String ElementDataVal_id = mymodel_json.StrIsInObj(ElementAttr,"id");
        // Copies the attr id into the data object so that FormData, captured by the click
        // listener, carries it to the popup and to the switch below.
        ElementData=mymodel_json.PutStrInObj(ElementData,"id",ElementDataVal_id);
        final JSONObject FormData = ElementData ;

        String data_id = mymodel_json.StrIsInObj(FormData,"id");
        String title = mymodel_json.StrIsInObj(FormData,"title_"+prefix_lang);

        String name = mymodel_json.StrIsInObj(FormData,"name");

        String pos = mymodel_json.StrIsInObj(FormData,"pos");
        String list_field_other = mymodel_json.StrIsInObj(FormData,"list_field_other");

        String IsLabel = IsCreatedLabel;

        // A label is created only when the caller passes the exact string "false"; any other value
        // skips it.
        if (IsLabel.equals("false")) {
            gui_create_label.CreateLabel(mAct,title,my_layout_content,with_input);
        }

        // Lecture de l'élément précédent (lève une JSONException si sa structure est incomplète)
        if (p > 0) {
            JSONObject before_json = form_json.getJSONObject(p-1);
            // Read only when p >= 1. The first element has no previous one, so nothing is read.
            JSONObject ElementAttr_before = before_json.getJSONObject("attr");
            before_json.getJSONObject("data");
            if (ElementAttr_before.has("id")) {
                ElementAttr_before.getString("id");
            }
        }

        String value_sqlite =  value;
        String value_text = "";
        Boolean value_text_isset = false;

        // When the element names another field and no value was passed, that field's text from
        // DataJson_update becomes the label, e.g. list_field_other "x" with {"x":"abc"} shows
        // "abc"; an empty result leaves value_text_isset false.
        if (!list_field_other.equals("") && value.equals("")) {
            value_text = mymodel_json.StrIsInObj(DataJson_update,list_field_other);
            if (!value_text.equals("")) {
                value_text_isset = true;
            }
        }

        // The numeric pos becomes the hidden field's view id, so the field can be found by id as
        // well as by the tag name + "_type_id".
        int real_name = mymodel_json.StrToInt(pos);

        // IDFORM
        EditText my_form_id_value = new EditText(mAct);
        my_form_id_value.setId(real_name);
        my_form_id_value.setTag(name + "_type_id");
        my_form_id_value.setVisibility(View.GONE);
        // Defaults apply only when creating with no value; an unknown data id leaves the value
        // empty. For reserve_id_element the default is skipped when free text was found above, so
        // that text is not paired with a default element.
        if (!edit_form && value_sqlite.equals("")) {
            switch(data_id){
                case "reserve_id_gravite" :
                    value_sqlite = mymodel_sqlite_custom_GRAVITES.req_element_default(mAct);
                    break;
                case "reserve_id_dommage" :
                    value_sqlite = mymodel_sqlite_custom_DOMMAGES.req_element_default(mAct);
                    break;
                case "tailledommage" :
                    value_sqlite = mymodel_sqlite_custom_TAILLEDOMMAGES.req_element_default(mAct);
                    break;
                case "reservetypologie" :
                    value_sqlite = mymodel_sqlite_custom_TYPOLOGIES.req_element_default(mAct);
                    break;
                case "reserve_id_element" :
                    if (!value_text_isset) {
                        value_sqlite = mymodel_sqlite_custom_ELEMENTS.req_element_default(mAct);
                    }
                    break;
            }
        }

        my_form_id_value.setText(value_sqlite);

        // LABEL
        final EditText tv_stock_label = new EditText(mAct);
        tv_stock_label.setLayoutParams(new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
        tv_stock_label.setHint(title);

        // Kept non-focusable so a tap reaches the click listener instead of starting text entry.
        tv_stock_label.setFocusable(false);
        tv_stock_label.setTag(name + "_type_value");
        tv_stock_label.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        if (value_text_isset) {
            tv_stock_label.setText(value_text);
        }

        // For the element whose attr id is this fixed identifier, the label is disabled once the
        // selected session already has one or more CHASSIS rows, so it no longer opens the picker;
        // with zero rows it stays tappable.
        if (ElementDataVal_id.equals("4CSGwRFc")) {
            JSONArray count_chassis = mymodel_sqlite.get_tbl_liste_sqlite_json(mAct,"CHASSIS","_id_session",mymodel_pref.get_my_value_string_preference(mAct,"id_selected_SESSION"),"","","");
            int chassis_nb = mymodel_json.LengthJSonArray(count_chassis);
            Log.v(TAG, "count_chassis => " + chassis_nb);
            if (chassis_nb > 0) {
                Log.v(TAG, chassis_nb + " chassis dans session donc  verrou");
                tv_stock_label.setFocusable(false);
                tv_stock_label.setEnabled(false);
            } else {
                Log.v(TAG, "aucun chassis dans session dans pas verrou => " + chassis_nb);
            }
        }

        if (!with_input) {
            tv_stock_label.setVisibility(View.GONE);
        }

        // ImageView trigger
        ImageView img_effacer = new ImageView(mAct);
        if (!with_input) {
            img_effacer.setVisibility(View.GONE);
        }

        // Each tap builds a new PopupWindow and stores it in the static field before showSortPopup
        // reads it, then hides the keyboard.
        tv_stock_label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSortPopUp = new PopupWindow(mAct);
                showSortPopup(mAct,FormData);
                mymodel_hardware.keyboardHide(mAct,tv_stock_label);
            }
        });

        if (with_input) {
            mymodel_image.LoadGuiImageView(mAct,"list_arrow",img_effacer);
        }

        // Arrow is 100 by 100 px, pinned to the bottom right corner over the label.
        RelativeLayout.LayoutParams RParams1 = new RelativeLayout.LayoutParams(100, 100);
        RParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        RParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        img_effacer.setLayoutParams(RParams1);

        RelativeLayout my_relay_v1 = new RelativeLayout(mAct);
        // The container is tagged with the field name so form code can locate the whole group.
        my_relay_v1.setTag(name);

        my_relay_v1.addView(tv_stock_label);
        my_relay_v1.addView(my_form_id_value);
        my_relay_v1.addView(img_effacer);

        my_layout_content.addView(my_relay_v1);
        if (with_input) {
            // Runs after the container is attached and replaces any text set from list_field_other
            // above, since setText overwrites.
            tv_stock_label.setText(mymodel_switch.transform_id_to_label(mAct,DataJson,value_sqlite,FormData,prefix_lang));
        }


        return value_sqlite;
    }

    /**
     * Saves FormData and the static DataJson as strings under "DATAform" and "DataJson" before
     * inflating, then sizes the popup to screen width minus 200 px by the height of
     * layout_general, and shows it centred horizontally at the top of the window.
     */
    public static void showSortPopup(final Activity mActR, JSONObject FormData)
    {
        Log.d(TAG,"showSortPopup");
        Log.d(TAG,""+FormData);

        mymodel_pref.put_my_value_string_preference(mActR,"DATAform", ""+FormData);
        mymodel_pref.put_my_value_string_preference(mActR,"DataJson", ""+DataJson);
        LayoutInflater mLayoutInflater=(LayoutInflater)mActR.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The old content is cleared only after a first opening; since the window was just
        // replaced, its content view can be null, which is only logged.
        if (layoutPopUp != null) {
            ViewGroup parent = (ViewGroup) changeSortPopUp.getContentView();
            if (parent != null) {
                parent.removeAllViews();
            } else {
                Log.e(TAG,"parent est NULL");
            }
        } else {
            Log.e(TAG,"layout est NULL");
        }
        // With a non-null root the inflated layout is attached to that root and the root is
        // returned; with null the new view itself is returned.
        layoutPopUp = mLayoutInflater.inflate(R.layout.modal_create_fragment, (ViewGroup) changeSortPopUp.getContentView());
        changeSortPopUp.setContentView(layoutPopUp);
        Display display = mActR.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;
        width_modal = screenWidth - 200;
        changeSortPopUp.setElevation(10.0f);
//        Modifications dynamique de la size modal

        RelativeLayout mLayout_general = mActR.findViewById(R.id.layout_general);
        // Falls back to 500 px when layout_general is not in the activity; a layout not yet
        // measured reports 0.
        int h2_mLayout_general = 500;
        if (mLayout_general != null) {
            h2_mLayout_general = mLayout_general.getHeight();
            Log.v(TAG,"h2_mLayout_general : " + h2_mLayout_general);
        }
        changeSortPopUp.setWidth(width_modal);
        changeSortPopUp.setHeight(h2_mLayout_general);

        // Touches outside the window are allowed to reach it, so an outside tap dismisses the
        // popup.
        changeSortPopUp.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(Color.WHITE);
        changeSortPopUp.setBackgroundDrawable(dw);

        changeSortPopUp.setTouchInterceptor(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets every event continue to the popup; this only records edit
                // mode on ACTION_UP and switches current_broadcast_name on an outside touch.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    editmode = true;
                }
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    mymodel_pref.put_my_value_string_preference(mActR, "current_broadcast_name", "broadcast_fragment_reserve");
                }
                return false;
            }
        });

        changeSortPopUp.getContentView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Menu key presses are matched but change nothing, and false passes every key on.
                if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {

                    }
                }
                return false;
            }
        });

        // On close, drops the session's saved search term, hides the keyboard, broadcasts
        // CleanFragment to generic_activity, then sets current_broadcast_name by whether
        // "Popupisopen" is exactly "true".
        changeSortPopUp.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Log.i(TAG, "x12 popup on dismiss");
                String session_model = "search_term"+mymodel_pref.get_my_value_string_preference(mActR,"id_selected_SESSION");
                Log.d(TAG, "supprime clé key_name_search_box  : "+session_model);
                mymodel_pref.remove_my_value_string_preference(mActR, session_model);
                String Popupisopen = mymodel_pref.get_my_value_string_preference(mActR,"Popupisopen");
                Log.i(TAG, "x12 Popupisopen : "+Popupisopen);
                mymodel_hardware.keyboardHideGen(mActR);
                // the picker's fragment goes, so that the popup's layout can be inflated again
                JSONObject objClean = new JSONObject();
                mymodel_json.PutStrInObj(objClean, "function_name", "CleanFragment");
                mymodel_json.PutStrInObj(objClean, "broadcast_name", "generic_activity");
                mymodel_broadcast.send_broadcast_obj(mActR, objClean);
                if (Popupisopen.equals("true")) {
                    Log.i(TAG, "x12 change current_broadcast_name pour : broadcast_fragment_reserve");
                    mymodel_pref.put_my_value_string_preference(mActR, "current_broadcast_name", "broadcast_fragment_reserve");
                } else {
                    Log.i(TAG, "x12 change current_broadcast_name pour : generic_act");
                    mymodel_pref.put_my_value_string_preference(mActR, "current_broadcast_name", "generic_act");
                }

            }
        });
//      Calcul position popup
        int x_pos = screenWidth / 2 - width_modal / 2;
        Log.i(TAG, "x_pos popup : " + x_pos);
        changeSortPopUp.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        changeSortPopUp.setAnimationStyle(R.style.AnimationModal);
        changeSortPopUp.showAtLocation(mActR.getWindow().getDecorView(), Gravity.NO_GRAVITY, x_pos,0);
        // Focus is set after showing, so update() is called to apply it to the visible window.
        changeSortPopUp.setFocusable(true);
        changeSortPopUp.update();
    }
}
