/*
 * Binds one photo cell of a list from a row map of strings, using the row's id and ext to find the
 * file in a folder chosen by table name and the session stored in preferences. The cell's spinner
 * starts turning, and Glide loads the file into the image view if it exists. A 30 dp delete icon
 * is placed at the top right, and click handlers are wired on both views. Delete removes the file
 * through mymodel_photo and broadcasts FinishPhoto. An image click either broadcasts ChangeMask
 * for the "masque_photo" table or stores the position and opens ViewPagerActivity.
 * SearchImageAdapter calls MFct on each bind.
 */
package com.belvotor.cam;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belvotor.R;
import com.belvotor.gui.Avatar.ViewPagerActivity;
import com.belvotor.mymodelsqlite.mymodel_broadcast;
import com.belvotor.mymodelsqlite.mymodel_file;
import com.belvotor.mymodelsqlite.mymodel_gui;
import com.belvotor.mymodelsqlite.mymodel_image;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_photo;
import com.belvotor.mymodelsqlite.mymodel_pref;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

public class AdapterFunction {
    /**
     * The same tag is used by every adapter class here, so their log lines appear together under
     * one filter.
     */
    private static String TAG="LoaderImageAdapter";

    /**
     * convertView must contain R.id.image, R.id.button_supp and R.id.splash_loading, and
     * tpl_table_name must not be null because equals is called on it. The listeners capture
     * position, mData and tpl_table_name, so a click acts on the row from the latest bind of that
     * view.
     */
    public static void MFct(final Activity mActR, View convertView, HashMap<String,String> mData, String tpl_table_name, final int position ){
        ImageView imageView = convertView.findViewById(R.id.image);
        ImageView button_supp = convertView.findViewById(R.id.button_supp);
        ImageView splash_loading = convertView.findViewById(R.id.splash_loading);
        Log.v(TAG,"MFct start");
        Log.v(TAG,"position : "+position);
        // Spins about the view's centre at 1500 ms per turn; a repeat count of 100 gives 101
        // turns, about 151.5 s in all, and fillAfter keeps the last angle.
        RotateAnimation anim = new RotateAnimation( 0.0f, 359.0f , Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f );
        LinearInterpolator interpolator = new LinearInterpolator();
        anim.setInterpolator( interpolator );
        anim.setDuration( 1500 );
        anim.setFillAfter(true);
        anim.setRepeatMode(100);
        anim.setRepeatCount(100);
        // The session id picks the per-session subfolder, so the same id can map to different
        // files in different sessions.
        String selectedSession = mymodel_pref.get_my_value_string_preference(mActR,"id_selected_SESSION");
        splash_loading.startAnimation(anim);
        // The spinner is already running, and this returns before any image or listener is set, so
        // a reused view keeps what it showed before.
        if(mData==null){


            Log.i(TAG,"arret car mdata est null");
            return;

        }
        String id_file = mData.get("id");
        String ext_file = mData.get("ext");
        //getData Image

        File folder = mymodel_file.mkdirspec(mActR,tpl_table_name,selectedSession);

        // With id "12" and ext "jpg" this gives the folder path followed by "//12.jpg".
        // java.io.File collapses the doubled separator on Android. A missing key puts the text
        // "null" into the name, and the file then fails the exists check.
        String filename_jpeg =  folder.getPath() + File.separator +"/"+ id_file+"."+ext_file;

        File file = null;
        Log.v(TAG,"filename_jpeg pour liste des miniatures camera : "+filename_jpeg);
        try {
            file = new File(filename_jpeg);

        } catch (Exception e) {
            Log.e(TAG,"Erreur lecture fichier : "+filename_jpeg);
            e.printStackTrace();
        }

        if (file!=null){
            // A missing file clears the image a reused cell still shows, leaving the spinner and
            // no image.
            if(file.exists())    {

                int width_ImgThumb =imageView.getWidth();
                int height_ImgThumb =imageView.getHeight();
                Log.v(TAG,"width_ImgThumb : "+width_ImgThumb);
                Log.v(TAG,"height_ImgThumb : "+height_ImgThumb);
                imageView.setAdjustViewBounds(true);
                int reqHeight = imageView.getWidth();
                int reqWidth = imageView.getHeight();

                // For the mask table Glide keeps no disk cache, so each load decodes the file
                // again. Other tables are centre-cropped and show a thumbnail at one tenth size
                // while the full image loads.
                if(tpl_table_name.equals("masque_photo")){
                    Glide.with(mActR).load(filename_jpeg).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
                }else{
                    Glide.with(mActR).load(filename_jpeg).centerCrop().thumbnail(0.1f).into(imageView);
                }


            }else{
                Glide.with(mActR).clear(imageView);
                Log.e(TAG,"fichier existe pas "+filename_jpeg +" ! dans searchimageadapter : ");
            }}// fin if null

        // Mask cells get no delete button.
        if(tpl_table_name.equals("masque_photo")){
            button_supp.setVisibility(View.GONE);
        }

        // Converts 30 dp to pixels; at density 2.0 this is 60 px, anchored top right. These are
        // FrameLayout params, so the button's parent is expected to be a FrameLayout.
        final float scale = mActR.getResources().getDisplayMetrics().density;
        int pixels = (int) (30 * scale);
        final FrameLayout.LayoutParams layoutParams =  new FrameLayout.LayoutParams(pixels, pixels,  Gravity.TOP|Gravity.RIGHT);
            // resize casts this drawable to BitmapDrawable, so the "btn_close" icon must be a
            // bitmap or a ClassCastException follows.
            Drawable img = mymodel_image.LoadGuiPictoIndexDrawable(mActR,"btn_close",0);

            Drawable dimg = resize(mActR,img);
            // A colour of 0 is fully transparent, so only the icon shows.
            button_supp.setBackgroundColor(0);
            button_supp.setImageDrawable(dimg);
            button_supp.setLayoutParams(layoutParams);
        // Removes the row's file, then broadcasts FinishPhoto to the receiver named in the
        // current_broadcast_name preference.
        button_supp.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("LongLogTag")
            @Override
            public void onClick(View v) {
                Log.v(TAG,"Click delete "+position+ " "+tpl_table_name);
                Log.v(TAG,"mData : "+ mData);
                mymodel_photo.RemoveFichier(mActR,mData,tpl_table_name);
                Log.v(TAG,"send broadcast ... FinishPhoto ");
                String broadcast_name = mymodel_pref.get_my_value_string_preference(mActR,"current_broadcast_name");
                JSONObject button_object = new JSONObject();

                mymodel_json.PutStrInObj(button_object,"broadcast_name",broadcast_name);
                mymodel_json.PutStrInObj(button_object,"function_name","FinishPhoto");
                Log.v(TAG,"button_object : "+button_object);
                mymodel_broadcast.send_broadcast_obj(mActR, button_object);

            }
        });



        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.v(TAG,"Click image " +position + " "+ tpl_table_name);
                Log.v(TAG,"mData : "+ mData);

                Log.v(TAG,"send broadcast ... ClickImage ");

                // Mask cells send the file id with ChangeMask. Other cells store the position as a
                // string under id_selected_gal, and ViewPagerActivity is started with
                // FLAG_ACTIVITY_NEW_TASK.
                if( tpl_table_name .equals("masque_photo")){
                    JSONObject button_object = new JSONObject();
                    mymodel_json.PutStrInObj(button_object,"function_name","ChangeMask");
                    mymodel_json.PutStrInObj(button_object,"broadcast_name",mymodel_pref.get_my_value_string_preference(mActR,"current_broadcast_name"));
                    mymodel_json.PutStrInObj(button_object,"id_file",id_file);
                    mymodel_broadcast.send_broadcast_obj(mActR, button_object);

                }else{

                    mymodel_pref.put_my_value_string_preference(mActR,"id_selected_gal",""+position);
                    Intent intent = new Intent( mActR, ViewPagerActivity.class );
                    intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
                    mActR.startActivity(intent);
                }

            }
        });

    }
    /**
     * Scales to a square of 30 dp on each side without filtering and ignores the aspect ratio, so
     * a 60x40 bitmap at density 2.0 becomes 60x60.
     */
    public static Drawable resize(Activity mActR,Drawable image) {
        int desiredWidth=mymodel_gui.dpToPxInt(mActR,30);
        int desiredHeight=desiredWidth;

        Bitmap bitmap = ((BitmapDrawable) image).getBitmap();
        Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmap, desiredWidth, desiredHeight, false);
        return new BitmapDrawable(mActR.getResources(), bitmapResized);
    }

}
