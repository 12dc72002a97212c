/*
 * Reports the screen's width and height in pixels.
 */
package com.game.usdk.xutils.tools.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenUtil {
    private final DisplayMetrics metrics;

    private ScreenUtil(Activity activity) {
        // Taken from the activity's resources; getInstance makes a new instance on each call.
        metrics = activity.getResources().getDisplayMetrics();
    }

    public static ScreenUtil getInstance(Activity activity) {
        return new ScreenUtil(activity);
    }

    public int getPxWidth() {
        return metrics.widthPixels;
    }

    public int getPxHeight() {
        return metrics.heightPixels;
    }
}
