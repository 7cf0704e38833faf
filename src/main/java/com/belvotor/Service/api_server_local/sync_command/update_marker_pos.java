package com.belvotor.Service.api_server_local.sync_command;

import android.content.Context;
import android.util.Log;

import com.belvotor.mymodelsqlite.mymodel_date;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_sqlite;

import fi.iki.elonen.NanoHTTPD;

import org.json.JSONObject;

/**
 * Writes a new lat/lng and a fresh updated_on to one CHASSIS row. sync_put compares that stamp, so
 * an imported row with an older updated_on is reported as update_conflict instead of overwriting
 * this position.
 */
public class update_marker_pos {
	public static String TAG = "update_marker_pos";

	/**
	 * Fonction pour mettre à jour la position (lat, lng) et la date de modification d'un CHASSIS
	 * @param session session http
	 * @param context contexte android
	 * @param postObj paramètres id, lat, lng
	 * @return réponse avec le résultat de l'update
	 */
	public static NanoHTTPD.Response update_marker_pos(NanoHTTPD.IHTTPSession session, Context context,  JSONObject postObj){
		Log.v(TAG, "DEBUT API update_marker_pos");
		Log.v(TAG,  "PostObj => " + postObj);

		// Récupère l'identifiant et la position
		String id_post = mymodel_json.StrIsInObj(postObj,"id");
		String lat = mymodel_json.StrIsInObj(postObj,"lat");
		String lng = mymodel_json.StrIsInObj(postObj,"lng");

		// maj
		JSONObject obj_get_update_post = new JSONObject();
		mymodel_json.PutStrInObj(obj_get_update_post,"updated_on", mymodel_date.gen_date());
		mymodel_json.PutStrInObj(obj_get_update_post,"lat",lat);
		mymodel_json.PutStrInObj(obj_get_update_post,"lng",lng);

		// update du chassis
		JSONObject result_update_post = mymodel_sqlite.update_sqlite(
				context,
				"CHASSIS",
				obj_get_update_post,
				"id",
				id_post);

		// No MIME type is set, so the JSON text goes out under the NanoHTTPD default text/html.
		final NanoHTTPD.Response r = NanoHTTPD.newFixedLengthResponse(
				result_update_post.toString() );

		return(r);
	}
}
