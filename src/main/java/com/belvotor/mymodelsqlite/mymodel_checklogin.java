/*
 * Checks that the logged-in user has a signature row, and otherwise opens the signature page.
 */
package com.belvotor.mymodelsqlite;

import android.app.Activity;
import android.util.Log;

import org.json.JSONObject;

public class mymodel_checklogin {

	public static String TAG = "mm_checklogin";
	
	/**
	 * Looks up the LOGIN_file row whose article_id is the stored "id_login". When none is found,
	 * it sends the page id and login id to mymodel_tpl.data_tpl_to_intent and returns false;
	 * otherwise it returns true.
	 */
	public static Boolean checksignature(Activity act_vue){
	
		Boolean mReturn = false;
		String id_login = mymodel_pref.get_my_value_string_preference(act_vue, "id_login");

		JSONObject resultspc_ObjR = mymodel_sqlite.get_tbl_sqlite(act_vue,"LOGIN_file","article_id",id_login,"","");
		if (null==resultspc_ObjR) {
		  Log.e(TAG, "Utilisateur a pas de signature redirection vers activite signature");
		  JSONObject extradata = new JSONObject();
		  mymodel_json.PutStrInObj(extradata,"_id_page","1oeEx8r3");
		  mymodel_json.PutStrInObj(extradata,"id_item",id_login);

		  mymodel_tpl.data_tpl_to_intent(act_vue,extradata);
		  return mReturn;
		}else{
			Log.v(TAG, "Utilisateur a bien signature  ");
			return true;
		}

	}


}
