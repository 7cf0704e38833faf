package com.belvotor.gui.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.TextView;

import com.belvotor.R;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.testsupport.AppHost;
import com.belvotor.testsupport.Modules;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polyline;
import org.robolectric.RobolectricTestRunner;

/** The map of the session's chassis, with the device's last GPS fix, walked through with the toolbar. */
@RunWith(RobolectricTestRunner.class)
public class mapTest {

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
    public void the_chassis_are_drawn_where_they_stand_facing_their_bearing_and_the_toolbar_moves_the_selection() throws Exception {
        host.loginAs("controleur", "ctrl2024");
        // the last fix MyLocationService wrote
        mymodel_pref.put_my_value_string_preference(host.app, "mylat", "49.4430");
        mymodel_pref.put_my_value_string_preference(host.app, "mylng", "1.0990");
        mymodel_pref.put_my_value_string_preference(host.app, "mynorth", "45");
        Modules.tap(host, Modules.openSession(host, "Port de Rouen - Navire Atlantic"), "Carte");
        map screen = host.waitFor(map.class);
        MapView view = screen.findViewById(R.id.map);
        assertTrue(host.until(() -> lines(view).size() == 2));

        // CH001 faces east (90°), CH002 south (180°)
        List<GeoPoint> east = lines(view).get(0).getActualPoints();
        assertEquals(new GeoPoint(49.44310, 1.09930), east.get(0));
        assertTrue(east.get(1).getLongitude() > 1.09930 && Math.abs(east.get(1).getLatitude() - 49.44310) < 1e-6);
        List<GeoPoint> south = lines(view).get(1).getActualPoints();
        assertEquals(new GeoPoint(49.44325, 1.09955), south.get(0));
        assertTrue(south.get(1).getLatitude() < 49.44325 && Math.abs(south.get(1).getLongitude() - 1.09955) < 1e-6);
        Marker device = null;
        for (Overlay o : view.getOverlays()) if (o instanceof Marker) device = (Marker) o;
        assertEquals(new GeoPoint(49.4430, 1.0990), device.getPosition());
        assertEquals(-45f, device.getRotation(), 0.01f);

        select(screen, "tb_map_first", "CH001", "VF1RFB00012345678", 49.44310, 1.09930, 0);
        select(screen, "tb_map_next", "CH002", "WVWZZZ1KZ8W123456", 49.44325, 1.09955, 1);
        select(screen, "tb_map_prev", "CH001", "VF1RFB00012345678", 49.44310, 1.09930, 0);
        select(screen, "tb_map_last", "CH002", "WVWZZZ1KZ8W123456", 49.44325, 1.09955, 1);
        select(screen, "tb_map_next", "CH002", "WVWZZZ1KZ8W123456", 49.44325, 1.09955, 1);

        // after a while in the background, a tap still moves the selection by one point
        host.sleepAndWake();
        assertTrue(host.until(() -> lines(view).size() == 4)); // the resume draws the chassis again, over the lines it had
        host.tapButton("tb_map_first");
        host.tapButton("tb_map_next");
        assertEquals("CH002", mymodel_pref.get_my_value_string_preference(host.app, "id_selected_CHASSIS"));
    }

    @Test
    public void a_chassis_west_of_greenwich_is_drawn_and_selected() throws Exception {
        host.loginAs("controleur", "ctrl2024");
        Modules.tap(host, Modules.openSession(host, "Dépôt de Lyon - Camion 12"), "Carte");
        map screen = host.waitFor(map.class);
        MapView view = screen.findViewById(R.id.map);
        assertTrue(host.until(() -> lines(view).size() == 1));
        assertEquals(new GeoPoint(53.46310, -2.20500), lines(view).get(0).getActualPoints().get(0));
        host.tapButton("tb_map_first");
        assertEquals("CH006", mymodel_pref.get_my_value_string_preference(host.app, "id_selected_CHASSIS"));
        assertEquals(-2.20500, view.getMapCenter().getLongitude(), 1e-5);
    }

    /** Taps the button; the chassis becomes the selection, shown in red, described below the map, which centres on it. */
    private void select(map screen, String button, String id, String vin, double lat, double lng, int line) {
        host.tapButton(button);
        MapView view = screen.findViewById(R.id.map);
        assertEquals(id, mymodel_pref.get_my_value_string_preference(host.app, "id_selected_CHASSIS"));
        assertTrue(((TextView) screen.findViewById(R.id.info_cell)).getText().toString().contains("N° de châssis : " + vin));
        IGeoPoint center = view.getMapCenter();
        assertEquals(lat, center.getLatitude(), 1e-5);
        assertEquals(lng, center.getLongitude(), 1e-5);
        assertEquals(Color.argb(100, 255, 0, 0), lines(view).get(line).getOutlinePaint().getColor());
        assertEquals(Color.argb(100, 0, 255, 0), lines(view).get(1 - line).getOutlinePaint().getColor());
    }

    private static List<Polyline> lines(MapView view) {
        List<Polyline> lines = new ArrayList<>();
        for (Overlay o : view.getOverlays()) if (o instanceof Polyline) lines.add((Polyline) o);
        return lines;
    }
}
