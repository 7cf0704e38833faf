package com.belvotor.gui.Avatar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import com.belvotor.R;
import com.belvotor.mymodelsqlite.mymodel_file;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_sqlite;
import com.belvotor.testsupport.AppHost;
import com.belvotor.testsupport.Gallery;

import java.io.File;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AvatarListTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The photo ids of the grid's cells, in order. */
    private static String ids(GridView grid) {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            ids.append(i == 0 ? "" : ",").append(AvatarList.data_list_img.get(i).get("id"));
        }
        return ids.toString();
    }

    @Test
    public void the_chassis_photos_download_one_is_deleted_and_a_tap_opens_the_pager_on_it() throws Exception {
        host.openSession("controleur", "ctrl2024", "Dépôt de Lyon");
        AvatarList gallery = Gallery.open(host, "VF3LCYHZPJS123456");
        GridView grid = gallery.findViewById(R.id.menu_listview);
        assertTrue(host.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3));
        assertEquals("PH001,PH002,PH003", ids(grid));
        assertTrue(AppHost.texts(gallery).containsAll(java.util.List.of("Photos", "Prendre une photo", "Signature")));
        // the phone had none of them: the grid fetched each from the server
        File dir = mymodel_file.mkdirspec(host.app, "CHASSIS", "S002");
        for (String id : new String[]{"PH001", "PH002", "PH003"}) {
            assertTrue(id, host.until(() -> new File(dir, id + ".jpg").length() > 0));
        }
        assertTrue(host.server.requests.stream().anyMatch(r -> r.startsWith("/api/sql/file/download_file.php") && r.contains("id_ele=PH003")));

        // X on the second photo: soft delete, to be sent again
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.button_supp).performClick();
        host.step();
        JSONObject deleted = mymodel_sqlite.get_tbl_sqlite(host.app, "CHASSIS_file", "id", "PH002", "", "");
        assertNotEquals("", mymodel_json.StrIsInObj(deleted, "deleted_on"));
        assertEquals("0", mymodel_json.StrIsInObj(deleted, "sended"));
        GridView grid2 = gallery.findViewById(R.id.menu_listview);
        assertEquals("PH001,PH003", ids(grid2));

        // a tap on the photo now second opens the pager on it
        View cell = grid2.getAdapter().getView(1, null, grid2);
        cell.findViewById(R.id.img).performClick();
        ViewPagerActivity pager = host.waitFor(ViewPagerActivity.class);
        ViewPager pages = pager.findViewById(R.id.view_pager);
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals(1, pages.getCurrentItem());
        assertEquals("PH003", ViewPagerActivity.data_list_img.getJSONObject(pages.getCurrentItem()).getString("id"));
        pager.onBackPressed();
        GridView grid3 = host.waitFor(AvatarList.class).findViewById(R.id.menu_listview);
        assertTrue(host.until(() -> grid3.getAdapter() != null));
        assertEquals("PH001,PH003", ids(grid3));
    }
}
