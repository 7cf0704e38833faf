package com.belvotor.gui.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.belvotor.gui.home.HomeActivity2;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_sqlite;
import com.belvotor.testsupport.AppHost;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    private AppHost host;
    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // the phone plays the app's beeps
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        host.openSession("controleur", "ctrl2024", "Dépôt de Lyon");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Opens the scan module and shows it a Code 39 label holding text, as the preview frame gives it. */
    private ScanActivity scan(String text) throws Exception {
        host.waitFor(HomeActivity2.class);
        host.tapModule("Scan VIN");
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

    private JSONObject tmp() {
        return mymodel_pref.get_my_value_object_preference(host.app, "ObjectTmpCHASSIS");
    }

    @Test
    public void a_code_matching_a_chassis_of_the_session_selects_it() throws Exception {
        scan("VF3LCYHZPJS654321");
        host.waitFor(HomeActivity2.class);
        assertEquals("CH004", mymodel_pref.get_my_value_string_preference(host.app, "id_selected_CHASSIS"));
        assertEquals("CH004", mymodel_json.StrIsInObj(tmp(), "id"));
        assertNotEquals("", mymodel_json.StrIsInObj(tmp(), "_is_scan"));
    }

    @Test
    public void an_unknown_code_fills_a_new_chassis_with_the_model_its_vin_prefix_names() throws Exception {
        scan("VF1KW000011112222");
        host.waitFor(HomeActivity2.class);
        JSONObject chassis = tmp();
        assertEquals("VF1KW000011112222", mymodel_json.StrIsInObj(chassis, "nochassis"));
        assertEquals("MO10", mymodel_json.StrIsInObj(chassis, "_id_modeles"));
        assertEquals("VL", mymodel_json.StrIsInObj(chassis, "_id_marchandise"));
        String id = mymodel_json.StrIsInObj(chassis, "id");
        assertNotEquals("", id);
        assertEquals(null, mymodel_sqlite.get_tbl_sqlite(host.app, "CHASSIS", "id", id, "", ""));
    }

    @Test
    public void a_chassis_already_scanned_asks_first_and_other_characters_are_refused() throws Exception {
        scan("VF3LCYHZPJS777777");
        AlertDialog asked = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(asked.isShowing());
        assertEquals("Chassis trouvé et déjà scanné (VF3LCYHZPJS777777)", shadowOf(asked).getTitle().toString());
        assertEquals("CH005", mymodel_pref.get_my_value_string_preference(host.app, "id_selected_CHASSIS"));
        asked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.waitFor(HomeActivity2.class);

        ScanActivity scan = scan("VF3-LCY/777");
        // the screen starts again for a new scan; nothing was selected
        assertTrue(host.until(() -> host.current() instanceof ScanActivity && host.current() != scan));
        assertEquals("CH005", mymodel_pref.get_my_value_string_preference(host.app, "id_selected_CHASSIS"));
        assertEquals("Erreur ne contient pas que chiffres et lettres", mymodel_json.StrIsInObj(ScanActivity.return_object, "msg"));
    }
}
