/*
 * Helpers about the logged-in user. Each helper relies on the login id stored in preferences under
 * MainApp.key_id_login_pref. data_user loads that user's LOGIN row and copies name details into
 * preferences. choose_toolbar and user_is_dev read the type_login field from that row.
 * right_button decides whether an element is shown, based on the rights ids it requires and the
 * rights the user holds.
 */
package com.belvotor.mymodelsqlite;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.belvotor.app.MainApp;

import org.json.JSONArray;
import org.json.JSONObject;

public class mymodel_login {
    public static String TAG ="right_button";
    /**
     * Static cache that user_is_dev fills the first time it finds it null. The local variable of
     * the same name in data_user hides it and does not write here.
     */
    public static JSONObject DataLogin ;

    public static String get_id_login(Context mContext) {
        return mymodel_pref.get_my_value_string_preference(mContext, MainApp.key_id_login_pref);
    }


    /**
     * Controllers viewing a login other than their own get id_toolbar_adapter_controler when it is
     * set. Every other case gets id_toolbar_adapter.
     */
    public static String choose_toolbar(Activity mAct, JSONObject DataLogin, JSONObject DataItem) {
        String mToolbar = "";
        String mToolbarFather = mymodel_json.StrIsInObj(DataItem, "id_toolbar_adapter");
        JSONObject DataUser = data_user(mAct);
        String id_session_user = mymodel_json.StrIsInObj(DataUser, "id");
        boolean is_controller = mymodel_string.containsIgnoreCase(mymodel_json.StrIsInObj(DataUser, "type_login"),"ctrl");
        if (is_controller) {
            // This branch runs when the controller is not the owner of the login in DataLogin.
            if (!mymodel_json.StrIsInObj(DataLogin, "_id_login").equals(id_session_user)) {
                String key_id_toolbar_adapter_controler = "id_toolbar_adapter_controler";
                String mToolbarBis = mymodel_json.StrIsInObj(DataItem, key_id_toolbar_adapter_controler);
                if (!mToolbarBis.equals("")) {
                    mToolbar = mToolbarBis;
                } else {
                    mToolbar = mToolbarFather;
                }
            } else {
                mToolbar = mToolbarFather;
            }
        } else {
            mToolbar = mToolbarFather;
        }
        return mToolbar;
    }
    /**
     * An empty list, or one that parses to no entries, shows the element. Otherwise the element is
     * shown only if at least one listed id appears in DataUserRight. For example, ["a","b"] with
     * the user's rights ["b"] returns true.
     */
    public static Boolean right_button(String list_id_right, JSONArray DataUserRight){
        boolean show = true;

        if(!list_id_right.equals("")) {

            JSONArray DataB = mymodel_json.StringToArray(list_id_right);

            if (mymodel_json.LengthJSonArray(DataB) > 0) {
                // Starts from hidden once there are required ids. Any single match turns it back
                // on.
                show = false;
                for (int b = 0; b < mymodel_json.LengthJSonArray(DataB); b++) {
                    String id_right_to_find = mymodel_json.StrIsInArrayIndex(DataB, b);

                    for (int a = 0; a < mymodel_json.LengthJSonArray(DataUserRight); a++) {
                        if (mymodel_json.StrIsInArrayIndex(DataUserRight, a).equals(id_right_to_find)) {
                            show = true;
                        }
                    }
                }
            } else {
                show = true;
            }
        }
        return show;
    }
    public static Boolean user_is_dev(Context mContext){
        Log.d(TAG,"user_is_dev start");
        Boolean isDev = false;
        // The user record is loaded only once per process, so a later change of login is not
        // re-read here.
        if(DataLogin==null){
            Log.d(TAG,"isDev : "  +isDev);
            DataLogin  = data_user(mContext);
        }
        Log.d(TAG,"DataLogin : "  +DataLogin);
        String type_login = mymodel_json.StrIsInObj(DataLogin,"type_login");
        Log.d(TAG,"type_login : "  +type_login);
        // Case-insensitive substring test, so a type_login of "Developer" counts as dev.
        isDev = mymodel_string.containsIgnoreCase(type_login,"dev");
        Log.d(TAG,"isDev : "  +isDev);
        return isDev;
    }
    public static JSONObject data_user(Context mContext) {
        Log.e(TAG, "data_user start");
        String lastname;
        String firstname;
        // When no login id is stored, an empty object is returned. When the sqlite lookup yields
        // null, null is returned.
        JSONObject DataLogin = new JSONObject();
        String pref_id_login =  mymodel_pref.get_my_value_string_preference(mContext, MainApp.key_id_login_pref);
        Log.e(TAG, "pref_id_login ? " + pref_id_login);
        if (pref_id_login.equals("")) {
            Log.e(TAG, "pref_id_login est vide !");
        } else {
            Log.v(TAG, "pref_id_login est OK ! => " + pref_id_login);
        }
        if (!pref_id_login.equals("")) {
            DataLogin = mymodel_sqlite.get_tbl_sqlite(mContext, "LOGIN", "id", pref_id_login,"","");
            if (DataLogin != null) {
                // The last name keeps a trailing space, so login_name becomes "Doe  John" with two
                // spaces.
                lastname = mymodel_json.StrIsInObj(DataLogin, "nom") + " ";
                firstname = mymodel_json.StrIsInObj(DataLogin, "prenom");
                Log.d(TAG, "lastname "+lastname +" "+firstname+ " "+firstname);
                mymodel_pref.put_my_value_string_preference(mContext, "pref_lastname", lastname);
                mymodel_pref.put_my_value_string_preference(mContext, "pref_firstname", firstname);
                mymodel_pref.put_my_value_string_preference(mContext, "login_name", lastname + " " + firstname);
                // The current Wi-Fi IP is stored alongside the name on each successful load.
                mymodel_pref.put_my_value_string_preference(mContext, "pref_wifi_ip", mymodel_http.get_my_wifi_ip(mContext));
            } else {
                Log.e(TAG, "DataLogin est vide !");
            }
        } else {
            Log.e(TAG, "pref_id_login est vide");
        }
        return DataLogin;
    }
}
