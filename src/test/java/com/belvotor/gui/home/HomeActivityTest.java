package com.belvotor.gui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvotor.R;
import com.belvotor.gui.GenericList.GenericListActivity;
import com.belvotor.mymodelsqlite.mymodel_history;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.testsupport.AppHost;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Titles of the module grid once it is filled. */
    private List<String> modules(Activity home) {
        GridView grid = home.findViewById(R.id.gridview);
        assertTrue(host.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0));
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            titles.add(((TextView) cell.findViewById(R.id.grid_item_text)).getText().toString());
        }
        return titles;
    }

    private void tapModule(Activity home, String title) {
        GridView grid = home.findViewById(R.id.gridview);
        int position = modules(home).indexOf(title);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        host.step();
    }

    @Test
    public void the_grid_shows_the_modules_of_the_user_type() throws Exception {
        Activity home = host.loginAs("operateur", "oper2024");
        assertEquals(List.of("Sessions", "Sauvegarde", "Déconnexion"), modules(home));
    }

    @Test
    public void a_module_opens_its_screen_a_session_opens_the_session_home_and_back_walks_the_history() throws Exception {
        Activity home = host.loginAs("controleur", "ctrl2024");
        assertEquals(List.of("Sessions", "Toutes les sessions", "Sauvegarde", "Déconnexion"), modules(home));

        tapModule(home, "Sessions");
        GenericListActivity list = host.waitFor(GenericListActivity.class);
        ListView rows = list.findViewById(R.id.menu_listview);
        assertTrue(host.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2));

        // the "Ouvrir" button of the Rouen session's row
        View row = null;
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View one = rows.getAdapter().getView(i, null, rows);
            if (AppHost.texts(one).toString().contains("Port de Rouen")) row = one;
        }
        ((android.view.ViewGroup) row.findViewWithTag("tb_session_open")).getChildAt(0).performClick();
        Activity home2 = host.waitFor(HomeActivity2.class);
        assertEquals(List.of("Châssis", "Réserves", "Scan VIN", "Dupliquer la session", "Envoyer les données", "Contresignature", "Carte", "Import Excel", "SMS", "Quitter la session"), modules(home2));
        assertEquals("S001", mymodel_pref.get_my_value_string_preference(host.app, "id_selected_SESSION"));
        assertTrue(AppHost.texts(home2).contains("Port de Rouen - Navire Atlantic"));
        assertEquals(3, mymodel_history.HistoryLoad(host.app).length());

        host.tapButton("tb_home2_back");
        host.waitFor(GenericListActivity.class).onBackPressed();
        host.waitFor(HomeActivity.class);
        JSONArray history = mymodel_history.HistoryLoad(host.app);
        assertEquals(1, history.length());
        assertEquals("uP9gPmKM", history.getJSONObject(0).getString("id_page"));
        assertEquals("", mymodel_pref.get_my_value_string_preference(host.app, "id_selected_SESSION"));
    }
}
