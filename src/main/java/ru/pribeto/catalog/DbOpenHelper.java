/*
 * Opens the app's SQLite database through one shared helper and hands table creation and schema
 * upgrades to DB.
 */
package ru.pribeto.catalog;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ru.pribeto.catalog.utils.MLog;

public class DbOpenHelper extends SQLiteOpenHelper {

    private static DbOpenHelper instance;

    public static DbOpenHelper getInstance(final Context context)
    {
        // The first call creates the helper with the given context; later calls return the same
        // instance and ignore their argument.
        if (instance == null)
        {
            instance = new DbOpenHelper(context);
        }
        return instance;
    }

    Context mCtx;

    public DbOpenHelper(Context context) {
        // Schema version 15; raising it makes SQLiteOpenHelper call onUpgrade with the old and new
        // numbers on the next open.
        super(context, "catalog.sqlite", null, 15);
        mCtx = context;
    }


    public void onCreate(SQLiteDatabase db) {
        MLog.d(Config.LOG_TAG, "DbOpenHelper: Create DB");
        DB.create_tables(db);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        MLog.d(Config.LOG_TAG, "DbOpenHelper: Upgrade DB");
        // Receives both versions, so DB can apply every step between them.
        DB.update_tables(db, oldVersion, newVersion);

    }
}
