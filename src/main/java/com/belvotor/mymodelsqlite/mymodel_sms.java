package com.belvotor.mymodelsqlite;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONObject;

public class mymodel_sms {

    public static final String TAG = "MM_sms";
    private static JSONObject get_json_obj_gcm = new JSONObject();
    private static String message_to_send;
    private static String[] PhoneNumberA;
    private static int PhoneNumberL;
    private static int mMessageSentCount;
    private static int mMessageSentParts;
    private static int mMessageSentTotalParts;
    public static Activity mAct;
    public static Context mContext;
    private static BroadcastReceiver deliveredReceiver;

    static public void SendSMS(Context mContext, JSONObject get_json_obj_gcm){
        Log.d(TAG,"SendSMS start");
        mymodel_sms.get_json_obj_gcm = get_json_obj_gcm;
        mymodel_sms.mContext = mContext;
        registerBroadCastReceivers();
        mMessageSentCount = 0;

        Log.d(TAG,"get_json_obj_gcm ... => "+mymodel_sms.get_json_obj_gcm);
        final String keyword = ";";
        String sms_phones = mymodel_json.StrIsInObj(mymodel_sms.get_json_obj_gcm,"sms_phone");
        mymodel_sms.PhoneNumberA = mymodel_string.ExplodeString(sms_phones,keyword);
        mymodel_sms.PhoneNumberL = mymodel_sms.PhoneNumberA.length;
        Log.d(TAG,"PhoneNumberL ... => "+mymodel_sms.PhoneNumberL);
        sendSMS();
    }

    private static void sendSMS() {
        Log.i(TAG,"attente sur fonction envoi SMS");
        String phoneNumber;
        message_to_send = mymodel_json.StrIsInObj(get_json_obj_gcm,"sms_text");

        if(mMessageSentCount<PhoneNumberL) {
            phoneNumber = PhoneNumberA[mMessageSentCount];
            Log.i(TAG, "phoneNumber " + mMessageSentCount + " : " + phoneNumber);
            SmsManager smsManager = SmsManager.getDefault();
            // if message is longer than 160 characters it will be sent as several messages
            ArrayList<String> parts = smsManager.divideMessage(message_to_send);
            mMessageSentTotalParts = parts.size();
            Log.i(TAG, "Message Count: " + mMessageSentTotalParts);

            // Set up pending intents to broadcast when message is sent or delivered
            ArrayList<PendingIntent> sendPI = new ArrayList<PendingIntent>();
            ArrayList<PendingIntent> deliverPI = new ArrayList<PendingIntent>();
            PendingIntent sentPI = PendingIntent.getBroadcast(mContext, 0, new Intent("sent"), 0);
            PendingIntent deliveredPI = PendingIntent.getBroadcast(mContext, 0, new Intent("delivered"), 0);
            for (int j = 0; j < mMessageSentTotalParts; j++) {
                deliverPI.add(sentPI);
                sendPI.add(deliveredPI);
            }
            mMessageSentParts = 0;
            smsManager.sendMultipartTextMessage(phoneNumber, null, parts, deliverPI, sendPI);
        }else{
            Log.i(TAG,"fin envoi");
        }
    }

    private static void registerBroadCastReceivers() {
        // Register for SENT event
        mContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Move to the next recipient once every part has been sent
                if (getResultCode() == Activity.RESULT_OK) {
                    mMessageSentParts++;
                    if (mMessageSentParts==mMessageSentTotalParts) {
                        mMessageSentCount++;
                        Log.i(TAG,"fin envoi du sms passe au suivant ...");
                        sendSMS();
                        // After the last number this push's receivers are removed, so the next
                        // push does not count each "sent" broadcast twice.
                        if (mMessageSentCount >= PhoneNumberL) {
                            context.unregisterReceiver(this);
                            context.unregisterReceiver(deliveredReceiver);
                        }
                    }
                }
            }
        }, new IntentFilter("sent"));
        // Register for Delivery event
        mContext.registerReceiver(deliveredReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                getResultCode();
            }
        }, new IntentFilter("delivered"));
    }
}
