package com.belvotor.Service.api_server_local;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.belvotor.app.MainApp;
import com.belvotor.mymodelsqlite.mymodel_file;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.testsupport.TestApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The local API server that MainApp starts, asked over HTTP as a peer on the Wi-Fi would. */
@RunWith(RobolectricTestRunner.class)
public class LocalServerTest {

    private Context c;
    private int saved_port;

    @Before
    public void start() {
        c = TestApp.reset();
        saved_port = MainApp.port_routeur;
        MainApp.port_routeur = 0; // any free port
        ((MainApp) c).onCreate();
    }

    @After
    public void stop() {
        MainApp.local_server.stop();
        MainApp.port_routeur = saved_port;
    }

    private HttpURLConnection open(String path, String json) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:"
                + MainApp.local_server.getListeningPort() + path).openConnection();
        http.setConnectTimeout(5000);
        http.setReadTimeout(10000);
        if (json != null) {
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = http.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        return http;
    }

    private String body(String path, String json) throws Exception {
        HttpURLConnection http = open(path, json);
        assertEquals(200, http.getResponseCode());
        try (InputStream in = http.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void gps_and_sync_command_are_answered_from_the_app_data() throws Exception {
        mymodel_pref.put_my_value_string_preference(c, "mylat", "48.85");
        mymodel_pref.put_my_value_string_preference(c, "mylng", "2.35");
        JSONObject gps = new JSONObject(body("/get_gps", null));
        assertEquals("48.85", gps.getString("lat"));
        assertEquals("2.35", gps.getString("lng"));

        mymodel_file.writeToFile(c, "[{children:[{data:{db:'CHASSIS',db_type:'mysql',sync_in_local:'true'},"
                + "tpl:{J3iw8ay:{list_thumb:'true'}}},{data:{db:'LOGIN',sync_in_local:'false'}}]}]", "driver_data.json");
        JSONArray tables = new JSONObject(body("/sync_command.php", null)).getJSONArray("data");
        assertEquals(2, tables.length());
        assertEquals("CHASSIS", tables.getJSONObject(0).getString("name"));
        assertEquals("CHASSIS_file", tables.getJSONObject(1).getString("name"));
    }

    /** As mymodel_sync_in asks: query parameters plus a JSON body. */
    @Test
    public void a_peer_gets_a_form_file_but_nothing_outside_the_config_folder() throws Exception {
        String form = "[{\"data\":{\"title_fr\":\"Châssis\"}}]";
        mymodel_file.writeToFile(c, form, "CHASSIS_form.json");
        assertEquals(form, body("/get_form.php?current_enterprise=1&tbl_name=CHASSIS&tbl_type=form&_id_session=",
                "{\"tbl_name\":\"CHASSIS\",\"tbl_type\":\"form\"}"));

        File config = mymodel_file.mkdirspec(c, "config", "");
        try (OutputStream out = new FileOutputStream(new File(config.getParentFile(), "secret_x.json"))) {
            out.write('s');
        }
        assertEquals("", body("/get_form.php?tbl_name=../secret&tbl_type=x", null));
    }

    @Test
    public void an_unknown_path_is_not_found() throws Exception {
        assertEquals(404, open("/nothing_here.php", null).getResponseCode());
    }
}
