package com.belvotor.Service.api_server_local;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belvotor.app.MainApp;
import com.belvotor.mymodelsqlite.mymodel_file;
import com.belvotor.mymodelsqlite.mymodel_network;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_sqlite;
import com.belvotor.mymodelsqlite.mymodel_sync_in;
import com.belvotor.testsupport.AppHost;
import com.belvotor.testsupport.Gallery;
import com.belvotor.testsupport.Modules;
import com.belvotor.testsupport.LocalData;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/** The local API server the app starts for the peers on the Wi-Fi, asked over HTTP from this machine. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerTest.FreePortApp.class)
public class LocalServerTest {

    /** The app itself, with MainApp.port_routeur on a free port before it starts its server. */
    public static class FreePortApp extends MainApp {
        @Override
        public void onCreate() {
            try {
                port_routeur = LocalData.freePort();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            super.onCreate();
        }
    }

    private AppHost host;
    private Context c;

    /** A phone logged in: it holds what the login sync brought (the driver with its sync_in_local tables, localnetwork, function_android). */
    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        host.loginAs("controleur", "ctrl2024");
        c = host.app;
    }

    @After
    public void tearDown() {
        host.stop();
        MainApp.local_server.stop();
        MainApp.port_routeur = 8080;
    }

    /** What a peer asks during its sync: the command, the driver and forms, the rows, then its own rows. */
    @Test
    public void a_peer_gets_the_tables_and_puts_its_rows() throws Exception {
        JSONObject command = new JSONObject(get("/sync_command.php"));
        assertEquals("CHASSIS_file", command.getJSONArray("data").getJSONObject(1).getString("name"));
        assertEquals("Pixel 7", command.getJSONArray("server_list").getJSONObject(0).getString("model"));

        JSONObject driver = new JSONArray(post("/get_form.php?tbl_name=driver&tbl_type=data", "{}")).getJSONObject(0);
        assertEquals("init", driver.getJSONArray("command").getJSONObject(0).getJSONObject("data").getString("name"));
        assertTrue(driver.getJSONArray("children").toString().contains("\"db\":\"CHASSIS\""));
        assertTrue(get("/get_form.php?tbl_name=CHASSIS&tbl_type=form").contains("nochassis"));

        // the peer holds CH001 as of January: all the chassis come back (CH001 newer here), its CH001 goes
        String ids = new JSONArray().put(new JSONObject().put("id", "CH001").put("updated_on", "2024-01-15 10:00:00")).toString();
        JSONObject rows = new JSONObject(post("/sync_get.php?tbl_name=CHASSIS&tbl_type=mysql", new JSONObject().put("ids", ids).toString()));
        assertEquals(mymodel_sqlite.get_tbl_liste_sqlite_json(c, "CHASSIS", "", "", "", "", "").length(), rows.getInt("data_count"));
        assertEquals("CH001", rows.getJSONArray("data_remove").getString(0));

        String sent = new JSONArray().put(new JSONObject().put("id", "CH_PEER").put("_id_session", "S001").put("nochassis", "VF1CCCCC33333333")
                .put("updated_on", "2030-03-01 10:00:00").put("sended", "0"))
                .put(new JSONObject().put("id", "CH002").put("nochassis", "WVWZZZ1KZ8W12345X").put("updated_on", "2030-03-01 10:00:00")).toString();
        JSONObject put = new JSONObject(post("/sync_put.php?tbl_name=CHASSIS", new JSONObject().put("db_data", sent).toString()));
        assertEquals("2", put.getString("count_received"));
        assertEquals("1", put.getString("count_insert"));
        assertEquals("1", put.getString("count_update"));
        assertEquals("VF1CCCCC33333333", row("CH_PEER").getString("nochassis"));
        assertEquals("WVWZZZ1KZ8W12345X", row("CH002").getString("nochassis"));
    }

    /** In "local" mode the app's sync URLs lead to the Wi-Fi share of localnetwork, here this server. */
    @Test
    public void local_mode_points_the_sync_at_the_wifi_share() throws Exception {
        JSONObject mode = mymodel_network.best_mode_network(c, "sync_in_local");
        assertEquals("local", mode.getString("mode_name"));

        HttpURLConnection h = (HttpURLConnection) new URL(MainApp.url_get_form + "&tbl_name=driver&tbl_type=data").openConnection();
        JSONObject driver = new JSONArray(new String(h.getInputStream().readAllBytes(), UTF_8)).getJSONObject(0);
        assertTrue(driver.getJSONArray("children").toString().contains("\"db\":\"CHASSIS\""));
    }

    /** A sync asked "from the Wi-Fi share" (type_synchro sync_in_local) runs its whole incoming queue against the peer. */
    @Test
    public void a_local_sync_in_runs_against_the_peer() throws Exception {
        String login_sync = mymodel_pref.get_my_value_string_preference(c, "sync_in_finished");
        mymodel_sync_in.QueueSyncInInit(null, c, new JSONObject().put("type_synchro", "sync_in_local"));
        assertTrue(host.until(() -> !mymodel_pref.get_my_value_string_preference(c, "sync_in_finished").equals(login_sync)));
        assertEquals("local", new JSONObject(mymodel_pref.get_my_value_string_preference(c, "best_mode_network")).getString("mode_name"));
        assertEquals("WVWZZZ1KZ8W123456", row("CH002").getString("nochassis"));
    }

    @Test
    public void stored_files_are_served_and_assets_stay_in_their_folder() throws Exception {
        // the photos of CH003, which its gallery fetched from the server
        Modules.openSession(host, "Dépôt de Lyon");
        Gallery.open(host, "VF3LCYHZPJS123456");
        byte[] first = Files.readAllBytes(new File("stubs/data/files/CHASSIS/PH001.jpg").toPath());
        byte[] second = Files.readAllBytes(new File("stubs/data/files/CHASSIS/PH002.jpg").toPath());
        File dir = mymodel_file.mkdirspec(c, "CHASSIS", "S002");
        assertTrue(host.until(() -> new File(dir, "PH001.jpg").length() == first.length && new File(dir, "PH002.jpg").length() == second.length));
        assertArrayEquals(second, bytes("/api/sql/file/download_file.php?db=CHASSIS&db_type=mysql&id_ele=PH002&ext=jpg"));
        assertArrayEquals(first, bytes("/sync_download.php?db=CHASSIS&id_ele=CH003")); // by the parent's id

        // a page of the phone's web pages: the first request downloads it from the server, the next ones show it
        mymodel_pref.put_my_value_string_preference(c, "mylat", "43.29");
        assertTrue(host.until(() -> shown("/assets/home.html").contains("Position : 43.29,")));
        assertEquals(403, status("/assets/../config/driver_data.json"));
    }

    /** The debug pages, the SQL request, the commands relayed to the app, and 404 for the rest. */
    @Test
    public void debug_pages_and_commands() throws Exception {
        assertTrue(get("/").contains("/sync_get.php?tbl_name=CHASSIS"));
        assertEquals(MainApp.id_app, new JSONObject(get("/get_info_server")).getString("current_enterprise"));
        mymodel_pref.put_my_value_string_preference(c, "mylat", "43.29");
        mymodel_pref.put_my_value_string_preference(c, "jsonObjectHistory", "[{act_name:'HomeActivity2',id_page:'4PU951w8'}]");
        assertEquals("43.29", new JSONObject(get("/get_gps")).getString("lat"));
        assertEquals("4PU951w8", new JSONArray(get("/get_history")).getJSONObject(0).getString("id_page"));
        assertTrue(get("/show_pref").contains("4PU951w8"));
        mymodel_sqlite.get_tbl_sqlite(c, "CHASSIS", "id", "CH001", "", "");
        assertTrue(get("/show_cache").contains("VF1RFB00012345678"));

        assertTrue(post("/request", "request_value=").contains("name=\"request_value\""));
        post("/request", "request_value=UPDATE+CHASSIS+SET+nochassis%3D%22REQ%22+WHERE+id%3D%22CH002%22");
        assertEquals("REQ", row("CH002").getString("nochassis"));
        // the page again, on the connection the POST kept alive: the request page, not the UPDATE once more
        assertTrue(get("/request").contains("name=\"request_value\""));
        get("/update_marker_pos?id=CH001&lat=43.3&lng=5.4");
        assertEquals("43.3", row("CH001").getString("lat"));

        List<JSONObject> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(c).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    received.add(new JSONObject(intent.getStringExtra("button_object_str")));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        }, new IntentFilter("generic_act"));
        get("/broadcast.php?id=out_login&function_name=fa_refresh");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("refresh_view", received.get(0).getString("function_name"));
        assertEquals("SESSION;CHASSIS;RESERVES;SIGNATURE;trackergps;", received.get(0).getString("select_table"));

        assertEquals(404, status("/nowhere"));
    }

    private JSONObject row(String id) {
        mymodel_sqlite.CloseDb(); // the server wrote from its own threads
        return mymodel_sqlite.get_tbl_sqlite(c, "CHASSIS", "id", id, "", "");
    }

    private static HttpURLConnection open(String path) throws Exception {
        return (HttpURLConnection) new URL("http://127.0.0.1:" + MainApp.port_routeur + path).openConnection();
    }

    private static byte[] bytes(String path) throws Exception {
        try (InputStream in = open(path).getInputStream()) {
            return in.readAllBytes();
        }
    }

    private static String get(String path) throws Exception {
        return new String(bytes(path), UTF_8);
    }

    /** The page at path, or "" while the server can't give it. */
    private static String shown(String path) {
        try {
            return get(path);
        } catch (Exception e) {
            return "";
        }
    }

    private static int status(String path) throws Exception {
        return open(path).getResponseCode();
    }

    private static String post(String path, String body) throws Exception {
        HttpURLConnection h = open(path);
        h.setDoOutput(true);
        h.setRequestProperty("Content-Type", body.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
        h.getOutputStream().write(body.getBytes(UTF_8));
        try (InputStream in = h.getInputStream()) {
            return new String(in.readAllBytes(), UTF_8);
        }
    }
}
