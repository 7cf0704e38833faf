/*
 * Keeps a navigation history of activities as a JSON array stored in the "jsonObjectHistory"
 * string preference, and uses it to move back through screens. Each entry records act_name,
 * class_name, id_page and created_on. activityResume appends the resumed activity, after calling
 * mymodel_history.HistoryReset when that activity is HomeActivity. activityBack and the Find*
 * methods reload the list, pick an entry by index, trim it through mymodel_history.RemoveHistory
 * and start that activity by class name. As a Handler it also runs delayed actions: launch posts a
 * message carrying an action name, and handleMessage dispatches on that name.
 */
package com.belvotor.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belvotor.mymodelsqlite.mymodel_date;
import com.belvotor.mymodelsqlite.mymodel_history;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_sqlite;
import com.belvotor.mymodelsqlite.mymodel_string;
import com.belvotor.mymodelsqlite.mymodel_tree;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Being a Handler, an instance made with the default constructor delivers launch messages on the
 * Looper of the thread that created it; all history state below is static and shared by every
 * instance.
 */
public class AppService extends Handler {
  
  /**
   * Raised in activityResume and lowered in activityPause, so it counts resumes minus pauses;
   * activityShutdown only logs it.
   */
  public static int activityLaunched = 0;
  public static String TAG = "AppService";

	/**
	 * HistoryAddActivity appends to whatever array is held here and does not reload it, so it
	 * relies on activityResume having just loaded it.
	 */
	private static JSONArray jsonArrayHistory = new JSONArray();
	/**
	 * Single shared entry object that HistoryAddActivity fills in place and appends; its fields
	 * are overwritten on every call.
	 */
	private static JSONObject jsonObjectHistory = new JSONObject();
	/**
	 * Raw preference string captured by activityResume; get_current_history_tot and the other
	 * readers declare their own local copy instead.
	 */
	private static String jsonObjectHistoryTmp = "";
  

	// Reception des messages déclanchés via "launch"
  @Override
  public void handleMessage(Message msg) {

    // Only messages built by launch carry the "action" key this method reads.
    Bundle data = msg.getData();
    String mAction = data.getString("action");  // Pour savoir quelle action (fonction) démarrer

    if (mAction.equals("activity_shutdown")) {
      activityShutdown();
   
    } else if (mAction.equals("sync_job")) { 
     

    } else if (mAction.equals("sync_job_init")) { 
   

    } else if (mAction.equals("network_check")) { 
      
    } 
  }


  // On lance une action différée "activity_shutdown" après la pause d'une activité
  public void activityPause(Activity myAct) {
    // Decrements before scheduling, so the delayed activityShutdown logs the count as of this
    // pause plus any resumes within the next 1500 ms.
    activityLaunched--;
    launch("activity_shutdown", 1500);
  }
  
  
  public void activityResume(Activity myAct) { 
    Log.v(TAG, "ActivityResume Av" + activityLaunched);
    activityLaunched++;

    // lancement d'une activité donc on rajoute à l'historique en cours
    
    //lancement de l'historique
   jsonObjectHistoryTmp = mymodel_pref.get_my_value_string_preference(myAct, "jsonObjectHistory");  
   // The list is loaded from storage first, so HistoryAddActivity below appends to the stored
   // history rather than to an older in-memory array.
   jsonArrayHistory = mymodel_history.HistoryLoad(myAct);  
   String tpl_name2 = AppService.activityShortName(myAct);
   int history_size = HistorySize();
   
   if (tpl_name2.equals("HomeActivity"))
   	{
	  //on réinitialise l'historique lorsque que l'on revient sur accueil  
   	  Log.v(TAG,"on est dans accueil => "+tpl_name2);
  	  // On HomeActivity the array returned by HistoryReset replaces the loaded one, and
  	  // HomeActivity is then added to it.
  	  jsonArrayHistory = mymodel_history.HistoryReset(myAct);  	  
   	}
  
   // Must run after the load or reset above, because HistoryAddActivity persists the whole
   // in-memory array as it stands.
   HistoryAddActivity(myAct);
   
   HistoryRead();
  }

  
  //on lit les info d'historiques d'activite en cours
  public static JSONObject get_current_history_tot(Context context){ 				
			// Returns the last entry of the stored history by walking the whole array and keeping
			// each object read. An empty preference or an unparsable string yields null, and if
			// the last index cannot be read, the previous readable entry is returned instead.
			String jsonObjectHistoryTmp = mymodel_pref.get_my_value_string_preference(context, "jsonObjectHistory");
			
			JSONArray history_array = new JSONArray();
		
			try
			{   			
				if (!jsonObjectHistoryTmp.equals("")) {
		    	     	   history_array = new JSONArray(jsonObjectHistoryTmp);
				}   
				
			} catch (JSONException e) {	
		  		e.printStackTrace();
			}
			
			
			JSONObject obj_current_history = null;
			
			int lg = history_array.length()-1;
			if (lg>= 0)
			{
				for(int m = 0; m <= lg; m++) {
		  			try
					{   			
						JSONObject obj_cur = history_array.getJSONObject(m);
					    String type = mymodel_json.StrIsInObj(obj_cur, "type");
					    
					    obj_current_history = obj_cur;
					    
				    } catch (JSONException e) {				
			      		e.printStackTrace();
		    		}		    		
		    	}
		    };
		    
		    return obj_current_history;
	}
  
/**
 * Appends an entry for myAct to the in-memory history and writes the array back to the preference.
 * It skips the three excluded sync/duplicate activities, entries with no page id, and a repeat of
 * the last stored class on the same page.
 */
public void HistoryAddActivity(Activity myAct)
{

String resHistory = jsonArrayHistory.toString();
String act_name = "";

String class_name_fct = "";
try
{   
	class_name_fct = myAct.getComponentName().getClassName();
} catch(Exception ex) {
	ex.printStackTrace();
}   
// Keeps the text after the last dot; if the class name lookup threw, class_name_fct is empty and
// act_name stays empty.
act_name = class_name_fct.substring(class_name_fct.lastIndexOf(".")+1);




//on ne prend pas en compte la synchro sql qui ne doit PAS être mise dans l'historique
if(!(act_name.equals("SyncSqliteActivity")) && !(act_name.equals("GenericDuplicateActivity")) && !(act_name.equals("SyncSqliteDLActivity"))) {


	try{


	jsonObjectHistory.put("act_name",act_name);		
	jsonObjectHistory.put("class_name",class_name_fct);
	
	// The page id comes from the "id_page" preference, which the Find* methods write; HomeActivity
	// always gets a fixed id, so it never stops at the empty check below.
	String id_page_current = mymodel_pref.get_my_value_string_preference(myAct, "id_page");
	if (act_name.equals("HomeActivity")) {
		id_page_current = "uP9gPmKM";
	}

	
	if (id_page_current.equals("")) {
		Log.e(TAG,"ATTENTION ID PAGE VIDE dans history add, arrêt fonction !");
		// This return leaves the method entirely, so nothing is saved to the preference on this
		// path.
		return;
	}

	
	mymodel_json.PutStrInObj(jsonObjectHistory,  "id_page", id_page_current);
	
	String created_on = mymodel_date.gen_date();
	mymodel_json.PutStrInObj(jsonObjectHistory, "created_on", created_on);
	
	Boolean res_history = true;
	
	// Compares against the last entry in the stored preference, not the in-memory array, so the
	// check sees what the previous call saved.
	JSONObject res_last_history = AppService.get_current_history(myAct);	
	
	if (res_last_history != null)
	{	
	
		String class_name_last_history = mymodel_json.IsInObj(res_last_history, "class_name");
		String id_page_last_history = mymodel_json.IsInObj(res_last_history, "id_page");
		
		
		// Same class with the same page id is not added; the same class with a different page id
		// (one activity class showing two pages) is still recorded.
		if (class_name_last_history.equals(class_name_fct)) {
			res_history = false;
			if (!id_page_last_history.equals(id_page_current)) {
				res_history = true;
			}
		}
    }

	  
	if (res_history) {
		if (!id_page_current.equals("")) {
			jsonArrayHistory.put(jsonObjectHistory);				
		} else {
			Log.e(TAG, "ATTENTION id page vide donc ajoute pas cette activité à l'historique => "+jsonObjectHistory);
		}

	} 
	
	} catch (Exception ex) {
		Log.e(TAG, "ERREUR dans JSON ACTIVITE EN COURS => "+act_name);
		ex.printStackTrace();
	}

	JSONArray jsonArrayHistory_tmp = new JSONArray();

	int len_array = mymodel_json.LengthJSonArray(jsonArrayHistory);
		for(int i = 0; i < len_array; i++) {
		  		    
			JSONObject obj_curx = mymodel_json.ObjIsInArrayIndex(jsonArrayHistory, i);
			
			if ((i-2)>0) {
				obj_curx = mymodel_json.ObjIsInArrayIndex(jsonArrayHistory, i);
			}
			
		}	
	
	// Writes the whole array back; excluded activities never reach this line and leave the stored
	// history as it was.
	mymodel_pref.put_my_value_string_preference(myAct, "jsonObjectHistory", jsonArrayHistory.toString());
	}

}
public static void HistoryRead()
{
	for(int i = 0; i < jsonArrayHistory.length(); i++) {
  		
		JSONObject obj_curx = mymodel_json.ObjIsInArrayIndex(jsonArrayHistory, i);
		
		String act_name = mymodel_json.StrIsInObj(obj_curx, "act_name");
		String created_on = mymodel_json.StrIsInObj(obj_curx, "created_on");
		String class_name = mymodel_json.StrIsInObj(obj_curx, "class_name");
		String id_page = mymodel_json.StrIsInObj(obj_curx, "id_page");
		
	}	

}

/**
 * Goes back to the page named by p_obj's "_id_page". If the page is already in the history, it
 * steps back to its most recent occurrence; otherwise it replaces the last entry with one built
 * for that page and reopens it.
 */
public static void HistoryReadAndFindPage(Activity myAct,JSONObject p_obj)
{

	
	String id_page = mymodel_json.StrIsInObj(p_obj, "_id_page");

	  
	// history_length is taken from the in-memory array before the reload on the next line, so the
	// loop bounds and the step count below use that earlier size.
	int history_length = mymodel_json.LengthJSonArray(jsonArrayHistory);
	jsonArrayHistory = mymodel_history.HistoryLoad(myAct);
	String find_it = "";
	for(int i = 0; i < history_length; i++) {
  		
		JSONObject obj_curx = mymodel_json.ObjIsInArrayIndex(jsonArrayHistory, i);
		
		String act_name = mymodel_json.StrIsInObj(obj_curx, "act_name");
		String created_on = mymodel_json.StrIsInObj(obj_curx, "created_on");
		String class_name = mymodel_json.StrIsInObj(obj_curx, "class_name");
		String id_page_search = mymodel_json.StrIsInObj(obj_curx, "id_page");
		
		if (id_page_search.equals(id_page)) {

			Log.v(TAG, "Trouve index i "+i+" pour id_page_search "+id_page_search);
			
			// Later matches overwrite find_it, so the highest matching index is the one used.
			find_it = i+"";
		}
	}	  



	//on ne la pas trouvé dans l'historique donc on la créer
	if (find_it.equals(""))
	{
	
		JSONObject jsonObjectHistory = new JSONObject();
	
		// The page description is read from MainApp.result_recursive_json right after
		// mymodel_tree.LoadPage is called for this id.
		mymodel_tree.LoadPage(myAct, id_page);
		
		JSONObject json_data = mymodel_json.ObjIsInObj(MainApp.result_recursive_json, "data");
		JSONObject json_tpls = mymodel_json.ObjIsInObj(MainApp.result_recursive_json, "tpl");
		
	
		String title = mymodel_json.StrIsInObj(json_data, "title_fr");
		String id_tpl = mymodel_json.StrIsInObj(json_data, "t");
		JSONObject json_tpl = mymodel_json.ObjIsInObj(json_tpls, id_tpl);
	
		String table_name_from_json_tpl = mymodel_json.StrIsInObj(json_tpl, "table_name");	
		            	
		JSONObject tpl_view = mymodel_sqlite.get_tbl_sqlite(myAct, "smartphone_tpl", "id", id_tpl, "", "");
		String package_name_tmp = mymodel_json.StrIsInObj(tpl_view, "package_name");
		
		// The activity class is the app package plus the package_name column of the smartphone_tpl
		// row whose id is the page's template id "t".
		String vers_act = MainApp.app_package_name+"."+package_name_tmp;
			
		mymodel_json.PutStrInObj(jsonObjectHistory,  "act_name", title);		
		mymodel_json.PutStrInObj(jsonObjectHistory, "class_name",vers_act);
		
		mymodel_json.PutStrInObj(jsonObjectHistory,  "id_page", id_page);		
		
		String created_on = mymodel_date.gen_date();
		mymodel_json.PutStrInObj(jsonObjectHistory, "created_on", created_on);
			
		// Replaces the current last entry instead of stacking on top of it; activityBack with 0
		// steps then opens this new last entry, because 0 steps selects index length-1.
		jsonArrayHistory.remove(history_length-1);
		mymodel_json.PutObjInArray(jsonArrayHistory, jsonObjectHistory);
		//on sauvegarde l'historique
		mymodel_pref.put_my_value_string_preference(myAct, "jsonObjectHistory", jsonArrayHistory.toString());		
	
		MainApp.service.activityBack(myAct, 0);	
	} else
	{
		int find_it_int = mymodel_string.StrToInt(find_it);
		history_length -= 1;
		// Counts steps from the end: with history_length 5 and a match at index 2, this gives 4-2
		// = 2 steps, and activityBack turns that back into index 5-2-1 = 2.
		int nb_retour = history_length-find_it_int;
		
		MainApp.service.activityBack(myAct, nb_retour);
	}
	
}

public int HistorySize()
{

	// Reads the in-memory array without reloading it from the preference.
	return jsonArrayHistory.length();
	
}

//on lit le dernier historique d'activite
public static JSONObject get_current_history(Context context){ 				
			// Returns the last stored entry, or null when the preference is empty, holds an empty
			// array or fails to parse.
			String jsonObjectHistoryTmp = mymodel_pref.get_my_value_string_preference(context, "jsonObjectHistory");
			
			JSONArray history_array = new JSONArray();
		
			try
			{   			
				if (!jsonObjectHistoryTmp.equals("")) {
		    	     	   history_array = new JSONArray(jsonObjectHistoryTmp);
				}   
				
				JSONObject obj_current_history = null;
				
				int lg = history_array.length()-1;
				if (lg>= 0)
				{
					try
					{   			
						obj_current_history = history_array.getJSONObject(lg);
				    } catch (JSONException e) {				
			      		e.printStackTrace();
		    		}		    	
			    };
			    
			    return obj_current_history;
				
			} catch (JSONException e) {	
		  		e.printStackTrace();
			}
			
			return null;
	}
//fonction exécutée en différé après la pause d'une activité
  public void activityShutdown() {
//debug
  Log.d(TAG, "activityShutdown " + activityLaunched);
  }
  
public static String activityShortName(Activity myAct) {
	String class_name_fct = myAct.getComponentName().getClassName();
	// With no dot in the name, lastIndexOf gives -1 and the whole class name is returned.
	return class_name_fct.substring(class_name_fct.lastIndexOf(".")+1);
}


//historique en cours
	public static Class activityLast(Activity myAct,int get_num) {
	
	// Returns the class of the entry get_num places from the end (1 is the last entry), or null if
	// the preference is empty.
	String class_name = "";
	 String jsonObjectHistoryTmp = mymodel_pref.get_my_value_string_preference(myAct, "jsonObjectHistory");

	        if (jsonObjectHistoryTmp.equals("")) {  		
	        		
	        		//on créé un tableau vide
	 	  		jsonArrayHistory = new JSONArray();
	 	  		return null;
 	  		} 
			
		else {   			
			try
			{   
		   
		       // A parse failure leaves jsonArrayHistory as it was before this call.
		       jsonArrayHistory = new JSONArray(jsonObjectHistoryTmp);	 
		   
			} catch (JSONException e) {	
	  			e.printStackTrace();
			}
		}			
	
	
		int history_length = jsonArrayHistory.length();		
		
		if ((history_length > 0) &&(history_length>=get_num))
		{
			try
			{   
		   
		        // Reads index history_length-get_num: with 4 entries and get_num 2, this is index
		        // 2, the entry before the last.
		        JSONObject obj_temp = jsonArrayHistory.getJSONObject((history_length-get_num));
		          
		        class_name = obj_temp.getString("class_name");
	    	
	    	} catch (JSONException e) {				
      			e.printStackTrace();
    		}
			
		} else
		{	
			if (history_length<get_num) {					
					// With 3 entries and get_num 5, the calls go 5, 4, 3 and read index 0. With an
					// empty array they count down to 0 and fall through to HomeActivity.
					return activityLast(myAct, (get_num-1));			
			}
			
			try
			{   
				return Class.forName(MainApp.app_package_name+".gui.home.HomeActivity");
			}
			 catch (ClassNotFoundException e) {
     			e.printStackTrace();
    		}	    		  		

			return null;
		}
		
		Class cls_act_last = null;
		
		try
			{   
			
		    	cls_act_last = Class.forName(class_name);
	    	
	    	} catch (ClassNotFoundException e) {
     			e.printStackTrace();
    		}	    	

		
		return cls_act_last;
		
	}
	

	
	/**
	 * To do back in activity
	 * Allows you to return to x steps
	 *  in the history of activities in progress
	 * @param myAct: Activité en cours
	 * @param steps: Nombre de retour d'activité
	 */
	public void activityBack(Activity myAct, int steps) {
	    // Appel sans Bundle de la fonction
	    // correspondant à l'ajout de la Bundle
	    MainApp.isBackTransition = true;
	    // Sets isBackTransition before delegating; the three-argument version sets it again
	    // itself.
	    activityBack(myAct, steps, null);
	}
	
	public static String FindLastIdActHistory(Activity myAct)
	{
		// Reloads jsonArrayHistory from the preference and returns the page id of the last entry,
		// or "" for an empty history.
		Log.v(TAG, "FindLastActHistory");
		String class_name_tmp = "";
		try
		{   
			class_name_tmp = myAct.getComponentName().getClassName();
		} catch(Exception ex) {
			ex.printStackTrace();
		}  
		
		Log.v(TAG, "Nom de l'activité en cours "+class_name_tmp);
		Log.v(TAG, "présentation de l'historique du plus récent au plus ancien ");
		
		String jsonObjectHistoryTmp = mymodel_pref.get_my_value_string_preference(myAct, "jsonObjectHistory");
		
			try
			{   
		    			if (jsonObjectHistoryTmp.equals("")) {
		    	
		    	  		jsonArrayHistory = new JSONArray();
		    	  			    	  		
		    		} else
		    		
		    	  		jsonArrayHistory = new JSONArray(jsonObjectHistoryTmp);	    	  		
	    	  		
			} catch (JSONException e) {	
			  		e.printStackTrace();
			}
		
			int history_length = jsonArrayHistory.length();
			
			String class_name = "";
			String act_name = "";
			String created_on = "";
			
			String id_page_cur = "";
			
			
			int i = 0;
			
			//on prend en compte la dernière valeur d'id page									
			i = history_length-1;
			// Every entry is read, but only index history_length-1 has an effect; id_page_cur is
			// reset on each pass, so a failed read of the last entry returns "".
			for(int y=0; y<history_length; y++) {
				// seule la valeur lue au dernier index est retournée
				id_page_cur = "";
				try {   
			          
				        JSONObject obj_temp = jsonArrayHistory.getJSONObject(y);
				        
				        created_on = mymodel_json.StrIsInObj(obj_temp, "created_on");
				        class_name = mymodel_json.StrIsInObj(obj_temp, "class_name");
				        act_name = mymodel_json.StrIsInObj(obj_temp, "act_name");
				        
				        id_page_cur = mymodel_json.StrIsInObj(obj_temp, "id_page");
				         				        
						 if (y == (i))
						 {
					        // An empty page id is not written, so the previous "id_page"
					        // preference value stays in place.
					        if (!id_page_cur.equals("")) {
			        	 		mymodel_pref.put_my_value_string_preference(myAct, "id_page", id_page_cur);
				        	} else {
					        	Log.e(TAG,"attention id page est vide !");
					        }
						 }
		
				} catch (JSONException e) {
		      			e.printStackTrace();
		    		}	
			}
		
		return id_page_cur;
		
	}

		public static String FindLastActHistory(Activity myAct)
	{
		// Same walk as FindLastIdActHistory, but returns the last entry's class name while still
		// copying its non-empty page id to the "id_page" preference.
		String class_name_tmp = "";
		try
		{   
			class_name_tmp = myAct.getComponentName().getClassName();
		} catch(Exception ex) {
			ex.printStackTrace();
		}  
		
		String jsonObjectHistoryTmp = mymodel_pref.get_my_value_string_preference(myAct, "jsonObjectHistory");
		
			try
			{   
		    			if (jsonObjectHistoryTmp.equals("")) {
		    	
		    	  		jsonArrayHistory = new JSONArray();
		    	  			    	  		
		    		} else
		    		
		    	  		jsonArrayHistory = new JSONArray(jsonObjectHistoryTmp);	    	  		
	    	  		
			} catch (JSONException e) {	
			  		e.printStackTrace();
			}
		
			int history_length = jsonArrayHistory.length();
			
			String class_name = "";
			String act_name = "";
			String created_on = "";
			
			String id_page_cur = "";
			
			
			int i = 0;
			
			//on prend en compte la dernière valeur d'id page					
			i = history_length-1;
			for(int y=0; y<history_length; y++) {
				// seule la classe lue au dernier index est retournée
				class_name = "";
				try {   
			          
				        JSONObject obj_temp = jsonArrayHistory.getJSONObject(y);
				        
				        created_on = mymodel_json.StrIsInObj(obj_temp, "created_on");
				        class_name = mymodel_json.StrIsInObj(obj_temp, "class_name");
				        act_name = mymodel_json.StrIsInObj(obj_temp, "act_name");
				        
				        id_page_cur = mymodel_json.StrIsInObj(obj_temp, "id_page");
				         				        
						 if (y == (i))
						 {
						 	Log.v(TAG, "je suis au niveau voulu : "+i);
					        	
				        	if (!id_page_cur.equals("")) {
			        	 		mymodel_pref.put_my_value_string_preference(myAct, "id_page", id_page_cur);
				        	} else {
				        		Log.e(TAG,"attention id page est vide !");
				        	}
						 }
		
				} catch (JSONException e) {
		      			e.printStackTrace();
		    		}	
			}
		
		return class_name;
		
	}

	
	
	public static String FindGoodActHistory(Activity myAct,int get_num)
	{
		// get_num is a 0-based index from the start of the history. If it is out of range,
		// class_name stays "" and history_depth stays 0.
		if (myAct == null) {
			Log.e(TAG,"myAct est null");
		}
		  
		String class_name_tmp = "";
		try
		{   
			class_name_tmp = myAct.getComponentName().getClassName();
		} catch(Exception ex) {
			ex.printStackTrace();
		}	
		
		String jsonObjectHistoryTmp = mymodel_pref.get_my_value_string_preference(myAct, "jsonObjectHistory");
		
			try
			{   
		    			if (jsonObjectHistoryTmp.equals("")) {
		    	
		    	  		jsonArrayHistory = new JSONArray();
		    	  			    	  		
		    		} else
	    	  		jsonArrayHistory = new JSONArray(jsonObjectHistoryTmp);	    	  		
    	  		
			} catch (JSONException e) {	
			  		e.printStackTrace();
			}
			
			
			int history_length = jsonArrayHistory.length();
			
			String class_name = "";
			String act_name = "";
			String created_on = "";
			String class_name_tmp_cur = "";
			String id_page_last = "";
			
			String id_page_cur = "";
			
			// id_page de l'entrée trouvée à l'index get_num
			String id_page_found = "";
			
			int history_depth = 0;
			
			for(int i=0; i<history_length; i++) {
				try {   
				        JSONObject obj_temp = jsonArrayHistory.getJSONObject(i);
				        
				        try
					{   
					created_on = obj_temp.getString("created_on");
					} catch(Exception ex) {
						ex.printStackTrace();
					}
        	    			        
				        // Each field is read in its own try, so a missing key does not skip the
				        // entry: class_name_tmp_cur and id_page_cur fall back to "", and
				        // created_on and act_name keep their previous values.
				        class_name_tmp_cur = "";
				        try
					{   
					class_name_tmp_cur = obj_temp.getString("class_name");
					} catch(Exception ex) {
						ex.printStackTrace();
					}
				         try
					{   
					act_name = obj_temp.getString("act_name");
					} catch(Exception ex) {
						ex.printStackTrace();
					}
				         
				         id_page_cur = "";
				         try
					{   
					id_page_cur = obj_temp.getString("id_page");
					} catch(Exception ex) {
						ex.printStackTrace();
					}
				         				        
					 if (i == (get_num))
					 {
					 	Log.v(TAG, "je suis au niveau voulu : "+get_num);
					 	
					 	// Counts entries up to and including the match, for example 3 for get_num
					 	// 2; this depth is passed to RemoveHistory.
					 	history_depth = i+1;
					 	
					 	Log.d(TAG, "voici le nom de la classe trouvée : "+class_name_tmp_cur);
					 	Log.d(TAG, "voici id page de la classe trouvée : "+id_page_cur);
					 
					        class_name = class_name_tmp_cur;
					        id_page_found = id_page_cur;
					        
					        mymodel_pref.put_my_value_string_preference(myAct, "id_page", id_page_cur);
					        // Both preferences are written as soon as the index is reached; if the
					        // recursion below picks a lower index, it overwrites them.
					        mymodel_pref.put_my_value_object_preference(myAct, "obj_current_history", obj_temp);
					 }
				         
				 	//on prend en compte la dernière valeur d'id page									
					if (i == (history_length-1))
					{
						try
						{   
						// Page id of the newest entry, used below to tell whether the match is the
						// screen already showing.
						id_page_last = mymodel_json.StrIsInObj(obj_temp, "id_page");
						act_name = mymodel_json.StrIsInObj(obj_temp, "act_name");						
						} catch(Exception ex) {
							ex.printStackTrace();
						}				
					}
					
				} catch (JSONException e) {
			      		e.printStackTrace();
			    	}	
			}
		
		
		// When the match is of a different class than the running activity, the history is trimmed
		// to history_depth and that class is returned.
		if (class_name_tmp.equals(class_name))
		{
				// If the match is the running class and has the newest page, going there would
				// reopen the current screen, so the call repeats one index lower. For example,
				// from C in history [A,B,C] with get_num 2, index 2 is C itself and B's class is
				// returned; only the inner call trims.
				if (id_page_found.equals(id_page_last))
				{
					//on remonte d'un niveau supplémentaire
					class_name = FindGoodActHistory(myAct, (get_num-1));
					
				} else
				{
					//on vire de l'historique jusqu'à la dernière valeur trouvé
					jsonArrayHistory = mymodel_history.RemoveHistory(myAct, history_depth);
				}
		} else
		{
			//on vire de l'historique jusqu'à la dernière valeur trouvé
			jsonArrayHistory = mymodel_history.RemoveHistory(myAct, history_depth);
		}
		
		return class_name;
		
	}
	
	
   public void launch(String action, long delay) {

   // A new Message is built on every call, so several delayed actions can be pending at once.
   Message msg = new Message();
 
   Bundle data = new Bundle();
   data.putString("action", action);

   msg.setData(data);
   // Lancement de la methode handleMessage dans "Delay" millisecondes (Attention au SlowDevice)
   sendMessageDelayed(msg, delay);
 }
 
  /**
   * To do back in activity
   * Allows you to return to x steps in the history of activities in progress.
   * Add a Bundle which contains the configurations of the next activity.
   * @param myAct: Activité en cours
   * @param steps: Nombre de retour d'activité
   * @param extra: Bundle qui contient optionnellement des informations spécifiques 
   *               à passer à la activité qui va être lancée
   */
  public void activityBack(Activity myAct, int steps, Bundle extra) {
    // Reopens the activity that lies steps entries back from the end of the stored history,
    // falling back to HomeActivity when no class name is found. It finishes the current activity
    // unless that activity is already the target or is the camera activity.
    Log.i(TAG, "*** activityBack ***");

    if (myAct == null) {
    	Log.e(TAG,"myAct est NULL");
    }

		// Reloads before the index is computed, so steps counts from the stored history.
		jsonArrayHistory = mymodel_history.HistoryLoad(myAct);
		
		HistoryRead();
		
		int len_array = jsonArrayHistory.length();

	try {
      		MainApp.isBackTransition = true;

		if (len_array < 2) {
			Log.i(TAG, "*** ACTIVITY STACK END ***");
		}

	String go_page = MainApp.app_package_name+".gui.home.HomeActivity";
	
	// The target index is length-steps-1: with 4 entries, steps 0 picks index 3 (the newest) and
	// steps 1 picks index 2. FindGoodActHistory also trims the history to that entry.
	String class_name = FindGoodActHistory(myAct, jsonArrayHistory.length()-steps-1);
	
	List<ActivityManager.RunningTaskInfo> tasks = ((ActivityManager)
                (myAct).getSystemService(Context.ACTIVITY_SERVICE))
                .getRunningTasks(1);
	
	Class cls = null;    
	
	String class_name_osef = "";
	try
	{   
		// The task's top activity is compared to the target, so the current activity is kept
		// rather than finished when it is the target itself.
		class_name_osef = tasks.get(0).topActivity.getClassName();
	} catch(Exception ex) {
				ex.printStackTrace();
	}
	
	tasks.get(0).topActivity.getPackageName();
	
	Boolean do_finish = true;
	
	if (class_name_osef.equals(class_name))
	{
			Log.i(TAG,"class_nameTmp_cur : "+class_name_osef+" et "+class_name+" sont égaux");
			do_finish = false;
	}
	
	if (class_name_osef.equals(MainApp.app_package_name+".cam.MainCamActivity"))
	{
			do_finish = false;
	}
	
	if (!class_name.equals("")) {
		go_page = class_name;
	}
	
	if (!go_page.equals(""))
	{
		Log.v(TAG,"on va vers activité => "+go_page);
		try
		{   
			// If the name does not resolve, cls stays null and the Intent constructor throws
			// inside the outer try, so no activity is started.
			cls = Class.forName(go_page);
		} catch (ClassNotFoundException ex) {
				ex.printStackTrace();
		}
	}
	
	Intent i_next_act = new Intent(myAct, cls);
		
	/* Ajout d'éventuels paramètres de configuration */
	 if (extra != null) {
	    Set<String> keys = extra.keySet();
	    Iterator<String> iterator = keys.iterator();
	    
	    while (iterator.hasNext()) {
	      String key = iterator.next();
	    
	      // Only the "editSql" key is copied, as a boolean; any other keys in extra are ignored.
	      if (key.equals("editSql")) {
		i_next_act.putExtra(key, extra.getBoolean(key));
	      } 
	    }
	 }
			
			myAct.startActivity(i_next_act);
			
			if (do_finish) {
				Log.i(TAG, "do_finish activé");
				myAct.finish();
			}
	
	}
	catch (Exception ex)
	{
		ex.printStackTrace();
	}
	
  }
public static String check_package_name(String class_nameTmp)
{
	// Rewrites a class name whose first two segments differ from MainApp.app_package_name, putting
	// the app package's first two segments in their place and keeping the rest. For example,
	// "a.b.gui.Home" with an app package "c.d" becomes "c.d.gui.Home".
	Log.v(TAG,"check_package_name start");
	Log.v(TAG,"class_nameTmp ? "+class_nameTmp);
	
	String Array[] = mymodel_string.explode(class_nameTmp, "\\.");
	int ArraySize = Array.length;

	String Array_app_package_name[] = mymodel_string.explode(MainApp.app_package_name, "\\.");
	
	Log.v(TAG,"AA ? "+Array);
	String test = "";
	try
	{   
		test = Array[0];
	} catch (Exception ex) {				
			ex.printStackTrace();
	}
	String test_suffix = "";
	try
	{   
	test_suffix = Array[1];
	} catch (Exception ex) {				
			ex.printStackTrace();
	}
	// Only the first two segments are compared, joined with a dot; a name with a single segment
	// gives a trailing dot here.
	test += "."+test_suffix;
	
	
	Log.v(TAG,"test => "+test+" et "+MainApp.app_package_name);
	if (!test.equals(MainApp.app_package_name))
	{
			Log.e(TAG,"attention erreur donc debut correction => "+test);
			String class_nameTmp3 = "";
			for (int k = 0; k<ArraySize; k++)
			{
				if (k == 0)
				{			
						class_nameTmp3 += Array_app_package_name[k];
				}
				else if (k == 1)
				{			
						class_nameTmp3 += Array_app_package_name[k];
				} else
				{
					try
					{   
					   class_nameTmp3 += Array[k];
					} catch (Exception ex) {				
						ex.printStackTrace();
					}
				}
				// Adds a dot after every segment except the last.
				class_nameTmp3 += (ArraySize-1 == k ? "" : ".");
			}
			
			
			Log.e(TAG,"erreur donc correction => "+class_nameTmp3);
			
			class_nameTmp = class_nameTmp3;
	}
	else
		
	{
		Log.v(TAG,"pas erreur donc pas correction => "+test);
	}
	
	return class_nameTmp;
	
}
public static String activityRestart(Activity myAct)
	{
		
		// Returns the newest stored entry's class name via FindLastActHistory, which also updates
		// the "id_page" preference; returns "" if anything throws.
		Log.v(TAG,"*** activityRestart start ***");
		String class_nameLast = "";

		jsonArrayHistory = mymodel_history.HistoryLoad(myAct);
		HistoryRead();

		Log.v(TAG,"Historique  en cours : "+jsonArrayHistory.toString());

		try
		{
			
				int len = jsonArrayHistory.length();
				Log.v(TAG,"longueur historique en cours x1 : "+len+" de historique "+jsonArrayHistory.toString());
				
				String class_nameTmp = FindLastActHistory(myAct);
				
				Log.v(TAG,"retour de FindGoodActHistory "+class_nameTmp);
				return class_nameTmp;
					
		} catch (Exception e) {	
		  		e.printStackTrace();
		}			


			return class_nameLast;
}	

public static void go_act(Activity myAct,String class_nameTmp)
	{
		// Starts the named activity after correcting its package and always finishes the caller,
		// unlike activityBack, which may keep it.
		Log.v(TAG,"on va vers activité => "+class_nameTmp);

		class_nameTmp = check_package_name(class_nameTmp);

				Class cls = null;    
		
				try
				{   
		
					cls = Class.forName(class_nameTmp);
					
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}

				Intent i_next_act = new Intent(myAct, cls);
				
				myAct.startActivity(i_next_act);

				myAct.finish();

}
			
}
