/*
 * Builds a vehicle-number (VIN) entry field for a form and reacts to what is scanned or typed into
 * it. construct_scan_field loads the field's toolbar rows, handles a VIN left in preferences by a
 * scanner, then builds a row with an autocomplete view and one icon button per toolbar row. Each
 * entered or scanned number is looked up in the CHASSIS table of the selected session. A match is
 * announced by broadcast so the page switches to that record. No match leads to prefix matching
 * against MODELES.vinprefix, where a model already used in the session is preferred, and
 * send_change broadcasts the choice. The methods share state only through string preferences
 * (id_selected_SESSION, id_selected_vin_scan, id_page and the mylat/mylng/mynorth position) and
 * through broadcasts.
 */
package com.belvotor.mymodelsqlite.mymodel_gui_comp;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belvotor.R;
import com.belvotor.mymodelsqlite.AutoCompleteContactArrayAdapter;
import com.belvotor.mymodelsqlite.mymodel_broadcast;
import com.belvotor.mymodelsqlite.mymodel_date;
import com.belvotor.mymodelsqlite.mymodel_hardware;
import com.belvotor.mymodelsqlite.mymodel_image;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_preset;
import com.belvotor.mymodelsqlite.mymodel_sqlite;
import com.belvotor.mymodelsqlite.mymodel_string;
import com.belvotor.mymodelsqlite.mymodel_switch;
import com.belvotor.mymodelsqlite.mymodel_toast;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static members. Every method takes the Activity, which serves as the context for
 * preferences, SQLite helpers, views and broadcasts.
 */
public class gui_scan_field {

    /**
     * Log tag used by every method here.
     */
    static final String TAG = "MM_form_scan";

    // Doubles the double quotes so a value can sit inside a "..." SQL literal
    private static String sql_quote(String value) {
        // Null passes through as null. For example A"B becomes A""B, which SQLite reads back as a
        // single literal inside double quotes.
        return value == null ? null : value.replace("\"", "\"\"");
    }

    /**
     * Builds the field only when its toolbar query returns at least one row, and the scanned-VIN
     * handling runs only in that case too. current_value_edittext must not be null because equals
     * is called on it. When active_form_autocomplete is false the row is hidden, but the scan is
     * still processed and the row is still filled.
     */
    public static void construct_scan_field(final JSONArray tbl_name_field, final String table_name, int key, final String current_value_edittext, final Activity activity, Boolean active_form_autocomplete, JSONObject container_object, LinearLayout LayoutFrame) throws JSONException {
        Log.v(TAG, "FONCTION construct_scan_field start ");

        // getString throws JSONException when title_fr, name, tbl_toolbar_name, value_id_toolbar
        // or name_id_toolbar is missing, and that exception reaches the caller. The two list_order
        // keys are read through StrIsInObj instead.
        JSONObject row_data = tbl_name_field.getJSONObject(key).getJSONObject("data");
        final String title = row_data.getString("title_fr");
        final String tag = row_data.getString("name");
        String tbl_name_switch = row_data.getString("tbl_toolbar_name");
        String string_data_params = row_data.getString("value_id_toolbar");

        final String html_data_params_nameid = row_data.getString("name_id_toolbar");

        final String tbl_radio_list_order_name = mymodel_json.StrIsInObj(row_data, "list_order_name");
        final String tbl_radio_list_order_dec = mymodel_json.StrIsInObj(row_data, "list_order_desc");

        // Toolbar rows come from the table named by tbl_toolbar_name, filtered by the id column
        // and value from the field data and sorted by the optional order settings; each returned
        // row becomes one square button later.
        JSONArray tbl_name_switch_array = mymodel_sqlite.get_tbl_liste_sqlite_json(activity, tbl_name_switch, html_data_params_nameid, string_data_params, tbl_radio_list_order_name, tbl_radio_list_order_dec, "");

        if (tbl_name_switch_array != null) {
            int length_array = tbl_name_switch_array.length();

            // With an empty list nothing is added to LayoutFrame, and the pending scanned VIN is
            // left in preferences for a later call.
            if (length_array > 0) {
                LinearLayout idElementE = new LinearLayout(activity);
                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                idElementE.setLayoutParams(params2);
                LayoutFrame.addView(idElementE);
                // GONE removes the row from layout, yet its children are still built below.
                if (!active_form_autocomplete) {
                    idElementE.setVisibility(View.GONE);
                }

                // The page id travels with the SwitchToAnotherEle broadcasts so the receiver knows
                // which page should change record.
                String id_page = mymodel_pref.get_my_value_string_preference(activity, "id_page");
                final String id_selected_session = mymodel_pref.get_my_value_string_preference(activity, "id_selected_SESSION");

                // A VIN stored by a scanner; the branches that act on it clear the preference, so
                // a rebuild of the form does not process the same scan twice.
                String vin_scanned = mymodel_pref.get_my_value_string_preference(activity, "id_selected_vin_scan");
                Log.i(TAG,"vin_scanned : "+vin_scanned);

                Log.i(TAG,"nochassis : "+current_value_edittext+" => "+container_object);
                // An empty field means a new record, so a pending scan fills it. A non-empty field
                // either keeps its value (no scan) or is overridden by the scan.
                if (current_value_edittext.equals("")) {
                    Log.e(TAG,"pas de valeur donc ajout automatique du VIN");
                    // Cleared before use; the local vin_scanned still holds the value for the rest
                    // of this call.
                    mymodel_pref.put_my_value_string_preference(activity, "id_selected_vin_scan", "");


                    if (!vin_scanned.equals("")) {

                        AudioManager audioManager = (AudioManager) activity.getSystemService(activity.AUDIO_SERVICE);
                        // Raises the music stream so the beep is audible; flag 0 means Android
                        // shows no volume panel.
                        audioManager.setStreamVolume( AudioManager.STREAM_MUSIC,  100, 0);
                        MediaPlayer mp = MediaPlayer.create(activity, R.raw.beep06);
                        // The player is referenced only here, so it is released in its own
                        // completion callback once the beep ends.
                        mp.setOnCompletionListener(MediaPlayer::release);
                        mp.start();

                        // Matches only rows of the current session whose deleted_on is empty; the
                        // VIN goes through sql_quote, so a quote inside it stays part of the
                        // literal.
                        String req_test_vin = "SELECT * FROM CHASSIS WHERE nochassis = \"" + sql_quote(vin_scanned) + "\" AND deleted_on = \"\" AND _id_session = \"" + id_selected_session + "\"";
                        Log.i(TAG, "req_test_vin : " + req_test_vin);
                        // A null result means no live chassis with this number exists in the
                        // session; any row means it is already recorded.
                        JSONObject chassisexist = mymodel_sqlite.get_tbl_sqlite_raw(activity, req_test_vin);
                        if (chassisexist != null) {
                            Log.i(TAG,"ce chassis existe déjà dans la session donc je passe en mode édition : "+chassisexist);

                            JSONObject ObjBroadcast = new JSONObject();
                            String id_chassis_ele = mymodel_json.StrIsInObj(chassisexist, "id");
                            Log.i(TAG, "id_chassis_ele : " + id_chassis_ele);
                            mymodel_json.PutStrInObj(ObjBroadcast, "_id_page", id_page);
                            mymodel_json.PutStrInObj(ObjBroadcast, "function_name", "SwitchToAnotherEle");
                            mymodel_json.PutStrInObj(ObjBroadcast, "change_get_id_item", id_chassis_ele);
                            // Asks the page receiver to move to the existing chassis record
                            // instead of starting a second one with the same number.
                            mymodel_broadcast.send_broadcast_obj(activity, ObjBroadcast);

                        } else {
                            Log.i(TAG,"testnochassis NULL donc passe à choix auto du model");
                            // Unknown number: detect the model from its prefix. Passing false lets
                            // calc_change_best_model broadcast the chosen model.
                            findmevin(activity,vin_scanned,false);
                        }

                    }
                }
                else {
                    // No pending scan, so the autocomplete is filled with the value already in the
                    // field.
                    if (vin_scanned.equals("")) {
                        Log.e(TAG,"vin_scanned vide ....");
                        vin_scanned = current_value_edittext;
                    }
                    else {
                        // A scan arrived while the field already held a value; the scan takes over
                        // and the preference is cleared.
                        mymodel_pref.put_my_value_string_preference(activity, "id_selected_vin_scan", "");

                        if (!vin_scanned.equals("")) {
                            String req_test_vin = "SELECT * FROM CHASSIS WHERE nochassis = \"" + sql_quote(vin_scanned) + "\" AND deleted_on = \"\" AND _id_session = \"" + id_selected_session + "\"";
                            Log.i(TAG, "req_test_vin : " + req_test_vin);
                            JSONObject chassisexist = mymodel_sqlite.get_tbl_sqlite_raw(activity, req_test_vin);
                            if (chassisexist != null) {
                                String id_chassis_ele = mymodel_json.StrIsInObj(chassisexist, "id");
                                Log.i(TAG,"ce chassis existe déjà dans la session donc je passe en mode édition : "+chassisexist);
                                //Mise à jour GPS

                                String lat_chassis_ele = mymodel_json.StrIsInObj(chassisexist,"lat");
                                // Position is written only while the stored lat is empty, so the
                                // first recorded position of a chassis is kept. A row with lat ""
                                // gets the current mylat/mylng/mynorth, while a row with lat
                                // already set is left unchanged.
                                if (lat_chassis_ele.equals("")) {
                                    Log.i(TAG,"Mise à jour GPS car position est NON renseignée");
                                    String mynorth = mymodel_pref.get_my_value_string_preference(activity, "mynorth");
                                    String mylat = mymodel_pref.get_my_value_string_preference(activity, "mylat");
                                    String mylng = mymodel_pref.get_my_value_string_preference(activity, "mylng");
                                    JSONObject new_gps = new JSONObject();
                                    mymodel_json.PutStrInObj(new_gps,"lat",mylat);
                                    mymodel_json.PutStrInObj(new_gps,"lng",mylng);
                                    mymodel_json.PutStrInObj(new_gps,"true_north",mynorth);
                                    // Updates the lat, lng and true_north columns of the CHASSIS
                                    // row whose id matches.
                                    mymodel_sqlite.update_sqlite(activity,"CHASSIS",new_gps, "id", id_chassis_ele);

                                }
                                else {
                                    Log.i(TAG,"pas de mise à jour GPS car position est déjà renseignée");

                                }

                                JSONObject ObjBroadcast = new JSONObject();
                                Log.i(TAG,"id_chassis_ele : "+id_chassis_ele);
                                mymodel_json.PutStrInObj(ObjBroadcast, "_id_page", id_page);
                                mymodel_json.PutStrInObj(ObjBroadcast, "function_name", "SwitchToAnotherEle");
                                mymodel_json.PutStrInObj(ObjBroadcast, "change_get_id_item", id_chassis_ele);
                                mymodel_broadcast.send_broadcast_obj(activity, ObjBroadcast);

                            } else {
                                Log.i(TAG,"testnochassis NULL donc passe à choix auto du model");
                                findmevin(activity,vin_scanned,false);
                            }

                        }

                    }
                }



                // Called after the scan handling so the autocomplete shows the scanned VIN or the
                // field value. The field's pos becomes the id of the created views.
                loop_button_fct_autocomplete(activity, title, tag, idElementE, length_array, tbl_name_switch_array, vin_scanned, table_name, mymodel_string.JSONStrToInt(row_data, "pos"));

            }
        }
        else {
            Log.v(TAG, "MyResult tbl_name_field KO :( ");
        }

    }
    /**
     * Rebuilds idElementE from scratch. It adds a frame holding the autocomplete, then one 50dp
     * square per toolbar row. Each square holds a hidden EditText copy of current_value, an
     * optional picto, and a transparent button tagged with the row index.
     */
    private static void loop_button_fct_autocomplete(final Activity activity, final String hint, final String text_tag, LinearLayout idElementE, int length_array, final JSONArray tbl_name_switch_array, final String current_value, final String table_name, int current_key) {
        // Clearing first makes a repeated call replace the row's views instead of stacking a
        // second set.
        idElementE.removeAllViews();
        //Ajout LinearLayout pour Disposer du AutoCompleteTextView et des Boutons dessous
        LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.3f);
        FrameLayout LayoutFrame = new FrameLayout(activity);
        LayoutFrame.setLayoutParams(params4);
        LayoutFrame.setTag("LayoutFrame");
        idElementE.addView(LayoutFrame);

        final AutoCompleteTextView current_view = new AutoCompleteTextView(activity);
        // The field's pos is used as the id here and again for every hidden EditText below, so
        // several views in idElementE share it.
        current_view.setId(current_key);
        current_view.setTag(text_tag);
        current_view.setText(current_value);
        current_view.setTextColor(Color.BLACK);
        current_view.setHint(hint);
        Log.v(TAG, "ACTIVE AUTOCOMPLETE A PARTIR DE TABLE_NAME : " + table_name);
        // Suggestions are the chassis numbers of the selected session that are not deleted.
        String req_vin = "SELECT nochassis FROM CHASSIS where _id_session = '" +  mymodel_pref.get_my_value_string_preference(activity, "id_selected_SESSION") + "' AND deleted_on = \"\"";
        Log.v(TAG, "req_vin : " + req_vin);
        ArrayList contactsList = mymodel_sqlite.get_tbl_liste_sqlite_map_str(activity, req_vin);


        // With a null list the view gets no adapter and behaves as a plain text field.
        if (contactsList != null) {
            Log.v(TAG, "searchArrayList OK : " + contactsList.size());
            AutoCompleteContactArrayAdapter adapter = new AutoCompleteContactArrayAdapter(activity, android.R.layout.simple_dropdown_item_1line, android.R.id.text1, contactsList);
            current_view.setAdapter(adapter);
        } else {
            Log.e(TAG, "searchArrayList KO ! ");
        }

        // A tap re-activates and re-enables the view.
        current_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                current_view.setActivated(true);
                current_view.setEnabled(true);
            }
        });

        // Choosing a suggestion runs TestIfVinExistGoToEdit with the complete chosen text. Putting
        // that text into the field also triggers the watcher below.
        current_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                String current_value_edittext = current_view.getText().toString();
                TestIfVinExistGoToEdit(activity,current_value_edittext);


            }
        });

        current_view.addTextChangedListener(new TextWatcher() {

            // Runs after every edit. It uppercases the text, puts the cursor at the end, then
            // looks the exact number up in the session; an unknown number goes to model detection
            // on each keystroke.
            public void afterTextChanged(Editable s) {


                String current_value_edittext = s + "";

                Log.d(TAG, "vin_typed => "+current_value_edittext);

                // setText inside afterTextChanged re-enters this watcher. The second pass sees an
                // uppercase value and takes the else branch, so the nesting stops after one level.
                // Typing "vf1a" sets "VF1A", and both passes continue to the lookup below.
                if (!current_value_edittext.equals(current_value_edittext.toUpperCase())) {
                    current_value_edittext = current_value_edittext.toUpperCase();
                    Log.d(TAG, "valeur est pas en majuscule donc je la met en majuscule => "+current_value_edittext);
                    current_view.setText(current_value_edittext);
                } else {
                    Log.d(TAG, "valeur est pas majuscule donc je la met  PAS en majuscule => "+current_value_edittext);
                }


                // setText moves the cursor to the start; moving it to the end lets typing continue
                // naturally.
                current_view.setSelection(current_view.getText().length());

                // A found row triggers nothing further here; only a null result leads to model
                // detection.
                JSONObject ChassisExist = TestIfVinExistGoToEdit2(activity,current_value_edittext);
                Log.d(TAG, "ChassisExist => "+ChassisExist);

                if (ChassisExist==null) {
                    // false lets the detected model be broadcast as a change to the form.
                    findmevin(activity,current_value_edittext,false);
                }

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });


        LayoutFrame.addView(current_view);

        // The index i is stored as the tag of the square and its button, so the click handler can
        // find the toolbar row again.
        for (int i = 0; i < length_array; i++) {
            JSONObject row = null;
            try {
                row = tbl_name_switch_array.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.v(TAG, "row " + row);
            String id_modele = mymodel_json.StrIsInObj(row, "id");
            String title_fr = mymodel_json.StrIsInObj(row, "title_fr");
            String icon_picto = mymodel_json.StrIsInObj(row, "icon");



            float dp = 50f;
            Resources r = activity.getResources();

            // Converts 50dp to pixels by screen density. At density 2.0 this gives 100 px, and at
            // 1.5 it gives 75; the int cast drops any fraction.
            float fpixels2 = dp * r.getDisplayMetrics().density;

            int pixels2 = (int) fpixels2;



            RelativeLayout.LayoutParams paramsBtn4 = new RelativeLayout.LayoutParams(pixels2,pixels2);
            paramsBtn4.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            paramsBtn4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);


            LinearLayout.LayoutParams params4Div = new LinearLayout.LayoutParams(pixels2, pixels2);

            FrameLayout Div = new FrameLayout(activity);
            Div.setLayoutParams(params4Div);
            Div.setTag(i);
            idElementE.addView(Div);



            ImageButton image = new ImageButton(activity);
            image.setBackgroundResource(0);
            image.setLayoutParams(paramsBtn4);
            image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);


            TextView text = new TextView(activity);
            text.setText(title_fr);
            text.setTextColor(Color.BLACK);
            text.setLayoutParams(params4Div);
            text.setGravity(Gravity.CENTER);






            // Each square keeps an invisible copy of current_value with the field's id.
            EditText current_cache_textedit = new EditText(activity);
            current_cache_textedit.setId(current_key);
            Log.v(TAG, " champ texte inv pour stocker valeur en cours " + current_value );
            current_cache_textedit.setText(current_value);
            current_cache_textedit.setVisibility(View.GONE);
            Div.addView(current_cache_textedit);



            // The picto file is looked up from the row's icon name; without a file the square
            // shows no image, only the invisible button.
            File mypicto = mymodel_image.LoadGuiPicto(activity, icon_picto);
            if (mypicto != null) {
                if (activity != null) {
                    // DiskCacheStrategy.NONE makes Glide read the local file each time instead of
                    // keeping a disk-cached copy, so a replaced picto file shows its new content.
                    Glide.with(activity)
                            .load(mypicto)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .placeholder(null)
                            .into(image);

                    Div.addView(image);
                }
            } else {
                Log.d(TAG, "trouve pas picto ... radio_on ou radio_off");
            }



            // The zeroed background hides the default button look. Added last, the button lies
            // above the image and receives the taps.
            Button ButtonAppObj = new Button(activity);
            ButtonAppObj.setBackgroundResource(0);
            ButtonAppObj.setLayoutParams(params4Div);
            ButtonAppObj.setTag(i);
            Div.addView(ButtonAppObj);


            ButtonAppObj.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    Log.d(TAG, "clic sur btnClick OK pour aller vers scan");

                    String tag_value = "";
                    try {
                        // The tag is always the Integer index set at creation, so the third square
                        // yields "2".
                        tag_value = v.getTag().toString();
                        Log.d(TAG, "tag_value OK " + tag_value);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "tag_value KO ");
                    }


                    int key_in_array = Integer.parseInt(tag_value);
                    JSONObject ObjBtnRadio = mymodel_json.ObjIsInArrayIndex(tbl_name_switch_array, key_in_array);
                    Log.d(TAG, "ObjBtnRadio OK " + ObjBtnRadio);
                    // The target page comes from _id_page, falling back to id_page. If both are
                    // empty, the click does nothing.
                    String id_page_clicked = mymodel_json.StrIsInObj(ObjBtnRadio, "_id_page");

                    if (id_page_clicked.equals("")) {
                        id_page_clicked = mymodel_json.StrIsInObj(ObjBtnRadio, "id_page");
                    }

                    Log.d(TAG, "id_page_clicked OK : " + id_page_clicked);



                    if (!id_page_clicked.equals("")) {
                        Log.d(TAG, "redirection vers autre page");
                        JSONObject button_object = new JSONObject();

                        // With table_name CHASSIS the key is id_selected_CHASSIS; its stored value
                        // is sent as id_item.
                        String pref_key_name = "id_selected_" + table_name;
                        Log.v(TAG, "x1 -  pref_key_name : " + pref_key_name);
                        String current_value_selected = mymodel_pref.get_my_value_string_preference(activity, pref_key_name);
                        Log.d(TAG, "prépare button_object " + button_object.toString());

                        String function_name = "GoToActivityDirective";

                        Log.d(TAG, "function_name est pas vide " + function_name);


                        // The generic_act receiver runs GoToActivityDirective for the target page
                        // and the selected item.
                        mymodel_json.PutStrInObj(button_object, "broadcast_name", "generic_act");
                        mymodel_json.PutStrInObj(button_object, "_id_page", id_page_clicked);
                        mymodel_json.PutStrInObj(button_object, "id_item", current_value_selected);
                        mymodel_json.PutStrInObj(button_object, "function_name", function_name);

                        mymodel_broadcast.send_broadcast_obj(activity, button_object);

                    }

                }
            });


        }

    }

    /**
     * Looks up a chassis number in the selected session. The first time a chassis is scanned, it
     * stamps the scan date, check date and position. When the chassis has neither a model id nor a
     * free-text model, it also redetects the model. It then broadcasts a switch to that chassis
     * together with the generated fields and hides the keyboard. Returns the found row, or null
     * when nothing matched.
     */
    public static JSONObject TestIfVinExistGoToEdit(final Activity activity, String current_value_edittext) {
        Log.v(TAG, "click sur une des entrées EAN => " + current_value_edittext);


        // LIKE treats % and _ in the text as wildcards, and SQLite's LIKE ignores ASCII letter
        // case. This query has no deleted_on condition.
        JSONObject ChassisExists = mymodel_sqlite.get_tbl_sqlite_raw(activity, "select * from CHASSIS WHERE nochassis LIKE \"" + sql_quote(current_value_edittext) + "\" AND _id_session = \""+ mymodel_pref.get_my_value_string_preference(activity, "id_selected_SESSION") +"\" ");
        if (ChassisExists != null) {

            String chassis_id_ele = mymodel_json.StrIsInObj(ChassisExists,"id");
            String _id_modeles = mymodel_json.StrIsInObj(ChassisExists,"_id_modeles");
            String modeleslibre = mymodel_json.StrIsInObj(ChassisExists, "modeleslibre");
            String modelzone = mymodel_json.StrIsInObj(ChassisExists, "file");
            String zone = mymodel_json.StrIsInObj(ChassisExists, "zone");
            String nochassis = mymodel_json.StrIsInObj(ChassisExists, "nochassis");
            Log.v(TAG, "ce chassis existe son ID est : " + chassis_id_ele + " donc passage en mode édition");
            JSONObject new_obj = new JSONObject();
            final JSONObject obj_genereted = new JSONObject();
            String _is_scan = mymodel_json.StrIsInObj(ChassisExists,"_is_scan");
            //SI IS SCAN DEJA DEFINIE
            if (!_is_scan.equals("")) {
                // On a repeat scan only the toast appears; obj_genereted stays empty but is still
                // sent.
                mymodel_toast.toastStd(activity, "Ce chassis à déjà été scanné", 10000);
            }
            else {
                mymodel_toast.toastStd(activity, "1er fois que ce chassis est scanné", 10000);
                Log.d(TAG, "toast 1er fois que ce chassis est scanné");
                //GENERATION IS SCAN
                mymodel_json.PutStrInObj(obj_genereted,"_is_scan",mymodel_date.gen_date());
                mymodel_json.PutStrInObj(obj_genereted,"datecontrole",mymodel_date.gen_date_only());
                // The position comes from the last values stored in preferences.
                String mylat = mymodel_pref.get_my_value_string_preference(activity, "mylat");
                String mylng = mymodel_pref.get_my_value_string_preference(activity, "mylng");
                String mynorth = mymodel_pref.get_my_value_string_preference(activity, "mynorth");
                mymodel_json.PutStrInObj(obj_genereted,"lat",mylat);
                mymodel_json.PutStrInObj(obj_genereted,"lng",mylng);
                mymodel_json.PutStrInObj(obj_genereted,"true_north",mynorth);

                //SI MODELE LIBRE ET MODELE PAS DEFINIS => FORCE LA REDETECTION
                boolean force_redection = false;
                // Redetection happens only when both model fields are empty. A row with
                // modeleslibre "" and _id_modeles "12" keeps model 12.
                if (modeleslibre.equals("") && _id_modeles.equals("")) {
                    force_redection = true;
                }

                if (force_redection) {
                    // findmevinOnly returns "" when no model can be found, and then _id_modeles is
                    // left out of the generated fields.
                    String modele_trouve = findmevinOnly(activity, nochassis);
                    if (!modele_trouve.equals("")) {
                        mymodel_json.PutStrInObj(obj_genereted,"_id_modeles",modele_trouve);
                    }
                }

            }
            Log.d(TAG,"new_obj_selected : "+obj_genereted.toString());
            //FIN SCAN
            mymodel_json.PutStrInObj(new_obj, "broadcast_name", "generic_act");
            mymodel_json.PutStrInObj(new_obj, "function_name", "SwitchToAnotherEle");
            mymodel_json.PutStrInObj(new_obj, "id_item", chassis_id_ele);
            mymodel_json.PutStrInObj(new_obj, "_id_page", "6jeCJ1rI");
            mymodel_json.PutStrInObj(new_obj, "new_obj_selected", obj_genereted.toString());
            mymodel_broadcast.send_broadcast_obj(activity, new_obj);
            mymodel_hardware.keyboardHideGen(activity);

        } else {
            Log.v(TAG, "ce chassis existe PAS donc RIEN");
        }

        return ChassisExists;
    }


    /**
     * Reads the session's row from table_name that has a non-empty _is_scan, newest updated_on
     * first; null when the helper finds none.
     */
    private static JSONObject call_last_record(final Activity activity, final String table_name, String id_session) {

        String request = "SELECT * FROM " + table_name + " WHERE _id_session = \"" + id_session + "\" AND _is_scan !=\"\" ORDER BY updated_on DESC";
        Log.d(TAG, "RequestRaw : " + request);
        JSONObject NewChassis = mymodel_sqlite.get_tbl_sqlite_raw(activity, request);
        return NewChassis;

    }

    /**
     * Builds pipe-joined column names and values for the SQLite helper. For example,
     * nochassis|_id_session is paired with VF1ABC|S1, which ties the typed number to the selected
     * session.
     */
    private static JSONObject TestIfVinExistGoToEdit2(Activity activity, String current_value_edittext) {
        Log.v(TAG, "click sur une des entrées EAN de la liste déroulante => " + current_value_edittext);
        JSONObject ChassisExists = null;
        String searchvalue = current_value_edittext;
        String searchkey = "nochassis";
        searchvalue+="|";
        searchkey+="|";
        searchvalue+= mymodel_pref.get_my_value_string_preference(activity, "id_selected_SESSION");
        searchkey+="_id_session";
        ChassisExists = mymodel_sqlite.get_tbl_sqlite(activity, "CHASSIS", searchkey, searchvalue, "", "");

        return ChassisExists;
    }

    /**
     * Returns a model id for a chassis number without broadcasting anything. Needs more than 5
     * characters and compares the first 4 uppercase characters against the vinprefix of every
     * model, with no brand filter. Several candidates go to findbestvaluemodel. With no candidate,
     * it falls back to the model of the session's most recently updated scanned chassis. Returns
     * "" when nothing fits.
     */
    private static String findmevinOnly(Activity activity, String current_value_edittext) {
        String best_id_model = "";

        if (!current_value_edittext.equals("")) {

            String substring_value = current_value_edittext.toUpperCase();
            int length_substring = substring_value.length();
            // "VF1AB" (5 characters) returns "", while "VF1ABC" is matched using "VF1A".
            if (length_substring > 5) {

                substring_value = substring_value.substring(0,4);
                String req_vinprefix = "SELECT * FROM MODELES WHERE vinprefix != \"\"";
                JSONArray ChassisArrayChassarray = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(activity, req_vinprefix);
                int COUNT_ChassisArrayChassarray = mymodel_json.LengthJSonArray(ChassisArrayChassarray);
                JSONArray Prefixs_array = new JSONArray();

                for (int ix = 0; ix < COUNT_ChassisArrayChassarray; ix++) {

                    JSONObject md_row = mymodel_json.ObjIsInArrayIndex(ChassisArrayChassarray, ix);
                    final String idmd = mymodel_json.StrIsInObj(md_row, "id");
                    final String vin_prefix = mymodel_json.StrIsInObj(md_row, "vinprefix");

                    // "VF1A;VF2B" is split into entries, and each entry is cut to 4 characters. A
                    // model is added once per matching entry, so it can appear twice among the
                    // candidates.
                    if (vin_prefix.contains(";")) {
                        String[] separated = vin_prefix.split("\\;");

                        for (int ip = 0; ip < separated.length; ip++) {
                            String prefix = separated[ip];
                            int length_test1 = prefix.length();

                            Log.d(TAG,ip+" -length_test1 : "+length_test1);
                            if (length_test1 > 4) {
                                Log.v(TAG,"length_test1 est supérieur à 4 donc je ne garde que les 4 premiers caractères");
                                // An entry like "VF1AB9" is compared as "VF1A"; a shorter entry
                                // like "VF" matches every number starting with VF.
                                prefix = prefix.substring(0, 4);
                                Log.v(TAG,"length_test1 deviens : "+prefix);
                            }
                            Log.d(TAG, "test1 " + prefix + " et " + substring_value);

                            // startsWith is true for an empty string, so an empty entry between two
                            // ";" matches every number.
                            if (substring_value.startsWith(prefix)) {
                                Log.v(TAG, "x11 ok trouve id_model : " + idmd);
                                Prefixs_array.put(idmd);
                            }
                        }
                    }
                    else {
                        // A single prefix is cut to 4 characters the same way; it is never empty
                        // because the query excludes empty vinprefix.
                        String single_prefix = vin_prefix.length() > 4 ? vin_prefix.substring(0, 4) : vin_prefix;
                        if (substring_value.startsWith(single_prefix)) {
                            Log.v(TAG, "x11 prefixm ok trouve id_model : " + idmd);
                            Prefixs_array.put(idmd);
                        }
                    }

                }

                Log.d(TAG,"ResultFiltered "+Prefixs_array);

                int COUNT_ResultFiltered = mymodel_json.LengthJSonArray(Prefixs_array);
                // Any candidate list, even one with a single id, goes through findbestvaluemodel.
                if (COUNT_ResultFiltered>0) {
                    Log.d(TAG, "jai des modeles à tester en fonction du nochassis ");

                    String id_modele_array = findbestvaluemodel(activity, Prefixs_array);
                    Log.d(TAG, "best_id_model RETOUR EN FCT NOCHASSIS =>  " + id_modele_array);

                    best_id_model = id_modele_array;

                }
                else {
                    Log.d(TAG, "jai PAS des modeles à tester donc je cherche un dernier chassis enregistré scanné qui puisse me servir de modèle");
                    // The fallback takes the session's scanned chassis ordered by updated_on,
                    // newest first; an empty _id_modeles on that row leaves the result "".
                    String request_last_chassis = "SELECT * FROM CHASSIS WHERE _id_session = \"" + mymodel_pref.get_my_value_string_preference(activity, "id_selected_SESSION") + "\" AND _is_scan != \"\" ORDER BY updated_on DESC";
                    JSONObject lastchassis = mymodel_sqlite.get_tbl_sqlite_raw(activity, request_last_chassis);
                    Log.d(TAG, "request_last_chassis : " + request_last_chassis);
                    if (lastchassis != null) {
                        Log.d(TAG, "jai trouve un chassis");
                        String _id_model_lastchassis = mymodel_json.StrIsInObj(lastchassis, "_id_modeles");


                        if (_id_model_lastchassis.equals("")) {
                            Log.d(TAG, "pas de chance jen ai pas");
                        }
                        else {
                            best_id_model = _id_model_lastchassis;
                        }


                    }
                }

            }


        }
        else {
            Log.e(TAG, "findmevin VALEUR VIDE");
        }
        Log.e(TAG, "retourne best_id_model : "+best_id_model);
        return best_id_model;
    }

    /**
     * Chooses one id among model candidates. An empty list gives "", and a single entry is
     * returned as is. With several entries it walks the session's undeleted chassis, newest
     * created first, and returns the candidate that matches the first chassis model found among
     * them. Example: candidates ["7","9"] with the newest chassis on model 9 gives index "1" and
     * returns "9"; with no chassis on 7 or 9 it returns "".
     */
    public static String findbestvaluemodel(Activity activity, JSONArray modelzone_Values) {

        String return_best_value = "";
        int length_array = mymodel_json.LengthJSonArray(modelzone_Values);

        if (length_array>0) {
            Log.i(TAG,"length_array sup à 0 : ");

            String id_selected_session = mymodel_pref.get_my_value_string_preference(activity, "id_selected_SESSION");
            if (length_array>1) {
                Log.i(TAG,"j'ai plusieurs modeles proposé : ");
                //Chassis de la session
                String req_chassrealise = "SELECT * FROM CHASSIS WHERE _id_session = \"" +id_selected_session+ "\" AND deleted_on = \"\" ORDER BY created_on DESC";
                JSONArray CHASSIS_this_day = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(activity,req_chassrealise);
                int length_CHASSIS_this_day = mymodel_json.LengthJSonArray(CHASSIS_this_day);

                //Boucle sur les chassis de la session
                String index_is_found = "";
                for (int ic = 0; ic < length_CHASSIS_this_day; ic++) {
                    JSONObject row_chassis = mymodel_json.ObjIsInArrayIndex(CHASSIS_this_day, ic);
                    String _id_modele_test = mymodel_json.StrIsInObj(row_chassis, "_id_modeles");

                    Log.i(TAG,"_id_modele_test : "+_id_modele_test);
                    // The result is used as the candidate's index as text, with "" meaning the
                    // model is not a candidate.
                    String temp_index_is_found = mymodel_json.IsInJsonArrayIndex(modelzone_Values, _id_modele_test);

                    Log.i(TAG,"index_is_found : "+index_is_found);


                    // Only the first hit is kept, so the newest matching chassis decides the
                    // model.
                    if (!temp_index_is_found.equals("")) {
                        if (index_is_found.equals("")) {
                            index_is_found = temp_index_is_found;
                        }
                    }
                }


                //Boucle sur modeles trouvé du fait du chassis entré
                if (index_is_found.equals("")) {
                    Log.i(TAG,"je n'ai pas trouvé de chassis qui correspond à un des modèles issu du prefix vin donc de façon arbitraire je choisis le 1er");
                    try {
                        modelzone_Values.getString(0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Log.i(TAG,"first_model choisi X1 : ");
                    return "";

                }
                else {
                    int index_is_found_int = mymodel_json.StrToInt(index_is_found);
                    String great_model = "";
                    try {
                        great_model = modelzone_Values.getString(index_is_found_int);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    return_best_value = great_model;
                    Log.i(TAG,"return_best_value choisi : "+return_best_value);

                }




            }
            else {
                Log.i(TAG,"j'ai que un modèle proposé : ");
                String change_value = "";
                try {
                    change_value = modelzone_Values.getString(0);

                    Log.v(TAG, "change_value choisi est PAS vide");
                    return_best_value = change_value;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        Log.i(TAG,"return_best_value => "+return_best_value);
        return return_best_value;

    }

    /**
     * Detects the model from a typed or scanned number and lets calc_change_best_model broadcast
     * it. The number is uppercased and needs at least 4 characters. Only models of the brands
     * listed in preset "17" are checked. Returns the chosen model id, or "" for short or empty
     * input. waitstring is passed on as beforetextchanged, where true holds back some of the
     * broadcasts.
     */
    public static String findmevin(Activity activity,String current_value_edittext,Boolean waitstring) {
        Log.v(TAG, "findmevin START " + current_value_edittext);
        String id_selected_session = mymodel_pref.get_my_value_string_preference(activity, "id_selected_SESSION");
        // An empty number skips everything and returns "".
        if (!current_value_edittext.equals("")) {

            Log.v(TAG, "current_value_edittext est pas vide " + current_value_edittext);

            String current_value_edittext_first = current_value_edittext;
            current_value_edittext_first = current_value_edittext_first.toUpperCase();
            Log.d(TAG,"pas de scrutation du champ texte pendant l'insert du vin");
            String etNvin_value_get_text = current_value_edittext_first;

            Log.d(TAG,"compare etNvin get text ... et current_value_edittext " + etNvin_value_get_text);
            int length_substring = mymodel_string.StrLength(etNvin_value_get_text);

            Log.v(TAG, "send_change");


            String mylat = mymodel_pref.get_my_value_string_preference(activity, "mylat");
            String mylng = mymodel_pref.get_my_value_string_preference(activity, "mylng");
            String mynorth = mymodel_pref.get_my_value_string_preference(activity, "mynorth");

            Log.d(TAG,"detecter si session avec fichier excel");

            if (waitstring) {
                Log.d(TAG,"je suis dans scan activite donc arret");
            }
            Log.d(TAG,"je ne suis pas dans scan activite donc continue");
            Log.d(TAG, "count_excel start");
            // Counts session chassis rows with excel = 1, passing the column list and the value
            // list in the helper's pipe-separated form.
            int count_excel = mymodel_sqlite.get_tbl_liste_sqlite_count(activity, "CHASSIS", "excel|_id_session", "1|"+id_selected_session,"","","");
            Log.d(TAG, "count_excel end");
            Log.d(TAG,"count_excel : "+count_excel);
            if (count_excel > 0) {
                Log.d(TAG,"count_excel sup a 0");
            }



            // Fewer than 4 characters returns "" without querying MODELES.
            if (length_substring >= 4) {
                Log.d(TAG,"si j'ai " + length_substring + " caractères je déclenche la recherche automatique du modèle en fonction du prefix VIN");
                Log.d(TAG, "current_value_edittext_first " + current_value_edittext_first);

                // The preset's ids_sqlite value is inserted as is inside IN (...), so it has to be
                // a comma-separated list of ids already.
                final String ID_MARQUES_CONTEXT = mymodel_json.StrIsInObj(mymodel_preset.get_preset(activity, "17"), "ids_sqlite");
                Log.d(TAG, "ids_MARQUES_CONTEXT : " + ID_MARQUES_CONTEXT + " ");
                String req_vinprefix = "SELECT * FROM MODELES WHERE vinprefix != \"\" AND _id_marques IN (" + ID_MARQUES_CONTEXT + ")";
                Log.d(TAG, "req_pref : " + req_vinprefix);
                JSONArray ChassisArrayChassarray = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(activity, req_vinprefix);
                int COUNT_ChassisArrayChassarray = mymodel_json.LengthJSonArray(ChassisArrayChassarray);
                JSONArray Prefixs_array = new JSONArray();

                Log.d(TAG,"CountModelPrex : "+COUNT_ChassisArrayChassarray);


                for (int ix = 0; ix < COUNT_ChassisArrayChassarray; ix++) {

                    JSONObject md_row = mymodel_json.ObjIsInArrayIndex(ChassisArrayChassarray, ix);
                    final String idmd = mymodel_json.StrIsInObj(md_row, "id");
                    final String vin_prefix = mymodel_json.StrIsInObj(md_row, "vinprefix");

                    if (vin_prefix.contains(";")) {
                        String[] separated = vin_prefix.split("\\;");

                        for (String prefix : separated) {
                            int length_test1 = mymodel_string.StrLength(prefix);

                            // Longer entries are cut to the typed length so partial input can
                            // match. With "VF1A" typed, entry "VF1AB3" is compared as "VF1A" and
                            // matches.
                            if (length_test1 > length_substring) {
                                prefix = prefix.substring(0, length_substring);
                            }

                            if (current_value_edittext_first.startsWith(prefix)) {
                                Log.d(TAG, "==> x11 ok trouve id_model : " + idmd);
                                Prefixs_array.put(idmd);
                            }
                        }
                    }
                    else {
                        // A single prefix is not cut. Prefix "VF1AB" does not match "VF1A", but it
                        // does match once "VF1AB" has been typed.
                        if (current_value_edittext_first.startsWith(vin_prefix)) {
                            Log.d(TAG, "x11 prefixm ok trouve id_model : " + idmd);
                            Prefixs_array.put(idmd);
                        }
                    }

                }
                Log.v(TAG,"ResultFiltered "+Prefixs_array);


                // Candidates travel as JSON text such as ["7","9"] and are parsed back by
                // StrToArray.
                String best_model = calc_change_best_model(activity,"_id_modeles",Prefixs_array.toString(),waitstring);
                return best_model;

            }
        }
        else {
            Log.e(TAG, "findmevin VALEUR VIDE");
        }

        return "";
    }
    /**
     * Picks a model id from candidate JSON text and broadcasts it through send_change. With
     * several candidates it prefers the model of the most recently updated chassis of the session
     * that uses one of them, and otherwise takes the first candidate. The first-candidate path
     * broadcasts whatever beforetextchanged holds; the other paths only broadcast when it is
     * false. Returns the chosen id, or "" for an empty list.
     */
    private static String calc_change_best_model(Activity activity,String change_key, String change_value, Boolean beforetextchanged) {


        Log.i(TAG,"Active CalcFormAndChangeValue");

        String id_selected_session = mymodel_pref.get_my_value_string_preference(activity, "id_selected_SESSION");

        // An empty array, such as "[]", makes length_array 0 and the method returns "".
        JSONArray modelzone_Values = mymodel_json.StrToArray(change_value);
        int length_array = mymodel_json.LengthJSonArray(modelzone_Values);

        Log.i(TAG,"change_key : "+change_key);
        Log.i(TAG,"change_value : "+change_value);

        if (length_array>0) {
            Log.i(TAG,"length_array sup à 0 : "+change_value);

            String change_value_final = "";
            try {
                // Starts from the first candidate; each branch below sets its own choice over it.
                change_value_final = modelzone_Values.getString(0);
                Log.v(TAG, "change_value choisi est PAS vide => "+change_value_final);


            } catch (Exception e) {
                e.printStackTrace();
            }


            if (length_array>1) {
                Log.i(TAG,"j'ai plusieurs modeles proposé : "+change_value);

                //Chassis de la session
                String req_chassrealise = "SELECT * FROM CHASSIS WHERE _id_session = \"" + id_selected_session + "\" AND deleted_on = \"\" ORDER BY updated_on DESC";
                JSONArray CHASSIS_this_day = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(activity,req_chassrealise);
                int length_CHASSIS_this_day = mymodel_json.LengthJSonArray(CHASSIS_this_day);

                //Boucle sur les chassis de la session
                String index_is_found = "";
                for (int ic = 0; ic < length_CHASSIS_this_day; ic++) {
                    JSONObject row_chassis = mymodel_json.ObjIsInArrayIndex(CHASSIS_this_day, ic);
                    String _id_modele_test = mymodel_json.StrIsInObj(row_chassis, "_id_modeles");

                    Log.i(TAG,"_id_modele_test : "+_id_modele_test);
                    String temp_index_is_found = mymodel_json.IsInJsonArrayIndex(modelzone_Values, _id_modele_test);

                    // The newest-updated chassis whose model is a candidate gives the index,
                    // because only the first hit is kept.
                    Log.i(TAG,"index_is_found : "+index_is_found);


                    if (!temp_index_is_found.equals("")) {
                        if (index_is_found.equals("")) {
                            index_is_found = temp_index_is_found;
                        }
                    }
                }

                //Boucle sur modeles trouvé du fait du chassis entré
                if (index_is_found.equals("")) {
                    Log.i(TAG,"je n'ai pas trouvé de chassis qui correspond à un des modèles issu du prefix vin donc de façon ARBITRAIRE je choisis le 1er");
                    String first_model = "";
                    try {
                        first_model = modelzone_Values.getString(0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    change_value_final = first_model;

                    Log.i(TAG,"first_model choisi x2 : "+first_model+" donc change_key "+change_key);

                    // This branch broadcasts even when beforetextchanged is true.
                    if (!first_model.equals("")) {
                        send_change(activity, "CHASSIS", change_key, first_model);
                    }

                }
                else {
                    int index_is_found_int = mymodel_json.StrToInt(index_is_found);
                    String great_model = "";
                    try {
                        great_model = modelzone_Values.getString(index_is_found_int);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    change_value_final = great_model;

                    Log.i(TAG,"great_model choisi : "+great_model);

                    if (!great_model.equals("")) {
                        Log.v(TAG, "great_model choisi est OK");
                        // The match from the session is only broadcast when beforetextchanged is
                        // false.
                        if (beforetextchanged==false) {

                            send_change(activity,"CHASSIS",change_key,great_model);


                        }
                    }
                    else {
                        Log.e(TAG, "great_model choisi est vide");
                    }


                }




            }
            else {
                Log.i(TAG,"j'ai que un modèle proposé : "+change_value);


                String change_value_string = change_value;
                if (!change_value_string.equals("")) {
                    try {

                        // A single candidate is taken as is; a parse failure leaves
                        // change_value_final at its earlier value.
                        String id_value = modelzone_Values.getString(0);
                        change_value_final = id_value;

                        Log.v(TAG, "change_value choisi est PAS vide, change clé "+change_key+" pour valeur " +id_value);

                        if (beforetextchanged == false) {

                            send_change(activity, "CHASSIS", change_key, id_value);

                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else {
                    Log.e(TAG, "change_value choisi est vide");
                }



            }
            // Returns the chosen id whether or not it was broadcast.
            return change_value_final;
        }

        return "";


    }
    /**
     * Broadcasts a form change so the generic_act receiver runs CalcFormAndChangeValue with the
     * raw value and its display label. change_type is used here to name the SQLite table and the
     * field-definition table; the broadcast itself always carries change_type "8". The position
     * values read first are only logged.
     */
    public static void send_change(Activity activity,String change_type, String change_key, String change_value) {
        Log.v(TAG, "send_change");
        String lat = mymodel_pref.get_my_value_string_preference(activity, "mylat");
        String lng = mymodel_pref.get_my_value_string_preference(activity, "mylng");
        String north = mymodel_pref.get_my_value_string_preference(activity, "mynorth");

        Log.v(TAG, "change_key : " + change_key + " : " + change_value);

        Log.v(TAG, "get_lat : " + lat);
        Log.v(TAG, "get_lng : " + lng);
        Log.v(TAG, "get_north : " + north);

        final JSONObject data_obj = mymodel_sqlite.get_tbl_sqlite(activity, change_type, "id", change_value, "","");
        // The label comes from transform_id_to_label, in French, using the field definition named
        // change_key from the <change_type>_form table. For example, CHASSIS with _id_modeles
        // reads CHASSIS_form.
        String broadcast_array = mymodel_switch.transform_id_to_label(activity, null, change_value, mymodel_json.get_tbl_json(activity, change_type + "_form", "name", change_key, "", ""), "fr");
        Log.v(TAG, "OK data_obj de " + change_value + " : " + data_obj);
        JSONObject ObjForBroadcast = new JSONObject();
        mymodel_json.PutStrInObj(ObjForBroadcast, "broadcast_name", "generic_act");
        mymodel_json.PutStrInObj(ObjForBroadcast, "function_name", "CalcFormAndChangeValue");
        mymodel_json.PutStrInObj(ObjForBroadcast, "change_type", "8");
        mymodel_json.PutStrInObj(ObjForBroadcast, "change_key", change_key);
        mymodel_json.PutStrInObj(ObjForBroadcast, "change_value", change_value);
        mymodel_json.PutStrInObj(ObjForBroadcast, "change_value_label", broadcast_array);

        mymodel_broadcast.send_broadcast_obj(activity, ObjForBroadcast);


    }

}
