package com.belvotor.gui.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvotor.gui.GenericForm.GenericFormActivity;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_sqlite;
import com.belvotor.testsupport.AppHost;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** "Scan VIN" of the session home: a new chassis form whose VIN field's button scans, the scan coming back to the form. */
@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    private AppHost host;
    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // the phone plays the app's beeps
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        host.openSession("controleur", "ctrl2024", "Dépôt de Lyon");
        host.tapModule("Scan VIN");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Taps the scan button of the form's VIN field and shows the camera a Code 39 label holding text, as the preview frame gives it. */
    private ScanActivity scan(String text) throws Exception {
        View field = host.waitFor(GenericFormActivity.class).getWindow().getDecorView();
        assertTrue(host.until(() -> field.findViewWithTag("nochassis") != null));
        ViewGroup button = (ViewGroup) ((ViewGroup) field.findViewWithTag("nochassis").getParent().getParent()).getChildAt(1);
        button.getChildAt(button.getChildCount() - 1).performClick();
        host.step();
        ScanActivity scan = host.waitFor(ScanActivity.class);
        BitMatrix code = new MultiFormatWriter().encode(text, BarcodeFormat.CODE_39, 640, 160);
        byte[] frame = new byte[code.getWidth() * code.getHeight() * 3 / 2];
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                frame[y * code.getWidth() + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        scan.mCodeScanner.decodeFrame(frame, code.getWidth(), code.getHeight()).get();
        host.step();
        return scan;
    }

    /** Back on the form once it shows this VIN; returns the texts of the VIN and model fields. */
    private String form(String vin) {
        host.waitFor(GenericFormActivity.class);
        assertTrue(host.until(() -> {
            View vin_field = host.current().getWindow().getDecorView().findViewWithTag("nochassis");
            return vin_field != null && ((TextView) vin_field).getText().toString().equals(vin);
        }));
        View model = host.current().getWindow().getDecorView().findViewWithTag("_id_modeles_type_value");
        return vin + " " + ((TextView) model).getText();
    }

    private JSONArray chassis(String vin) {
        JSONArray rows = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(host.app, "SELECT * FROM CHASSIS WHERE nochassis = '" + vin + "'");
        return rows == null ? new JSONArray() : rows;
    }

    @Test
    public void a_code_matching_a_chassis_of_the_session_opens_it_in_the_form_and_saving_marks_it_scanned() throws Exception {
        scan("VF3LCYHZPJS654321");
        assertEquals("VF3LCYHZPJS654321 208", form("VF3LCYHZPJS654321"));
        assertEquals("CH004", mymodel_pref.get_my_value_string_preference(host.app, "id_selected_CHASSIS"));
        host.tapButton("tb_form_save");
        assertEquals(1, chassis("VF3LCYHZPJS654321").length());
        assertEquals("CH004", chassis("VF3LCYHZPJS654321").getJSONObject(0).getString("id"));
        assertNotEquals("", chassis("VF3LCYHZPJS654321").getJSONObject(0).getString("_is_scan"));
    }

    @Test
    public void an_unknown_code_gets_the_model_its_vin_prefix_names_and_none_when_no_prefix_matches() throws Exception {
        scan("VF1KW000011112222");
        assertEquals("VF1KW000011112222 Kangoo", form("VF1KW000011112222"));
        // a Jaguar next: no prefix of the session's brands
        scan("SAJAA05F8HMK12345");
        assertEquals("SAJAA05F8HMK12345 ", form("SAJAA05F8HMK12345"));
        host.tapButton("tb_form_save");
        JSONObject saved = chassis("SAJAA05F8HMK12345").getJSONObject(0);
        assertEquals("S002||", saved.getString("_id_session") + "|" + saved.getString("_id_modeles") + "|" + saved.getString("_id_marchandise"));
        assertNotEquals("", saved.getString("_is_scan"));
        assertEquals(0, chassis("VF1KW000011112222").length());
    }

    @Test
    public void a_chassis_already_scanned_asks_first_and_other_characters_are_refused() throws Exception {
        scan("VF3LCYHZPJS777777");
        AlertDialog asked = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(asked.isShowing());
        assertEquals("Chassis trouvé et déjà scanné (VF3LCYHZPJS777777)", shadowOf(asked).getTitle().toString());
        assertEquals("CH005", mymodel_pref.get_my_value_string_preference(host.app, "id_selected_CHASSIS"));
        asked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        form("VF3LCYHZPJS777777");

        ScanActivity scan = scan("VF3-LCY/777");
        // the screen starts again for a new scan; nothing was selected
        assertTrue(host.until(() -> host.current() instanceof ScanActivity && host.current() != scan));
        assertEquals("CH005", mymodel_pref.get_my_value_string_preference(host.app, "id_selected_CHASSIS"));
        assertEquals("Erreur ne contient pas que chiffres et lettres", mymodel_json.StrIsInObj(ScanActivity.return_object, "msg"));
    }
}
