/*
 * Posts, cancels and sounds status-bar notifications. createNotification shows the text as an
 * inbox list, one line per text line. createNotificationv2 takes its title, text, id and progress
 * values from a JSON object and opens SyncSqliteActivity on tap, passing that JSON along. Both
 * post on channel "my_channel_01" and create it on API 26 and above before notifying.
 * removeNotification cancels by the same integer id used to post, and ringtone plays the default
 * notification sound.
 */
package com.belvotor.mymodelsqlite;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.belvotor.R;
import com.belvotor.gui.sync_sqlite.SyncSqliteActivity;

import java.io.IOException;

import org.json.JSONObject;

public class mymodel_notification {
	static String TAG = "mm_notif";
	private final String CHANNEL_ID = "channel1";
	private final String CHANNEL_NAME = "channel_one";

	public static void removeNotification(Context mContext, int id_notification) {
		NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(id_notification);
	}

	public static void createNotification(Context mContext, String msg_title, String msg_text, int id_notification) {
		Log.e(TAG, "createNotification start ");
		Log.e(TAG, "title : " + msg_title);
		Log.e(TAG, "text : " + msg_text);
		if ( mContext == null ) {
			Log.e(TAG, "creee pas notif mContext est null ");
			return;
		}
		// An empty text falls back to the title, so the notification body is never blank.
		if ( msg_text.equals("") ) {
			Log.e(TAG, "texte vide, le texte deviens donc le titre ");
			msg_text = msg_title;
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, "my_channel_01")
				.setSmallIcon(R.drawable.app_icon)
				.setContentTitle(msg_title)
				.setContentText(msg_text);

		NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
		// Text is split on LF or CRLF, so "a\nb" becomes two inbox lines.
		String[] events = msg_text.split("\\r?\\n");
		inboxStyle.setBigContentTitle(msg_text);
		for(int i = 0; i < events.length; i++) {
			inboxStyle.addLine(events[i]);
		}
		builder.setStyle(inboxStyle);
		Log.e(TAG, "declenche notification");
		NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification channels exist only from API 26. Creating a channel that already exists
		// does not make a second one, so this can run on every call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // API 26
			mNotificationManager.createNotificationChannel(new NotificationChannel("my_channel_01", mContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
		}
		mNotificationManager.notify(id_notification,builder.build());
	}

	public static void createNotificationv2(Context mContext, JSONObject full_data) {
		Log.e(TAG, "createNotificationv2 start ");
		String msg_title = mymodel_json.StrIsInObj(full_data, "msg_title");
		String msg_text = mymodel_json.StrIsInObj(full_data, "msg_text");
		int id_notification = mymodel_json.IntIsInObj(full_data, "id_notif");
		// An id of zero or below falls back to 555, so notifications without a usable id replace
		// each other.
		if (id_notification <= 0) id_notification = 555;
		Log.e(TAG, "full_data => " + full_data + " ");
		Log.e(TAG, "id_notification => " + id_notification);
		if ( mContext == null ) {
			Log.e(TAG, "creee pas notif mContext est null ");
			return;
		}
		// An empty title stops here, and nothing is posted.
		if ( msg_title.equals("") ) {
			Log.e(TAG, "msg_title vide arret ");
			return;
		}
		if ( msg_text.equals("") ) {
			Log.e(TAG, "texte vide, le texte deviens donc le titre ");
			msg_text = msg_title;
		}
		Log.e(TAG, "msg_title : " + msg_title + " ");
		Log.e(TAG, "msg_text : " + msg_text + " ");

		Intent intent = new Intent(mContext, SyncSqliteActivity.class);
		String full_data_str = mymodel_string.JsonObjectToStr(full_data);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("full_data", full_data_str); // bundle => permet de conserver les données
		// Using the notification id as the request code gives each id its own PendingIntent.
		// FLAG_UPDATE_CURRENT replaces the extras of an earlier intent with the same id. Android
		// 12 and above require FLAG_IMMUTABLE or FLAG_MUTABLE.
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, id_notification, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


		String RES = "android.resource://"+mContext.getPackageName()+"/"+R.raw.notification_background_sounds;
		Uri.parse(RES);
		// The check result only chooses the log line. The URI is not attached to the builder.
		Boolean is_valide_uri = isValidUri(RES);
		if ( is_valide_uri ) {
			Log.v(TAG, "URI sound OK");
		} else {
			Log.v(TAG, "URI sound KO");
		}

		// The channel id given to the constructor is overridden by setChannelId below, so the
		// notification is posted on "my_channel_01".
		NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, "123")
				.setWhen(System.currentTimeMillis())
				.setTicker(msg_title)
				.setSmallIcon(R.drawable.app_icon)
				.setContentTitle(msg_title)
				.setPriority(NotificationCompat.PRIORITY_HIGH)
				.setContentText(msg_text)
				.setChannelId("my_channel_01")
				.setContentIntent(pendingIntent);

		int progress = mymodel_json.IntIsInObj(full_data, "progress");
		int max_progress = mymodel_json.IntIsInObj(full_data, "max");
		// With progress 3 and max 10, the bar is 30% full. When both are 0, Android shows no
		// progress bar.
		builder.setProgress(max_progress, progress, false);

		NotificationManagerCompat nc = NotificationManagerCompat.from(mContext);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // API 26
			Log.v(TAG, "Active notification pour android 0 et supérieur");
			NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationChannel notificationChannel = new NotificationChannel("my_channel_01", mContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
			new AudioAttributes.Builder()
					.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
					.setUsage(AudioAttributes.USAGE_ALARM)
					.build();
			NotificationChannel notificationChannel2 = new NotificationChannel("ccccc", "cccc2c", NotificationManager.IMPORTANCE_HIGH);
			notificationChannel2.setSound(null, null);
			notificationChannel2.enableVibration(true);
			notificationManager.createNotificationChannel(notificationChannel2);

			NotificationChannel notificationChannel3 = new NotificationChannel("ccccc", "cccc2c", NotificationManager.IMPORTANCE_HIGH);
			notificationChannel3.enableVibration(false);
			notificationManager.createNotificationChannel(notificationChannel3);

			// On API 26 and above, vibration and sound are decided by the channel settings. The
			// defaults set on the builder apply on older versions.
			builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
			notificationManager.createNotificationChannel(notificationChannel);
			notificationManager.notify(id_notification, builder.build());
		} else { // API 25 et inférieur
			Log.v(TAG, "Active notification inf a android 0");
			// Below API 26 the compat manager posts directly, with no channel needed.
			nc.notify(id_notification, builder.build());
		} // fin si android est égal ou supérieur à 8.0
	} // fin fonction

	public static void ringtone(Context context) {
		try {
			// Any failure to look up or play the ringtone is caught and printed, so callers never
			// see an exception.
			Uri mUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r = RingtoneManager.getRingtone(context.getApplicationContext(), mUri);
			r.play();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only reports whether MediaPlayer accepts the data source; the player is released afterwards.
	 */
	public static boolean isValidUri(String uriString) {
		MediaPlayer mediaPlayer = new MediaPlayer();

		try {
			mediaPlayer.setDataSource(uriString);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			mediaPlayer.release();
		}
	}

	/**
	 * Returns the file path in the DATA column of the first row returned for contentUri. Unlike
	 * the other members, this is an instance method.
	 */
	public String getRingtonePathFromContentUri(Context context, Uri contentUri) {
		String[] proj = { MediaStore.Audio.Media.DATA };
		Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
		cursor.moveToFirst();
		String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
		cursor.close();
		return path;
	}
}// fin class
