package com.xh.libcommon.tools.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Saved accounts, one row per login name; the account used last comes first.
 */
public class SdkUserTable {

    static final String TABLE = "sdk_user";
    static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE
            + " (login_name TEXT PRIMARY KEY, password TEXT, phone TEXT, token TEXT)";

    private static final SdkUserTable instance = new SdkUserTable();

    /** The database itself is the one DatabaseUtils.initHelper opened. */
    public static SdkUserTable getInstance(Context context) {
        return instance;
    }

    /** An ArrayList, newest first. */
    public List<SdkUser> getAllSDKUsers() {
        ArrayList<SdkUser> users = new ArrayList<>();
        // REPLACE gives a re-saved row a new rowid, so rowid order is the order of last use
        try (Cursor cursor = DatabaseUtils.getDatabase().query(TABLE,
                new String[]{"login_name", "password", "phone", "token"}, null, null, null, null, "rowid DESC")) {
            while (cursor.moveToNext()) {
                SdkUser user = new SdkUser();
                user.loginName = cursor.getString(0);
                user.password = cursor.getString(1);
                user.phone = cursor.getString(2);
                user.token = cursor.getString(3);
                users.add(user);
            }
        }
        return users;
    }

    /** Saves the user, replacing the row of the same login name. */
    public void update(SdkUser user) {
        ContentValues values = new ContentValues();
        values.put("login_name", user.loginName);
        values.put("password", user.password);
        values.put("phone", user.phone);
        values.put("token", user.token);
        DatabaseUtils.getDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void removeSdkUserByloginName(String loginName) {
        DatabaseUtils.getDatabase().delete(TABLE, "login_name = ?", new String[]{loginName});
    }
}
