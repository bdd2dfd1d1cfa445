package com.xh.libcommon.tools.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the SDK's user database; a plugin calls initHelper from onApplicationCreate.
 */
public class DatabaseUtils {

    private static final int VERSION = 1;
    private static SQLiteOpenHelper helper;

    public static void initHelper(Context context, String dbName) {
        helper = new SQLiteOpenHelper(context.getApplicationContext(), dbName, null, VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL(SdkUserTable.CREATE_TABLE);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    static SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }
}
