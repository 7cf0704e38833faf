/*
 * Helpers for a loading area and the form's scroll container in the activity. construct_Mloading
 * resolves the view id named "Mloading_view" at run time. When no LinearLayout is found under that
 * id, it prepares a green, full-width layout placed at the bottom right of a RelativeLayout.
 * show_Mloading and hide_Mloading switch the scroll frame and the form's parent layout between
 * VISIBLE and INVISIBLE together.
 */
package com.belvotor.mymodelsqlite.mymodel_gui_comp;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belvotor.R;

public class gui_loading {

    final static String TAG = "MM_form_scan";

    public static void construct_Mloading(
            Activity mAct,
            RelativeLayout relativeLayout
    ){

        Log.v(TAG,"FONCTION construct_loading");

        Log.v(TAG,"getPackageName : "+mAct.getPackageName());
        FrameLayout framelayout_scroll = (FrameLayout) mAct.findViewById(R.id.scrollView);

        // figure
        int figure_layout_id = mAct.getResources().getIdentifier("Mloading_view", "id", mAct.getPackageName());

        LinearLayout myloader;
        try {
            // A view under that id that is not a LinearLayout throws ClassCastException here, and
            // is then treated as absent.
            myloader = (LinearLayout) mAct.findViewById(figure_layout_id);
        } catch (Exception e) {
            e.printStackTrace();
            myloader = null;
        }

        if(myloader == null){

            Log.v(TAG,"MYLOADER NULL");

            LinearLayout loader_frame = new LinearLayout(mAct);
            loader_frame.setBackgroundColor(Color.GREEN);
            loader_frame.setId(figure_layout_id);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            // Anchors the frame to the bottom right of a RelativeLayout parent while it spans the
            // full width.
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            loader_frame.setLayoutParams(params);

            Log.v(TAG,"AJOUTER LOADER FRAME");

        }
        else{
            Log.v(TAG,"MYLOADER NON NULL");
        }

    }

    public static void show_Mloading(
            Activity mAct,
            RelativeLayout relativeLayout){

        Log.v(TAG,"show_Mloading");

        FrameLayout framelayout_scroll = (FrameLayout) mAct.findViewById(R.id.scrollView);
        // Both views must exist in the activity's layout, since their lookups are used without a
        // null check.
        framelayout_scroll.setVisibility(View.VISIBLE);
        LinearLayout linearlayoutParent = (LinearLayout) mAct.findViewById(R.id.linearlayoutParent);
        linearlayoutParent.setVisibility(View.VISIBLE);
    }

    public static void hide_Mloading(
            Activity mAct,
            RelativeLayout relativeLayout
    ){

        Log.v(TAG,"hide_Mloading");

        FrameLayout framelayout_scroll = (FrameLayout) mAct.findViewById(R.id.scrollView);
        // INVISIBLE hides both views but keeps their space in the layout, unlike GONE.
        framelayout_scroll.setVisibility(View.INVISIBLE);
        LinearLayout linearlayoutParent = (LinearLayout) mAct.findViewById(R.id.linearlayoutParent);
        linearlayoutParent.setVisibility(View.INVISIBLE);

    }
}
