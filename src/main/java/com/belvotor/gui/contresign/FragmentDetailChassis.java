/*
 * Shows the chassis of one session as swipeable pages in a ViewPager, and below them a ListView of
 * the reserves of the chassis on the current page. onCreateView inflates the layout and loads the
 * page template, then calls load_data_chassis. That method builds the chassis list through
 * FragmentDetailFct.do_calcul, picks the starting page from stored preferences and queries the
 * reserves of that chassis. When the user changes page, the chosen chassis is written back to
 * preferences, and when a swipe settles an FctRefresh broadcast is sent. The fragment's own
 * receiver catches that broadcast and reloads the reserve list, so preferences and the broadcast
 * name tie these steps together.
 */
package com.belvotor.gui.contresign;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belvotor.R;
import com.belvotor.mymodelsqlite.mymodel_broadcast;
import com.belvotor.mymodelsqlite.mymodel_extra;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_locale;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_sqlite;
import com.belvotor.mymodelsqlite.mymodel_tree;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentDetailChassis extends Fragment implements ViewPager.OnPageChangeListener {

    /**
     * Both fields hold the host activity; onResume assigns mContext again before reading the
     * session preference.
     */
    Context mContext;
    Activity mAct;

    private ViewPager mPagerChassis;
    ListView mlist_reserve;

    PagerAdapter mPagerChassisAdapter;
    ReservesListAdapter mReservesAdapter;

    /**
     * Chassis rows built by do_calcul; page position N of the ViewPager is entry N here because
     * publishlist builds the pager adapter from this array. It stays null until the first load and
     * is rebuilt only when null or when the stored chassis is not in the session.
     */
    JSONArray mixListChassis;

    /**
     * Counts onPageScrolled calls since the last reset (onResume, onPageSelected, start of a
     * drag); its value 1 triggers the one-time clearing of the reserve list during a drag.
     */
    int count_scroll = 0;
    /**
     * Id of the chassis whose reserves are listed; load_data_chassis may first receive a reserve
     * id here and converts it to that reserve's _id_chassis.
     */
    String id_chassis = "";

    /**
     * Rows shown by mReservesAdapter; it is handed to get_tbl_liste_sqlite_map and then replaced
     * by what that call returns.
     */
    ArrayList<Map<String, String>> mixListReserves = new ArrayList<Map<String, String>>();
    int pSelectedChassis = 0;

    /**
     * Index of id_chassis in mixListChassis, found by load_data_chassis; it becomes the starting
     * page only when a pSelectedChassis preference exists.
     */
    int pSelectedChassisPref = 0;

    String TAG = "FragmentDetailChassis";
    /**
     * The receiver registers under this name, and onPageScrollStateChanged sends FctRefresh to the
     * same name, so the fragment signals itself.
     */
    String broadcast_name = "broadcast_fragment_detail_chassis";
    /**
     * Loaded once; because the fragment instance outlives its view, later onCreateView calls reuse
     * it.
     */
    JSONObject DataTpl = null;
    String get_id_page = "";

    String get_id_session = "";
    TextView dyn_title;
    /**
     * Number of onResume calls since the last onDetach or onDestroyView; the receiver is
     * registered only while it is 0.
     */
    int count_open = 0;


    /**
     * Reads the JSON extra button_object_str; only its function_name decides the action, while the
     * top-level function_name and id_item extras are only logged. Only FctRefresh does anything:
     * it reloads the reserves of id_chassis and redraws the list.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.v(TAG, "BroadcastReceiver start fragment reserve x123");
            Bundle extras = intent.getExtras();

            String function_name_extra = mymodel_extra.GetExtraStr("function_name", extras);
            Log.i(TAG, "BROADCAST FUNCTION NAME RECU " +function_name_extra);

            String id_item_extra = mymodel_extra.GetExtraStr("id_item", extras);
            JSONObject button_object_extra = mymodel_extra.GetExtraJson("button_object_str", extras);
            Log.i(TAG, "BROADCAST button_object RECU : " +button_object_extra);

            if (button_object_extra.has("function_name")) {
                String function_name_extra2 = mymodel_json.StrIsInObj(button_object_extra, "function_name");
                Log.i(TAG, "function_name_extra par button_object : " + function_name_extra2);
                Log.i(TAG, "BROADCAST FUNCTION id_item_extra RECU : " + id_item_extra);

                // FctRefresh arrives after a swipe settles, by which time onPageSelected has set
                // id_chassis to the new page's chassis.
                if(function_name_extra2.equals("FctRefresh")){
                    LaunchBigCalcul(mAct);
                    mReservesAdapter.notifyDataSetChanged();
                }

            }
            else{
                Log.e(TAG, "arrêt pas de nom de fonction");
            }

        }
    };


    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume fragmentdetail");
        // The session id is read again on each resume, but the chassis list is not rebuilt here.
        get_id_session = mymodel_pref.get_my_value_string_preference(mContext = getActivity(), "id_selected_SESSION");
        mlist_reserve.setAdapter(mReservesAdapter);
        count_scroll = 0;

        // Registration happens only on the first resume after creation or detach, so later resumes
        // reuse the existing receiver.
        if (count_open == 0){
            Log.i(TAG, "Active broadcast OK :)");
            mymodel_broadcast.remove_broadcast(mAct,broadcast_name, mMessageReceiver);
            mymodel_broadcast.create_broadcast(mAct,broadcast_name, mMessageReceiver);
        }
        else {
            Log.i(TAG, "Active PAS broadcast :p" );
        }
        count_open ++;

    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.i(TAG, "onDetach");
        // Resetting count_open lets the receiver be registered again if the fragment is attached
        // and resumed later.
        mymodel_broadcast.remove_broadcast(mAct,broadcast_name, mMessageReceiver);
        count_open = 0;
    }

    @Override
    public void onDestroyView() {
        Log.i(TAG, "onDestroyView");
        super.onDestroyView();
        // The view is gone, so the receiver must not touch the list any more. count_open is reset
        // here, so the next onResume registers it again.
        mymodel_broadcast.remove_broadcast(mAct,broadcast_name, mMessageReceiver);
        count_open = 0;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d(TAG, "onCreate fragment detail chassis START");

        mContext = getActivity();
        mAct = getActivity();


        // The views must exist before load_data_chassis runs, because it sets adapters on both
        // mPagerChassis and mlist_reserve.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.tab_chassis, container, false);

        mPagerChassis = (ViewPager) rootView.findViewById(R.id.pager);
        mlist_reserve =(ListView) rootView.findViewById(R.id.menu_listview);

        get_id_session = mymodel_pref.get_my_value_string_preference(mContext, "id_selected_SESSION");


        mixListReserves = new ArrayList<Map<String, String>>();
        get_id_page = "BdO6SX1Q";


        trad_btn(rootView);
        // DataTpl has to be loaded before load_data_chassis, because the ReservesListAdapter built
        // there reads the template.
        if(DataTpl==null){ DataTpl = mymodel_tree.LoadTpl(mAct, get_id_page); }
        load_data_chassis();


        return rootView;
    }



    private void load_data_chassis() {

        Log.d(TAG, "load_data_chassis start xDF");

        // The slide id is the chassis of the last page shown, written by onPageSelected and by
        // this method.
        id_chassis = mymodel_pref.get_my_value_string_preference(mContext, "id_selected_CHASSIS_slide");
        Log.d(TAG, "fragment detail chassis x1 : " +id_chassis +" ");
         // Checks that the stored chassis belongs to the current session. Fields and values are
         // joined with "|": for chassis C7 in session S2 the query matches id=C7 and
         // _id_session=S2. When no row matches, the stored selection is cleared and the chassis
         // list is rebuilt.
         JSONObject data_chassis_test = mymodel_sqlite.get_tbl_sqlite(mContext, "CHASSIS", "id|_id_session", id_chassis+"|"+get_id_session,"","");
        Log.d(TAG, "data_chassis_test AAV2 : " +data_chassis_test);

        if( data_chassis_test == null )
        {
             Log.e(TAG, "ATTENTION CHASSIS PREF EST PAS DANS CETTE SESSION !");
            id_chassis = "";
            mymodel_pref.put_my_value_string_preference(mContext, "id_selected_CHASSIS", "");
            mymodel_pref.put_my_value_string_preference(mContext, "pSelectedChassis", "");
            mixListChassis = null;
        }


        if (mixListChassis == null) {
            Log.d(TAG, "reload chassis for get_id_session CCC : " + get_id_session);
            get_id_session = mymodel_pref.get_my_value_string_preference(mContext, "id_selected_SESSION");
            mixListChassis = FragmentDetailFct.do_calcul(mContext, get_id_session);
        }


        // When several entries match, the last one wins. With no match, pSelectedChassisPref keeps
        // its earlier value, which is 0 on a new fragment.
        if (mixListChassis != null) {
            int count_chassis = mymodel_json.LengthJSonArray(mixListChassis);
            for (int i = 0; i < count_chassis; i++) {
                JSONObject mentry_chassis = mymodel_json.ObjIsInArrayIndex(mixListChassis,i);
                String get_Idc = mymodel_json.StrIsInObj(mentry_chassis,"_id_chassis");
                if(get_Idc.equals(id_chassis)) {
                    Log.d(TAG, "ok trouve index du chassis => : " + i);
                    if(i==0) {
                        Log.d(TAG, "1er chassis affiché par défaut autoselectionné");
                        mymodel_pref.put_my_value_string_preference(mContext, "id_selected_CHASSIS", id_chassis);
                    }
                    pSelectedChassisPref = i;
                }
            }

            if( id_chassis.equals("")){
                Log.d(TAG, "pas de id chassis : " +id_chassis);
            }
            else {
                Log.d(TAG, "OK pref de id chassis : " +id_chassis);
                mymodel_pref.put_my_value_string_preference(mContext, "id_selected_CHASSIS_print", id_chassis);
            }

            // The pager is filled before a default chassis is chosen, so the pages exist even when
            // no chassis was selected yet.
            publishlist(mixListChassis,mPagerChassis);

            // With no selection, the first chassis in sorted order becomes the current one and is
            // stored as the slide id.
            if( id_chassis.equals("") ) {
                JSONObject FirstEle = mymodel_json.ObjIsInArrayIndex(mixListChassis,0);
                Log.d(TAG, "OK FirstEle : " +FirstEle);
                id_chassis = mymodel_json.StrIsInObj(FirstEle,"_id_chassis");
                mymodel_pref.put_my_value_string_preference(mContext, "id_selected_CHASSIS_slide", id_chassis);
                Log.d(TAG, "OK marque premier element chassis dans id_selected_CHASSIS_slide : " +id_chassis);
            }
            else
            {
                Log.d(TAG, "id_chassis est pas vide : " +id_chassis);
            }
        }

        // If the id is not a chassis id but names a row in RESERVES, that reserve's chassis is
        // used. For example, reserve R12 with _id_chassis C7 makes id_chassis C7.
        JSONObject data_chassis = mymodel_sqlite.get_tbl_sqlite(mContext, "CHASSIS", "id", id_chassis,"","");
        if(data_chassis==null) {
            Log.d(TAG, "id est pas celui de chassis, test si de reserve");
            JSONObject data_reserve = mymodel_sqlite.get_tbl_sqlite(mContext, "RESERVES", "id", id_chassis,"","");
            if (data_reserve != null) {
                Log.d(TAG, "id est  celui d'une reserve");

                id_chassis = mymodel_json.StrIsInObj(data_reserve,"_id_chassis");
                Log.d(TAG, "id_chassis après conversion ... : " +id_chassis);
            }

        }



        if (true) {
            Log.d(TAG, "id_chassis après showAllChassis : " +id_chassis);
            // sqlEscapeString quotes the id as an SQL string literal. Only reserves whose
            // deleted_on is empty are listed.
            String request_raw = "select * from RESERVES where _id_chassis = " + DatabaseUtils.sqlEscapeString(id_chassis) + " AND deleted_on = " + "\"\"";
            Log.d(TAG, "request_raw reserves : " + request_raw);
            mixListReserves = mymodel_sqlite.get_tbl_liste_sqlite_map(mContext, mixListReserves, "RESERVES", request_raw);

            // A new adapter is bound on each load, so it holds the list from this query and the
            // current template.
            mReservesAdapter = new ReservesListAdapter(mAct,mixListReserves,DataTpl);
            mlist_reserve.setAdapter(mReservesAdapter);




          // Any non-empty stored position makes the pager open at pSelectedChassisPref, the index
          // matched by id above, not at the stored number. For example, stored "3" with the id
          // found at index 2 opens page 2; an empty preference opens page 0.
          String pSelectedChassisTmp = mymodel_pref.get_my_value_string_preference(mContext, "pSelectedChassis");
            Log.d(TAG, "pSelectedChassisTmp : " +pSelectedChassisTmp);

            int selected_position = 0;
            if( !pSelectedChassisTmp.equals("")){
                Log.d(TAG, "chassis en cours => " +pSelectedChassisTmp);
                mymodel_json.StrToInt(pSelectedChassisTmp);
                selected_position = pSelectedChassisPref;
            }
            else{
                Log.d(TAG, "pas de chassis en cours => " +pSelectedChassisTmp);
            }


            Log.d(TAG, "pSelectedChassis => " +selected_position);
            mPagerChassis.setCurrentItem(selected_position);
        }
    }


    /**
     * The label is English unless the user language is "fr". The button starts hidden (GONE); its
     * click asks the receiver named generic_act to run ApproveAllChassis.
     */
    public void trad_btn(ViewGroup rootView){


        Button Btn = (Button) rootView.findViewById(R.id.btn_valid);

        String mLang = mymodel_locale.get_lg_user(mAct);
        String text_1 = "Accept all the reservations of the session" ;
        if(mLang.equals("fr")) text_1 = "Accepter toutes les réserves de la session" ;

        Btn.setText(text_1);
        Btn.setVisibility(View.GONE);

        Btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Log.d(TAG,"Click sur accepter toutes les reserves");

                JSONObject json_btn = new JSONObject();
                mymodel_json.PutStrInObj(json_btn,"broadcast_name", "generic_act");
                mymodel_json.PutStrInObj(json_btn,"function_name", "ApproveAllChassis");
                mymodel_broadcast.send_broadcast_obj(mAct, json_btn);

            }
        });

    }


    /**
     * The pager adapter is built from the field this.mixListChassis, not from the parameter;
     * load_data_chassis passes that same field. The fragment registers itself as the page
     * listener, which drives the selection and refresh logic below.
     */
    public void publishlist(JSONArray mixListChassis,ViewPager mPagerChassis){
        Log.d(TAG,"liste des réserves du chassis");
        int count_chassis = mixListChassis.length();
        Log.d(TAG,"count_chassis => " +count_chassis);

        mPagerChassisAdapter = new ScreenSlideChassisAdapter(getChildFragmentManager(),this.mixListChassis);
        mPagerChassis.setAdapter(mPagerChassisAdapter);
        mPagerChassis.setOnPageChangeListener(FragmentDetailChassis.this);

        mPagerChassisAdapter.notifyDataSetChanged();

    }

    /**
     * Once a drag starts, the counter is 0. The first callback raises it to 1, and the second
     * clears the rows and redraws, so the old chassis's reserves disappear while the swipe is
     * still moving. Later callbacks do nothing until the next reset.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if(count_scroll==1&&mixListReserves!=null){

            mixListReserves.clear();
            mReservesAdapter.notifyDataSetChanged();
        }
        count_scroll++;
    }

    /**
     * Stores the new position and chassis in preferences and updates the activity title, which is
     * looked up by the resource name title_activity. For example, chassis C7 at position 2 of 5
     * gives " C7 3 / 5".
     */
    @Override
    public void onPageSelected(int position) {
    pSelectedChassis = position;
        Log.i(TAG, "x2 pSelectedChassis => " +pSelectedChassis);
        count_scroll = 0;
        mymodel_pref.put_my_value_string_preference(mContext,"pSelectedChassis", String.valueOf(pSelectedChassis));
        // Position maps straight to an entry because the pager's pages come from this same array.
        JSONObject chassisObjcur = mymodel_json.ObjIsInArrayIndex(mixListChassis,position);
        id_chassis = mymodel_json.StrIsInObj(chassisObjcur,"_id_chassis");
        mymodel_pref.put_my_value_string_preference(mContext, "id_selected_CHASSIS_slide",id_chassis);
        Log.d(TAG,"id_chassis change => "+id_chassis);
        mymodel_pref.put_my_value_string_preference(mContext, "id_selected_CHASSIS_print", id_chassis);
        mymodel_pref.put_my_value_object_preference(mContext, "chassis", chassisObjcur);
        Log.i(TAG, "chassisObjcur => " +chassisObjcur);
        Log.i(TAG, "set _id_chassis => " +id_chassis + " " + pSelectedChassis);
        String title = " " + id_chassis + " " + (pSelectedChassis+ 1) +" / " + mixListChassis.length();

        Log.d(TAG, "pSelectedChassis => " +pSelectedChassis);

        // appel maj simple pour le titre de l'activité.
        int titleId = mAct.getResources().getIdentifier("title_activity","id", mAct.getPackageName());
        dyn_title = (TextView) mAct.findViewById(titleId);

        if (dyn_title != null) {
            Log.v(TAG,"dyn_title est PAS NULL");
            dyn_title.setText(title);
        }
        else {
            Log.e(TAG, "dyn_title est NULL");
        }

           }

    @Override
    public void onPageScrollStateChanged(int state) {

        Log.d(TAG, "onPageScrollStateChanged start => "+state);

        // State 1 is ViewPager.SCROLL_STATE_DRAGGING: the rows are dropped without a redraw, and
        // the scroll counter restarts so onPageScrolled redraws them empty.
        if(state ==1){

            Log.d(TAG, "vide liste avant passage suivant => "+state);
            if(mixListReserves!=null) {
                mixListReserves.clear();
            }
            count_scroll = 0;
        }
        // State 0 is SCROLL_STATE_IDLE: the FctRefresh broadcast reloads reserves for the current
        // id_chassis, even after a drag that lands back on the same page.
        if(state ==0){
            Log.d(TAG, "fin passage suivant => "+state + " => "+ pSelectedChassisPref);

            JSONObject json = mymodel_json.new_obj();
            mymodel_json.PutStrInObj(json, "broadcast_name", "broadcast_fragment_detail_chassis");
            mymodel_json.PutStrInObj(json, "function_name", "FctRefresh");
            mymodel_broadcast.send_broadcast_obj(mContext, json);
        }



    }

    /**
     * Does nothing until publishlist has created the pager adapter. The receiver notifies the list
     * adapter after this returns.
     */
    private void LaunchBigCalcul(Activity mAct) {
        Log.d(TAG, "LaunchBigCalcul frag detail chassis");
        if(mPagerChassisAdapter!=null) {

            showAllReserve(mAct);

            Log.d(TAG, "notifyDataSetChanged start");

            mPagerChassisAdapter.notifyDataSetChanged();

        }


    }

    /**
     * Clears the current rows, queries the non-deleted reserves of id_chassis and stores that id
     * as id_selected_CHASSIS. The row count is only logged.
     */
    private void showAllReserve(Activity mAct) {
        Log.d(TAG, "showAllReserve id chassis => " +id_chassis);

        if(mixListReserves!=null){
            try {
            mixListReserves.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        }


         String request_raw = "select * from RESERVES where _id_chassis = " + DatabaseUtils.sqlEscapeString(id_chassis) + " AND deleted_on = " + "\"\"";

        Log.d(TAG, "FragmentDetailChassis get _id_chassis => " +id_chassis);
        Log.d(TAG, "request_raw => " +request_raw);
        mymodel_pref.put_my_value_string_preference(mAct, "id_selected_CHASSIS",id_chassis);
        Log.d(TAG, "FragmentDetailChassis get _id_chassis => " +id_chassis);

            Log.d(TAG, "mixListReserves2 => " +mixListReserves);
            Log.d(TAG, "request_raw => " +request_raw);
        mixListReserves = mymodel_sqlite.get_tbl_liste_sqlite_map(mAct, mixListReserves, "RESERVES", request_raw);
            Log.d(TAG, "mixListReserves NEW => " +mixListReserves);

            if(mixListReserves!=null) {
                int count_reserves = mixListReserves.size();
                Log.d(TAG, "mixListReserves NEW => " +mixListReserves);
                Log.d(TAG, "count_reserves : " +count_reserves);
            }

    }

}
