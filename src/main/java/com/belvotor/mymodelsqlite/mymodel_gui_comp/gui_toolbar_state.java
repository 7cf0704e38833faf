/*
 * Builds a row of state buttons for a form field from the rows of a SQLite table and lets the user
 * pick one. construct_toolbar_state reads the field's descriptor from the form array and queries
 * the button table. When rows come back, it attaches a horizontal container to the form action
 * layout and calls loop_button_fct_toolbar. That method clears the container and redraws one cell
 * per row: an image chosen by whether the row's button_value equals the current value, with a
 * transparent button on top. A click runs the row's raw SQL, stores selection preferences and
 * redraws the whole row with the clicked value as current.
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belvotor.mymodelsqlite.mymodel_image;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_sqlite;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class gui_toolbar_state
{

    static final String TAG = "MM_form_toolbar_state";

    /**
     * The form element at field_position must hold a "data" object, and getString throws
     * JSONException for any missing key, which reaches the caller. lg picks the title, so "en"
     * reads "title_en".
     */
    public static void construct_toolbar_state(JSONArray dataForm, String fieldName,
                                               int field_position,
                                               String value_sqlite,
                                               final Activity mAct,
                                               Boolean enabled,
                                               final View form_action_layout,
                                               String lg) throws JSONException {

        JSONObject dataField = dataForm.getJSONObject (field_position).getJSONObject ("data");

        final String title_toolbar = dataField.getString ("title_" + lg);
        final String tbl_toolbar_name = dataField.getString ("tbl_toolbar_name");
        dataField.getString ("tbl_toolbar_type");

        final String name_id_toolbar = dataField.getString ("value_id_toolbar");

        // The rows come from get_tbl_liste_sqlite_json using the descriptor's table, id and
        // ordering values; a null result returns before anything is added to the form.
        final JSONArray MyResult = mymodel_sqlite.get_tbl_liste_sqlite_json (mAct, tbl_toolbar_name,
                dataField.getString ("name_id_toolbar"),
                name_id_toolbar,
                dataField.getString ("list_order_name"),dataField.getString ("list_order_desc"), ""
        );

        if (MyResult == null) {
            Log.e (TAG, "MyResult tbl_name_field KO :( ");
            return;
        }

        int numberOfButton = MyResult.length ();

        // With zero rows nothing is added to the form.
        if (numberOfButton > 0) {

            LinearLayout zone_button_dyn = new LinearLayout (mAct);

            // Full width and wrapped height, with rules that align the container to its parent's
            // right and bottom edges.
            RelativeLayout.LayoutParams btnLp = new RelativeLayout.LayoutParams (
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            btnLp.addRule (RelativeLayout.ALIGN_PARENT_RIGHT);
            btnLp.addRule (RelativeLayout.ALIGN_PARENT_BOTTOM);

            zone_button_dyn.setLayoutParams (btnLp);

            // A disabled toolbar is hidden with GONE, but its buttons are still built.
            if (!enabled) {
                zone_button_dyn.setVisibility (View.GONE);
            }

            int des_taille_button = (int) 100 / (numberOfButton);

            // The container is attached to the form, then the loop draws the buttons into it.
            ((ViewGroup) form_action_layout).addView (zone_button_dyn);
            // fieldName is passed in as table_name, which the click handler later stores in the
            // selection preferences.
            loop_button_fct_toolbar (mAct, title_toolbar, zone_button_dyn, numberOfButton, MyResult, value_sqlite, fieldName, field_position);
        }
    }

    /**
     * This can be called again on the same container: it removes all children first, so each call
     * redraws every cell from scratch.
     */
    public static void loop_button_fct_toolbar(
            final Activity mAct, final String title_field,
            LinearLayout zone_button_dyn, int number_of_button, final JSONArray MyResult,
            String current_field_value, final String table_name, final int pos)
    {
        if (zone_button_dyn == null)
        {
            Log.v (TAG, " zone_button_dyn non trouvée ... ");
            return;
        } else
        {
            zone_button_dyn.removeAllViews ();
        }

        // In the default horizontal LinearLayout, the leading frame has weight 0.3 and each button
        // cell has weight 0.8.
        LinearLayout.LayoutParams etatLPparam = new LinearLayout.LayoutParams (
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                0.3f
        );

        FrameLayout zone_button_frag = new FrameLayout (mAct);
        zone_button_frag.setLayoutParams (etatLPparam);
        zone_button_dyn.addView (zone_button_frag);

        // This invisible numeric field holds the current value under id pos, with the title as its
        // hint; unlike GONE, INVISIBLE keeps its space.
        EditText edittext = new EditText (mAct);
        edittext.setId (pos);

        edittext.setText (current_field_value);
        edittext.setHint (title_field);
        edittext.setVisibility (View.INVISIBLE);
        edittext.setInputType (InputType.TYPE_CLASS_NUMBER);
        zone_button_frag.addView (edittext);

        for (int i = 0; i < number_of_button; i++)
        {
            final JSONObject row = mymodel_json.ObjIsInArrayIndex (MyResult, i);

            final String etatTitleFr = mymodel_json.StrIsInObj (row, "title_fr");

            LinearLayout.LayoutParams etatLPparam2 = new LinearLayout.LayoutParams (
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    0.8f);

            String button_code = mymodel_json.StrIsInObj (row, "icon");
            RelativeLayout.LayoutParams btnLp0 = new RelativeLayout.LayoutParams (
                    150, 150);

            btnLp0.addRule (RelativeLayout.ALIGN_PARENT_LEFT);
            btnLp0.addRule (RelativeLayout.ALIGN_PARENT_BOTTOM);

            FrameLayout zone_button0 = new FrameLayout (mAct);

            zone_button0.setLayoutParams (etatLPparam2);

            // The cell and its click button both carry the row index i as their tag; the click
            // handler parses it back to find the row.
            zone_button0.setTag (i);
            zone_button_dyn.addView (zone_button0);

            ImageButton myButton = new ImageButton (mAct);

            myButton.setBackgroundResource (0);

            myButton.setLayoutParams (btnLp0);

            myButton.setScaleType (ImageView.ScaleType.CENTER_INSIDE);

            final TextView myTextVie2 = new TextView (mAct);

            myTextVie2.setText (etatTitleFr);
            myTextVie2.setTextColor (Color.BLACK);
            myTextVie2.setLayoutParams (etatLPparam2);
            myTextVie2.setGravity (Gravity.CENTER);

            // Each cell also gets a hidden EditText with id pos and the current value, so with n
            // rows there are n+1 such fields in the container.
            EditText editTextField = new EditText (mAct);
            editTextField.setId (pos);
            editTextField.setText (current_field_value);
            editTextField.setVisibility (View.GONE);
            zone_button0.addView (editTextField);

            // picto index 0 marks the button holding the current value, 1 the others
            File input_file = mymodel_image.LoadGuiPictoIndex (mAct, button_code, current_field_value.equals (mymodel_json.StrIsInObj (row, "button_value")) == false ? 1 : 0);

            // When no picto file is found, the cell gets no image and only the error is logged.
            if (input_file != null)
            {
                if (mAct != null)
                {
                    // With the disk cache turned off, Glide reads the file again on each draw, so
                    // a changed picto file shows on the next redraw.
                    Glide
                            .with (mAct)
                            .load (input_file)
                            .diskCacheStrategy (DiskCacheStrategy.NONE)
                            .placeholder (null)
                            .into (myButton);

                    zone_button0.addView (myButton);
                }
            } else
            {
                Log.e (TAG, "trouve pas picto ... radio_on ou radio_off");
            }

            // This transparent button is added after the image, so it sits on top and takes the
            // clicks for the whole cell.
            Button hiddenButton = new Button (mAct);
            hiddenButton.setBackgroundResource (0);
            hiddenButton.setLayoutParams (etatLPparam2);
            hiddenButton.setTag (i);

            zone_button0.addView (hiddenButton);

            hiddenButton.setOnClickListener (new View.OnClickListener ()
            {
                @Override
                public void onClick(View v) {

                    String request_raw = mymodel_json.StrIsInObj (row, "request_raw");
                    final String button_value = mymodel_json.StrIsInObj (row, "button_value");

                    // The value stored under "tbl_selected_item" is the one passed in as
                    // table_name, which is the field name given by construct_toolbar_state.
                    mymodel_pref.put_my_value_string_preference (mAct, "tbl_selected_item", table_name);
                    mymodel_pref.put_my_value_string_preference (mAct, "id_selected_item", table_name);

                    String tag_value_str = "";

                    try {
                        // If reading the tag fails, tag_value_str stays empty and the parse below
                        // throws NumberFormatException.
                        tag_value_str = v.getTag ().toString ();
                    } catch (Exception e) {
                        e.printStackTrace ();
                        Log.e (TAG, "tag_value KO ");
                    }

                    int tag_value = Integer.parseInt (tag_value_str);
                    // The row's request_raw SQL is executed as stored, before the redraw.
                    mymodel_sqlite.sqlite_exec_raw (mAct, request_raw);

                    JSONObject ObjSelected = mymodel_json.ObjIsInArrayIndex (MyResult, tag_value);
                    String selected_id_page = mymodel_json.StrIsInObj (ObjSelected, "_id_page");

                    if (selected_id_page.equals (""))
                        selected_id_page = mymodel_json.StrIsInObj (ObjSelected, "id_page");

                    // The redraw reuses the same container and rows, with the clicked row's
                    // button_value as the new current value, so that row's picto switches to index
                    // 0 and every other row's to index 1.
                    loop_button_fct_toolbar (mAct, title_field, zone_button_dyn, number_of_button, MyResult, button_value, table_name, pos);
                }
            });
        }
    }
}
