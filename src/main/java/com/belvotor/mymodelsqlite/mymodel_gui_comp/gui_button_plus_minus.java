package com.belvotor.mymodelsqlite.mymodel_gui_comp;

import android.app.Activity;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.belvotor.mymodelsqlite.mymodel_image;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_sqlite;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Same plus and minus row as the auto-increment field but without stored preferences; the state
 * lives in static fields, which each row's click sets back to its own before rebuilding.
 */
public class gui_button_plus_minus {
    Activity mAct;
    private static int number_of_button;
    static final String TAG = "MM_button_plus_minus";
    //buttons
    private static JSONArray ArrButton;
    private static int position;
    static String title_field = "";

    public static void construct_button_plus_minus(JSONArray source, int position, String value_edittext_active_end_source, Activity mAct, Boolean is_visible, LinearLayout ll) throws JSONException {

        // The id for the EditText is kept statically because the click handler rebuilds the row
        // without the arguments.
        gui_button_plus_minus.position = mymodel_json.StrToInt(mymodel_json.StrIsInObj(source.getJSONObject(position).getJSONObject("data"), "pos"));

        JSONObject source_ele_position = source.getJSONObject(position);
        JSONObject source_ele_data_position = source_ele_position.getJSONObject("data");


        // les titres de la liste deroulante
        title_field = source_ele_data_position.getString("title_fr");

        // nom de la table //
        String tbl_toolbar_name = source_ele_data_position.getString("tbl_toolbar_name");

        // filtre eventuel : prefix du nom du champ
        String name_id_toolbar = source_ele_data_position.getString("name_id_toolbar");
        // valeur du filtre
        String value_id_toolbar = source_ele_data_position.getString("value_id_toolbar");
        // ordre des enregistrements
        String list_order_name = source_ele_data_position.getString("list_order_name");
        String list_order_desc = source_ele_data_position.getString("list_order_desc");
        String sortbyname = "";

        // etape 1 : récup&ere le json de la table en utilisant les info donnée ci desus.
        final JSONArray MyResult;
        MyResult = mymodel_sqlite.get_tbl_liste_sqlite_json(mAct, tbl_toolbar_name, name_id_toolbar, value_id_toolbar, list_order_name, list_order_desc, sortbyname);
        // Kept for rebuilds; a null result is also stored, but the row is then not built.
        ArrButton = MyResult;
        if (MyResult != null) {

            number_of_button = MyResult.length();

            // si la reponse contient au moins 1 element, faire une boucle dans le tableau
            if (number_of_button > 0) {

                // zone boutons en bas a droite de l'ecran
                LinearLayout ll_button_ex = new LinearLayout(mAct);
                float mesure = 50;
                float scale = mAct.getResources().getDisplayMetrics().density;
                float h = mesure * scale;
                // 50 dp high: at density 3.0 that is 150 px.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) h);
                // These rules only apply inside a RelativeLayout, and ll is a LinearLayout.
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                ll_button_ex.setLayoutParams(layoutParams);

                if (is_visible == false) {
                    ll_button_ex.setVisibility(View.GONE);
                }

                ll.addView(ll_button_ex);

                loop_button_fct_plus_minus(mAct, ll_button_ex, value_edittext_active_end_source);
            }
        } else {
            Log.e(TAG, "MyResult tbl_name_field KO :( ");
        }
    }


    private static void loop_button_fct_plus_minus
            (Activity mAct, LinearLayout ll_button_fct, String value_edittext_active_end_source) {

        // Cleared first because each click rebuilds the row in the same container.
        ll_button_fct.removeAllViews();
        final JSONArray row_buttons = ArrButton;
        final int row_position = position, row_count = number_of_button;
        final String row_title = title_field;
        // 1er element de notre liste est un EditText //
        float weigth_edittext = (float) 0.3;
        // Buttons weigh 0.8 each against 0.3 for the field, so two buttons leave the field 0.3 of
        // 1.9 of the width.
        float weigth_button_t = 0.8f; // * button loop*_t

        LinearLayout.LayoutParams layoutParamsLinearLayEditText = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, weigth_edittext);
        // un Frame pour editText
        FrameLayout framelayout = new FrameLayout(mAct);
        framelayout.setLayoutParams(layoutParamsLinearLayEditText);
        ll_button_fct.addView(framelayout);

        //// EditText
        EditText editText_plus_minus_value_ex = new EditText(mAct);
        // The form position is the id that other components use to read this value.
        editText_plus_minus_value_ex.setId(position); // Id pour notre editext
        editText_plus_minus_value_ex.setText(value_edittext_active_end_source);
        editText_plus_minus_value_ex.setHint(title_field);
        editText_plus_minus_value_ex.setInputType(InputType.TYPE_CLASS_NUMBER);
        framelayout.addView(editText_plus_minus_value_ex);

        // loop tableau pour //
        for (int x = 0; x < number_of_button; x++) {

            JSONObject mObj = mymodel_json.ObjIsInArrayIndex(ArrButton, x);

            String button_x_picto = mymodel_json.StrIsInObj(mObj, "icon");
            final String function_name = mymodel_json.StrIsInObj(mObj, "function_name");

            // un FrameLayout par bouton
            RelativeLayout.LayoutParams params_button_loop_relativ = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params_button_loop_relativ.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params_button_loop_relativ.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            LinearLayout.LayoutParams layoutParamsLinearLay = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, weigth_button_t);

            FrameLayout framelayout_button_loop_source = new FrameLayout(mAct);
            framelayout_button_loop_source.setLayoutParams(layoutParamsLinearLay);
            framelayout_button_loop_source.setTag(x);
            ll_button_fct.addView(framelayout_button_loop_source);
            ////////////// IMAGE BUTTON //
            // ajout d'une image
            ImageButton image_button = new ImageButton(mAct);
            image_button.setBackgroundResource(0); // color transparent
            image_button.setLayoutParams(params_button_loop_relativ);
            image_button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            //////// gestion picto comme button //////////////////////////

            File PictoIconFile = mymodel_image.LoadGuiPictoIndex(mAct, button_x_picto, 0);

            if (PictoIconFile != null) {
                Glide.with(mAct)
                        .load(PictoIconFile)
                        .placeholder(null)
                        .into(image_button);
                framelayout_button_loop_source.addView(image_button);
            } else {
                Log.e(TAG, "trouve pas picto ...");
            }

            ////////// fin picto
            ///////// button invisible //////////

            Button button_x_transparent = new Button(mAct);
            button_x_transparent.setBackgroundResource(0); // color transparent
            button_x_transparent.setLayoutParams(layoutParamsLinearLay);
            framelayout_button_loop_source.addView(button_x_transparent);

            // "minus" : -1, "plus" : +1 sur value_edittext_active_end_source (vide = 0)
            button_x_transparent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int new_value;
                    // Starts from the text currently in the field; empty counts as 0, so minus on
                    // an empty field shows "-1".
                    String current_value = editText_plus_minus_value_ex.getText().toString();
                    if (current_value.equals("")) {
                        new_value = 0;
                    } else {
                        new_value = mymodel_json.StrToInt(current_value);
                    }
                    // decrement
                    if (function_name.equals("minus")) {
                        new_value--;
                    }
                    // increment
                    if (function_name.equals("plus")) {
                        new_value++;
                    }
                    // Rebuilding with the new value puts it in the field for the next
                    // click, so repeated clicks add up: 5, plus, plus gives 7.
                    ArrButton = row_buttons;
                    position = row_position;
                    number_of_button = row_count;
                    title_field = row_title;
                    loop_button_fct_plus_minus(mAct, ll_button_fct, "" + new_value);
                }
            });
            ///// fin add of button //////////
        }
    }


}
