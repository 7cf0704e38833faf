package com.belvotor.gui.logout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.belvotor.R;
import com.belvotor.gui.home.HomeActivity;
import com.belvotor.gui.loginSqlite.LoginSqliteActivity;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.testsupport.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogoutActivityTest {

    private AppHost host;
    private Activity logout;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        host.loginAs("operateur", "oper2024");
        // Home's top-left button opens the logout page
        host.tapButton("tb_home_logout");
        logout = host.waitFor(LogoutActivity.class);
        assertEquals("Voulez-vous vous déconnecter ?", ((TextView) logout.findViewById(R.id.text_info)).getText().toString());
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void confirm_clears_the_preferences_and_returns_to_login() {
        logout.findViewById(R.id.btn_ok).performClick();

        host.waitFor(LoginSqliteActivity.class);
        assertEquals("", mymodel_pref.get_my_value_string_preference(host.app, "id_login"));
        assertEquals("", mymodel_pref.get_my_value_string_preference(host.app, "id_hardware"));
    }

    @Test
    public void cancel_goes_back_home() {
        logout.findViewById(R.id.btn_ko).performClick();

        host.waitFor(HomeActivity.class);
        assertEquals("2", mymodel_pref.get_my_value_string_preference(host.app, "id_login"));
        assertTrue(host.until(() -> AppHost.texts(host.current()).contains("Accueil - Paul")));
    }
}
