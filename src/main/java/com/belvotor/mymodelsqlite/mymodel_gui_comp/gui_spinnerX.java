/*
 * Builds a tap-to-pick list field whose popup talks back to it through a broadcast receiver.
 * construct_spinner stores the template and record in static fields, runs the element's list
 * query, and adds to the layout a 50-high RelativeLayout with a hidden EditText holding the id, a
 * read-only label EditText and an arrow image. Tapping the label puts a new PopupWindow in
 * changeSortPopUpG and calls showSortPopup, which saves DATAform, DataJson and DataTpl to
 * preferences, registers mMessageReceiver under broadcast_name, inflates the modal and shows it.
 * The receiver closes the popup on "modal_cancel" or moves and resizes it on "change_pos", and
 * closing restores current_broadcast_name from the app history.
 */
package com.belvotor.mymodelsqlite.mymodel_gui_comp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.belvotor.R;
import com.belvotor.app.AppService;
import com.belvotor.mymodelsqlite.mymodel_broadcast;
import com.belvotor.mymodelsqlite.mymodel_color;
import com.belvotor.mymodelsqlite.mymodel_extra;
import com.belvotor.mymodelsqlite.mymodel_formX;
import com.belvotor.mymodelsqlite.mymodel_gui;
import com.belvotor.mymodelsqlite.mymodel_hardware;
import com.belvotor.mymodelsqlite.mymodel_image;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_sqlite;
import com.belvotor.mymodelsqlite.mymodel_string;
import com.belvotor.mymodelsqlite.mymodel_switch;

import org.json.JSONArray;
import org.json.JSONObject;

public class gui_spinnerX {

    static final String TAG = "MM_form_spinnerX";
    /**
     * Current popup, shared by the click listener, the dismiss listener and mMessageReceiver; set
     * to null after a cancel or dismiss, so the receiver checks it before use.
     */
    static PopupWindow changeSortPopUpG;
    /**
     * Set to true by the popup touch interceptor on any ACTION_UP; not reset in this class.
     */
    public static Boolean editmode = false;
    /**
     * Screen width minus 200 px from the last opening; change_pos reuses it so the width is kept
     * when the popup is moved.
     */
    public static int width_modal=0;

    /**
     * showSortPopup calls toString on both DataJson and DataTpl, so a construct_spinner call with
     * non-null objects must come before any tap.
     */
    private static JSONObject DataJson = null;
    private static JSONObject DataTpl;

    /**
     * The same name is used to register mMessageReceiver on opening and to remove it on cancel and
     * dismiss.
     */
    public static String broadcast_name = "broadcast_modal";

    /**
     * Returns value_data unchanged; unlike the other list field, no default id is chosen here.
     */
    public static String construct_spinner(LinearLayout my_layout_content, JSONObject FormData, String value_data, Activity mAct, Boolean with_input, JSONObject DataJson_update, String prefix_lang, JSONObject dataTpl) {

        DataTpl = dataTpl;

        DataJson = DataJson_update;

        mymodel_json.StrIsInObj(FormData,"id");


        String title = mymodel_json.StrIsInObj(FormData,"title_"+prefix_lang);
        String name = mymodel_json.StrIsInObj(FormData,"name");
        String pos = mymodel_json.StrIsInObj(FormData,"pos");
        String list_field_other = mymodel_json.StrIsInObj(FormData,"list_field_other");
        String req_list_traduct = mymodel_json.StrIsInObj(FormData,"req_list");
        String req_list_traduct_mod;

        Log.v(TAG, "DEBUT FONCTION construct_spinner "+name+" => " + value_data + ","+" req_list_field => "+req_list_traduct);

        Boolean value_text_isset = false;

        // The element's req_list text goes through replace_str_with_value and is then run as a raw
        // SQLite query; value_text_isset is still false at this point.
        req_list_traduct_mod = mymodel_string.replace_str_with_value(mAct,req_list_traduct,value_text_isset);
        Log.v(TAG, "req_list_field_mod => "+req_list_traduct_mod);

        JSONArray liste_element = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mAct,req_list_traduct_mod);


        int count = mymodel_json.LengthJSonArray(liste_element);
        Log.v(TAG,"count_array_test => "+count);
        // A single result with an empty value is only logged; the value is not prefilled from it.
        if (value_data.equals("") && count == 1) {
            JSONObject FirstItem = mymodel_json.ObjIsInArrayIndex(liste_element,0);
            Log.v(TAG, "FirstItem => " + FirstItem);
            Log.v(TAG, "value_sqlite => " + value_data);
        }

        String value_text = "";

        // When the element names another field and no value was passed, that field's text from
        // DataJson_update is shown, e.g. list_field_other "x" with {"x":"abc"} shows "abc"; empty
        // text leaves value_text_isset false.
        if (!list_field_other.equals("") && value_data.equals("")) {
            value_text = mymodel_json.StrIsInObj(DataJson_update,list_field_other);
            if (!value_text.equals("")) {
                value_text_isset = true;
            }
        }


        // The numeric pos becomes the hidden field's view id, alongside the tag name + "_type_id".
        int real_name = mymodel_json.StrToInt(pos);

        // IDFORM
        EditText my_form_id_value = new EditText(mAct);
        my_form_id_value.setId(real_name);
        my_form_id_value.setTag(name + "_type_id");
        my_form_id_value.setVisibility(View.GONE);

        Drawable drawable = ContextCompat.getDrawable(mAct, R.drawable.bg_edittext_icon);

        Log.v(TAG, "setText spinner : => " + value_data);

        my_form_id_value.setText(value_data);

        // LABEL
        final EditText tv_stock_label = new EditText(mAct);

        tv_stock_label.setHint(title);

        // Non-focusable so a tap goes to the click listener rather than starting text entry.
        tv_stock_label.setFocusable(false);
        tv_stock_label.setTag(name + "_type_value");
        tv_stock_label.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        if (value_text_isset) {
            tv_stock_label.setText(value_text);
        }
        mymodel_formX.bg_input(mAct,tv_stock_label);
        // Set after bg_input, so this drawable is the background finally shown.
        tv_stock_label.setBackground(drawable);

        if (!with_input) {
            tv_stock_label.setVisibility(View.GONE);
        }

        // ImageView trigger
        ImageView img_effacer = new ImageView(mAct);
        if (!with_input) {
            img_effacer.setVisibility(View.GONE);
        }

        // Each tap builds a new PopupWindow, stores it in changeSortPopUpG for the listeners and
        // receiver, and passes it to showSortPopup.
        tv_stock_label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                changeSortPopUpG = new PopupWindow(mAct);

                showSortPopup(mAct,FormData,changeSortPopUpG);
                mymodel_hardware.keyboardHide(mAct,tv_stock_label);
            }
        });

        if (with_input) {
            mymodel_image.LoadGuiImageView(mAct,"list_arrow",img_effacer);
        }

        // The same value 50 is converted for the arrow's width and height and reused below as the
        // container height.
        int size_px_general_imgbutton = mymodel_gui.dpToPxInt(mAct,50);
        int size_px_general_imgbutton_h = mymodel_gui.dpToPxInt(mAct,50);

        RelativeLayout.LayoutParams RParams1 = new RelativeLayout.LayoutParams(size_px_general_imgbutton, size_px_general_imgbutton_h);

        RParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        RParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        int img_effacer_margin_x = mymodel_gui.dpToPxInt(mAct,0);
        int img_effacer_margin_y = mymodel_gui.dpToPxInt(mAct,20);

        img_effacer.setLayoutParams(RParams1);
        // Padding is 0 on the right and 20 converted on the bottom, lifting the arrow inside its
        // box.
        img_effacer.setPadding(0,0,img_effacer_margin_x,img_effacer_margin_y);
        // Get id toolbar

        String id_selected_toolbar = mymodel_json.StrIsInObj(FormData,"value_id_toolbar");

        JSONObject Toolbar_JSONobject = mymodel_sqlite.get_tbl_sqlite(mAct,"TOOLBAR","id",id_selected_toolbar,"","");

        String toolbar_height_dp = mymodel_json.StrIsInObj(Toolbar_JSONobject,"height");

        mymodel_gui.dpToPxInt(mAct,mymodel_json.StrToInt(toolbar_height_dp));

        // Full-width container exactly as tall as the arrow box.
        RelativeLayout.LayoutParams RParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size_px_general_imgbutton_h);

        RelativeLayout my_relay_v1 = new RelativeLayout(mAct);

        my_relay_v1.setTag("gui_spinner_input_list");
        my_relay_v1.setLayoutParams(RParams2);
        my_relay_v1.setPadding(0,0,0,0);

        mymodel_color.StringRGBAToColor("#800080");
        // This tag replaces the "gui_spinner_input_list" tag set above, so only "relativelayout_"
        // + name remains.
        my_relay_v1.setTag("relativelayout_"+name);
        my_relay_v1.addView(tv_stock_label);
        my_relay_v1.addView(my_form_id_value);
        my_relay_v1.addView(img_effacer);

        my_relay_v1.getHeight();

        my_layout_content.addView(my_relay_v1);
        if (with_input) {
            // The readable label for the stored id replaces any list_field_other text set above.
            String label_value = mymodel_switch.transform_id_to_label(mAct,DataJson,value_data,FormData,prefix_lang);
            Log.v(TAG,"label_value => "+ label_value);
            tv_stock_label.setText(label_value);
        }

        return value_data;
    }

    /**
     * Saves the form data, record and template to preferences, registers the receiver, then sizes
     * the popup to screen width minus 200 px by the height of layout_general and shows it centred
     * horizontally at the top.
     */
    private static void showSortPopup(final Activity mActR, JSONObject FormData, PopupWindow ModalPopupAdapter)
    {

        Log.d(TAG,"start showSortPopup gui spinner x1");
        Log.d(TAG,"start showSortPopup gui spinner x1 DataTpl => " + DataTpl);
        mymodel_pref.put_my_value_string_preference(mActR,"DATAform", ""+FormData.toString());
        mymodel_pref.put_my_value_string_preference(mActR,"DataJson", ""+DataJson.toString());
        mymodel_pref.put_my_value_string_preference(mActR,"DataTpl", ""+DataTpl.toString());

        LayoutInflater mLayoutInflater=(LayoutInflater)mActR.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Log.d(TAG,"gui datepicker create_broadcast : "+ broadcast_name);
        // The receiver is registered on every opening. It is removed on modal_cancel and on
        // dismiss.
        mymodel_broadcast.create_broadcast(mActR,broadcast_name,mMessageReceiver);

        // Clears the given window's previous content; any exception from removeAllViews is printed
        // and the opening continues.
        ViewGroup parent = (ViewGroup) ModalPopupAdapter.getContentView();
        if (parent != null) {
            try {
                parent.removeAllViews();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG,"parent est NULL");
        }
        // With a non-null root the inflated layout is attached to it and the root is returned;
        // with null the new view is returned.
        View layoutPopUp = mLayoutInflater.inflate(R.layout.modal_create_fragment_x, (ViewGroup) ModalPopupAdapter.getContentView());
        ModalPopupAdapter.setContentView(layoutPopUp);
        Display display = mActR.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;
        width_modal = screenWidth - 200;
        ModalPopupAdapter.setElevation(10.0f);
//        Modifications dynamique de la size modal

        RelativeLayout mLayout_general = mActR.findViewById(R.id.layout_general);
        // Falls back to 500 px when layout_general is absent; an unmeasured layout reports 0.
        int h2_mLayout_general = 500;
        if (mLayout_general != null) {
            h2_mLayout_general = mLayout_general.getHeight();
        }
        ModalPopupAdapter.setWidth(width_modal);
        ModalPopupAdapter.setHeight(h2_mLayout_general);

        ModalPopupAdapter.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(Color.WHITE);
        ModalPopupAdapter.setBackgroundDrawable(dw);



        // Returning false lets events continue to the popup; only edit mode and
        // current_broadcast_name are updated here.
        ModalPopupAdapter.setTouchInterceptor(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    editmode = true;
                }
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    mymodel_pref.put_my_value_string_preference(mActR, "current_broadcast_name", "broadcast_fragment_reserve");
                }
                return false;
            }
        });

        ModalPopupAdapter.getContentView().setOnKeyListener(new View.OnKeyListener() {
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

        // On close, unregisters the receiver, sets current_broadcast_name to the broadcast_name of
        // the current AppService history entry, then clears changeSortPopUpG so later broadcasts
        // find no popup.
        ModalPopupAdapter.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Log.i(TAG, "x12 popup on dismiss");
                mymodel_broadcast.remove_broadcast(mActR,broadcast_name,mMessageReceiver);
                JSONObject last_object_history = AppService.get_current_history_tot(mActR);
                Log.i(TAG, "last_object_history : "+last_object_history);
                String last_broadcast = mymodel_json.StrIsInObj(last_object_history,"broadcast_name");
                Log.i(TAG, "last_broadcast : "+last_broadcast);
                mymodel_pref.put_my_value_string_preference(mActR, "current_broadcast_name", last_broadcast);


                try {
                    changeSortPopUpG.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                changeSortPopUpG = null;
            }
        });
//      Calcul position popup
        int x_pos = screenWidth / 2 - width_modal / 2;
        ModalPopupAdapter.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        ModalPopupAdapter.setAnimationStyle(R.style.AnimationModal);
        ModalPopupAdapter.showAtLocation(mActR.getWindow().getDecorView(), Gravity.NO_GRAVITY, x_pos,0);
        // Focus is set after showing, so update() applies it to the visible window.
        ModalPopupAdapter.setFocusable(true);
        ModalPopupAdapter.update();
    }

    /**
     * Reads the "button_object_str" extra as JSON and acts on its function_name; the saved
     * DATAform preference is parsed only to log the form name, and intents without extras are
     * ignored.
     */
    private static BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG,"RECEPTION OK BroadcastReceiver GUI SPINNER");
            Bundle extras = intent.getExtras();
            if (extras != null) {
                JSONObject button_object_str = mymodel_extra.GetExtraJson("button_object_str",extras);
                String function_name_btn = mymodel_json.StrIsInObj(button_object_str,"function_name");

                String form_data = mymodel_pref.get_my_value_string_preference(context,"DATAform");
                Log.i(TAG,"form_data x1 : " + form_data);
                JSONObject form_data_object = mymodel_json.StrToObject(form_data);
                String form_name = mymodel_json.StrIsInObj(form_data_object,"name");
                Log.i(TAG,"form_name : " + form_name);

                Log.v(TAG,"function_name_btn button_object => " + button_object_str);
                Log.v(TAG,"function_name_btn genform x1 => " + function_name_btn);
                // Dismisses the popup if one is open, clears the static reference and unregisters
                // this receiver.
                if (function_name_btn.equals("modal_cancel")) {
                    Log.i(TAG,"Active modal_cancel gui spinner ...");
                    if (changeSortPopUpG != null) {
                        try {
                            changeSortPopUpG.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    changeSortPopUpG = null;
                    mymodel_broadcast.remove_broadcast(context,broadcast_name,mMessageReceiver);
                }
                // Moves the popup to the sent x and y with the sent height, keeping width_modal
                // from the last opening; ignored once the popup has been cleared.
                if (function_name_btn.equals("change_pos")) {
                    Log.i(TAG,"Active change_pos");
                    int x_pos = mymodel_json.IntIsInObj(button_object_str,"x_pos");
                    int y_pos = mymodel_json.IntIsInObj(button_object_str,"y_pos");
                    int height_modal = mymodel_json.IntIsInObj(button_object_str,"height_modal");
                    if (changeSortPopUpG != null) {
                        changeSortPopUpG.update(x_pos,y_pos,width_modal,height_modal);
                    }
                }
            }
        }
    };

}
