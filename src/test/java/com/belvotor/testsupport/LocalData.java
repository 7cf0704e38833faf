package com.belvotor.testsupport;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.provider.Settings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belvotor.app.MainApp;
import com.belvotor.mymodelsqlite.mymodel_cache;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_sqlite;
import com.belvotor.mymodelsqlite.mymodel_tool;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.lang.reflect.Field;
import java.net.ServerSocket;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** Data put in place through the app's own helpers, on a database the app opens afresh. */
public final class LocalData {

    /** The app keeps its database handles and query caches in static fields, which outlive a test. */
    public static Context reset() throws Exception {
        mymodel_sqlite.CloseDb();
        OpenHelperManager.setHelper(null);
        Field tool_helper = mymodel_tool.class.getDeclaredField("dbHelp");
        tool_helper.setAccessible(true);
        tool_helper.set(null, null);
        mymodel_cache.ClearCacheFull();
        // LocalBroadcastManager keeps the application of the previous test, whose receivers would read its preferences
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        MainApp.result_recursive_json = new JSONObject();
        Context c = RuntimeEnvironment.getApplication();
        // a phone always has the id and the battery state the app reads in its device info
        Settings.Secure.putString(c.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60708");
        c.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        return c;
    }

    public static void sql(Context c, String... statements) {
        for (String s : statements) {
            assertTrue(s, mymodel_json.BooleanIsInObj(mymodel_sqlite.sqlite_exec_raw(c, s), "success"));
        }
    }

    /** A port nothing listens on at the moment. */
    public static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }
}
