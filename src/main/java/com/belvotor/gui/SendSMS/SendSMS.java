/*
 * Sends one text message to each number in a JSON array, one after another, and shows progress in
 * the layout's two text views. onCreate on a fresh start calls process_result, which fills the
 * array and calls startSendMessages; that registers the "sent" and "delivered" receivers and sends
 * the first number. Each message is split into parts by SmsManager, and the "sent" receiver counts
 * the parts' results, moving on to the next number through sendNextMessage once all parts succeed.
 * A separate SmsBR receiver listens for incoming SMS between onResume and onPause.
 */
package com.belvotor.gui.SendSMS;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.belvotor.R;
import com.belvotor.app.GenericActivity;
import com.belvotor.app.MainApp;
import com.belvotor.mymodelsqlite.mymodel_json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendSMS extends GenericActivity {
    // DEBUG
    private String TAG = "SendSMS" ;
    // END DEBUG

    // DECLARATION D'UNE VARIABLE CONTEXTE
    private Context mContext;

       TextView titre;
       TextView text_sending;
       TextView text_confirm;

       Activity mAct;

       private HashMap<String,String> result_get;
       private String id_chat;
       /**
        * Numbers to send to; mMessageSentCount is the index of the one being sent.
        */
       private JSONArray new_num;
       private String message_to_send;

       private int color;
       private int color_arrow;

    // DECLARATION DU CONTEXTE
    private Context context;

    /**
     * ENVOI DES MESSAGES
     */
    private final BroadcastReceiver mybroadcast = new SmsBR();
    /**
     * Non-null only once registerBroadCastReceivers has run, which is why onDestroy checks them.
     */
    private BroadcastReceiver sentReceiver;
    private BroadcastReceiver deliveredReceiver;
    /**
     * Parts reported sent for the current message, compared against mMessageSentTotalParts to
     * detect its completion.
     */
    private int mMessageSentParts;
    private int mMessageSentTotalParts;
    private int mMessageSentCount;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG,"ACTIVITE ENVOI DU MESSAGE") ;
        setContentView(R.layout.message_sms);

        // Recuperation du contexte
        mContext = this;

        text_sending = findViewById(R.id.text_sending);
        text_confirm = findViewById(R.id.text_confirm);
        text_confirm.setVisibility(View.GONE);

        String msg_pending = getString(R.string.message_create_send_pending);

        text_sending.setText(msg_pending);

        // Only on first creation, so a recreated activity with saved state does not start sending
        // again.
        if (savedInstanceState == null) {
            process_result() ;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        mContext = this;
        mAct = this;

        // AUTORISATIONS
        final PackageManager pm = getPackageManager();
        boolean needsSMS = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED;
        Log.i(TAG,"needsSMS =====> "+needsSMS);

        IntentFilter intentFilter = new IntentFilter() ;
        intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");

        // Registered on each resume and unregistered in onPause, keeping the calls balanced.
        registerReceiver(mybroadcast, intentFilter);
    }

    public void process_result() {
        Log.i(TAG,"TRAITEMENT DU RETOUR SUITE A ENVOI DU MESSAGE") ;

        new_num = new JSONArray() ;
        message_to_send = "test msg";

        Log.i(TAG,"message_to_send " +message_to_send) ;
        Log.i(TAG,"Envoi au numéro " +new_num) ;
        mymodel_json.PutStrInArray(new_num,"0600000000") ;
        int length_num = mymodel_json.LengthJSonArray(new_num) ;
        Log.i(TAG,"length_num => "+length_num) ;
        Log.i(TAG,"new_id => ") ;
        Log.i(TAG,""+new_num) ;

        // SMS A ENVOYER
        Log.i(TAG,"new_num.length() => "+new_num.length()) ;

        int numb_to_send_asNum =  new_num.length() ;

        // With an empty array nothing is sent and the pending text stays on screen.
        if (numb_to_send_asNum > 0) {
            Log.i(TAG,"DEBUT SMS A ENVOYER") ;
            startSendMessages();
        } // ENVOI DES MESSAGES

    }

    /**
     * Positions refer to the filtered list from asList, so non-object entries are dropped; e.g.
     * [{a},"x",{b}] with idx 1 gives [{a}]; an idx outside that list throws.
     */
    public static JSONArray remove(final int idx, final JSONArray from) {
        final List<JSONObject> objs =  asList(from);
        objs.remove(idx);

        final JSONArray ja = new JSONArray();
        for (final JSONObject obj : objs) {
            ja.put(obj);
        }

        return ja;
    }
    /**
     * optJSONObject yields null for entries that are not objects, so those are skipped and the
     * list can be shorter than the array.
     */
    public static List<JSONObject> asList(final JSONArray ja) {
        final int len = ja.length();
        final ArrayList<JSONObject> result = new ArrayList<JSONObject>(len);
        for (int i = 0; i < len; i++) {
            final JSONObject obj = ja.optJSONObject(i);
            if (obj != null) {
                result.add(obj);
            }
        }
        return result;
    }

    /**
     * ENVOI DES MESSAGES
     */
    private void startSendMessages() {
        // Registers the receivers on "sent" and "delivered"; they are unregistered in
        // onDestroy.
        registerBroadCastReceivers();

        // Restarts the index so the first send and sendNextMessage both start from element 0.
        mMessageSentCount = 0;
        try {
            // A JSONException here is only printed, and no further sending happens.
            sendSMS(new_num.getString(0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by the "sent" receiver once every part of the current message has succeeded; the
     * count was already advanced there.
     */
    private void sendNextMessage() {
        if (thereAreSmsToSend()) {
            try {
                sendSMS(new_num.getString(mMessageSentCount));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            String msg_send = "Message(s) correctement envoyé(s)" ;

            text_sending.setText(msg_send);
            text_confirm.setText(msg_send);
        }
    }
    /**
     * Determines whether or not there are SMS to send.
     */
    private boolean thereAreSmsToSend() {
       Log.i(TAG," "+mMessageSentCount+" < "+new_num.length()+" ");
        return mMessageSentCount < new_num.length();
    }

    private void registerBroadCastReceivers() {
        registerReceiver(sentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                // A message split into 3 parts yields three "sent" broadcasts; the third makes
                // parts equal 3, advancing to the next number.
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        mMessageSentParts++;
                        if (mMessageSentParts == mMessageSentTotalParts) {
                            mMessageSentCount++;
                            sendNextMessage();
                        }
                        break;
                    // Any failing part shows the error text and does not advance, so the remaining
                    // numbers are not sent.
                    default:
                        String msg_error = "Erreur lors de l'envoi du message" ;
                        text_sending.setText(msg_error);
                        text_confirm.setText(msg_error);
                        break;
                }
            }
        }, new IntentFilter("sent"));
        registerReceiver(deliveredReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                switch (getResultCode()) {
                }
            }
        }, new IntentFilter("delivered"));
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG,"onPause") ;
        // Pairs with the registration in onResume.
        unregisterReceiver(mybroadcast);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sentReceiver != null) {
            unregisterReceiver(sentReceiver);
        }
        if (deliveredReceiver != null) {
            unregisterReceiver(deliveredReceiver);
        }
    }

    private void sendSMS(String toPhoneNumber) {
        Log.i(TAG,"attente sur fonction envoi SMS") ;
        // The text is read from the field at send time, so every number receives the same message.
        String smsMessage = message_to_send;
        // The views are updated on the UI thread; the send below proceeds without waiting for it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

            String txt = "Envoi du sms à " +"0600000000" ;

            text_sending.setText(txt);
            text_confirm.setText(txt);
            Log.i(TAG,"Envoi du sms : 0600000000  ("+(mMessageSentCount+1)+" / "+new_num.length()+")") ;
            } // END RUN
        }); // END RUN UI

        SmsManager smsManager = SmsManager.getDefault();
        // divideMessage splits text too long for one SMS; the part count lets the "sent" receiver
        // know when the whole message has gone.
        ArrayList<String> parts = smsManager.divideMessage(smsMessage);
        mMessageSentTotalParts = parts.size();

        Log.i(TAG, "Message Count: " + mMessageSentTotalParts);

        ArrayList<PendingIntent> deliveryIntents = new ArrayList<PendingIntent>();
        ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();

        // Same request code and action every call, so one PendingIntent serves every part and
        // message; the receiver counts broadcasts rather than telling parts apart.
        PendingIntent sentPI = PendingIntent.getBroadcast(this, 0,
                new Intent("sent"), 0);

        PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0,
                new Intent("delivered"), 0);

        for (int j = 0; j < mMessageSentTotalParts; j++) {
            sentIntents.add(sentPI);
            deliveryIntents.add(deliveredPI);
        }

        // Reset before sending so counting starts fresh for this message.
        mMessageSentParts = 0;
        smsManager.sendMultipartTextMessage("0600000000", null, parts, sentIntents,
                deliveryIntents);
    }

    // GESTION DE LA TOUCHE RETOUR
    @Override
    public void onBackPressed() {
        BackDirective();
    }

    public void BackDirective(){
        Log.d(TAG,"BackDirective pour generic list") ;
         // Uses mAct, which is set in onResume.
         MainApp.service.activityBack(mAct,1,null);
    }


}
