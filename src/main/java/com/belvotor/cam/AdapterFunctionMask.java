/*
 * Builds one mask-picker cell from a JSON row. image_zone is emptied, and a fresh 320x320
 * ImageView is added and filled with the file for the row's id and ext. The file is read from the
 * table folder with no session part. Mask files are decoded straight into a full-size bitmap, and
 * other tables go through Glide. The view is blue unless the row's id matches the masque_id_file
 * preference, in which case it is red. Clicking a mask stores that id and position in preferences
 * and broadcasts ChangeMask. MaskImageAdapter.load_my_image calls MFct on each bind.
 */
package com.belvotor.cam;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.belvotor.R;
import com.belvotor.mymodelsqlite.mymodel_broadcast;
import com.belvotor.mymodelsqlite.mymodel_file;
import com.belvotor.mymodelsqlite.mymodel_gui;
import com.belvotor.mymodelsqlite.mymodel_image;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_string;

import java.io.File;

import org.json.JSONObject;

public class AdapterFunctionMask {
    /**
     * Same log tag as the other adapters, so their lines are filtered together.
     */
    private static String TAG="LoaderImageAdapter";

    /**
     * convertView must contain R.id.image_zone, and tpl_table_name must not be null. A new
     * ImageView is created on every call, so no state carries over from an earlier bind except
     * through preferences.
     */
    public static void MFct(final Activity mActR, View convertView, JSONObject mData, String tpl_table_name, final int position ){

        Log.v(TAG,"MFct start x1");

        // Clearing first keeps exactly one ImageView per bind; without it, binding the same view
        // again would stack another 320 px view beside the old one.
        RelativeLayout ImageMaskParent = convertView.findViewById(R.id.image_zone);
        if(ImageMaskParent!=null){
            try {
                ImageMaskParent.removeAllViews();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 320 is raw pixels, not dp, so the cell's physical size changes with screen density.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(320, 320);
        ImageView lil_btn = new ImageView(mActR);
        lil_btn.setLayoutParams(layoutParams);

        try {
            ImageMaskParent.addView(lil_btn);
        } catch (Exception e) {
            e.printStackTrace();
        }
            String couleur = "#FFFF00";


            int color = mymodel_string.StrToColor(couleur);

                Log.v(TAG, "MFct start");
                Log.v(TAG, "position : " + position);

                String selectedSession = mymodel_pref.get_my_value_string_preference(mActR, "id_selected_SESSION");
                // This check runs after the view is added, so a null row leaves an empty 320 px
                // view with no click handler.
                if (mData == null) {


                    Log.i(TAG, "arret car mdata est null");
                    return;

                }
                String id_file = mymodel_json.StrIsInObj(mData,"id");
                String ext_file = mymodel_json.StrIsInObj(mData,"ext");

                //getData Image

                File folder = mymodel_file.mkdirspec(mActR, tpl_table_name, "");

                // Unlike AdapterFunction, the folder is built with an empty session, so mask files
                // are shared by all sessions.
                String filename_jpeg = folder.getPath() + File.separator + "/" + id_file + "." + ext_file;

                File file = null;

                try {
                    file = new File(filename_jpeg);

                } catch (Exception e) {
                    Log.e(TAG, "Erreur lecture fichier : " + filename_jpeg);
                    e.printStackTrace();
                }

                if (file != null) {
                    if (file.exists()) {
                        lil_btn.setAdjustViewBounds(true);

                        if (tpl_table_name.equals("masque_photo")) {
                            Log.v(TAG, "load file : " + mData);
                            // Decodes the whole file at ARGB_8888 with no downsampling.
                            // BitmapFactory returns null for an unreadable file, and
                            // setImageBitmap(null) then leaves the view empty.
                            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                            bmOptions.inPreferredConfig =  Bitmap.Config.ARGB_8888;
                            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), bmOptions);
                            lil_btn.setImageBitmap(bitmap);

                        } else {
                            Glide.with(mActR).load(filename_jpeg).centerCrop().thumbnail(0.1f).into(lil_btn);


                        }


                    } else {
                        Log.e(TAG, "fichier existe pas " + filename_jpeg + " ! dans searchimageadapter : ");
                    }
                }// fin if null






            final float scale = mActR.getResources().getDisplayMetrics().density;

            Drawable img = mymodel_image.LoadGuiPictoIndexDrawable(mActR, "btn_close", 0);

            Drawable dimg = resize(mActR, img);
            // Blue marks an unselected mask.
            lil_btn.setBackgroundColor(Color.BLUE);
        // For example, with the preference at "7" and a row id of "7", this cell turns red. Every
        // other cell stays blue.
        if(!id_file.equals("")) {
            String masque_id_file_act = mymodel_pref.get_my_value_string_preference(mActR, "masque_id_file");
            Log.v(TAG,"masque_id_file_pref : " +  masque_id_file_act + " vs " +  id_file);
            if (masque_id_file_act.equals(id_file)){
                Log.v(TAG,"passe en rouge");
                lil_btn.setBackgroundColor(Color.RED);
            }
        }


        // Only the mask table reacts. The new id and position go to preferences before the
        // broadcast, so a receiver reading them sees the new choice. Nothing here recolours the
        // views, so the red highlight moves only when the cells are bound again.
        lil_btn.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("LongLogTag")
            @Override
            public void onClick(View v) {
                Log.v(TAG,"Click image masque " +position + " "+ tpl_table_name);
                Log.v(TAG,"mData : "+ mData);

                Log.v(TAG,"send broadcast ... ClickImage ");

                if( tpl_table_name .equals("masque_photo")){


                    Log.v(TAG,"position image : "+ position);
                    mymodel_pref.put_my_value_string_preference(mActR,"masque_id_file",id_file);
                    mymodel_pref.put_my_value_string_preference(mActR,"masque_position",position+"");
                    int count_ele = ImageMaskParent.getChildCount();
                    Log.v(TAG,"count_ele IN FrameLayout 2 : " + count_ele);
                    // The loop only logs each child's tag.
                    for(int i=0;i<count_ele;i++){
                        String cLabelFor = ImageMaskParent.getChildAt(i).getTag()+"";
                        Log.v(TAG,"cLabelFor 2 : " + cLabelFor);

                    }
                    JSONObject button_object = new JSONObject();
                    mymodel_json.PutStrInObj(button_object,"function_name","ChangeMask");
                    mymodel_json.PutStrInObj(button_object,"broadcast_name",mymodel_pref.get_my_value_string_preference(mActR,"current_broadcast_name"));
                    mymodel_json.PutStrInObj(button_object,"id_file",id_file);
                    mymodel_broadcast.send_broadcast_obj(mActR, button_object);

                }


            }
        });

    }
    /**
     * Same as AdapterFunction.resize: the drawable must be a BitmapDrawable, and it is scaled to a
     * square of 30 dp on each side with no filtering.
     */
    public static Drawable resize(Activity mActR,Drawable image) {
        int desiredWidth=mymodel_gui.dpToPxInt(mActR,30);
        int desiredHeight=desiredWidth;

        Bitmap bitmap = ((BitmapDrawable) image).getBitmap();
        Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmap, desiredWidth, desiredHeight, false);
        return new BitmapDrawable(mActR.getResources(), bitmapResized);
    }

}
