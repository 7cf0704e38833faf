/*
 * Runs a background service that draws a draggable floating bubble over other apps through
 * WindowManager, showing a picto, a title and a message. gestionBubulle first removes any bubble
 * already on screen, then addBubulleforincident builds the views, adds them as overlay windows and
 * attaches a touch listener. A tap reopens the app's launch activity, and a drag far enough upward
 * removes the bubble. The views, the WindowManager and the bubble counter are static, so the
 * static removal methods, including RemoveBubulle, reach them without an instance. onCreate
 * publishes the instance in MainApp.mHeadService, which the static removal path needs, and
 * schedules an alarm that restarts the service every three minutes.
 */
package com.belvotor.gui.chatHeadService;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.belvotor.app.MainApp;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class ChatHeadService extends Service implements BackgroundServiceBinder.IMyServiceMethod {

    private IBinder mBinder;
    private String mData;

    /**
     * Assigned only in addBubulleforincident; close_bulle_formessageincident depends on it, so a
     * removal before the first bubble throws there and the exception is only logged.
     */
    private static WindowManager windowManager;
    public static String TAG = "";
    private Intent i;
    private int hcalc;
    private Context mContext;
    Calendar cur_cal = Calendar.getInstance();
    private int nb_receive_not = 0, nb_receive__mess = 0;
    /**
     * Both close methods reset this to 0; tuchBubulle_incident hides the text views only when it
     * equals 1.
     */
    private static int nb_bulle;
    /**
     * row2 is the visible bubble and rowclean the strip shown while dragging; they are static so
     * the static close methods and RemoveBubulle can remove them.
     */
    private static LinearLayout row2;
    private static LinearLayout row2_2;
    private static LinearLayout rowclean;
    private static LinearLayout rowclean_2;

    /**
     * params positions the bubble window and is rewritten on every drag move; params_clean places
     * the top strip.
     */
    private WindowManager.LayoutParams params = null;
    private WindowManager.LayoutParams params_clean = null;
    private WindowManager.LayoutParams params2 = null;
    private WindowManager.LayoutParams params_clean2 = null;

    private ArrayList<HashMap<String, String>> list_message = new ArrayList<>();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Returns the string last stored by setDataToService, or null before any call.
     */
    public String getDataFromService()
    {
        return mData;
    }

    public void setDataToService(String data)
    {
        mData = data;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before close_bulle_forincident, which gets its WindowManager through this
        // static reference.
        MainApp.mHeadService = this;
        Intent intentor = new Intent(this, ChatHeadService.class);
        // The PendingIntent restarts this service; with request code 0 and no flags, a matching
        // existing PendingIntent is reused.
        PendingIntent mAlarmSender = PendingIntent.getService(this.getApplicationContext(), 0, intentor, 0);
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        cur_cal.setTimeInMillis(System.currentTimeMillis());
        // First trigger is now, then every 180000 ms (3 minutes); RTC_WAKEUP wakes the device, and
        // setRepeating replaces an alarm set for an equal PendingIntent, so repeated onCreate
        // calls keep a single alarm.
        am.setRepeating(AlarmManager.RTC_WAKEUP, cur_cal.getTimeInMillis(), 180000, mAlarmSender);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Log.d(TAG, "onStart service CHAT");
    }

    /**
     * Sets alpha_txt as the visibility of children 1 and 2 of row2_2 (title and message, in the
     * order addBubulleforincident uses for row2); View.GONE also frees their space. Throws if
     * row2_2 is null.
     */
    private void hide_text_formessageincident(int badge_forback, int alpha_txt){

        Log.d(TAG, "hide_text_formessageincident");

        TextView text_title   = (TextView) row2_2.getChildAt(1);
        TextView txt_title_mess   = (TextView) row2_2.getChildAt(2);
        RelativeLayout bg_picto_db = (RelativeLayout) row2_2.getChildAt(0);

        text_title.setVisibility(alpha_txt);
        txt_title_mess.setVisibility(alpha_txt);
    }

    /**
     * Static so RemoveBubulle can call it. Removing a view that is not attached throws, and that
     * is swallowed, so calling it twice has no further effect.
     */
    private static void close_bulle_forincident(LinearLayout layout){
        Log.d(TAG, "close_bulle_forincident");

        nb_bulle = 0;

        try {
            WindowManager wm = (WindowManager) MainApp.mHeadService.getSystemService(WINDOW_SERVICE);
            wm.removeView(layout);
        }catch (Exception e){

        }

        try {
            // If rowclean was never created this throws NullPointerException, which is caught and
            // logged.
            rowclean.setVisibility(View.INVISIBLE);

        }catch (Exception e){
            Log.d(TAG, "close_bulle_forincident Suppression de la bulle en erreur => " + e.getMessage());
        }
    }

    /**
     * Removes row2_2 and hides its strip; every failure, including a null windowManager, ends in
     * the log instead of propagating.
     */
    private static void close_bulle_formessageincident(){

        try {

            Log.d(TAG, "close_bulle_formessageincident");

            nb_bulle = 0;

            if(row2_2 != null) {
                windowManager.removeView(row2_2);
                // Runs only after removeView succeeded; a null rowclean_2 throws here and is
                // caught below.
                rowclean_2.setVisibility(View.INVISIBLE);
            }
            else
            {
                Log.d(TAG, "row2_2 est null");
            }

        }catch (Exception e){
            Log.d(TAG, "Suppression de la bulle en erreur (formessageincident) " + e.getMessage());
        }
    }

    public void tuchBubulle_incident(String id_message){

        Log.d(TAG, "tuchBubulle_incident");
        Log.d(TAG, "tuchBubulle_incident id message => " + id_message);

        i = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // NEW_TASK is needed to start an activity from a Service context; CLEAR_TOP with
        // SINGLE_TOP drops activities above a running instance and delivers the intent to its
        // onNewIntent instead of creating a new one.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(i);

        try {
            close_bulle_forincident(row2);
        }catch (Exception e){

        }
        if(nb_bulle == 1){
            hide_text_formessageincident(0, View.GONE);
        }
    }

    /**
     * Static entry point that removes both bubble variants without a service reference; each close
     * method catches its own errors, so the outer catch is a last guard.
     */
    public static void RemoveBubulle(){

        try
        {
            Log.d(TAG, "suppression widget");
            ChatHeadService.close_bulle_formessageincident();
            ChatHeadService.close_bulle_forincident(ChatHeadService.row2);
        }
        catch (Exception ex)
        {
            Log.d(TAG, "erreur suppression de la bulle");
        }
    }

    /**
     * Clearing first keeps at most one row2 overlay on screen at a time, whatever the previous
     * bubble was.
     */
    public void gestionBubulle(String id_message_, String title_message_, String txt_message_, String get_type_questionnaire, String get_id_questionnaire, int picto_){

        try
        {
            close_bulle_formessageincident();
            close_bulle_forincident(row2);

        }
        catch (Exception ex)
        {
            Log.d(TAG, "erreur suppression de la bulle");
        }

        Log.d(TAG, "gestionBubulle START ! ======================");
        Log.d(TAG, "id message : " + id_message_);
        Log.d(TAG, "get_id_questionnaire : " + get_id_questionnaire);
        Log.d(TAG, "nb_bulle => " + nb_bulle);

        addBubulleforincident(id_message_, title_message_, txt_message_, picto_);
    }

    @Override
    public void addBubulle(){

    }

    /**
     * Builds the bubble sized from MainApp.wcalc: for wcalc 1080 each text view is 360 px wide,
     * the picto 360x360 and row2 360x540. addView throws if the overlay permission is missing, and
     * that exception propagates to the caller.
     */
    public void addBubulleforincident(String id_message, String title_message, String txt_message, int picto_){

        Log.d(TAG, "addBubulleforincident");
        Log.d(TAG, "id_message => " + id_message);
        Log.d(TAG, "title_message => " + title_message);
        Log.d(TAG, "txt_message => " + txt_message);

        // Stored in the static field so the static close methods and the touch listener use this
        // same WindowManager.
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        hcalc = MainApp.hcalc;
        Log.d(TAG, "hcalc => " + hcalc);

        // The overlay type needs the overlay permission. FLAG_NOT_FOCUSABLE leaves key input to
        // the windows underneath.
        params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                android.os.Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // With only horizontal gravity, x is an offset from the screen centre, so x = 0 starts the
        // bubble centred.
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.x = 0;
        params.y = 0;

        params_clean = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                android.os.Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // The strip spans the full width, pinned to the top-left corner.
        params_clean.gravity = Gravity.TOP | Gravity.LEFT;
        params_clean.x = 0;
        params_clean.y = 0;

        TextView txt = new TextView(this);
        txt.setText(title_message);
        txt.setTextSize(18);
        txt.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        txt.setShadowLayer(1.0f, 1.0f, 1.0f, Color.parseColor("#000000"));
        txt.setTextColor(Color.parseColor("#FFFFFF"));
        txt.setTextColor(Color.parseColor("#FFFFFF"));
        txt.setBackgroundColor(0x99000000);
        // TableRow.LayoutParams extends LinearLayout.LayoutParams, so the LinearLayout row2
        // accepts it.
        txt.setLayoutParams(new TableRow.LayoutParams(MainApp.wcalc / 3, WindowManager.LayoutParams.WRAP_CONTENT));


        TextView txt_begin = new TextView(this);
        txt_begin.setText(txt_message);
        txt_begin.setTextSize(14);
        txt_begin.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        txt_begin.setShadowLayer(1.0f, 1.0f, 1.0f, Color.parseColor("#000000"));
        txt_begin.setBackgroundColor(0x99000000);
        txt_begin.setLayoutParams(new TableRow.LayoutParams(MainApp.wcalc / 3, WindowManager.LayoutParams.WRAP_CONTENT));


        // Removes the strip from a previous call so repeated calls don't stack strips; removing a
        // detached view throws and is only logged.
        if (rowclean != null) {
            try {
                windowManager.removeView(rowclean);
            } catch (Exception e) {
                Log.d(TAG, "rowclean removeView => " + e.getMessage());
            }
        }

        rowclean = new LinearLayout(this);
        rowclean.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rowclean.setOrientation(LinearLayout.VERTICAL);

        try {
            // Starts hidden; the touch listener shows it during ACTION_MOVE and hides it on
            // ACTION_UP.
            rowclean.setVisibility(View.INVISIBLE);
        }
        catch (Exception e)
        {
            Log.d(TAG, "ERREUR sur set visibility");
        }

        windowManager.addView(rowclean, params_clean);

        row2 = new LinearLayout(this);
        ViewGroup.LayoutParams myParams = new ViewGroup.LayoutParams(MainApp.wcalc / 3, MainApp.wcalc / 2);
        row2.setLayoutParams(myParams);
        row2.setOrientation(LinearLayout.VERTICAL);

        int position_x1 = MainApp.wcalc / 3;
        Log.d(TAG, "wcalc => " + MainApp.wcalc);
        Log.d(TAG, "position_x1 => " + position_x1);

        RelativeLayout bg = new RelativeLayout(this);

        try
        {
            Log.d(TAG, "application du picto");
            // An invalid resource id throws Resources.NotFoundException, which is logged; the
            // bubble still appears, without a picto.
            bg.setBackgroundResource(picto_);
        }
        catch (Exception ex)
        {
            Log.d(TAG, "ERREUR application du picto");
        }
        bg.setLayoutParams(new ViewGroup.LayoutParams(MainApp.wcalc / 3, MainApp.wcalc / 3));

        // Children 0, 1 and 2 are the indices hide_text_formessageincident reads.
        row2.addView(bg, 0);
        row2.addView(txt, 1);
        row2.addView(txt_begin, 2);

        windowManager.addView(row2, params);
        Log.d(TAG, "FIN AJOUT DU BADGE");

        // The fields keep one gesture's starting state between events; a gesture counts as a tap
        // unless more than five ACTION_MOVE events arrive.
        row2.setOnTouchListener(new View.OnTouchListener() {
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;
            private GestureDetector gestureDetector;

            private final float SCROLL_THRESHOLD = 5;
            private boolean isOnClick;
            private float SCROLL_COUNT = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        Log.d(TAG, "ACTION_DOWN");
                        //remember the initial position.
                        isOnClick = true;
                        SCROLL_COUNT = 0;
                        // params is the service field, so the drag starts from the latest bubble's
                        // current offset.
                        initialX = params.x;
                        initialY = params.y;

                        //get the touch location
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();

                        // Consuming ACTION_DOWN is needed to receive the rest of the gesture.
                        return true;
                    case MotionEvent.ACTION_UP:
                        Log.d(TAG, "ACTION_UP");
                        // The strip is hidden at the end of every gesture, tap or drag.
                        rowclean.setVisibility(View.INVISIBLE);

                        if (isOnClick == true) {
                            tuchBubulle_incident(id_message);
                        }

                        return true;
                    case MotionEvent.ACTION_MOVE:

                        Log.d(TAG, "ACTION_MOVE");
                        // The sixth move event turns the gesture into a drag (6 > 5), so slight
                        // finger jitter still counts as a tap.
                        SCROLL_COUNT++;

                        if (SCROLL_COUNT > 5) {
                            isOnClick = false;
                        }

                        rowclean.setVisibility(View.VISIBLE);

                        //Calculate the X and Y coordinates of the view.
                        params.x = initialX + (int) (event.getRawX() - initialTouchX);
                        params.y = initialY + (int) (event.getRawY() - initialTouchY);
                        try {
                            // A failure here, such as when v is no longer attached, is only
                            // logged.
                            windowManager.updateViewLayout(v, params);
                        } catch (Exception e) {
                            Log.d(TAG, "Erreur windowManager.updateViewLayout(v, params) !" + e.toString());
                        }

                        Log.d(TAG, "hcalc =>=>=>" + MainApp.ScreenHeight + "<=<=<=");
                        Log.d(TAG, "X =>=>=>" + params.x + "<=<=<=");
                        Log.d(TAG, "Y =>=>=>" + params.y + "<=<=<=");
                        // The close threshold is a quarter of the screen height above the origin:
                        // for ScreenHeight 1920, value_limit is 480 and the bubble closes once
                        // params.y is below -480.
                        int value_limit = (MainApp.ScreenHeight / 4);
                        Log.d(TAG, "value_limit =>=>=>" + value_limit);
                        try {
                            if (params.y < 0 - value_limit) {

                                try {
                                    Log.d(TAG, "fermeture bulle 1");
                                    close_bulle_forincident(row2);
                                } catch (Exception e) {
                                    Log.d(TAG, "Erreur fermeture bulle !" + e.toString());
                                }
                            }
                        } catch (Exception ex) {
                            Log.d(TAG, "Exception hcalc =>=>=>" + ex.getMessage());
                        }

                        return true;
                }
                // Other actions, such as ACTION_CANCEL, are not consumed.
                Log.d(TAG, "=>=>=>" + event.getAction() + "<=<=<=");
                return false;
            }
        });
    }
}
