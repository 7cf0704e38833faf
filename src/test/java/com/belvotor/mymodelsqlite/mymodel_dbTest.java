package com.belvotor.mymodelsqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;
import android.widget.GridView;
import android.widget.ListView;

import com.belvotor.R;
import com.belvotor.app.MainApp;
import com.belvotor.gui.GenericForm.GenericFormActivity;
import com.belvotor.gui.GenericList.GenericListActivity;
import com.belvotor.gui.GenericList.GenericListFct;
import com.belvotor.gui.home.HomeActivity;
import com.belvotor.gui.home.HomeFunction;
import com.belvotor.testsupport.AppHost;
import com.belvotor.testsupport.LocalData;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The database copy made from Home's backup page, its restore, and the trash that keeps deleted rows. */
@RunWith(RobolectricTestRunner.class)
public class mymodel_dbTest {

    private Context c;
    private Activity home;

    /** A phone holding chassis C1. */
    private void chassis() throws Exception {
        c = LocalData.reset();
        MainApp.set_server("http://127.0.0.1:" + LocalData.freePort()); // the copy's upload finds no server
        home = Robolectric.buildActivity(Activity.class).setup().get();
        LocalData.table(c, "CHASSIS", "id,_id_session,nochassis,deleted_on,updated_on,sended");
        LocalData.sql(c, "INSERT INTO CHASSIS (id,_id_session,nochassis,deleted_on,sended) VALUES ('C1','S1','VF1AAAAA11111111','','1')");
    }

    /** The page's tile copies the database, on a device the HARDWARE table marks for debug only. */
    @Test
    public void the_backup_page_writes_a_copy_of_the_database() throws Exception {
        chassis();
        String hardware = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
        LocalData.sql(c, "CREATE TABLE HARDWARE (id TEXT, debug TEXT)", "INSERT INTO HARDWARE VALUES ('" + hardware + "','0')");
        LocalData.table(c, "DBBACKUP", "id,_id_login,created_on,updated_on,sended,android");
        mymodel_file.writeToFile(c, "[{attr:{id:'root'},children:[{attr:{id:'uP9gPmKM'},data:{},children:["
                + "{attr:{id:'cZRztQ65'},data:{title_fr:'Sauvegarde',title_en:'Backup',hidden:'false',t:'x'}}]}]}]", "smartphone_data.json");
        GridView grid = new GridView(home);
        HomeFunction.UpdateDisp(home, c, new JSONObject(), grid, "uP9gPmKM");
        File folder = mymodel_file.mkdirspec(c, "DBBACKUP", "");

        grid.performItemClick(null, 0, 0);
        assertEquals(0, folder.listFiles((d, name) -> name.endsWith(".sqlite3")).length);

        LocalData.sql(c, "UPDATE HARDWARE SET debug = '1'");
        grid.performItemClick(null, 0, 0);
        File[] copies = folder.listFiles((d, name) -> name.endsWith(".sqlite3"));
        assertEquals(1, copies.length);
        try (SQLiteDatabase copy = SQLiteDatabase.openDatabase(copies[0].getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor row = copy.rawQuery("SELECT nochassis FROM CHASSIS WHERE id = 'C1'", null)) {
            assertTrue(row.moveToFirst());
            assertEquals("VF1AAAAA11111111", row.getString(0));
        }
        String id = copies[0].getName().replace(".sqlite3", "");
        assertEquals(id, mymodel_sqlite.get_tbl_sqlite(c, "DBBACKUP", "id", id, "", "").getString("id"));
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
        chassis();
        LocalData.table(c, "TRASH", "id,created_on,updated_on,sended,id_object,table_object,_id_login,_id_session,data_object,operation");

        GenericListFct.DeleteMeConfirm(home, "CHASSIS", "C1");

        JSONObject trash = mymodel_sqlite.get_tbl_sqlite(c, "TRASH", "table_object|id_object", "CHASSIS|C1", "", "");
        assertEquals("d", trash.getString("operation"));
        assertEquals("S1", trash.getString("_id_session"));
        assertEquals("VF1AAAAA11111111", new JSONObject(trash.getString("data_object")).getString("nochassis"));
        assertTrue(!mymodel_sqlite.get_tbl_sqlite(c, "CHASSIS", "id", "C1", "", "").getString("deleted_on").equals(""));
    }
}
