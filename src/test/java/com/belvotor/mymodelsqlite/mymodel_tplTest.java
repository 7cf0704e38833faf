package com.belvotor.mymodelsqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;

import com.belvotor.R;
import com.belvotor.gui.GenericList.GenericListActivity;
import com.belvotor.testsupport.AppHost;
import com.belvotor.testsupport.Screens;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Toolbars drawn from the synced TOOLBAR_CHILDREN rows of their toolbar. */
@RunWith(RobolectricTestRunner.class)
public class mymodel_tplTest {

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
    public void a_toolbar_shows_its_buttons_neither_hidden_nor_deleted_once() throws Exception {
        Screens.openModule(host, host.loginAs("controleur", "ctrl2024"), "Sessions");
        LinearLayout zone = host.waitFor(GenericListActivity.class).findViewById(R.id.zone_button_top);
        assertTrue(host.until(() -> zone.getChildCount() > 0));
        host.sleepAndWake();
        assertEquals(1, zone.getChildCount()); // drawn on create and again on resume, never twice
        LinearLayout bar = (LinearLayout) zone.getChildAt(0);
        List<Object> ids = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) ids.add(bar.getChildAt(i).getTag());
        assertEquals(List.of("tb_list_back", "tb_list_title"), ids);
    }
}
