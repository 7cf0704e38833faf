/*
 * Opens a full-height popup inflated from modale_widget_fragment over the activity's window and
 * keeps shared preferences and broadcasts in step with it. Opening sets "id_modalx" to "OK" and
 * sets "id_fragment_page". A touch outside the popup makes "broadcast_fragment_reserve" the
 * current broadcast name. Dismissing resets these values, sends clean-up broadcasts and sets the
 * current broadcast back to "generic_act". The static fields hold only the most recent popup and
 * its content view.
 */
package com.belvotor.mymodelsqlite.mymodel_gui_comp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.belvotor.R;
import com.belvotor.mymodelsqlite.mymodel_broadcast;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_pref;

import org.json.JSONObject;

public class gui_form {
    /**
     * Top-left offset passed to showAtLocation; both offsets stay 0 in this class.
     */
    static int x_pos = 0;
    static int y_pos = 0;
    /**
     * The last inflated content view; it survives between calls.
     */
    static View layoutPopUp;

    /**
     * Replaced by a new window on each call and set to null when that window is dismissed.
     */
    public static PopupWindow changeSortPopUpG;

    final static String TAG = "MM_gui_form";

    public static void showSortPopup(
            final Activity mActR
    ) {

        Log.d(TAG, "showSortPopup gui form");

        // The modal flag is written before the popup is built, so it is already "OK" while the
        // popup is being set up.
        mymodel_pref.put_my_value_string_preference(mActR,"id_modalx","OK");

        // creer une popup
        changeSortPopUpG = new PopupWindow(mActR);

        // inflate le layout
        LayoutInflater layoutInflater = (LayoutInflater) mActR.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (layoutPopUp != null) {
            ViewGroup parent = (ViewGroup) changeSortPopUpG.getContentView();
            if (parent != null) parent.removeAllViews();
        }

        layoutPopUp = layoutInflater.inflate(R.layout.modale_widget_fragment, (ViewGroup) changeSortPopUpG.getContentView());
        changeSortPopUpG.setContentView(layoutPopUp);

        // Wrap-content width, full height. Outside touches are enabled with a transparent
        // background so taps outside the popup reach the interceptor below as ACTION_OUTSIDE.
        changeSortPopUpG.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        changeSortPopUpG.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        changeSortPopUpG.setOutsideTouchable(true);
        changeSortPopUpG.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        changeSortPopUpG.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == event.getAction()){
                }

                // An outside tap switches the current broadcast name to the reserve receiver.
                // Returning false leaves the popup's own outside-touch handling in place.
                if(event.getAction() == MotionEvent.ACTION_OUTSIDE){
                    mymodel_pref.put_my_value_string_preference(mActR,"current_broadcast_name","broadcast_fragment_reserve");
                }

                return false;


            }
        });


        // The key listener always returns false, so every key event goes on to its default
        // handling.
        changeSortPopUpG.getContentView().setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_MENU) {
                    if (event.getRepeatCount() == 0) {
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                        }

                    }
                }

                return false;
            }
        });

        changeSortPopUpG.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

                Log.i(TAG, "x1s popup on dismiss");

                // Dismiss undoes the open state in this order: modal flags cleared, fragment
                // cleaned, reserve receiver removed, broadcasts sent back to generic_act.
                mymodel_pref.put_my_value_string_preference(mActR,"id_modalx","");

                // 2 CLean modal si necessaire
                JSONObject objX2 = new JSONObject();
                mymodel_json.PutStrInObj(objX2, "function_name", "CleanFragment");
                mymodel_json.PutStrInObj(objX2, "broadcast_name", "generic_activity");
                mymodel_broadcast.send_broadcast_obj(mActR, objX2);

                // 1 CLean modal si necessaire
                JSONObject objX = new JSONObject();
                mymodel_json.PutStrInObj(objX, "broadcast_name", "broadcast_fragment_reserve");
                mymodel_json.PutStrInObj(objX, "function_name","remove_broadcast");
                mymodel_broadcast.send_broadcast_obj(mActR, objX);

                // ACT
                mymodel_pref.put_my_value_string_preference(mActR, "current_broadcast_name", "generic_act");

                // Both "id_modalx" and "id_modal" are cleared on dismiss, though only "id_modalx"
                // is set when opening.
                mymodel_pref.put_my_value_string_preference(mActR,"id_modal","");

                // Drops the static reference so it no longer points at the dismissed window.
                changeSortPopUpG = null;

            }

        });

        // ===================================================================================
        // affichage
        // ===================================================================================

        Log.d(TAG,"showSortPopup start x1");

        // ===================================================================================
        // param
        // ===================================================================================

        mymodel_pref.put_my_value_string_preference(mActR, "id_fragment_page","kilometrend");

        // show keyboard
        changeSortPopUpG.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // positionner la popup
        changeSortPopUpG.showAtLocation(mActR.getWindow().getDecorView(), Gravity.NO_GRAVITY, x_pos, y_pos);
        // Focusability is set after the popup is shown; update() applies it to the window already
        // on screen.
        changeSortPopUpG.setFocusable(true);
        changeSortPopUpG.update();

    }


}
