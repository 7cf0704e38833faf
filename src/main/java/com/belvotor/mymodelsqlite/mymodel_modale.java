/*
 * Builds and shows an alert dialog from a JSON message. The title comes from msg_title, falling
 * back to title_fr, and the text from msg_text, falling back to text_fr. When _id_toolbar_bottom
 * is set, the buttons are the visible TOOLBAR_CHILDREN rows of that toolbar, ordered by pos. When
 * it is not set, a single "annuler" button is added. Clicking a toolbar button can store the
 * session id and the last button in preferences, then sends the button object as a broadcast. Only
 * one dialog is kept at a time, in a static field.
 */
package com.belvotor.mymodelsqlite;

import android.app.Activity;
import android.util.Log;

import cn.bingoogolapple.alertcontroller.BGAAlertAction;
import cn.bingoogolapple.alertcontroller.BGAAlertController;

import org.json.JSONArray;
import org.json.JSONObject;

public class mymodel_modale {
    public static Activity mAct;
    /**
     * The single dialog held at a time. It is replaced whenever a new modal is created.
     */
    private static BGAAlertController alertController;
    public static String TAG = "mm_modale";
    /**
     * The language is resolved once per process and then reused for every button title.
     */
    static private String lg_user;

    public static void create_modale(final Activity mActR,final JSONObject data_full) {
      Log.d(TAG,"create_modale Generic");
      if(mActR==null){Log.e(TAG,"arret creation modale car mActR est NULL !!");}
      String mTitle = mymodel_json.StrIsInObj(data_full,"msg_title");
      if(mTitle.equals("")) {
        mTitle = mymodel_json.StrIsInObj(data_full,"title_fr");
      }
      String mText = mymodel_json.StrIsInObj(data_full,"msg_text");
      if(mText.equals("")){
        mText = mymodel_json.StrIsInObj(data_full,"text_fr");
      }
      final String m_id_session = mymodel_json.StrIsInObj(data_full,"id_session");
      String get_id_toolbar_bottom = mymodel_json.StrIsInObj(data_full,"_id_toolbar_bottom");
        if(lg_user==null) {
          lg_user = mymodel_locale.get_lg_user(mActR);
        }
      if(mTitle.equals("")){
        Log.d(TAG,"pas de mTitle pour modale => " +data_full);
        return;
      }
      Log.d(TAG,"mText pour modale => " +mText);
      if(mText.equals("")){
        Log.e(TAG,"pas de mText pour modale => " +data_full);
        return;
      }
      // No dialog is built while the inbackground preference is true.
      if(mymodel_pref.get_my_value_boolean_preference(mActR,"inbackground")){
        Log.e(TAG,"arrêt création modale car application en background");
        return;
      }

      String msgTitle = "" + mTitle;
       // Any dialog still held is cancelled before the new one is created, so two modals never
       // stack.
       if(alertController!=null) {
         alertController.cancel();
         alertController = null;
       }
       if(alertController==null) {
         try {
               alertController = new BGAAlertController(mActR, msgTitle, mText, BGAAlertController.AlertControllerStyle.Alert);
         }catch (Exception e){
           e.printStackTrace();
         }
       }
      if(alertController==null) {
        Log.e(TAG,"arrêt alertController null ! :(");
        return;
      }

      if(!get_id_toolbar_bottom.equals("")){
        Log.d(TAG,"_id_toolbar_bottom ok bien renseigné => " + get_id_toolbar_bottom);
      }else {
        Log.d(TAG,"_id_toolbar_bottom KO non renseigné => " + get_id_toolbar_bottom   + " => "+data_full);
        // With no toolbar id, the dialog gets one "annuler" button that only logs when tapped.
        alertController.addAction(new BGAAlertAction("annuler", BGAAlertAction.AlertActionStyle.Default, new BGAAlertAction.Delegate() {
          @Override
          public void onClick() {
            Log.v(TAG,"simple bouton annuler");
          }
        }));
        get_id_toolbar_bottom = "";
      }
      if(!get_id_toolbar_bottom.equals("")) {
        // The condition keys and their values are passed pipe-separated in matching order:
        // _id_toolbar equals the toolbar id and hidden equals false.
        String condition1 = "_id_toolbar|hidden";
        String key_where = get_id_toolbar_bottom + "|false";
        JSONArray DataButtons = mymodel_sqlite.get_tbl_liste_sqlite_json(mActR, "TOOLBAR_CHILDREN", condition1, key_where, "pos", "asc","");
        int length_toolbar = mymodel_json.LengthJSonArray(DataButtons);
        // If the toolbar has no visible buttons, the method returns before the dialog is shown.
        if (length_toolbar != 0) {
          for (int j = 0; j < length_toolbar; j++) {
            final JSONObject button_object = mymodel_json.ObjIsInArrayIndex(DataButtons, j);
            // The button label is chosen by language, so lg_user "fr" reads the key title_fr.
            String title = mymodel_json.StrIsInObj(button_object, "title_" + lg_user);
            String button_value = mymodel_json.StrIsInObj(button_object, "button_value");
            Log.v(TAG,"Ajoute bouton "+ j +" : "+ button_object);
              alertController.addAction(new BGAAlertAction(title, BGAAlertAction.AlertActionStyle.Default, new BGAAlertAction.Delegate() {
              @Override
              public void onClick() {
                 Log.v(TAG,"click bouton modale : "+ button_object);
                Log.v(TAG,"data_full  : "+ mymodel_json.pretty_print_obj(data_full));
                // A non-empty id_session from the message is saved as id_selected_SESSION before
                // the broadcast is sent.
                if(!m_id_session.equals("")){
                  Log.d(TAG,"m_id_session est renseigné donc marque et passe à accueil id session");
                  mymodel_pref.put_my_value_string_preference(mActR,"id_selected_SESSION",m_id_session);
                }else {
                  Log.d(TAG,"m_id_session est PAS renseigné ...");
                }
                // Only buttons that carry id_item_in_pref save last_button. The saved value is a
                // JSON object holding both the button and the full message.
                if(button_object.has("id_item_in_pref")) {
                  Log.d(TAG,"bouton a id_item_in_pref");
                  String key_for_pref = mymodel_json.StrIsInObj(button_object,"id_item_in_pref");
                  String value_for_pref = mymodel_json.StrIsInObj(data_full,"_id_session");
                  JSONObject val_for_pref = new JSONObject();
                  mymodel_json.PutObjInObj(val_for_pref,button_object,"button_obj");
                  mymodel_json.PutObjInObj(val_for_pref,data_full,"data_full");
                  Log.d(TAG,"key_for_pref " +key_for_pref + " et value_for_pref : "+ value_for_pref);
                  String final_val = val_for_pref.toString();
                  Log.d(TAG,"inserer full button => "+final_val);
                  mymodel_pref.put_my_value_string_preference(mActR,"last_button",val_for_pref.toString());
                }else{
                  Log.d(TAG,"bouton a pas id_item_in_pref");
                }
                // Tags the button object with broadcast_name generic_act before sending it. This
                // changes the shared button_object, so the tag stays on it for later clicks.
                mymodel_json.PutStrInObj(button_object,"broadcast_name","generic_act");
                mymodel_broadcast.send_broadcast_obj(mActR,button_object);
              }
            }));
          }
        }else{
          Log.v(TAG,"length_toolbar est à 0 donc arrêt ");
          return;
        }
      }
      if(alertController!=null) {
        try {
          // The user can dismiss the dialog without choosing a button. Errors from setting this or
          // from show are printed and not rethrown.
          alertController.setCancelable(true);// set dialog cancelability
        } catch (Exception e) {
          e.printStackTrace();
        }
        try {
          alertController.show();// show
        } catch (Exception e) {
          e.printStackTrace();
        }
      }else {
        Log.e(TAG,"alertController est null ! ");
      }
  }



}
