package com.belvotor.gui.reserve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.belvotor.R;
import com.belvotor.gui.GenericList.GenericListActivity;
import com.belvotor.gui.contresign.DetailChassisActivity;
import com.belvotor.gui.contresign.FragmentDetailChassis;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_sqlite;
import com.belvotor.testsupport.AppHost;
import com.belvotor.testsupport.Screens;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Reserves of a chassis: the schema's cases open the reserve form (FragmentReserve) over the list of the chassis' reserves (TestAdapter); CreateReserve shows the form alone; the chassis with reserves page pages through them (FragmentDetailChassis). */
@RunWith(RobolectricTestRunner.class)
public class SchemaReserveActivityTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        host.openSession("controleur", "ctrl2024", "Port de Rouen");
        host.tapModule("Réserves");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The chassis list's row button opens its screen. */
    private void openChassis(String vin, String id_button) {
        GenericListActivity chassis = host.waitFor(GenericListActivity.class);
        host.tapRowButton(chassis.findViewById(R.id.menu_listview), vin, id_button);
    }

    /** Taps a case of the schema; returns the reserve form shown over it. */
    private View openCase(SchemaReserveActivity schema, String name) {
        GridView grid = schema.findViewById(R.id.gridview);
        assertTrue(host.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0));
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (grid.getAdapter().getItem(i).equals(name)) grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        }
        host.step();
        return Screens.form(schema);
    }

    private static int rows(ListView list) {
        return list.getAdapter().getCount();
    }

    private static String row_texts(ListView list) {
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) all.append(AppHost.texts(list.getAdapter().getView(i, null, list)));
        return all.toString();
    }

    private JSONArray reserves(String id_chassis) {
        JSONArray rows = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(host.app, "SELECT * FROM RESERVES WHERE _id_chassis = '" + id_chassis + "' AND id != 'R001'");
        return rows == null ? new JSONArray() : rows;
    }

    @Test
    public void a_reserve_is_added_edited_and_deleted_on_the_schema_of_the_chassis() throws Exception {
        openChassis("VF1RFB00012345678", "tb_reserves_schema");
        SchemaReserveActivity schema = host.waitFor(SchemaReserveActivity.class);
        assertTrue(AppHost.texts(schema).containsAll(List.of("Schéma du véhicule", "Arrière", "Avant", "Côté gauche")));

        View form = openCase(schema, "Avant");
        ListView list = form.findViewById(R.id.listView);
        // the case's default part, the customer's default damage and severity; the chassis' reserve below
        assertTrue(AppHost.texts(form).containsAll(List.of("Pare-chocs avant", "Rayure", "Légère")));
        assertTrue(host.until(() -> list.getAdapter() != null && rows(list) == 1));
        assertTrue(row_texts(list).contains("Rayure porte avant"));

        assertEquals(List.of("[Bosse]", "[Rayure]"), Screens.choices(host, schema, form, "_id_dommages"));
        Screens.pick(host, schema, "Bosse");
        ((EditText) form.findViewWithTag("remarque")).setText("Bosse sur l'aile");
        Screens.saveReserve(host, form, "Enregistrer");

        JSONArray added = reserves("CH001");
        assertEquals(1, added.length());
        JSONObject reserve = added.getJSONObject(0);
        assertEquals("S001|EL01|DO02|GR01|Bosse sur l'aile|0|", reserve.getString("_id_session") + "|" + reserve.getString("_id_elements") + "|"
                + reserve.getString("_id_dommages") + "|" + reserve.getString("_id_gravite") + "|" + reserve.getString("remarque") + "|"
                + reserve.getString("sended") + "|" + reserve.getString("deleted_on"));
        assertEquals(2, rows(list));
        assertTrue(row_texts(list).contains("Bosse sur l'aile"));

        host.tapRowButton(list, "Bosse sur l'aile", "tb_reserve_edit");
        EditText remark = form.findViewWithTag("remarque");
        assertEquals("Bosse sur l'aile", remark.getText().toString());
        remark.setText("Bosse profonde");
        Screens.saveReserve(host, form, "Enregistrer");
        assertEquals(1, reserves("CH001").length());
        assertEquals(reserve.getString("id"), reserves("CH001").getJSONObject(0).getString("id"));
        assertEquals("Bosse profonde", reserves("CH001").getJSONObject(0).getString("remarque"));

        host.tapRowButton(list, "Bosse profonde", "tb_reserve_delete");
        ListView confirm = ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView();
        confirm.performItemClick(confirm.getAdapter().getView(0, null, confirm), 0, 0);
        host.step();
        JSONObject deleted = reserves("CH001").getJSONObject(0);
        assertNotEquals("", deleted.getString("deleted_on"));
        assertEquals("0", deleted.getString("sended"));
        assertEquals(1, rows(list));
        assertTrue(row_texts(list).contains("Rayure porte avant"));
    }

    @Test
    public void a_case_offers_the_parts_of_its_zone_and_a_cancelled_save_keeps_nothing() {
        openChassis("VF1RFB00012345678", "tb_reserves_schema");
        SchemaReserveActivity schema = host.waitFor(SchemaReserveActivity.class);

        View form = openCase(schema, "Côté gauche");
        assertEquals(List.of("[Porte avant gauche]"), Screens.choices(host, schema, form, "_id_elements"));
        Screens.pick(host, schema, "Porte avant gauche");
        Screens.saveReserve(host, form, "Annuler");
        assertEquals(0, reserves("CH001").length());

        Screens.tap(host, form, "tb_reserve_close");
        assertNull(Screens.form(schema));
        // a second case in the same visit: its pickers open too
        assertEquals(List.of("[Bosse]", "[Rayure]"), Screens.choices(host, schema, openCase(schema, "Avant"), "_id_dommages"));
        Screens.pick(host, schema, "Bosse");
        Screens.tap(host, Screens.form(schema), "tb_reserve_close");
        host.tapButton("tb_schema_back");
        host.waitFor(GenericListActivity.class);
    }

    @Test
    public void the_entry_screen_offers_every_part_of_the_customer_and_saves_the_reserve() throws Exception {
        openChassis("WVWZZZ1KZ8W123456", "tb_reserves_entry");
        CreateReserve entry = host.waitFor(CreateReserve.class);
        View form = Screens.form(entry);
        // no case, no zone: every part of the session's customer, as "name (code)"
        assertEquals(List.of("[Capot (11)]", "[Hayon (30)]", "[Pare-chocs avant (10)]", "[Porte avant gauche (20)]"), Screens.choices(host, entry, form, "_id_elements"));
        Screens.pick(host, entry, "Hayon (30)");
        Screens.saveReserve(host, form, "Enregistrer");

        JSONArray added = reserves("CH002");
        assertEquals(1, added.length());
        assertEquals("EL04", added.getJSONObject(0).getString("_id_elements"));
        Screens.tap(host, form, "tb_reserve_close");
        host.waitFor(GenericListActivity.class);

        // the chassis with reserves: one page each, with the list of its reserves below
        host.tapButton("tb_reserves_detail");
        DetailChassisActivity detail = host.waitFor(DetailChassisActivity.class);
        ViewPager pager = detail.findViewById(R.id.pager);
        ListView reserves = detail.findViewById(R.id.menu_listview);
        assertTrue(host.until(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2));
        FragmentDetailChassis pages = (FragmentDetailChassis) detail.getSupportFragmentManager().findFragmentByTag("detail_chassis");
        for (int page : new int[] {1, 0}) {
            pager.setCurrentItem(page);
            pages.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE); // the swipe settles
            host.step();
            String id = mymodel_pref.get_my_value_string_preference(host.app, "id_selected_CHASSIS");
            assertTrue(AppHost.texts(detail).toString(), AppHost.texts(detail).contains(id + " " + (page + 1) + " / 2"));
            assertEquals(1, rows(reserves));
            assertTrue(row_texts(reserves), row_texts(reserves).contains(id.equals("CH001") ? "Rayure porte avant" : "Hayon"));
        }
        host.tapButton("tb_detail_back");
        host.waitFor(GenericListActivity.class);
    }
}
