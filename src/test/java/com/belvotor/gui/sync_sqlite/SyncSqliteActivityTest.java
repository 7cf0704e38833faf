package com.belvotor.gui.sync_sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import androidx.test.platform.app.InstrumentationRegistry;

import com.belvotor.gui.loginSqlite.LoginSqliteActivity;
import com.belvotor.mymodelsqlite.mymodel_file;
import com.belvotor.mymodelsqlite.mymodel_image;
import com.belvotor.mymodelsqlite.mymodel_sqlite;
import com.belvotor.testsupport.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SyncSqliteActivityTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Launch: the incoming sync fills SQLite and the config files, the download screen fetches the files, then login. */
    @Test
    public void launch_syncs_downloads_the_files_and_opens_login() {
        assertTrue(host.launch() instanceof SyncSqliteActivity);

        host.waitFor(LoginSqliteActivity.class);

        assertTrue(mymodel_file.LoadFile(host.app, "driver_data.json").contains("graphisme_smartphone"));
        assertTrue(mymodel_file.LoadFile(host.app, "smartphone_data.json").contains("uP9gPmKM"));
        assertTrue(mymodel_file.LoadFile(host.app, "LOGIN_form.json").contains("type_login"));
        assertEquals("gui.home.HomeActivity",
                mymodel_sqlite.get_tbl_sqlite(host.app, "smartphone_tpl", "id", "tpl_home", "", "").optString("package_name"));
        assertNotNull(mymodel_sqlite.get_tbl_sqlite(host.app, "TOOLBAR_CHILDREN", "id", "tb_login_help", "", ""));
        assertNotNull(mymodel_image.LoadGuiPicto(host.app, "splash_logo"));
    }

    /** The download screen, hidden before its files are all in, still opens login at the end. */
    @Test
    public void a_download_screen_hidden_before_the_end_still_opens_login() {
        host.launch();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(host.waitFor(SyncSqliteDLActivity.class));

        host.waitFor(LoginSqliteActivity.class);
    }

    /** The incoming sync tells its start and end in a notification, posted on a channel the phone knows (Android 8+ drops it otherwise). */
    @Test
    public void the_incoming_sync_notice_is_posted_on_an_existing_channel() {
        host.launch();
        host.waitFor(LoginSqliteActivity.class);

        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(0);
        assertTrue(shadowOf(n).getContentTitle().toString().contains("synchro entrante"));
        assertNotNull(n.getChannelId());
        assertNotNull(nm.getNotificationChannel(n.getChannelId()));
    }
}
