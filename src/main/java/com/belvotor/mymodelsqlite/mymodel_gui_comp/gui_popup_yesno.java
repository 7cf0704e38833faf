/*
 * Shows a custom confirmation dialog for one toolbar id, in the user's language. Its message and
 * its row of controls come from the TOOLBAR and TOOLBAR_CHILDREN tables, and each child row
 * becomes either a text field or a button placed side by side in the dialog's button zone. A
 * button other than cancel copies the typed field values into a JSON object and tags it for a
 * forced save and for the broadcast name held in preferences. It then sends that object with
 * send_broadcast_obj and closes the dialog.
 */
package com.belvotor.mymodelsqlite.mymodel_gui_comp;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvotor.R;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.belvotor.mymodelsqlite.mymodel_broadcast.send_broadcast_obj;
import static com.belvotor.mymodelsqlite.mymodel_json.LengthJSonArray;
import static com.belvotor.mymodelsqlite.mymodel_json.ObjIsInArrayIndex;
import static com.belvotor.mymodelsqlite.mymodel_json.PutStrInObj;
import static com.belvotor.mymodelsqlite.mymodel_json.StrIsInObj;
import static com.belvotor.mymodelsqlite.mymodel_locale.get_lg_user;
import static com.belvotor.mymodelsqlite.mymodel_pref.get_my_value_string_preference;
import static com.belvotor.mymodelsqlite.mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw;
import static com.belvotor.mymodelsqlite.mymodel_sqlite.get_tbl_sqlite_raw;

public class gui_popup_yesno {

    /**
     * Shared by every call: it is incremented once per dialog opened and never reset in this
     * class.
     */
    static int count_open = 0;
    static final String TAG = "MM_gui_popup_yesno";
    /**
     * mAct must be a live Activity because views are inflated and the dialog is shown from it.
     * When button_object_recover is non-null, buttons fill and broadcast it instead of their own
     * row, and new_obj_selected decides between switching to an existing item and a plain function
     * call.
     */
    public static void gui_popup_yesno (final Activity mAct, final JSONObject button_object_recover, final String toolbar_id, final JSONObject new_obj_selected) {
        Log.i(TAG, "BackDirectivePopup : "+toolbar_id);
        final String mode_edit_value = get_my_value_string_preference(mAct,"pref_mode_edit_value");
        Log.i(TAG, "mode_edit_value ? : "+ mode_edit_value);
        // IdExist is read once when the dialog opens and later sent as id_to_update, while the
        // click handler reads the id from new_obj_selected again at click time.
        final String IdExist = StrIsInObj(new_obj_selected, "id");
        Log.i(TAG, "Envoie IdExist ? : "+ IdExist);
        Log.i(TAG, "count_open ? : "+ count_open);
        if (count_open>1) {
            Log.i(TAG, "arrête car déjà ouvert");
        }
        count_open++;
        String lg = get_lg_user(mAct);
        AlertDialog.Builder builder = new AlertDialog.Builder(mAct, R.style.AlertDialogCustom);
        final LayoutInflater inflater = mAct.getLayoutInflater();
        // Inflated with a null parent because the AlertDialog supplies the window; btn_zone is the
        // container that receives one view per child row.
        final View dialogLayout = inflater.inflate(R.layout.layout_custom_dialog, null);
        final LinearLayout FrameButtonGl = dialogLayout.findViewById(R.id.btn_zone);
        builder.setView(dialogLayout);
        // double quotes are escaped so the id stays a single string literal in the query
        String toolbar_id_sql = toolbar_id == null ? null : toolbar_id.replace("\"", "\"\"");
        JSONObject toolbar_data =get_tbl_sqlite_raw(mAct,"SELECT * from TOOLBAR WHERE id = \""+ toolbar_id_sql +"\"");
        Log.i(TAG,"toolbar_data : "+toolbar_data);
        Log.i(TAG,"mode_edit_value : "+mode_edit_value);
        String text = "";
        // With lg "fr" in edit mode the message is text_update_fr, falling back to text_fr when
        // that value is empty; any other mode reads text_fr directly.
        if (mode_edit_value.equals("edit")) {
            Log.i(TAG,"je suis en mode mise à jour d'un élément sqlite existant");
            Log.i(TAG,"toolbar_data ? => "+toolbar_data);
            text = StrIsInObj(toolbar_data,"text_update_"+lg);
            if (text.equals("")) {
                Log.i(TAG, "texte update existe pas donc je prend text normal");
                text = StrIsInObj(toolbar_data, "text_" + lg);
            } else {
                Log.i(TAG, "texte update existe   donc je prend text update");
            }
        } else {
            Log.i(TAG,"je suis en mode création (pas encore sqlite)");
            text = StrIsInObj(toolbar_data,"text_"+lg);
        }
        Log.i(TAG,"text : "+text);
        TextView warning_msg = dialogLayout.findViewById(R.id.warning_msg);
        warning_msg.setText(text);
        final AlertDialog dialog = builder.create();
        // Kept in req so the click handler can run the same query again; sorting by pos fixes both
        // the on-screen order and the view ids.
        final String req = "SELECT * from TOOLBAR_CHILDREN WHERE _id_toolbar = \"" + toolbar_id_sql + "\" ORDER BY pos asc";
        final JSONArray MyResult = get_tbl_liste_sqlite_jsonS_raw(mAct,req);
        final int number_of_button = LengthJSonArray(MyResult);

        final String[] all_title = new String[number_of_button];
        for (int index_in_menu = 0; index_in_menu < number_of_button; index_in_menu++) {
            final JSONObject MMObj = ObjIsInArrayIndex(MyResult, index_in_menu);
            String title = StrIsInObj(MMObj, "title_"+lg);
            all_title[index_in_menu] = title;
            String is_value = StrIsInObj(MMObj, "type");
            // Only a type of exactly "input" makes a text field; every other type, including an
            // empty one, makes a button.
            if (is_value.equals("input"))
            {
                EditText tv_1 = new EditText(mAct);
                // The view id is the row position, which is how the click handler finds this field
                // again.
                tv_1.setId(index_in_menu);
                Log.v(TAG, "Add champ texte pour demande info sur index : " + index_in_menu);
                tv_1.setText("");
                tv_1.setVisibility(View.VISIBLE);
                // Width 0 with weights shares the zone by weight: a field has weight 2 and a
                // button weight 1, so one field and two buttons get 50%, 25% and 25%.
                LinearLayout.LayoutParams param_ev_cell_zone = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                param_ev_cell_zone.weight = (float) 2.0;
                tv_1.setLayoutParams(param_ev_cell_zone);
                FrameButtonGl.addView(tv_1);
                tv_1.requestFocus();
            }
            else
            {
                Button button_zone_cell = new Button(mAct);
                button_zone_cell.setText(title);
                button_zone_cell.setId(index_in_menu);
                // MMObj is captured per loop pass, so each listener keeps its own row.
                button_zone_cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String button_function_name = StrIsInObj(MMObj, "function_name");
                        String broadcast_name = get_my_value_string_preference(mAct, "current_broadcast_name");
                        // An empty current_broadcast_name preference falls back to generic_act.
                        if (broadcast_name.equals("")) {
                            broadcast_name = "generic_act"; // par défaut
                        }
                        JSONObject button_object = new JSONObject();
                        // The object built on the line before is replaced at once: the caller's
                        // button_object_recover is used when given, otherwise the clicked row's
                        // own object.
                        button_object = button_object_recover;
                        if (button_object == null) {
                            button_object = MMObj;
                        }
                        String function_name = StrIsInObj(button_object, "function_name");
                        Log.v(TAG, "function_name ? "+function_name);
                        // The cancel test uses the clicked row's function_name, not the one from
                        // button_object_recover, and closes the dialog without any broadcast.
                        if (button_function_name.equals("cancel")) {
                            dialog.cancel();
                            return;
                        }
                        PutStrInObj(button_object, "force_save", "true");
                        PutStrInObj(button_object, "remove_max_value_check", "true");
                        String id_exist_test = StrIsInObj(new_obj_selected, "id");
                        Log.v(TAG, "Ajoute new_obj_selected ="+String.valueOf(new_obj_selected));
                        Log.v(TAG, "Ajoute IdExistTest "+id_exist_test);
                        // When new_obj_selected carries an id, the request becomes
                        // SwitchToAnotherEle with that id and the whole object as a JSON string;
                        // otherwise the earlier function_name is written back.
                        if (!id_exist_test.equals("")) {
                            PutStrInObj(button_object, "id_item", id_exist_test);
                            PutStrInObj(button_object, "function_name", "SwitchToAnotherEle");
                            PutStrInObj(button_object, "new_obj_selected", new_obj_selected.toString());
                        } else {
                            PutStrInObj(button_object, "function_name", function_name);
                        }

                        Log.v(TAG, "debut recup info form");
                        // The query runs again instead of reusing the outer rows, so index i
                        // matches the field created for position i only while the rows keep the
                        // same pos order.
                        final JSONArray MyResult = get_tbl_liste_sqlite_jsonS_raw(mAct, req);
                        final int number_of_button = LengthJSonArray(MyResult);
                        for (int index = 0; index < number_of_button; index++) {
                            final JSONObject MMObj = ObjIsInArrayIndex(MyResult, index);
                            String id_menu = StrIsInObj(MMObj, "id");
                            String type_zone = StrIsInObj(MMObj, "type");
                            Log.v(TAG, "id_menu : " + id_menu+ " - "+ type_zone );
                            // Written on every pass with the same value, the one taken when the
                            // dialog opened.
                            PutStrInObj(button_object, "id_to_update", IdExist);
                            if (type_zone.equals("input")) {
                                // Searched only inside the button zone, where the view with id
                                // index is the field created for this input row.
                                EditText tv_11 = FrameButtonGl.findViewById(index);
                                Log.v(TAG, "tv_11 test : " + id_menu);
                                if (tv_11 != null) {
                                    Log.v(TAG, "tv_11 test OK : " + id_menu);
                                    String Value = tv_11.getText().toString();
                                    Log.v(TAG, "tv_11 test OK ajoute KV : " + id_menu+" => "+Value);
                                    // Each field's text is stored under its row id, e.g. a row
                                    // with id "qty" and typed text "3" adds qty => "3".
                                    PutStrInObj(button_object, id_menu, Value);
                                }
                            }
                        }
                        Log.v(TAG, "launch intent");
                        // Set after all field values, so a field whose row id is broadcast_name
                        // cannot override the receiver name.
                        PutStrInObj(button_object, "broadcast_name", broadcast_name);
                        send_broadcast_obj(mAct, button_object);
                        dialog.cancel();

                    }
                });
                Log.v(TAG, "Ajoute  button "+index_in_menu);
                LinearLayout.LayoutParams param_ev_cell_zone = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                param_ev_cell_zone.weight = (float) 1.0;
                button_zone_cell.setLayoutParams(param_ev_cell_zone);
                FrameButtonGl.addView(button_zone_cell);
            }

        }
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.white);
        Window window = dialog.getWindow();
        // This transparent background replaces the white one set two lines above.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // Must come before show(), because a window rejects feature requests once its content has
        // been set.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        dialog.show();

        // After show(), the current window attributes are copied and only the width is changed to
        // MATCH_PARENT.
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(dialog.getWindow().getAttributes());
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(wmlp);
    }
}
