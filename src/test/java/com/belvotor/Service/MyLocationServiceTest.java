package com.belvotor.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.widget.TextView;

import com.belvotor.R;
import com.belvotor.gui.gps.GPSWaitActivity;
import com.belvotor.mymodelsqlite.LocationListener_custom;
import com.belvotor.mymodelsqlite.mymodel_broadcast;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_sqlite;
import com.belvotor.testsupport.AppHost;
import com.belvotor.testsupport.LocalData;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.firebase.messaging.RemoteMessage;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** The GPS foreground service: START, the fixes the fused provider hands to its callback, STOP. */
@RunWith(RobolectricTestRunner.class)
public class MyLocationServiceTest {

    private Context c;
    private Application app;
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        c = LocalData.reset();
        app = (Application) c;
    }

    @After
    public void tearDown() {
        if (host != null) host.stop();
    }

    /** Logged in, in session S001: the login and session syncs gave the phone its trackergps table. */
    private void session() throws Exception {
        host = new AppHost();
        host.openSession("controleur", "ctrl2024", "Port de Rouen");
    }

    /** Each fix reaches the prefs and the session's track; the server's push for the outgoing sync of trackergps sends the points. */
    @Test
    public void each_fix_reaches_the_prefs_and_the_track_until_stop() throws Exception {
        session();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ServiceController<MyLocationService> sc = start();
        MyLocationService s = sc.get();
        assertNotNull(shadowOf(s).getLastForegroundNotification());

        s.onConnected(null); // Play services connected: the updates are requested
        fix(s, 43.2965, 5.3698, 2.5f);

        assertEquals("43.2965", pref("mylat"));
        assertEquals("5.3698", pref("mylng"));
        assertEquals("2.5", pref("myspeed"));
        assertEquals("0", pref("mynorth"));
        assertEquals("9.0", pref("myspeedkmh"));
        assertEquals("43.2965", point().getString("lat"));

        sc.withIntent(new Intent().setAction("STOP")).startCommand(0, 2);
        assertTrue(shadowOf(s).isStoppedBySelf());

        Robolectric.buildService(NotificationService.class).create().get().onMessageReceived(new RemoteMessage.Builder("belvotor@fcm.googleapis.com")
                .addData("function_name", "QueueSyncOutDataInitGCM").addData("select_table", "trackergps").build());
        assertTrue(host.until(() -> point().optString("sended").equals("1")));
        assertTrue(host.server.requests.toString().contains("/sync_put.php?current_enterprise=1&tbl_name=trackergps"));
    }

    /** From the tenth point on, a fix is kept only when it has moved since the last one. */
    @Test
    public void after_ten_points_only_a_fix_that_moved_is_recorded() throws Exception {
        session();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // ten points the phone recorded 40 s ago
        String before = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() - 40000));
        for (int i = 0; i < 10; i++) {
            LocalData.sql(c, "INSERT INTO trackergps (id,_id_session,lat,lng,updated_on) VALUES ('p" + i + "','S001','43.2965','5.3698','" + before + "')");
        }
        MyLocationService s = start().get();
        s.onConnected(null);

        fix(s, 43.2965, 5.3698, 0f);
        assertEquals(10, track());
        fix(s, 43.3000, 5.3698, 0f);
        assertEquals(11, track());
    }

    @Test
    public void without_the_location_permission_no_updates_start() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MyLocationService s = start().get();
        s.onConnected(null);

        assertNull(field(s, "googleApiClient"));
        assertNull(field(s, "mLocationCallback"));
    }

    /** A stopped service no longer announces the address that a lookup brings. */
    @Test
    public void a_destroyed_service_no_longer_announces_an_address() throws Exception {
        start().destroy();
        mymodel_broadcast.send_broadcast_obj(c, new JSONObject().put("broadcast_name", "location_service").put("result", new JSONObject().put("address", "Quai 3").toString()));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("", pref("last_instruction"));
    }

    /** The GPS wait screen shows each fix the listener hands it, and its distance from the one before. */
    @Test
    public void the_gps_wait_screen_shows_each_fix_and_the_distance_moved() {
        GPSWaitActivity wait = Robolectric.buildActivity(GPSWaitActivity.class).setup().get();
        LocationListener_custom listener = new LocationListener_custom("GPSWaitActivity", wait);
        listener.mContext = c;
        for (double lat : new double[] {43.2965, 43.2975}) {
            Location loc = new Location("gps");
            loc.setLatitude(lat);
            loc.setLongitude(5.3698);
            listener.myLocationListener.onLocationChanged(loc);
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("43.297500, 5.369800", ((TextView) wait.findViewById(R.id.gps_text)).getText().toString());
        assertEquals("Distance : 111.3 m", ((TextView) wait.findViewById(R.id.sheet_text)).getText().toString());
    }

    /** At boot the receiver schedules the polling job, which starts the service with START. */
    @Test
    public void boot_schedules_the_job_that_starts_the_service() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        JobScheduler js = c.getSystemService(JobScheduler.class);
        js.cancelAll();
        c.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        JobInfo job = js.getPendingJob(0);
        assertEquals(TestJobService.class.getName(), job.getService().getClassName());

        Robolectric.buildService(TestJobService.class).create().get().onStartJob(jobParameters());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MyLocationService.class.getName(), started.getComponent().getClassName());
        assertEquals("START", started.getAction());
    }

    private ServiceController<MyLocationService> start() {
        return Robolectric.buildService(MyLocationService.class, new Intent(c, MyLocationService.class).setAction("START")).create().startCommand(0, 1);
    }

    private void fix(MyLocationService s, double lat, double lng, float speed) throws Exception {
        Location loc = new Location("fused");
        loc.setLatitude(lat);
        loc.setLongitude(lng);
        loc.setSpeed(speed);
        ((LocationCallback) field(s, "mLocationCallback")).onLocationResult(LocationResult.create(Collections.singletonList(loc)));
    }

    private int track() {
        return mymodel_sqlite.get_tbl_liste_sqlite_json(c, "trackergps", "_id_session", "S001", "", "", "").length();
    }

    private JSONObject point() {
        return mymodel_sqlite.get_tbl_sqlite(c, "trackergps", "_id_session", "S001", "", "");
    }

    private String pref(String key) {
        return mymodel_pref.get_my_value_string_preference(c, key);
    }

    /** JobParameters has no public constructor: the one taking its fields, with neutral values, job id 0. */
    private static JobParameters jobParameters() throws Exception {
        Constructor<?> k = JobParameters.class.getDeclaredConstructors()[0];
        for (Constructor<?> other : JobParameters.class.getDeclaredConstructors()) {
            k = other.getParameterCount() > k.getParameterCount() ? other : k;
        }
        Object[] args = new Object[k.getParameterCount()];
        for (int i = 0; i < args.length; i++) {
            Class<?> t = k.getParameterTypes()[i];
            args[i] = t == int.class ? 0 : t == boolean.class ? false : null;
        }
        k.setAccessible(true);
        return (JobParameters) k.newInstance(args);
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = MyLocationService.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
