/*
 * Makes one random UUID per app install and keeps it in the db_usdk_game preferences.
 */
package com.game.usdk.xutils.tools.utils;

import android.content.Context;

import java.util.UUID;

/**
 * The id this app made for the device on its first run, then kept.
 */
public class DeviceUUIDFactory {
    private static DeviceUUIDFactory instance;
    private final Context context;

    private DeviceUUIDFactory(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DeviceUUIDFactory getInstance(Context context) {
        // Replaced whenever a different application context arrives, so the instance always reads
        // from the context it was last given.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DeviceUUIDFactory(context);
        }
        return instance;
    }

    /**
     * Synchronized, so two first calls on this instance cannot each create and store a different
     * id.
     */
    public synchronized String getDeviceUUID() {
        String uuid = DBUtil.getString(context, "db_usdk_game", "key_device_uuid");
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            DBUtil.putString(context, "db_usdk_game", "key_device_uuid", uuid);
        }
        return uuid;
    }
}
