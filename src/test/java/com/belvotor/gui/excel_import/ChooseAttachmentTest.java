package com.belvotor.gui.excel_import;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.belvotor.R;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_sqlite;
import com.belvotor.testsupport.AppHost;
import com.belvotor.testsupport.Modules;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Excel import of chassis: the picked workbook's rows are checked, shown, then saved on validation. */
@RunWith(RobolectricTestRunner.class)
public class ChooseAttachmentTest {

    private static final String[] HEADER = {"VIN", "MODELE", "ZONE", "FILE", "EMPLACEMENT", "REMARQUE"};

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void the_good_rows_of_an_xlsx_then_an_xls_file_become_chassis_of_the_session() throws Exception {
        ChooseAttachment screen = importScreen();
        WebView log = screen.findViewById(R.id.myWebView);
        View validate = screen.findViewById(R.id.valid_import);

        pick(screen, "chassis.xlsx", workbook(new XSSFWorkbook(), HEADER,
                new String[]{"VF1AAA00011111111", "Clio", "Z1", "F2", "E3", "Neuf"},
                new String[]{"VF1RFB00012345678", "Clio", "Z1", "F2", "E4", ""},     // already in the session
                new String[]{"vf1aaa00011111111", "Clio", "Z1", "F2", "E5", ""},     // twice in the file
                new String[]{"WVWBBB1KZ8W222222", "Polo", "Z2", "F1", "E1", ""}));
        assertTrue(host.until(() -> validate.getVisibility() == View.VISIBLE));
        String html = shadowOf(log).getLastLoadDataWithBaseURL().data;
        assertEquals(2, html.split("background : red").length - 1);
        assertTrue(html.contains("<td>1</td>\n    <td>VF1AAA00011111111</td>\n    <td>Clio (en base)</td>"));
        assertTrue(html.contains("<td>2 (e)</td>\n    <td>VF1RFB00012345678</td>"));
        assertTrue(html.contains("<td>3 (e)</td>\n    <td>VF1AAA00011111111</td>"));
        assertTrue(html.contains("<td>4</td>\n    <td>WVWBBB1KZ8W222222</td>\n    <td>Polo (libre)</td>"));
        assertEquals(2, chassis().length());   // nothing saved before validation

        validate.performClick();
        assertEquals("Insertion réussie de 2 chassis", ShadowToast.getTextOfLatestToast());
        JSONObject clio = mymodel_sqlite.get_tbl_sqlite(host.app, "CHASSIS", "nochassis", "VF1AAA00011111111", "", "");
        assertEquals("S001|MO01|Z1|F2|E3|Neuf|1|0", fields(clio, "_id_session|_id_modeles|zone|file|emplacement|remarque|excel|sended"));
        JSONObject polo = mymodel_sqlite.get_tbl_sqlite(host.app, "CHASSIS", "nochassis", "WVWBBB1KZ8W222222", "", "");
        assertEquals("|Polo", fields(polo, "_id_modeles|modeleslibre"));

        pick(screen, "chassis.xls", workbook(new HSSFWorkbook(), HEADER,
                new String[]{"WVWBBB1KZ8W222222", "Polo", "Z2", "F1", "E1", ""},     // imported just before
                new String[]{"WVWCCC1KZ8W333333", "Golf", "Z2", "F1", "E2", ""}));
        assertTrue(host.until(() -> shadowOf(log).getLastLoadDataWithBaseURL().data.contains("WVWCCC1KZ8W333333")));
        html = shadowOf(log).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<td>1 (e)</td>\n    <td>WVWBBB1KZ8W222222</td>"));
        assertTrue(html.contains("<td>2</td>\n    <td>WVWCCC1KZ8W333333</td>\n    <td>Golf (en base)</td>"));
        validate.performClick();
        assertEquals(5, chassis().length());
    }

    @Test
    public void a_table_starting_in_column_b_with_a_blank_row_gives_every_chassis() throws Exception {
        ChooseAttachment screen = importScreen();
        View validate = screen.findViewById(R.id.valid_import);

        pick(screen, "chassis.xlsx", workbook(new XSSFWorkbook(), 1, HEADER,
                new String[]{"WVWDDD1KZ8W444444", "Golf", "Z2", "F1", "E1", ""},
                null,                                                               // a blank row
                new String[]{"WVWEEE1KZ8W555555", "Golf", "Z2", "F1", "E2", ""}));
        assertTrue(host.until(() -> validate.getVisibility() == View.VISIBLE));
        validate.performClick();
        assertEquals("Insertion réussie de 2 chassis", ShadowToast.getTextOfLatestToast());
        JSONObject last = mymodel_sqlite.get_tbl_sqlite(host.app, "CHASSIS", "nochassis", "WVWEEE1KZ8W555555", "", "");
        assertEquals("S001|E2", fields(last, "_id_session|emplacement"));
        assertEquals("S001|E1", fields(mymodel_sqlite.get_tbl_sqlite(host.app, "CHASSIS", "nochassis", "WVWDDD1KZ8W444444", "", ""), "_id_session|emplacement"));
    }

    /** The import screen of the Rouen session, storage granted. */
    private ChooseAttachment importScreen() {
        host.loginAs("controleur", "ctrl2024");
        shadowOf(host.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Modules.tap(host, Modules.openSession(host, "Port de Rouen - Navire Atlantic"), "Import Excel");
        return host.waitFor(ChooseAttachment.class);
    }

    /** Taps the import button and answers the document picker with this file, as the system picker does. */
    private void pick(Activity screen, String name, byte[] content) {
        screen.findViewById(R.id.button1).performClick();
        Intent request = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        Uri uri = Uri.parse("content://com.android.providers.downloads.documents/document/" + name);
        shadowOf(host.app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(content));
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
        host.step();
    }

    private static byte[] workbook(Workbook book, String[]... rows) throws Exception {
        return workbook(book, 0, rows);
    }

    /** The rows from column first_col on; a null row is left out of the sheet. */
    private static byte[] workbook(Workbook book, int first_col, String[]... rows) throws Exception {
        Sheet sheet = book.createSheet("chassis");
        for (int r = 0; r < rows.length; r++) {
            if (rows[r] == null) continue;
            Row row = sheet.createRow(r);
            for (int c = 0; c < rows[r].length; c++) row.createCell(first_col + c).setCellValue(rows[r][c]);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        book.write(out);
        return out.toByteArray();
    }

    private JSONArray chassis() {
        return mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(host.app, "SELECT * FROM CHASSIS WHERE _id_session = 'S001'");
    }

    private static String fields(JSONObject row, String names) {
        List<String> values = new ArrayList<>();
        for (String name : names.split("\\|")) values.add(mymodel_json.StrIsInObj(row, name));
        return String.join("|", values);
    }
}
