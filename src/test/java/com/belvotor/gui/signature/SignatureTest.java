package com.belvotor.gui.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.belvotor.R;
import com.belvotor.mymodelsqlite.mymodel_file;
import com.belvotor.mymodelsqlite.mymodel_sqlite;
import com.belvotor.testsupport.AppHost;
import com.belvotor.testsupport.Gallery;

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
public class SignatureTest {

    private AppHost host;
    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        host.openSession("controleur", "ctrl2024", "Dépôt de Lyon");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** A stroke across the pad, as a finger draws it. */
    private static void draw(View pad) {
        pad.layout(0, 0, 600, 300);
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 150, 0));
        for (int i = 1; i <= 10; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 50 + i * 45, 150 + (i % 2) * 60, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, 500, 150, 0));
    }

    private static boolean png(File file) throws Exception {
        if (!file.isFile()) return false;
        byte[] head = Files.readAllBytes(file.toPath());
        return head.length > 8 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G';
    }

    private JSONArray rows(String sql) {
        JSONArray rows = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(host.app, sql);
        return rows == null ? new JSONArray() : rows;
    }

    @Test
    public void the_drivers_signature_of_a_chassis_is_saved_as_a_png_with_its_file_row() throws Exception {
        Gallery.open(host, "VF3LCYHZPJS123456");
        host.tapButton("tb_gallery_signature");
        signature screen = host.waitFor(signature.class);
        assertTrue(AppHost.texts(screen).contains("Le chauffeur signe dans le cadre pour ce véhicule"));

        draw(screen.findViewById(R.id.signature_pad));
        host.tapButton("tb_signature_save");
        assertTrue(host.until(() -> rows("SELECT * FROM CHASSIS_file WHERE article_id = 'CH003' AND ext = 'png'").length() == 1));
        JSONObject row = rows("SELECT * FROM CHASSIS_file WHERE article_id = 'CH003' AND ext = 'png'").getJSONObject(0);
        assertEquals("S002", row.getString("_id_session"));
        assertEquals("0", row.getString("sended"));
        assertTrue(png(new File(mymodel_file.mkdirspec(host.app, "CHASSIS", "S002"), row.getString("id") + ".png")));
    }
}
