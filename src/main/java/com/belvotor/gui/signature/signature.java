/*
 * Runs a signature pad screen that acts on commands sent by broadcast, not on its own buttons.
 * Each onResume rebuilds the page context. It reads the active page from the current history and
 * loads that page's template for its table name and localized caption. It then reads the selected
 * item id from the preference id_selected_<table> and counts that item's rows in the <table>_file
 * table. The receiver is registered in onResume and removed in onPause. Its commands save the pad
 * through RecordMe, clear it, go back or redirect.
 */
package com.belvotor.gui.signature;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.belvotor.R;
import com.belvotor.app.AppService;
import com.belvotor.app.GenericActivity;
import com.belvotor.app.MainApp;
import com.belvotor.mymodelsqlite.mymodel_broadcast;
import com.belvotor.mymodelsqlite.mymodel_extra;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_locale;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_signature;
import com.belvotor.mymodelsqlite.mymodel_sqlite;
import com.belvotor.mymodelsqlite.mymodel_tpl;
import com.belvotor.mymodelsqlite.mymodel_tree;

import java.io.ByteArrayOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class signature extends GenericActivity {
	private Context mContext;
	private SignaturePad mSignaturePad;
	private TextView signature_pad_description;
	/**
	 * Static and public, so the value is shared by every instance and outlives the activity; it is
	 * replaced on each onResume.
	 */
	public static String get_id_page;
	private static final int REQUEST_EXTERNAL_STORAGE = 1;
	private static String[] PERMISSIONS_STORAGE = {"android.permission.WRITE_EXTERNAL_STORAGE"};

	public static String get_id_item;
	public static String get_id_session;
	private String TAG = "signature";
	/**
	 * The receiver is registered and removed under this name, so both calls must keep using the
	 * same value.
	 */
	String broadcast_name = "generic_act";
	public static String tpl_table_name;
	/**
	 * Derived by appending "_file" to the template table name, e.g. table CHASSIS gives
	 * CHASSIS_file, which is the table counted in onResume.
	 */
	public static String tpl_table_name_file;
	private String typeSignature = "";
	private String get_id_login = "";
	private Activity mAct = this;
	/**
	 * Reset at the start of RecordMe and set when saving throws; the receiver checks it right
	 * after RecordMe, so a failed save neither clears the pad nor leaves the screen.
	 */
	private boolean record_failed = false;



	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume contresignature");

		typeSignature = "1";
		mAct = this;
		mContext = this;
		// Paired with remove_broadcast in onPause, so commands are handled only while this screen
		// is in the foreground.
		mymodel_broadcast.create_broadcast(this, broadcast_name, mMessageReceiver);
		// Writes the same literal as broadcast_name; if one changes the other must follow.
		mymodel_pref.put_my_value_string_preference(mContext, "current_broadcast_name", "generic_act");
		/* recupere id_page actif */
		JSONObject currentHistory = AppService.get_current_history(mContext);
		// Every later lookup in this method (template, table name, item id, photo count) depends
		// on this page id.
		get_id_page = mymodel_json.StrIsInObj(currentHistory, "id_page");

		/* recupere id_session et id_login encours  */
		get_id_session = mymodel_pref.get_my_value_string_preference(mContext, "id_selected_SESSION");
		get_id_login = mymodel_pref.get_my_value_string_preference(mContext, "id_login");
		Log.v(TAG, "get_id_session : " + get_id_session);
		Log.v(TAG, "get_id_login : " + get_id_login);
		/* recupere clé table page */
		JSONObject DataTpl = mymodel_tree.LoadTpl(mAct, get_id_page);
		tpl_table_name = mymodel_json.StrIsInObj(DataTpl, "table_name");
		tpl_table_name_file = tpl_table_name+"_file";

		Log.v(TAG, "x1 -  DataTpl : " + DataTpl);

		/* recupere signature_pad_description */
		String language = mymodel_locale.get_lg_user(mAct);
		// The caption key is suffixed with the user's language, e.g. language fr reads text_fr
		// from the template.
		String text_signature_pad_description = mymodel_json.StrIsInObj(DataTpl, "text_"+language);
		Log.d(TAG, "text_signature_pad_description =>" + text_signature_pad_description);
		// The view was bound in onCreate, which always runs before the first onResume.
		signature_pad_description.setText(text_signature_pad_description);



		Log.v(TAG, "x1 -  tpl_table_name_file : " + tpl_table_name_file);
		typeSignature = "1";
		Log.d(TAG, "typeSignature =>" + typeSignature);

		/* Recupere id item_id actif via les prefences => key id_selected_* */
		String pref_key_name = "id_selected_" + tpl_table_name;
		Log.v(TAG, "x1 -  pref_key_name : " + pref_key_name);
		// The preference key depends on the table, e.g. table CHASSIS reads id_selected_CHASSIS;
		// RecordMe later links the saved image to this id.
		get_id_item = mymodel_pref.get_my_value_string_preference(mContext, pref_key_name);
		Log.v(TAG, "signature -  get_id_item : " + get_id_item);
		mymodel_pref.put_my_value_string_preference(mContext, "tpl_table_name", tpl_table_name);
		mymodel_pref.put_my_value_string_preference(mContext, "id_item", get_id_item);

		/*  compte le nombre de photos */
		JSONArray select = mymodel_sqlite.get_tbl_liste_sqlite_json(mAct, tpl_table_name_file, "article_id|deleted_on", get_id_item+"|\"\"", "", "", "");
		Integer count_photo = mymodel_json.LengthJSonArray(select);
		Log.d(TAG, "count_photo return => " + count_photo);
		// Stored as text, e.g. a count of 3 is saved as "3".
		mymodel_pref.put_my_value_string_preference(mContext, "pref_nb_photo", ""+count_photo);

		/* recupere le template */
		mymodel_tpl.TplLoad(mAct, get_id_page, null);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		setContentView(R.layout.signature);
	    /* vue */
		signature_pad_description = findViewById(R.id.signature_pad_description);



		mSignaturePad = (SignaturePad) findViewById(R.id.signature_pad);

		mSignaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
			@Override
			public void onStartSigning() {
				//Event triggered when the pad is touched
			}

			@Override
			public void onSigned() {
				//Event triggered when the pad is signed

			}

			@Override
			public void onClear() {
				//Event triggered when the pad is cleared
			}
		});
	}


	/**
	 * Each branch compares function_name with a different literal, so one broadcast triggers at
	 * most one action; names that match none are ignored.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "RECEPTION OK BroadcastReceiver SIGNATURE");
			Bundle extras = intent.getExtras();

			if (extras != null) {
				JSONObject button_object = mymodel_extra.GetExtraJson("button_object_str", extras);
				String function_name_btn = mymodel_json.StrIsInObj(button_object, "function_name");
				// The value "{{back}}" makes RecordMe also return to the previous screen after a
				// successful save.
				String button_id_page = mymodel_json.StrIsInObj(button_object, "_id_page");
				Log.v(TAG, "function_name_btn => " + function_name_btn);
				Log.i(TAG, "BROADCAST function_name_btn RECU :  " + function_name_btn);

				if (function_name_btn.equals("RecordMe")){
					Log.i(TAG, "Active RecordMe");

					RecordMe(button_object);
					if (record_failed) {
						return;
					}
					/* Clear le sigrature pad */
					Clear();
					/* si bouton back */
					if(button_id_page.equals("{{back}}")){
						BackDirective();
					}
				}

				if (function_name_btn.equals("BackDirective")){
					Log.i(TAG,"Active BackDirective");
					/* Clear le sigrature pad */
					Clear();
					/* Active le back */
					BackDirective();
				}

				if (function_name_btn.equals("Clear")){
					Log.i(TAG,"Active Clear");
					Clear();
				}

				if (function_name_btn.equals("RecordMeAndGoToActivity")){
					// The selected id is emptied before RecordMe, so this save is linked to an
					// empty item id rather than the one read in onResume.
					Log.i(TAG,"RecordMeAndGoToActivity");

					/* efface l'id_selected ancien */
					get_id_item = "";
					mymodel_pref.put_my_value_string_preference(mContext, "id_selected_CHASSIS", get_id_item);
					mymodel_pref.remove_my_value_string_preference(mContext, "ObjectTmp"+tpl_table_name);
					RecordMe(button_object);
				}


				if (function_name_btn.equals("GoToActivityDirective")){
					Log.e(TAG, "BROADCAST GoToActivityDirective ...  ! ");
					/* Clear le sigrature pad */
					Clear();

					// The button object itself carries the target page passed to
					// data_tpl_to_intent.
					mymodel_tpl.data_tpl_to_intent(mAct, button_object);
				}




				if (function_name_btn.equals("SignatureEnd")){
					Log.i(TAG, "SignatureEnd BROADCAST function_name_btn RECU :  " + function_name_btn);
					/* Clear le sigrature pad */
					Clear();
					/* redirige  */
					mymodel_tpl.data_tpl_to_intent(mAct, button_object);

				}

			}
		}
	};


	/**
	 * Used by every branch that saves or leaves, so the next visit starts with an empty pad.
	 */
	public void Clear(){
		mSignaturePad.clear();
	}




	/**
	 * Saves the pad as a PNG through InsertMeSignature, linked to the page table and the current
	 * item. Any exception is printed and flagged, so a failed save keeps the pad and the screen.
	 */
	public void RecordMe(JSONObject jsonObject){
		record_failed = false;
		// These two preferences are written before the save, so they stay set even when the save
		// fails.
		mymodel_pref.put_my_value_string_preference(mContext, "mode_activity", "LOGIN");
		Log.d(TAG, "sauvegarde la signature");
		Log.d(TAG, "Active la sauvegarde sqlite directe");
		mymodel_pref.put_my_value_boolean_preference(mContext, "is_edit_login", true);
		Bitmap signatureBitmap = mSignaturePad.getTransparentSignatureBitmap();

		/* Convertion du bitmap signature en array */
		Log.d(TAG, "conversion du bitmap en array");
		ByteArrayOutputStream stream = null;
		byte[] signature_value_array;
		try {
			// Only logged; e.g. 1600 bytes per row and a height of 300 gives 480000.
			int size = signatureBitmap.getRowBytes() * signatureBitmap.getHeight();
			Log.d(TAG, "taille "+size);
			stream = new ByteArrayOutputStream(); //initialize byte stream
			// PNG is lossless, so the quality argument of 100 has no effect on the output.
			signatureBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			signature_value_array = stream.toByteArray();// converting bitmap it in bytes
			mymodel_signature.InsertMeSignature(mContext, mAct, signature_value_array, tpl_table_name,  get_id_item, jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
			record_failed = true;
		}


	}


	/**
	 * The back key is consumed here and routed to BackDirective, the same path as onBackPressed;
	 * other keys keep their default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.v(TAG, "onKeyDown " );

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.v(TAG, "IS backbutton " );
			BackDirective();
			return true;
		} else {
			Log.v(TAG, "IS NOT backbutton");
			return super.onKeyDown(keyCode, event);
		}
	}


	@Override
	public void onBackPressed()
	{
		BackDirective();
	}


	/**
	 * Clears the edit mode and the ObjectTmp<table> object held in preferences, empties the pad,
	 * then asks the app service to move back.
	 */
	public void BackDirective(){
		/* efface l'id_selected ancien */
		mymodel_pref.put_my_value_string_preference(mContext, "pref_mode_edit_value", "");
		mymodel_pref.remove_my_value_string_preference(mContext, "ObjectTmp"+tpl_table_name);
		/* Clear le sigrature pad */
		Clear();

		MainApp.service.activityBack(mAct, 1);
	}




	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//Remove listener receiver catch message
		mymodel_broadcast.remove_broadcast(mAct, broadcast_name, mMessageReceiver);

	}

    @Override
    public void onPause()
    {
       super.onPause();
       Log.i(TAG, "onPause");
       //Remove listener receiver catch message
       mymodel_broadcast.remove_broadcast(mAct, broadcast_name, mMessageReceiver);
    }
}
