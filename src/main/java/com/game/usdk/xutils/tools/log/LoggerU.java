/*
 * Writes info messages to the Android log under the tag GameUSDK.
 */
package com.game.usdk.xutils.tools.log;

import android.util.Log;

public class LoggerU {
    public static void i(String msg) {
        Log.i("GameUSDK", msg);
    }
}
