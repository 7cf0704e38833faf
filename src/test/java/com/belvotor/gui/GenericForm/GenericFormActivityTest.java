package com.belvotor.gui.GenericForm;

import static com.belvotor.testsupport.Screens.pickDay;
import static com.belvotor.testsupport.Screens.popup;
import static com.belvotor.testsupport.Screens.row;
import static com.belvotor.testsupport.Screens.rows;
import static com.belvotor.testsupport.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvotor.R;
import com.belvotor.gui.GenericList.GenericListActivity;
import com.belvotor.gui.home.HomeActivity2;
import com.belvotor.mymodelsqlite.mymodel_broadcast;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_sqlite;
import com.belvotor.testsupport.AppHost;
import com.belvotor.testsupport.Screens;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The session form and the chassis form of a session, as built from SESSION_form and CHASSIS_form. */
@RunWith(RobolectricTestRunner.class)
public class GenericFormActivityTest {

    private AppHost host;
    private GenericListActivity sessions;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        Screens.openModule(host, host.loginAs("controleur", "ctrl2024"), "Sessions");
        sessions = host.waitFor(GenericListActivity.class);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The chassis list of the Rouen session. */
    private GenericListActivity chassisList() {
        tap(host, row(rows(host, sessions, 2), "Rouen"), "tb_session_open");
        Screens.openModule(host, host.waitFor(HomeActivity2.class), "Châssis");
        return host.waitFor(GenericListActivity.class);
    }

    /** The form once its fields are drawn. */
    private View form() {
        View root = host.waitFor(GenericFormActivity.class).getWindow().getDecorView();
        assertTrue(host.until(() -> root.findViewById(R.id.linearlayoutParent) != null && ((ViewGroup) root.findViewById(R.id.linearlayoutParent)).getChildCount() > 0));
        return root;
    }

    /** A new chassis form, opened from the Rouen session's chassis list. */
    private View newChassisForm() {
        rows(host, chassisList(), 2);
        host.tapButton("tb_chassis_add");
        return form();
    }

    private static String text(View root, String tag) {
        return ((TextView) root.findViewWithTag(tag)).getText().toString();
    }

    private static void type(View root, String tag, String text) {
        ((EditText) root.findViewWithTag(tag)).setText(text);
    }

    /** Taps the "+" (or "-") button of a plus/minus or autoincrement field, found by its view id (its pos). */
    private void press(View root, int pos, String sign) {
        ViewGroup bar = (ViewGroup) root.findViewById(pos).getParent().getParent();
        ViewGroup cell = (ViewGroup) bar.getChildAt(sign.equals("+") ? 2 : 1);
        cell.getChildAt(cell.getChildCount() - 1).performClick();
        host.step();
    }

    /** Opens a list field's picker and taps the row of this text. */
    private View pick(View root, String field, String choice) {
        root.findViewWithTag(field + "_type_value").performClick();
        host.step();
        View picker = popup(host);
        ListView list = picker.findViewById(R.id.listView);
        assertTrue(host.until(() -> Screens.position(list, choice) >= 0));
        list.performItemClick(row(list, choice), Screens.position(list, choice), 0);
        host.step();
        return picker;
    }

    private String pickDate(View root, String field, int day_of_month) throws Exception {
        root.findViewWithTag(field + "_frameclick").performClick();
        host.step();
        View calendar = popup(host);
        String day = pickDay(calendar, day_of_month);
        tap(host, calendar, "gcotPceM_ok");
        return day;
    }

    private JSONObject row_of(String table, String key, String value) {
        return mymodel_sqlite.get_tbl_sqlite(host.app, table, key, value, "", "");
    }

    @Test
    public void a_new_session_filled_with_text_picker_and_date_is_saved_and_opened() throws Exception {
        host.tapButton("tb_sessions_add");
        View root = form();
        assertEquals("[Retour, Session, Enregistrer, Enregistrer et ouvrir, [Nom], [Client], [Start], [End]]", AppHost.texts(host.current()).toString());

        type(root, "nom", "Port de Sète - Navire Azur");
        pick(root, "_id_clients", "Logistique Rhône");
        assertEquals("Logistique Rhône", text(root, "_id_clients_type_value"));
        String day = pickDate(root, "start", 15);
        assertTrue(host.until(() -> text(host.current().getWindow().getDecorView(), "start").startsWith(day.substring(8) + "-" + day.substring(5, 7) + "-" + day.substring(0, 4))));
        // a session is opened within its dates: the end is asked for
        host.tapButton("tb_session_form_open");
        assertEquals("Le champ « Fin » est obligatoire", ShadowToast.getTextOfLatestToast());
        assertNull(row_of("SESSION", "nom", "Port de Sète - Navire Azur"));
        pickDate(host.current().getWindow().getDecorView(), "end", 28);
        assertTrue(host.until(() -> !text(host.current().getWindow().getDecorView(), "end").isEmpty()));

        host.tapButton("tb_session_form_open");
        Activity home2 = host.waitFor(HomeActivity2.class);
        assertTrue(host.until(() -> AppHost.texts(home2).contains("Port de Sète - Navire Azur")));
        JSONObject saved = row_of("SESSION", "nom", "Port de Sète - Navire Azur");
        assertEquals(saved.getString("id"), mymodel_pref.get_my_value_string_preference(host.app, "id_selected_SESSION"));
        assertEquals("C02", saved.getString("_id_clients"));
        assertTrue(saved.getString("start").startsWith(day + " "));
        assertEquals("1", saved.getString("_id_login"));
        assertEquals("0", saved.getString("sended"));
        assertEquals("1", saved.getString("android"));
        assertEquals("i", row_of("TRASH", "id_object", saved.getString("id")).getString("operation"));
    }

    @Test
    public void a_new_chassis_is_refused_until_checked_then_keeps_each_widget_value() throws Exception {
        View root = newChassisForm();

        host.tapButton("tb_form_save");
        assertEquals("Le champ « N° de châssis » est obligatoire", ShadowToast.getTextOfLatestToast());
        type(root, "nochassis", "vf1rfb0009988776");
        host.tapButton("tb_form_save");
        AlertDialog length = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(AppHost.texts(length.getWindow().getDecorView()).contains("Le numéro de châssis doit compter 17 caractères"));
        ((ViewGroup) length.getWindow().getDecorView().findViewById(R.id.btn_zone)).getChildAt(0).performClick(); // Corriger
        assertNull(row_of("CHASSIS", "nochassis", "VF1RFB0009988776"));

        type(root, "nochassis", "vf1rfb00099887766");
        View picker = pick(root, "_id_marques", "Volkswagen");
        // the brand's models come next in the same popup
        ListView models = picker.findViewById(R.id.listView);
        assertTrue(host.until(() -> Screens.position(models, "Golf") == 0 && models.getAdapter().getCount() == 1));
        models.performItemClick(models.getAdapter().getView(0, null, models), 0, 0);
        host.step();
        press(root, 145, "+");
        press(root, 145, "+");
        press(root, 155, "+");
        type(root, "remarque", "Rayure porte avant");
        String day = pickDate(root, "datecontrole", 15);
        String shown = day.substring(8) + "-" + day.substring(5, 7) + "-" + day.substring(0, 4);
        assertTrue(host.until(() -> root.findViewWithTag("datecontrole") != null && text(root, "datecontrole").equals(shown)));
        // rebuilt, the form shows the equipment of the model picked
        assertTrue(AppHost.texts(root).toString().contains("VF1RFB00099887766, Volkswagen, Golf, Équipements, Toit ouvrant, 2, 1, 1, " + shown + ", Rayure porte avant"));

        host.tapButton("tb_form_save");
        JSONObject saved = row_of("CHASSIS", "nochassis", "VF1RFB00099887766");
        assertEquals("S001|MA02|MO02|VL|1|2|" + day + "|Rayure porte avant|0", saved.getString("_id_session") + "|" + saved.getString("_id_marques") + "|"
                + saved.getString("_id_modeles") + "|" + saved.getString("_id_marchandise") + "|" + saved.getString("file") + "|" + saved.getString("nb_cles") + "|"
                + saved.getString("datecontrole") + "|" + saved.getString("remarque") + "|" + saved.getString("sended"));

        // the form asks where to go; the next new chassis takes the next lane number
        AlertDialog where = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Navigation", shadowOf(where).getTitle().toString());
        shadowOf(where).clickOnItem(0); // Liste des châssis
        row(rows(host, host.waitFor(GenericListActivity.class), 3), "VF1RFB00099887766");
        host.tapButton("tb_chassis_add");
        assertEquals("2", ((TextView) form().findViewById(155)).getText().toString());
    }

    /** Taps a button of the yes/no popup of the form, whose message is this text. */
    private void answer(String message, int button) {
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(AppHost.texts(popup.getWindow().getDecorView()).contains(message));
        ((ViewGroup) popup.getWindow().getDecorView().findViewById(R.id.btn_zone)).getChildAt(button).performClick();
        host.step();
    }

    @Test
    public void back_asks_before_dropping_a_new_chassis_and_an_edited_chassis_keeps_its_equipment() throws Exception {
        GenericListActivity list = chassisList();
        rows(host, list, 2);
        host.tapButton("tb_chassis_add");
        type(form(), "nochassis", "vf1rfb00011122233");
        host.tapButton("tb_form_back");
        answer("Les modifications ne sont pas enregistrées", 1); // Quitter sans enregistrer
        list = host.waitFor(GenericListActivity.class);
        rows(host, list, 2);
        assertNull(row_of("CHASSIS", "nochassis", "VF1RFB00011122233"));

        tap(host, row(rows(host, list, 2), "VF1RFB00012345678"), "tb_chassis_edit");
        View root = form();
        assertEquals("Clio", text(root, "_id_modeles_type_value"));
        // a save right after a list pick (the brand, then its model) is still the form's
        ListView models = pick(root, "_id_marques", "Renault").findViewById(R.id.listView);
        assertTrue(host.until(() -> Screens.position(models, "Mégane") >= 0));
        models.performItemClick(row(models, "Clio"), Screens.position(models, "Clio"), 0);
        host.step();
        // the equipment of the chassis' model
        assertEquals("Roue de secours", ((CheckBox) root.findViewWithTag("equipements_EQ02")).getText().toString());
        root.findViewWithTag("equipements_EQ02").performClick();
        host.tapButton("tb_form_save");
        assertEquals("[\"EQ02\"]", row_of("CHASSIS", "id", "CH001").getString("equipements"));
        // leaving, the form compares with the copy it kept before the save (sended then 1, now 0) and asks
        answer("Les modifications ne sont pas enregistrées", 1);
        tap(host, row(rows(host, host.waitFor(GenericListActivity.class), 2), "VF1RFB00012345678"), "tb_chassis_edit");
        assertTrue(((CheckBox) form().findViewWithTag("equipements_EQ02")).isChecked());
    }

    /** A scanner hands the code it read to the form as a compute_codebarre broadcast. */
    private void scan(String code) throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo()); // the device plays its beeps
        mymodel_broadcast.send_broadcast_obj(host.app, new JSONObject().put("broadcast_name", "generic_act").put("function_name", "compute_codebarre").put("no_chassis", code));
        host.step();
    }

    @Test
    public void a_scanned_vin_fills_a_new_chassis_or_opens_the_known_one() throws Exception {
        View root = newChassisForm();

        scan(" vf1rfb00055544433\n");
        assertEquals("VF1RFB00055544433", text(root, "nochassis"));

        scan("WVWZZZ1KZ8W123456");
        assertTrue(host.until(() -> text(host.current().getWindow().getDecorView(), "emplacement").equals("A13")));
        assertEquals("WVWZZZ1KZ8W123456", text(host.current().getWindow().getDecorView(), "nochassis"));
        assertEquals("CH002", mymodel_pref.get_my_value_string_preference(host.app, "id_selected_CHASSIS"));
    }

    /** Scanning a chassis the session already holds records the scan on that chassis. */
    @Test
    public void a_rescanned_known_vin_records_its_scan_on_the_chassis() throws Exception {
        newChassisForm();
        assertEquals("0", row_of("CHASSIS", "id", "CH002").getString("_is_scan"));

        scan("WVWZZZ1KZ8W123456");
        assertTrue(host.until(() -> "CH002".equals(mymodel_pref.get_my_value_string_preference(host.app, "id_selected_CHASSIS"))));
        assertNotEquals("0", row_of("CHASSIS", "id", "CH002").getString("_is_scan"));
    }

    @Test
    public void plus_and_minus_count_from_the_number_typed_in_the_field() throws Exception {
        View root = newChassisForm();

        ((EditText) root.findViewById(145)).setText("5"); // Nombre de clés (minus_plus)
        press(root, 145, "+");
        assertEquals("6", ((TextView) root.findViewById(145)).getText().toString());
        ((EditText) root.findViewById(155)).setText("7"); // File (num_save)
        press(root, 155, "-");
        assertEquals("6", ((TextView) root.findViewById(155)).getText().toString());
    }
}
