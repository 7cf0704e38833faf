/*
 * Builds a date or date-time form field and the popup used to change its value. The field is a
 * read-only EditText with a calendar icon and a transparent layer on top that catches taps. A tap
 * opens a PopupWindow holding a MaterialCalendarView and, unless the form type is "12", hour and
 * minute NumberPickers. All state lives in static fields shared by construct_datetimepicker,
 * showSortPopup, get_time, set_geom, the layout callback and the broadcast receiver, so only one
 * popup's state exists at a time. The pickers write their choices to preferences as they change. A
 * "modal_validate" broadcast reads those preferences back, builds the new value, checks start/end
 * order, and broadcasts the value to the caller.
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
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.belvotor.R;
import com.belvotor.mymodelsqlite.mymodel_broadcast;
import com.belvotor.mymodelsqlite.mymodel_date;
import com.belvotor.mymodelsqlite.mymodel_extra;
import com.belvotor.mymodelsqlite.mymodel_form;
import com.belvotor.mymodelsqlite.mymodel_gui;
import com.belvotor.mymodelsqlite.mymodel_hardware;
import com.belvotor.mymodelsqlite.mymodel_image;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_string;
import com.belvotor.mymodelsqlite.mymodel_style;
import com.belvotor.mymodelsqlite.mymodel_toast;
import com.belvotor.mymodelsqlite.mymodel_tpl;
import com.belvotor.mymodelsqlite.mymodel_tree;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so opening a second picker overwrites the form, popup, activity and
 * parsed time left by the first.
 */
public class gui_datepicker
{

    /**
     * Log tag shared by every log call in the class.
     */
    static final String TAG = "MM_form";
    
    //JSON
    private static JSONObject DataForm, DataJson, TmpPicker, param_data;
    /**
     * broadcast_name is the action the popup's receiver is registered under. It is also the value
     * stored in "current_broadcast_name" while the popup is open.
     */
    private static String broadcast_name = "broadcast_modal", value_datetime = "";
    /**
     * get_time fills hour_int and min_int, which become the pickers' initial values. WidthModale
     * is the measured width of the time area. primary_color is cached once it is non-zero.
     * height_modal is set by set_geom.
     */
    private static int min_int, hour_int, WidthModale, primary_color, height_modal;

    /**
     * Parsed from the field's stored value in get_time. When it is null,
     * "date_datepicker_selected" is seeded with an empty string.
     */
    private static Date date_date;
    /**
     * Assigned in set_geom and filled by add_timemin_picker. set_geom runs synchronously in
     * showSortPopup, before the layout pass that triggers add_timemin_picker, so it is set by
     * then.
     */
    private static RelativeLayout LTime;
    /**
     * Form object of the open popup. It is also stored as text in the "FormDatePicker" preference,
     * and the receiver rebuilds it from there.
     */
    static JSONObject FormG;
    /**
     * Popup currently shown. It is set to null on dismiss, cancel and validate, and set_geom
     * dereferences it, so set_geom works only while a popup is open.
     */
    static PopupWindow changeSortPopUpG;
    /**
     * Root view inflated into the popup. set_geom looks up the calendar and time containers
     * through it.
     */
    static View layoutPopUp;
    static JSONObject ResultFileObj;
    /**
     * Type "12" means date only: get_time parses the value with StrToDate, and add_timemin_picker
     * returns without adding pickers.
     */
    static String form_type;
    /**
     * Context used by add_timemin_picker and the receiver to build pickers and write preferences.
     */
    private static Context mContextR2;
    /**
     * Activity of the open popup. The dismiss listener clears it, and the receiver uses it to read
     * preferences and find views.
     */
    private static Activity mActR2;
    /**
     * Screen position that centres the popup, computed by set_geom and passed to showAtLocation.
     */
    static int x_pos, y_pos, width_modal;
    
    /**
     * Appends to llv a frame holding the value text, a calendar icon and a full-size click layer.
     * value_sqlite is shown after French conversion. A tap on the click layer opens showSortPopup
     * for the field whose name is taken from the layer's tag. When DisplayResult is false, the
     * text is hidden but the click layer is still added.
     */
    public static void construct_datetimepicker(LinearLayout llv, JSONObject data_form, JSONObject DataR, String value_sqlite, Activity mAct, Boolean DisplayResult, JSONObject DataTplR) throws JSONException {
        
        Log.v(TAG, "FONCTION construct_datetimepicker dataR " + DataR);
        Log.v(TAG, "FONCTION construct_datetimepicker data_form "+data_form);
        Log.v(TAG, "value_sqlite datetimepicker : " + value_sqlite);
        
        String type = mymodel_json.StrIsInObj(data_form, "type");
        Log.v(TAG, "type : "+type);

        DataForm = data_form;
        // The form position becomes the EditText id, and the field name becomes its tag. This is
        // how other code can find the view and change its value later.
        int position = mymodel_string.JSONStrToInt(data_form, "pos");
        Log.v(TAG, "'position : '"+position);
        
        String value_sqlite_french = "";
        // If conversion throws, the field shows an empty string, unless the type "12" branch below
        // converts again.
        try
        {
            value_sqlite_french = mymodel_date.convertdatetime_to_french(value_sqlite);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        Log.v(TAG, "value_sqlite_french ici X1 : "+value_sqlite_french);

        if(type.equals("12")) { value_sqlite_french = mymodel_date.convertdatetime_to_french(value_sqlite); }
        Log.v(TAG, "value_sqlite_french ici : "+value_sqlite_french);

        String title              = mymodel_json.StrIsInObj(data_form, "title_{{lg}}");
        String locked             = mymodel_json.StrIsInObj(data_form, "locked");
        String name_field         = mymodel_json.StrIsInObj(data_form, "name");
        String mask               = mymodel_json.StrIsInObj(data_form, "mask");

        Log.v(TAG, "name_field a mettre en tag pour effectuer modification valeur : "+name_field);

        EditText editTxtValue = new EditText(mAct);
        editTxtValue.setHint(""+title);
        editTxtValue.setId(position);
        editTxtValue.setTag(name_field);

        int pixels_dpi = mymodel_gui.dpToPxInt(mAct, 10);
        editTxtValue.setPadding(pixels_dpi, 0, pixels_dpi, 0);
        
        if(locked.equals("true"))
        {
            // A locked field is neither focusable nor enabled and has a transparent background.
            // The click layer added below is not affected by the lock.
            editTxtValue.setFocusable(false);
            editTxtValue.setEnabled(false);
            editTxtValue.setCursorVisible(false);
            editTxtValue.setBackgroundColor(Color.TRANSPARENT);
        }

        mymodel_style.apply_input_bg(mAct, editTxtValue);

        String value_type = mymodel_json.StrIsInObj(data_form, "value_type");
        
        // Keeps only the text before the first space, so a stored date followed by a time is shown
        // as the date alone.
        if(value_type.equals("dateXX"))
        {
            Log.v(TAG,"Afficher uniquement la date et non date + heure");

            String[]split1 = mymodel_string.explode(value_sqlite_french, " ");

            value_sqlite_french = mymodel_string.get_explode(split1, 0);
            Log.v(TAG,"date_only : "+value_sqlite_french);
        }

        // This mask gets the same date-only trimming as the "dateXX" value type.
        if(mask.equals("[00]{-}[9900]"))
        {
            Log.v(TAG,"Afficher uniquement la date et non date + heure");

            String[]split1 = mymodel_string.explode(value_sqlite_french, " ");

            value_sqlite_french = mymodel_string.get_explode(split1, 0);
            Log.v(TAG,"date_only : "+value_sqlite_french);
        }
        
        // This value type adds an all-caps input filter and a caps input type to the EditText.
        if(value_type.equals("FBh4n4zf")) 
        {
            Log.v(TAG,"ACTIVER STRING UPPERCASE");

            editTxtValue.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
            
            editTxtValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        }

        Log.v(TAG, "set value_sqlite_french : " + value_sqlite_french);
        
        editTxtValue.setText(value_sqlite_french);
        // Every field is made non-focusable, so its text can change only through the popup, never
        // by typing.
        editTxtValue.setFocusable(false);

        // When hidden, the field takes no space, but the frame and the click layer are still
        // added.
        if(!DisplayResult)
        {
            editTxtValue.setVisibility(View.GONE);
        }
        
        //create_image_calendar
        // size_dpi
        int size_dpi = mymodel_gui.dpToPxInt(mAct, 50);
        Log.v(TAG, "size_dpi ok : " + size_dpi);
        // 50dp square layout parameters for the calendar button, with alignment rules to the top
        // right.
        final RelativeLayout.LayoutParams ImgparamsBTN = new RelativeLayout.LayoutParams(size_dpi,size_dpi);
        ImgparamsBTN.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
        ImgparamsBTN.addRule(RelativeLayout.ALIGN_RIGHT);
        ImgparamsBTN.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        
        
        //create_image_frame_calendar
        // size_dpi
        int size_dpi2 = mymodel_gui.dpToPxInt(mAct, 40);
        Log.v(TAG, "size_dpi ok : " + size_dpi2);
        // 40dp frame for the icon. Gravity.RIGHT + Gravity.TOP adds two flags with distinct bits,
        // which is the same as OR-ing them.
        FrameLayout.LayoutParams frame_paramsBTN = new FrameLayout.LayoutParams(size_dpi2,size_dpi2);
        frame_paramsBTN.gravity = Gravity.RIGHT + Gravity.TOP;
        
        FrameLayout frameLayout1 = new FrameLayout(mAct);
        frameLayout1.setLayoutParams(frame_paramsBTN);
        frameLayout1.setTag("datetimepickerframeBTN_"+name_field);
        
        
        // calendar image
        ImageButton btnImgCalendar = new ImageButton(mAct);
        btnImgCalendar.setLayoutParams(ImgparamsBTN);
        // The button is disabled and not focusable in touch mode. Taps on that area reach the
        // click layer stacked above it.
        btnImgCalendar.setEnabled(false);
        btnImgCalendar.setFocusableInTouchMode(false);
        btnImgCalendar.setBackgroundColor(Color.TRANSPARENT);
        btnImgCalendar.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        
        frameLayout1.addView(btnImgCalendar);
        
        // Loads the drawable named "btn_calendar" into the button.
        mymodel_image.LoadGuiImageButton(mAct, "btn_calendar", btnImgCalendar);

        mymodel_string.StrToColor("#800080" );
        
        // zone cliquable qui ouvre le sélecteur de date
        final RelativeLayout.LayoutParams ImgparamsBTN_validate =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT
                );
        
        // Full-size transparent layer, added last to the master frame so it sits on top and takes
        // every tap on the field.
        FrameLayout frameLayout22 = new FrameLayout(mAct);
        frameLayout22.setLayoutParams(ImgparamsBTN_validate);
        // The tag carries the field name into the click handler. This avoids capturing name_field
        // in the listener.
        frameLayout22.setTag(name_field+"_frameclick");

        frameLayout22.setOnClickListener(
            new View.OnClickListener() {
                @Override public void onClick(View v10){

                    Log.v(TAG, "onClick date picker start here");

                    // The tag is "<name>_frameclick". The text before the "_frameclick" suffix is
                    // kept as the field name.
                    String tagInit = ""+v10.getTag();
                    Log.v(TAG, "get_tagInit date : " + tagInit);
                    // Strips the 11-character suffix, so "start_frameclick" (16 chars) gives
                    // "start". The name is then written into data_form, which is the same object
                    // showSortPopup receives and stores as FormG.
                    String tag = tagInit.substring(0, tagInit.length() - "_frameclick".length());
                    Log.v(TAG, "get_tag date : " + tag);
                    // on applique le tag à la donnée lorsque le datepickker est validé et on l'exécute...
                    mymodel_json.PutStrInObj(data_form, "name", tag);
                    Log.v(TAG, "data_form : "+data_form);
                    // on transmet l'objet formulaire au fonction showpopup..
                    PopupWindow changeSortPopUpG = new PopupWindow(mAct);
       
                    // hide keyboard
                    mymodel_hardware.keyboardHideGen2(mAct);
        
                    // A new PopupWindow is created on each tap. showSortPopup stores it in the
                    // static changeSortPopUpG, and the local variable above shadows that field.
                    gui_datepicker.showSortPopup(mAct ,data_form, changeSortPopUpG, DataR, DataTplR);
                }
            }
        );
        
        //on positionne les deux composants date et bouton calendar
        FrameLayout frameLayout = new FrameLayout(mAct);
        // Master frame, full width with wrapped height. It stacks the EditText, the icon frame and
        // the click layer in that order, the last one on top.
        RelativeLayout.LayoutParams paramsframemaster = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        frameLayout.setTag("datetimepickerframe_"+name_field);

        //parametres layout frame
        frameLayout.setLayoutParams(paramsframemaster);
        frameLayout.addView(editTxtValue);
        frameLayout.addView(frameLayout1);
        frameLayout.addView(frameLayout22);

        // Without a parent the field is only logged as an error and is never shown.
        if(llv != null)
        {
            llv.addView(frameLayout);
        }
        else
        {
            Log.e(TAG, "linearlayoutParent est vide pour datepicker");
        }
    }

    /**
     * Fills and shows the popup. It stores the form, activity and popup in static fields and reads
     * the field's current value from the temp-object preference keyed by DataTplR's "table_name".
     * It parses that value into date_date, hour_int and min_int, then builds the calendar,
     * toolbars and listeners. set_geom sizes and centres the popup before it is shown at x_pos,
     * y_pos.
     */
    public static void showSortPopup(final Activity mAct, final JSONObject Formdate, PopupWindow changeSortPopUp, JSONObject DataR, JSONObject DataTplR)
    {
        Log.d(TAG, "showSortPopup gui datepicker");
        Log.v(TAG, "Form date => "+Formdate);
        Log.v(TAG, "Form DataTplR => "+DataTplR);
        Log.v(TAG, "Form dataR => "+DataR);
        
        //On defini le layout du lightbox
        changeSortPopUpG = changeSortPopUp;
        
        FormG = Formdate;
        // The form is saved as text so the receiver can rebuild FormG when a toolbar button
        // broadcasts.
        mymodel_pref.put_my_value_string_preference(mAct, "FormDatePicker", ""+FormG);
        
        mActR2 = mAct;
        mContextR2 = mAct;

        final String name_field = mymodel_json.StrIsInObj(Formdate, "name");
        form_type = mymodel_json.StrIsInObj(Formdate, "type");

        // The value is read from the temporary object stored for the table, not from the EditText,
        // so it stays in the English order used by the parsers below.
        JSONObject temp_data = mymodel_pref.get_ObjectTmp_in_pref(mAct, mymodel_json.StrIsInObj(DataTplR, "table_name"));
        Log.v(TAG, "temp_data => "+temp_data);

        String value_field = mymodel_json.StrIsInObj(temp_data, name_field);
        Log.i(TAG,"update case 1 name_field : "+name_field+" => value_field => "+value_field);

        if(!value_field.equals(""))
        {
            Log.v(TAG, "test si la date est bien au format anglais ... => "+value_field);
            value_field = mymodel_date.convert_datetime_to_english(value_field);
        }

        int LengthDateTime = value_field.length();
        Log.d(TAG, "LengthDateTime : "+LengthDateTime);
        //check if is date or datetime
        if(LengthDateTime > 19)
        {
            // Cuts the value to 19 characters, the length of "yyyy-MM-dd HH:mm:ss"
            // (4+1+2+1+2+1+2+1+2+1+2). A 23-character value ending in ".000" loses its fraction.
            value_field = mymodel_string.substr(value_field, 0, 19);
        }
        else
        {
            Log.d(TAG, "pas de substring ..."+value_field);
        }

        // get_time reads form_type, which is set just above. It fills date_date, hour_int and
        // min_int and stores new_date, new_hour and new_min.
        get_time(mContextR2, value_field);
        // Seeds the selected date. Validating without touching the calendar then keeps the
        // original date.
        mymodel_pref.put_my_value_string_preference(mAct, "date_datepicker_selected", date_date == null ? "" : DateFormat.format("yyyy-MM-dd", date_date).toString());
        
        mymodel_pref.put_my_value_string_preference(mAct, "DATAform", ""+Formdate.toString());
        
        if(DataJson != null)
        {
            mymodel_pref.put_my_value_string_preference(mAct, "DataJson", ""+DataJson.toString());
        }
        
        // The inflated layout becomes the popup's content. It is kept in layoutPopUp so set_geom
        // and the listeners can find child views.
        changeSortPopUp.setContentView(layoutPopUp =
          ((LayoutInflater) mAct.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.modal_create_fragment_datetime, (ViewGroup)changeSortPopUp.getContentView()));

        //Chargement du nouveau fragment tpl
        JSONObject DataTpl = mymodel_tree.LoadTpl(mAct, "modaldatetimepicker");
        Log.i(TAG, "DataTpl datepicker  => "+DataTpl);

        //Déclaration des dimension de layout du popup
        final RelativeLayout layout = (RelativeLayout)layoutPopUp.findViewById(R.id.LTime);

        // The time pickers need the measured width of the LTime container, so they are added from
        // the first global layout pass.
        ViewTreeObserver vto = layout.getViewTreeObserver();

        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout() {
                // The listener removes itself first, so the pickers are added only once per popup,
                // not on every later layout.
                layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                WidthModale = layout.getWidth();
                layout.getHeight();

                Log.i(TAG, "WidthModale => " + WidthModale);

                // Each picker takes a third of WidthModale as its width.
                add_timemin_picker();
            }
        });
         
         
        final RelativeLayout rlToolbarHeader = (RelativeLayout)layoutPopUp.findViewById(R.id.toolbar_header);
        rlToolbarHeader.setVisibility(View.GONE);

        // The calendar is preselected with date_date from get_time.
        final MaterialCalendarView mCalendarView = (MaterialCalendarView) layoutPopUp.findViewById(R.id.calendarView);

        mCalendarView.setDateSelected(date_date, true);
        
        //récupération des données paramètres téléphone
        if(param_data == null)
        {
            // Phone settings are loaded once and kept in the static field for later popups.
            param_data = mymodel_json.get_tbl_json(mAct, "param_smartphone_data", "id", "bjGe8z6", "", "");
        }

        //primary_color
        if(primary_color == 0)
        {
            Log.i(TAG, "mCalendarView primary_color ? "+primary_color);
            // Zero means "not loaded yet", so the colour lookup is skipped on later popups once a
            // non-zero colour is found.
            primary_color = mymodel_json.ColorIsInObj(param_data, "primary_color");
        }
        
        mCalendarView.setSelectionColor(primary_color);
        
        if (mCalendarView != null) {
            Log.i(TAG, "mCalendarView not null");
            
            // Commits the calendar's current state builder unchanged before the listener is
            // attached.
            mCalendarView.state().edit().commit();
            
            // Each selection stores the day in two formats. For day 5 of month 3 of year YYYY, it
            // stores "YYYY-03-05" in "date_datepicker_selected", which validate reads, and
            // "05-03-YYYY" in "gen_date_only".
            mCalendarView.setOnDateChangedListener(
                    new OnDateSelectedListener()
                    {
                        @Override
                        public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected)
                        {
                            Log.i(TAG, "onDateSelected start => "+date);

                            Date dateselectednew = date.getDate();

                            Log.i(TAG, "new_date => "+dateselectednew);
                            
                            String new_date_string_lg = DateFormat.format("dd-MM-yyyy", dateselectednew).toString();
                            Log.i(TAG, "new_date_string_lg => "+new_date_string_lg);
                            
                            String new_date_string_universal = DateFormat.format("yyyy-MM-dd", dateselectednew).toString();
                            Log.i(TAG, "new_date_string_universal => "+new_date_string_universal);
         
                            mymodel_pref.put_my_value_string_preference(mAct, "date_datepicker_selected", new_date_string_universal);
                            mymodel_pref.put_my_value_string_preference(mAct, "gen_date_only", new_date_string_lg);
                        }
            });
        }

        // While the popup is open, "current_broadcast_name" holds the modal's action. An outside
        // touch or a dismiss writes another value.
        mymodel_pref.put_my_value_string_preference(mAct, "current_broadcast_name", broadcast_name);

        // A top toolbar is built only when the template supplies an id.
        String id_toolbar_top = mymodel_json.StrIsInObj(DataTpl, "id_toolbar_top");
        if(!id_toolbar_top.equals(""))
        {
            mymodel_tpl.TplCreateToolbar(mAct, layoutPopUp, id_toolbar_top);
        }

        String id_toolbar_bottom = mymodel_json.StrIsInObj(DataTpl, "id_toolbar_bottom");
        Log.v(TAG,"xDatePicker1 id_toolbar_bottom renseigné => "+id_toolbar_bottom);
        
        // The bottom toolbar is created from this literal id. The value read from the template is
        // only logged.
        String id_toolbar_bottom2 = "gcotPceM";
        
        if(!id_toolbar_bottom2.equals(""))
        {
            mymodel_tpl.TplCreateToolbar(mAct, layoutPopUp, "gcotPceM");
        }
        else
        {
            Log.e(TAG,"xDatePicker id_toolbar_bottom : "+id_toolbar_bottom2);
        }
        
        // Needs changeSortPopUpG and layoutPopUp set above. It sets the size, x_pos, y_pos and
        // LTime before showAtLocation uses them.
        set_geom(mAct);
        
        //On ajout le lien broadcast
        mymodel_broadcast.create_broadcast(mAct, broadcast_name, mMessageReceiver);
        //Fond blanc de la lightbox
        changeSortPopUp.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        //Gestion sur l'événement touch
        changeSortPopUp.setTouchInterceptor(
            new View.OnTouchListener()
            {
            // Returns false, so the popup still handles the touch itself. With outside touch
            // enabled in set_geom, an outside tap also dismisses it.
            public boolean onTouch(View v, MotionEvent event)
            {
                event.getAction();

                //Si l'utilisateur appuie hors de la modale on change le broadcast courant
                if(event.getAction() == MotionEvent.ACTION_OUTSIDE)
                {
                   // An outside tap moves "current_broadcast_name" to
                   // "broadcast_fragment_reserve". The dismiss listener then sets it to
                   // "generic_act".
                   mymodel_pref.put_my_value_string_preference(mAct, "current_broadcast_name", "broadcast_fragment_reserve");
                }
                
                return false;
            }
            }
        );

        //event appuie sur le bouton menu de l'appareil
        changeSortPopUp.getContentView().setOnKeyListener(
            new View.OnKeyListener()
            {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event)
                {
                    // The menu key is only inspected. Returning false leaves the key to normal
                    // handling.
                    if ((keyCode == KeyEvent.KEYCODE_MENU) && (event.getRepeatCount() == 0))
                    {
                        event.getAction();
                    }
                    return false;
                }
            }
        );
        
        // Runs on every dismissal path: cancel, validate, outside tap or back.
        changeSortPopUp.setOnDismissListener(
            new PopupWindow.OnDismissListener()
            {
            public void onDismiss()
            {
                Log.i(TAG,"x1 popup on dismiss");

                // The receiver is removed, routing goes back to the activity, and the static popup
                // and activity references are cleared so a later broadcast does not reach a closed
                // popup.
                mymodel_broadcast.remove_broadcast(mAct, broadcast_name, mMessageReceiver);
                mymodel_pref.put_my_value_string_preference(mAct, "current_broadcast_name", "generic_act");

                changeSortPopUpG = null;
                mActR2 = null;
            }
            }
        );

        // The soft input mode asks for the keyboard to be visible while the popup has focus.
        changeSortPopUp.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        changeSortPopUp.setAnimationStyle(R.style.AnimationModal);
        // With gravity 0, x_pos and y_pos are offsets from the window's top-left corner. This
        // places the popup at the centre computed by set_geom.
        changeSortPopUp.showAtLocation(mAct.getWindow().getDecorView(), 0, x_pos, y_pos);

        // Focusability is changed after showing, and update() applies it to the window that is
        // already displayed.
        changeSortPopUp.setFocusable(true);
        changeSortPopUp.update();
      }


    /**
     * Splits a stored "date time" value into parts. An empty value falls back to
     * mymodel_date.gen_date(). The parts are stored in the new_date, new_hour and new_min
     * preferences, and date_date, hour_int and min_int are set. For example, "YYYY-MM-DD 14:30:00"
     * gives date "YYYY-MM-DD", hour "14" and min "30".
     */
    private static void get_time(Context mContext, String value_sqliteR)
    {
        Log.i(TAG, "get_time start");
        
        //recuperation de l'heure sqlite
        //mettre l'heure demandé respectivement sous int

        String value_sqlite = value_sqliteR;
        Log.i(TAG, "get_time value_sqliteR : "+value_sqlite);
        
        if(value_sqlite.equals(""))
        {
            value_sqlite = mymodel_date.gen_date();
        }

        String date="", time="";
        // After the empty-value fallback, this branch also runs for a generated date.
        if(!value_sqlite.equals(""))
        {
            String[] arr = mymodel_string.explode(value_sqlite, " ");
            int length_split = arr.length;

            // Date and time are taken only when the value splits into exactly two parts. Otherwise
            // both stay empty.
            if(length_split == 2)
            {
                Log.i(TAG, "date => ");
                date = arr[0];
                time = arr[1];

            }
        }
        // type de formulaire 12 : date seule
        if(form_type.equals("12"))
        {
            // For a date-only form, the whole string is the date, whatever its parts.
            date = value_sqlite;
        }
        Log.i(TAG, "date => "+date);
        Log.i(TAG, "time => "+time);

        // Parsed as date and hour, then parsed again as a date alone for type "12".
        date_date = mymodel_string.StrToDateHour(value_sqlite);
        
        // type de formulaire 12 : date seule
        if(form_type.equals("12"))
        {
            date_date = mymodel_string.StrToDate(value_sqlite);
        }
        
        Log.i(TAG, "date appliqué par défaut au sélecteur de date => "+date_date);
        // Stores the date part, which is empty when the value did not split into two parts.
        mymodel_pref.put_my_value_string_preference(mContext, "new_date", ""+date);

        Log.i(TAG, "date => "+date);
        Log.i(TAG, "time => "+time);
        // The time is split on ":". Only two or three parts set the hour and minute.
        String[] arr2 = mymodel_string.explode(time, ":");
        int length_split2 = arr2.length;
        Log.i(TAG, "lengthX => "+length_split2);

        String hour="",min="";

        // "HH:mm:ss" and "HH:mm" are handled the same way. Any other split leaves hour_int and
        // min_int with the previous popup's values, and the preferences below get empty strings.
        if(length_split2 == 3)
        {
            hour = arr2[0];
            hour_int = mymodel_string.StrToInt(hour);
            min = arr2[1];
            min_int = mymodel_string.StrToInt(min);
        }
        if(length_split2 == 2)
        {
            hour = arr2[0];
            hour_int = mymodel_string.StrToInt(hour);
            min = arr2[1];
            min_int = mymodel_string.StrToInt(min);
        }

        // Stored exactly as split, so a leading zero such as "09" is kept.
        mymodel_pref.put_my_value_string_preference(mContext, "new_hour", ""+hour);
        mymodel_pref.put_my_value_string_preference(mContext, "new_min", ""+min);

        Log.i(TAG, "hour => "+hour);
        Log.i(TAG, "min => "+min);
    }

    /**
     * Adds the hour and minute pickers side by side inside LTime. It runs from the first global
     * layout pass, after set_geom has assigned LTime and WidthModale has been measured. Each
     * change writes a zero-padded value to preferences for modal_validate to read.
     */
    private static void add_timemin_picker()
    {
        Log.i(TAG, "add_timemin_picker start");

        // type de formulaire 12 : date seule, pas de sélection d'heure
        if(form_type.equals("12"))
        {
            // Date-only forms get no time pickers, so new_hour keeps whatever get_time stored.
            return;
        }
        
        // One third of the measured width of the time area. For a width of 900 px, each picker is
        // 300 px wide.
        RelativeLayout.LayoutParams LT1 = new RelativeLayout.LayoutParams(WidthModale/3, RelativeLayout.LayoutParams.MATCH_PARENT);
        final NumberPicker mTimePicker1, mTimePicker2;

        mTimePicker1 = new NumberPicker(mContextR2);

        // The hour picker reuses the resource id ButtonValid so the minute picker can be placed
        // RIGHT_OF it.
        mTimePicker1.setId(R.id.ButtonValid);

        // Shown range of the hour picker is 0 to 23 inclusive.
        mTimePicker1.setMaxValue(23);
        mTimePicker1.setMinValue(00);
        // hour_int comes from get_time. NumberPicker keeps the shown value within the min and max
        // set above.
        mTimePicker1.setValue((hour_int));

        mTimePicker1.setLayoutParams(LT1);

        LTime.addView(mTimePicker1);

        mTimePicker2 = new NumberPicker(mContextR2);

        RelativeLayout.LayoutParams LT2 = new RelativeLayout.LayoutParams(WidthModale/3, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Places the minutes to the right of the hour picker by that shared id.
        LT2.addRule(RelativeLayout.RIGHT_OF, R.id.ButtonValid);

        // Minutes run from 0 to 59 inclusive.
        mTimePicker2.setMinValue(00);
        mTimePicker2.setMaxValue(59);
        mTimePicker2.setValue(min_int);

        mTimePicker2.setLayoutParams(LT2);

        Log.i(TAG, "mTimePickerMin setValue => "+min_int);

        LTime.addView(mTimePicker2);

        // Each hour change is padded to two digits, so 7 is stored as "07" and 14 as "14".
        mTimePicker1.setOnValueChangedListener
        (
            new NumberPicker.OnValueChangeListener()
            {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal)
                {
                    int value = mTimePicker1.getValue(); 
                    Log.d("mTimePickerHour value", value+"");

                    String good_format = "";
                    if(value < 10)
                    {
                        good_format = "0"+value;  
                    }
                    else
                    {
                        good_format = ""+value;  
                    }  
                    mymodel_pref.put_my_value_string_preference(mContextR2, "new_hour", ""+good_format);
                }
            }
        );

        // Same padding for minutes: 5 is stored as "05".
        mTimePicker2.setOnValueChangedListener(
        new NumberPicker.OnValueChangeListener()
        {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal)
            {
                int value = mTimePicker2.getValue(); 
                Log.d("mTimePickerMin min value", value+"");

                String good_format = "";
                if(value < 10)
                {
                    good_format = "0"+value;  
                }
                else
                {
                    good_format = ""+value;  
                }
                mymodel_pref.put_my_value_string_preference(mContextR2, "new_min", ""+good_format);
            }
        });
    }
    
    /**
     * Receives the popup toolbar's broadcasts and acts on the button's "function_name".
     * "modal_cancel" closes the popup and "refresh_view" recomputes its geometry. "modal_validate"
     * joins the stored date, hour and minute, checks start/end order, updates the stored raw
     * request, and broadcasts the value to the caller.
     */
    private static BroadcastReceiver mMessageReceiver = new BroadcastReceiver()
    {
       
        @Override
        public void onReceive(final Context context, Intent intent)
        {
            Log.i(TAG, "RECEPTION OK BroadcastReceiver MODAL");

            Bundle extras = intent.getExtras();
            // Broadcasts without extras are ignored.
            if (extras == null) return;

            JSONObject button_object_obj = mymodel_extra.GetExtraJson("button_object_str", extras);
            String function_name_btn = mymodel_json.StrIsInObj(button_object_obj, "function_name");
            
            Log.i(TAG, "button_object : "+button_object_obj);

            // The form is rebuilt from preferences, not taken from the static field.
            String FormDatePicker = mymodel_pref.get_my_value_string_preference(mActR2, "FormDatePicker");
            Log.i(TAG, "FormDatePicker : "+FormDatePicker);

            FormG = mymodel_json.StrToObject(FormDatePicker);
            Log.i(TAG, "FormGDate : "+FormG);
        
            // Read before the "end" and "start" branches rename FormG, so change_key below still
            // carries the original field name.
            String form_name = mymodel_json.StrIsInObj(FormG, "name");
            Log.i(TAG, "form_name : "+form_name);
            
            Log.v(TAG, "function_name_btn button_object => " + button_object_obj);
            Log.v(TAG, "function_name_btn datepicker => " + function_name_btn);

            if(function_name_btn.equals("modal_cancel"))
            {
                Log.i(TAG, "Active modal_cancel");

                // The dismiss listener also unregisters and resets routing when the popup closes.
                mymodel_broadcast.remove_broadcast(context, broadcast_name, mMessageReceiver);

                if(changeSortPopUpG != null)
                {
                    try
                    {
                        changeSortPopUpG.dismiss();
                    }
                    catch (Exception e1)
                    {
                        e1.printStackTrace();
                    }
                }

                changeSortPopUpG = null;
            }
            
            if(function_name_btn.equals("refresh_view"))
            {
                Log.i(TAG, "Active refresh_view modale");
                
                // Recomputes size, centre and calendar/time layout, for example after the screen
                // orientation is stored anew.
                set_geom(mActR2);
            }
            
            if(function_name_btn.equals("modal_validate"))
            {
                Log.i(TAG, "Active modal_validate date");
        
                mymodel_json.PutStrInObj(button_object_obj, "datetime_value", "test");
                
                // on récupère la dernière date et la dernière heure selectionnées
                String get_new_date = mymodel_pref.get_my_value_string_preference(context, "date_datepicker_selected");

                // The stored yyyy-MM-dd day is passed through mymodel_date.convert_to_english
                // before the time is appended.
                get_new_date = mymodel_date.convert_to_english(get_new_date);
                
                String get_new_hour = mymodel_pref.get_my_value_string_preference(context, "new_hour");
                String get_new_min  = mymodel_pref.get_my_value_string_preference(context, "new_min");
                
                Log.i(TAG, "get_new_date : "+get_new_date);
                Log.i(TAG, "get_new_hour : "+get_new_hour);
                Log.i(TAG, "get_new_min : "+get_new_min);

                // For date "YYYY-MM-DD", hour "09" and minute "05", this gives "YYYY-MM-DD
                // 09:05:00". When new_hour is empty, as for a date-only form, the value is the
                // date alone.
                String date_to_send = "";
                date_to_send = get_new_date;
                date_to_send += " "+get_new_hour;
                date_to_send += ":"+get_new_min;
                date_to_send += ":00";
                
                // si l'heure n'est pas renseigné (cas date date classique...)
                if(get_new_hour.equals("")) { date_to_send = get_new_date; }
                Log.i(TAG, "date_to_send : "+date_to_send);

                Log.i(TAG, "date_modale_selected valeur : "+get_new_date);
                // The chosen day is also stored under "date_modale_selected".
                mymodel_pref.put_my_value_string_preference(mContextR2, "date_modale_selected", get_new_date);
               
                // recuperer de la raw de la requete et on remplace l'ancienne date par la nouvelle date
                String key_pref_store = "request_raw"+mymodel_pref.get_my_value_string_preference(mContextR2, "id_page");
                // The raw request is stored per page, under "request_raw" followed by the
                // "id_page" preference.
                Log.i(TAG, "key_pref_store : "+key_pref_store);

                String request_raw = mymodel_pref.get_my_value_string_preference(mContextR2, key_pref_store);
                Log.i(TAG, "request_raw : "+request_raw);

                Matcher mm = null;
                try
                {
                    // Matches four digits, a dash, one or two digits, a dash and one or two
                    // digits, which is how dates appear in the raw request.
                    mm = Pattern.compile("(\\d{4}-\\d{1,2}-\\d{1,2})", Pattern.CASE_INSENSITIVE).matcher(request_raw);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                // The matcher scans the original string, while request_raw is rewritten. Each date
                // found is replaced by the chosen day, and the preference is saved after each
                // replacement.
                while (mm.find())
                {
                    String date_2_replace = mm.group(1);
                    Log.i(TAG, "request_raw x22 : " + date_2_replace);

                    request_raw = mymodel_string.string_replace(request_raw, date_2_replace, get_new_date);
                    Log.i(TAG, "request_raw after : " + request_raw);
                    mymodel_pref.put_my_value_string_preference(mContextR2, key_pref_store, request_raw);
                }
              
                // The field name selects extra handling: "one" for a search start, "end" and
                // "start" for range checks.
                String name_field = mymodel_json.StrIsInObj(FormG, "name");
          
                Log.i(TAG, "DataForm to change : "+FormG);
                Log.i(TAG, "name_field to change : "+name_field);

                // Sends a refresh to "generic_act" with the search start day and dismisses the
                // popup. Execution then continues into the common path below.
                if(name_field.equals("one"))
                {
                    Log.v(TAG,"ok one x1 => "+date_to_send);
         
                    // on recherche directement on applique le 1er jour de la plage
                    String value_value_oneA[] = mymodel_string.explode(date_to_send, " ");

                    Log.v(TAG,"value_value_oneA x1 => "+value_value_oneA);
                    String date_only = mymodel_string.get_explode(value_value_oneA , 0);

                    Log.v(TAG,"date_only x1 => "+date_only);
                    // A French form of the day is kept under "datedayhuman", next to the English
                    // day saved for the search.
                    String date_only_fr = mymodel_date.convertdateonly_to_french(date_only);
                    mymodel_pref.put_my_value_string_preference(mActR2, "datedayhuman", date_only_fr);

                    // on sauve les info pour le moteur de recherche mission
                    JSONObject session_search_obj2 = mymodel_json.new_obj();
                    mymodel_json.PutStrInObj(session_search_obj2, "start", date_only);
                    
                    Log.v(TAG,"sauve info pour moteur de recherche mission new_search x1 => "+session_search_obj2);
                    // The search session is stored as a temporary object with only "start" set to
                    // the chosen day.
                    mymodel_pref.put_ObjectTmp_in_pref(mContextR2, "SESSION_SEARCH", session_search_obj2);

                    mymodel_json.PutStrInObj(button_object_obj, "broadcast_name", "generic_act");
                    mymodel_json.PutStrInObj(button_object_obj, "function_name", "refresh_view");
                    mymodel_json.PutStrInObj(button_object_obj, "index_task_data", "1");
                    mymodel_json.PutStrInObj(button_object_obj, "tot_task_data", "1");
                    mymodel_json.PutStrInObj(button_object_obj, "change_key", form_name);
                    mymodel_json.PutStrInObj(button_object_obj, "change_value", date_to_send);

                    if(changeSortPopUpG != null)
                    {
                        changeSortPopUpG.dismiss();
                    }
                    changeSortPopUpG = null;
                
                    mymodel_broadcast.send_broadcast_obj(context, button_object_obj);
                }
                
                // vérifier si date / heure de fin est supérieure à date / heure de début
                if(name_field.equals("end"))
                {
                    Log.i(TAG,"vérifier si date / heure de fin est supérieure à date / heure de début");
           
                    Log.v(TAG,"ok form_name x1 => "+form_name);
           
                    // The start value is read from the form shown in the activity's
                    // "linearlayoutParent".
                    final LinearLayout llvParent4 = mActR2.findViewById(R.id.linearlayoutParent);
                    
                    // Renames the form to "start" to look up the start field's text. FormG itself
                    // is changed by this call.
                    JSONObject value_linked = mymodel_json.PutStrInObj(FormG, "name", "start");
                    String value_start = mymodel_form.get_EditText_value_byIdV(llvParent4, value_linked);

                    // on controle la date de fin si la valeur est vide
                    if(date_to_send.equals(""))
                    {
                        Log.e(TAG,"arret date de fin est vide");
                        return;
                    }
                    
                    Log.v(TAG,"value_start x2 => "+value_start);
                    Log.v(TAG,"value_end x2 => "+date_to_send);  

                    // If DatetimeIsAfter throws, the flag stays false, which is treated as an end
                    // not after the start.
                    Boolean controlDatetime = false;
                    
                    try
                    {
                        controlDatetime = mymodel_date.DatetimeIsAfter(date_to_send, value_start);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    
                    // Returns before dismissing or broadcasting, so the popup stays open with an
                    // error toast.
                    if(!controlDatetime)
                    {
                        Log.v(TAG,"ko date est pas après");

                        value_start = mymodel_date.convert_to_french(value_start);
                        
                        String value_end_valuee_fr2 = mymodel_date.convert_to_french(date_to_send);
                        String msg1 = "Attention la date de fin ("+value_end_valuee_fr2+") est avant la date de début ("+value_start+")";

                        Log.v(TAG,msg1);

                        mymodel_toast.make_toasty(mActR2, msg1, "error");
                        
                        return;
                    }
                    else
                    {
                        Log.v(TAG,"ok date est après");
                    }
                }
           
                if(name_field.equals("start"))
                {
                    Log.i(TAG,"vérifier si date / heure de début inférieure à date / heure de fin");
           
                    Log.v(TAG,"ok form_name => "+form_name);
           
                    final LinearLayout llvParent4 = mActR2.findViewById(R.id.linearlayoutParent);
                   
                    // Renames the form to "end" to read the current end field.
                    JSONObject value_linked = mymodel_json.PutStrInObj(FormG, "name", "end");

                    String value_end = mymodel_form.get_EditText_value_byIdV(llvParent4, value_linked);

                    Log.v(TAG,"value_start x1 => "+date_to_send);  
                    Log.v(TAG,"value_end x1 => "+value_end);  
                
                    // si value end est vide on prends la valeur de la datetime courante
                    if(value_end.equals(""))
                    {
                        Log.e(TAG,"arret valeur de fin est vide x2"); 
                        // With no end yet, the chosen start is compared with itself.
                        value_end = date_to_send;
                    }
                                   
                    // If the start falls after the end, the end field is set to the start plus 6
                    // hours, written in French form. The start is kept.
                    Boolean controlBefore = mymodel_date.DatetimeIsAfter(date_to_send, value_end);
                      
                    if(!controlBefore)
                    {
                        Log.v(TAG,"ok date est avant");  
                    }
                    else
                    {
                        Log.e(TAG,"ko date est pas avant");
                        String value_end_auto = mymodel_date.AddXhour(date_to_send, 6);
                        Log.e(TAG,"value_end_auto : "+value_end_auto); 

                        String value_end_auto_fr = mymodel_date.convertdatetime_to_french(value_end_auto);
                        Log.e(TAG,"value_end_auto_fr : "+value_end_auto_fr); 

                        mymodel_form.put_EditText_value_byIdV(mActR2, "end", value_end_auto_fr);
                    }
                }
              
                // Records the value under the field name in TmpPicker.
                mymodel_json.PutStrInObj(TmpPicker, form_name, date_to_send);
                
                Log.e(TAG, "current_broadcast_name : " + mymodel_pref.get_my_value_string_preference(mContextR2, "current_broadcast_name"));

                // The reply goes to the action stored as "id_modal", or to "generic_act" when none
                // is stored.
                String get_broadcast_name = mymodel_pref.get_my_value_string_preference(mContextR2, "id_modal");
                if(get_broadcast_name.equals("")) { get_broadcast_name = "generic_act"; }
                
                Log.d(TAG, "get_broadcast_name : " + get_broadcast_name);

                mymodel_json.PutStrInObj(button_object_obj, "broadcast_name", get_broadcast_name);
                // The receiver of this broadcast gets the field name in change_key and the built
                // value in change_value.
                mymodel_json.PutStrInObj(button_object_obj, "function_name", "CalcFormAndChangeValueOther");
                mymodel_json.PutStrInObj(button_object_obj, "change_key", form_name);
                mymodel_json.PutStrInObj(button_object_obj, "change_value", date_to_send);

                // The popup is dismissed before the value is sent, and its dismiss listener resets
                // routing to "generic_act".
                if(changeSortPopUpG != null)
                {
                    changeSortPopUpG.dismiss();
                }
                changeSortPopUpG = null;

                mymodel_broadcast.send_broadcast_obj(context, button_object_obj);
                // The receiver is also unregistered by the dismiss listener, so this broadcast is
                // not handled by the modal again.
                mymodel_broadcast.remove_broadcast(context, broadcast_name, mMessageReceiver);
            }
        }
    };
    
    /**
     * Sizes the popup to the screen width minus 200 px and 85% of the screen height, centres it,
     * and splits its space between calendar and time. For a 1080x1920 screen, height_modal = 1920
     * - 288 = 1632, width_modal = 880, x_pos = 540 - 440 = 100 and y_pos = 960 - 816 = 144.
     */
    private static void set_geom(Activity mAct)
    {
        Log.v(TAG, "set_geom start");

        Display display;
        
        // If the display cannot be read, the method returns and the previous geometry and LTime
        // stay in place.
        try
        {
            display = mAct.getWindowManager().getDefaultDisplay();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return;
        }

        Point size = new Point();
        display.getSize(size);

        width_modal = size.x;
        int height = size.y;
        
        //modale géométrie
        int h_modal = height*15/100;
        width_modal = width_modal-200;
        height_modal = height-h_modal;
        
        // Height of the calendar and time area: 500 px by default, or the height of
        // "layout_general" minus 200 when that view exists.
        int h2 = 500;
        
        // Raises the popup above the activity content so it casts a shadow.
        changeSortPopUpG.setElevation(10);
        
        RelativeLayout mLayout_general = mAct.findViewById(R.id.layout_general);
  
        if(mLayout_general != null)
        {
            int h2_mLayout_general = mLayout_general.getHeight();
            
            h2 = h2_mLayout_general-200;
            Log.v(TAG, "h2_mLayout_general : "+h2);
        }

        Log.d(TAG, "gui datepicker create_broadcast : " + broadcast_name);

        //On défini la taille du popup
        changeSortPopUpG.setWidth(width_modal);
        // Outside touches are delivered to the popup, which dismisses it and triggers the touch
        // interceptor's ACTION_OUTSIDE branch.
        changeSortPopUpG.setHeight(height_modal);
        changeSortPopUpG.setOutsideTouchable(true);

        //On efface le clavier si il est ouvert
        mymodel_hardware.hide_keyboard_popupwindow(mAct, mLayout_general);

        //On centre le popup dans l'écran
        x_pos = (size.x/2)-(width_modal/2);
        // Integer division centres the popup. An odd difference loses at most one pixel.
        y_pos = (size.y/2)-(height_modal/2);
        Log.i(TAG, "x_pos popup : "+x_pos);

        //Lorsque l'on change l'orientation du device il faut maj la position du Popup Android !
        changeSortPopUpG.update(x_pos, y_pos, width_modal, height_modal);
    
        final LinearLayout LEntModal = layoutPopUp.findViewById(R.id.linearlayoutParentxxxx);
        final MaterialCalendarView mClistView = layoutPopUp.findViewById(R.id.calendarView);
        // Sets LTime for add_timemin_picker.
        LTime = layoutPopUp.findViewById(R.id.LTime);
  
        // One LayoutParams object is given to both the calendar and LTime, so they always share
        // the same size.
        ViewGroup.LayoutParams lp = mClistView.getLayoutParams();
        
        String screen_orientation = mymodel_pref.get_my_value_string_preference(mAct, "screen_orientation");
        
        // The "screen_orientation" preference picks the layout: landscape puts calendar and time
        // side by side, each half the popup width. For width_modal 880, each is 440 px wide and h2
        // tall.
        if(screen_orientation.equals("landscape"))
        {
            LEntModal.setOrientation(LinearLayout.HORIZONTAL);
            Log.d(TAG, "modale paysage");

            lp.width = width_modal/2;
            lp.height = h2;
            
            Log.d(TAG, "width_modal : "+width_modal);
            Log.d(TAG, "width_half : "+lp.width);
            Log.d(TAG, "height : "+h2);

            mClistView.setLayoutParams(lp);
            LTime.setLayoutParams(lp);
        }
        else
        {
            // Portrait stacks calendar and time at full width, each half of h2, so 250 px for the
            // default 500.
            LEntModal.setOrientation(LinearLayout.VERTICAL);
            
            lp.width = width_modal;
            lp.height = h2/2;

            mClistView.setLayoutParams(lp);
            LTime.setLayoutParams(lp);
        }
    }
}
