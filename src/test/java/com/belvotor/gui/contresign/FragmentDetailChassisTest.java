package com.belvotor.gui.contresign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.belvotor.R;
import com.belvotor.app.GenericActivity;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.testsupport.AppHost;
import com.belvotor.testsupport.LocalData;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Nothing in the code hosts FragmentDetailChassis (no layout names it, no code adds it): it runs
 * here in the plainest screen it implies, the app's base activity on its page BdO6SX1Q, whose
 * template both it and its pager pages read.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentDetailChassisTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private static String texts(ListView list) {
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) all.append(AppHost.texts(list.getAdapter().getView(i, null, list)));
        return all.toString();
    }

    @Test
    public void the_pager_shows_each_chassis_with_reserves_and_the_list_its_reserves() throws Exception {
        host.openSession("controleur", "ctrl2024", "Port de Rouen");
        LocalData.sql(host.app, "INSERT INTO RESERVES (id, _id_session, _id_chassis, _id_elements, _id_dommages, remarque, deleted_on, sended) VALUES ('R002', 'S001', 'CH002', 'EL03', 'DO02', 'Bosse portière', '', '0')");

        mymodel_pref.put_my_value_string_preference(host.app, "id_page", "BdO6SX1Q");
        GenericActivity screen = Robolectric.buildActivity(GenericActivity.class).setup().get();
        FragmentDetailChassis detail = new FragmentDetailChassis();
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, detail).commitNow();
        host.step();
        ViewPager pager = detail.getView().findViewById(R.id.pager);
        ListView reserves = detail.getView().findViewById(R.id.menu_listview);
        assertEquals(2, pager.getAdapter().getCount());
        String pages = AppHost.texts(pager).toString();
        assertTrue(pages, pages.contains("VF1RFB00012345678") && pages.contains("WVWZZZ1KZ8W123456"));

        // each page (swiped to, then settled) lists the reserves of its chassis
        Set<String> shown = new HashSet<>();
        for (int page = 0; page < 2; page++) {
            pager.setCurrentItem(page);
            detail.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
            host.step();
            String id_chassis = mymodel_pref.get_my_value_string_preference(host.app, "id_selected_CHASSIS");
            shown.add(id_chassis);
            assertEquals(1, reserves.getAdapter().getCount());
            assertTrue(id_chassis + " " + texts(reserves), texts(reserves).contains(id_chassis.equals("CH001") ? "Rayure porte avant" : "Bosse portière"));
        }
        assertEquals(Set.of("CH001", "CH002"), shown);
    }
}
