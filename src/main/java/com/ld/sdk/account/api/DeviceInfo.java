/*
 * Gathers device identifiers and build values through static methods that share no state. Calls
 * that need a system service, a setting or the wlan0 interface run in a try block, so a missing
 * permission, service or interface yields empty text, and text() turns null into empty text; no
 * String method here returns null. getOpenId builds on getAndroidId.
 */
package com.ld.sdk.account.api;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.ld.sdk.account.utils.Md5Util;

import java.net.NetworkInterface;

/**
 * Device values sent with account requests; a value that the device lacks or does not grant is
 * empty text.
 */
public class DeviceInfo {

    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId throws without phone-state permission, and that lands in the catch.
            return text(tm.getDeviceId());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAndroidMac(Context context) {
        try {
            // getByName returns null when there is no wlan0, and the address itself may be null;
            // either way the catch returns empty text.
            byte[] mac = NetworkInterface.getByName("wlan0").getHardwareAddress();
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                // Bytes print as unsigned two-digit hex joined by colons, e.g. {0x02, (byte) 0xAB}
                // gives "02:ab".
                sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        try {
            return text(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isEmulator(Context context) {
        // Any one of the four build markers is enough to report an emulator.
        return Build.FINGERPRINT.startsWith("generic") || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu") || Build.MODEL.contains("Emulator");
    }

    public static String getBrand() {
        return text(Build.BRAND);
    }

    public static String getModel() {
        return text(Build.MODEL);
    }

    public static String getWifiMac(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return text(wm.getConnectionInfo().getMacAddress());
        } catch (Exception e) {
            return "";
        }
    }

    // The account server's id of this device: the android id, hashed
    public static String getOpenId(Context context) {
        String androidId = getAndroidId(context);
        // An absent android id gives empty text rather than a hash.
        return androidId.isEmpty() ? "" : Md5Util.md5(androidId);
    }

    public static String getEmulatorVersion() {
        return text(Build.DISPLAY);
    }

    public static String getOsVersion() {
        return text(Build.VERSION.RELEASE);
    }

    public static String getEmulatorIndex(Context context) {
        try {
            return text(Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME));
        } catch (Exception e) {
            return "";
        }
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }
}
