/*
 * Builds each grid cell of AvatarList from one row map, using the keys id, ext, _id_session and
 * _id_session_origine. The file path is the table and session directory plus id.ext. If the file
 * exists, Glide loads it and a tap opens the movie player template for mp4 or ViewPagerActivity
 * for jpg. If it is missing, the image is cleared and a download is requested once per id. A
 * delete button, shown only for rows with an empty _id_session_origine, removes the file and calls
 * AvatarList.Load_data, which creates a new adapter and so a new dedoub_dl.
 */
package com.belvotor.gui.Avatar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belvotor.R;
import com.belvotor.mymodelsqlite.mymodel_download;
import com.belvotor.mymodelsqlite.mymodel_file;
import com.belvotor.mymodelsqlite.mymodel_image;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_photo;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_tpl;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class AvatarListViewAdapter extends BaseAdapter {

    Context  mContext;
    Activity mAct;
    /**
     * The list passed in by AvatarList, which the adapter reads but does not copy.
     */
    private ArrayList<HashMap<String, String>> data;

    private File mediaStorageDir;
    private String tpl_table_name= "";
    private String TAG = "ALISTView";
    // ids whose download was already requested
    JSONObject dedoub_dl = mymodel_json.new_obj();
    /**
     * Static, so each new adapter replaces the inflater kept by the previous one.
     */
    private static LayoutInflater inflater=null;

    public AvatarListViewAdapter(AvatarList activity, ArrayList<HashMap<String, String>> image_list,String mpid) {
        tpl_table_name= mpid;
        mContext=activity.getApplicationContext();

        mAct = activity;
        data= image_list;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        int return_count=0;
        // A null row list yields a count of 0, so the grid shows no cells.
        if (data != null)return_count=data.size();

        return return_count;
    }

    /**
     * Returns the position itself, not the row map.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi;
        // Recycled views are reused, so each visibility, image and listener set below must be set
        // again on every call to clear state from the previous row.
        if (convertView == null) vi = inflater.inflate(R.layout.searchresult_listitem, null);
        else vi = convertView;

        ImageView img_supp = (ImageView)vi.findViewById(R.id.button_supp);
        mymodel_image.LoadGuiImageViewIndex(mAct,"btn_close",img_supp,0);
        img_supp.setBackgroundColor(Color.TRANSPARENT);

        TextView title_image = (TextView)vi.findViewById(R.id.title_image);
        ImageView thumb_image=(ImageView)vi.findViewById(R.id.img);
        FrameLayout frm=(FrameLayout)vi.findViewById(R.id.Frame);
        frm.setBackgroundColor(Color.WHITE);

        HashMap<String, String> img = new HashMap<String, String>();
        img = data.get(position);

        final String id_file_click = img.get("id");
        final String ext_file_click = img.get("ext");
        try {
            String pos_txt="";
            pos_txt = img.get("pos");
            if(pos_txt==null)pos_txt="";
            String created_on = img.get("created_on");
            String deleted_on = img.get("deleted_on");
            if(deleted_on==null)deleted_on="";
            pos_txt = pos_txt+" - "+id_file_click+" - "+deleted_on;

            //------------
            String str = "";
            // The title is always set to empty text; pos_txt is built but not shown.
            title_image.setText(str);
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
        }
        //
        String _id_session = "";
        String _id_session_origine = "";
        try {
            _id_session = img.get("_id_session");
        } catch (Exception e) {
            e.printStackTrace();//
        }
        try {
            _id_session_origine = img.get("_id_session_origine");
        } catch (Exception e) {
            e.printStackTrace();//
        }
        //------------------------------------
        if( _id_session==null) _id_session="";
        if( _id_session_origine==null) _id_session_origine="";
        //------------------------------------
        Log.d(TAG,"AVATAR AVATARLISTVIEWADAPTER tpl_table_name : "+tpl_table_name);
        // Files are looked up in one directory per table and session.
        mediaStorageDir = mymodel_file.mkdirspec( mContext,  tpl_table_name, _id_session);
        //------------------------------------
        if(_id_session_origine.equals(""))img_supp.setVisibility(View.VISIBLE);
        else img_supp.setVisibility(View.GONE);

        img_supp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
        //-------------------------------------------------
                String ext_action_select = AvatarList.mode_activity;

                Log.d(TAG,"AVATAR AVATARLISTVIEWADAPTER bouton supprimer mode activité : " + ext_action_select);
                //
                HashMap<String, String> img_suppress=new HashMap<String, String>();
                // The row is read again at click time from the captured position.
                img_suppress = data.get(position);
                //
                Log.d(TAG, "position : " + position);
                try {
                    String id_file_supp = img_suppress.get("id");
                    String ext_file_supp = img_suppress.get("ext");
                    Log.d(TAG,"id_file_click   : "+id_file_supp);
                    Log.d(TAG,"ext_file_click   : "+ext_file_supp);
                } catch (Exception e) {
                    Log.w(TAG, e.getMessage());
                }
        //-------------------------------------------------
                Log.d(TAG,"TEST DE L'ACTIVITE ");
                // After the file is removed, Load_data rebuilds the grid with a new adapter.
                mymodel_photo.RemoveFichier(mAct, img_suppress, tpl_table_name);
        //-------------------------------------------------
                //rechargement donnees
                try {
                    ((AvatarList) mAct).Load_data();
                } catch (Exception exception) {
                    Log.d(TAG, "showAllMarchandise => " + exception);
                }



            }
        });

        //----------------GLIDE---------------
        String thumb_image_fullpath = mediaStorageDir.getPath() + "/" + id_file_click + "." + ext_file_click;
        File imgFile = null;
        try {
            imgFile = new  File(thumb_image_fullpath);
        } catch (Exception e) {
            Log.e(TAG, "Erreur lecture fichier : " + thumb_image_fullpath);
            e.printStackTrace();
        }

        if(imgFile!=null){//trouve fichier
            if(imgFile.exists()){
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                Bitmap savedbitmap = BitmapFactory.decodeFile(thumb_image_fullpath,options);
                // thumbnail(0.1f) makes Glide show a version at 10% of the full size while the
                // full image loads.
                Glide.with(mContext)
                        .load(thumb_image_fullpath)
                        .thumbnail(0.1f)
                        .into(thumb_image);
                //---------load ---fullscreen
                thumb_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The extension is matched exactly, so only "mp4" and "jpg" open a viewer;
                        // other values, such as "JPG", give a tap that does nothing.
                        if(ext_file_click.equals("mp4")){
                            JSONObject buttonObj = new JSONObject();
                            mymodel_json.PutStrInObj(buttonObj, "_id_page", "movieplayer");
                            mymodel_json.PutStrInObj(buttonObj, "id_item", id_file_click);

                            mymodel_pref.put_my_value_string_preference(mAct,"id_selected_movie",id_file_click);
							Log.i(TAG, "button_object => " + buttonObj);

                            mymodel_tpl.data_tpl_to_intent( mAct,  buttonObj);
                        }
                        if(ext_file_click.equals("jpg")){
                            // The row position is stored as text before the pager is started.
                            mymodel_pref.put_my_value_string_preference(mContext, "id_selected_gal", ""+position);
							Intent intent = new Intent(mContext, ViewPagerActivity.class);
							// NEW_TASK is needed because the pager is started from the application
							// context rather than from an activity.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(intent);
                        }
                    }
                });
                //---------end load fullscreen
            }else{
                // Clears any image and click listener left on a recycled view, so a missing file
                // does not show the previous row's picture.
                Glide.with(mContext).clear(thumb_image);
                thumb_image.setOnClickListener(null);
                Log.e(TAG, "fichier existe pas dans avartarlistview adapter ! :( " + thumb_image_fullpath);

                // dedoub_dl records each id already sent for download, so scrolling back to the
                // same cell does not request it again while this adapter exists.
                if (!dedoub_dl.has(id_file_click)) {
                    mymodel_json.PutStrInObj(dedoub_dl, id_file_click, id_file_click);
                    thumb_image.setVisibility(View.VISIBLE);
                    JSONObject object = mymodel_json.new_obj();
                    mymodel_json.PutStrInObj(object, "id", id_file_click);
                    mymodel_json.PutStrInObj(object, "ext", ext_file_click);
                    mymodel_json.PutStrInObj(object, "_id_session", _id_session);
                    mymodel_download.downloadOneFile(mContext, object, tpl_table_name, thumb_image);
                } else {
                    Log.e(TAG, "déjà demande de téléchargement");
                }
            }
        }
        //----------------end-GLIDE---------------
        return vi;
    }
}
