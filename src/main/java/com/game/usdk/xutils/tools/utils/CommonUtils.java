/*
 * Collects device and app facts for the SDK's requests, each through a thin call to another helper
 * or to Android's Build.
 */
package com.game.usdk.xutils.tools.utils;

import android.content.Context;
import android.os.Build;

import com.ld.sdk.account.api.DeviceInfo;
import com.ld.sdk.account.utils.Md5Util;

public class CommonUtils {
    // The device's one id across the SDK's requests
    public static String getUnionDeviceId(Context context) {
        // Stored on first use, so the same id comes back on every later run until the app's data
        // is cleared.
        return DeviceUUIDFactory.getInstance(context).getDeviceUUID();
    }

    public static String getOSVersion() {
        // The Android release name as text, not the API level number.
        return Build.VERSION.RELEASE;
    }

    public static String getVersionName(Context context) {
        return LocalUtil.getPackageVersionName(context);
    }

    public static String getAndroidID(Context context) {
        return DeviceInfo.getAndroidId(context);
    }

    public static String getMd5EncryptionStr(String text) {
        return Md5Util.md5(text);
    }

    public static String getDeviceId(Context context) {
        return DeviceInfo.getImei(context);
    }
}
