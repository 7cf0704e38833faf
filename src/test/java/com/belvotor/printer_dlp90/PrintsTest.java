package com.belvotor.printer_dlp90;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belvotor.app.MainApp;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.testsupport.LocalData;
import com.lvrenyang.io.Label;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A chassis label on the DLP90 printer stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PrintsTest {

    private Context c;
    private final JSONObject chassis = new JSONObject();
    private final JSONObject session = new JSONObject();

    @Before
    public void setUp() throws Exception {
        c = LocalData.reset();
        LocalData.sql(c, "CREATE TABLE CONTROLES (id TEXT, codecontrole TEXT)",
                "CREATE TABLE RESERVES (id TEXT, _id_chassis TEXT, _id_elements TEXT, _id_dommages TEXT, _id_gravite TEXT, elementslibres TEXT)",
                "CREATE TABLE ELEMENTS (id TEXT, code TEXT)", "CREATE TABLE DOMMAGES (id TEXT, code TEXT)", "CREATE TABLE GRAVITE (id TEXT, nom TEXT)",
                "INSERT INTO CONTROLES VALUES ('K1','CTL9')", "INSERT INTO ELEMENTS VALUES ('E1','PAV'),('E2','CAP')",
                "INSERT INTO DOMMAGES VALUES ('D1','RAY')", "INSERT INTO GRAVITE VALUES ('G1','Leger')",
                "INSERT INTO RESERVES VALUES ('R1','C1','E1','D1','G1',''),('R2','C1','E2','D1','G1',''),('R3','C1','E1','D1','G1',''),('R4','C1','E2','D1','G1','')");
        chassis.put("id", "C1").put("nochassis", "VF1AAAAA12345678").put("datecontrole", "2024-02-01").put("zone", "A3").put("file", "12").put("idorigine", "ORIG1");
        session.put("_id_controles", "K1").put("remarque", "TRK-77");
        mymodel_pref.put_my_value_int_preference(c, "number_print", 2);
    }

    /** Four reserves take two pages of three lines; each page is printed number_print times. */
    @Test
    public void a_chassis_with_reserves_prints_its_pages() {
        Label label = new Label();
        label.GetIO().Open();

        assertTrue(Prints.PrintTicket(c, label, 400, 300, 1, chassis, session));

        assertEquals(2, label.getPrintJobs().size());
        assertEquals(2, label.getPrintJobs().get(1).copies);
        Label.Page first = label.getPrintJobs().get(0).page;
        assertEquals(Arrays.asList("VIS : 12345678", "DATE : 2024-02-01", "LOC NAT GRA", "PAV RAY Leger", "CAP RAY Leger", "PAV RAY Leger",
                "Z:A3 F:12", "TRUCK Nr: TRK-77", "Folder Nr 12345678/ORIG1/CTL9"), first.texts());
        assertEquals(MainApp.url_print + "do_vin?durl&vin=12345678-C1-CTL9", first.items.get(first.items.size() - 1).content);
        assertEquals("CAP RAY Leger", label.getPrintJobs().get(1).page.texts().get(3));
    }

    @Test
    public void a_closed_printer_is_reported() {
        Label label = new Label();

        assertFalse(Prints.PrintTicket(c, label, 400, 300, 1, chassis, session));
        assertTrue(label.getPrintJobs().isEmpty());
    }
}
