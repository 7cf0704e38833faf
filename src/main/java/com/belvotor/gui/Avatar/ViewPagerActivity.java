/*
 * Shows a full-screen, swipeable gallery of zoomable images for one record. onCreate reads the
 * current page, item, table and session from preferences. It takes the image list from the stored
 * temporary object's "children" array, or from the matching rows of the table named with a "_file"
 * suffix when that list has no entries. It then puts the media directory and the list into static
 * fields, fills sDrawables with one index per image, and attaches the pager adapter, which builds
 * each page from those statics. Back, by key or by callback, goes through BackDirective.
 */
package com.belvotor.gui.Avatar;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.belvotor.R;
import com.belvotor.Service.Util;
import com.belvotor.app.MainApp;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_sqlite;
import com.belvotor.mymodelsqlite.mymodel_tpl;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewPagerActivity extends AppCompatActivity {
    private static final String TAG = "ViewPagerActivity";

    /**
     * Holds the page indexes 0..n-1, one per image, and its length is the page count the adapter
     * reports.
     */
    static int[] sDrawables = {
    };

    /**
     * Defaults that onCreate replaces with the template's key_order_name and key_order_way values.
     */
    String tpl_key_order_name = "pos";
    String tpl_key_order_way = "desc";
    /**
     * Shared with the adapter, where each entry supplies the id and ext that make up an image file
     * name.
     */
    static JSONArray data_list_img ;
    /**
     * Directory the adapter joins with each file name, resolved once in onCreate for the current
     * table and session.
     */
    static File mediaStorageDir ;
    static Context mContextR ;

    Activity mAct ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAct = this;
        setContentView(R.layout.activity_view_pager);
        mContextR = this ;

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        String current_page = mymodel_pref.get_my_value_string_preference(this, "id_page");
        JSONObject tpl_object = mymodel_tpl.TplLoad(mAct, current_page, null );
        tpl_key_order_name = mymodel_json.StrIsInObj(tpl_object, "key_order_name");
        tpl_key_order_way =  mymodel_json.StrIsInObj(tpl_object, "key_order_way");
        String id_item = mymodel_pref.get_my_value_string_preference(this, "id_item");
        String tpl_table_name = mymodel_pref.get_my_value_string_preference(this, "tpl_table_name");
        String id_selected_SESSION = mymodel_pref.get_my_value_string_preference(this, "id_selected_SESSION");

        // With no table name in preferences, falls back to the PHOTO table and a fixed item id.
        if( tpl_table_name.equals("") ){
            tpl_table_name = "PHOTO";
            id_item = "cVN9zhVI";
        }
        // For SESSION records the item is itself the session, so its id also serves as the session
        // part of the media path.
        if( id_selected_SESSION.equals("") && tpl_table_name.equals("SESSION") ){
            id_selected_SESSION = id_item ;
        }

        // An empty item id is then taken from the per-table selection kept in preferences.
        if( id_item.equals("") ){
            id_item = mymodel_pref.get_id_in_pref(this, tpl_table_name);
            Log.i(TAG, "id_selected : " +id_item);
        }
        mediaStorageDir = Util.PATHdirspec(this, tpl_table_name, id_selected_SESSION, MainApp.use_storage_in );

        String tpl_table_name_file = tpl_table_name + "_file" ;
        String ObjectTmpName = "ObjectTmp" + tpl_table_name ;
        Log.i(TAG, "ObjectTmpName :) => " + ObjectTmpName);
        JSONObject ObjectTmp = mymodel_pref.get_my_value_object_preference( mAct, ObjectTmpName );
        Log.i(TAG, "ObjectTmp :) => " + ObjectTmp);

        // Taken from "children" when it exists; otherwise cleared so the empty check below
        // falls back to the database rows.
        if( ObjectTmp.has("children") ){
            data_list_img = mymodel_json.ArrayIsInObj( ObjectTmp, "children");
        }else{
            data_list_img = null;
        }


        // Rows come back in ascending pos order, so pages follow the stored order; they replace
        // the list only when the temporary object gave no images.
        String request_raw = "SELECT * FROM " + tpl_table_name_file + " WHERE article_id = \""+id_item+"\" ORDER BY pos ASC" ;
        JSONArray test_sqlite = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(this, request_raw);
        Log.i(TAG, "test_sqlite => " + test_sqlite );
        int count_test_sqlite = mymodel_json.LengthJSonArray( test_sqlite );
        Log.i(TAG, "count_test_sqlite => " + count_test_sqlite );

        // A missing "children" array was set to null above, and an empty one has no entries; in
        // both cases the database rows become the list.
        if( mymodel_json.LengthJSonArray( data_list_img ) == 0 ){
            data_list_img = test_sqlite ;
        }

        Log.i(TAG, "id parent : " + id_item );
        Log.i(TAG, "data_list_img : " + data_list_img  );

        String str_id_selected_gal = mymodel_pref.get_my_value_string_preference(this, "id_selected_gal");
        // Page to open on, stored in preferences as a string and converted to an index.
        int id_selected_gal = mymodel_json.StrToInt(str_id_selected_gal);


        // Without a list the pager gets no adapter and shows no pages.
        if( data_list_img != null ) {
            int length_array = data_list_img.length();
            sDrawables = new int[length_array];

            Log.i(TAG, "length_array : " + length_array );

            // Three images give sDrawables {0, 1, 2}, so getCount returns 3 and page positions
            // match list indexes.
            for ( int a = 0; a < data_list_img.length(); a++) {
                sDrawables[a] = a ;
            }

            Log.i(TAG, "sDrawables length : " + sDrawables.length  );

            ViewPager mViewPager = (ViewPager) findViewById(R.id.view_pager);
            mViewPager.setAdapter(new SamplePagerAdapter(mAct));
            Log.i(TAG, "setCurrentItem : " + id_selected_gal );
            mViewPager.setCurrentItem( id_selected_gal );
        }

    }

    /**
     * Builds each page from the static list and directory, so it is created only after onCreate
     * has filled them.
     */
    class SamplePagerAdapter extends PagerAdapter {
        Activity activity ;
        public SamplePagerAdapter( Activity act ) {
            this.activity = act ;
        }

        @Override
        public int getCount() {
            return sDrawables.length;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            Log.i(TAG, "instantiateItem : " + position );


            // The page position indexes data_list_img directly; an entry with id "a1" and ext
            // "jpg" gives the path <dir>/a1.jpg.
            JSONObject element_chassis = mymodel_json.ObjIsInArrayIndex( data_list_img, position);
            String element_id = mymodel_json.StrIsInObj( element_chassis, "id");
            String ext_img = mymodel_json.StrIsInObj( element_chassis, "ext");

            String path = ViewPagerActivity.mediaStorageDir.getPath() + File.separator + element_id + "." + ext_img ;
            File imgFile = new  File( path );
            // Whether the file exists is only logged, and Glide is asked to load the path either
            // way.
            if(imgFile.exists()){   Log.i(TAG, "fichier existe : " + path );    }else{     Log.i(TAG, "fichier existe PAS : " + path ); }

            Glide.with( activity).load( path ).dontAnimate().into(photoView);


            // Now just add PhotoView to ViewPager and return it
            container.addView(photoView, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);

            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same PhotoView that instantiateItem added and returned for this
            // position.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page view is its own key, so a plain identity check is enough.
            return view == object;
        }


    }

    public void onBackPressed() {   BackDirective();    }

    /**
     * Asks the app service to go back, then closes this screen.
     */
    public void BackDirective(  ){

        MainApp.service.activityBack(mAct, 0, null);

        finish();

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event )  {
        Log.v(TAG, "onKeyDown " );
        // Back is consumed and routed through BackDirective, while other keys keep the default
        // handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            Log.v(TAG, "IS backbutton " );

            BackDirective( );

            return true;
        }else {

            Log.v(TAG, "IS NOT backbutton");

            return super.onKeyDown(keyCode, event);

        }
    }
}
