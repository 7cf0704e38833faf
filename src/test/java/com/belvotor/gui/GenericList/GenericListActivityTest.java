package com.belvotor.gui.GenericList;

import static com.belvotor.testsupport.Screens.popup;
import static com.belvotor.testsupport.Screens.row;
import static com.belvotor.testsupport.Screens.rows;
import static com.belvotor.testsupport.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.belvotor.R;
import com.belvotor.app.MainApp;
import com.belvotor.gui.GenericForm.GenericFormActivity;
import com.belvotor.gui.home.HomeActivity;
import com.belvotor.gui.home.HomeActivity2;
import com.belvotor.mymodelsqlite.mymodel_sqlite;
import com.belvotor.testsupport.AppHost;
import com.belvotor.testsupport.Screens;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The session list of Home: rows from the template's SQL, search box, filter popup, delete, refresh. */
@RunWith(RobolectricTestRunner.class)
public class GenericListActivityTest {

    private AppHost host;
    private GenericListActivity list;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        Screens.openModule(host, host.loginAs("controleur", "ctrl2024"), "Sessions");
        list = host.waitFor(GenericListActivity.class);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private JSONObject session(String id) {
        return mymodel_sqlite.get_tbl_sqlite(host.app, "SESSION", "id", id, "", "");
    }

    @Test
    public void the_search_box_and_the_filter_popup_narrow_the_rows_and_a_row_button_opens_its_item() throws Exception {
        ListView rows = rows(host, list, 2);
        assertTrue(AppHost.texts(row(rows, "Rouen")).toString().contains("Début : 01-01-2024 00:00"));

        AppHost.type(list, R.id.SearchInput, "rouen");
        assertEquals("Nom : Port de Rouen - Navire Atlantic", AppHost.texts(rows(host, list, 1).getAdapter().getView(0, null, rows)).get(0).split("\n")[0]);
        list.findViewById(R.id.button_clear).performClick();
        rows(host, list, 2);

        // the filter popup: pick a customer, search; opened again, show all
        host.tapButton("tb_sessions_search");
        tap(host, popup(host), "tb_search_c01_pick");
        tap(host, popup(host), "tb_search_go");
        row(rows(host, list, 1), "Rouen");
        host.tapButton("tb_sessions_search");
        tap(host, popup(host), "tb_search_reset");
        rows = rows(host, list, 2);

        tap(host, row(rows, "Lyon"), "tb_session_edit");
        GenericFormActivity form = host.waitFor(GenericFormActivity.class);
        assertTrue(host.until(() -> AppHost.texts(form).contains("Logistique Rhône")));
        assertEquals("Dépôt de Lyon - Camion 12", ((EditText) form.getWindow().getDecorView().findViewWithTag("nom")).getText().toString());
        // the popup opened and closed twice left the history as it was: the save goes back to the list
        host.tapButton("tb_form_save");
        host.waitFor(GenericListActivity.class);
    }

    @Test
    public void delete_asks_then_marks_the_row_deleted_and_refresh_fetches_the_server_rows() throws Exception {
        tap(host, row(rows(host, list, 2), "Lyon"), "tb_session_delete");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Confirmer suppression", shadowOf(confirm).getTitle().toString());
        assertEquals("", session("S002").getString("deleted_on"));
        shadowOf(confirm).clickOnItem(0); // Oui
        row(rows(host, list, 1), "Rouen");
        JSONObject deleted = session("S002");
        assertNotEquals("", deleted.getString("deleted_on"));
        assertEquals("0", deleted.getString("sended"));
        JSONObject trash = mymodel_sqlite.get_tbl_sqlite(host.app, "TRASH", "table_object|id_object", "SESSION|S002", "", "");
        assertEquals("d", trash.getString("operation"));

        // another phone sends a session to the server; refresh brings it in
        post(MainApp.url_sync_put + "&tbl_name=SESSION", "{\"db_data\":[{\"id\":\"S009\",\"nom\":\"Port de Brest - Navire Iroise\",\"start\":\"2024-02-01 00:00:00\",\"end\":\"2099-12-31 23:59:59\",\"locked\":\"\",\"deleted_on\":\"\"}]}");
        host.tapButton("tb_sessions_refresh");
        assertTrue(host.until(() -> session("S009") != null));
        host.tapButton("tb_list_title");
        row(rows(host, list, 2), "Port de Brest - Navire Iroise");
    }

    @Test
    public void a_session_out_of_its_dates_is_refused_with_its_dates() {
        host.tapButton("tb_list_back");
        Screens.openModule(host, host.waitFor(HomeActivity.class), "Toutes les sessions");
        GenericListActivity all = host.waitFor(GenericListActivity.class);
        tap(host, row(rows(host, all, 3), "Havre"), "tb_session_open");
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(refused.isShowing());
        assertTrue(AppHost.texts(refused.getWindow().getDecorView()).contains("Mission accessible uniquement entre 01-01-2023 00:00 et 31-12-2023 23:59"));
        assertEquals(all, host.current());
    }

    /** On the damages list in front, opens the page of this row button for chassis CH003. */
    private GenericListActivity chassisPage(String id_button) {
        GenericListActivity reserves = host.waitFor(GenericListActivity.class);
        host.tapRowButton(reserves.findViewById(R.id.menu_listview), "VF3LCYHZPJS123456", id_button);
        assertTrue(host.until(() -> host.current() != reserves));
        return host.waitFor(GenericListActivity.class);
    }

    @Test
    public void the_parts_and_check_items_pages_of_a_chassis_show_only_those_of_its_brand_goods_type_and_customer() throws Exception {
        // model 208: brand MA03, goods VL; session Lyon: customer C02
        host.tapRowButton(rows(host, list, 2), "Lyon", "tb_session_open");
        host.waitFor(HomeActivity2.class);
        host.tapModule("Réserves");
        ListView parts = rows(host, chassisPage("tb_reserves_elements"), 2);
        assertTrue(AppHost.texts(row(parts, "Rétroviseur droit")).toString().contains("Nom : Rétroviseur droit"));
        row(parts, "Essuie-glace");

        host.tapButton("tb_list_back");
        ListView items = rows(host, chassisPage("tb_reserves_checklist"), 2);
        row(items, "Niveau de carburant");
        row(items, "Présence des clés");
    }

    @Test
    public void the_filter_popup_lists_the_open_sessions_in_its_list_widget() {
        host.tapButton("tb_sessions_search");
        View popup = popup(host);
        assertTrue(host.until(() -> listIn(popup) != null && AppHost.texts(listIn(popup)).size() == 2));
        assertEquals(List.of("Dépôt de Lyon - Camion 12", "Port de Rouen - Navire Atlantic"), AppHost.texts(listIn(popup)));
    }

    private static ListView listIn(View root) {
        return (ListView) Screens.views(root).stream().filter(v -> v instanceof ListView).findFirst().orElse(null);
    }

    private static void post(String url, String body) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, http.getResponseCode());
    }
}
