package com.belvotor.gui.sync_sqlite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belvotor.gui.home.HomeActivity2;
import com.belvotor.mymodelsqlite.mymodel_file;
import com.belvotor.mymodelsqlite.mymodel_sqlite;
import com.belvotor.testsupport.AppHost;
import com.belvotor.testsupport.LocalData;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SyncSqliteOutActivityTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private String value(String sql) {
        return mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(host.app, sql).optJSONObject(0).optString("v");
    }

    /** Session home, "Envoyer les données": the outgoing sync, up to its last message, which holds last. */
    private SyncSqliteOutActivity send(String last) {
        host.tapModule("Envoyer les données");
        SyncSqliteOutActivity out = host.waitFor(SyncSqliteOutActivity.class);
        assertTrue(host.until(() -> AppHost.texts(out).toString().contains(last)));
        return out;
    }

    @Test
    public void unsent_rows_and_photos_go_to_the_server_and_a_later_sync_brings_them_back() throws Exception {
        host.openSession("controleur", "ctrl2024", "Port de Rouen");

        // nothing unsent: no row goes out, the sync still ends
        List<String> before = new ArrayList<>(host.server.requests);
        assertEquals("[Retour, Envoyer les données, Synchronisation sortante terminée.]", AppHost.texts(send("terminée")).toString());
        assertFalse(host.server.requests.subList(before.size(), host.server.requests.size()).toString().contains("sync_put"));
        host.tapButton("tb_sync_out_back");
        host.waitFor(HomeActivity2.class);

        // a reserve and its photo made on the phone
        LocalData.sql(host.app,
                "INSERT INTO RESERVES (id, _id_session, _id_chassis, _id_elements, remarque, deleted_on, sended) VALUES ('R_NEW', 'S001', 'CH002', 'EL03', 'Rayure portière', '', '0')",
                "INSERT INTO RESERVES_file (id, article_id, _id_session, ext, deleted_on, sended) VALUES ('rf_NEW', 'R_NEW', 'S001', 'jpg', '', '0')");
        File photo = new File(mymodel_file.mkdirspec(host.app, "RESERVES", "S001"), "rf_NEW.jpg");
        byte[] bytes = Files.readAllBytes(new File("stubs/data/files/RESERVES/rf_R001.jpg").toPath());
        Files.write(photo.toPath(), bytes);

        // after the server's check, the phone (in debug mode on the server) sends a copy of its database
        send("fichier bien envoyé");
        String requests = host.server.requests.toString();
        assertTrue(requests.contains("/sync_put.php?current_enterprise=1&tbl_name=RESERVES"));
        assertTrue(requests.contains("/upload_file.php?current_enterprise=1&table=RESERVES&index=0&tot=1&id_file=rf_NEW"));
        assertTrue(requests.contains("/final_synth.php?current_enterprise=1&id_session=S001&_id_login=1"));
        assertEquals("1", value("SELECT sended AS v FROM RESERVES WHERE id = 'R_NEW'"));
        assertEquals("1", value("SELECT sended AS v FROM RESERVES_file WHERE id = 'rf_NEW'"));

        // the phone loses them; the next start's sync gets the server's copy
        LocalData.sql(host.app, "DELETE FROM RESERVES WHERE id = 'R_NEW'", "DELETE FROM RESERVES_file WHERE id = 'rf_NEW'");
        assertTrue(photo.delete());
        host.launch();
        host.waitFor(HomeActivity2.class);
        assertEquals("Rayure portière", value("SELECT remarque AS v FROM RESERVES WHERE id = 'R_NEW'"));
        assertEquals("R_NEW", value("SELECT article_id AS v FROM RESERVES_file WHERE id = 'rf_NEW'"));
        assertArrayEquals(bytes, Files.readAllBytes(photo.toPath()));
    }
}
