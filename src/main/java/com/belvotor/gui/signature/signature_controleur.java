/*
 * Collects a signature with a required name, plus an optional designation and comment, and saves
 * them as one SIGNATURE row along with the PNG of the pad. Each onResume generates a fresh
 * id_signature and stores it in preferences. It also reads the login, session and
 * print_select_chassis values. It then loads the page template named by the id_page preference and
 * fills the caption, button labels and field hints from language-suffixed keys. The save button
 * runs save_function, which inserts the row and then passes the image to InsertMeSignature under
 * the same id. Broadcasts received while resumed handle back, end of signature and page redirects.
 */
package com.belvotor.gui.signature;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.belvotor.R;
import com.belvotor.app.GenericActivity;
import com.belvotor.app.MainApp;
import com.belvotor.mymodelsqlite.mymodel_broadcast;
import com.belvotor.mymodelsqlite.mymodel_date;
import com.belvotor.mymodelsqlite.mymodel_extra;
import com.belvotor.mymodelsqlite.mymodel_hardware;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_locale;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_signature;
import com.belvotor.mymodelsqlite.mymodel_sqlite;
import com.belvotor.mymodelsqlite.mymodel_string;
import com.belvotor.mymodelsqlite.mymodel_toast;
import com.belvotor.mymodelsqlite.mymodel_tpl;
import com.belvotor.mymodelsqlite.mymodel_tree;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class signature_controleur extends GenericActivity {
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    Context mContext;
    private SignaturePad mSignaturePad;
    private Button mClearButton;
    private Button mSaveButton;
    private TextView commentaire_textfield;
    private TextView signature_pad_description;
    private TextView nom_textfield;
    private TextView designation_textfield;
    public static String get_id_page = "";
    /**
     * A new UUID on every onResume, so leaving and returning gives the next save a different id;
     * the row and its image share this id.
     */
    private String id_signature = "";
    private String TAG = "signature_controleur";
    String broadcast_name = "generic_act";
    private String id_session = "";
    private String id_user = "";
    Activity mAct = this;
    /**
     * Read on each onResume; when it is not empty it is stored on the saved row as chassis_array.
     */
    private String print_select_chassis = "";

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume signature controlleur");
        mContext = this;
        id_user = mymodel_pref.get_my_value_string_preference(this, MainApp.key_id_login_pref);
        id_session = mymodel_pref.get_my_value_string_preference(mContext, "id_selected_SESSION");
        id_signature = mymodel_string.gen_uuid();
        mymodel_pref.put_my_value_string_preference(mContext,"id_signature", id_signature);
        mymodel_broadcast.create_broadcast(mAct, broadcast_name, mMessageReceiver);

        print_select_chassis = mymodel_pref.get_my_value_string_preference(mContext, "print_select_chassis");
        Log.d(TAG, "print_select_chassis : "+print_select_chassis);

        Log.d(TAG, "id_user =>" + id_user);
        Log.d(TAG, "id_signature =>" + id_signature);

        // Unlike the other signature screen, the page id comes from the id_page preference, not
        // from the current history.
        get_id_page = mymodel_pref.get_my_value_string_preference(mContext, "id_page");
        Log.d(TAG, "get_id_page : "+get_id_page);
        mymodel_tpl.TplLoad(mAct, get_id_page, null);
        String language = mymodel_locale.get_lg_user(mAct);
        Log.d(TAG, "fragment detail chassis get_id_page : "+ get_id_page);
        JSONObject DataTpl = mymodel_tree.LoadTpl(mAct, get_id_page);
        // Template keys carry the user's language as a suffix, e.g. language en reads
        // text_record_your_signature_en; the button and hint lookups below follow the same
        // pattern.
        String text_signature_pad_description = mymodel_json.StrIsInObj(DataTpl, "text_record_your_signature_"+language);
        /* recupere signature_pad_description */
        signature_pad_description.setText(text_signature_pad_description);
        String text_button_clear = mymodel_json.StrIsInObj(DataTpl, "btn_delete_"+language);
        // The buttons were bound in onCreate, which runs before onResume, so they are set by this
        // point.
        mClearButton.setText(text_button_clear);
        String text_button_save = mymodel_json.StrIsInObj(DataTpl, "btn_record_"+language);
        mSaveButton.setText(text_button_save);
        String text_form_input_name = mymodel_json.StrIsInObj(DataTpl, "form_input_name_"+language);
        nom_textfield.setHint(text_form_input_name);
        String text_form_input_designation = mymodel_json.StrIsInObj(DataTpl, "form_input_designation_"+language);
        designation_textfield.setHint(text_form_input_designation);
        String text_form_input_comment = mymodel_json.StrIsInObj(DataTpl, "form_input_comment_"+language);
        commentaire_textfield.setHint(text_form_input_comment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate signature controlleur");
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.signature_controleur);
        /* vue */
        mSignaturePad = (SignaturePad) findViewById(R.id.signature_pad);
        commentaire_textfield = (TextView) findViewById(R.id.commentaire_textfield);
        signature_pad_description = (TextView) findViewById(R.id.signature_pad_description);
        nom_textfield = (TextView) findViewById(R.id.nom_textfield);
        designation_textfield = (TextView) findViewById(R.id.designation_textfield);
        /* met le focus sur le nom */
        nom_textfield.requestFocus();

        /* viens forcer l'ourverture du clavier à l'ouverture de la vue */
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);



        // Touching the pad hides the keyboard. Each stroke enables saving and clearing, and
        // clearing disables both again, so they stay in step with whether the pad holds a drawing.
        mSignaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {
                //Event triggered when the pad is touched
                /* fait disparaitre le clavier quand on ecrit sur la signature ! */
                mymodel_hardware.keyboardHide(mContext, nom_textfield);
            }

            @Override
            public void onSigned() {
                //Event triggered when the pad is signed
                mSaveButton.setEnabled(true);
                mClearButton.setEnabled(true);
            }

            @Override
            public void onClear() {
                //Event triggered when the pad is cleared
                mSaveButton.setEnabled(false);
                mClearButton.setEnabled(false);
            }
        });

        mClearButton = (Button) findViewById(R.id.clear_button);
        mSaveButton = (Button) findViewById(R.id.save_button);


        mClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSignaturePad.clear();
            }
        });

        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save_function();
            }
        });
    }


    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unlike the other signature screen, there is no null check on extras before they are
            // read.
            Bundle extras = intent.getExtras();
            /* ****************** REDIRECTION LIST BUTTON ****************** */
            /* get Extra */
            JSONObject button_object = mymodel_extra.GetExtraJson("button_object_str", extras);
            String function_name_btn = mymodel_json.StrIsInObj(button_object, "function_name");
            String change_get_id_item = null;
            try {
                change_get_id_item = extras.getString("change_get_id_item");
                Log.v(TAG,"RECEPTION OK change_get_id_item => "+change_get_id_item);
                /* transforme null en vide */
                change_get_id_item = change_get_id_item == null ? "" : change_get_id_item;
                if (!change_get_id_item.equals("")){

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            /* Transforme null en vide */
            function_name_btn = (function_name_btn == null) ? "" : function_name_btn;
            Log.i(TAG, "BROADCAST function_name_btn NAME RECU " + function_name_btn);

            /* ****************** MODE driective ****************** */
            /* back generique retour contextuel */
            if (function_name_btn.equals("BackDirective")){
                Log.i(TAG,"Active BackDirective");
                BackDirective();
            }
            /* SignatureEnd */
            if (function_name_btn.equals("SignatureEnd")){
                Log.i(TAG,"Active SignatureEnd");
                JSONObject btnContext = new JSONObject();
                mymodel_json.PutStrInObj(btnContext, "_id_page", "ofv6KGnY");
                Log.i(TAG, "id page ok pour ce bouton donc redirection " );
                mymodel_tpl.data_tpl_to_intent(mAct, btnContext);
                finish();
            }
            /* retour contextuel */
            if (function_name_btn.equals("GoToActivityDirective")) {
                // Redirects only when a button object arrived and its _id_page is not empty;
                // otherwise nothing happens apart from the error log.
                if (button_object != null) {
                    String button_id_page = mymodel_json.StrIsInObj(button_object, "_id_page");
                    Log.i(TAG, "button_object ok donc redirection");
                    if (!button_id_page.equals("")) {
                        Log.i(TAG, "id page ok pour ce bouton donc redirection ");
                        mymodel_tpl.data_tpl_to_intent(mAct, button_object);
                    }

                } else {
                    Log.e(TAG, "button_object est NULL ! ");
                }
            }

        }
    };

    /**
     * The name is the one required field: an empty name shows a toast and saves nothing, while
     * designation and comment may be empty.
     */
    public void save_function(){
        Log.d(TAG, "mSaveButton");
        String nom = nom_textfield.getText().toString();

        if (!nom.equals("")) {

            mymodel_pref.put_my_value_string_preference(mContext, "mode_activity", "SIGNATURE");
            Log.d(TAG, "sauvegarde la signature");
            Log.d(TAG, "Active la sauvegarde sqlite directe");

            // These preferences are written before the insert and stay set even if the image step
            // fails.
            mymodel_pref.put_my_value_boolean_preference(mContext, "is_edit_signature", true);

            String id = id_signature;
            String comment = commentaire_textfield.getText().toString();
            String designation = designation_textfield.getText().toString();
            // Read and logged only; it is not put on the saved row.
            String id_chassis_to_sign = mymodel_pref.get_my_value_string_preference(mContext,"id_chassis_to_sign");
            Log.d(TAG, "commentaire : "+comment);
            Log.d(TAG, "id_user : "+id_user);
            Log.d(TAG, "id_session : "+id_session);
            Log.d(TAG, "id_chassis_to_sign : "+id_chassis_to_sign);

            /* creation objet tpl */
            JSONObject NewSignature = new JSONObject();
            mymodel_json.PutStrInObj(NewSignature, "id", id);
            mymodel_json.PutStrInObj(NewSignature, "_id_login", id_user);
            mymodel_json.PutStrInObj(NewSignature, "_id_session", id_session);

            /* chassis selectionnés */
            if (!print_select_chassis.equals("")){
                Log.d(TAG, "print_select_chassis : "+print_select_chassis);
                mymodel_json.PutStrInObj(NewSignature, "chassis_array", print_select_chassis.toString());
            }else{
                Log.e(TAG, "insert signature contradictoire attention pas de selection de chassis");
            }

            mymodel_json.PutStrInObj(NewSignature, "text", comment);
            mymodel_json.PutStrInObj(NewSignature, "nom", nom);
            mymodel_json.PutStrInObj(NewSignature, "designation", designation);
            mymodel_json.PutStrInObj(NewSignature, "created_on", mymodel_date.gen_date());
            mymodel_json.PutStrInObj(NewSignature, "updated_on", mymodel_date.gen_date());
            mymodel_json.PutStrInObj(NewSignature, "android", "1");

            mymodel_json.PutStrInObj(NewSignature, "sended", "0");
            Log.d(TAG, "NewSignature => " + NewSignature);

            /* insert en sqlite */
            mymodel_sqlite.insert_into_sqlite(mAct, "SIGNATURE", NewSignature);


            Bitmap signatureBitmap = mSignaturePad.getTransparentSignatureBitmap();

            /* Convertion du bitmap signature en array */
            Log.d(TAG, "conversion du bitmap en array");
            ByteArrayOutputStream stream = null;
            byte[] signature_value_array;
            try {
                // Only logged; e.g. 1600 bytes per row and a height of 300 gives 480000.
                int size = signatureBitmap.getRowBytes() * signatureBitmap.getHeight();
                Log.d(TAG, "taille " + size);
                stream = new ByteArrayOutputStream(); //initialize byte stream
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                signatureBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                signature_value_array = stream.toByteArray();// converting bitmap it in bytes
                /* insert la signature via la methode InsertMeSignature */
                mymodel_signature.InsertMeSignature(mContext, mAct, signature_value_array, "SIGNATURE", id_signature, null);
            } catch (Exception e) {
                // A failure is only printed: no toast is shown and the inserted row remains.
                e.printStackTrace();
            }


        }else{
            Log.e(TAG, "Nom obligatoire");
            mymodel_toast.toast(mContext, "Nom obligatoire", Toast.LENGTH_SHORT);

        }




    }



    @Override
    public void onPause()
    {
        // Removing the receiver here matches its registration in onResume, so broadcasts sent
        // while paused are not handled.
        super.onPause();
        Log.i(TAG, "onPause");
        //Remove listener receiver catch message
        mymodel_broadcast.remove_broadcast(mAct, broadcast_name, mMessageReceiver);
    }

    @Override
    public void onBackPressed()
    {
        BackDirective();
    }

    /**
     * Only empties the pad before moving back; unlike the other signature screen, no preferences
     * are reset.
     */
    public void BackDirective(){
        /* Clear le sigrature pad */
        mSignaturePad.clear();
        MainApp.service.activityBack(mAct, 1);

    }

}
