/*
 * Builds the date and date-time fields of a dynamic form and runs the modal calendar popup that
 * edits a date-time field. construct_datepicker and construct_datetimepicker each add an EditText
 * plus a calendar icon to the given parent layout; only the date-time variant overlays a click
 * area that opens showSortPopup. showSortPopup seeds shared preferences with the current date,
 * hour and minute, shows the calendar and registers mMessageReceiver, while set_geom sizes and
 * centres the popup. The receiver reads those preferences back when a toolbar button broadcasts
 * cancel, refresh or validate, checks start/end ordering, and rebroadcasts the chosen value to the
 * form. State is shared through static fields and preference keys, so one open popup at a time is
 * what the static references can track.
 */
package com.belvotor.mymodelsqlite.mymodel_gui_comp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.format.DateFormat;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.belvotor.R;
import com.belvotor.mymodelsqlite.mymodel_broadcast;
import com.belvotor.mymodelsqlite.mymodel_date;
import com.belvotor.mymodelsqlite.mymodel_extra;
import com.belvotor.mymodelsqlite.mymodel_formX;
import com.belvotor.mymodelsqlite.mymodel_hardware;
import com.belvotor.mymodelsqlite.mymodel_image;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_string;
import com.belvotor.mymodelsqlite.mymodel_toast;
import com.belvotor.mymodelsqlite.mymodel_tpl;
import com.belvotor.mymodelsqlite.mymodel_tree;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field is static, so there is a single popup reference, form, activity and geometry for the
 * whole process; opening a second picker overwrites the first one's state.
 */
public class gui_datepickerX {

    static final String TAG = "MM_form";

    /**
     * Current popup, set by showSortPopup and cleared on cancel, validate and dismiss; set_geom
     * dereferences it without a null check, so it must be set before set_geom runs.
     */
    static PopupWindow changeSortPopUpG;
    static JSONObject ResultFileObj;
    /**
     * Form description of the field being edited; showSortPopup sets it, and the receiver reloads
     * it from the "FormDatePicker" preference instead of trusting this copy.
     */
    static JSONObject FormG;
    /**
     * Assigned only by construct_datetimepicker; nothing in this class reads it back.
     */
    private static JSONObject DataForm;
    private static JSONObject DataJson;
    /**
     * Holds the raw value of the last simple date field built; the log above shows the previous
     * call's value because it is reassigned only afterwards.
     */
    private static String value_datetime = "";

    /**
     * Builds a read-only date field with a calendar icon and appends it to linearlayoutParent;
     * unlike construct_datetimepicker it attaches no click area, so nothing here opens the popup.
     * `string` is the stored value, shown after mymodel_date.convert_to_french. With edit false
     * the text is hidden and no icon is added, leaving an empty frame. A null parent only logs an
     * error and discards the views.
     */
    public static void construct_datepicker(LinearLayout linearlayoutParent, JSONObject data, String string, Activity act, Boolean edit, JSONObject DataTplR) throws JSONException {
        // construction d'un simple datepicker

        Log.v(TAG, "FONCTION construct_datepicker DATA " + data);
        Log.v(TAG, "FONCTION DataTplR : " + DataTplR);

        Log.v(TAG, "value_datetime => " + value_datetime);


        // The activity is stored statically because the broadcast receiver later needs it and has
        // no other way to reach it.
        mActR2 = act;
        value_datetime = string;

        // The "pos" value becomes the EditText's view id, so two fields with the same position
        // share an id and an id lookup returns only one of them.
        int position = mymodel_string.JSONStrToInt(data, "pos");
        Log.v(TAG, "position : " + position);

        String value_sqlite_format_french = mymodel_date.convert_to_french(value_datetime);

        String hint = mymodel_json.StrIsInObj(data, "title_{{lg}}");

        String name_field = mymodel_json.StrIsInObj(data, "name");
        String value_locked = mymodel_json.StrIsInObj(data, "locked");

        EditText value_edittext = new EditText(mActR2);
        value_edittext.setHint(hint);
        value_edittext.setId(position);
        // The field name is stored as the view tag so other code can find and update this EditText
        // by name.
        value_edittext.setTag(name_field);
        // Only the exact string "true" locks the field; any other value, including an empty one,
        // leaves it editable.
        if (value_locked.equals("true")) {
            value_edittext.setFocusable(false);
            value_edittext.setEnabled(false);
            value_edittext.setCursorVisible(false);
            value_edittext.setBackgroundColor(Color.TRANSPARENT);
        }

        String value_type = mymodel_json.StrIsInObj(data, "value_type");
        // For this value_type code the field forces capitals through both an input filter and the
        // keyboard input type.
        if (value_type.equals("FBh4n4zf")) {
            Log.v("MM_form", "ACTIVER STRING UPPERCASE");
            value_edittext.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
            value_edittext.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        }

        Log.v("MM_form", "set value_sqlite : " + value_sqlite_format_french);
        value_edittext.setText(value_sqlite_format_french);
        // Focus is removed in every case, locked or not, so the keyboard never opens and the value
        // can only change programmatically.
        value_edittext.setFocusable(false);

        // The view is only hidden, not left out, so its text and tag stay in the hierarchy for
        // code that reads field values.
        if (edit == false) {
            value_edittext.setVisibility(View.GONE);
        }

        // construction button image
        float dpi = act.getResources().getDisplayMetrics().density;
        // The icon is 50 density-independent pixels; on a density of 2.0 this gives 100 by 100
        // physical pixels.
        float size_dpi = 50 * dpi;
        int int_size_dpi = (int) size_dpi;
        RelativeLayout.LayoutParams params_rl = new RelativeLayout.LayoutParams(int_size_dpi, int_size_dpi);
        params_rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1); // position rules NEED TO BE in the same object
        params_rl.addRule(RelativeLayout.ALIGN_RIGHT);

        // Fb is a square holder pinned to the top-right corner of the stacking frame, so the icon
        // sits over the right end of the text field.
        FrameLayout Fb = new FrameLayout(mActR2);
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(int_size_dpi, int_size_dpi);
        flp.gravity = Gravity.RIGHT | Gravity.TOP;
        Fb.setLayoutParams(flp);

        if (edit == true) {
            ImageButton button_go_calendar = new ImageButton(mActR2);
            button_go_calendar.setLayoutParams(params_rl);
            button_go_calendar.setBackgroundColor(Color.TRANSPARENT);
            button_go_calendar.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            Fb.addView(button_go_calendar);

            mymodel_image.LoadGuiImageButton(mActR2, "btn_calendar", button_go_calendar);

            button_go_calendar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }


        // The outer frame stacks the EditText and the icon holder on top of each other, matching
        // the parent's width and wrapping their height.
        FrameLayout frame_layout = new FrameLayout(mActR2);
        RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        frame_layout.setLayoutParams(param2);
        frame_layout.addView(value_edittext);
        frame_layout.addView(Fb);

        // on affiche le formulaire sur l'écran
        if (linearlayoutParent != null) {
            linearlayoutParent.addView(frame_layout);
        } else {
            Log.e(TAG, "linearlayoutParent est vide pour datepicker");
        }

    }

    /**
     * Builds a date-time field whose whole area opens the calendar popup when tapped. value_sqlite
     * is the stored value; data_form supplies name, position, hint, lock and value type, and dataR
     * and DataTplR are passed on to showSortPopup unchanged. The icon is added even when edit is
     * false, though the text itself is then hidden.
     */
    public static void construct_datetimepicker(LinearLayout linearlayoutParent, JSONObject data_form, JSONObject dataR, String value_sqlite, Activity mActR, Boolean edit, JSONObject DataTplR) throws JSONException {
        // construction d'un datetimepicker ouvrant la modale au clic

        Log.v(TAG, "FONCTION construct_datetimepicker dataR " + dataR);
        Log.v(TAG, "FONCTION construct_datetimepicker data_form " + data_form);
        Log.v(TAG, "value_sqlite datetimepicker : " + value_sqlite);

        // Kept in a static field; the click listener below uses the captured data_form parameter
        // instead.
        DataForm = data_form;

        int position = mymodel_string.JSONStrToInt(data_form, "pos");
        Log.v(TAG, "position : " + position);

        String value_sqlite_format_french;
        // Any exception from the conversion, for example on an empty or malformed stored value,
        // leaves the field blank instead of aborting the form build.
        try {
            value_sqlite_format_french = mymodel_date.convertdatetime_to_french(value_sqlite);
        } catch (Exception e) {
            e.printStackTrace();
            value_sqlite_format_french = "";
        }

        String hint = mymodel_json.StrIsInObj(data_form, "title_{{lg}}");
        String value_locked = mymodel_json.StrIsInObj(data_form, "locked");
        String name_field = mymodel_json.StrIsInObj(data_form, "name");
        Log.v(TAG, "name_field a mettre en tag pour effectuer modification valeur : " + name_field);

        EditText value_edittext = new EditText(mActR);
        value_edittext.setHint("" + hint);
        value_edittext.setId(position);
        value_edittext.setTag(name_field);
        if (value_locked.equals("true")) {
            value_edittext.setFocusable(false);
            value_edittext.setEnabled(false);
            value_edittext.setCursorVisible(false);
            value_edittext.setBackgroundColor(Color.TRANSPARENT);
        }

        String value_type = mymodel_json.StrIsInObj(data_form, "value_type");
        // For this value_type only the part before the first space is shown, so a "date time"
        // string keeps just its date.
        if (value_type.equals("dateXX")) {
            Log.v(TAG, "Afficher uniquement la date et non date + heure");
            value_sqlite_format_french = mymodel_string.get_explode(mymodel_string.explode(value_sqlite_format_french, " "), 0);
            Log.v(TAG, "date_only : " + value_sqlite_format_french);
        }
        if (value_type.equals("FBh4n4zf")) {
            Log.v(TAG, "ACTIVER STRING UPPERCASE");
            value_edittext.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
            value_edittext.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        }

        Log.v(TAG, "set value_sqlite_french : " + value_sqlite_format_french);
        value_edittext.setText(value_sqlite_format_french);
        // The text cannot take focus, so taps never reach the EditText for editing; input goes
        // only through the popup.
        value_edittext.setFocusable(false);

        if (edit == false) {
            value_edittext.setVisibility(View.GONE);
        }

        // construction button image
        float dpi = mActR.getResources().getDisplayMetrics().density;
        float size_dpi = 50 * dpi;
        Log.v(TAG, "size_dpi ok : " + size_dpi);
        int int_size_dpi = (int) size_dpi;
        RelativeLayout.LayoutParams params_rl = new RelativeLayout.LayoutParams(int_size_dpi, int_size_dpi);
        params_rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
        params_rl.addRule(RelativeLayout.ALIGN_RIGHT);

        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(int_size_dpi, int_size_dpi);
        flp.gravity = Gravity.RIGHT | Gravity.TOP;
        FrameLayout Fb = new FrameLayout(mActR);
        Fb.setLayoutParams(flp);
        Fb.setTag("datetimepickerframeBTN_" + name_field);

        ImageButton button_go_calendar = new ImageButton(mActR);
        button_go_calendar.setLayoutParams(params_rl);
        // The icon is disabled and the transparent frame_click added last sits above it, so taps
        // on the icon are handled by frame_click as well.
        button_go_calendar.setEnabled(false);
        button_go_calendar.setFocusableInTouchMode(false);
        button_go_calendar.setBackgroundColor(Color.TRANSPARENT);
        button_go_calendar.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        Fb.addView(button_go_calendar);

        mymodel_image.LoadGuiImageButton(mActR, "btn_calendar", button_go_calendar);
        mymodel_string.StrToColor("#800080");

        // zone cliquable posée au-dessus du champ pour ouvrir la modale
        FrameLayout frame_click = new FrameLayout(mActR);
        // Match-parent in both directions makes the click frame cover the whole field, and being
        // added last places it on top of the EditText and icon.
        frame_click.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        // The tag is built as "<name>_frameclick" and the suffix is stripped in onClick to recover
        // the name.
        frame_click.setTag(name_field + "_frameclick");
        // Each tap recovers the field name from the tag, writes it into data_form as "name",
        // builds a fresh PopupWindow from the same activity, hides the keyboard and opens the
        // modal for that field.
        frame_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.v(TAG, "onClick date picker start");
                String tag_init = "" + view.getTag();
                Log.v(TAG, "get_tagInit date : " + tag_init);
                // For the tag "start_frameclick", lastIndexOf finds the underscore at index 5 and
                // the name "start" is returned; underscores inside the name are kept because only
                // the last one is cut.
                String tag_name = tag_init.substring(0, tag_init.lastIndexOf("_"));
                Log.v(TAG, "get_tag date : " + tag_name);
                mymodel_json.PutStrInObj(data_form, "name", tag_name);
                Log.v(TAG, "data_form : " + String.valueOf(data_form));
                PopupWindow popup = new PopupWindow(mActR);
                // Hiding the keyboard before showing keeps it from covering the popup.
                mymodel_hardware.keyboardHideGen2(mActR);
                showSortPopup(mActR, data_form, popup, dataR, DataTplR);
            }
        });

        FrameLayout frame_layout = new FrameLayout(mActR);
        RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // Both frames carry a fixed prefix plus the field name, giving each field's container and
        // icon holder distinct tags.
        frame_layout.setTag("datetimepickerframe_" + name_field);
        frame_layout.setLayoutParams(param2);
        frame_layout.addView(value_edittext);
        frame_layout.addView(Fb);
        // Add order sets stacking order: frame_click is last, so it is drawn on top and receives
        // the touches.
        frame_layout.addView(frame_click);

        // on affiche le formulaire sur l'écran
        if (linearlayoutParent != null) {
            linearlayoutParent.addView(frame_layout);
        } else {
            Log.e(TAG, "linearlayoutParent est vide pour datepicker");
        }
    }

    /**
     * Handles button broadcasts from the popup toolbars while the modal is open. The button's
     * "function_name" selects the action: modal_cancel closes the modal, refresh_view recomputes
     * its geometry, and modal_validate builds the chosen date-time, checks start/end order and
     * sends the value back to the form. It is registered by showSortPopup and unregistered on
     * cancel, on validate and in the dismiss listener.
     */
    private static BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent_reception) {

            Log.i(TAG, "RECEPTION OK BroadcastReceiver MODAL");
            Bundle bundle = intent_reception.getExtras();
            // On vérifie que l'extra n'est pas une valeur nulle
            if (bundle != null) {

                // Récupérer l'objet JsonObject button
                JSONObject button_object = mymodel_extra.GetExtraJson("button_object_str", bundle);

                // on gère différents cas pour savoir quelle fonction exécuter avec quelles données

                String function_name_btn = mymodel_json.StrIsInObj(button_object, "function_name");

                Log.i(TAG, "button_object : " + button_object);

                // The form is reloaded from the preference that showSortPopup wrote, which
                // replaces FormG with the form of the field that opened the popup.
                String data_str = mymodel_pref.get_my_value_string_preference(mActR2, "FormDatePicker");
                Log.i(TAG, "FormDatePicker : " + data_str);
                FormG = mymodel_json.StrToObject(data_str);
                Log.i(TAG, "FormGDate : " + FormG);
                // name_field is read here, before the end and start branches overwrite "name" in
                // FormG, so change_key always refers to the field that opened the modal.
                String name_field = mymodel_json.StrIsInObj(FormG, "name");
                Log.i(TAG, "form_name : " + name_field);


                Log.v(TAG, "function_name_btn button_object => " + button_object);
                Log.v(TAG, "function_name_btn datepicker => " + function_name_btn);

                // Cancel unregisters first and then dismisses; any exception thrown by dismiss is
                // printed and ignored so the reference is still cleared.
                if (function_name_btn.equals("modal_cancel")) {

                    Log.i(TAG, "Active modal_cancel");

                    // Removing the receiver before dismiss keeps later broadcasts from reaching
                    // this modal while it closes.
                    mymodel_broadcast.remove_broadcast(context, broadcast_name, mMessageReceiver);

                    if (changeSortPopUpG != null) {
                        try {
                            changeSortPopUpG.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    changeSortPopUpG = null;
                }

                if (function_name_btn.equals("refresh_view")) {

                    Log.i(TAG, "Active refresh_view modale");

                    // Recomputes size, position and orientation-dependent layout from the current
                    // screen and the "screen_orientation" preference.
                    set_geom(mActR2);

                }

                // Validation combines the date chosen in the calendar with the stored hour and
                // minute, applies field-specific checks for "one", "end" and "start", then sends
                // the value to the form's broadcast target and closes the modal.
                if (function_name_btn.equals("modal_validate")) {
                    // on va envoyer la date choisie au formulaire

                    Log.i(TAG, "Active modal_validate date");

                    mymodel_json.PutStrInObj(button_object, "datetime_value", "test");

                    // This key holds the initial date written by showSortPopup, or the last date
                    // tapped, which the calendar listener stores as yyyy-MM-dd.
                    String get_new_date = mymodel_pref.get_my_value_string_preference(context, "date_datepicker_selected"); // date en anglais... format universel
                    get_new_date = mymodel_date.convert_to_english(get_new_date); // convertir en format date universel
                    String get_new_hour = mymodel_pref.get_my_value_string_preference(context, "new_hour");
                    String get_new_min = mymodel_pref.get_my_value_string_preference(context, "new_min");

                    Log.i(TAG, "get_new_date : " + get_new_date);
                    Log.i(TAG, "get_new_hour : " + get_new_hour);
                    Log.i(TAG, "get_new_min : " + get_new_min);
                    // on va formater les données

                    String date_to_send = get_new_date + " " + get_new_hour + ":" + get_new_min + ":00";
                    // With hour "14" and minute "30" the string becomes "<date> 14:30:00"; seconds
                    // are always ":00", and empty hour or minute preferences give "<date> ::00".
                    Log.i(TAG, "date_to_send : " + date_to_send);

                    // This is the same name as name_field above, read again from FormG.
                    String name_field_to_send = mymodel_json.StrIsInObj(FormG, "name");

                    Log.i(TAG, "DataForm to change : " + FormG);
                    Log.i(TAG, "name_field to change : " + name_field_to_send);

                    // gérer les différents cas

                    if (name_field_to_send.equals("one")) {

                        // For a field named "one" the value is also stored as a human date and a
                        // date-only string in preferences, and a refresh_view message is broadcast
                        // to "generic_act". No return follows, so the shared code below still runs
                        // and sends a second message.
                        Log.v(TAG, "ok one x1 => " + date_to_send);


                        // The date is the text before the first space of date_to_send, i.e. the
                        // calendar date without the time.
                        String[] value_value_oneA = mymodel_string.explode(date_to_send, " ");
                        Log.v(TAG, "value_value_oneA x1 => " + value_value_oneA);
                        String date_only = mymodel_string.get_explode(value_value_oneA, 0);
                        Log.v(TAG, "date_only x1 => " + date_only);

                        String date_fr = mymodel_date.convertdateonly_to_french(date_only);
                        Log.v(TAG, "date_fr x1 => " + date_fr);

                        mymodel_pref.put_my_value_string_preference(mActR2, "datedayhuman", date_fr); // stocker la valeur convertis en date human
                        mymodel_pref.put_my_value_string_preference(mActR2, "gen_date_only", date_only);

                        // The button object is reused as the outgoing message; these keys tell the
                        // receiver which view to refresh and which key/value changed.
                        mymodel_json.PutStrInObj(button_object, "broadcast_name", "generic_act");
                        mymodel_json.PutStrInObj(button_object, "function_name", "refresh_view");
                        mymodel_json.PutStrInObj(button_object, "index_task_data", "1");
                        mymodel_json.PutStrInObj(button_object, "tot_task_data", "1");
                        mymodel_json.PutStrInObj(button_object, "change_key", name_field);
                        mymodel_json.PutStrInObj(button_object, "change_value", date_to_send);

                        // on supprime le pike
                        if (changeSortPopUpG != null) {
                            // Dismiss also fires the dismiss listener, which unregisters this
                            // receiver and clears mActR2.
                            changeSortPopUpG.dismiss();
                        }
                        changeSortPopUpG = null;

                        mymodel_broadcast.send_broadcast_obj(context, button_object);
                    }

                    // For the "end" field the new value must be strictly after the current "start"
                    // field value; otherwise an error toast is shown and the handler returns, so
                    // the popup stays open and nothing is sent.
                    if (name_field_to_send.equals("end")) {

                        Log.i(TAG, "vérifier si date / heure de fin est supérieure à date / heure de début");


                        Log.v(TAG, "ok form_name x1 => " + name_field);

                        // récupérer la valeur du champ start
                        String value_start = mymodel_formX.get_EditText_value_byIdV(mActR2.findViewById(R.id.linearlayoutParent), mymodel_json.PutStrInObj(FormG, "name", "start"));

                        String value_end = date_to_send;


                        // date_to_send always contains at least the separators it was built with,
                        // so this empty check cannot stop it.
                        if (value_end.equals("")) {
                            Log.e(TAG, "arret date de fin est vide");
                            return;
                        }

                        Log.v(TAG, "value_start x2 => " + value_start);
                        Log.v(TAG, "value_end x2 => " + value_end);

                        // If the comparison throws, date_is_after stays false and the value is
                        // rejected like an end before start.
                        Boolean date_is_after = false;

                        try {
                            date_is_after = mymodel_date.DatetimeIsAfter(value_end, value_start);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        // Equal start and end also land here, since the check asks for end
                        // strictly after start.
                        if (date_is_after == false) {
                            Log.v(TAG, "ko date est pas après");

                            String date_start_fr = mymodel_date.convert_to_french(value_start);
                            String date_end_fr = mymodel_date.convert_to_french(value_end);

                            String msg = "Attention la date de fin (" + date_end_fr + ") est avant la date de début (" + date_start_fr + ")";
                            Log.v(TAG, msg);
                            mymodel_toast.make_toasty(mActR2, msg, "error");
                            return;
                        } else {
                            Log.v(TAG, "ok date est après");
                        }
                    }

                    // For the "start" field the current "end" value is read; if the new start
                    // comes after it, the end field is rewritten to a value derived from the
                    // start, and the new start is always accepted.
                    if (name_field_to_send.equals("start")) {

                        Log.i(TAG, "vérifier si date / heure de début inférieure à date / heure de fin");


                        Log.v(TAG, "ok form_name => " + name_field);

                        // récupérer la valeur du champ end
                        String value_end = mymodel_formX.get_EditText_value_byIdV(mActR2.findViewById(R.id.linearlayoutParent), mymodel_json.PutStrInObj(FormG, "name", "end"));

                        String value_start = date_to_send;

                        Log.v(TAG, "value_start x1 => " + value_start);
                        Log.v(TAG, "value_end x1 => " + value_end);

                        if (value_end.equals("")) {
                            Log.e(TAG, "arret valeur de fin est vide x2");

                            // With no end value, start is compared with itself, which is not after
                            // itself, so the end field is left alone.
                            value_end = value_start; // date de fin est égale à date de début
                        }

                        // Unlike the "end" branch this call is not wrapped in try/catch, so an
                        // exception here ends the handler before anything is sent.
                        Boolean date_is_after = mymodel_date.DatetimeIsAfter(value_start, value_end);

                        if (date_is_after == false) {
                            Log.v(TAG, "ok date est avant");
                        } else {
                            Log.e(TAG, "ko date est pas avant");

                            // la date de fin est repoussée à 6 h après le début
                            String value_end_auto = mymodel_date.AddXhour(value_start, 6);
                            // The new end is computed in the stored format first and converted for
                            // display before it is written into the "end" EditText.
                            Log.e(TAG, "value_end_auto : " + value_end_auto);
                            String value_end_auto_fr = mymodel_date.convertdatetime_to_french(value_end_auto);
                            Log.e(TAG, "value_end_auto_fr : " + value_end_auto_fr);
                            mymodel_formX.put_EditText_value_byIdV(mActR2, "end", value_end_auto_fr);
                        }
                    }

                    // mettre à jour la valeur au cas où il y a plusieurs champs datetime

                    mymodel_json.PutStrInObj(TmpPicker, name_field, date_to_send);

                    // The value is recorded in TmpPicker under the edited field's name so that
                    // several date-time fields on one form can each keep their own chosen value.
                    Log.e(TAG, "current_broadcast_name : " + mymodel_pref.get_my_value_string_preference(mContextR2, "current_broadcast_name"));

                    String get_broadcast_name_modal = mymodel_pref.get_my_value_string_preference(mContextR2, "id_modal");


                    // The target broadcast comes from the "id_modal" preference and falls back to
                    // "generic_act" when it is empty.
                    if (get_broadcast_name_modal.equals("")) {

                        get_broadcast_name_modal = "generic_act";
                    }


                    Log.d(TAG, "get_broadcast_name : " + get_broadcast_name_modal);

                    mymodel_json.PutStrInObj(button_object, "broadcast_name", get_broadcast_name_modal);

                    // The form side receives the changed field name and the full date-time string
                    // through change_key and change_value.
                    mymodel_json.PutStrInObj(button_object, "function_name", "CalcFormAndChangeValueOther");
                    mymodel_json.PutStrInObj(button_object, "change_key", name_field);
                    mymodel_json.PutStrInObj(button_object, "change_value", date_to_send);


                    // on supprime le pike
                    if (changeSortPopUpG != null) {
                        // The popup is closed before the message is sent, so the form updates
                        // after the modal is gone.
                        changeSortPopUpG.dismiss();
                    }
                    changeSortPopUpG = null;

                    // remove broadcast modal
                    mymodel_broadcast.send_broadcast_obj(context, button_object);
                    // The receiver is also unregistered by the dismiss listener, so this is the
                    // last event it handles for this modal.
                    mymodel_broadcast.remove_broadcast(context, broadcast_name, mMessageReceiver);


                }


            }


        }
    };

    /**
     * Activity context for preference lookups in the receiver; unlike mActR2 it is not cleared on
     * dismiss, so the validate path can still use it after dismissing.
     */
    private static Context mContextR2;
    /**
     * Set by construct_datepicker and showSortPopup, cleared by the dismiss listener; receiver
     * code that reads it has to run while the popup is still showing.
     */
    private static Activity mActR2;
    /**
     * Inflated popup content; set_geom looks up the calendar and time views in it, so it must be
     * inflated before set_geom is called.
     */
    static View layoutPopUp;
    /**
     * Action name used to register and remove mMessageReceiver; the toolbar buttons must broadcast
     * on this name to reach it.
     */
    private static String broadcast_name = "broadcast_modal";
    private static JSONObject TmpPicker;
    /**
     * Cached parameter row loaded once and reused by every later popup in the process.
     */
    private static JSONObject param_data;
    /**
     * Zero means "not loaded yet", so a colour that resolves to 0 is looked up again each time a
     * popup opens.
     */
    private static int primary_color;



    /**
     * Fills and shows the date-time modal for the field named in form. The current value comes
     * from the temporary object stored in preferences under the template's table_name. It is split
     * into the date for the calendar and the hour and minute for the preferences the receiver
     * reads back, and the receiver is registered. After that the popup is sized by set_geom and
     * shown at the computed position.
     */
    public static void showSortPopup(Activity mAct, JSONObject form, PopupWindow changeSortPopUp, JSONObject dataR, JSONObject DataTplR) {

        Log.d(TAG, "showSortPopup gui datepicker");


        Log.v(TAG, "Form date => " + form);
        Log.v(TAG, "Form DataTplR => " + DataTplR);
        Log.v(TAG, "Form dataR => " + dataR);

        changeSortPopUpG = changeSortPopUp;
        FormG = form;
        // The receiver reads the form back from this preference, so it has to be written before
        // any button can broadcast.
        mymodel_pref.put_my_value_string_preference(mAct, "FormDatePicker", "" + FormG);

        mActR2 = mAct;
        mContextR2 = mAct;

        // The field's current value is read from the saved temporary record, not from the
        // EditText, so it reflects the last saved temporary data.
        String name_field = mymodel_json.StrIsInObj(FormG, "name");
        // on va charger à nouveau
        JSONObject tmp_data = mymodel_pref.get_ObjectTmp_in_pref(mAct, mymodel_json.StrIsInObj(DataTplR, "table_name"));
        Log.v("MM_form", "temp_data => " + tmp_data);


        String value_field = mymodel_json.StrIsInObj(tmp_data, name_field);
        Log.i(TAG, "update case 1 name_field : " + name_field + " => value_field => " + value_field);

        // Empty values skip conversion and fall through to the current-date default further down.
        if (!value_field.equals("")) {
            Log.v("MM_form", "test si la date est bien au format anglais ... => "+value_field);
            value_field = mymodel_date.convert_datetime_to_english(value_field); // transformer en format date anglais pour pouvoir construire date picker


        }

        // Only the first 19 characters are kept, the length of "yyyy-MM-dd HH:mm:ss"; a value of
        // 23 characters with milliseconds is cut to 19, and a shorter one is kept as is.
        int LengthDateTime = value_field.length();
        Log.d(TAG, "LengthDateTime : " + LengthDateTime);


        // on ne garde que "yyyy-MM-dd HH:mm:ss"
        if (LengthDateTime > 19) {
            value_field = mymodel_string.substr(value_field, 0, 19);

        } else {
            Log.d(TAG, "pas de substring ..." + value_field);
        }

        // The form is also stored under "DATAform"; DataJson is stored only when it is not null.
        mymodel_pref.put_my_value_string_preference(mAct, "DATAform", form.toString());
        if (DataJson != null)
            mymodel_pref.put_my_value_string_preference(mAct, "DataJson", DataJson.toString());


        LayoutInflater layoutInflater = (LayoutInflater) mAct.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The modal layout is inflated into the popup, which becomes the layoutPopUp that set_geom
        // and the toolbars work on.
        layoutPopUp = layoutInflater.inflate(R.layout.modal_create_fragment_datetime, (ViewGroup) changeSortPopUp.getContentView());
        changeSortPopUp.setContentView(layoutPopUp);


        // The modal's template supplies the ids of the top and bottom toolbars created below.
        JSONObject GuiModal = mymodel_tree.LoadTpl(mAct, "modaldatetimepicker");


        String value_date_field;
        String value_time_field;


        // Without a stored value the picker opens on the value from mymodel_date.gen_date().
        if (value_field.equals("")) {
            value_field = mymodel_date.gen_date();
        }

        if (!value_field.equals("")) {
            // on sépare la date et l'heure
            String[] name_array = mymodel_string.explode(value_field, " ");
            int date_time_count = name_array.length;

            // Only a value that splits into exactly two space-separated parts yields a date and a
            // time; any other count leaves both empty.
            if (date_time_count == 2) {
                Log.i(TAG, "date => " );
                value_date_field = name_array[0];
                value_time_field = name_array[1];

            } else {
                value_date_field = "";
                value_time_field = "";
            }

        } else {
            value_date_field = "";
            value_time_field = "";
        }

        Log.i(TAG, "date => " + value_date_field);
        Log.i(TAG, "time => " + value_time_field);


        // The full string, not just its date part, is parsed for the calendar selection.
        Date date = mymodel_string.StrToDate(value_field);

        mymodel_pref.put_my_value_string_preference(mAct, "new_date", "" + value_date_field);
        // Seeding date_datepicker_selected means validating without tapping a day keeps the
        // original date.
        mymodel_pref.put_my_value_string_preference(mAct, "date_datepicker_selected", "" + value_date_field);
        Log.i(TAG, "date => " + value_date_field);

        Log.i(TAG, "time => " + value_time_field);


        // "HH:mm:ss" gives three parts and "HH:mm" two; both take the first part as hour and the
        // second as minute, and any other count leaves both empty.
        String[] name_array2 = mymodel_string.explode(value_time_field, ":");

        int date_time_count2 = name_array2.length;
        Log.i(TAG, "lengthX => " + date_time_count2);

        String new_hour = "";
        String new_min = "";

        if (date_time_count2 == 3) {
            // si récupère H mi si
            new_hour = name_array2[0];
            mymodel_string.StrToInt(new_hour).intValue();
            new_min = name_array2[1];
            mymodel_string.StrToInt(new_min).intValue();


        }

        if (date_time_count2 == 2) {
            new_hour = name_array2[0];
            mymodel_string.StrToInt(new_hour).intValue();
            new_min = name_array2[1];
            mymodel_string.StrToInt(new_min).intValue();
        }

        // The receiver builds the final value from these two keys, so they hold the initial time
        // unless other code changes them while the popup is open.
        mymodel_pref.put_my_value_string_preference(mAct, "new_hour", "" + new_hour);
        mymodel_pref.put_my_value_string_preference(mAct, "new_min", "" + new_min);
        Log.i(TAG, "hour => " + new_hour);
        Log.i(TAG, "min => " + new_min);


        RelativeLayout header = layoutPopUp.findViewById(R.id.toolbar_header);
        // The layout's own header is hidden; toolbars from the template are created instead
        // further down.
        header.setVisibility(View.GONE);

        final MaterialCalendarView mCalendarView = layoutPopUp.findViewById(R.id.calendarView);
        // The calendar opens with the field's current date already selected.
        mCalendarView.setDateSelected(date, true);

        if (param_data == null) {
            // The parameter row is fetched only on the first popup and kept in the static cache
            // afterwards.
            param_data = mymodel_json.get_tbl_json(mAct, "param_smartphone_data", "id", "bjGe8z6", "", "");
        }

        if (primary_color == 0) {
            Log.i(TAG, "mCalendarView primary_color ? " + primary_color);
            primary_color = mymodel_json.ColorIsInObj(param_data, "primary_color");
        }

        // The selection colour comes from the cached primary_color in the parameter row.
        mCalendarView.setSelectionColor(primary_color);

        if (mCalendarView != null) {

            Log.i(TAG, "mCalendarView not null");
            // Commits the calendar's state builder so its settings take effect before the listener
            // is attached.
            mCalendarView.state().edit().commit();

            mCalendarView.setOnDateChangedListener(new OnDateSelectedListener() {
                @Override
                public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
                    Log.i(TAG, "onDateSelected start => " + date);
                    Date new_date = date.getDate();
                    Log.i(TAG, "new_date => " + new_date);
                    // The tapped day is written in two formats: dd-MM-yyyy for display and
                    // yyyy-MM-dd for the value validate reads.
                    CharSequence new_date_string_lg = DateFormat.format("dd-MM-yyyy", new_date); // ce sera le format de la langue utilisateur
                    Log.i(TAG, "new_date_string_lg => " + new_date_string_lg);
                    CharSequence new_date_string_universal = DateFormat.format("yyyy-MM-dd", new_date); // create un format universal
                    Log.i(TAG, "new_date_string_universal => " + new_date_string_universal);

                    mymodel_pref.put_my_value_string_preference(mAct, "date_datepicker_selected", "" + new_date_string_universal);
                    mymodel_pref.put_my_value_string_preference(mAct, "gen_date_only", "" + new_date_string_lg);
                }
            });

        }

        // While the modal is open this key names the modal's broadcast; outside touches and
        // dismiss overwrite it later.
        mymodel_pref.put_my_value_string_preference(mAct, "current_broadcast_name", "broadcast_modal");

        // Each toolbar is created only when the template names an id; an empty bottom id is logged
        // as an error and left out.
        String id_header = mymodel_json.StrIsInObj(GuiModal, "id_toolbar_top");

        if (!id_header.equals("")) {
            mymodel_tpl.TplCreateToolbar(mAct, layoutPopUp, id_header);
        }

        String footer = mymodel_json.StrIsInObj(GuiModal, "id_toolbar_bottom");

        Log.v(TAG, "xDatePicker1 id_toolbar_bottom renseigné => " + footer);

        if (!footer.equals(""))

        {
            mymodel_tpl.TplCreateToolbar(mAct, layoutPopUp, footer);
        } else {
            Log.e(TAG, "xDatePicker id_toolbar_bottom : " + footer);

        }


        // Sizing needs changeSortPopUpG and layoutPopUp, both assigned above, and it computes
        // x_pos and y_pos that showAtLocation uses below.
        set_geom(mAct);

        //broadcast create modal
        mymodel_broadcast.create_broadcast(mAct, broadcast_name, mMessageReceiver);


        // A background drawable is set before showing so the popup has a solid white backdrop.
        changeSortPopUp.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        changeSortPopUp.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                // ACTION_OUTSIDE reaches this listener because set_geom made the popup
                // outside-touchable; returning false lets the event be handled normally.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    mymodel_pref.put_my_value_string_preference(mAct, "current_broadcast_name", "broadcast_fragment_reserve");
                }
                return false;
            }
        });

        // Returns false for every key, so key events always continue to default handling.
        changeSortPopUp.getContentView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_MENU:
                        if (event.getRepeatCount() == 0) {
                            event.getAction();
                            return false;
                        }
                        break;
                }

                return false;
            }
        });

        // Dismissing by any route unregisters the receiver, resets the broadcast name to
        // "generic_act" and clears the static popup and activity references.
        changeSortPopUp.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                Log.i(TAG, "x1 popup on dismiss");
                mymodel_broadcast.remove_broadcast(mAct, broadcast_name, mMessageReceiver);
                mymodel_pref.put_my_value_string_preference(mAct, "current_broadcast_name", "generic_act");
                changeSortPopUpG = null;
                mActR2 = null;
            }
        });


        changeSortPopUp.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        changeSortPopUp.setAnimationStyle(R.style.AnimationModal);

        // The popup is shown at the position that set_geom just computed, relative to the screen.
        changeSortPopUp.showAtLocation(layoutPopUp, Gravity.NO_GRAVITY, x_pos, y_pos);
        changeSortPopUp.setFocusable(true);

        // update() applies the focusable flag, which was changed after the popup was already
        // showing.
        changeSortPopUp.update();

    }


    /**
     * Top-left position of the popup, recomputed by each set_geom call and read by showAtLocation.
     */
    static int x_pos;
    static int y_pos;
    static int width_modal;
    private static int height_modal;

    /**
     * Sizes the popup from the display size, centres it, and arranges the calendar and time panels
     * side by side in landscape or stacked in portrait. It is called from showSortPopup before the
     * popup is shown and from the receiver's refresh_view action. If the display cannot be read it
     * returns without changing anything.
     */
    private static void set_geom(Activity mAct) {

        Log.v(TAG, "set_geom start");
        Display display;
        try {
            // An exception here, for example from an activity whose window manager cannot be used,
            // ends sizing early and leaves the previous geometry in place.
            display = mAct.getWindowManager().getDefaultDisplay();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        Point size = new Point();
        display.getSize(size);

        int screenWidth = size.x;
        int screenHeight = size.y;

        // On a 1080x1920 display tailleY is 288, so the modal is 880 wide (1080 minus 200) and
        // 1632 tall (1920 minus 288).
        int tailleY = screenHeight * 15 / 100;

        width_modal = screenWidth - 200;
        height_modal = screenHeight - tailleY;

        // changeSortPopUpG is used without a null check, so this method must only run while a
        // popup is assigned.
        changeSortPopUpG.setElevation(10.0f);

        RelativeLayout mLayout_general = mAct.findViewById(R.id.layout_general);


        int h2_mLayout_general;
        if (mLayout_general != null) {
            // The panels' height is 200 pixels less than the activity's general layout height, or
            // a fixed 500 when that layout is not found.
            h2_mLayout_general = mLayout_general.getHeight() - 200;


            Log.v(TAG, "h2_mLayout_general : " + h2_mLayout_general);
        } else {
            h2_mLayout_general = 500;
        }

        Log.d(TAG, "gui datepicker create_broadcast : " + broadcast_name);


        changeSortPopUpG.setWidth(width_modal);
        changeSortPopUpG.setHeight(height_modal);

        // Outside-touchable is what lets the touch interceptor in showSortPopup receive
        // ACTION_OUTSIDE events.
        changeSortPopUpG.setOutsideTouchable(true); // permet l'envoi d'un motion Event


        mymodel_hardware.hide_keyboard_popupwindow(mAct, mLayout_general);

        // centrer la modale sur l'écran
        x_pos = (screenWidth / 2) - (width_modal / 2);
        // Continuing the 1080x1920 example, x_pos is 540-440=100 and y_pos is 960-816=144, which
        // centres the modal.
        y_pos = (screenHeight / 2) - (height_modal / 2);

        Log.i(TAG, "x_pos popup : " + x_pos);
        changeSortPopUpG.update(x_pos, y_pos, width_modal, height_modal);


        // These ids must exist in the popup layout; a missing calendar view would fail at
        // getLayoutParams below.
        LinearLayout mlinearlayoutParentMode = layoutPopUp.findViewById(R.id.linearlayoutParentxxxx);
        MaterialCalendarView mCalendarView = layoutPopUp.findViewById(R.id.calendarView);
        LinearLayout Ltime_layout = layoutPopUp.findViewById(R.id.LTime);


        ViewGroup.LayoutParams params = mCalendarView.getLayoutParams();

        Boolean paysage = false;
        // Orientation is read from a stored preference, not from the display, so it depends on
        // whatever last wrote "screen_orientation".
        String orientation = mymodel_pref.get_my_value_string_preference(mAct, "screen_orientation");

        if (orientation.equals("landscape")) {
            paysage = true;
        }

        if (paysage) {

            mlinearlayoutParentMode.setOrientation(LinearLayout.HORIZONTAL);
            Log.d(TAG, "modale paysage");
            // In landscape the calendar and time panels each get half the modal width; an 880-wide
            // modal gives 440 each, side by side.
            int width_child_60 = width_modal / 2;
            params.width = width_child_60;
            params.height = h2_mLayout_general;
            Log.d(TAG, "width_modal : " + width_modal);
            Log.d(TAG, "width_half : " + width_child_60);
            Log.d(TAG, "height : " + h2_mLayout_general);
            mCalendarView.setLayoutParams(params);
            Ltime_layout.setLayoutParams(params);


        } else {
            // mode portrait
            Log.d(TAG, "mode portrait");
            // In portrait the panels stack vertically, each as wide as the modal and half the
            // computed height.
            mlinearlayoutParentMode.setOrientation(LinearLayout.VERTICAL);

            params.width = width_modal;
            params.height = h2_mLayout_general / 2;
            mCalendarView.setLayoutParams(params);
            Ltime_layout.setLayoutParams(params);


        }

    }


}
