/*
 * Shows a grid of the image and video files that belong to one record, read from local SQLite
 * tables and drawn by AvatarListViewAdapter. onCreate binds the views and applies a saved column
 * count. onResume registers a broadcast receiver, reads the page template's ordering keys and
 * calls Load_data. onPause unregisters the receiver. The receiver acts on the "function_name" of a
 * JSON button object sent in the intent extras. Load_data also keeps a copy of the rows in a
 * preference, so it can rebuild the grid when the query returns nothing. The static fields are
 * shared with the adapter, which reads mode_activity and calls Load_data again after a delete.
 */
package com.belvotor.gui.Avatar;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvotor.R;
import com.belvotor.app.AppService;
import com.belvotor.app.GenericActivity;
import com.belvotor.app.MainApp;
import com.belvotor.gui.GenericForm.GenericFormFct;
import com.belvotor.mymodelsqlite.mymodel_broadcast;
import com.belvotor.mymodelsqlite.mymodel_extra;
import com.belvotor.mymodelsqlite.mymodel_hardware;
import com.belvotor.mymodelsqlite.mymodel_hashmap;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_screenshot;
import com.belvotor.mymodelsqlite.mymodel_sqlite;
import com.belvotor.mymodelsqlite.mymodel_toast;
import com.belvotor.mymodelsqlite.mymodel_tpl;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AvatarList extends GenericActivity {

    private static final String TAG = "avatar_list";
    Context mContext;
    Activity mAct;
    /**
     * Rows of the current grid, one map per file; Load_data replaces this list on every call and
     * hands it to a new adapter.
     */
    public static ArrayList<HashMap<String, String>> data_list_img;
    /**
     * Set by Load_data from the "mode_activity" preference with quotes removed; the adapter's
     * delete button reads it.
     */
    public static String mode_activity = "";

    String broadcast_name = "generic_act";

    ImageView my_image;
    private TextView txtNoImg;
    private TextView titleView;
    private TextView search_message_no_result;
    private GridView list;

    AvatarListViewAdapter adapter;
    /**
     * Passed to the adapter constructor so the adapter can call Load_data on this activity.
     */
    private AvatarList listPromo = this;

    /**
     * Column count used by the "setNumColumns" action; a broadcast whose button object carries
     * "id_item" replaces it, otherwise "1" stays in effect.
     */
    String get_id_item = "1";

    private String get_id_page = "";

    /**
     * Defaults for the query ordering; onResume overwrites both with the current template's values
     * before calling Load_data.
     */
    String tpl_key_order_name = "pos";
    String tpl_key_order_way = "desc";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.avatar_main);
        mAct = this;
        mContext = this;
        my_image = (ImageView) findViewById(R.id.splash_loading);
        txtNoImg= (TextView) findViewById(R.id.txtNoImg);
        txtNoImg.setVisibility(View.INVISIBLE);
        titleView = (TextView) findViewById(R.id.title_activity);
        search_message_no_result= (TextView) findViewById(R.id.search_message_no_result);

        list = (GridView) findViewById(R.id.menu_listview);

        // Installs a VM policy with no checks enabled, which replaces any stricter StrictMode VM
        // policy set earlier in the process.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());


        SetUpActivity();
    }

    /*****************************************************************************************************************************************************
     SETUP ACTIVITY
     *****************************************************************************************************************************************************/
    void SetUpActivity() {
        Log.i(TAG, "SETUP ACTIVITY");
        //----------------------------------------
        int get_my_value_int_preference=0;
        // mContext is assigned in onCreate before this call, so the preference helper receives
        // a valid context.
        get_my_value_int_preference=mymodel_pref.get_my_value_int_preference(mContext, "setup_grid");
        // A stored value of 0 or less leaves the column count from the layout unchanged.
        if(get_my_value_int_preference  >  0){
            list.setNumColumns(get_my_value_int_preference);
        }
    }

    /****************************************************************************************************************************************************************
     MESSAGE BROADCAST
     ****************************************************************************************************************************************************************/

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {


            mymodel_hardware.ScreenOn(mAct);

            Bundle extras = intent.getExtras();
            if (extras != null) {

                // Every action below is driven by this JSON object taken from the
                // "button_object_str" extra; missing keys are compared as empty strings.
                JSONObject button_object = mymodel_extra.GetExtraJson("button_object_str", extras);

                String function_name_btn = mymodel_json.StrIsInObj(button_object, "function_name");
                String change_get_id_item = mymodel_json.StrIsInObj(button_object, "id_item");
                String btn_clear_pref = mymodel_json.StrIsInObj(button_object, "clear_pref");
                String btn_clear_pref_array = mymodel_json.StrIsInObj(button_object, "clear_pref_array");

                Log.v(TAG, "function_name_btn => " + function_name_btn   );
                //
                if(!change_get_id_item.equals(""))Log.v(TAG, "change_get_id_item => " + change_get_id_item   );
                if(!btn_clear_pref.equals(""))Log.v(TAG, "btn_clear_pref => " + btn_clear_pref   );
                //
                if(!change_get_id_item.equals(""))get_id_item = change_get_id_item;
                //
                String text_for_toast = mymodel_json.StrIsInObj(button_object, "text_for_toast");
                if(!text_for_toast.equals(""))mymodel_toast.make_toast(mAct, text_for_toast);
                //


                if (function_name_btn.equals("take_screenshot")) mymodel_screenshot.take_screenshot(mAct);
                if (function_name_btn.equals("setNumColumns")) {
                    Log.i(TAG, "Active " + "setNumColumns" + " "+get_id_item);
                    // For example, id_item "3" gives a grid of 3 columns.
                    int Columns = mymodel_json.StrToInt(get_id_item);
                    list.setNumColumns(Columns);
                }
                if (function_name_btn.equals("BackDirective")) {
                    Log.i(TAG, "Active " + "BackDirective" + " btn avatar list");
                    BackDirective();
                }
                if (function_name_btn.equals("BackDirectivePopup")) {
                    Log.i(TAG, "Active " + "BackDirectivePopup");
                    GenericFormFct.BackDirectivePopup(mAct);

                }

                if (function_name_btn.equals("http_ion_return")) {
                    Log.i(TAG, "http_ion_return START");

                    if (button_object != null) {
                        String error = mymodel_json.StrIsInObj(button_object, "error");
                        // Navigation happens only when the "error" field is exactly the string
                        // "false"; any other value, or no value, is ignored.
                        if (error.equals("false")) {
                            mymodel_tpl.data_tpl_to_intent(mAct, button_object);
                        }
                    } else {
                        Log.e(TAG, "button_object est NULL ! ");
                    }
                }
                if (function_name_btn.equals("GoToActivityDirective")) {
                    if (button_object != null) {
                        mymodel_tpl.data_tpl_to_intent(mAct, button_object);
                    } else {
                        Log.e(TAG, "button_object est NULL ! ");
                    }
                }
                if (function_name_btn.equals("GoToActivityDirectiveWithBack")) {
                    Log.i(TAG, "GoToActivityDirectiveWithBack START ");
                    // Preference keys listed in "clear_pref_array" are removed first, so the page
                    // found in the history starts without them.
                    mymodel_pref.remove_array_pref(mAct, btn_clear_pref_array);
                    //-----------------------------------
                    AppService.HistoryReadAndFindPage(mAct, button_object);
                }


            } //fin extra
        }// end
    };

    @Override
    public void onPause() {
        super.onPause();

        // Removing the receiver here and creating it again in onResume means broadcasts sent while
        // the screen is paused never reach this activity.
        mymodel_broadcast.remove_broadcast(mAct, broadcast_name, mMessageReceiver);
        mymodel_pref.put_my_value_boolean_preference(mContext,"inbackground", true);

    }


    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onResume() {
        try {
        super.onResume();
            Log.i(TAG, "ON RESUME galerie ");
            // mContext is first set in onCreate and assigned again here.
            mContext = this;
            search_message_no_result.setVisibility(View.GONE);
            // The stored page id selects the template whose ordering keys are read below.
            get_id_page = mymodel_pref.get_my_value_string_preference(mContext, "id_page");
            //-------------

            mymodel_pref.put_my_value_string_preference(mContext, "current_broadcast_name", broadcast_name);
            mymodel_broadcast.create_broadcast(mAct, broadcast_name, mMessageReceiver);


            JSONObject DataTpl = mymodel_tpl.TplLoad(mAct, get_id_page, null);
            Log.i(TAG, "DataTpl : " + DataTpl);
            // These keys set the sort column and direction of both queries in Load_data.
            tpl_key_order_name = mymodel_json.StrIsInObj(DataTpl, "key_order_name");
            tpl_key_order_way = mymodel_json.StrIsInObj(DataTpl, "key_order_way");
            Load_data();
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, final View view,
											int position, long id) {
						// Saves the grid's scroll state in MainApp.state_search when an item is
						// clicked.
						MainApp.state_search = list.onSaveInstanceState();
					}
				});
        }catch(Exception e){
        }


    }//********************************************************************************** END ON RESUME



    /**************************************************************************************************************************************************************************************
     *  onNewIntent => Quand activite est deja ouverte
     *  BACK BUTTON
     **************************************************************************************************************************************************************************************/

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);


    }

    @Override
    public void onBackPressed() {
        BackDirective();

    }

    public void BackDirective() {
        // Both the back key and the "BackDirective" broadcast come here, so all back navigation
        // from this grid uses one path.
        MainApp.service.activityBack(mAct, 1, null);

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.v(TAG, "onKeyDown ");

        // Returning true consumes the back key, so the default key handling does not run after
        // BackDirective.
        if(keyCode == event.KEYCODE_BACK){
            Log.v(TAG, "IS backbutton AVATAR LISTE ");
            BackDirective();
            return true;

        }else{
            Log.v(TAG, "IS NOT backbutton");
        }

        return super.onKeyDown(keyCode, event);
    }



    /************************************************************************************************************************************************************************************************

     LOAD DATAS :
     - importe les donnees sqlite vers la grille
     ********************************************************************************************************/

    public void Load_data() {

        Log.d(TAG, "Load_data AvarList");

        /********************************************************
         LECTURE VALEURS
         mode_activity
         ********************************************************/

        mode_activity = mymodel_pref.get_my_value_string_preference(mContext, "mode_activity");
        // Removes double quotes from the stored value, so a preference holding "\"edit\"" gives
        // edit.
        mode_activity = mode_activity.replace("\"", "");

        Log.d(TAG, "mode_activity " +  mode_activity);

        /********************************************************
         * LECTURE VALEUR ID
         * ******************************************************/
        String id_selected = "";
        id_selected = mymodel_pref.get_my_value_string_preference(mContext, "id_item");

        String tpl_table_name = mymodel_pref.get_my_value_string_preference(mContext, "tpl_table_name");

        // With no table name in the preferences, the grid falls back to the PHOTO table and a
        // fixed record id.
        if(tpl_table_name.equals("")){
            tpl_table_name = "PHOTO";
            id_selected = "cVN9zhVI";
        }

        /********************************************************
         *  LOAD OBJet
         * ******************************************************/
        Log.d(TAG, "tpl_table_name => " +  tpl_table_name + " id_selected : " +  id_selected);

        // For table PHOTO the cache key is "ObjectTmpPHOTO" and the file table queried below is
        // "PHOTO_file".
        String ObjectTmpName="ObjectTmp"+tpl_table_name;

        JSONObject data_parent = mymodel_sqlite.get_tbl_sqlite(mContext, tpl_table_name, "id", id_selected, "", "");
        Log.d(TAG, "data_parent : " + data_parent);
        JSONObject ObjectTmp = mymodel_json.new_obj();

        // The cached object is loaded only when the parent row exists; otherwise ObjectTmp stays a
        // new empty object.
        if (!mymodel_json.StrIsInObj(data_parent, "id").equals("")) {
            Log.d(TAG, "donnée en sqlite recréer temporaire");
            Log.i(TAG, "ObjectTmpName :) aa 1 => " + ObjectTmpName);
            ObjectTmp =  mymodel_pref.get_my_value_object_preference(mAct, ObjectTmpName);
            Log.i(TAG, "ObjectTmp :) => " + ObjectTmp);
        }

        String File_name = tpl_table_name + "_file";

        // Column names and values go in as parallel pipe-separated lists, so for id_selected 42
        // the value text is 42|"", pairing article_id with 42 and deleted_on with "".
        data_list_img = mymodel_sqlite.get_tbl_liste_sqlite_hashmap(mAct, File_name, "article_id|deleted_on", id_selected + "|\"\"", tpl_key_order_name, tpl_key_order_way, "");
        int count_img = 0;

        if (data_list_img == null) {
            Log.e(TAG, "data_list_img  est NULL");
        } else {
            count_img = data_list_img.size();

            // The same query is run again as JSON; its rows are stored under "children" and the
            // whole object is saved under ObjectTmpName for the fallback below.
            JSONArray data_list_img_json = mymodel_sqlite.get_tbl_liste_sqlite_json(mAct, File_name, "article_id|deleted_on", id_selected + "|\"\"", tpl_key_order_name, tpl_key_order_way, "");
            Log.e(TAG, "data_list_imgA : " + data_list_img_json);
            mymodel_json.PutArrayInObj(ObjectTmp, "children", data_list_img_json);
            mymodel_pref.put_my_value_string_preference(mContext, ObjectTmpName, "" + ObjectTmp);
        }


        Log.d(TAG, "count_img => " + count_img);
        // A count of 0 covers both a null result and an empty list; the grid is then rebuilt from
        // the last cached "children" array.
        if (count_img == 0) {
            Log.d(TAG, "retrouve valeur dans => " + ObjectTmpName);
            JSONObject ObjectTmp2 = mymodel_pref.get_my_value_object_preference(mAct, ObjectTmpName);
            Log.d(TAG, "ObjectTmp valeur dans => " + ObjectTmp2);
            data_list_img = mymodel_hashmap.JSONtoArrayList(ObjectTmp2);
        }

        /********************************************************
         * SETUP ADAPTER
         * ******************************************************/
        try {
            //
            Parcelable state = list.onSaveInstanceState();
            adapter = new AvatarListViewAdapter(listPromo, data_list_img, tpl_table_name);
            list.setAdapter(adapter);
            ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
            //

            int if_data_search_lenghth = 0;
            if (data_list_img != null) {
                if_data_search_lenghth = data_list_img.size();
            }
            // The empty-grid message is shown when there are no rows, including when data_list_img
            // is null.
            if (if_data_search_lenghth == 0) {
                txtNoImg.setVisibility(View.VISIBLE);
            }
            if (state != null) {
                list.onRestoreInstanceState(state);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

}
