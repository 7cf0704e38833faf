/*
 * Builds the home grid of modules and launches the module a user taps. UpdateDisp reads
 * smartphone_data.json from the config directory and strips its outer brackets. It then walks the
 * children of the node whose attr id equals id_parent, keeping each module whose hidden flag stays
 * false after its type_login list is matched against the user's. The user's type_login comes from
 * the object data_user returns, which is loaded from the LOGIN row named by the id_login
 * preference. The resulting maps of id, title, id_file and tpl feed HomeImageAdapter, and a tap
 * passes the tapped map to moduleLaunch, which runs per-id side effects and checks before starting
 * the Activity named by the smartphone_tpl row and finishing the current one.
 */
package com.belvotor.gui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belvotor.app.MainApp;
import com.belvotor.mymodelsqlite.mymodel_db;
import com.belvotor.mymodelsqlite.mymodel_file;
import com.belvotor.mymodelsqlite.mymodel_hardware;
import com.belvotor.mymodelsqlite.mymodel_history;
import com.belvotor.mymodelsqlite.mymodel_http;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_locale;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_sqlite;
import com.belvotor.mymodelsqlite.mymodel_toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFunction {

    /**
     * Log tag used by every method here; it is public and not final, so other code can reassign
     * it.
     */
    public static String TAG = "HomeActivityFunction";

    /**
     * Acts on one grid entry: its id key decides page-specific steps, and its tpl key selects the
     * smartphone_tpl row that names the Activity to start. It is reached from the click listener
     * set in UpdateDisp. Some ids end the method early: the backup id after backup_db, the
     * counter-signature id when no matching reserve is found for the selected session, and the two
     * outbound sync ids when neither mobile data nor wifi is on. A failing Class.forName is caught
     * inside and shown as a toast.
     */
    private static void moduleLaunch(Activity mAct, HashMap<String,String> hashmap) throws ClassNotFoundException {


        Log.v(TAG, "moduleLaunch FUNCTION =>"+hashmap);

        String id_page = hashmap.get("id");

        String id_current_item = hashmap.get("tpl");

        Log.v(TAG,"id_page =>"+id_page);


        // Written before any branch, so even the early returns below leave the tapped id saved
        // under id_page.
        mymodel_pref.put_my_value_string_preference(mAct,"id_page",id_page);


        //set pour ne filtrer que sur la table session
        if("xZXq586f".equals(id_page)){
            Log.v(TAG, "set tpl_table_name sur SESSION =>" + id_page);
             // Written only for this id and never cleared here, so tpl_table_name keeps SESSION
             // across later launches until other code changes it.
             mymodel_pref.put_my_value_string_preference(mAct, "tpl_table_name", "SESSION");
        }

        // sauvegarde bdd
        if("cZRztQ65".equals(id_page)){
            Log.v(TAG,"sauvegarde bdd");
            // Returning right after the backup means no Activity is started for this entry and the
            // current screen stays open.
            mymodel_db.backup_db(mAct);
            return;
        }


        if("ord2nR8D".equals(id_page)){
            Log.v(TAG,"aller dans contresignature");

            // on compte le nombre de réserves
            JSONArray DataReserve_aav = mymodel_sqlite.get_tbl_liste_sqlite_json(mAct,"RESERVES","deleted_on|_id_session","\"\"|"+mymodel_pref.get_my_value_string_preference(mAct, "id_selected_SESSION"),"","","");
            Log.d(TAG,"data_chassis_test AAV : " +DataReserve_aav);
            // The query filters RESERVES on two pipe-separated columns, deleted_on and
            // _id_session, with their values joined by a pipe in the same order; the session value
            // is the id_selected_SESSION preference.
            int count_RESERVES = mymodel_json.LengthJSonArray(DataReserve_aav);
            Log.d(TAG,"count_RESERVES : " +count_RESERVES);

            // Zero reserves stops the launch with a warning toast; one or more falls through to
            // the common launch path below.
            if(count_RESERVES == 0){
                Log.d(TAG,"arret car pas de reserves : " +count_RESERVES);
                mymodel_toast.make_toasty(mAct, "Module inaccessible car aucun chassis avec réserve", "warning");
                return;
            }

        }

        //reset historique quand retour HOME page
        if("ZyZ3eHMP".equals(id_page)){
            //reset historique
            mymodel_history.HistoryReset(mAct);
        }


        //reset id_selected_SESSION
        if("G6GUKHol".equals(id_page)){
            //reset id_selected_SESSION
            mymodel_pref.put_my_value_string_preference(mAct, "id_selected_SESSION",  "");
        }

        //reset id_selected_CHASSIS
        if("1K2AFHLZ".equals(id_page)){
            //reset id_selected_CHASSIS
            mymodel_pref.put_my_value_string_preference(mAct, "id_selected_CHASSIS", "");
            ////reset ObjectTmp chassis
            mymodel_pref.put_my_value_string_preference(mAct, "ObjectTmpCHASSIS", "");
        }




        //synchro sortante module
        if("4eyKPV1N".equals(id_page) || "ocW3b6XP".equals(id_page)){
            // Mobile data is checked first and wifi only when mobile data is off; only the case
            // where both are off aborts the launch with an error toast.
            Log.v(TAG,"Pour synchro sortante, verifier que wifi ou 4G est activé");

            //verifier que wifi ou 4G est activé sinon arret fonction
            if( mymodel_hardware.isGSMEnabled(mAct)){
                Log.v(TAG,"isGSMEnabled OK");
            }
            else {
                Log.v(TAG,"isGSMEnabled KO");
                if  (!mymodel_hardware.isWifiEnabled(mAct)){
                    Log.v(TAG,"isWIFIEnabled KO");
                    mymodel_toast.make_toasty(mAct, "Attention wifi non activé, veuillez réactiver le wifi et vous connecter", "error");
                    return;
                }
            else {
            Log.v(TAG,"isWIFIEnabled OK");

            }

            }
        }


        // recherche de l'id module
        String smartphone_module_id = "";
        // The template row is found by the entry's tpl value, not its id; a null result means no
        // row, and a construction toast is shown instead of launching.
        JSONObject SmartPhonedataA = mymodel_sqlite.get_tbl_sqlite(mAct, "smartphone_tpl", "id", id_current_item, "", "");
        Log.v(TAG, "SmartPhonedataA ? ... " + SmartPhonedataA);

        if(SmartPhonedataA != null) {
            //package name
            smartphone_module_id = mymodel_json.StrIsInObj(SmartPhonedataA, "package_name");

            // remove history
            if(mymodel_json.StrIsInObj(SmartPhonedataA, "remove_history").equals("true")){

                //on vide l'historique des activités
                mymodel_pref.put_my_value_string_preference(mAct, "saved_name_activity", "");
            }

            //pour avoir tout le temps page choix module
            if("pfDnTMLV".equals(id_current_item)){
            // For this tpl value saved_name_activity is cleared whatever remove_history holds.
            mymodel_pref.put_my_value_string_preference(mAct, "saved_name_activity", "");
            }

            // An empty package_name skips launching entirely and shows no toast.
            if (!smartphone_module_id.equals("")) {
                //StartModule
                String ModulePath = MainApp.app_package_name + "." + smartphone_module_id;
                try {
                    Class<?> c = Class.forName(ModulePath);
                    //StartModule
                    Intent i = new Intent(mAct, c);
                    // Passes the caller's fully qualified class name under click_button to the
                    // started Activity.
                    i.putExtra("click_button", mAct.getComponentName().getClassName());
                    mAct.startActivity(i);
                    // Finishing after startActivity removes this Activity from the back stack, so
                    // Back from the module does not return to this instance.
                    mAct.finish();
                } catch (ClassNotFoundException e) {
                    Log.e(TAG, "Erreur démarrage activité  " + ModulePath + " ... " + e.toString());
                    mymodel_toast.make_toast(mAct, "Activité en cours de construction ...");
                }
            }
        }
        else{
            // A missing template row uses a plain Toast, while a missing class uses the
            // mymodel_toast helper.
            Toast.makeText(mAct, "Activité en cours de construction", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Sets the layout height to the sum of a top and a bottom share of MainApp.hcalc: a 30/70
     * split when the Activity's density is exactly 1.0, otherwise 40/60. Example: hcalc 1000 gives
     * 300 + 700 = 1000 either way, while hcalc 999 gives 299 + 699 = 998 because each share is
     * divided as an integer. It also stores the system densityDpi as a string in MainApp.density.
     */
    public static void change_height_home(Activity mAct,RelativeLayout.LayoutParams my_params ){
        int height_top;
        int height_bottom;

        if(mAct.getResources().getDisplayMetrics().density == (float) 1.0){
            //caclul relatif origines je garde
            height_top= MainApp.hcalc * 30/100 ;
            height_bottom = MainApp.hcalc * 70/100 ;

        }
        else{
            //caclul relatif origines je garde
            height_top= MainApp.hcalc * 40/100 ;
            height_bottom = MainApp.hcalc * 60/100 ;
        }

        //height final = height + marginbottom
        my_params.height = height_top + height_bottom;

        //Pour avoir l'info de la résolution de l'écran

        try {
            DisplayMetrics display = Resources.getSystem().getDisplayMetrics();
            int width_pixels = display.widthPixels;
            int height_pixels = display.heightPixels;
            // densityDpi is read from Resources.getSystem(), not from the Activity's resources
            // used for the branch above; a failure here is only logged and leaves MainApp.density
            // unchanged.
            MainApp.density = String.valueOf(Resources.getSystem().getDisplayMetrics().densityDpi);
        }
        catch (Exception e){
            Log.e(TAG,"Erreur display metrics");
        }


    }


    /**
     * Loads the LOGIN row whose id is the id_login preference and writes the name, type_login and
     * wifi IP into preferences. Returns a fresh empty JSONObject when id_login is empty, or
     * whatever get_tbl_sqlite returns when that is null, so callers such as UpdateDisp receive
     * that value as is.
     */
    public static JSONObject data_user(Context mCon) {

        Log.e(TAG,"data_user start");
        String pref_id_login;

        JSONObject DataLogin = new JSONObject();

        pref_id_login = mymodel_pref.get_my_value_string_preference(mCon, "id_login");
        Log.e(TAG,"pref_id_login ? " + pref_id_login);
        if(pref_id_login.equals("") ){
            Log.e(TAG,"pref_id_login est vide !");
        }
        else{
            Log.v(TAG,"pref_id_login est OK ! => " + pref_id_login  );
        }

        // The LOGIN lookup runs only with a non-empty id_login; otherwise the empty object created
        // above is returned.
        if(!pref_id_login.equals("")){
            DataLogin = mymodel_sqlite.get_tbl_sqlite(mCon, "LOGIN", "id", pref_id_login, "", "");


            if(DataLogin != null){

                //FirstName Lastname - idlogin
                String nom = mymodel_json.StrIsInObj(DataLogin, "nom");
                String prenom = mymodel_json.StrIsInObj(DataLogin,"prenom");

                // Doubled double quotes are collapsed to single ones, so a stored ""a"",""b""
                // becomes "a","b"; both the returned object and pref_type_login get the corrected
                // form.
                String type_login_str = mymodel_json.StrIsInObj(DataLogin,"type_login");

                //correction
                type_login_str = type_login_str.replace("\"\"", "\"");

                Log.i(TAG,"type_login x1 : "+type_login_str);

                //correction
                mymodel_json.PutStrInObj(DataLogin,"type_login",type_login_str);

                // lang is set to en in the returned object on every call, whatever the row held.
                mymodel_json.PutStrInObj(DataLogin,"lang","en");

                // The last name is stored with a trailing space, so concatenating pref_lastname
                // and pref_firstname gives both names separated by a space.
                mymodel_pref.put_my_value_string_preference(mCon, "pref_lastname",nom + " ");
                mymodel_pref.put_my_value_string_preference(mCon, "pref_firstname", prenom);

                // The current wifi IP is refreshed in preferences each time a login row is found.
                mymodel_pref.put_my_value_string_preference(mCon, "pref_wifi_ip", mymodel_http.get_my_wifi_ip(mCon));

                mymodel_pref.put_my_value_string_preference(mCon, "pref_type_login",type_login_str);

            }
            else{
                Log.e(TAG,"DataLogin est vide !");
            }

        }
        else{
            Log.e(TAG,"pref_id_login est vide");
        }

        return DataLogin;


    }



    /**
     * Fills mGrid with the modules listed under the node whose attr id is id_parent and sends taps
     * to moduleLaunch. A failure to read or parse the config file leaves AllConfig null and gives
     * an empty grid rather than an exception. A JSONException at the top level stops the scan but
     * keeps the modules already collected. The listener captures listModules, so a grid position
     * maps to the same index in the filtered list.
     */
    public static void UpdateDisp(final Activity mAct,final Context mCon, JSONObject DataLogin, GridView mGrid, String id_parent){

        /******************** Arraylist ************************/
        final ArrayList<HashMap<String,String>> listModules = new ArrayList<HashMap<String, String>>();


        //verification langue
        final String lang = mymodel_locale.get_lg_user(mAct);
        Log.v(TAG,"ok lg_user =>" + lang);

        String iconPath = "";
        String title_data = "";
        File myFile;


        //ICONS Path
        myFile = mymodel_file.mkdirspec(mCon, "config", "");


        /******************** ARBORESCTRUCTURE OBJECT *******************/
        String AllConfigStr = null;
        JSONObject AllConfig = null;
        JSONArray AllConfigChildren = null;

        String hidden = "false";
        String module_id_file = "";
        String module_tpl = "";

        /******************* DONNES USER **************************/

        String login_type_str_aav = mymodel_json.StrIsInObj(DataLogin, "type_login");
        Log.v(TAG,"ok login_type_str =>" + login_type_str_aav);
        //remplacer ""
        login_type_str_aav = login_type_str_aav.replace("\"\"", "\"");
        Log.v(TAG,"ok login_type_str2 =>" + login_type_str_aav);
        // The corrected type_login string is split on commas into the user's login types, matched
        // against each module's list below.
        JSONArray LoginTypeArray = mymodel_json.ExplodeStringJson(login_type_str_aav, ",");
        Log.v(TAG,"login_type => " + LoginTypeArray);

        iconPath = myFile.getPath() +  File.separator + "smartphone_data.json";



        /*********************************************************************************************************************/
        /******************************* Chargement des données à partir de la root du fichier ******************************/
        /*********************************************************************************************************************/

        try {
            AllConfigStr = mymodel_file.read_file(iconPath);

            //on enleve les []
            try {
                // Drops the first and last characters, so the file is expected to hold a
                // one-element JSON array wrapping a single object; a null from read_file throws
                // here, is only printed, and leaves AllConfigStr null.
                AllConfigStr = AllConfigStr.substring(1,(AllConfigStr.length()-1));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // A null or malformed string is caught as Throwable, leaving AllConfig null and
            // skipping the whole scan.
            AllConfig = new JSONObject(AllConfigStr);
        }catch (Throwable t) {
            Log.e(TAG, "Could not parse malformed JSON: \"" +  AllConfigStr + "\"");
        }


        if(AllConfig!= null) {
            try {
                AllConfigChildren = AllConfig.getJSONArray("children");

                // The loop reads entries from a copy parsed from the array's string form, while
                // its bound uses the original; both have the same length.
                JSONArray jsChild2Backup = new JSONArray(AllConfigChildren.toString());

                //boucle module
                for (int k = 0; k < AllConfigChildren.length(); k++) {
                    JSONObject row3 = jsChild2Backup.getJSONObject(k);
                    JSONObject mStringB;
                    //On teste si le module appartient au user
                    try {
                        //basic info
                        mStringB = row3.getJSONObject("attr");

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A top-level node without attr is logged as null below and skipped.
                        mStringB = null;
                    }

                    if (mStringB != null) {
                        //on filtre par id_parent
                        if(mStringB.getString("id").equals(id_parent)){
                            // recuperation des modules enfants
                            JSONArray LigneChilds = row3.getJSONArray("children");

                            //parcourir sur les module
                            for (int y = 0; y < LigneChilds.length(); y++) {
                                JSONObject row3a = LigneChilds.getJSONObject(y);
                                try {
                                    //basic info
                                    JSONObject mStringA = row3a.getJSONObject("attr");


                                    //recuperation des data
                                    JSONObject mStringA_data = row3a.getJSONObject("data");

                                    String module_id = mStringA.getString("id");

                                    //charger le title
                                    try{
                                        // Example: with lang de the key title_de is read; an empty
                                        // value falls back to title_fr, while a missing key throws
                                        // a JSONException that skips this module through the inner
                                        // catch.
                                        String title_data_lg = mStringA_data.getString("title_" + lang);

                                        //si pas de terminaison alors on prend le fr
                                        if(title_data_lg.equals("")){
                                            title_data = mStringA_data.getString("title_fr");
                                            Log.e(TAG,"pas de traduction trouvée pour : " + lang + " => " + title_data + " (" + module_id +")");
                                        }
                                        else{
                                            title_data = title_data_lg;
                                        }

                                        //recuperation hidden
                                        hidden = "false";
                                        //si hidden exist je reprends
                                        if( mStringA_data.has("hidden") ){
                                            // hidden is reset to false before this check on each
                                            // module because the variable is shared across
                                            // iterations; any value other than exactly false keeps
                                            // the module out of the list.
                                            hidden = mStringA_data.getString("hidden");
                                        }


                                        //recuperation id_file pour l'icon
                                        module_id_file = mymodel_json.StrIsInObj(mStringA_data,"icon");


                                        // recuperation du template
                                        module_tpl = mymodel_json.StrIsInObj(mStringA_data,"t");

                                        // recuperation du type_login
                                        String module_type_login_str =  mymodel_json.StrIsInObj(mStringA_data, "type_login");

                                        //type login converti
                                        JSONArray MyModuleTypelogin = mymodel_json.ArrayIsInObj(mStringA_data,"type_login");
                                        // An empty type_login list on the module means no
                                        // restriction; otherwise the module is hidden unless
                                        // ArrayMatch accepts the user's login types against it.
                                        Integer count2 =  MyModuleTypelogin.length();

                                        if(count2 > 0) {
                                            //si il y a des valeurs dans le type login du module, on test si ça matche type login user
                                            if (!mymodel_json.ArrayMatch(LoginTypeArray, MyModuleTypelogin)){
                                                //set à true
                                                hidden = "true";
                                            }
                                        }

                                        //remplir data module
                                        HashMap<String,String> map = new HashMap<String, String>();

                                        // These keys are the ones read later: id and tpl by
                                        // moduleLaunch, and title and id_file by HomeImageAdapter.
                                        map.put("id", module_id); // interne utilisé pour le lancement
                                        map.put("title", title_data); // Title
                                        map.put("id_file", module_id_file); // id du fichier de l'icône
                                        map.put("tpl", module_tpl);

                                        //si false on est ok !
                                        if(hidden.equals("false")){
                                            listModules.add(map);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }


                        }
                    } else {
                        Log.e(TAG,"valueArray2 NULL");
                    }

                }

            } catch (JSONException e) {
                Log.e(TAG,e.toString());
            }

        }

        /*********************************************************************************************************************/
        /***************************************************** Fin Chargement DATA *******************************************/
        /*********************************************************************************************************************/



        mGrid.setAdapter(new HomeImageAdapter(mAct,mCon, listModules) );
        mGrid.setDrawSelectorOnTop(true);
        // A fully transparent selector drawn on top hides the usual pressed highlight on grid
        // cells.
        mGrid.setSelector(new ColorDrawable(0));



        /******************** TouchEvent ************************/
        mGrid.setOnItemClickListener(new GridView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                try {
                    // position indexes listModules directly because the adapter shows that same
                    // list in the same order.
                    moduleLaunch(mAct, listModules.get(position));
                } catch (ClassNotFoundException e) {
                    Log.e(TAG,e.toString());
                }

            }
        });


    }



}
