/*
 * Builds a title bar inside a FrameLayout: a centred black label in a bold font loaded from
 * assets, plus an image button. The button's click is handed to button_click.fct_click_button_obj
 * with the arguments this method received. The button is added before the label, so the label is
 * stacked above it in the frame.
 */
package com.belvotor.mymodelsqlite.mymodel_button;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class button_title {


    final static String TAG = "MM_button_title";

    public static void create_button_title(Activity mAct, String id_data, Boolean itemInStore,
                                           String title, JSONObject button_obj, JSONObject data_found,
                                           FrameLayout layout
                                      ) throws JSONException {

        // Both parameter sets fill the parent in width and height; the weight of 17 is only read
        // by a LinearLayout parent.
        LinearLayout.LayoutParams params_label = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 17f);
        LinearLayout.LayoutParams params_zone_title = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 17f);

        // ajoute la zone de titre

        // ajout le titre
        Log.d(TAG,"Création zone de titre ");
        TextView text_label = new TextView(mAct);
        if (title != null) {
            try {
                text_label.setText(title);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        text_label.setTextSize(15f);
        text_label.setTextColor(Color.BLACK);
        text_label.setGravity(Gravity.CENTER);
        text_label.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        try {
            text_label.setLayoutParams(params_zone_title);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The id is found by the resource name "title_activity"; getIdentifier returns 0 when the
        // package defines no such id.
        text_label.setId(mAct.getResources().getIdentifier("title_activity", "id", mAct.getPackageName()));
        // createFromAsset is outside any try block, so a missing font asset throws out of this
        // method.
        Typeface font = Typeface.createFromAsset(mAct.getAssets() , "fonts/NewsGothicStd-Bold.ttf");
        text_label.setTypeface(font);

        ImageButton image_button = new ImageButton(mAct);
        // Every click passes the same button_obj, so changes fct_click_button_obj makes to it are
        // seen by the next click.
        image_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p1) {
                Log.d(TAG,"button_obj : " + button_obj.toString());
                // click sur le bouton qui appelle la fonction associé
                button_click.fct_click_button_obj(mAct, id_data, itemInStore, button_obj, data_found);
            }
        });
        image_button.setLayoutParams(params_label);
        Log.d(TAG,"Ajoute Image id_button_icon ");
        try {
            layout.addView(image_button);
            layout.addView(text_label);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
