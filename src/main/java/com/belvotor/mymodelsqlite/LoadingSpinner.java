/*
 * An image view that spins without end while visible and stops when hidden, driven by its
 * setVisibility override. When inflated, it only checks whether a loading graphic file exists in
 * the app's graphics directory and logs the result; it does not load or show that file.
 */
package com.belvotor.mymodelsqlite;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import androidx.appcompat.widget.AppCompatImageView;

import com.belvotor.Service.Util;
import com.belvotor.app.MainApp;

import java.io.File;

public class LoadingSpinner extends AppCompatImageView {

    public static String TAG = "mm_loading";
    private static final int ROTATE_ANIMATION_DURATION = 800;
    /**
     * Static, so all instances share it and the last one built replaces it. onFinishInflate uses
     * it to build the file path.
     */
    static Context mContext;

    public LoadingSpinner(Context context) {
        super(context, null);
        mContext = context;
    }

    public LoadingSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public LoadingSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Log.v(TAG, "onFinishInflate");


        String filename_charg = "FFCFTNCS.svg";
        // The path is the "graphisme_smartphone" directory given by Util.PATHdirspec under
        // MainApp.use_storage_in, joined with the file name.
        String path = Util.PATHdirspec(mContext, "graphisme_smartphone", "", MainApp.use_storage_in).getPath() + File.separator + filename_charg;

        File file = new File(path);

        if (file.exists()) {
            Log.v(TAG, "filename existe => " + path);
        } else {
            Log.e(TAG, "filename existe pas loading => " + path);
        }
    }

    /**
     * Clears any running animation first, so repeated VISIBLE calls do not stack. Then spins 0 to
     * 359 degrees about the view's centre at a steady speed, one turn per 800 ms, repeating
     * forever.
     */
    private void startAnimation() {
        this.clearAnimation();
        RotateAnimation rotateAnimation = new RotateAnimation(0, 359,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(ROTATE_ANIMATION_DURATION);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        this.startAnimation(rotateAnimation);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            startAnimation();
        } else {
            this.clearAnimation();
        }
    }
}
