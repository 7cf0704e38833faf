package com.belvotor.gui.loginSqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;
import android.widget.TextView;

import com.belvotor.R;
import com.belvotor.gui.home.HomeActivity;
import com.belvotor.gui.sync_sqlite.SyncSqliteActivity;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_sqlite;
import com.belvotor.testsupport.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginSqliteActivityTest {

    private AppHost host;
    private Activity login;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        host.launch();
        login = host.waitFor(LoginSqliteActivity.class);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private void submit(String user, String pwd) {
        AppHost.type(login, R.id.Login, user);
        AppHost.type(login, R.id.Pwd, pwd);
        login.findViewById(R.id.ButtonSendFeedback).performClick();
    }

    @Test
    public void empty_fields_show_the_help_and_send_nothing() {
        int requests = host.server.requests.size();
        submit("", "");
        host.step();

        assertEquals(login.getString(R.string.enter_login_pwd), ((TextView) login.findViewById(R.id.Textnotif)).getText().toString());
        assertEquals(requests, host.server.requests.size());
        assertTrue(host.current() == login);
    }

    @Test
    public void wrong_password_is_refused_and_the_screen_stays() {
        submit("controleur", "faux");

        assertTrue(host.until(() -> "Mauvais identifiant ou mot de passe".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(host.current() == login);
        assertEquals("", mymodel_pref.get_my_value_string_preference(host.app, "id_login"));
    }

    @Test
    public void good_login_registers_the_device_syncs_and_opens_home_then_a_new_launch_goes_straight_home() {
        submit("controleur", "ctrl2024");

        host.waitFor(SyncSqliteActivity.class);
        Activity home = host.waitFor(HomeActivity.class);
        assertEquals("1", mymodel_pref.get_my_value_string_preference(host.app, "id_login"));
        assertFalse(mymodel_pref.get_my_value_string_preference(host.app, "id_hardware").equals(""));
        assertEquals("Martin", mymodel_sqlite.get_tbl_sqlite(host.app, "LOGIN", "id", "1", "", "").optString("nom"));
        // the second sync brought the tables of a logged-in user
        assertEquals(3, mymodel_sqlite.get_tbl_liste_sqlite_json(host.app, "SESSION", "", "", "", "", "").length());
        GridView grid = home.findViewById(R.id.gridview);
        assertTrue(host.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4));

        home.finish();
        host.step();
        host.launch();
        host.waitFor(HomeActivity.class);
    }
}
