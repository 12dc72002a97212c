/*
 * Reads this app's version code and version name from the package manager.
 */
package com.game.usdk.xutils.tools.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

public class LocalUtil {
    public static String getPackageVersion(Context context) {
        PackageInfo info = packageInfo(context);
        // Empty text when the package info cannot be read; otherwise, for example, versionCode 42
        // gives "42".
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    public static String getPackageVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        // A package without a version name also gives empty text rather than null.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
