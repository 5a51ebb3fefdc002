/*
 * Hands out two cached LiteOrm handles: "main.db", shared by everyone, and a database named after
 * the logged-in user id from AppPrefs. The user database is reopened when that id changes and is
 * null while nobody is logged in.
 */
package com.lanmerex.wosbblibrary.app.db;

import android.content.Context;
import android.text.TextUtils;

import com.litesuits.orm.LiteOrm;

public class DbManager {
    private static LiteOrm defaultOrm;
    private static LiteOrm userOrm;

    public static LiteOrm getDefaultDb(Context context) {
        if (defaultOrm==null) {
            defaultOrm = LiteOrm.newSingleInstance(context.getApplicationContext(),"main.db");
        }

        return defaultOrm;
    }

    public static LiteOrm getUserDb(Context context) {
        String userId = AppPrefs.getInstance(context).getUserId();
        if (TextUtils.isEmpty(userId)) {
            return null;
        }

        if (userOrm==null || !userOrm.getDataBaseConfig().dbName.equals(userId+".db")) {
            userOrm = LiteOrm.newSingleInstance(context.getApplicationContext(),userId+".db");
        }

        return userOrm;
    }
}
