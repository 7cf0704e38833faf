/*
 * Builds a numeric form field with a row of image buttons that step its number down or up, the
 * buttons being rows read from a table. construct_autoinc reads the entry's settings from
 * All_Source and fetches the button rows. It then picks the starting number from value_sqlite and
 * the way_increment and value_increment preferences, adds a 50 dp row to ll and fills it.
 * loop_button_fct_autoincrement draws the EditText, then one picto and one transparent click
 * button per row. A click saves the direction and the number before the click to the preferences,
 * then rebuilds the row with the new number.
 */
package com.belvotor.mymodelsqlite.mymodel_gui_comp;

import android.app.Activity;
import android.graphics.Color;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belvotor.mymodelsqlite.mymodel_image;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_sqlite;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class gui_autoincrement {
    static String TAG = "MM_form_autoinc";
    /**
     * Holds the last _data passed to construct_autoinc; each call overwrites it, and only its
     * _is_scan key is read here.
     */
    static JSONObject DataJson;

    /**
     * Precondition: All_Source must hold at position an object whose data object has every key
     * read below, because getJSONObject and getString throw JSONException on a missing key, and
     * that exception goes to the caller.
     */
    public static void construct_autoinc(JSONArray All_Source, int position, String value_sqlite, Activity mAct,
                                         Boolean is_visible, JSONObject _data, LinearLayout ll) throws JSONException {

        DataJson = _data;

        // _is_scan only changes the result in decrement mode: there a non-empty value keeps an
        // empty field empty instead of taking value_increment minus one.
        String _is_scan_value = mymodel_json.StrIsInObj(DataJson,"_is_scan");
        Log.v(TAG,"construct_autoinc _is_scan_value : " + _is_scan_value);

        // On part du All_Source ( source entiere du formulaire ) trouve la postion active donc le data de la liste deroulante
        JSONObject All_Source_position = All_Source.getJSONObject(position);
        JSONObject data_position = All_Source_position.getJSONObject("data");


        // les titres de la liste deroulante
        String title_field = data_position.getString("title_fr");

        // recupere le nom de la table de la liste deroulante
        String tbl_toolbar_name = data_position.getString("tbl_toolbar_name");

        // filtre eventuel : nom du champ
        String name_id_toolbar = data_position.getString("name_id_toolbar");
        // valeur du filtre
        String value_id_toolbar = data_position.getString("value_id_toolbar");
        // ordre des enregistrements de la table de la liste (pour la requetes SQL)
        String list_order_name = data_position.getString("list_order_name");
        String list_order_desc = data_position.getString("list_order_desc");
        String sortbyname = "";

        // etape 1 : récup&ere le json de la table en utilisant les info donnée ci desus.
        final JSONArray MyResult;
        // Each returned row is one button, read in the loop for title_fr, icon, pos and
        // function_name; a null result skips the whole field, so nothing is added to ll.
        MyResult = mymodel_sqlite.get_tbl_liste_sqlite_json(mAct, tbl_toolbar_name, name_id_toolbar, value_id_toolbar, list_order_name, list_order_desc, sortbyname);
        if (MyResult != null) {

            int number_of_button = MyResult.length();

            // ex: way_increment = 0 ou 1.
            // Si way increment == 1 alors +
            // Si way increment == 0 alors -
            String pref_way_increment = mymodel_pref.get_my_value_string_preference(mAct, "way_increment");
            String pref_value_increment = mymodel_pref.get_my_value_string_preference(mAct, "value_increment");

            // gestion way_increment = vide
            if (pref_way_increment.equals("")) {
                // First use: both preferences start at "1", so the direction is increment, but
                // value_sqlite is left as given in this call, and since way is now "1" the
                // decrement block below is skipped as well.
                Log.v(TAG, "pref_way_increment est vide donc initialisation");
                pref_way_increment = "1";
                pref_value_increment = "1";
                mymodel_pref.put_my_value_string_preference(mAct, "way_increment", pref_way_increment);
                mymodel_pref.put_my_value_string_preference(mAct, "value_increment", pref_value_increment);
            } else {
                Log.v(TAG, "pref_way_increment est PAS vide : " + pref_way_increment);
                // INCREMENTATION
                if (pref_way_increment.equals("1")) {
                    Log.v(TAG, "débute mode increment");
                    Log.v(TAG, "value_sqlite ? : " + value_sqlite);
                    // In increment mode an empty value takes the stored value plus one; the
                    // empty-preference case stores the empty value_sqlite as value_increment.
                    if (value_sqlite.equals("")) {
                        Log.v(TAG, "value_sqlite vide ... ");
                        if (!pref_value_increment.equals("")) {
                            Log.v(TAG, "pref_value_increment NON vide ... " + pref_value_increment);
                            // Example: value_increment "5" and an empty field give value_sqlite
                            // "6"; the preference itself is not changed here, only by a button
                            // click.
                            value_sqlite = "" + (mymodel_json.StrToInt(pref_value_increment) + 1);
                            Log.v(TAG, "pref_value_increment pas vide donc ajoute 1 a valeur en cours (" + pref_value_increment + ") soit : " + value_sqlite);
                        }else{
                            Log.e(TAG, "pref_value_increment vide ... donc reste à 1");
                            mymodel_pref.put_my_value_string_preference(mAct, "value_increment", value_sqlite);
                        }
                    } else {
                        if(_is_scan_value.equals("")){
                            mymodel_json.StrToInt(pref_value_increment);
                            Log.v(TAG, "_is_scan_value vide donc ajoute 1 à valeur en cours (" + pref_value_increment + ") soit : " + value_sqlite);
                        }else{
                            Log.v(TAG, "_is_scan_value PAS vide ("+ _is_scan_value +") donc ajoute PAS 1 à valeur en cours (" + pref_value_increment + ") soit : " + value_sqlite);

                        }

                    }
                }
            }
            // DECREMENTATION
            if (pref_way_increment.equals("0")) {
                // Decrement mode: an empty field takes value_increment minus one ("5" gives "4")
                // unless _is_scan is set, or "0" when value_increment is empty; a non-empty
                // value_sqlite is kept. Integer.parseInt throws NumberFormatException if
                // value_increment is not an integer.
                if (value_sqlite.equals("")) {
                    if (!pref_value_increment.equals("")) {
                        if(_is_scan_value.equals("")){
                            value_sqlite = "" + (Integer.parseInt(pref_value_increment) - 1);
                        }
                    } else {
                        value_sqlite = "0";
                    }
                } else {
                    Log.v(TAG, "pref_value_increment pas vide donc enleve 1 a valeur en cours (" + pref_value_increment + ") soit : " + value_sqlite);
                }

            }



            // si la reponse contient au moins 1 element, faire une boucle dans le tableau
            if (number_of_button > 0) {

                // zone boutons en bas a droite de l'ecran
                LinearLayout ll_button_fct = new LinearLayout(mAct);
                // The row height is 50 dp turned into pixels: on a screen with density 2.0 that is
                // 100 px.
                float mesure = 50;
                float scale = mAct.getResources().getDisplayMetrics().density;
                float h = mesure * scale;
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) h);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                ll_button_fct.setLayoutParams(layoutParams);

                // is_visible is unboxed here, so null throws NullPointerException; a hidden row is
                // still added and filled, only with visibility GONE.
                if (is_visible == false) {
                    ll_button_fct.setVisibility(View.GONE);
                }
                ll.addView(ll_button_fct);

                // The field's view id comes from the entry's pos value, not from the array index
                // position.
                loop_button_fct_autoincrement(mAct, title_field, ll_button_fct, number_of_button, MyResult, value_sqlite, mymodel_json.StrToInt(mymodel_json.StrIsInObj(data_position, "pos")));
            }
        } else {
            Log.v(TAG, "MyResult tbl_name_field KO :( ");
        }
    }

    // uniquement avec boutons_data_incrementation
    private static void loop_button_fct_autoincrement
    (Activity mAct, String title_field, LinearLayout ll_button_fct, int number_of_button, JSONArray MyResult, String value_sqlite, int position) {
        // Clearing first lets each click rebuild the row in place instead of adding a second set
        // of views after the first.
        ll_button_fct.removeAllViews();

        // 1er element de notre liste est un EditText //

        float weigth_edittext = (float) 0.3;
        float weigth_button_t = 0.8f; // * button loop*_t
        LinearLayout.LayoutParams layoutParamsLinearLayEditText = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, weigth_edittext);
        // un Frame pour editText
        FrameLayout framelayout = new FrameLayout(mAct);
        framelayout.setLayoutParams(layoutParamsLinearLayEditText);
        ll_button_fct.addView(framelayout);
        //////// EditText

        EditText editText = new EditText(mAct);
        // The view id set to the entry's pos is how other form code reads this value with
        // findViewById, for example the auto-name builder.
        editText.setId(position); // Id pour notre editext
        editText.setText(value_sqlite);
        editText.setHint(title_field);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        framelayout.addView(editText);

        // Read on every rebuild, after construct_autoinc may have set it and after each click has
        // rewritten it, so the lit button follows the last direction used.
        String pref_way_increment = mymodel_pref.get_my_value_string_preference(mAct, "way_increment");

        // loop tableau pour //
        for (int x = 0; x < number_of_button; x++) {

            JSONObject mObj = null;
            try {
                // On JSONException mObj stays null and the loop goes on with it.
                mObj = MyResult.getJSONObject(x);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String button_x_title_fr = mymodel_json.StrIsInObj(mObj, "title_fr");
            String button_x_picto = mymodel_json.StrIsInObj(mObj, "icon");
            final String button_pos = mymodel_json.StrIsInObj(mObj, "pos");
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

            ////////////// TEXT VIEW ////////////////
            // Gestion textview = nom du button
            TextView textView = new TextView(mAct);
            textView.setText(button_x_title_fr);
            textView.setTextColor(Color.BLACK);
            textView.setLayoutParams(layoutParamsLinearLay);
            textView.setGravity(Gravity.CENTER);
            ////////////////// fin textview //////////////

            EditText hiddenText = new EditText(mAct);
            // Each button frame holds a hidden copy with the same id and value as the visible
            // field.
            hiddenText.setId(position); // Id pour notre editext
            hiddenText.setText(value_sqlite);
            hiddenText.setVisibility(View.GONE);
            framelayout_button_loop_source.addView(hiddenText);

            // load gui buttton //
            // 0 = off 1=on
            // radio = on si pref_way_increment correspond a l'index du bouton
            String button_radio_status = "0";
            // Example: way_increment "0" lights the button at index 0 and "1" the one at index 1;
            // since minus stores "0" and plus stores "1", the lit picto matches the last pressed
            // button only when the minus row comes first and the plus row second.
            if (pref_way_increment.equals("" + x)) {
                button_radio_status = "1";
            }

            //// gestion picto comme button //////////////////////////
            File PictoFile = mymodel_image.LoadGuiPictoIndexSpec(mAct, button_x_picto, Integer.parseInt(button_radio_status));

            // Without a picto file no image is added, but the transparent button below is still
            // added, so the slot stays clickable.
            if (PictoFile != null) {
                Glide.with(mAct)
                        .load(PictoFile)
                        .dontAnimate()
                        .placeholder(null)
                        .into(image_button);
                framelayout_button_loop_source.addView(image_button);
            } else {
                Log.e(TAG, "trouve pas picto ... radio_on ou radio_off");
            }

            ////////// fin picto
            ///////// button invisible //////////

            Button button_x_transparent = new Button(mAct);
            button_x_transparent.setBackgroundResource(0); // color transparent
            button_x_transparent.setLayoutParams(layoutParamsLinearLay);
            button_x_transparent.setTag(x);
            // Added last, the transparent button sits on top of the picto in the FrameLayout and
            // takes the clicks.
            framelayout_button_loop_source.addView(button_x_transparent);

            // "minus" : decremente value_sqlite, "plus" : incremente value_sqlite
            button_x_transparent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int button_pos_int = Integer.parseInt(button_pos);
                    Log.d(TAG, " btnClick AUTO INCREMENT function_name : " + function_name);

                    int new_value;
                    // The visible field is read at click time, so a number typed by hand is also a
                    // starting point.
                    String current_value = editText.getText().toString();
                    // decrement
                    if (function_name.equals("minus")) {
                        // Uses the text currently in the field; an empty or non-numeric value
                        // counts as 0.
                        new_value = (mymodel_json.StrToInt(current_value) - 1);
                        mymodel_pref.put_my_value_string_preference(mAct, "way_increment", "0");
                        // value_increment keeps the number before the click: with "5" in the
                        // field, minus shows 4 and stores way "0" and value "5".
                        mymodel_pref.put_my_value_string_preference(mAct, "value_increment", "" + (mymodel_json.StrToInt(current_value)));
                    } else {
                        // Any function_name other than minus or plus resets the field to 0.
                        new_value = 0;
                    }
                    // increment
                    if (function_name.equals("plus")) {
                        new_value = (mymodel_json.StrToInt(current_value) + 1);
                        mymodel_pref.put_my_value_string_preference(mAct, "way_increment", "1");
                        // Example: "5" then plus shows 6 and stores way "1" and value "5"; a later
                        // empty field in increment mode then starts at 6.
                        mymodel_pref.put_my_value_string_preference(mAct, "value_increment", "" + (mymodel_json.StrToInt(current_value)));
                    }

                    // The rebuild redraws the pictos under the new direction preference and puts
                    // new_value into a fresh EditText for the next click.
                    loop_button_fct_autoincrement(mAct, title_field, ll_button_fct, number_of_button, MyResult, "" + new_value, position);
                }

            });
            ////// fin button invisible //////////
        }
    }
}
