/*
 * Loads one record, with a fixed id, from param_smartphone_data on the first call to any getter.
 * It caches that record statically and answers later key lookups from it as strings or colors.
 */
package com.belvotor.mymodelsqlite;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

public class mymodel_param {
	/**
	 * Cache shared by all getters. Once non-null it is never reloaded, and it is retried only
	 * while the load returns null.
	 */
	private static JSONObject param_data;

	/////////////////////
	// CLASSE PARAMS //
	/////////////////////
	
	public static String get_param(Activity mAct,String input) {
		if ( param_data == null ) {
			param_data = mymodel_json.get_tbl_json(mAct,"param_smartphone_data","id","bjGe8z6","","");
		} 
		return mymodel_json.StrIsInObj(param_data,input);
	}

	public static int get_param_color(Activity mAct,String input) {
		if ( param_data == null ) {
			param_data = mymodel_json.get_tbl_json(mAct,"param_smartphone_data","id","bjGe8z6","","");
		}
		// Same lookup as get_param, converted to a color int.
		return mymodel_json.ColorIsInObj(param_data,input);
	}
	
	public static String get_param_str(Context mContext,String key) {
		if ( param_data == null ) {
			param_data = mymodel_json.get_tbl_json(mContext,"param_smartphone_data","id","bjGe8z6","","");
		} 
		return mymodel_json.StrIsInObj(param_data,key);
	}
}
