package com.belvotor.gui.GenericForm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belvotor.gui.home.HomeActivity2;
import com.belvotor.mymodelsqlite.mymodel_file;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_sqlite;
import com.belvotor.testsupport.AppHost;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GenericDuplicateActivityTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private JSONArray rows(String sql) {
        JSONArray rows = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(host.app, sql);
        return rows == null ? new JSONArray() : rows;
    }

    /** Session home, "Dupliquer la session": the session's form; its "Dupliquer" copies the session with its chassis, reserves, their photo rows and photos. */
    @Test
    public void the_copy_of_a_session_gets_copies_of_its_rows_photo_rows_and_photos() throws Exception {
        host.openSession("controleur", "ctrl2024", "Port de Rouen");
        host.tapModule("Dupliquer la session");
        GenericFormActivity form = host.waitFor(GenericFormActivity.class);
        assertTrue(host.until(() -> AppHost.texts(form).contains("Dupliquer")));

        host.tapButton("tb_session_dup_go");
        GenericDuplicateActivity copy = host.waitFor(GenericDuplicateActivity.class);
        assertTrue(host.until(() -> AppHost.texts(copy).toString().contains("Fin des opérations")));
        String id = mymodel_pref.get_my_value_string_preference(host.app, "id_selected_SESSION_DUPLICATE");
        assertEquals(id, mymodel_pref.get_my_value_string_preference(host.app, "id_selected_SESSION"));

        // a new row, to be sent like the copied chassis
        assertEquals("Port de Rouen - Navire Atlantic|0", rows("SELECT nom || '|' || sended AS v FROM SESSION WHERE id = '" + id + "'").getJSONObject(0).getString("v"));
        JSONArray chassis = rows("SELECT * FROM CHASSIS WHERE _id_session = '" + id + "' ORDER BY id_origine_android");
        assertEquals(2, chassis.length());
        assertEquals("CH001|VF1RFB00012345678|0", chassis.getJSONObject(0).getString("id_origine_android") + "|"
                + chassis.getJSONObject(0).getString("nochassis") + "|" + chassis.getJSONObject(0).getString("sended"));
        JSONArray reserves = rows("SELECT * FROM RESERVES WHERE _id_session = '" + id + "'");
        assertEquals(1, reserves.length());
        assertEquals("Rayure porte avant", reserves.getJSONObject(0).getString("remarque"));
        JSONArray photos = rows("SELECT * FROM RESERVES_file WHERE _id_session = '" + id + "'");
        assertEquals(1, photos.length());
        JSONObject photo = photos.getJSONObject(0);
        assertEquals(reserves.getJSONObject(0).getString("id") + "|S001", photo.getString("article_id") + "|" + photo.getString("_id_session_origine"));
        File original = new File(mymodel_file.mkdirspec(host.app, "RESERVES", "S001"), "rf_R001.jpg");
        File copied = new File(mymodel_file.mkdirspec(host.app, "RESERVES", id), photo.getString("id") + ".jpg");
        assertArrayEquals(Files.readAllBytes(original.toPath()), Files.readAllBytes(copied.toPath()));

        // "Continuer": the session home of the copy
        host.tapButton("tb_duplicate_go");
        host.waitFor(HomeActivity2.class);
        assertEquals(id, mymodel_pref.get_my_value_string_preference(host.app, "id_selected_SESSION"));
    }
}
