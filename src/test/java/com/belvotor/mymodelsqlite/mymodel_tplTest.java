package com.belvotor.mymodelsqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belvotor.R;
import com.belvotor.gui.home.HomeActivity;
import com.belvotor.gui.logout.LogoutActivity;
import com.belvotor.testsupport.LocalData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Toolbars drawn from TOOLBAR_CHILDREN on a real screen, and pages opened through smartphone_tpl. */
@RunWith(RobolectricTestRunner.class)
public class mymodel_tplTest {

    private Context c;

    @Before
    public void setUp() throws Exception {
        c = LocalData.reset();
        LocalData.pages(c, LocalData.page("P1", "T1", "{id_toolbar_top:'TB1'}"),
                LocalData.page("P2", "T2", "{}"), LocalData.page("P4", "T4", "{}"));
        LocalData.sql(c,
                "CREATE TABLE TOOLBAR (id TEXT, height TEXT)",
                "CREATE TABLE TOOLBAR_CHILDREN (id TEXT, _id_toolbar TEXT, pos TEXT, hidden TEXT, deleted_on TEXT, function_name TEXT, _id_page TEXT)",
                "CREATE TABLE smartphone_tpl (id TEXT, package_name TEXT, remove_history TEXT)",
                "INSERT INTO TOOLBAR VALUES ('TB1', '40')",
                "INSERT INTO TOOLBAR_CHILDREN VALUES ('C', 'TB1', '3', 'false', '', '', 'P2'),"
                        + " ('H', 'TB1', '2', 'true', '', 'say_h', ''), ('A', 'TB1', '1', 'false', '', 'say_a', ''),"
                        + " ('X', 'TB1', '4', 'false', '2024-01-01', 'say_x', ''), ('B', 'TB1', '2', 'false', '', 'say_b', ''),"
                        + " ('O', 'TB9', '0', 'false', '', 'say_o', '')",
                "INSERT INTO smartphone_tpl VALUES ('T2', 'gui.home.HomeActivity', '')");
    }

    private static LinearLayout bar(LogoutActivity act) {
        LinearLayout zone = act.findViewById(R.id.zone_button_top);
        assertEquals(1, zone.getChildCount()); // drawn on create and again on resume, never twice
        return (LinearLayout) zone.getChildAt(0);
    }

    private static void click(LinearLayout bar, int i) {
        ((FrameLayout) bar.getChildAt(i)).getChildAt(0).performClick();
    }

    @Test
    public void toolbar_shows_the_visible_rows_of_its_toolbar_in_pos_order() {
        LinearLayout bar = bar(LocalData.logout(c, "P1"));
        assertEquals("TB1", bar.getTag());
        List<Object> ids = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            ids.add(bar.getChildAt(i).getTag());
        }
        assertEquals(List.of("A", "B", "C"), ids);
    }

    @Test
    public void a_click_broadcasts_its_row() throws Exception {
        List<Intent> got = new ArrayList<>();
        LocalBroadcastManager.getInstance(c).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, new IntentFilter("generic_act"));
        click(bar(LocalData.logout(c, "P1")), 0);
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject sent = new JSONObject(got.get(0).getStringExtra("button_object_str"));
        assertEquals("A", sent.getString("id"));
        assertEquals("say_a", sent.getString("function_name"));
    }

    @Test
    public void a_page_opens_the_activity_that_smartphone_tpl_names_for_its_template() {
        LogoutActivity act = LocalData.logout(c, "P1");
        // a template without a smartphone_tpl row opens nothing and leaves the screen as it is
        mymodel_tpl.data_tpl_to_intent_id(act, "P4");
        assertNull(shadowOf(act).getNextStartedActivity());
        assertFalse(act.isFinishing());

        click(bar(act), 2); // row C: no function, page P2
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("P2", mymodel_pref.get_my_value_string_preference(c, "id_page"));
        assertTrue(act.isFinishing());
    }
}
