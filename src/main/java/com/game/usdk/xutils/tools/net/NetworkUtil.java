/*
 * Names the active network's type through ConnectivityManager.
 */
package com.game.usdk.xutils.tools.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
    // WIFI, MOBILE and so on; empty text without a network
    public static String getNetworkName(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // A null active network means no connection; an exception, such as a missing service,
            // also gives empty text.
            return info == null ? "" : info.getTypeName();
        } catch (Exception e) {
            return "";
        }
    }
}
