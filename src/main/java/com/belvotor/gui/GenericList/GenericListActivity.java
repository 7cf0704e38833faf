/*
 * Shows a list of rows from a SQLite table chosen by the current page's template, and acts on
 * button messages it receives while the screen is in the foreground. onResume reads the page id
 * from the navigation history and loads that page's template. It then writes the table name, query
 * and template into preferences, registers the receiver and starts GenericListCalc.CalcData.
 * Results come back through the "tmp_result" preference: an "onPostExecute" message makes
 * refresh_list build the adapter from it. Other messages add or delete rows, start downloads,
 * recompute the list or navigate, and onPause unregisters the receiver and saves the scroll
 * position.
 */
package com.belvotor.gui.GenericList;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.bingoogolapple.alertcontroller.BGAAlertController;

import com.belvotor.R;
import com.belvotor.Service.Util;
import com.belvotor.app.AppService;
import com.belvotor.app.GenericActivity;
import com.belvotor.app.MainApp;
import com.belvotor.mymodelsqlite.mymodel_broadcast;
import com.belvotor.mymodelsqlite.mymodel_date;
import com.belvotor.mymodelsqlite.mymodel_extra;
import com.belvotor.mymodelsqlite.mymodel_file;
import com.belvotor.mymodelsqlite.mymodel_gui_comp.gui_form;
import com.belvotor.mymodelsqlite.mymodel_hardware;
import com.belvotor.mymodelsqlite.mymodel_image;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_locale;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_push_receive;
import com.belvotor.mymodelsqlite.mymodel_screenshot;
import com.belvotor.mymodelsqlite.mymodel_sqlite;
import com.belvotor.mymodelsqlite.mymodel_string;
import com.belvotor.mymodelsqlite.mymodel_sync_in;
import com.belvotor.mymodelsqlite.mymodel_toast;
import com.belvotor.mymodelsqlite.mymodel_tpl;
import com.belvotor.mymodelsqlite.mymodel_tree;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GenericListActivity extends GenericActivity {
	
	String TAG = "GENList";
		
	/**
	 * Language code from mymodel_locale; only "fr" selects the French loading text, and any other
	 * value, empty included, gets the English one.
	 */
	String get_lg_user = "";
	
	TextView TextResult;
	FrameLayout SearchInputFrame;
	ListView list_layout;
	ProgressBar progressBar;
	ImageView btn_clear;
	
	Context mContext;
	Activity mAct;
	
	/**
	 * Template values read in onResume; an empty tpl_table_name skips both the list computation
	 * and the load of the "_file" form.
	 */
	String tpl_table_name = "";
	String tpl_table_name_file = "";
	String tpl_filter_by_session = "";
	String tpl_enable_search_engine = "";
	String tpl_list_btn_edit = "";	
	String tpl_btn_add_activity = "";
	String tpl_id_toolbar_bottom = "";
	/**
	 * Assigned from the template in onResume and from every CalcList message, even an empty one,
	 * while the "request_raw" preference is only overwritten by a CalcList message when the new
	 * value is non-empty.
	 */
	String request_raw = "";

	/**
	 * Rows last shown by refresh_list, parsed from the "tmp_result" preference; onPause sets it to
	 * null and the next refresh_list replaces it.
	 */
	JSONArray mixList = new JSONArray();
	
	LinearLayout zone_button_top;
	
	JSONArray DATAform = null;
	JSONObject DataTpl = null;
	GenericListAdapter adapter;
	
	/**
	 * Assigned only when a table named after the template table plus "_file" exists, so otherwise
	 * it keeps whatever value it held before.
	 */
	JSONArray DATAform_file = null;

	/**
	 * Page id from the current history entry and selected session id from preferences, both set in
	 * onResume and then used by the receiver, by list-position storage and by deletes.
	 */
	String get_id_page;
	String get_id_session;
	
	/**
	 * Name under which the receiver is registered in onResume and removed in onPause; onResume
	 * also writes it to the "current_broadcast_name" preference.
	 */
	private static String broadcast_name = "generic_act";
	
	EditText EditTextSearch = null;
	TextWatcher EditTextSearchListener = null;	
	
	
	/* BROADCAST G2 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

		// Dispatches on the message's "function_name". Each branch tests a different string, so at
		// most one branch runs per message. The receiver is only registered between onResume and
		// onPause, so messages sent while the screen is paused do not reach it.
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.v(TAG, "RECEPTION BroadcastReceiver START genericlist");
			
			/* récupérer les extras du broadcast */
			Bundle bundle = intent.getExtras();

			/* si extra nul vérifier le intent ou origine de collecte extra */
			if (bundle == null) {
				// A message without extras carries no button object, so it is dropped before any
				// branch.
				Log.e(TAG, "extras NULL ;p");
				return;
			}
			
			JSONObject mixListStr = mymodel_extra.GetExtraJson("button_object_str", bundle);
			Log.v(TAG, "mixListStr button_object : " + mixListStr);
			
			// Turns the screen on for every message that has extras, before any branch runs.
			mymodel_hardware.ScreenOn(mAct);
			JSONObject button_object = mymodel_extra.GetExtraJson("button_object_str", bundle);
			String function_name_btn =  mymodel_json.StrIsInObj(button_object, "function_name");
			Log.v(TAG, "reception button_object " + button_object);
			Log.v(TAG, "reception function_name_btn " + function_name_btn);
			
			// cas ajouter reserves 
			if(function_name_btn.equals("add_reserve")){
				// Copies the RESERVES row whose id is the button's id_item into a new row with a
				// fresh UUID, the chassis id from preferences, new created_on and updated_on,
				// cleared motif fields and sended "0". Every other column is taken from the source
				// row. The new id is stored under two preference keys and the row JSON under
				// "ObjectTmp" plus the table name, then BackDirective leaves the screen.
				Log.i(TAG, "Active add_reserve");
				// récup id_item_source   *  
				String get_id_item = mymodel_json.StrIsInObj(button_object, "id_item");
				Log.i(TAG, "id_item : " + get_id_item);
				// récup data_item_source   
				JSONObject data_item = mymodel_sqlite.get_tbl_sqlite(mContext, "RESERVES", "id", get_id_item, "", "");
				Log.i(TAG, "data_item : " + data_item);				
				// récup id CHASSIS   *
				String id_selected_chassis = mymodel_pref.get_id_in_pref(mContext, "CHASSIS");
				Log.i(TAG, "id_selected_chassis : " + id_selected_chassis);	
				// générer nouveau id_item
				String id_reserves = mymodel_string.gen_uuid();				
				mymodel_json.PutStrInObj(data_item, "id", id_reserves);		
				// controls
				mymodel_json.PutStrInObj(data_item, "_id_chassis", id_selected_chassis);				
				mymodel_json.PutStrInObj(data_item, "created_on", mymodel_date.gen_date());
				mymodel_json.PutStrInObj(data_item, "updated_on", mymodel_date.gen_date());
				mymodel_json.PutStrInObj(data_item, "_id_contradictoires_motifs", "");
				mymodel_json.PutStrInObj(data_item, "motif_refus", "");
				mymodel_json.PutStrInObj(data_item, "sended", "0");
				// insertion dans la table 
				JSONObject return_insert = mymodel_sqlite.insert_into_sqlite(mContext, "RESERVES", data_item);
				Log.i(TAG, "return_insert : " + return_insert);
				
				// stockage id item réservation 
				mymodel_pref.put_my_value_string_preference(mContext, "reopen_id_reserve", id_reserves);
				mymodel_pref.put_my_value_string_preference(mContext, "id_selected_RESERVES", id_reserves);
				// stockage data item reservation
				mymodel_pref.put_my_value_string_preference(mContext, "ObjectTmp" + tpl_table_name, "" + data_item);				
				mymodel_toast.make_toasty(mContext, "insertion réserve ok", "success");
				BackDirective();
			}
			
			// cas rechercher dans la session en cours 
			if(function_name_btn.equals("show_search")){		
				// Marks a search session and sets the fragment page id in preferences before the
				// sort popup is opened.
				Log.i(TAG, "Active show_search x2");
				mymodel_pref.put_id_in_pref(mAct, "SESSION_SEARCH", "test");			
				mymodel_pref.put_my_value_string_preference(mAct, "id_fragment_page", "searchsession");
				gui_form.showSortPopup(mAct);
			}
			
			if(function_name_btn.equals("onPreExecute")){
				// Shows the loading text and the search frame and puts the progress bar back to 0
				// when a computation starts.
				TextResult.setVisibility(View.VISIBLE);
				SearchInputFrame.setVisibility(View.VISIBLE);
				progressBar.setProgress(0);
			}
			// cas refresh liste
			if(function_name_btn.equals("refresh_liste")){			
				// Downloads the table named by the button's _id_page; only select_table is passed,
				// inside a freshly built object.
				Log.v(TAG, "Execute fonction refresh_liste");
				Log.v(TAG, "button : " + button_object);
				mymodel_toast.make_toasty(mContext, "Actualisation données réseau ...", "success");
				String table_buttonR =  mymodel_json.StrIsInObj(button_object, "_id_page");
				Log.v(TAG, "table_buttonR : " + table_buttonR);
				JSONObject button_objectx = mymodel_json.new_obj();
				mymodel_json.PutStrInObj(button_objectx, "select_table", table_buttonR);
				mymodel_sync_in.downloadSqliteOrJsonGCM(mContext, button_objectx);
			}
			
			// cas calculer liste sur le réseau 
			if(function_name_btn.equals("CalcListNetwork")){
				// The sync counter is reset to 0 before the CHASSIS_SEARCH download; BackDirective
				// removes the same key on exit.
				Log.v(TAG, "Execute fonction CalcListNetwork");
				mymodel_pref.put_my_value_int_preference(mContext, "count_sync", 0);
				mymodel_sync_in.downloadSqlite(mContext, "CHASSIS_SEARCH", "", 0);
			}
						
			// cas calculer liste 
			if(function_name_btn.equals("CalcList")){
				Log.v(TAG, "Execute fonction CalcList");
				// récupérer request_raw dans le button object 
				request_raw =  mymodel_json.StrIsInObj(button_object, "request_raw");				
				Log.v(TAG, "réception request_raw : " + request_raw);
								
				if(get_id_page.equals("vd2CtLLi")){ // liste de recherch
					Log.v(TAG, "faire une recherche");
				}
				// With an empty request_raw the preference keeps the query that onResume or an
				// earlier message stored, while the field becomes empty; CalcData is started in
				// both cases.
				if(!request_raw.equals("")){					
					mymodel_pref.put_my_value_string_preference(mContext, "request_raw", request_raw);
					Log.v(TAG, "request_raw pas vide");
					Log.v(TAG, "le bouton change la requete en cours => " + request_raw);					
				}else{
					Log.e(TAG, "request_raw est vide");
				}
				GenericListCalc.CalcData(mAct);
			}		
			
			// cas delete me 
			if(function_name_btn.equals("DeleteMe")){
				// The id comes as id_item here and goes to DeleteMe with table, page and session;
				// the separate ConfirmDelete message carries it as id_ele and passes only the
				// table and id to DeleteMeConfirm.
				String id_item = mymodel_json.StrIsInObj(button_object, "id_item");
				Log.i(TAG, "DeleteMe id_item : " + id_item);
				GenericListFct.DeleteMe(mAct, tpl_table_name, id_item, get_id_page, get_id_session);
			}
			
			// cas delete me  x2 après confirmer
			if(function_name_btn.equals("ConfirmDelete")){
				String id_ele = mymodel_json.StrIsInObj(button_object, "id_ele");
				Log.i(TAG, "id_ele : " + id_ele);
				GenericListFct.DeleteMeConfirm(mAct, tpl_table_name, id_ele);
			}			
						
			if(function_name_btn.equals("GoToActivityDirectiveWithBack")){
				Log.i(TAG, "GoToActivityDirectiveWithBack START ");					
				AppService.HistoryReadAndFindPage(mAct, button_object);
			}
						
			if(function_name_btn.equals("BackDirective")){
				BackDirective();
			}
			
			if(function_name_btn.equals("AddDirective")){
				mymodel_tpl.data_tpl_to_intent(mAct, button_object);
			}					
			
			if(function_name_btn.equals("onPostExecute")){
				// Rebuilds the list from the result stored in preferences.
				refresh_list();
			}
			
			if(function_name_btn.equals("refresh_view")){			
				mymodel_json.StrIsInObj(button_object, "id");
				Log.i(TAG, "Active refresh_view");
				Log.i(TAG, "button_object : " + button_object);
				mymodel_toast.make_toasty(mContext, "Synchro en cours", "success");
				// The template is reloaded before hide_search_engine reads enable_search_engine
				// from it, then the list is recomputed.
				DataTpl = mymodel_tree.LoadTpl(mAct, get_id_page);
				hide_search_engine();
				GenericListCalc.CalcData(mAct);
			}
			
			if(function_name_btn.equals("GoToActivityDirective")){
				if(button_object == null ){
					Log.e(TAG, "button_object est NULL ! ");
				}else{
					String id_page_button = mymodel_json.StrIsInObj(button_object, "_id_page");
					String id_item_source = mymodel_json.StrIsInObj(button_object, "id_item");
					
					// optipn reopen session 
					if(get_id_page.equals("vd2CtLLi")){ // liste de recherche 
						// récupérer data item CHASSIS_SEARCH puis _id_session du chassis 
						// supprimer _id_session dans RESERVES 
						// supprimer _id_session dans RESERVES_file
						// supprimer RESERVES sqlite physiquement 
						JSONObject data_chassis = mymodel_sqlite.get_tbl_sqlite(mContext, "CHASSIS_SEARCH", "id", id_item_source, "", "");
						// On one specific page id, opening an item first clears the local reserves
						// of that chassis' session. It deletes the RESERVES_file rows, then the
						// RESERVES rows, then the session's RESERVES directory. It then inserts
						// the CHASSIS_SEARCH row into CHASSIS and stores the chassis and session
						// ids as selected.
						String id_session_chassis = mymodel_json.StrIsInObj(data_chassis, "_id_session");
						Log.v(TAG, "id_session_chassis : " + id_session_chassis);
						// guillemets doublés pour rester dans la valeur SQL
						String id_session_sql = id_session_chassis.replace("\"", "\"\"");
						// suppression réserves raw_sqlite  => objectif stocker les nouvelles qu'on va chercher 
						String sql = "DELETE FROM RESERVES_file WHERE _id_session = \""+id_session_sql+"\"";
						// Example: a session id abc gives DELETE FROM RESERVES_file WHERE
						// _id_session = "abc", and an id a"b is written as "a""b" so the quote
						// stays inside the SQL string.
						mymodel_sqlite.sqlite_exec_raw(mContext, sql);
						sql = "DELETE FROM RESERVES WHERE _id_session = \""+id_session_sql+"\"";
						mymodel_sqlite.sqlite_exec_raw(mContext, sql);
						// suppression réserves sqlite_sqlite  => objectif pour laisser la place aux nouvelles  
						File path_reserves = Util.PATHdirspec(mContext, "RESERVES", id_session_chassis, MainApp.use_storage_in);
						// The directory is derived from the same session id and the configured
						// storage location, and is removed with its contents after the rows.
						String path_reservesP = path_reserves.getAbsolutePath();
						Log.i(TAG, "path_reserves : " + path_reservesP);
						mymodel_file.deleteRecursive(path_reserves);	
												
						// insertion chassis nouvelle
						JSONObject return_insert = mymodel_sqlite.insert_into_sqlite(mContext, "CHASSIS", data_chassis);
						Log.v(TAG, "return_insert : " + return_insert);
						// stockage id chassis et session sélectionnés
						mymodel_pref.put_my_value_string_preference(mContext, "id_selected_CHASSIS", id_item_source);
						mymodel_pref.put_my_value_string_preference(mContext, "id_selected_SESSION", id_session_chassis);						
					}
									
					// Navigation only happens when the button names a target page; with an empty
					// _id_page the clearing above still runs and the screen stays.
					if(!id_page_button.equals("")){
						Log.v(TAG, "id page ok pour ce bouton donc redirection ");
						mymodel_tpl.data_tpl_to_intent(mAct, button_object);
					}	
				}				
			}
			
			if(function_name_btn.equals("GoToActivityDirectiveSession")){
				// Loads the SESSION row for the button's id_item and lets navigation go ahead only
				// while the current date lies within that row's start and end.
				Log.v(TAG, "GoToActivityDirectiveSession start ");				
				Boolean valid = false;				
				String id_item_source = mymodel_json.StrIsInObj(button_object, "id_item");
				JSONObject data_session = mymodel_sqlite.get_tbl_sqlite(mContext, "SESSION", "id", id_item_source, "", "");	
				Log.v(TAG, "data_session => " + data_session + " ");
				// An empty "id" in the button object ends the handling of this message here,
				// before any date is read.
				if(mymodel_json.StrIsInObj(button_object, "id").equals("")){
					Log.v(TAG, "impossible de retrouver donnees session ... ");
					return;
				}
				
				String date_session_start = mymodel_json.StrIsInObj(data_session, "start");
				String date_session_end = mymodel_json.StrIsInObj(data_session, "end");
				/* mettre en form fr ? */
				String date_session_start_fr = mymodel_string.StrDateEntoFr(date_session_start);
				String date_session_end_fr = mymodel_string.StrDateEntoFr(date_session_end);
							
				Boolean date_current_notreached = mymodel_date.cur_date_is_in_range(date_session_start, date_session_end);
				if(date_current_notreached){
					valid = true;
				}
				
				if(button_object == null ){
					Log.e(TAG, "button_object est NULL ! ");
				}else{
					String id_page_button = mymodel_json.StrIsInObj(button_object, "_id_page");		
					if(!id_page_button.equals("")){
						Log.v(TAG, "id page ok pour ce bouton donc redirection ");
						if(valid){									
							mymodel_tpl.data_tpl_to_intent(mAct, button_object);
						}else{
							// Outside the range there is no navigation; a modal titled
							// "Avertissement" shows this text with both French-formatted dates.
							String text_mssg = "Mission accessible uniquement entre " + date_session_start_fr + " et " + date_session_end_fr;
							Log.v(TAG, text_mssg + "");
							JSONObject mssg = new JSONObject();									
							mssg = mymodel_json.PutStrInObj(mssg, "msg_title", "Avertissement");
							mssg = mymodel_json.PutStrInObj(mssg, "msg_text", text_mssg);
							mssg = mymodel_json.PutStrInObj(mssg, "_id_toolbar_bottom", "ejGvxx4Q");
							mymodel_push_receive.create_modale(mAct, BGAAlertController.AlertControllerStyle.Alert, mssg);
						}						
					}	
				}				
			}
			
			Log.i(TAG, "reception button_object " + button_object);
			if(function_name_btn.equals("take_screenshot")){
				mymodel_screenshot.take_screenshot(mAct);
			}
		}
	};
	/* END BROADCAST  */

	
	/** Called when the activity is first created. */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Binds the views once. mContext is not set here but at the start of onResume, before the
        // receiver that uses it is registered.
        super.onCreate(savedInstanceState);
        mAct = this;
        setContentView(R.layout.generic_list_main);  
        
        TextResult = (TextView) findViewById(R.id.TextResult);            
        SearchInputFrame = (FrameLayout) findViewById(R.id.SearchInputFrame);
        btn_clear = (ImageView) findViewById(R.id.button_clear);
        list_layout = (ListView) findViewById(R.id.menu_listview);  
        EditTextSearch = (EditText) findViewById(R.id.SearchInput);	
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        zone_button_top = (LinearLayout) findViewById(R.id.zone_button_top);
          
        mymodel_hardware.keyboardHide(mAct, EditTextSearch);    
        
        setAdjustScreen();
    }
	
    protected void setAdjustScreen() {
	    this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	    this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);	    
	}
    
    /**
     * Probes fragment indices 0, 1, 2 and so on by putting each as an int under "anyvalue" in a
     * fresh Bundle and asking the FragmentManager for it. Collection stops at the first null or at
     * the IllegalStateException, so the list holds the fragments found before the first gap.
     */
    ArrayList<Fragment> getActiveFragments() {
	    ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	    try {
	        for (int i=0;;i++) {
	            Fragment f = getFragmentManager().getFragment(new Intent().putExtra("anyvalue", i).getExtras(), "anyvalue");
	            if (f == null) {
	               break;
	            }
	            fragments.add(f);            
	        }
	    } catch (IllegalStateException e) {
	     // thrown once no fragment exists for the key: stop there
	    }
	    
	    Log.d(TAG, "fragments : " + fragments);
	    
	    return fragments;

	}
        
	
    /**Resume*/
    @Override    
	public void onResume() {
		// Rebuilds all screen state on each resume, in an order the later steps rely on. The page
		// id must come from history before the template loads, and the template must load before
		// any tpl_ value, table name or request_raw is read.
		super.onResume();
        Log.d(TAG, "ON RESUME GENLIST");
    	mContext = this;   
    	mAct = this;       
    	// The search field is emptied each time the screen comes back.
    	EditTextSearch.setText("");
    	TextResult.setVisibility(View.VISIBLE);
    	
    	
    	this.getActiveFragments();
    	
    	/* récupérer local */
    	get_lg_user = mymodel_locale.get_lg_user(mAct);
    	Log.d(TAG, "liste get_lg_user => " + get_lg_user);
    	if(get_lg_user.equals("fr")){
    		TextResult.setText("Chargement en cours ...");
    	}else{
    		TextResult.setText("Loading ...");
    	}
    	
    	/* attacher un broadcast pour ecouter */
        mymodel_pref.put_my_value_string_preference(mContext, "current_broadcast_name", broadcast_name);	            

        /* récupérer currentpage */
        JSONObject currentPage = AppService.get_current_history(mContext);
    	// Current history entry; its id_page selects the template and drives every page-specific
    	// branch below and in the receiver.
    	get_id_page = mymodel_json.StrIsInObj(currentPage, "id_page");    	
    	Log.d(TAG, "liste get_id_page => " + get_id_page);
    	     	
    	/* request filtre session */
    	get_id_session = mymodel_pref.get_my_value_string_preference(mContext, "id_selected_SESSION");
    		    	
    	/* Récupérer les informations de la bonne page TPL */
    	DataTpl = mymodel_tree.LoadTpl(mAct, get_id_page);    	
    	
    	// get_tpl_menu
    	tpl_table_name = mymodel_json.StrIsInObj(DataTpl, "table_name");
        tpl_table_name_file = tpl_table_name + "_file";
    	
        // The template's query is written to the "request_raw" preference just after, replacing
        // whatever a CalcList message stored earlier, so each resume starts from the template's
        // query.
        request_raw = mymodel_json.StrIsInObj(DataTpl, "request_raw");
    	String tpl_select_field = mymodel_json.StrIsInObj(DataTpl, "select_field");    	    
    	Log.d(TAG, "LIST get_id_page => " + get_id_page);
    	Log.d(TAG, "tpl_select_field => " + tpl_select_field);
    	

        /* si on ajoute pas la reque sql est le compteur passe à 0 */
		mymodel_pref.put_my_value_string_preference(mContext, "request_raw", request_raw);
		tpl_filter_by_session = mymodel_json.StrIsInObj(DataTpl, "filter_by_session");
		tpl_btn_add_activity = mymodel_json.StrIsInObj(DataTpl, "btn_add_activity");  
        tpl_list_btn_edit = mymodel_json.StrIsInObj(DataTpl, "list_btn_edit");  
        tpl_id_toolbar_bottom = mymodel_json.StrIsInObj(DataTpl, "id_toolbar_bottom");
        /* clear pref utiliser pour le compteur */
        String tpl_clear_pref_array = mymodel_json.StrIsInObj(DataTpl, "clear_pref_array");
        Log.d(TAG, "tpl_clear_pref_array dans liste => " + tpl_clear_pref_array);
        // Removes the preferences named in the template's clear_pref_array before the list is
        // computed.
        mymodel_pref.remove_array_pref(mContext, tpl_clear_pref_array);
        
        
        /* sur précalc la liste des élements */
        if(get_id_page.equals("RoRVdio2")){
        	// Two specific page ids run a pre-filter from GenericListPreCalc before the list
        	// computation further down.
        	Log.d(TAG, "filter_elements_checklist start");
        	GenericListPreCalc.filter_elements_checklist(mAct);
        }
        
        if(get_id_page.equals("RoRVdioY")){
        	Log.d(TAG, "filter_elements_chassis start");
        	GenericListPreCalc.filter_elements_chassis(mAct);
        }
        
    	/* se renseigner du boutton de bas */
    	if(tpl_id_toolbar_bottom.equals("")){    		
    		/* réinitialiser le footer vidé de ses filles */
    		LinearLayout zone_button_bottom = (LinearLayout) mAct.findViewById(R.id.zone_button_bottom);
    		// Without a bottom toolbar id the footer is emptied and hidden; with one it is left as
    		// it is.
    		zone_button_bottom.removeAllViews();
    		zone_button_bottom.setVisibility(View.GONE);
    	}
    	
    	
    	// The search input starts hidden; refresh_list later calls show_search_engine, which shows
    	// it again unless the template sets enable_search_engine to "false".
    	EditTextSearch.setVisibility(View.GONE);
    	SearchInputFrame.setVisibility(View.INVISIBLE);
		mymodel_image.LoadGuiImageView(mAct, "btn_close", btn_clear);
    	
    	
    	mymodel_pref.put_my_value_string_preference(mContext, "tpl_table_name", tpl_table_name);
    	GenericListFct.EnableTextListener(mAct, DataTpl);     	
    	
    	mymodel_hardware.keyboardHide(mContext, EditTextSearch);      	
        // The receiver is registered only after the page id, session id and template fields above
        // are set, because its branches read them.
        mymodel_broadcast.create_broadcast(mAct, broadcast_name, mMessageReceiver);
                   
        
        if(!tpl_table_name.equals("")){
        	tpl_table_name_file = tpl_table_name +  "_file";
        	// The form of the "_file" table is loaded only when that table exists in SQLite.
        	if(mymodel_sqlite.check_tbl_exist(mAct, tpl_table_name_file)){
        		DATAform_file = mymodel_sqlite.LoadForm(tpl_table_name_file, mAct);        		
        	}
        }
        
        DATAform = mymodel_sqlite.LoadForm(tpl_table_name, mAct); 
        if(!tpl_table_name.equals("")){
        	list_layout.setVisibility(View.INVISIBLE);
        	
        	// The template JSON is passed through preferences, like tpl_table_name and
        	// request_raw, before CalcData starts. With an empty table name no computation starts
        	// and the list view's visibility is left unchanged.
        	mymodel_pref.put_my_value_string_preference(mAct, "DataTpl", DataTpl.toString());
        	GenericListCalc.CalcData(mAct);
        }
        
        String ObjectTmp = "ObjectTmp" + tpl_table_name;
    	// Resets this table's temporary object, e.g. "ObjectTmpRESERVES", to an empty string; the
    	// add_reserve branch fills it.
    	mymodel_pref.put_my_value_string_preference(mContext, ObjectTmp, "");
		mymodel_pref.put_my_value_string_preference(mContext, "tpl_table_name", tpl_table_name); 	
		mymodel_hardware.keyboardHideGen(mAct);
        
    }   
    
    /**
     * Reads the computed rows from the "tmp_result" preference. It either shows them through a new
     * GenericListAdapter and restores the saved scroll position, or shows the no-result text. The
     * count is saved as text under pref_number_item, e.g. "3" for three rows or "0" for none. The
     * template and search field are refreshed in both cases.
     */
    public void refresh_list(){
    	
    	mixList = mymodel_json.StrToArray(mymodel_pref.get_my_value_string_preference(mContext, "tmp_result"));
    	int count_mixlist = mymodel_json.LengthJSonArray(mixList);
    	if(count_mixlist > 0){
    		Log.d(TAG, "post execute count_mixlist supérieur à 0 " + count_mixlist);
        	adapter = new GenericListAdapter(mAct, mixList, DataTpl, get_id_page);
    		list_layout.setAdapter(adapter);		
    		SearchInputFrame.setVisibility(View.VISIBLE);  
    		progressBar.setVisibility(View.GONE);
    		TextResult.setVisibility(View.INVISIBLE);
    		// The position is restored after setAdapter so there are rows to scroll to, keyed by
    		// page and session like StorePosList in onPause.
    		GenericListFct.RestorePosList(mAct, list_layout, get_id_page, get_id_session);
    		list_layout.setVisibility(View.VISIBLE);
    	}else{
    		Log.d(TAG, "post execute count_mixlist pas de résultat ==>" + count_mixlist);
    		progressBar.setVisibility(View.GONE);
    		list_layout.setVisibility(View.GONE);
    		TextResult.setVisibility(View.VISIBLE);
    		TextResult.setText("pas de résultats");	    		
    	}
    	mymodel_pref.put_my_value_string_preference(mAct, "pref_number_item", "" + count_mixlist);
		
		mymodel_tpl.TplLoad(mAct, get_id_page, null); 	
	   	show_search_engine();
    }   
    
    /**
     * Shows the search field and clear button only when enable_search_engine is exactly "true", so
     * a missing or empty value hides them; the frame's visibility is not changed here.
     */
    private void hide_search_engine(){
    	tpl_enable_search_engine = mymodel_json.StrIsInObj(DataTpl, "enable_search_engine"); 

    	if(tpl_enable_search_engine.equals("true")){
    		EditTextSearch.setVisibility(View.VISIBLE);
    		btn_clear.setVisibility(View.VISIBLE);
    	}else{
    		EditTextSearch.setVisibility(View.GONE);
    		btn_clear.setVisibility(View.GONE);
    	}
    }
    
    /**
     * Uses the opposite default to hide_search_engine. The frame, field and clear button are
     * shown, and only an exact "false" hides the field and button. Example: a template without
     * enable_search_engine keeps them visible here, while hide_search_engine hides them.
     */
    private void show_search_engine(){
    	Log.d(TAG, "show_search_engine start");
    	
		tpl_enable_search_engine = mymodel_json.StrIsInObj(DataTpl, "enable_search_engine");    		
    	SearchInputFrame.setVisibility(View.VISIBLE);
		EditTextSearch.setVisibility(View.VISIBLE);
		btn_clear.setVisibility(View.VISIBLE);
    	Log.d(TAG, "tpl_enable_search_engine : " + tpl_enable_search_engine);
    	   	
	   	if(tpl_enable_search_engine.equals("false")){
	   		Log.d(TAG, "cacher moteur de recherche");
			EditTextSearch.setVisibility(View.GONE);
			btn_clear.setVisibility(View.GONE);
	   	}   
    }

    /*------------------------------ PAUSE ---------------------------------*/    	
	@Override
    public void onPause() {        
        // Unregisters the receiver, so broadcasts stop reaching this screen until the next
        // onResume. It also stores the list position for the current page and session before the
        // list data is dropped.
        super.onPause();
        Log.i(TAG, "onPause");
        adapter = null;
        mymodel_broadcast.remove_broadcast(mAct, broadcast_name, mMessageReceiver);
        GenericListFct.StorePosList(mAct, list_layout, get_id_page, get_id_session);

        
        if(mixList != null){
        	mixList =  new JSONArray();	        
	        try {
	            // Removes the buttons added to the top zone; a failure is only printed, so pausing
	            // goes on.
	            zone_button_top.removeAllViews();
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        
	        mixList = null;
	         
	    try {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
	
	/**
	 * The back key is consumed here and sent to BackDirective. Returning true stops the default
	 * handling, so this key does not reach onBackPressed; other keys go to the base class.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.v(TAG, "onKeyDown ");
        if (keyCode == KeyEvent.KEYCODE_BACK) { 
        	Log.v(TAG, "IS backbutton ");
        		BackDirective();
            return true;
        }
        else {
        	Log.v(TAG, "IS NOT backbutton");
            return super.onKeyDown(keyCode, event);
        }
    }
	
    @Override    
	public void onBackPressed() {
    	
    	// Back requests that do not pass through onKeyDown end in the same BackDirective.
    	BackDirective();
    }  
	
    /**
     * Clears the search state and leaves through MainApp.service.activityBack. The text listener
     * is disabled before the field is emptied. search_term is removed from preferences and read
     * back only for the log. The adapter is detached from the list before leaving.
     */
    public void BackDirective(){ 
    	Log.d(TAG, "BackDirective pour generic list");
    	if(adapter != null){
    		Log.d(TAG, "adapter ok");
    	}
    	
    	// count_sync, set to 0 by the CalcListNetwork branch, is removed on every exit.
    	mymodel_pref.remove_my_value_string_preference(mAct, "count_sync");
    	GenericListFct.DisableTextListener(mAct);
    	EditTextSearch.setText("");
		mymodel_pref.remove_my_value_string_preference(mAct, "search_term");
		
		String search_term = mymodel_pref.get_my_value_string_preference(mAct, "search_term");    	
		Log.d(TAG, "search_term_test : " + search_term);		
		String get_id_item_chassis = mymodel_pref.get_my_value_string_preference(mContext, "id_selected_CHASSIS");
		list_layout.setAdapter(null);
		Log.d(TAG, "BackDirective get_id_item_chassis_test : " + get_id_item_chassis);
		MainApp.service.activityBack(mAct, 1, null); 
	}
    
}
