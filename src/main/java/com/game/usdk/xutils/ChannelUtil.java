package com.game.usdk.xutils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ChannelUtil {
    // The package's channel, from the manifest's meta-data "channel"; empty where it has none
    public static String getChannel(Context context) {
        // Any failure, such as a package that cannot be found, gives empty text rather than an
        // exception.
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? "" : info.metaData.getString("channel", "");
        } catch (Exception e) {
            return "";
        }
    }
}
