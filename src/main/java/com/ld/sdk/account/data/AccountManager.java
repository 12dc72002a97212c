/*
 * Writes the fields of a logged-in Session into the private preferences file PREFS through one
 * shared instance tied to the application context. timestamp and sign are not stored.
 */
package com.ld.sdk.account.data;

import android.content.Context;

import com.ld.sdk.account.entry.info.Session;

/**
 * The app's own record of the logged-in session, in its preferences.
 */
public class AccountManager {
    public static final String PREFS = "ld_account";
    private static AccountManager instance;
    private final Context context;

    private AccountManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AccountManager getInstance(Context context) {
        // A context from another application replaces the instance, so its stored context matches
        // the latest caller.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AccountManager(context);
        }
        return instance;
    }

    public void saveSession(Session session) {
        // commit writes before returning; a null field removes its key instead of storing a value.
        this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("username", session.userName)
                .putString("password", session.password)
                .putString("logininfo", session.loginInfo)
                .putInt("loginway", session.loginWay)
                .putString("uid", session.uid)
                .putString("token", session.token)
                .commit();
    }
}
