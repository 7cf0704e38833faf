package com.belvotor.printer_dlp90;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import com.belvotor.R;
import com.belvotor.app.MainApp;
import com.belvotor.gui.GenericList.GenericListActivity;
import com.belvotor.gui.reserve.CreateReserve;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_sqlite;
import com.belvotor.testsupport.AppHost;
import com.belvotor.testsupport.LocalData;
import com.belvotor.testsupport.Screens;
import com.lvrenyang.io.Label;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Chassis labels on the DLP90 printer stand-in, from the chassis, reserves and controls the login sync brought. */
@RunWith(RobolectricTestRunner.class)
public class PrintsTest {

    /** CH301 (four reserves) takes two pages of three lines, each printed number_print times; CH302 next, without reserves, one page. */
    @Test
    public void labels_printed_one_after_another() throws Exception {
        AppHost host = new AppHost();
        try {
            host.loginAs("controleur", "ctrl2024");
            mymodel_pref.put_my_value_int_preference(host.app, "number_print", 2);
            JSONObject session = row(host.app, "SESSION", "S003");
            Label label = new Label();
            label.GetIO().Open();

            assertTrue(Prints.PrintTicket(host.app, label, 400, 300, 1, row(host.app, "CHASSIS", "CH301"), session));
            assertEquals(2, label.getPrintJobs().size());
            assertEquals(2, label.getPrintJobs().get(1).copies);
            Label.Page first = label.getPrintJobs().get(0).page;
            assertEquals(Arrays.asList("VIS : 87654321", "DATE : 2023-06-12", "LOC NAT GRA", "01 RAY Legere", "02 BOS Moyenne", "03 RAY Grave",
                    "Z:A3 F:12", "TRUCK Nr: TRK-77", "Folder Nr 87654321/CH201/CTL9"), first.texts());
            assertEquals(MainApp.url_print + "do_vin?durl&vin=87654321-CH301-CTL9", first.items.get(first.items.size() - 1).content);
            assertEquals("01 BOS Moyenne", label.getPrintJobs().get(1).page.texts().get(3));

            assertTrue(Prints.PrintTicket(host.app, label, 400, 300, 1, row(host.app, "CHASSIS", "CH302"), session));
            assertEquals(3, label.getPrintJobs().size());
            assertEquals(Arrays.asList("VIS : 11223344", "DATE : 2023-06-12", "LOC NAT GRA", "-------------", "Z:A4 F:13", "TRUCK Nr: TRK-77",
                    "Folder Nr 11223344/CH202/CTL9"), label.getPrintJobs().get(2).page.texts());
        } finally {
            host.stop();
        }
    }

    /** A reserve the user enters on the entry screen (part, damage, severity of the session's customer) prints all three codes. */
    @Test
    public void a_reserve_entered_on_the_phone_prints_in_full() throws Exception {
        AppHost host = new AppHost();
        try {
            host.openSession("controleur", "ctrl2024", "Port de Rouen");
            host.tapModule("Réserves");
            host.tapRowButton(host.waitFor(GenericListActivity.class).findViewById(R.id.menu_listview), "WVWZZZ1KZ8W123456", "tb_reserves_entry");
            CreateReserve entry = host.waitFor(CreateReserve.class);
            View form = Screens.form(entry);
            String[][] picks = {{"_id_elements", "Capot (11)"}, {"_id_dommages", "Bosse"}, {"_id_gravite", "Grave"}};
            for (String[] pick : picks) {
                Screens.choices(host, entry, form, pick[0]);
                Screens.pick(host, entry, pick[1]);
            }
            Screens.saveReserve(host, form, "Enregistrer");
            Label label = new Label();
            label.GetIO().Open();

            assertTrue(Prints.PrintTicket(host.app, label, 400, 300, 1, row(host.app, "CHASSIS", "CH002"), row(host.app, "SESSION", "S001")));
            assertEquals("11 BOS Grave", label.getPrintJobs().get(0).page.texts().get(3));
        } finally {
            host.stop();
        }
    }

    @Test
    public void a_closed_printer_is_reported() throws Exception {
        Context c = LocalData.reset();
        Label label = new Label();

        assertFalse(Prints.PrintTicket(c, label, 400, 300, 1, new JSONObject(), new JSONObject()));
        assertTrue(label.getPrintJobs().isEmpty());
    }

    private static JSONObject row(Context c, String table, String id) {
        return mymodel_sqlite.get_tbl_sqlite(c, table, "id", id, "", "");
    }
}
