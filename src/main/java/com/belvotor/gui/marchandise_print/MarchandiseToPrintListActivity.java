/*
 * Lists the chassis of the current session that have at least one reserve, lets the user choose
 * which ones to print, and keeps that choice as a JSON string in preferences under
 * "print_select_chassis". onResume loads the page template, registers mMessageReceiver under
 * broadcast_name and starts BigCalcul. BigCalcul queries SQLite off the UI thread, then filters,
 * sorts and optionally searches the rows into the static MixListJson; on the UI thread it rebuilds
 * the adapter and seeds or clears the selection. Button commands arrive as broadcasts whose
 * "function_name" picks the action, and the receiver is unregistered in onPause.
 */
package com.belvotor.gui.marchandise_print;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.belvotor.R;
import com.belvotor.app.AppService;
import com.belvotor.app.GenericActivity;
import com.belvotor.app.MainApp;
import com.belvotor.gui.GenericList.GenericListFct;
import com.belvotor.mymodelsqlite.mymodel_broadcast;
import com.belvotor.mymodelsqlite.mymodel_extra;
import com.belvotor.mymodelsqlite.mymodel_hardware;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_locale;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_sqlite;
import com.belvotor.mymodelsqlite.mymodel_string;
import com.belvotor.mymodelsqlite.mymodel_tpl;
import com.belvotor.mymodelsqlite.mymodel_tree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarchandiseToPrintListActivity extends GenericActivity {

	/**
	 * Stored as "current_broadcast_name" in onResume and used to register and unregister
	 * mMessageReceiver, so onResume and onPause must use the same value.
	 */
	private static String broadcast_name="generic_act"; 								//le nom du broadcast


	/**
	 * Read from the current history entry in each onResume and passed to TplLoad to build this
	 * page.
	 */
	private static String get_id_page;


	Activity mAct= this;
	Context mContext = this;

	/**
	 * Read again in onResume, so a session change made while paused is picked up before BigCalcul
	 * filters its queries on it.
	 */
	private String current_id_session="";


	public static ListView  list_chassis;


	public static List<Map<String, String>> mixList;
	/**
	 * Rows the list shows, replaced with a new array by each BigCalcul run; addAllOp and the
	 * "gotoindexchassis" command both index into it, so positions match the displayed rows.
	 */
	public static JSONArray MixListJson=new JSONArray(); 				//c'est le tableau en sortie de SQLITE

	/**
	 * Set to the row count after sorting but before the search filter, and used by onPostExecute
	 * to choose between the empty warning and the count text.
	 */
	public static int count_mixlist=0;

	private MarchandiseToPrintAdapter adapter;

	TextView warning_list;

	/**
	 * Flipped by the "switch" command; true makes BigCalcul query rows whose printed column is
	 * non-empty and hides the select buttons, false queries rows with printed = "". Being static,
	 * it keeps its value across instances in the same process.
	 */
	public static Boolean ModeSwitch=false; //false c'est un chassis pret sinon ce sont des chassis deja signés

	//bouton pour tout selectonner ou deselectionner
	private LinearLayout zone_select_btn; 
	//fin bouton pour tout selectonner ou deselectionner

	public static String ModeAddOrRemove="add"; //en fonction du bouton select all ou select nothing je set à ADD ou à REMOVE en global


	String tpl_enable_search_engine="";

	private String TAG="ListeMarchandise";

	/**
	 * Working selection, one {"id_chassis": id} map per chosen row, serialized with Gson into
	 * "print_select_chassis"; onPreExecute empties it before each run.
	 */
	ArrayList<Map<String, String>> print_select_chassis_array= new ArrayList<Map<String,String>>();


	EditText EditTextSearch=null;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "MarchandiseToPrintListActivity onCreate");
		setContentView(R.layout.marchandise_to_print_list);

		// Also reread in onResume, which is where BigCalcul gets its session.
		current_id_session=mymodel_pref.get_my_value_string_preference(mContext,"id_selected_SESSION");

		final Button select_all=(Button) findViewById(R.id.select_all);
		zone_select_btn=(LinearLayout) findViewById(R.id.zone_select_btn); 
		final Button select_nothing=(Button) findViewById(R.id.select_nothing);
		mixList=null;
		warning_list=(TextView) findViewById(R.id.warning_list);

		select_all.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				addAll();
			}});

		select_nothing.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				removeAll();
			}});





		String langue="";
		langue=mymodel_locale.get_lg_user(this);


		// Only "en" changes the labels; every other language keeps the text from the layout.
		if(langue.equals("en")){

			select_all.setText("All");
			select_nothing.setText("Nothing");
		}






	}


	@Override
	public void onResume() {
		super.onResume();	

		Log.d(TAG, "SHOW MARCHANDISE");

		mContext = this;
		mAct= this;    

		// Written before the receiver is registered below, under the same name.
		mymodel_pref.put_my_value_string_preference(this,"current_broadcast_name",broadcast_name);

		//TPL set
		//=====================================
		JSONObject current_history_obj=AppService.get_current_history(mContext);
		get_id_page=mymodel_json.StrIsInObj(current_history_obj, "id_page");
		Log.d(TAG, "get_id_page : "+get_id_page);

		mymodel_tpl.TplLoad(mAct,get_id_page,null);
		//=====================================
		//FIN TPL SET


		current_id_session=mymodel_pref.get_my_value_string_preference(mContext,"id_selected_SESSION");

		Log.d(TAG, "current_id_session : "+current_id_session);

		// Registered on every resume and removed in onPause, so commands are received only while
		// this screen is in the foreground.
		mymodel_broadcast.create_broadcast(mAct,broadcast_name,mMessageReceiver);

		// The list view does not receive an adapter here; onPostExecute creates and attaches one
		// once the data is computed.
		adapter = new MarchandiseToPrintAdapter(MarchandiseToPrintListActivity.this, MixListJson);

		list_chassis=(ListView) findViewById(R.id.menu_listview);

		Log.d(TAG, "on resume print_select_chassis_test");

		mymodel_hardware.keyboardHideGen(MarchandiseToPrintListActivity.this);
		// The template data enables the shared text listener; the enable_search_engine value read
		// from it is only logged here.
		JSONObject DataTpl=mymodel_tree.LoadTpl(mAct,"okYmOMcT");

		GenericListFct.EnableTextListener(mAct,DataTpl);

		Log.d(TAG, "DataTpl :"+DataTpl);
		String enable_search_engine=mymodel_json.StrIsInObj(DataTpl, "enable_search_engine");
		Log.d(TAG, "enable_search_engine :"+enable_search_engine);




		//__________________________________________________________________
		//on verifie que la liste d'impression n'est pas deja remplie
		String print_select_chassis=mymodel_pref.get_my_value_string_preference(mContext,"print_select_chassis");
		// This check only chooses a log message; the stored value is what onPostExecute uses to
		// decide whether to select everything.
		if(mymodel_pref.exist_my_value_string_preference(mContext,"print_select_chassis")){
			Log.d(TAG, "une selection de chassis à imprimer est déjà en mémoire");
		}else{
			Log.d(TAG, "il n'y a pas de selection de chassis à imprimer en mémoire");
		}

		Log.d(TAG, "on resume print_select_chassis_test => "+print_select_chassis);
		//_________________________________________________________________


		try{
			// onPostExecute is posted to the main thread, so it runs after onResume returns and
			// sees the ModeAddOrRemove default written below.
			new BigCalcul().execute();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		ModeAddOrRemove=mymodel_pref.get_my_value_string_preference(mContext,"ModeAddOrRemove");


		// An empty preference is replaced by "add" and persisted. For example, on a first visit
		// onPostExecute then reads "add", finds no selection and selects every row.
		if(ModeAddOrRemove.equals("")){
			ModeAddOrRemove="add";

			mymodel_pref.put_my_value_string_preference(mContext,"ModeAddOrRemove","add");

		}else{
			ModeAddOrRemove=mymodel_pref.get_my_value_string_preference(mContext,"ModeAddOrRemove");

		}

		Log.d(TAG, "on resume initialise ModeAddOrRemove à "+ModeAddOrRemove);




	}






	/*************************** QUAND IL Y A UN BACK DE PROGRAMME ON REINTROUNE A SA PLACE **********************/
	@Override
	public void onBackPressed() {

		BackDirective();

		return;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is routed through BackDirective and consumed by returning true, so the
		// default back handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BackDirective();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}



	/**
	 * Resets ModeAddOrRemove to "add" and clears "statelistchassistoprint", but leaves
	 * "print_select_chassis" as it is. It then asks the app service to step back one screen and
	 * finishes this activity.
	 */
	public void BackDirective(){

		Log.d(TAG, "BackDirective start");
		
		mymodel_pref.get_my_value_string_preference(mAct,"id_selected_SESSION");

		//on vide les informations de chassis
		mymodel_pref.put_my_value_string_preference(mContext,"ModeAddOrRemove","add");
		mymodel_pref.put_my_value_string_preference(mContext,"statelistchassistoprint","");

		//destroy la activity precedente
		MainApp.service.activityBack(MarchandiseToPrintListActivity.this, 1);


		finish();

	}

	//fonction pour decocher tous les chassis
	public void removeAll(){
		// Empties the selection and its preference, sets the mode to "remove", and launches this
		// activity again. The new run's onPostExecute sees "remove", clears again through
		// removeAllOp and resets the mode to "add". A later BigCalcul run that still finds an
		// empty selection therefore selects every row again through addAllOp.
		Log.d(TAG, "REINITIALISATION DE LA LISTE des elements cochés");

		ArrayList<Map<String, String>> test_vide= new ArrayList<Map<String,String>>();
		print_select_chassis_array=test_vide;

		Log.d(TAG, "RAFRAICHISSEMENT DE LA LISTE DES CHASSIS");
		mymodel_pref.put_my_value_string_preference(mContext,"print_select_chassis","");
		Intent intent = new Intent(mContext, MarchandiseToPrintListActivity .class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		mymodel_pref.put_my_value_string_preference(mContext,"statelistchassistoprint","removeall");
		mymodel_pref.put_my_value_string_preference(mContext,"ModeAddOrRemove","remove");
		mContext.startActivity(intent);


	}

	/**
	 * Clears the selection without relaunching; onPostExecute calls it in "remove" mode.
	 */
	public void removeAllOp(){
		Log.d(TAG, "removeAllOp start");

		ArrayList<Map<String, String>> test_vide= new ArrayList<Map<String,String>>();
		print_select_chassis_array=test_vide;

		mymodel_pref.put_my_value_string_preference(mContext,"print_select_chassis","");

	}



	public void addAll(){
		Log.d(TAG, "FONCTION CHASSIS addAll START");
		// Reset first because addAllOp appends to the existing list.
		print_select_chassis_array= new ArrayList<Map<String,String>>();
		addAllOp();
		Log.d(TAG, "FONCTION CHASSIS addAll END");


		// After the relaunch, onPostExecute finds a non-empty selection in "add" mode and keeps it
		// instead of adding the rows again.
		Intent intent = new Intent(mContext, MarchandiseToPrintListActivity .class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		mymodel_pref.put_my_value_string_preference(mContext,"ModeAddOrRemove","add");
		mymodel_pref.put_my_value_string_preference(mContext,"statelistchassistoprint","addall");

		mContext.startActivity(intent);





	}

	/**
	 * Appends one map per row of MixListJson to print_select_chassis_array and saves the result as
	 * JSON. It does not reset the list, so callers empty it first: addAll does so directly, and
	 * BigCalcul does so in onPreExecute.
	 */
	public void addAllOp(){

		Log.d(TAG, "FONCTION CHASSIS addAllOp START");

		// This local shadows the static field and counts MixListJson after the search filter, so
		// with an active search only the matching rows are selected.
		int count_mixlist=0;
		if(MixListJson!=null){
			Log.d(TAG, "mixList OK enclenche adapter");
			count_mixlist=MixListJson.length();
			Log.d(TAG, "count_mixlist : "+count_mixlist);

		}


		Map<String, String> map_sql =null;

		int count_add=0;
		for(int i=0;i<count_mixlist ;i++){

			JSONObject mData=mymodel_json.ObjIsInArrayIndex(MixListJson, i);
			String get_id_item=mymodel_json.StrIsInObj(mData, "id");


			Log.d(TAG, "Ajoute id chassis : "+get_id_item);

			map_sql=new HashMap<String, String>();

			try{


				Log.d(TAG, "je suis en mode add");
				Map<String, String> item_to_select_chassis=new HashMap<String, String>();

				item_to_select_chassis.put("id_chassis",get_id_item);
				print_select_chassis_array.add(item_to_select_chassis);
				count_add++;

			}
			catch( Exception e )
			{
				Log.e(TAG, "ERREUR ajout dans tableau => "+e.toString());
			}



		}

		String json=new Gson().toJson(print_select_chassis_array).toString();

		Log.v(TAG, "count_add => "+count_add);

		// The preference is written only when something was added. For example, rows with ids 7
		// and 9 give [{"id_chassis":"7"},{"id_chassis":"9"}], while an empty list leaves the
		// previous preference value untouched.
		if(count_add>0){
			Log.d(TAG, "count_add est supérieur à 0 => "+count_add);
			mymodel_pref.put_my_value_string_preference(mContext,"print_select_chassis",json);

		}




		json=new Gson().toJson(print_select_chassis_array).toString();		
		Log.d(TAG, "print_select_chassis addAll => "+json);



	}

	//fonction lors du clique sur le bouton valider
	public void validate(JSONObject button_object){
		//lors du click sur ce bouton je valide mon choix des chassis
		Log.d(TAG, "button_validate click");
		Log.d(TAG, "button_object : "+button_object);

		// An empty or malformed stored value makes the JSONArray constructor throw, which leaves
		// countA at 0 and leads to the "none selected" toast.
		String print_select_chassis=mymodel_pref.get_my_value_string_preference(mContext,"print_select_chassis");
		Log.d(TAG, "print_select_chassis dans validate => "+print_select_chassis);


		int countA = 0;
		try {
			JSONArray c = new JSONArray(print_select_chassis);
			countA=c.length();
			Log.d(TAG, "countA => "+countA);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(countA>0){
			Log.d(TAG, "AU MOINS 1 CHASSIS SELECTIONNE");
			// The toast uses the singular for exactly one chassis and the plural with the count
			// otherwise.
			if(countA==1){
				Toast.makeText(mContext, "1 CHASSIS SELECTIONNE", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(mContext, countA+" CHASSIS SELECTIONNES", Toast.LENGTH_SHORT).show();

			}

			String id_page_to_go =mymodel_json.StrIsInObj(button_object, "_id_page");


			Log.i(TAG, "button_object ok donc redirection");
			// Navigation happens only when the button carries a non-empty "_id_page"; the count
			// toast is shown either way.
			if(!id_page_to_go.equals("")){
				Log.i(TAG, "id page ok pour ce bouton donc redirection ");						
				mymodel_tpl.data_tpl_to_intent(mAct,button_object);
			}





		}else{
			
			Log.e(TAG, "AUCUN CHASSIS SELECTIONNE");
			Toast.makeText(getApplicationContext(), "AUCUN CHASSIS SELECTIONNE", Toast.LENGTH_SHORT).show();

	
			
			
			
		}
	}



	/*************************** LE BROADCAST DES COMMANDES DES BOUTONS **********************/
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context_cmd, Intent intent) {

			// The button definition arrives as a JSON string under "button_object_str", and its
			// "function_name" selects which of the branches below runs.
			Bundle extras = intent.getExtras();
			
			JSONObject button_object=mymodel_extra.GetExtraJson("button_object_str", extras);

			String command_extra=mymodel_json.StrIsInObj(button_object, "function_name");
			
			//generic button get_id_item
	    	String change_get_id_item="";
	    	try {
	    		 change_get_id_item = extras.getString("change_get_id_item");
	    		Log.v(TAG, "RECEPTION OK change_get_id_item => "+change_get_id_item);
	    		if(change_get_id_item==null) change_get_id_item="";
	    		if(change_get_id_item.equals("")){
	
	    		}
	        } catch(Exception e) {
	            e.printStackTrace();
	        }
	    	//fin generic button get_id_item
	    			    	
	
			Log.i(TAG,"BROADCAST FUNCTION NAME RECU "+command_extra);	
			
			// The branches are separate ifs, but they test distinct names, so at most one runs for
			// a given command.
			if(command_extra.equals("BackDirective")){
				Log.i(TAG,"Active BackDirective");
				BackDirective();
			}
			
			
			if(command_extra.equals("GoToActivityDirective")){



				// A null button object is only logged, so the screen stays where it is.
				if(button_object!=null){


					String id_page_to_go =mymodel_json.StrIsInObj(button_object, "_id_page");

					Log.i(TAG, "button_object ok donc redirection");
					if(!id_page_to_go.equals("")){
						Log.i(TAG, "id page ok pour ce bouton donc redirection ");						
						mymodel_tpl.data_tpl_to_intent(mAct,button_object);
					}

					
				}else{
					Log.e(TAG, "button_object est NULL ! ");

				}



			}
			
			

			if(command_extra.equals("validate")){

				//lors du click sur ce bouton je valide mon choix des chassis
				validate(button_object);


			}



			//click sur le switch
			if(command_extra.equals("switch")){


				Log.d(TAG, "START function_name_extra "+command_extra);

				// Flips the mode and recomputes, which swaps between unprinted and printed chassis
				// and shows or hides the select buttons.
				if(ModeSwitch){
					Log.d(TAG, "ModeSwitch est égale à true actuellement il passe à false");
					ModeSwitch=false;

				}else{
					Log.d(TAG, "ModeSwitch est égale à false actuellement il passe à true");
					ModeSwitch=true;

				}




				Log.d(TAG, "SHOW MARCHANDISE");				
				try{
					new BigCalcul().execute();
				} catch (Exception e1) {
					e1.printStackTrace();
				}

			}
			//fin click switch


			//click sur les boutons filtre
			if(command_extra.equals("CalcList")){

				Log.d(TAG, "CalcList start");
				Log.d(TAG, "button_object : "+button_object);

				// Both values are saved to preferences. doInBackground reads
				// "search_term_marchandise" on this run and on later resumes, so the filter
				// persists after leaving the screen.
				String request_raw=mymodel_json.StrIsInObj(button_object, "request_raw");
				String search_term=mymodel_json.StrIsInObj(button_object, "search_term");

				Log.d(TAG, "request_raw : "+request_raw);
				Log.d(TAG, "search_term : "+search_term);
				mymodel_pref.put_my_value_string_preference(mContext,"request_raw_marchandise",request_raw);
				mymodel_pref.put_my_value_string_preference(mContext,"search_term_marchandise",search_term);

				
				try{
					new BigCalcul().execute();
				} catch (Exception e1) {
					e1.printStackTrace();
				}


			}
			//fin click sur les boutons filtre



			//click sur geindexchassis
			if(command_extra.equals("gotoindexchassis")){

				Log.d(TAG, "START gotoindexchassis ok");
				Log.d(TAG, "button_object : "+button_object);

				// The position indexes MixListJson, the same sorted and filtered array the adapter
				// was built from, so it maps to the tapped row.
				int mPos=mymodel_json.IntIsInObj(button_object, "position");
				Log.d(TAG, "mPos : "+mPos);

				JSONObject mData=mymodel_json.ObjIsInArrayIndex(MixListJson, mPos);

				Log.d(TAG, "mData : "+mData);

				String get_id_selected_CHASSIS=mymodel_json.StrIsInObj(mData, "id");

				Log.d(TAG, "get_id_selected_CHASSIS : "+get_id_selected_CHASSIS);
				// The chosen chassis id is stored for the previous screen before BackDirective
				// closes this one.
				mymodel_pref.put_my_value_string_preference(mContext,"id_selected_CHASSIS_slide",get_id_selected_CHASSIS);


				//je provoque un back et donc je ferme la page
				BackDirective();

			}
			//fin click sur geindexchassis


		}
	};




	/*************************** MARCHANDISE **********************/


	//===============================================================
	//fonction du big calcul qui permet de calculer toute la liste des chassis
	private class BigCalcul extends AsyncTask<Void, Integer , Void>{
		/**
		 * Runs on the UI thread before the background work and empties the selection, so the
		 * addAllOp call in onPostExecute does not append to entries from an earlier run.
		 */
		protected void onPreExecute() {
			Log.d(TAG, "onPreExecute MarchandiseListActivity");

			super.onPreExecute();


			//========================================================================
			//je reinitialise mon tableau si je suis dans une situation où l'on arrive
			//dans la liste des elements imprimé alors que l'on avait deja une ancienne
			//version de nous
			print_select_chassis_array= new ArrayList<Map<String,String>>();
			//========================================================================


		}
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);

		}

		protected Void doInBackground(Void... p0) {
			Log.d(TAG, "DEBUT doInBackground MarchandisePRINTListActivity");




			// The search term is read from preferences here, so a term saved by "CalcList" also
			// applies on later runs started from onResume.
			String search_term_marchandise=mymodel_pref.get_my_value_string_preference(mContext,"search_term_marchandise");


			String session_id=current_id_session;




			JSONArray mix_sql_marchandise=new JSONArray();

			//remplissage de map_marchandise
			if(ModeSwitch){

				Log.d(TAG, "mode switch true donc affiche les chassis déjà signés");
				// Already printed rows have a non-empty printed value; both queries limit rows to
				// the current session and to rows whose deleted_on is empty, and put scanned rows
				// first.
				String req_raw = "SELECT * FROM CHASSIS WHERE printed != \"\" AND _id_session = \""+session_id+"\" AND deleted_on = \"\" ORDER BY _is_scan DESC";

				// The search term only produces a log line here; the actual filtering happens in
				// memory after sorting.
				if(!search_term_marchandise.equals("")){
					Log.d(TAG,"req_raw search_term_marchandise : "+req_raw);

				}

				mix_sql_marchandise=mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mContext, req_raw);	

			}else{
				Log.d(TAG, "mode switch false donc affiche les chassis non signés");

				Log.d(TAG, "DEBUT doInBackground MarchandisePRINTListActivity");

				String req_raw = "SELECT * FROM CHASSIS WHERE printed = \"\" AND _id_session = \""+session_id+"\" AND deleted_on = \"\" ORDER BY _is_scan DESC";


				if(!search_term_marchandise.equals("")){
					Log.d(TAG,"req_raw search_term_marchandise : "+req_raw);

				}



				mix_sql_marchandise=mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mContext, req_raw);	




			}


			// A new array is built and assigned, so the adapter from the previous run keeps its
			// own array.
			MixListJson=new JSONArray(); 
			int count_sql_marchandise = mymodel_json.LengthJSonArray(mix_sql_marchandise);


			for(int i=0; i<count_sql_marchandise; i++){

				JSONObject mData=mymodel_json.ObjIsInArrayIndex(mix_sql_marchandise, i);
				String get_id_item=mymodel_json.StrIsInObj(mData, "id");

				//seuls les chassis ayant au moins une reserve sont gardes
				String request_reserve="SELECT * FROM RESERVES WHERE _id_chassis = \""+get_id_item+"\"";
				// A null result means no reserve row was returned, and that chassis is left out of
				// the list.
				JSONObject count_reserve=mymodel_sqlite.get_tbl_sqlite_raw(mContext, request_reserve);

				if(count_reserve!=null){
					Log.d(TAG, "ok ce chassis a au moins une reserve");

					String zone=mymodel_json.StrIsInObj(mData, "zone");
					String file=mymodel_json.StrIsInObj(mData, "file");
					String emplacement=mymodel_json.StrIsInObj(mData, "emplacement");

					Log.d(TAG, "zone : "+zone);
					Log.d(TAG, "file : "+file);
					Log.d(TAG, "emplacement : "+emplacement);

					// The sort key concatenates three columns; for example zone "A", file "03" and
					// emplacement "12" give "A0312".
					mymodel_json.PutStrInObj(mData, "zonefileemplacement", zone+file+emplacement);


					MixListJson.put(mData);

					
				}


			

			}





			// The ascending sort on that key decides the row order and thus the positions used by
			// "gotoindexchassis".
			MixListJson=mymodel_json.sortJsonArray(MixListJson, "zonefileemplacement", "asc"); //je trie mon tableau en json



			// Counted before the search filter, so onPostExecute's empty warning reflects all rows
			// with reserves rather than the matches.
			count_mixlist = mymodel_json.LengthJSonArray(MixListJson);

			//on verifie le contenu du type de recherche
			Log.d(TAG, "search_term_marchandise : "+search_term_marchandise);

			if(!search_term_marchandise.equals("")){
				//===================================================================
				//ENCLENCHE LA RECHERCHE EN COURANT
				int length_search=mymodel_string.StrLength(search_term_marchandise);

				JSONArray result_G=mymodel_json.new_array();

				int mixListJsonL=mymodel_json.LengthJSonArray(MixListJson);
				for(int i=0;i<mixListJsonL;i++ ){

					JSONObject bibi=mymodel_json.ObjIsInArrayIndex(MixListJson, i);
					Log.d(TAG, "bibi : "+bibi);

					String nochassis=mymodel_json.StrIsInObj(bibi, "nochassis");
					Log.d(TAG, "nochassis : "+nochassis);

					// The prefix cut and the indexOf result below only feed log lines;
					// ifstringcontains alone decides which rows stay.
					String nochassis_gg=mymodel_string.substr(nochassis,0,length_search);
					Log.d(TAG, "nochassis_cut : "+nochassis_gg);


					
					String test_search=mymodel_string.strtolower(search_term_marchandise); 
					String test_cut=mymodel_string.strtolower(nochassis_gg);
					Log.d(TAG,"test_search : "+test_search);
					Log.d(TAG,"test_cut : "+test_cut);

					//test de contenu
					String needle_low=mymodel_string.strtolower(search_term_marchandise);
					String haystack_low=mymodel_string.strtolower(nochassis);
					int xx=haystack_low.indexOf(needle_low);
					Log.d(TAG, "xx "+haystack_low + " de "+needle_low+" : "+xx);


					boolean bobol=mymodel_string.ifstringcontains(nochassis, test_search);
					Log.d(TAG, "est ce que "+nochassis+" contient "+test_search);


					if(bobol){
						mymodel_json.PutObjInArray(result_G, bibi);
					}


				}//fin for
				//===================================================================
				MixListJson=result_G;   
			}//fin search term
			//fin on verifie le contenu du type de recherche


			publishProgress(100);



			return null;
		}







		/**
		 * Runs on the UI thread after doInBackground, so it can touch the views and the selection.
		 */
		protected void onPostExecute(Void aVoid){
			Log.d(TAG, "post execute ==> ");
			Log.d(TAG, "post execute mixList ==> "+mixList);

			ModeAddOrRemove=mymodel_pref.get_my_value_string_preference(mContext,"ModeAddOrRemove");
			Log.d(TAG, "post execute ModeAddOrRemove ==> "+ModeAddOrRemove);

			String print_select_chassis=mymodel_pref.get_my_value_string_preference(mContext,"print_select_chassis");
			Log.d(TAG, "post execute print_select_chassis ==> "+print_select_chassis);

			if(ModeSwitch){

				Log.d(TAG, "mode switch true donc affiche les chassis déjà signés");

				// Select all and select nothing are hidden while printed chassis are shown.
				zone_select_btn.setVisibility(View.GONE);
			}else{
				zone_select_btn.setVisibility(View.VISIBLE);

			}






			// With no rows, "Aucun chassis" is shown centred; otherwise the warning is hidden.
			if(count_mixlist==0){

				warning_list.setText("Aucun chassis ");
				warning_list.setGravity(Gravity.CENTER);
				warning_list.setGravity(Gravity.CENTER);
				warning_list.setVisibility(View.VISIBLE);


			}else{
				warning_list.setText(count_mixlist+" chassis ");
				warning_list.setVisibility(View.GONE);
			}



			// Three cases: "remove" clears the selection once and resets the mode to "add"; "add"
			// with an empty stored selection selects every displayed row; "add" with a stored
			// selection keeps it.
			if(ModeAddOrRemove.equals("remove")){
				Log.d(TAG, "je suis en mode remove donc je reinitialise");

				removeAllOp();
				mymodel_pref.put_my_value_string_preference(mContext,"ModeAddOrRemove","add");
			}else{

				if(print_select_chassis.equals("")){

					Log.d(TAG, "la liste est vide je vais donc tout rajouter automatiquement");

					addAllOp();

				}

			}



			// A fresh adapter over the new MixListJson replaces the one built in onResume, and
			// multiple choice lets several rows be checked.
			adapter = new MarchandiseToPrintAdapter(mAct, MixListJson);
			adapter.notifyDataSetChanged();
			list_chassis.setAdapter(adapter);

			list_chassis.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

			Log.d(TAG, "Fin de calcul print_select_chassis_test");


			String print_select_chassis_test=mymodel_pref.get_my_value_string_preference(mContext,"print_select_chassis");
			Log.d(TAG, "print_select_chassis_test : "+print_select_chassis_test);

		}

	}
	//===============================================================

	/*************************** MARCHANDISE ==> FIN **********************/

	//LE ONPAUSE SUITE DE ONRESUME
	@Override
	public void onPause() {

		super.onPause();
		Log.i(TAG, "onPause");

		// Matches the registration in onResume; after this, broadcasts sent to this name are not
		// handled until the next resume.
		mymodel_broadcast.remove_broadcast(mAct,broadcast_name,mMessageReceiver);


	}






}
