/*
 * Scans barcodes with a camera scanner and sends each decoded text, together with template
 * settings, to scancalc.calc_scan. It then acts on the returned JSON: it goes back, opens a single
 * matching chassis record, offers a list of matching chassis, or shows a warning dialog. loadtpl
 * fills the template fields and the current session id from preferences and
 * MainApp.result_recursive_json on every onResume. Shared state flows through the static
 * return_object, a single reused alertController, and the preferences "scan_result" and
 * "ObjectTmp" plus the table name. The broadcast receiver is registered in onResume and removed in
 * onPause and BackDirective.
 */
package com.belvotor.gui.scan;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import cn.bingoogolapple.alertcontroller.BGAAlertAction;
import cn.bingoogolapple.alertcontroller.BGAAlertController;

import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.budiyev.android.codescanner.DecodeCallback;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.belvotor.R;
import com.belvotor.app.GenericActivity;
import com.belvotor.app.MainApp;
import com.belvotor.mymodelsqlite.mymodel_broadcast;
import com.belvotor.mymodelsqlite.mymodel_extra;
import com.belvotor.mymodelsqlite.mymodel_hardware;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_locale;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_push_receive;
import com.belvotor.mymodelsqlite.mymodel_sound;
import com.belvotor.mymodelsqlite.mymodel_sqlite;
import com.belvotor.mymodelsqlite.mymodel_tree;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen that pairs a code scanner with the dialogs and navigation that follow a scan. The
 * template-driven fields must be loaded by loadtpl before a decode result can be matched against
 * the right table.
 */
public class ScanActivity extends GenericActivity {
    /**
     * Created in onCreate and used by onResume, onPause and the tap listener, so onCreate must run
     * before any of them.
     */
    CodeScanner mCodeScanner;
    String lg_user = "";
    Activity mAct = this;
    Context mContext = this;
    /**
     * Static and public, so it outlives the activity instance. The decode callback assigns it, and
     * the Runnable posted to the UI thread reads it back.
     */
    public static JSONObject return_object = new JSONObject();
    String TAG = "scanme";
    /**
     * Name shared by create_broadcast and remove_broadcast; both calls must use the same name and
     * receiver for the unregister to match.
     */
    String broadcast_name = "generic_act";
    String get_id_page = "";
    String title_page = "";
    /**
     * These four values stay empty strings until loadtpl copies them from the template JSON.
     * tpl_table_name also builds the preference keys "ObjectTmp" plus the table name and
     * "id_selected_" plus the table name.
     */
    String tpl_table_name = "";
    String tpl_table_name_register = "";
    String tpl_key_test = "";
    String tpl_pref_key_name = "";
    /**
     * Read from the "id_selected_SESSION" preference in loadtpl and passed unchanged to calc_scan.
     */
    String current_id_session = "";
    /**
     * The only dialog slot. create_modale2 and create_modaleYesNo each cancel and null it before
     * building a new one, so at most one of their dialogs is tracked at a time.
     */
    BGAAlertController alertController = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_activity);
        mAct = this;
        mContext = this;
        CodeScannerView scannerView = findViewById(R.id.scanner_view);
        // Binds the scanner to the layout's CodeScannerView; every later preview, callback and
        // release call goes through this instance.
        mCodeScanner = new CodeScanner(mAct, scannerView);
        // The scanner's current formats are only read here to be logged.
        List<BarcodeFormat> formats = mCodeScanner.getFormats();
        Log.i(TAG,"formats " + formats);
        // Stub list: it ignores additions and is never passed to the scanner
        formats = new List<BarcodeFormat>() {
            @Override
            public boolean add(BarcodeFormat barcodeFormat) {
                return false;
            }

            @Override
            public boolean addAll(Collection<? extends BarcodeFormat> collection) {
                return false;
            }

            @Override
            public boolean addAll(int i, Collection<? extends BarcodeFormat> collection) {
                return false;
            }

            @Override
            public void clear() {

            }

            @Override
            public boolean contains(Object o) {
                return false;
            }

            @Override
            public boolean containsAll(Collection<?> collection) {
                return false;
            }

            @Override
            public BarcodeFormat get(int i) {
                return null;
            }

            @Override
            public int indexOf(Object o) {
                return 0;
            }

            @Override
            public boolean isEmpty() {
                return false;
            }

            @Override
            public Iterator<BarcodeFormat> iterator() {
                return null;
            }

            @Override
            public int lastIndexOf(Object o) {
                return 0;
            }

            @Override
            public ListIterator<BarcodeFormat> listIterator() {
                return null;
            }

            @Override
            public ListIterator<BarcodeFormat> listIterator(int i) {
                return null;
            }

            @Override
            public BarcodeFormat remove(int i) {
                return null;
            }

            @Override
            public boolean remove(Object o) {
                return false;
            }

            @Override
            public boolean removeAll(Collection<?> collection) {
                return false;
            }

            @Override
            public boolean retainAll(Collection<?> collection) {
                return false;
            }

            @Override
            public BarcodeFormat set(int i, BarcodeFormat barcodeFormat) {
                return null;
            }

            @Override
            public int size() {
                return 0;
            }

            @Override
            public List<BarcodeFormat> subList(int i, int i1) {
                return Collections.emptyList();
            }

            @Override
            public Object[] toArray() {
                return new Object[0];
            }

            @Override
            public <T> T[] toArray(T[] ts) {
                return null;
            }

            @Override
            public void add(int i, BarcodeFormat barcodeFormat) {

            }
        };
        formats.add(BarcodeFormat.CODABAR);
        formats.add(BarcodeFormat.CODE_39);
        // Autofocus is set before the first startPreview, so the initial preview already uses it.
        mCodeScanner.setAutoFocusEnabled(true);
        mCodeScanner.startPreview();
        // The scan calculation runs inside the callback itself. Only the sound, dialog and
        // navigation work is posted with runOnUiThread, because those touch views and the
        // activity.
        mCodeScanner.setDecodeCallback(new DecodeCallback() {
            @Override
            public void onDecoded(final Result result) {
                Log.i(TAG,"DEBUT SCAN " + result.getText());
                String tmp_value = result.getText();
                // Passes the raw decoded text with the template table, session id, preference key
                // name and key test. The JSON result is stored in the static field so the posted
                // Runnable can read it.
                return_object = scancalc.calc_scan(mAct,mAct, tmp_value, tpl_table_name, current_id_session, tpl_pref_key_name, tpl_key_test);
                Log.i("scan","FIN SCAN");

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG,"return_object scan : " + return_object);
                        String return_msg = mymodel_json.StrIsInObj(return_object,"msg");
                        String return_action = mymodel_json.StrIsInObj(return_object,"action");
                        String return_mode = mymodel_json.StrIsInObj(return_object,"mode");
                        String return_mode_excel = mymodel_json.StrIsInObj(return_object,"mode_excel");
                        // data_found arrives as a string inside the result and is parsed into a
                        // JSONArray here. Its entries are the candidate chassis objects later used
                        // by switch_to_chassis.
                        JSONArray data_found = mymodel_json.StrToArray(mymodel_json.StrIsInObj(return_object,"data_found"));
                        int count_found = mymodel_json.IntIsInObj(return_object,"count_found");
                        String found_in_db = mymodel_json.StrIsInObj(return_object,"found_in_db");

                        Log.i(TAG,"return_msg scan : " + return_msg);
                        Log.i(TAG,"return_action scan x1 : " + return_action);
                        Log.i(TAG,"return_mode : " + return_mode);
                        Log.i(TAG,"return_mode_excel : " + return_mode_excel);
                        Log.i(TAG,"found_in_db : " + found_in_db);


                        // The "classic" shortcut applies only when mode_excel is not "true" and
                        // nothing was found. Example: mode_excel "false", count_found 0, mode
                        // "classic" gives action_mode "classic", so the ok sound plays, backBroad
                        // runs and the callback ends. With count_found 3, action_mode stays "" and
                        // the shortcut is skipped even if mode is "classic".
                        String action_mode = "";
                        if (!return_mode_excel.equals("true")) {
                            if (count_found > 0) {
                                action_mode = "";
                            } else {
                                action_mode = return_mode;
                            }

                            if (action_mode.equals("classic")) {
                                mymodel_sound.playsound(mAct, "ok");
                                scancalc.backBroad(mAct);
                                return;
                            }
                        }
                        // Only when found_in_db is "false" does count_found choose a path. With 1
                        // it opens the first entry, with more than 1 it shows a choice list, with
                        // 0 it plays the ko sound and shows the toolbar warning. Each of these
                        // returns early. A negative count falls through to the return_action
                        // checks below.
                        if (found_in_db.equals("false")) {
                            Log.i(TAG,"found_in_db false return_action scan : " + return_action);
                            Log.i(TAG,"found_in_db false count_found scan : " + count_found);
                            // Played before count_found is examined, so the count 0 path plays
                            // "ok" and then "ko".
                            mymodel_sound.playsound(mAct, "ok");
                            if (count_found >= 1) {
                                if (count_found == 1) {
                                    Log.i(TAG,"un seul resultat on switch dessus ");
                                    JSONObject button_obj = mymodel_json.ObjIsInArrayIndex(data_found, 0);
                                    Log.i(TAG,"button_obj pour un seul chassis : " + button_obj);
                                    switch_to_chassis(mAct, button_obj);
                                    return;
                                } else {
                                    if (count_found > 1) {
                                        Log.i(TAG,"si plus de un resultat alors on affiche liste");
                                        // The whole result must be saved before create_modale2
                                        // runs, because create_modale2 builds its buttons from the
                                        // "data_found" of this "scan_result" preference rather
                                        // than from its arguments.
                                        mymodel_pref.put_my_value_string_preference(mAct, "scan_result", "" + return_object);
                                        JSONObject button_object = new JSONObject();
                                        mymodel_json.PutStrInObj(button_object, "msg_title", "Attention");
                                        mymodel_json.PutStrInObj(button_object, "msg_text", "Plusieurs chassis se finissant de la même façon");
                                        mymodel_json.PutStrInObj(button_object, "_id_toolbar_bottom", "JoIdlFMO");
                                        create_modale2(mAct, BGAAlertController.AlertControllerStyle.Alert, button_object);
                                        return;
                                    }
                                }
                            } else {
                                Log.i(TAG,"si moins de 1 chassis ou 1 chassis");
                                if (count_found == 0) {
                                    Log.i(TAG,"pas de resultat trouve donc lance modale avec oui je garde quand meme valeur ean ou non je la supprime puis retour au formulaire ");
                                    mymodel_sound.playsound(mAct, "ko");
                                    launch_modale();
                                    return;
                                }

                            }

                        }

                        // The three action checks are independent ifs. Because they compare
                        // against different literal values, at most one of them matches a given
                        // result.
                        if (return_action.equals("stop")){
                            Log.i("scan","arret car erreur");
                            mymodel_sound.playsound(mAct, "ko");
                            // Restarts this screen with its own launch intent: finish, then
                            // startActivity. Any failure is only printed.
                            try {
                                Intent intent = getIntent();
                                finish();
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (return_action.equals("back")){
                            Log.i("scan","passe dans back");
                            mymodel_sound.playsound(mAct, "ok");
                            scancalc.backBroad(mAct);
                        }
                        if (return_action.equals("back_edit")){
                            Log.i("scan","passe dans back_edit");
                            // The server-side message becomes the dialog title. The OK button of
                            // that dialog calls backBroad, so the back step here waits for the
                            // user.
                            create_modaleYesNo(mAct,return_msg,BGAAlertController.AlertControllerStyle.Alert);
                            mymodel_sound.playsound(mAct, "ok");

                        }



                    }
                });


            }
        });
        // Tapping the scanner view starts the preview again, for example after a decode has paused
        // it.
        scannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCodeScanner.startPreview();
            }
        });
    }



/**
 * Loads the row with id "JoIdlFMO" from the SQLite table TOOLBAR and uses its "text_fr" as the
 * message for any locale. Only the title switches, to "Warning" when the user language is "en".
 * The dialog is built by mymodel_push_receive.create_modale, not by this class, so the
 * alertController field is not touched.
 */
public void launch_modale(){
    JSONObject data_toolbar = mymodel_sqlite.get_tbl_sqlite(mAct,"TOOLBAR","id","JoIdlFMO","","");
    JSONObject button_object = new JSONObject();
    String mText = mymodel_json.StrIsInObj(data_toolbar, "text_fr");
    String mAttention = "Attention";
    if (mymodel_locale.get_lg_user(mAct).equals("en")){
        mAttention = "Warning";
    }

    mymodel_json.PutStrInObj(button_object, "msg_title", mAttention);
    mymodel_json.PutStrInObj(button_object, "msg_text", mText);
    mymodel_json.PutStrInObj(button_object, "_id_toolbar_bottom", "JoIdlFMO");
    mymodel_push_receive.create_modale(mAct ,BGAAlertController.AlertControllerStyle.Alert,button_object);
}



    /**
     * Builds the choice dialog for several matching chassis. It gives up quietly when the title or
     * text is empty, or when the "inbackground" preference is true. Of the passed object only
     * msg_title and msg_text shape the dialog; _id_toolbar_bottom is only logged. The buttons come
     * from the stored "scan_result" preference.
     */
    public void create_modale2(final Activity mActR, BGAAlertController.AlertControllerStyle my_alert, final JSONObject button_object) {
        Log.d(TAG, "create_modale GCM");

        if (mActR == null) {
            Log.d(TAG, "arret creation modale car mActR est NULL !!");
        }

        String mTitle = mymodel_json.StrIsInObj(button_object, "msg_title");
        String mText = mymodel_json.StrIsInObj(button_object, "msg_text");
        String _id_toolbar_bottom = mymodel_json.StrIsInObj(button_object, "_id_toolbar_bottom");
        Log.d(TAG, "button_object => " + button_object);
        Log.d(TAG, "mTitle => " + mTitle);
        Log.d(TAG, "_id_toolbar_bottom x66 => " + _id_toolbar_bottom);
        lg_user = mymodel_locale.get_lg_user(mActR);
        if (mTitle.equals("")) {
            Log.d(TAG, "pas de mTitle pour modale => " + button_object);
            return;
        }
        Log.d(TAG, "mText pour modale => " + mText);
        if (mText.equals("")) {
            Log.d(TAG, "pas de mText pour modale => " + button_object);
            return;
        }
        if (mymodel_pref.get_my_value_boolean_preference(mActR, "inbackground")) {
            Log.e(TAG, "arrêt création modale car application en background");
            return;
        }

        final Activity mAct_final = mActR;
        String msg = "";

        msg = msg + mTitle;
        // Any earlier dialog is cancelled before a new one is built, so two scans in a row do not
        // stack dialogs.
        if (this.alertController != null) {
            this.alertController.cancel();
            this.alertController = null;
        }
        if (this.alertController == null) {
            try {
                this.alertController = new BGAAlertController(mAct_final, msg, mText, my_alert);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (this.alertController != null) {
            Log.d(TAG, "_id_toolbar_bottom ok bien renseigné => " + _id_toolbar_bottom);

            // Parses the "scan_result" preference string into an object, takes its "data_found"
            // string and parses that into an array. This is the same list the decode callback
            // saved just before the call.
            JSONArray my_array_scan_result = mymodel_json.StrToArray(mymodel_json.StrIsInObj(mymodel_json.StrToObject(mymodel_pref.get_my_value_string_preference(mActR, "scan_result")), "data_found"));
            Log.v(TAG,"modal MyResultBase : " + my_array_scan_result);
            int length_toolbar = mymodel_json.LengthJSonArray(my_array_scan_result);
            // With an empty list the method returns after the old dialog was cancelled and the new
            // one created, so nothing is shown.
            if (length_toolbar == 0) {
                Log.v(TAG, "length_toolbar est à 0 donc arrêt ");
                return;
            }
            // One button per candidate, labelled with its "nochassis" value. Example: three
            // entries produce three buttons, and tapping the second calls switch_to_chassis with
            // the second entry.
            for (int i=0;i<length_toolbar;i++){
                JSONObject data_toolbar = mymodel_json.ObjIsInArrayIndex(my_array_scan_result, i);
                Log.v(TAG, "Ajoute bouton "+i+" : " + data_toolbar);
                String my_button_name = mymodel_json.StrIsInObj(data_toolbar, "nochassis");
                // A final per-iteration copy, so each button's delegate keeps its own entry
                // instead of the last one in the loop.
                final JSONObject button_obj = data_toolbar;
                this.alertController.addAction(new BGAAlertAction(my_button_name, BGAAlertAction.AlertActionStyle.Default, new BGAAlertAction.Delegate() {
                    @Override
                    public void onClick() {
                        switch_to_chassis(mActR,button_obj);
                    }
                }));
            }


            if (this.alertController != null) {
                try {
                    // setCancelable and show are wrapped separately, so a failure in the first
                    // does not stop the attempt to show the dialog.
                    this.alertController.setCancelable(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    this.alertController.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Log.d(TAG, "alertController est null ! ");
            }
        }
    }



    /**
     * Shows a dialog with a single OK button whose title is the given message and whose text is a
     * fixed notice about redirection to the edit form, in French or English by the user language.
     * It uses the same guards as create_modale2: empty title or text, or the "inbackground"
     * preference, stops it. Tapping OK cancels the dialog and calls backBroad with the given
     * activity.
     */
    public void create_modaleYesNo(final Activity mActR, String msg, BGAAlertController.AlertControllerStyle my_alert) {
        Log.d(TAG, "create_modaleYesNo GCM");

        if (mActR == null) {
            Log.d(TAG, "arrêt creation modale car mActR est NULL !!");
        }
        JSONObject button_object = new JSONObject();
        String mAttention = "Vous allez être redirigé vers le formulaire en mode édition.";
        if (mymodel_locale.get_lg_user(mAct).equals("en")){
            mAttention = "You will be redirected to the form in edit mode.";
        }
        mymodel_json.PutStrInObj(button_object, "msg_title", msg);
        mymodel_json.PutStrInObj(button_object, "msg_text", mAttention);

        String mTitle = mymodel_json.StrIsInObj(button_object, "msg_title");
        String mText = mymodel_json.StrIsInObj(button_object, "msg_text");
        String _id_toolbar_bottom = mymodel_json.StrIsInObj(button_object, "_id_toolbar_bottom");
        Log.d(TAG, "button_object => " + button_object);
        Log.d(TAG, "mTitle => " + mTitle);
        Log.d(TAG, "_id_toolbar_bottom x66 => " + _id_toolbar_bottom);
        if (lg_user == null) {
            lg_user = mymodel_locale.get_lg_user(mActR);
        }
        if (mTitle.equals("")) {
            Log.d(TAG, "pas de mTitle pour modale => " + button_object);
            return;
        }
        Log.d(TAG, "mText pour modale => " + mText);
        if (mText.equals("")) {
            Log.d(TAG, "pas de mText pour modale => " + button_object);
            return;
        }
        if (mymodel_pref.get_my_value_boolean_preference(mActR, "inbackground")) {
            Log.e(TAG, "arrêt création modale car application en background");
            return;
        }

        final Activity mAct_final = mActR;
        String msgx = "";

        msgx = msgx + mTitle;
        // Cancels any dialog already held, including one opened by create_modale2, before
        // replacing it.
        if (this.alertController != null) {
            this.alertController.cancel();
            this.alertController = null;
        }
        if (this.alertController == null) {
            try {
                this.alertController = new BGAAlertController(mAct_final, msgx, mText, my_alert);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (this.alertController != null) {
            Log.d(TAG, "_id_toolbar_bottom ok bien renseigné => " + _id_toolbar_bottom);


                Log.v(TAG, "Ajoute bouton ");
                String my_button_name = "OK";
                this.alertController.addAction(new BGAAlertAction(my_button_name, BGAAlertAction.AlertActionStyle.Default, new BGAAlertAction.Delegate() {
                    @Override
                    public void onClick() {
                        alertController.cancel();
                        scancalc.backBroad(mActR);
                    }
                }));


            if (this.alertController != null) {
                try {
                    this.alertController.setCancelable(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    this.alertController.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Log.d(TAG, "alertController est null ! ");
            }
        }
    }



    /**
     * Copies a chosen chassis into the pending form data and leaves the scanner. It reads "id" and
     * "nochassis" from the entry, loads the full CHASSIS row by that id and edits the temporary
     * form object. Example with tpl_table_name "FORM": the object under "ObjectTmpFORM" gets the
     * scanned nochassis, loses "_id_model" and is merged with the stored row. The id is then saved
     * under "id_selected_FORM".
     */
    public void switch_to_chassis(final Activity mActR, JSONObject button_obj){
        Log.v(TAG, "click bouton  : " + button_obj);
        Log.i(TAG, "Active BackDirectivePutVin btn");
        String nochassis_exist = mymodel_json.StrIsInObj(button_obj, "nochassis");
        String id_exist = mymodel_json.StrIsInObj(button_obj, "id");
        Log.v(TAG, "id_exist : " + id_exist);
        JSONObject data_chassis_exist = mymodel_sqlite.get_tbl_sqlite(mActR, "CHASSIS", "id", id_exist, "", "");
        Log.v(TAG, "data_chassis_exist  : " + data_chassis_exist);
        String scan_exist = mymodel_json.StrIsInObj(data_chassis_exist,"_is_scan");
        JSONObject ResultFile = mymodel_pref.get_my_value_object_preference(mActR, "ObjectTmp"+tpl_table_name);
        ResultFile = mymodel_json.PutStrInObj(ResultFile, "nochassis", nochassis_exist);
        Log.v(TAG, "ResultFile avant avec id model  : " + ResultFile);
        ResultFile = mymodel_json.removeinobj(ResultFile,"_id_model");
        Log.v(TAG, "ResultFile sans id model  : " + ResultFile);
        String test_modele_libre = mymodel_json.StrIsInObj(data_chassis_exist, "modeleslibre");
        Log.v(TAG, "test_modele_libre ?  : " + test_modele_libre);
        // Only when the stored chassis has a non-empty "modeleslibre" is "_id_modeles" also
        // removed from the temporary object before the merge.
        if (!test_modele_libre.equals("")){
            Log.v(TAG, "test_modele_libre present dans existant donc supprime valeur de id model dans temporaire");
            ResultFile = mymodel_json.removeinobj(ResultFile,"_id_modeles");
            Log.v(TAG, "ResultFile sans id_modele devient : " + ResultFile);
        }
        mymodel_pref.put_my_value_string_preference(mActR, "ObjectTmp"+tpl_table_name, ResultFile.toString());
            Log.v(TAG, "mélange des deux versions");
        // The stored row is passed first and the temporary object second to merge_two_json. The
        // merged object replaces the preference value written just above.
        ResultFile = mymodel_json.merge_two_json(data_chassis_exist,ResultFile);
        Log.v(TAG, "résultat : " + ResultFile);
        mymodel_pref.put_my_value_string_preference(mActR, "ObjectTmp"+tpl_table_name, ResultFile.toString());
        String pref_key_name = "id_selected_"+tpl_table_name;
        Log.v(TAG, "x1 -  pref_key_name : " + pref_key_name);

        // The selected id is saved before the scan check below, so it is stored whether or not the
        // chassis was already scanned.
        mymodel_pref.put_my_value_string_preference(mActR, pref_key_name, id_exist);


        // An empty "_is_scan" means the row was not scanned before, so the screen goes back at
        // once. Otherwise a dialog reports it as already scanned, and its OK button triggers
        // backBroad.
        if (scan_exist.equals("")) {
            MainApp.service.activityBack(mActR, 1);
            mActR.finish();
        }else{
            create_modaleYesNo(mActR, "Chassis déjà scanné", BGAAlertController.AlertControllerStyle.Alert);
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        mymodel_broadcast.create_broadcast(mAct, broadcast_name, mMessageReceiver);
        loadtpl();
        mCodeScanner.startPreview();
    }

    @Override
    public void onPause() {
        mCodeScanner.releaseResources();
        mymodel_broadcast.remove_broadcast(mAct, broadcast_name, mMessageReceiver);
        super.onPause();
    }


    /**
     * Reads the page id and session id from preferences, loads the page with mymodel_tree.LoadPage
     * and then reads MainApp.result_recursive_json. "data.t" is the template id looked up under
     * "tpl", and that template supplies the table name, register table name, key test and
     * preference key name.
     */
    public void loadtpl() {
        get_id_page = mymodel_pref.get_my_value_string_preference(mContext, "id_page");
        current_id_session = mymodel_pref.get_my_value_string_preference(mContext, "id_selected_SESSION");

        Log.d(TAG, "get_id_page : " + get_id_page);
        mymodel_tree.LoadPage(mContext, get_id_page);
        JSONObject d_page = mymodel_json.ObjIsInObj(MainApp.result_recursive_json, "data");
        Log.d(TAG, "DataPage result_recursive_json => " + d_page);
        title_page = mymodel_json.StrIsInObj(d_page, "title_fr");
        String id_tpl = mymodel_json.StrIsInObj(d_page, "t");
        Log.d(TAG, "id_tpl => " + id_tpl);
        Log.d(TAG, "title_page => " + title_page);
        get_id_page = mymodel_pref.get_my_value_string_preference(mContext, "id_page");


        // Looks up the template by id inside the "tpl" object of the same loaded JSON that
        // supplied the page data.
        JSONObject tpl_json = mymodel_json.ObjIsInObj(mymodel_json.ObjIsInObj(MainApp.result_recursive_json, "tpl"), id_tpl);
        Log.d(TAG, "ok trouve donnée du tpl => " + tpl_json);
        tpl_table_name = mymodel_json.StrIsInObj(tpl_json, "table_name");
        tpl_table_name_register = mymodel_json.StrIsInObj(tpl_json, "table_name_register");
        tpl_key_test = mymodel_json.StrIsInObj(tpl_json, "key_test");
        tpl_pref_key_name = mymodel_json.StrIsInObj(tpl_json, "pref_key_name");
        Log.d(TAG, "tpl_table_name => " + tpl_table_name);
        Log.d(TAG, "tpl_table_name_register => " + tpl_table_name_register);
        Log.d(TAG, "tpl_key_test => " + tpl_key_test);
    }
    @Override
    public void onBackPressed() {
        BackDirective();
    }

    /**
     * Removes the receiver first so no late broadcast reaches a finishing activity, then reports
     * the back step to MainApp.service and finishes.
     */
    public void BackDirective() {
        mymodel_broadcast.remove_broadcast(mAct, broadcast_name, mMessageReceiver);
        MainApp.service.activityBack(mAct, 1);
        finish();
    }

    /**
     * Turns the screen on for every broadcast it receives. It then acts only when the extras hold
     * a "button_object_str" JSON whose "function_name" is "BackDirectiveClearVin" or
     * "BackDirective". Null extras and any other name are ignored.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG,"RECEPTION OK BroadcastReceiver genericform");
            mymodel_hardware.ScreenOn(mAct);
            Bundle extras = intent.getExtras();
            if (extras != null) {

                JSONObject button_obj = mymodel_extra.GetExtraJson("button_object_str", extras);
                String function_name = mymodel_json.StrIsInObj(button_obj, "function_name");

                // Cleans the temporary form object, blanks its "nochassis" and saves it under the
                // same key before leaving. The form then reopens without the scanned value.
                if (function_name.equals("BackDirectiveClearVin")) {
                    Log.i(TAG, "Active BackDirectiveClearVin btn");
                    String key_store = "ObjectTmp"+tpl_table_name;
                    JSONObject ResultFile = mymodel_json.clean_object2(mymodel_pref.get_my_value_object_preference(mAct, key_store));
                    mymodel_json.PutStrInObj(ResultFile, "nochassis", "");
                    Log.i(TAG, "ResultFile devient : " + ResultFile);
                    Log.i(TAG, "key_store : " + key_store);

                    mymodel_pref.put_my_value_string_preference(mAct, key_store, ResultFile.toString());
                    BackDirective();
                }

                if (function_name.equals("BackDirective")) {
                    Log.i(TAG, "Active BackDirective btn");
                    BackDirective();
                }

            }
        }

    };



}
