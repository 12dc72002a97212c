/*
 * Reads and writes text values in private SharedPreferences files; a key that was never written
 * reads as empty text.
 */
package com.game.usdk.xutils.tools.utils;

import android.content.Context;

/**
 * Small key-value stores, each in its own preferences file.
 */
public class DBUtil {
    public static String getString(Context context, String db, String key) {
        return context.getSharedPreferences(db, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void putString(Context context, String db, String key, String value) {
        // commit writes synchronously, so the value is on disk when putString returns.
        context.getSharedPreferences(db, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
