/*
 * Shows a login screen, checks the entered credentials against a remote server, stores the
 * returned user row in a local SQLite LOGIN table and registers the device before opening the sync
 * screen. A click on the button, or a broadcast whose function_name is "RecordMeAndGoToActivity",
 * runs connectme, which validates both fields and hands a JSON payload to connectRemote.
 * connectRemote posts the credentials with Ion. On a success code it replaces and re-reads the
 * LOGIN row, saves id_login and calls RegIdAdd, whose id_hardware reply leads to
 * SyncSqliteActivity. The static pref_id_user decides in SwitchActivity whether to skip straight
 * to HomeActivity, and the back key clears saved preferences and returns to the sync screen.
 */
package com.belvotor.gui.loginSqlite;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.belvotor.R;
import com.belvotor.app.GenericActivity;
import com.belvotor.app.MainApp;
import com.belvotor.gui.home.HomeActivity;
import com.belvotor.gui.sync_sqlite.SyncSqliteActivity;
import com.belvotor.mymodelsqlite.mymodel_broadcast;
import com.belvotor.mymodelsqlite.mymodel_extra;
import com.belvotor.mymodelsqlite.mymodel_hardware;
import com.belvotor.mymodelsqlite.mymodel_image;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_locale;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_screenshot;
import com.belvotor.mymodelsqlite.mymodel_sqlite;
import com.belvotor.mymodelsqlite.mymodel_toast;
import com.belvotor.mymodelsqlite.mymodel_tool;
import com.belvotor.mymodelsqlite.mymodel_tpl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen activity that reacts to its own button and to template-driven broadcasts received
 * under broadcast_name; it leaves either for HomeActivity (already logged in) or for
 * SyncSqliteActivity (after login or on back).
 */
public class LoginSqliteActivity extends GenericActivity implements View.OnClickListener {

    private static String TAG = "LoginSqliteActivity";
    Button button;
    Context context;
    String regid;

    // widgets du layout login
    private TextView textnotif;
    private EditText usernameEditText;
    private EditText pwdEditText;
    ImageView logo_connect;
    /**
     * Static, so it holds the last id read by any instance; onCreate refreshes it from
     * mymodel_hardware on each creation.
     */
    public static String androidId = "";

    Context mContext;
    Activity mAct;

    /**
     * The same name is passed to create_broadcast in onResume and remove_broadcast in onPause, so
     * the two calls pair up on one receiver registration.
     */
    String broadcast_name = "generic_act";

    public String nextActivity = "";
    public int code_connect=0;

    /**
     * Static template page id, set in onCreate and later passed to TplLoad by refresh_view.
     */
    public static String get_id_page="";

    /**
     * Static and shared across instances; SwitchActivity treats any non-empty value as a logged-in
     * user. Only refresh_view assigns it, so before the first refresh it keeps whatever an earlier
     * instance left, or "" on a fresh process.
     */
    public static String pref_id_user = "";

    public static JSONObject LoginFound = new JSONObject();


    /**
     * HANDLING BROADCAST
     */

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

        // Handles one template action per broadcast. The checks below are separate ifs, not
        // else-ifs, so a single message can, for example, take a screenshot and also show a toast.
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG,"RECEPTION BroadcastReceiver START HOME 1");
            // Wakes the screen before any other handling, so even a broadcast without extras turns
            // it on.
            mymodel_hardware.ScreenOn(mAct);

            String function_name="";
            Bundle bundle = intent.getExtras();
            if (bundle!=null){
                // The action description travels as a JSON string under the extra
                // "button_object_str"; function_name selects which of the blocks below run.
                JSONObject button_object = mymodel_extra.GetExtraJson("button_object_str", bundle);
                function_name = mymodel_json.StrIsInObj(button_object,"function_name");
                Log.i(TAG,"reception button_object "+button_object);

                // si function_name = take_screenshot
                if(function_name.equals("take_screenshot")){
                    mymodel_screenshot.take_screenshot(mAct);
                }

                // The toast does not depend on function_name; any message with a non-empty
                // text_for_toast shows it alongside its action.
                String text_for_toast = mymodel_json.StrIsInObj(button_object,"text_for_toast");
                if(!text_for_toast.equals("")){
                    mymodel_toast.make_toast(mAct,text_for_toast);
                }

                // Record Me et Go To Activity
                if(function_name.equals("RecordMeAndGoToActivity")){
                    // Uses whatever the two fields hold at that moment, so a preceding
                    // CalcFormAndChangeValueOther broadcast can fill them before this login is
                    // triggered.
                    connectme();
                }

                // CalcFormAndChangeValueOther
                if(function_name.equals("CalcFormAndChangeValueOther")){
                    Log.i(TAG,"Active CalcFormAndChangeValueOther");
                    // Only the keys "login" and "pwd" are recognised; any other change_key leaves
                    // both fields untouched.
                    String change_key = mymodel_json.StrIsInObj(button_object,"change_key");
                    String change_value = mymodel_json.StrIsInObj(button_object,"change_value");
                    if(change_key.equals("login")){
                        usernameEditText.setText(change_value);
                    }
                    if(change_key.equals("pwd")){
                        pwdEditText.setText(change_value);
                    }
                }

                if(function_name.equals("refresh_view")){
                    // refresh_view also clears both fields and may leave the screen if
                    // pref_id_user is now set.
                    refresh_view();
                }

                if(function_name.equals("GoToActivityDirective")){

                    if(button_object!=null) {
                        String id_page = mymodel_json.StrIsInObj(button_object, "_id_page");
                        Log.i(TAG, "button_object ok donc redirection");

                        Log.i(TAG, "id_page ok : " + id_page);
                        // An empty id_page is only logged; nothing is navigated.
                        if (id_page.equals("")) {
                            Log.e(TAG, "id_page est vide");
                        } else {
                            // "{{back}}" is deliberately not forwarded, so a back directive does
                            // nothing here. Any other page id passes the whole button_object to
                            // data_tpl_to_intent, which builds the navigation from it.
                            if (!id_page.equals("{{back}}")) {
                                Log.i(TAG, "id page ok pour ce bouton donc redirection ");
                                mymodel_tpl.data_tpl_to_intent(mAct,button_object);
                            }
                        }
                    }
                    else{
                        Log.v(TAG,"button_object est NULL");
                    }

                }


            } // bundle extra
            else {
                Log.v(TAG, "extras NULL ;p");
            }
        }

    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate LOGIN");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        // Must be set before onResume, because refresh_view passes it to TplLoad on every resume.
        get_id_page = "IQgEqB6g";

        // init variables
        mAct=this;
        context = getApplicationContext();

        // This id_user from "MyPreferences" is only logged; the decision to skip to Home uses
        // pref_id_user, which comes from MainApp.key_id_login_pref.
        SharedPreferences prefs = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        String id_user = prefs.getString("id_user", null);
        if(id_user==null){
            Log.d(TAG, "utilisateur non connecté ");
        }
        else{
            Log.d(TAG, "utilisateur connecté "+id_user);

        }

        // Records this screen as the saved activity. Restart removes this value and a successful
        // login overwrites it with "".
        mymodel_pref.put_my_value_string_preference(context,"saved_name_activity","LoginSqlite");

        Log.d(TAG, "DemoActivity onCreate()");
        // initialisation de toutes les valeurs
        androidId = mymodel_hardware.getAndroidId(mAct);

        nextActivity = "";

        // Assign views
        usernameEditText = (EditText) findViewById(R.id.Login);
        pwdEditText = (EditText) findViewById(R.id.Pwd);
        logo_connect=(ImageView) findViewById(R.id.logo_connect);
        button = (Button) findViewById(R.id.ButtonSendFeedback);
        textnotif = (TextView) findViewById(R.id.Textnotif);
        // The activity itself is the listener, so a click goes through onClick to connectme.
        button.setOnClickListener(this);

        // At this point pref_id_user has not yet been read by this instance, so the check relies
        // on the static value left from earlier. On a fresh process it is "" and the screen stays.
        SwitchActivity();



    }


    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d(TAG, "onRestart()");
    }

    @Override
    public void onPause(){
        super.onPause();
        Log.i(TAG, "onPause");
        // on desactive le brodcast generic activity
        mymodel_broadcast.remove_broadcast(mAct,broadcast_name,mMessageReceiver);
    }

    @Override
    protected void onStop(){
        super.onStop();
        Log.d(TAG, "onStop");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "OnResume LOGIN");
        // mContext is assigned only here, so refresh_view, Restart, connectRemote and RegIdAdd
        // must not run before the first onResume.
        mContext=this;
        // Registers the receiver before refresh_view applies the template, so broadcasts produced
        // while the template loads can be received.
        mymodel_broadcast.create_broadcast(mAct,broadcast_name,mMessageReceiver);
        refresh_view();

    }

    /**
     * Reloads the logo, re-reads the login preference, may jump to Home, clears both fields and
     * applies the page template. It runs on every resume and on a "refresh_view" broadcast.
     */
    private void refresh_view(){
        Log.d(TAG, "refresh LOGIN");
        mymodel_image.LoadGuiImageView(mAct,"splash_logo",logo_connect);
        pref_id_user = mymodel_pref.get_my_value_string_preference(mContext,MainApp.key_id_login_pref);
        // If this leads to Home, finish() has already been called, but the lines below still run
        // on the finishing activity.
        SwitchActivity();

        //on vide les champs
        usernameEditText.setText("");
        pwdEditText.setText("");
        // application du template
        mymodel_tpl.TplLoad(mAct,get_id_page,null);

    }


    // retour vers la synchronisation
    private void Restart(){
        // Clears the history and saved-activity preferences so the sync screen starts without
        // restoring a previous screen, then replaces this activity with SyncSqliteActivity.
        Log.d(TAG, "Erreur aucune donnée dans la table des LOGIN donc on tente de resynchroniser");
        mymodel_pref.remove_my_value_string_preference(mContext,"jsonObjectHistory");
        mymodel_pref.remove_my_value_string_preference(mContext,"saved_name_activity");
        startActivity(new Intent(this,SyncSqliteActivity.class));
        // finish() takes the login screen off the back stack, so back from the sync screen does
        // not return here.
        finish();
    }


    // on verifie si on peut aller vers home
    @Override
    public void onNewIntent(Intent intent){
        Log.d(TAG, "LOGIN onNewIntent =======> ");
        // Does not re-read the preference, so the check uses the pref_id_user value from the last
        // refresh_view.
        SwitchActivity();
    }


    private void SwitchActivity(){
        Log.d(TAG, "LOGIN SwitchActivity =======> ");
        // Any non-empty id counts as logged in. finish() keeps back from Home from returning to
        // this screen.
        if(!pref_id_user.equals("")){
            Log.d(TAG, "pref_id_user user ok "+pref_id_user+", je vais direct vers home");
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        }
        else{
            Log.d(TAG, "PAS pref_id_user, attente authentification ...");
        }
    }




    public void connectme() {
        Log.d(TAG, "ACTIVITE AUTHENTIFICATION click sur bouton soumettre");

        // Clears any previous help message so a successful attempt shows no stale text.
        textnotif.setText("");
        // The flags read 1 for an empty field and 0 for a filled one. A field holding only spaces
        // has length ≥ 1 and counts as filled.
        int error_login = 1;
        int error_pwd = 1;
        String login = "";
        String pwd = "";
        String help=this.getString(R.string.enter_login);
        String help_pwd=this.getString(R.string.enter_password);
        String help_login_pwd=this.getString(R.string.enter_login_pwd);

        if (usernameEditText.getText().toString().length()<1){
            error_login = 1;
            Log.d(TAG, "le champ identifiant est vide");
        }
        else{
            error_login=0;
            login = usernameEditText.getText().toString();
            Log.d(TAG, "le champ identifiant est pas vide "+login);
        }

        if (pwdEditText.getText().toString().length()<1){
            error_pwd=1;
            Log.d(TAG, "le champ mot de passe est vide");
        }
        else{
            pwd = pwdEditText.getText().toString();
            error_pwd=0;
            Log.d(TAG, "le champ mot de passe est pas vide");
        }

        // message d'aide selon le ou les champs vides
        if(error_login==0){
            help="";
        }

        if(error_pwd==0){
            help_pwd=help;
        }

        if(error_login==0 || error_pwd==0){
            help_login_pwd=help_pwd;
        }


        if (error_login==0 && error_pwd==0){
            Log.d(TAG, "login et mot de passe renseigné je passe à l'authentification => login  "+login);
            String app_version = "";
            int app_version_code = 0;

            // If the package lookup fails, the payload carries "" and 0 rather than stopping the
            // login.
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                app_version = pInfo.versionName;
                app_version_code = pInfo.versionCode;
            } catch (Exception e) {
                Log.d(TAG, "erreur get version / versio code => " + e.toString());
            }

            // Of these keys, connectRemote reads back only login and pwd. Version, locale and
            // regid are not part of the request it sends.
            JSONObject My_data_auth = new JSONObject();

            String lg = mymodel_locale.local_web(mContext);
            try {
                My_data_auth.put("app_version", app_version);
                My_data_auth.put("app_version", app_version);
                My_data_auth.put("app_version_code", app_version_code);
                My_data_auth.put("client_type", "android");
                My_data_auth.put("lg", lg);
                My_data_auth.put("login", login);
                My_data_auth.put("pwd", pwd);
                My_data_auth.put("regid", regid);

            } catch (JSONException e) {
                e.printStackTrace();
                Log.d(TAG, e.toString());
            }

            Log.d(TAG, "choix mode connexion");
            Log.d(TAG, "connexion en ligne car pas de base de donnée locale présente");
            // No local login path exists here; every attempt goes to the remote server.
            connectRemote(My_data_auth);

        } // si erreur = 0

        else {
            this.textnotif.setText(help_login_pwd);
        }
    } // connectme file auth


    @Override
    public void onClick(View v) {
        // Every click reaches connectme regardless of v, but only the send button is registered
        // with this listener.
        connectme();
    }


    /**
     * Sends the device description, tied to the id_login preference, to MainApp.url_regid_add. It
     * must run after connectRemote has stored id_login, which it reads back from preferences.
     */
    public void RegIdAdd(){
        Log.d(TAG, "RegIdAdd START");
        Log.d(TAG, "ConnectRemote START");

        String app_version = "";
        int app_version_code = 0;

        // recupration de la version de l'application
        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            app_version = pInfo.versionName;
            app_version_code=pInfo.versionCode;

        } catch (Exception e) {
            Log.e(TAG, "erreur get version / version code => "+e.toString());
        }

        String sdk, model, device, os_version, product, android_id;

        // The registration id is read from the "myregid" preference, not from the regid field.
        String regid_pref = mymodel_pref.get_my_value_string_preference(context, "myregid");
        model = Build.MODEL;
        device = Build.DEVICE;
        product = Build.PRODUCT;
        android_id = mymodel_hardware.getAndroidId(context);
        sdk = Build.VERSION.SDK_INT+"";
        os_version = Build.VERSION.RELEASE;

        String id_login = mymodel_pref.get_my_value_string_preference(context, "id_login");

        // start ION
        Log.e(TAG, "start ion");
        // Asynchronous multipart POST with caching disabled and MainApp.http_time_out as the
        // timeout; the outcome is handled only in the callback below, after RegIdAdd has returned.
        Ion.with(mContext)
                .load(MainApp.url_regid_add)
                .noCache()
                .setTimeout(MainApp.http_time_out)
                .setMultipartParameter("id_user", id_login)
                .setMultipartParameter("regid", regid_pref)
                .setMultipartParameter("model", model)
                .setMultipartParameter("device", device)
                .setMultipartParameter("SDK_INT", sdk)
                .setMultipartParameter("app_version", app_version)
                .setMultipartParameter("app_code", app_version_code + "")
                .setMultipartParameter("os_version", os_version)
                .setMultipartParameter("product", product)
                .setMultipartParameter("android_id", android_id)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        Log.d(TAG, "RESULT COMMAND send hardware => "+MainApp.url_regid_add);

                        // A null result covers both network and parse failures; the exception e is
                        // not inspected.
                        if (result != null){

                            Log.d(TAG, "RESULT est diff de null .... ");

                            JSONObject resultobj = null;
                            try {
                                // Converts the Gson object to org.json through its string form so
                                // getString can be used.
                                resultobj = new JSONObject(result.toString());
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            Log.d(TAG, "resultobj ? "+resultobj);
                            if(resultobj!=null){

                                String id_hardware = "";
                                try {
                                    // getString throws when the key is missing, leaving
                                    // id_hardware as "" and leading to the error toast below.
                                    id_hardware = resultobj.getString("id_hardware");
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                                Log.d(TAG, "id_hardware : "+id_hardware);

                                // A non-empty id_hardware is stored and the flow moves on to
                                // synchronisation; finish() keeps the login screen out of the back
                                // stack.
                                if(!id_hardware.equals("")){
                                // on le met dans la prefeence
                                mymodel_pref.put_my_value_string_preference(context, "id_hardware", id_hardware);

                                // succès on passe à la synchronisation
                                Intent intent_sync = new Intent(LoginSqliteActivity.this, SyncSqliteActivity.class);
                                startActivity(intent_sync);
                                finish();

                                }
                                else {
                                    // erreur enregistrement identification hardware
                                    Toast.makeText(getApplicationContext(),
                                            "Erreur enregistrement appareil veuillez contacter le support technique", Toast.LENGTH_LONG).show();
                                }

                            } // fin resultobj


                        }
                        else {
                            // pas de resultats
                            String err = "Echec connexion : "+MainApp.url_login+"\n Vérifiez votre connexion à internet";
                            Log.e(TAG, "RESULT est null .... "+err);
                            // On no response a short connection-failure toast is shown and the
                            // user stays on the login screen.
                            Toast toast = Toast.makeText(LoginSqliteActivity.this.mAct, err, Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }
                });

    }

    /**
     * Sends login, pwd and device details to MainApp.url_login. On a success code it rewrites the
     * user's LOGIN row, checks it by reading it back, stores id_login and then starts device
     * registration through RegIdAdd.
     */
    public void connectRemote(final JSONObject My_data_auth) {
        Log.d(TAG, "ConnectRemote START");
        String login = ""; String pwd = "";

        // If either key is missing, that value stays "" and is still sent.
        try {
            login = My_data_auth.getString("login");
            pwd = My_data_auth.getString("pwd");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String sdk, model, device, os_version, product, android_id;

        String regid_pref = mymodel_pref.get_my_value_string_preference(context, "myregid");
        model = Build.MODEL;
        device = Build.DEVICE;
        product = Build.PRODUCT;
        android_id = mymodel_hardware.getAndroidId(context);
        sdk = Build.VERSION.SDK_INT+"";
        os_version = Build.VERSION.RELEASE;

        String url_login = MainApp.url_login;

        Log.d(TAG, "url_login : "+ url_login+" => timeout : "+MainApp.http_time_out);

        // start ION
        Ion.with(mContext)
                .load(MainApp.url_login)
                .noCache()
                .setTimeout(MainApp.http_time_out)
                .setMultipartParameter("login", login)
                .setMultipartParameter("pwd", pwd)
                .setMultipartParameter("regid", regid_pref)
                .setMultipartParameter("model", model)
                .setMultipartParameter("device", device)
                .setMultipartParameter("SDK_INT", sdk)
                .setMultipartParameter("RELEASE", os_version)
                .setMultipartParameter("product", product)
                .setMultipartParameter("android_id", android_id)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {

                        Log.v(TAG, "RESULT COMMAND AUTHENTIFICATION => ");

                        if (result != null){

                            Log.v(TAG, "RESULT est diff de null .... ");

                            JSONObject resultobj = null;
                            try {
                                // If the reply cannot be turned into a JSONObject, the callback
                                // returns with no message to the user.
                                resultobj = new JSONObject(result.toString());
                                Log.v(TAG, "RESULT COMMAND => " + result.toString());
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                return;
                            }

                                String id_login = mymodel_json.StrIsInObj(resultobj, "id");
                                String Code = mymodel_json.StrIsInObj(resultobj, "Code");

                                Log.v(TAG, "id_login  => " + id_login);
                                Log.v(TAG, "code  => " + Code);

                                // An id equal to the text "null" is treated as bad credentials,
                                // before Code is looked at.
                                if (id_login.equals("null")) {
                                    Toast.makeText(LoginSqliteActivity.this.mAct, "Mauvais identifiant ou mot de passe", Toast.LENGTH_SHORT).show();
                                }
                                else {

                                    // Only Code "22" or "23" counts as success; any other code
                                    // gives the same bad-credentials toast.
                                    if (Code.equals("22") || Code.equals("23")) {

                                        // on va voir si la table LOGIN existe sinon on la crée
                                        if (!mymodel_sqlite.check_tbl_exist(mContext, "LOGIN")) {
                                            // la la table n'existe pas donc on la crée
                                            Log.v(TAG, "table login existe pas donc creation");
                                            // Creates LOGIN when it is missing, so the delete,
                                            // insert and read below have a table to act on.
                                            mymodel_tool.check_table_sqlite(mContext, "LOGIN");
                                        } else {
                                            Log.v(TAG, "table login existe");
                                        }

                                        // données utilisateur à enregistrer dans la base de données
                                        JSONObject LOGIN_data = mymodel_json.ObjIsInObj(resultobj, "data_user");

                                        Log.v(TAG, "LOGIN_data  => " + LOGIN_data);

                                        // The user data is passed through check_object against the
                                        // LOGIN table before insertion; the uncleaned LOGIN_data
                                        // is still used below to read the expected id.
                                        JSONObject LOGIN_data_clean = mymodel_json.check_object(mContext, "LOGIN", LOGIN_data);

                                        Log.d(TAG, "LOGIN_data_clean => " + LOGIN_data_clean);

                                        // on supprime ce login avant de l'inserer
                                        mymodel_sqlite.delete_sqlite(mContext, "LOGIN", id_login);

                                        JSONObject return_insert = mymodel_sqlite.insert_into_sqlite(mContext, "LOGIN", LOGIN_data_clean);

                                        Log.d(TAG, "return_insert => " + return_insert);

                                        String id_login_received = mymodel_json.StrIsInObj(LOGIN_data, "id");
                                        Log.d(TAG, "id_login_received => " + id_login_received);

                                        // verification que l'insertion s'est bien passée
                                        JSONObject login_inserted = mymodel_sqlite.get_tbl_sqlite(mContext, "LOGIN", "id", id_login_received, "", "");
                                        String id_login_inserted = mymodel_json.StrIsInObj(login_inserted, "id");

                                        if (id_login_inserted.equals(id_login_received)) {

                                            Log.d(TAG, "insertion réussie utilisateur");
                                            // Clears the navigation history and the saved activity
                                            // so the next screens start fresh after a new login.
                                            mymodel_pref.remove_my_value_object_preference(context, "jsonObjectHistory");
                                            mymodel_pref.put_my_value_string_preference(mContext, "saved_name_activity", "");

                                            // Must be saved before RegIdAdd, which reads id_login
                                            // from preferences to build its request.
                                            mymodel_pref.put_my_value_string_preference(context, "id_login", id_login);

                                            //identification de la machine
                                            RegIdAdd();
                                        }
                                        else {
                                            Log.e(TAG, "insertion echec utilisateur");
                                            // The row could not be confirmed, so no id_login is
                                            // saved and no device registration starts.
                                            mymodel_toast.make_toast(mContext, "Echec base de donnée pour login");
                                        }

                                    }
                                    else {
                                        Toast.makeText(LoginSqliteActivity.this.mAct, "Mauvais identifiant ou mot de passe", Toast.LENGTH_SHORT).show();
                                    }
                                }

                        }
                        else {
                            // pas de resultats
                            String err = "Echec connexion : "+MainApp.url_login+"\n Vérifiez votre connexion à internet";

                            // Unlike RegIdAdd, a failed login request is only logged; the user
                            // sees no message.
                            Log.e(TAG, "RESULT est null .... "+err);

                        }
                    }
                });

    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "DEMOACTIVITY\tonDestroy");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key by returning true, so the default back handling never runs and
        // BackDirective decides what happens instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            BackDirective();
            return (true);
        }
        return super.onKeyDown(keyCode, event);
    }

    // button back
    public void BackDirective() {
        // Back always goes through Restart: it clears saved navigation, opens the sync screen and
        // finishes this one.
        Restart();
    }



}
