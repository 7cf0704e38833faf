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

    private Context c;

    @Before
    public void setUp() throws Exception {
        c = LocalData.reset();
        MainApp.set_server("http://127.0.0.1:" + LocalData.freePort()); // no remote server here
        LocalData.table(c, "CHASSIS", "id,_id_session,nochassis,lat,lng,created_on,updated_on,sended");
        LocalData.table(c, "CHASSIS_file", "id,article_id,ext,pos,_id_session,sended");
        LocalData.table(c, "localnetwork", "id,ip_address,model,updated_on");
        LocalData.sql(c, "INSERT INTO CHASSIS (id,_id_session,nochassis,created_on,updated_on,sended) VALUES"
                        + " ('C1','S1','VF1AAAAA11111111','2024-01-01 08:00:00','2024-02-01 10:00:00','1'),"
                        + " ('C2','S1','VF1BBBBB22222222','2024-01-01 09:00:00','2024-02-01 10:00:00','1')",
                "INSERT INTO localnetwork VALUES ('N1','127.0.0.1','Pixel 7','2024-02-01 10:00:00')");
        mymodel_file.writeToFile(c, "[{command:[],children:[{attr:{id:'d1'},data:{db:'CHASSIS',db_type:'mysql',"
                + "sync_in_local:'true',t:'J3iw8ay'},tpl:{J3iw8ay:{list_thumb:'true'}}}]}]", "driver_data.json");
        mymodel_file.writeToFile(c, "[{children:[{attr:{id:'c1'},data:{name:'init',table_list:['CHASSIS']}}]}]", "sync_command_data.json");
    }

    @After
    public void tearDown() {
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
        assertEquals("CHASSIS", driver.getJSONArray("command").getJSONObject(0).getJSONObject("data").getJSONArray("table_list").getString(0));
        assertEquals("CHASSIS", driver.getJSONArray("children").getJSONObject(0).getJSONObject("data").getString("db"));
        assertTrue(get("/get_form.php?tbl_name=CHASSIS&tbl_type=form").contains("nochassis"));

        // the peer holds C1 as of January: C1 (newer here) and C2 (missing there) come back, its C1 goes
        String ids = new JSONArray().put(new JSONObject().put("id", "C1").put("updated_on", "2024-01-15 10:00:00")).toString();
        JSONObject rows = new JSONObject(post("/sync_get.php?tbl_name=CHASSIS&tbl_type=mysql", new JSONObject().put("ids", ids).toString()));
        assertEquals(2, rows.getInt("data_count"));
        assertEquals("C1", rows.getJSONArray("data_remove").getString(0));

        String sent = new JSONArray().put(new JSONObject().put("id", "C3").put("_id_session", "S1").put("nochassis", "VF1CCCCC33333333")
                .put("updated_on", "2024-03-01 10:00:00").put("sended", "0"))
                .put(new JSONObject().put("id", "C2").put("nochassis", "VF1BBBBB2222222X").put("updated_on", "2024-03-01 10:00:00")).toString();
        JSONObject put = new JSONObject(post("/sync_put.php?tbl_name=CHASSIS", new JSONObject().put("db_data", sent).toString()));
        assertEquals("2", put.getString("count_received"));
        assertEquals("1", put.getString("count_insert"));
        assertEquals("1", put.getString("count_update"));
        assertEquals("VF1CCCCC33333333", row("C3").getString("nochassis"));
        assertEquals("VF1BBBBB2222222X", row("C2").getString("nochassis"));
    }

    /** In "local" mode the app's sync URLs lead to the Wi-Fi share of localnetwork, here this server. */
    @Test
    public void local_mode_points_the_sync_at_the_wifi_share() throws Exception {
        JSONObject mode = mymodel_network.best_mode_network(c, "sync_in_local");
        assertEquals("local", mode.getString("mode_name"));

        HttpURLConnection h = (HttpURLConnection) new URL(MainApp.url_get_form + "&tbl_name=driver&tbl_type=data").openConnection();
        JSONObject driver = new JSONArray(new String(h.getInputStream().readAllBytes(), UTF_8)).getJSONObject(0);
        assertEquals("CHASSIS", driver.getJSONArray("children").getJSONObject(0).getJSONObject("data").getString("db"));
    }

    /** A sync asked "from the Wi-Fi share" (type_synchro sync_in_local) runs its whole incoming queue against the peer. */
    @Test
    public void a_local_sync_in_runs_against_the_peer() throws Exception {
        mymodel_sync_in.QueueSyncInInit(null, c, new JSONObject().put("type_synchro", "sync_in_local"));
        long end = System.currentTimeMillis() + 30000;
        while (mymodel_pref.get_my_value_string_preference(c, "sync_in_finished").equals("") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("local", new JSONObject(mymodel_pref.get_my_value_string_preference(c, "best_mode_network")).getString("mode_name"));
        assertTrue(!mymodel_pref.get_my_value_string_preference(c, "sync_in_finished").equals(""));
        assertEquals("VF1BBBBB22222222", row("C2").getString("nochassis"));
    }

    @Test
    public void stored_files_are_served_and_assets_stay_in_their_folder() throws Exception {
        File dir = mymodel_file.mkdirspec(c, "CHASSIS", "S1");
        byte[] jpg = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 4};
        Files.write(new File(dir, "F1.jpg").toPath(), jpg);
        Files.write(new File(dir, "F2.svg").toPath(), "<svg/>".getBytes(UTF_8));
        Files.write(new File(dir, "F2.png").toPath(), png);
        LocalData.sql(c, "INSERT INTO CHASSIS_file (id,article_id,ext,pos,_id_session) VALUES ('F1','C1','jpg','1','S1'),('F2','C2','svg','1','S1')");

        assertArrayEquals(jpg, bytes("/api/sql/file/download_file.php?db=CHASSIS&db_type=mysql&id_ele=F1&ext=jpg"));
        assertArrayEquals(jpg, bytes("/sync_download.php?db=CHASSIS&id_ele=C1")); // by the parent's id
        assertArrayEquals(png, bytes("/sync_download.php?db=CHASSIS&id_ele=F2&ext=svg")); // an SVG goes as its PNG
        assertArrayEquals(png, Files.readAllBytes(new File(dir, "F2.png").toPath()));

        mymodel_file.writeToFile(c, "{}", "secret.json");
        Files.write(new File(mymodel_file.mkdirspec(c, "assets_android", ""), "home.html").toPath(), "lat {{mylat}}".getBytes(UTF_8));
        mymodel_pref.put_my_value_string_preference(c, "mylat", "43.29");
        assertEquals("lat 43.29", get("/assets/home.html"));
        assertEquals(403, status("/assets/../config/secret.json"));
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
        mymodel_sqlite.get_tbl_sqlite(c, "CHASSIS", "id", "C1", "", "");
        assertTrue(get("/show_cache").contains("VF1AAAAA11111111"));

        post("/request", "request_value=UPDATE+CHASSIS+SET+nochassis%3D%22REQ%22+WHERE+id%3D%22C2%22");
        assertEquals("REQ", row("C2").getString("nochassis"));
        get("/update_marker_pos?id=C1&lat=43.3&lng=5.4");
        assertEquals("43.3", row("C1").getString("lat"));

        LocalData.table(c, "function_android", "id,name,for_broadcast");
        LocalData.sql(c, "INSERT INTO function_android VALUES ('f1','refresh_view','generic_act')");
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
        get("/broadcast.php?id=c1&function_name=f1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("refresh_view", received.get(0).getString("function_name"));
        assertEquals("CHASSIS;", received.get(0).getString("select_table"));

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
