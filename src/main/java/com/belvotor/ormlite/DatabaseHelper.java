package com.belvotor.ormlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;

/**
 * ORMLite helper over the app database, obtained through OpenHelperManager.getHelper. The app has
 * no ORMLite tables: every table is created at run time from its <table>_form.json
 * (mymodel_tool.check_table_sqlite), so opening, upgrading or downgrading the file must leave
 * those tables alone.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    public static String TAG = "DatabaseHelper";

    /** Set by mymodel_sqlite.GetDb before the first getHelper; read when the helper is built. */
    public static String DATABASE_NAME = "mydb.db";

    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        Log.d(TAG, "DatabaseHelper " + DATABASE_NAME + " version " + DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // Nothing to create here: tables come from the forms received at sync time.
        Log.d(TAG, "onCreate " + database.getPath());
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // The tables and their columns are checked against the forms by mymodel_tool.
        Log.d(TAG, "onUpgrade " + oldVersion + " -> " + newVersion + ", tables gardées");
    }

    /**
     * A restored backup (mymodel_db.import_db) may carry a higher user_version. The default
     * behaviour would throw and make the database unusable, so the file is kept as it is.
     */
    @Override
    public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.d(TAG, "onDowngrade " + oldVersion + " -> " + newVersion + ", tables gardées");
    }
}
