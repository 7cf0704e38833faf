/*
 * Shows short messages and a modal popup over an activity. Short toasts go through the Toasty
 * library, the platform Toast, or a Toast with an inflated custom layout. CustomToast instead
 * builds a lasting icon-and-text banner inside a given FrameLayout, tagged "mToast" so that the
 * next call removes the old one first. Tapping the banner, or calling start_modale or
 * start_modale_id, puts a new PopupWindow in the shared static changeSortPopUp and then calls
 * showSortPopup, which reads that field, so the assignment must come first. The static flags
 * modale_shown and modale_close_ok are shared by start_modale_id, RemovePopup, showSortPopup and
 * the dismiss listener.
 */
package com.belvotor.mymodelsqlite;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.belvotor.R;

import es.dmoral.toasty.Toasty;

import org.json.JSONArray;
import org.json.JSONObject;

public class mymodel_toast {

    public static String TAG = "mm_toast";
    /**
     * Popup shared by every opener here; each one replaces it with a new PopupWindow before
     * calling showSortPopup, which uses it without a null check.
     */
    public static PopupWindow changeSortPopUp;
    /**
     * View last inflated into the popup; while non-null, showSortPopup first empties the popup's
     * content view, and RemovePopup resets it to null.
     */
    private static View layoutPopUp;
    /**
     * True when RemovePopup closed the modal; showSortPopup resets it to false, and while it is
     * true the dismiss listener leaves modale_shown alone.
     */
    public static Boolean modale_close_ok = false;
    /**
     * Popup width in pixels, recomputed by CustomToast and showSortPopup.
     */
    public static int width_modal;
    /**
     * Guard read by start_modale_id; it is set there and cleared by RemovePopup or by a dismissal
     * that RemovePopup did not start.
     */
    public static Boolean modale_shown = false;

    /**
     * Picks a Toasty style from type; only "error_long" uses the long duration, and any unknown
     * type falls to a short warning, while a null type throws from the String switch.
     */
    public static void make_toasty(Context ctx,String message,String type) {
        switch (type){
            case "warning":
                Toasty.warning(ctx, message , Toast.LENGTH_SHORT, true).show();
                break;
            case "success":
                Toasty.success(ctx, message , Toast.LENGTH_SHORT, true).show();
                break;
            case "info":
                Toasty.info(ctx, message , Toast.LENGTH_SHORT, true).show();
                break;
            case "error_long":
                Toasty.error(ctx, message , Toast.LENGTH_LONG, true).show();
                break;
            case "error":
                Toasty.error(ctx, message , Toast.LENGTH_SHORT, true).show();
                break;
            default:
                Toasty.warning(ctx, message , Toast.LENGTH_SHORT, true).show();
                break;
        }
    }

    /**
     * Shows a long platform toast; a null context shows nothing, and any exception from show is
     * printed and swallowed.
     */
    public static void make_toast(Context ctx,String message){
        try {
            if (ctx != null) {
                Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates the custom toast layout and puts msg in its toastText view; duration goes straight
     * to Toast.setDuration, so it should be LENGTH_SHORT or LENGTH_LONG, and any failure is
     * logged, not thrown.
     */
    public static void toast(Context context,String msg,int duration)  {
        Log.v(TAG, "start toast "+msg);
        try {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.openmotion_custom_toast,null);

            TextView text = (TextView) layout.findViewById(R.id.toastText);
            text.setText(msg);

            Toast toast = new Toast(context);
            toast.setDuration(duration);
            toast.setView(layout);

            toast.show();
        } catch (Exception e) {
            //  Block of code to handle errors
            Log.e(TAG, "error toast "+ e.toString());
        }
    }

    /**
     * Always shows a short platform toast, whatever duration is passed; failures are logged.
     */
    public static void toastStd(Context context,String msg,int duration)  {
        Log.v(TAG, "start toastStd "+msg);
        try {

            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            //  Block of code to handle errors
            Log.e(TAG, "error toast "+ e.toString());
        }
    }

    /**
     * Removes the banner that CustomToast added by matching LinearLayout children whose tag reads
     * "mToast".
     */
    public static void RemoveToast(FrameLayout FLayout) {
        Log.e(TAG, "RemoveToast start");
        int count_ele = FLayout.getChildCount();
        Log.v(TAG, "count_ele ABC12 : "+count_ele);
        for (int i = 0; i < count_ele; i++) {
            View cloned = FLayout.getChildAt(i);
            if (cloned instanceof LinearLayout ) {
                LinearLayout LinearLayoutboucle = (LinearLayout) cloned;
                //check is same than tag
                if ((""+LinearLayoutboucle.getTag()).equals("mToast")    ) {
                    Log.v(TAG, "Supprime vue toast pour la recréer");
                    FLayout.removeView(LinearLayoutboucle);
                }
            }
        }
    }

    /**
     * With inJustDecodeBounds set, the decode allocates no bitmap and only fills outWidth,
     * outHeight and outMimeType on the returned options.
     */
    static public BitmapFactory.Options getSize(Context ctx, int resource) {
        BitmapFactory.Options dimensions = new BitmapFactory.Options();
        dimensions.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(ctx.getResources(), resource, dimensions);
        return dimensions;
    }

    /**
     * Builds a banner in FLayout from obj_modale's "message", "icon" and "rotation": a row holding
     * a framed icon and a text column, where a tap on any part opens the popup with empty extras.
     */
    public static void CustomToast(final Activity mActR, JSONObject obj_modale, FrameLayout FLayout) {

        Log.v(TAG, "CustomToast start");

        // Done first so that repeated calls replace the banner rather than stacking copies.
        RemoveToast(FLayout);

        Display display = mActR.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        // Screen width less 200 px, for example 1080 becomes 880; showSortPopup recomputes it
        // anyway before use.
        width_modal = width - 200;

        String message = mymodel_json.StrIsInObj(obj_modale, "message");
        String icon = mymodel_json.StrIsInObj(obj_modale, "icon");
        final String rotation = mymodel_json.StrIsInObj(obj_modale, "rotation");

        Log.i(TAG, "message : " + message);
        Log.i(TAG, "icon :  " + icon);

        // Déclaration des colonnes ---------------------------------------------------
        int width_frame = mymodel_hardware.get_width_screen(mActR);

        // The banner width is the screen width less PxToDp(100) in converted units, cut to an int
        // and converted back with dpToPxInt.
        float width_frame_img_int = mymodel_tpl.PxToDp(width_frame) - mymodel_tpl.PxToDp(100);
        float width_frame_img  =mymodel_gui.dpToPxInt(mActR,(int)(width_frame_img_int));

        // Raw pixels, since the FrameLayout params below take pixel sizes.
        int height_frame = 200;

        //CREATION LINEARLAYOUT --------------------------------------------------------
        JSONObject usage_tpl_tmp = new JSONObject();
        // The "tag" entry "mToast" is the value RemoveToast compares against on the next call.
        mymodel_json.PutStrInObj(usage_tpl_tmp, "VID", "mToast");
        mymodel_json.PutStrInObj(usage_tpl_tmp, "width_frame", width_frame_img + "");
        mymodel_json.PutStrInObj(usage_tpl_tmp, "height_frame", height_frame + "");
        mymodel_json.PutStrInObj(usage_tpl_tmp, "background_color_frame", "#FFFFFF");
        mymodel_json.PutStrInObj(usage_tpl_tmp, "tag", "mToast" );

        final LinearLayout cloneNode = mymodel_gui.create_linearlayout_cfg_horizontal(mActR,usage_tpl_tmp);

        int top_frame = 100;
        // Splits the leftover width equally to center the banner; for example, a width_frame of
        // 1000 and a banner of 800 give a left margin of 100.
        int left_frame = ((int) (width_frame - width_frame_img) / 2);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)width_frame_img, height_frame);
        params.leftMargin = left_frame;
        params.topMargin = top_frame;
        FLayout.addView(cloneNode, params);

        // The icon's frame is 20 dp square and is the row's first child, so the icon sits before
        // the text.
        int FrameWImg  =mymodel_gui.dpToPxInt(mActR,20);

        JSONObject usage_tpl_imgfram = new JSONObject();
        mymodel_json.PutStrInObj(usage_tpl_imgfram, "VID", "mToast");
        mymodel_json.PutStrInObj(usage_tpl_imgfram, "width_frame", FrameWImg+"");
        mymodel_json.PutStrInObj(usage_tpl_imgfram, "height_frame", FrameWImg+"");
        mymodel_json.PutStrInObj(usage_tpl_imgfram, "background_color_frame", "#FFFFFF");
        mymodel_json.PutStrInObj(usage_tpl_imgfram, "tag", "mToast" );

        final FrameLayout FrLay = mymodel_gui.create_framelayout(mActR,usage_tpl_imgfram);
        cloneNode.addView(FrLay);

        final FrameLayout.LayoutParams params_frlay = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params_frlay.gravity = Gravity.CENTER ;

        // Looks up the row of graphisme_smartphone_file whose article_id equals the icon value;
        // create_imageview draws the image from it.
        JSONObject obj_img = mymodel_sqlite.get_tbl_sqlite(mActR, "graphisme_smartphone_file", "article_id",
                icon,"","");

        String color_frame_image = "#FFFFFF" ;
        int color_frame_img_int = mymodel_color.StringRGBAToColor(color_frame_image);

        //-------------------------------------------------------------------------------------------
        int FrameSize  =mymodel_gui.dpToPxInt(mActR,40);

        // The icon is 40 dp square on white, offset 10 dp from the top and left of its frame.
        final ImageView mImage = mymodel_gui.create_imageview(mActR,obj_img,"graphisme_smartphone",FrameSize,FrameSize);
        mImage.setBackgroundColor(color_frame_img_int);

        FrameLayout.LayoutParams params_mImage = new FrameLayout.LayoutParams(
                FrameSize,
                FrameSize);
        int Margin = mymodel_gui.dpToPxInt(mActR,10);
        params_mImage.topMargin = Margin;
        params_mImage.leftMargin = Margin;

        FrLay.addView(mImage,params_mImage);

        // appliqué unne rotation infini
        final RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // One full turn about the icon's center every 2000 ms; the linear interpolator gives a
        // constant speed with no easing at the loop seam, and it repeats forever.
        rotate.setStartOffset(0);
        rotate.setDuration(2000);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatCount(Animation.INFINITE);

        ViewTreeObserver vto = mImage.getViewTreeObserver();
        // Runs at the icon's first pre-draw pass, once it has been measured and laid out, to set
        // its scale mode and maybe start the spin.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean onPreDraw() {

                ViewTreeObserver obs = mImage.getViewTreeObserver();
                // Removing the listener at once keeps it from running, and restarting the
                // animation, on every later frame.
                obs.removeOnPreDrawListener(this);
                int finalHeight = mImage.getMeasuredHeight();
                int finalWidth = mImage.getMeasuredWidth();
                mImage.setScaleType(ImageView.ScaleType.MATRIX);
                mImage.setAdjustViewBounds(true);

                ViewGroup.LayoutParams params2 = new LinearLayout.LayoutParams(
                        FrameWImg,
                        finalWidth);
                ((LinearLayout.LayoutParams) params2).gravity = Gravity.CENTER;

                // Only the exact string "true" spins the icon; any other value leaves it still.
                if (rotation.equals("true")) {
                    mImage.startAnimation(rotate);
                }
                // Returning true lets the current frame draw.
                return true;
            }
        });

        //-------------------------------------------------------------------------------------------

        int width_frame_text = (int)(width_frame_img_int - 60) ;
        // The text column's width comes from width_frame_img_int less 60, truncated, and it fills
        // the banner's height.
        JSONObject usage_tpl_txt = new JSONObject();
        mymodel_json.PutStrInObj(usage_tpl_txt, "VID", "mToastText");
        mymodel_json.PutStrInObj(usage_tpl_txt, "width_frame", "" + width_frame_text);
        mymodel_json.PutStrInObj(usage_tpl_txt, "height_frame", "MATCH_PARENT");
        mymodel_json.PutStrInObj(usage_tpl_txt, "frame_color_image", "#FFFFFF");
        mymodel_json.PutStrInObj(usage_tpl_txt, "text_value", "" + message);

        final TextView mText = mymodel_gui.create_textview_cfg2(mActR,usage_tpl_txt);
        mText.setTextColor(Color.BLACK);

        cloneNode.addView(mText);

        // Written to preferences when the banner is built, before any tap, under DATAform as a
        // string and DataJson as an object; start_modale_id later overwrites both keys with a
        // MODALE row.
        JSONObject IntentChildren = new JSONObject();
        mymodel_json.PutStrInObj(IntentChildren, "db", "iti_tmp_user");
        mymodel_json.PutStrInObj(IntentChildren, "title_fr", "Feuille de route");
        mymodel_json.PutStrInObj(IntentChildren, "title_modal_fr", "Feuille de route");
        mymodel_json.PutStrInObj(IntentChildren, "id_modale", "ZP0YPtPx");
        mymodel_json.PutStrInObj(IntentChildren, "value_id_toolbar", "");
        mymodel_json.PutStrInObj(IntentChildren, "db_type", "mysql");
        mymodel_json.PutStrInObj(IntentChildren, "hide_search_input", "true");
        mymodel_pref.put_my_value_string_preference(mActR, "DATAform",""+IntentChildren);
        mymodel_pref.put_my_value_object_preference(mActR,"DataJson",IntentChildren);

        // MISE EN PLACE CLICK
        mText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "mToast click text");
                JSONObject json_type = new JSONObject();
                changeSortPopUp = new PopupWindow(mActR);
                showSortPopup(mActR, json_type);
            }
        });
        mImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "mToast click image");
                JSONObject json_type = new JSONObject();
                changeSortPopUp = new PopupWindow(mActR);
                showSortPopup(mActR, json_type);
            }
        });
        cloneNode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "mToast click mToast");
                JSONObject json_type = new JSONObject();
                changeSortPopUp = new PopupWindow(mActR);
                showSortPopup(mActR, json_type);
            }
        });
        // FIN DE DEFINITION DES COLONNES ------------------------------------
    }

    /**
     * Opens the popup at once with empty extras, after dismissing any current one; unlike
     * start_modale_id, it neither checks nor sets modale_shown, and a null activity does nothing.
     */
    public static void start_modale(final Activity mActR) {

        Log.i(TAG, "start_modale ...");

        if (changeSortPopUp != null) {
            changeSortPopUp.dismiss();
        }

        if (mActR != null) {
            mymodel_pref.put_my_value_string_preference(mActR,"current_broadcast_name", "broadcast_fragment_modal" );
            JSONObject json_type = new JSONObject();
            changeSortPopUp = new PopupWindow(mActR);
            showSortPopup(mActR, json_type);
        }
    }

    /**
     * Reads "id" from obj_modale, returns when it is empty, and otherwise repackages it under
     * "id_modale" for start_modale_id.
     */
    public static void prepare_modale_id(final Activity mActR, JSONObject obj_modale,JSONObject DATAJsonObj) {

        Log.i(TAG, "prepare_modale_id ...");

        final String id_modale = mymodel_json.StrIsInObj(obj_modale, "id");
        Log.i(TAG, "id_modale : " + id_modale);

        if (id_modale.equals("")) {
            Log.i(TAG, "arret car id_modale vide :p");
            return ;
        }

        // The no-argument Handler binds to the calling thread's Looper; with a delay of 0,
        // start_modale_id runs on a later turn of that loop, not inside this call.
        final Handler handler = new Handler();
        final Runnable r = new Runnable() {
            public void run() {

                JSONObject obj_modale = new JSONObject();
                mymodel_json.PutStrInObj(obj_modale, "id_modale", id_modale);

                start_modale_id(mActR, obj_modale);
            }
        };
        handler.postDelayed(r, 0);

    }


    /**
     * Loads the MODALE row with id equal to "id_modale", stores it in preferences, and after
     * "timeout" ms shows the popup with that row as extras, so a width_modale column in the row
     * sets the width.
     */
    public static void start_modale_id(final Activity mActR, JSONObject obj_modale) {

        Log.i(TAG, "start_modale_id ...");
        Log.i(TAG, "obj_modale : " + obj_modale);

        String id_modale = mymodel_json.StrIsInObj(obj_modale, "id_modale");
        Log.i(TAG, "id_modale : " + id_modale);

        if (id_modale.equals("")) {
            Log.e(TAG, "arret car id_modale vide :p : "+ id_modale);
            return ;
        }

        final JSONObject data_modale = mymodel_sqlite.get_tbl_sqlite(mActR, "MODALE", "id", id_modale,"", "");

        // The row's _id_toolbar_bottom selects its TOOLBAR_CHILDREN, with deleted_on given as the
        // second pipe-separated value.
        String _id_toolbar=mymodel_json.StrIsInObj(data_modale, "_id_toolbar_bottom");
        //select inside toolbar_children

        JSONArray liste_toolbar_children =mymodel_sqlite.get_tbl_liste_sqlite_json(mActR,"TOOLBAR_CHILDREN","_id_toolbar|deleted_on",
                _id_toolbar+"|\"\"","","","" );
        int count_liste_toolbar_children = mymodel_json.LengthJSonArray(liste_toolbar_children);
        // Having no children is only logged; the modal still opens.
        if (count_liste_toolbar_children == 0){
            Log.e(TAG, "arret car pas toolbar children : "+ _id_toolbar +" => "+data_modale);
        }

        Boolean image_sont_vide = false ;

        for (int i = 0; i < count_liste_toolbar_children; i++) {
            JSONObject obj =mymodel_json.ObjIsInArrayIndex(liste_toolbar_children,i);
            String key ="icon";
            String icon =mymodel_json.StrIsInObj(obj,key);
            icon.equals("");
        }

        if (image_sont_vide){
            return ;
        }

        // Overwrites the values CustomToast stored under both keys, this time as strings.
        mymodel_pref.put_my_value_string_preference(mActR, "DataJson",""+data_modale);
        mymodel_pref.put_my_value_string_preference(mActR, "DATAform",""+data_modale);

        if (changeSortPopUp != null) {
            changeSortPopUp.dismiss();
        }

        // modale_shown is set before the delayed show, so a second call made while the first is
        // still waiting out its timeout stops here.
        if (modale_shown) {
            Log.i(TAG, "modale deja ouverte");
            return;
        }
        modale_shown = true;

        JSONObject json_type = new JSONObject();

        if (mActR != null) {
            // The new popup is created now but shown only when the delayed runnable runs.
            changeSortPopUp = new PopupWindow(mActR);

            // postDelayed reads this as milliseconds; 0 or less runs on the next turn of the loop.
            int timeout = mymodel_json.IntIsInObj(obj_modale, "timeout");
            Log.i(TAG, "timeout : " + timeout);

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    try {

                        // Exceptions are printed inside the runnable so that they do not escape
                        // onto the Looper thread.
                        showSortPopup(mActR, data_modale);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, timeout);

        } else {
            Log.e(TAG,"erreur creation popup :p ");
        }
    }

    /**
     * Marks the close as deliberate before dismissing, so the dismiss listener returns early;
     * modale_shown is cleared here instead, and a null layoutPopUp makes the next showSortPopup
     * skip emptying the old content.
     */
    public static void RemovePopup() {

        modale_close_ok = true;
        modale_shown = false;

        if (changeSortPopUp != null) {
            changeSortPopUp.dismiss();
            layoutPopUp = null;

        }
    }


    /**
     * Fills and shows changeSortPopUp, which the caller must already have set to a new
     * PopupWindow. The optional "width_modale" in obj_extras gives the width in dp.
     */
    public static void showSortPopup(final Activity mActR, JSONObject obj_extras) {

        Log.d(TAG, "start showSortPopup gui spinner x3");

        String width_modale = mymodel_json.StrIsInObj(obj_extras, "width_modale");
        Log.d(TAG, "width_modale : " + width_modale);

        // Reset so that any dismissal not started by RemovePopup clears modale_shown.
        modale_close_ok = false;

        LayoutInflater inflater = (LayoutInflater) mActR.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        // Clear previously inflated check popup
        if (layoutPopUp != null) {
            // A new PopupWindow's content view can be null, hence the check before emptying it.
            ViewGroup vg = (ViewGroup) changeSortPopUp.getContentView();
            if (vg != null) {
                vg.removeAllViews();
            }
        }
        // With a null root, inflate returns the layout's own root view, which then becomes the
        // popup content.
        layoutPopUp = inflater.inflate(R.layout.modal_create_fragment, (ViewGroup) changeSortPopUp.getContentView());
        changeSortPopUp.setContentView(layoutPopUp);

        Display display = mActR.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        width_modal = width - 200;

        // A width_modale in dp replaces the default; for example "300" becomes dpToPxInt(300)
        // pixels.
        if (!width_modale.equals("")) {
            int width_modalX =  mymodel_gui.dpToPxInt(mActR,mymodel_json.StrToInt(width_modale));
            Log.e(TAG, "width_modalX : " + width_modalX);
            width_modal = width_modalX;
        }

        changeSortPopUp.setElevation(10.0f);
        // Half the screen height; for example, 1920 gives 960.
        int height_modal = height / 2;
        changeSortPopUp.setWidth(width_modal);
        changeSortPopUp.setHeight(height_modal);
        changeSortPopUp.setOutsideTouchable(false);

        changeSortPopUp.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        // Returns false, so every touch still reaches the popup's normal handling; an outside
        // touch only records a broadcast name.
        changeSortPopUp.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();

                if (event.getAction() == ((MotionEvent.ACTION_OUTSIDE))) {
                    mymodel_pref.put_my_value_string_preference(mActR,"current_broadcast_name", "broadcast_fragment_modale" );
                }

                return false;

            }
        });

        // Returns false for every key, so no key is consumed here.
        changeSortPopUp.getContentView().setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_MENU:

                        if (event.getRepeatCount() == 0) {
                            int action = event.getAction();
                        }
                        break;
                }

                return false;
            }
        });

        // Restores "generic_act" as the broadcast name on any dismissal; modale_shown is cleared
        // only when RemovePopup did not start the close.
        changeSortPopUp.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

                mymodel_pref.put_my_value_string_preference(mActR,"current_broadcast_name", "generic_act" );

                if (modale_close_ok) {
                    return;
                }
                modale_shown = false;
            }
        });

        // Centers the popup across the screen; for example, width 1080 and width_modal 880 give an
        // offset of 100.
        int offset_x = (width / 2) - (width_modal / 2);

        // Half of height_modal, rounded up, which is a quarter of the screen; for example, height
        // 1920 gives 480, so the popup spans 480 to 1440 and sits vertically centered.
        int offset_y = height_modal - (height_modal / 2);
        changeSortPopUp.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        changeSortPopUp.setAnimationStyle(R.style.AnimationModal);

        try {
            // With NO_GRAVITY, the offsets count from the decor view's top-left corner; a failed
            // show is printed and not thrown.
            changeSortPopUp.showAtLocation(mActR.getWindow().getDecorView(), Gravity.NO_GRAVITY, offset_x, offset_y);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Focusability changed after showing applies only through update(), which is why both
        // calls follow showAtLocation.
        changeSortPopUp.setFocusable(true);
        changeSortPopUp.update();

    }

}
