package com.belvotor.testsupport;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belvotor.app.MainApp;
import com.belvotor.gui.logout.LogoutActivity;
import com.belvotor.mymodelsqlite.mymodel_cache;
import com.belvotor.mymodelsqlite.mymodel_file;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_sqlite;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test data put in place through the app's own helpers. */
public final class TestApp {

    /** The app keeps its database handle and query caches in static fields, which outlive a test. */
    public static Context reset() {
        mymodel_sqlite.CloseDb();
        OpenHelperManager.setHelper(null);
        mymodel_cache.ClearCacheFull();
        MainApp.result_recursive_json = new JSONObject();
        return RuntimeEnvironment.getApplication();
    }

    public static void sql(Context c, String... statements) {
        for (String s : statements) {
            assertTrue(s, mymodel_json.BooleanIsInObj(mymodel_sqlite.sqlite_exec_raw(c, s), "success"));
        }
    }

    /** config/smartphone_data.json holding these page nodes. */
    public static void pages(Context c, String... nodes) {
        mymodel_file.writeToFile(c, "[{attr:{id:'root'},children:[" + String.join(",", nodes) + "]}]", "smartphone_data.json");
    }

    /** A page node whose template t is tpl (a JSON object). */
    public static String page(String id, String t, String tpl) {
        return "{attr:{id:'" + id + "'},data:{t:'" + t + "',title_fr:'" + id + "'},tpl:{" + t + ":" + tpl + "}}";
    }

    /** LogoutActivity started and resumed on page id_page. */
    public static LogoutActivity logout(Context c, String id_page) {
        mymodel_pref.put_my_value_string_preference(c, "id_page", id_page);
        return Robolectric.buildActivity(LogoutActivity.class).setup().get();
    }
}
