package com.belvotor.mymodelsqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import com.belvotor.R;
import com.belvotor.gui.GenericForm.GenericFormActivity;
import com.belvotor.gui.GenericList.GenericListActivity;
import com.belvotor.gui.GenericList.GenericListFct;
import com.belvotor.gui.home.HomeActivity;
import com.belvotor.testsupport.AppHost;
import com.belvotor.testsupport.LocalData;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The database copy made from Home's backup page, its restore, and the trash that keeps deleted rows. */
@RunWith(RobolectricTestRunner.class)
public class mymodel_dbTest {

    /** Home's "Sauvegarde" tile copies the database on the phone the server marks for debug (HARDWARE) and sends the copy to the server (the end of the outgoing sync does the same: SyncSqliteOutActivityTest). */
    @Test
    public void the_backup_page_writes_a_copy_of_the_database() throws Exception {
        AppHost host = new AppHost();
        try {
            host.loginAs("controleur", "ctrl2024");
            File folder = mymodel_file.mkdirspec(host.app, "DBBACKUP", "");

            host.tapModule("Sauvegarde");
            File[] copies = copies(folder);
            assertEquals(1, copies.length);
            try (SQLiteDatabase copy = SQLiteDatabase.openDatabase(copies[0].getPath(), null, SQLiteDatabase.OPEN_READONLY);
                 Cursor row = copy.rawQuery("SELECT nochassis FROM CHASSIS WHERE id = 'CH001'", null)) {
                assertTrue(row.moveToFirst());
                assertEquals("VF1RFB00012345678", row.getString(0));
            }
            String id = copies[0].getName().replace(".sqlite3", "");
            assertEquals(id, mymodel_sqlite.get_tbl_sqlite(host.app, "DBBACKUP", "id", id, "", "").getString("id"));
            assertTrue(host.until(() -> host.server.requests.stream().anyMatch(r -> r.contains("&table=DBBACKUP&") && r.endsWith("&id_file=" + id))));
        } finally {
            host.stop();
        }
    }

    private static File[] copies(File folder) {
        return folder.listFiles((d, name) -> name.endsWith(".sqlite3"));
    }

    /** Home, "Restauration", "Restaurer": the database shipped with the app replaces the phone's, and the app runs on it. */
    @Test
    public void the_restore_page_puts_back_the_shipped_database() throws Exception {
        AppHost host = new AppHost();
        try {
            host.loginAs("controleur", "ctrl2024");
            // changes made on the phone since the backup
            LocalData.sql(host.app, "UPDATE CHASSIS SET emplacement = 'Z99' WHERE id = 'CH001'",
                    "INSERT INTO CHASSIS (id, _id_session, nochassis, deleted_on, sended) VALUES ('CH_NEW', 'S001', 'VF7NEW00000000001', '', '0')");

            host.tapButton("tb_home_restore");
            assertTrue(AppHost.texts(host.waitFor(GenericFormActivity.class)).contains("Remplace la base de l'application par la sauvegarde livrée avec elle."));
            host.tapButton("tb_restore_import");

            assertEquals("A12", mymodel_sqlite.get_tbl_sqlite(host.app, "CHASSIS", "id", "CH001", "", "").getString("emplacement"));
            assertNull(mymodel_sqlite.get_tbl_sqlite(host.app, "CHASSIS", "id", "CH_NEW", "", ""));
            host.tapButton("tb_restore_back");
            host.waitFor(HomeActivity.class);
            host.tapModule("Sessions");
            ListView sessions = host.waitFor(GenericListActivity.class).findViewById(R.id.menu_listview);
            assertTrue(host.until(() -> sessions.getAdapter() != null && AppHost.texts(sessions.getAdapter().getView(0, null, sessions)).toString().contains("Port de Rouen")));
        } finally {
            host.stop();
        }
    }

    @Test
    public void a_row_deleted_from_a_list_goes_to_the_trash() throws Exception {
        AppHost host = new AppHost();
        try {
            Activity home = host.loginAs("controleur", "ctrl2024");

            GenericListFct.DeleteMeConfirm(home, "CHASSIS", "CH001");

            JSONObject trash = mymodel_sqlite.get_tbl_sqlite(host.app, "TRASH", "table_object|id_object", "CHASSIS|CH001", "", "");
            assertEquals("d", trash.getString("operation"));
            assertEquals("S001", trash.getString("_id_session"));
            assertEquals("VF1RFB00012345678", new JSONObject(trash.getString("data_object")).getString("nochassis"));
            assertTrue(!mymodel_sqlite.get_tbl_sqlite(host.app, "CHASSIS", "id", "CH001", "", "").getString("deleted_on").equals(""));
        } finally {
            host.stop();
        }
    }
}
