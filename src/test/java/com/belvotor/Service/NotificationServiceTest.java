package com.belvotor.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;

import com.belvotor.R;
import com.belvotor.gui.sync_sqlite.SyncSqliteActivity;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_push_receive;
import com.belvotor.mymodelsqlite.mymodel_sqlite;
import com.belvotor.testsupport.AppHost;
import com.belvotor.testsupport.LocalData;
import com.google.firebase.messaging.RemoteMessage;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Push messages: FCM data payloads reach mymodel_push_receive, which runs the command they name. */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    private Context c;

    @Before
    public void setUp() throws Exception {
        c = LocalData.reset();
        // the device: a SIM that sends SMS, and the notification sound the app names
        ReflectionHelpers.setField(SmsManager.getDefault(), "mSubId", 1);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + c.getPackageName() + "/" + R.raw.notification_background_sounds),
                new ShadowMediaPlayer.MediaInfo());
    }

    @Test
    public void a_notification_push_posts_a_notification_that_opens_the_sync_screen() throws Exception {
        push("function_name", "createNotification", "msg_title", "Mission 12", "msg_text", "Nouvelle mission");

        NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Mission 12", shadowOf(n).getContentTitle().toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SyncSqliteActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Nouvelle mission", new JSONObject(open.getStringExtra("full_data")).getString("msg_text"));
    }

    /** A second notice under the same id replaces the first: a tap opens the sync screen with the second one's data. */
    @Test
    public void a_second_notification_push_under_the_same_id_opens_with_its_own_data() throws Exception {
        push("function_name", "createNotification", "id_notif", "7", "msg_title", "Mission 12", "msg_text", "Quai 1");
        push("function_name", "createNotification", "id_notif", "7", "msg_title", "Mission 13", "msg_text", "Quai 2");

        NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(7);
        assertEquals("Mission 13", shadowOf(n).getContentTitle().toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("Quai 2", new JSONObject(open.getStringExtra("full_data")).getString("msg_text"));
    }

    @Test
    public void an_sms_push_sends_the_text_to_each_number_in_turn() throws Exception {
        push("function_name", "SendSMS", "sms_phone", "0611111111;0622222222", "sms_text", "Camion arrivé");

        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        ShadowSmsManager.TextMultipartParams first = sms.getLastSentMultipartTextMessageParams();
        assertEquals("0611111111", first.getDestinationAddress());
        assertEquals("Camion arrivé", first.getParts().get(0));

        first.getSentIntents().get(0).send(c, Activity.RESULT_OK, null); // the radio reports the part sent
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0622222222", sms.getLastSentMultipartTextMessageParams().getDestinationAddress());
    }

    /** The payload's values reach the command whole: a text with a comma is sent as written. */
    @Test
    public void an_sms_push_sends_a_text_with_a_comma_whole() throws Exception {
        push("function_name", "SendSMS", "sms_phone", "0611111111", "sms_text", "Camion arrivé, quai 4");

        assertEquals("Camion arrivé, quai 4", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts().get(0));
    }

    /** A modale is an alert over the screen at hand; from FCM, with no screen, it comes as a notification. */
    @Test
    public void a_modale_push_shows_an_alert_on_a_screen() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        JSONObject modale = new JSONObject().put("function_name", "create_modale").put("msg_title", "Alerte").put("msg_text", "Quai 4 fermé");
        mymodel_push_receive.receive_push(screen, modale);
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("Quai 4 fermé", shadowOf(alert).getMessage().toString());

        push("function_name", "create_modale", "msg_title", "Alerte", "msg_text", "Quai 4 fermé");
        NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Alerte", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentTitle().toString());
    }

    /** The server's sync pushes: a table refresh brings a row changed on the server, the outgoing sync sends the phone's rows. */
    @Test
    public void sync_pushes_fetch_the_servers_rows_and_send_the_phones() throws Exception {
        AppHost host = new AppHost();
        try {
            host.loginAs("controleur", "ctrl2024");
            // another phone moves chassis CH001 on the server
            JSONObject moved = new JSONObject().put("id", "CH001").put("_id_session", "S001").put("nochassis", "VF1RFB00012345678")
                    .put("emplacement", "Z99").put("updated_on", "2030-01-01 10:00:00");
            HttpURLConnection put = (HttpURLConnection) new URL("http://127.0.0.1:" + host.server.getListeningPort() + "/sync_put.php?tbl_name=CHASSIS").openConnection();
            put.setDoOutput(true);
            try (OutputStream out = put.getOutputStream()) {
                out.write(new JSONObject().put("db_data", new JSONArray().put(moved)).toString().getBytes(StandardCharsets.UTF_8));
            }
            assertEquals(200, put.getResponseCode());

            push("function_name", "downloadSqliteOrJsonGCM", "select_table", "CHASSIS");
            assertTrue(host.until(() -> "Z99".equals(value(host, "SELECT emplacement AS v FROM CHASSIS WHERE id = 'CH001'"))));

            // a file push: the files of its table are checked, and the run comes to its end
            mymodel_pref.put_my_value_string_preference(host.app, "dl_finished", "");
            push("function_name", "QueueSyncInDlInitGCM", "select_table", "RESERVES");
            assertTrue(host.until(() -> !mymodel_pref.get_my_value_string_preference(host.app, "dl_finished").equals("")));

            LocalData.sql(host.app, "INSERT INTO CHASSIS (id, _id_session, nochassis, emplacement, deleted_on, sended) VALUES ('CH_NEW', 'S001', 'VF7NEW00000000001', 'C04', '', '0')");
            int before = host.server.requests.size();
            push("function_name", "QueueSyncOutDataInitGCM");
            assertTrue(host.until(() -> "1".equals(value(host, "SELECT sended AS v FROM CHASSIS WHERE id = 'CH_NEW'"))));
            assertTrue(host.server.requests.subList(before, host.server.requests.size()).toString().contains("/sync_put.php?current_enterprise=1&tbl_name=CHASSIS"));
        } finally {
            host.stop();
        }
    }

    /** Outside a session, an outgoing sync push sends the rows of every session, the second push as the first. */
    @Test
    public void each_outgoing_sync_push_starts_again_at_the_first_session() throws Exception {
        AppHost host = new AppHost();
        try {
            host.loginAs("controleur", "ctrl2024");
            LocalData.sql(host.app,
                    "INSERT INTO CHASSIS (id, _id_session, nochassis, emplacement, deleted_on, sended) VALUES ('CH_A', 'S001', 'VF7NEW00000000001', 'C04', '', '0')",
                    "INSERT INTO CHASSIS (id, _id_session, nochassis, emplacement, deleted_on, sended) VALUES ('CH_B', 'S003', 'VF7NEW00000000002', 'C05', '', '0')");
            push("function_name", "QueueSyncOutDataInitGCM");
            assertTrue(host.until(() -> "1".equals(value(host, "SELECT sended AS v FROM CHASSIS WHERE id = 'CH_B'"))));
            assertEquals("1", value(host, "SELECT sended AS v FROM CHASSIS WHERE id = 'CH_A'"));

            LocalData.sql(host.app,
                    "INSERT INTO CHASSIS (id, _id_session, nochassis, emplacement, deleted_on, sended) VALUES ('CH_C', 'S001', 'VF7NEW00000000003', 'C06', '', '0')",
                    "INSERT INTO CHASSIS (id, _id_session, nochassis, emplacement, deleted_on, sended) VALUES ('CH_D', 'S003', 'VF7NEW00000000004', 'C07', '', '0')");
            push("function_name", "QueueSyncOutDataInitGCM");
            assertTrue(host.until(() -> "1".equals(value(host, "SELECT sended AS v FROM CHASSIS WHERE id = 'CH_D'"))));
            assertEquals("1", value(host, "SELECT sended AS v FROM CHASSIS WHERE id = 'CH_C'"));
        } finally {
            host.stop();
        }
    }

    private static String value(AppHost host, String sql) {
        return mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(host.app, sql).optJSONObject(0).optString("v");
    }

    /** The data payload as FCM hands it to the app's messaging service. */
    private void push(String... keyValues) {
        RemoteMessage.Builder m = new RemoteMessage.Builder("belvotor@fcm.googleapis.com");
        for (int i = 0; i < keyValues.length; i += 2) {
            m.addData(keyValues[i], keyValues[i + 1]);
        }
        Robolectric.buildService(NotificationService.class).create().get().onMessageReceived(m.build());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
