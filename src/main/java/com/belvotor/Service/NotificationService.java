/*
 * Receives Firebase Cloud Messaging messages and passes any data payload, converted to a
 * JSONObject, to mymodel_push_receive. It also holds two helpers that build notifications opening
 * SyncSqliteActivity, one with plain text and one with a big picture. Both helpers share the
 * static NOTIFICATION_ID counter, and a further method downloads an image over HTTP.
 */
package com.belvotor.Service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.Html;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.belvotor.R;
import com.belvotor.gui.sync_sqlite.SyncSqliteActivity;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_push_receive;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class NotificationService extends FirebaseMessagingService {

    static Context mContext;
    /**
     * Both helpers use the current value for each post and then increment it, so successive
     * notifications get distinct ids and do not replace one another.
     */
    public static int NOTIFICATION_ID = 1;

    /**
     * A message whose data map is empty, such as one with only a notification part, is not
     * forwarded. The static mContext keeps the application context rather than the service itself.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        mContext = this.getApplicationContext();

        if (remoteMessage.getData().size() > 0) {
            Log.e("data", "Data Payload: " + remoteMessage.getData().toString());
            // The data map is copied into a JSONObject directly, so each value keeps its
            // text exactly as sent.
            JSONObject jsonData = new JSONObject(remoteMessage.getData());
            Log.e("data", "Data ParsePayload: " + jsonData);
            mymodel_push_receive.receive_push(mContext,jsonData);
        }
    }

    private void generateNotification(String msg) {
        //open the activity on notification click
        Intent intent = new Intent(this, SyncSqliteActivity.class);
        // CLEAR_TOP reuses an existing SyncSqliteActivity in the task and closes the activities
        // above it. FLAG_ONE_SHOT lets the pending intent fire only once.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.app_icon)
                .setContentTitle("Firebase Cloud or Push Notification")
                .setContentText(msg)
                .setAutoCancel(true)
                .setSound(sound)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Once the counter passes 1073741824 (2^30), it restarts at 0. For example, at 1073741825
        // it is reset, this post uses 0 and the next uses 1.
        if (NOTIFICATION_ID > 1073741824) {
            NOTIFICATION_ID = 0;
        }
        notificationManager.notify(NOTIFICATION_ID++, notificationBuilder.build());

    }

    private void notificationWithImage(Bitmap picture, String title, String msg) {
        Intent intent = new Intent(this, SyncSqliteActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.BigPictureStyle notiStyle = new NotificationCompat.BigPictureStyle();
        notiStyle.setBigContentTitle(title);
        // Html.fromHtml turns any markup in the message into plain text for the summary line.
        notiStyle.setSummaryText(Html.fromHtml(msg).toString());
        notiStyle.bigPicture(picture);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentIntent(pendingIntent)
                .setSound(sound)
                .setStyle(notiStyle)
                .setSmallIcon(R.drawable.app_icon)
                .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.app_icon))
                .setContentText(msg);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (NOTIFICATION_ID > 1073741824) {
            NOTIFICATION_ID = 0;
        }
        notificationManager.notify(NOTIFICATION_ID++, builder.build());

    }

    /**
     * Returns null when the URL is malformed or the connection or read throws an IOException;
     * MalformedURLException is a subclass, so it is caught as well. decodeStream also returns null
     * for data it cannot decode.
     */
    public Bitmap getBitmapFromURL(String strURL) {
        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
} // NotificationService
