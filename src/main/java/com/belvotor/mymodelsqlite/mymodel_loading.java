/*
 * Shows the splash loading image and makes it spin. It builds a path to a fixed SVG file in the
 * graphisme_smartphone directory, logs whether that file exists, and loads it with Glide into
 * splash_loading. It then starts a rotation animation on the same view.
 */
package com.belvotor.mymodelsqlite;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.belvotor.R;
import com.belvotor.Service.Util;
import com.belvotor.app.MainApp;

import java.io.File;

public class mymodel_loading {
    public static String TAG="mm_loading";
    /**
     * Shared static listener. create_loading assigns it before calling load_animations, which
     * attaches it to the rotation.
     */
    static Animation.AnimationListener listener;
    static public void create_loading(Activity mAct) {
        ImageView splashImage = mAct.findViewById(R.id.splash_loading);
        Log.e(TAG, "create_loading");
        // The storage location comes from Util.PATHdirspec using MainApp.use_storage_in. The file
        // name is a fixed constant with an .svg extension.
        String filename = Util.PATHdirspec(mAct, "graphisme_smartphone", "", MainApp.use_storage_in).getPath() + File.separator + "FFCFTNCS" + ".svg";
        File myVarianceDir = new File(filename);

        if (myVarianceDir.exists()) {
            Log.v(TAG, "filename existe => " + filename);
        } else {
            Log.e(TAG, "filename existe pas loading => " + filename);
        }
        listener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                System.out.println("End Animation!");
            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
        // No placeholder and no transition effect, so the image is drawn straight into the view,
        // cropped to fill it.
        RequestBuilder<Drawable> errorRequest = Glide.with(mAct).load(filename)
                .centerCrop()
                .placeholder(null)
                .dontAnimate();
        errorRequest.into(splashImage);
        // Glide loads the image asynchronously, so the rotation starts at once whether or not the
        // image has arrived.
        load_animations(mAct,splashImage);

    }
    static void load_animations(Activity mAct, ImageView splashImage) {
        AnimationUtils anim = new AnimationUtils();
        Animation rotation = AnimationUtils.loadAnimation(mAct, R.anim.rotation);
        rotation.setAnimationListener(listener);
        splashImage.startAnimation(rotation);

    }
}
