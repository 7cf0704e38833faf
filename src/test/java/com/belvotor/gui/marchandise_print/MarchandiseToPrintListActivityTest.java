package com.belvotor.gui.marchandise_print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.belvotor.R;
import com.belvotor.gui.CreatePDF.CreatePDF;
import com.belvotor.gui.home.HomeActivity2;
import com.belvotor.gui.signature.signature_controleur;
import com.belvotor.mymodelsqlite.mymodel_file;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_sqlite;
import com.belvotor.testsupport.AppHost;
import com.belvotor.testsupport.LocalData;
import com.belvotor.testsupport.Modules;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Countersignature: the session's chassis with reserves, the receiver's signature, then the PDF report. */
@RunWith(RobolectricTestRunner.class)
public class MarchandiseToPrintListActivityTest {

    private AppHost host;
    private HomeActivity2 session_home;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        host.loginAs("controleur", "ctrl2024");
        session_home = Modules.openSession(host, "Port de Rouen - Navire Atlantic");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void the_chassis_with_reserves_are_signed_for_and_written_into_the_report_of_their_brand() throws Exception {
        Modules.tap(host, session_home, "Contresignature");
        Activity list = host.waitFor(MarchandiseToPrintListActivity.class);
        ListView rows = list.findViewById(R.id.menu_listview);
        assertTrue(host.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0));
        // WVWZZZ1KZ8W123456 has no reserve
        assertEquals(1, rows.getAdapter().getCount());
        CheckBox box = rows.getAdapter().getView(0, null, rows).findViewById(R.id.chkBox);
        assertTrue(box.getText().toString().contains("VF1RFB00012345678"));
        assertTrue(box.isChecked());

        box.performClick();
        host.tapButton("tb_countersign_validate");
        assertEquals("AUCUN CHASSIS SELECTIONNE", ShadowToast.getTextOfLatestToast());
        assertSame(list, host.current());

        box.performClick();
        host.tapButton("tb_countersign_validate");
        assertEquals("1 CHASSIS SELECTIONNE", ShadowToast.getTextOfLatestToast());

        // the inspector's signature is this step's: it needs a name
        signature_controleur sign = host.waitFor(signature_controleur.class);
        assertTrue(AppHost.texts(sign).containsAll(List.of("[Nom]", "[Fonction]", "[Commentaire]", "Signez dans le cadre", "Effacer", "Enregistrer")));
        draw(sign.findViewById(R.id.signature_pad));
        sign.findViewById(R.id.save_button).performClick();
        host.step();
        assertEquals("Nom obligatoire", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastText)).getText().toString());
        assertNull(mymodel_sqlite.get_tbl_sqlite(host.app, "SIGNATURE", "_id_session", "S001", "", ""));
        AppHost.type(sign, R.id.nom_textfield, "Jean Martin");
        AppHost.type(sign, R.id.designation_textfield, "Chef de parc");
        sign.findViewById(R.id.save_button).performClick();

        CreatePDF pdf = host.waitFor(CreatePDF.class);
        View see_pdf = pdf.findViewById(R.id.ButtonSeePdf);
        assertTrue(host.until(() -> see_pdf.getVisibility() == View.VISIBLE));
        assertTrue(AppHost.texts(pdf).contains("Contresignatures enregistrées"));
        String id_signature = mymodel_pref.get_my_value_string_preference(host.app, "id_signature");
        assertEquals(id_signature, mymodel_json.StrIsInObj(mymodel_sqlite.get_tbl_sqlite(host.app, "CHASSIS", "id", "CH001", "", ""), "printed"));
        JSONObject signature = mymodel_sqlite.get_tbl_sqlite(host.app, "SIGNATURE", "id", id_signature, "", "");
        assertEquals("Jean Martin|Chef de parc|S001|1|0", signature.getString("nom") + "|" + signature.getString("designation") + "|"
                + signature.getString("_id_session") + "|" + signature.getString("_id_login") + "|" + signature.getString("sended"));
        assertTrue(signature.getString("chassis_array").contains("CH001"));
        JSONObject png = mymodel_sqlite.get_tbl_sqlite(host.app, "SIGNATURE_file", "article_id", id_signature, "", "");
        assertTrue(new File(mymodel_file.mkdirspec(host.app, "SIGNATURE", "S001"), png.getString("id") + ".png").isFile());

        // the two pages of the Renault report, not the page of the report for every brand
        String requests = host.server.requests.toString();
        assertTrue(requests.contains("/doc_pv/DPP02.jpg") && requests.contains("/doc_pv/DPP03.jpg"));
        assertFalse(requests.contains("/doc_pv/DPP01.jpg"));
        File file = new File(Environment.getExternalStorageDirectory(), "LazyList/newPDF.pdf");
        PdfReader reader = new PdfReader(file.getPath());
        assertEquals(2, reader.getNumberOfPages());
        String page = PdfTextExtractor.getTextFromPage(reader, 1);
        for (String text : List.of("VF1RFB00012345678", "Clio", "Transports Normands", "Rayure porte avant", "Jean Martin")) {
            assertTrue(text + " in " + page, page.contains(text));
        }
        assertFalse(page, page.contains("{"));

        see_pdf.performClick();
        Intent view = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals(file.getPath(), view.getData().getPath());
    }

    @Test
    public void the_module_stays_closed_while_the_session_has_no_reserve_left() throws Exception {
        LocalData.sql(host.app, "UPDATE RESERVES SET deleted_on = '2024-06-01 10:00:00' WHERE _id_session = 'S001'");
        Modules.tap(host, session_home, "Contresignature");
        assertEquals("Module inaccessible car aucun chassis avec réserve", ShadowToast.getTextOfLatestToast());
        assertSame(session_home, host.current());
    }

    @Test
    public void select_all_selects_each_chassis_once() throws Exception {
        Modules.tap(host, session_home, "Contresignature");
        Activity list = host.waitFor(MarchandiseToPrintListActivity.class);
        ListView rows = list.findViewById(R.id.menu_listview);
        assertTrue(host.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0));

        list.findViewById(R.id.select_all).performClick();   // the list opens again, every chassis selected
        host.step();
        assertEquals(1, new JSONArray(mymodel_pref.get_my_value_string_preference(host.app, "print_select_chassis")).length());
        host.tapButton("tb_countersign_validate");
        assertEquals("1 CHASSIS SELECTIONNE", ShadowToast.getTextOfLatestToast());
    }

    /** A stroke on the pad, as a finger draws it. */
    private static void draw(View pad) {
        long t = SystemClock.uptimeMillis();
        float[][] points = {{10, 10}, {60, 40}, {120, 20}, {160, 60}};
        for (int i = 0; i < points.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, points[i][0], points[i][1], 0));
        }
    }
}
