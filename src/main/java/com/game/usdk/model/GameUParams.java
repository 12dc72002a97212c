package com.game.usdk.model;

import java.util.HashMap;

/**
 * The game's settings for init, by name (APPID, SQGAMEID, PID, and the platform's own: island,
 * GAMEID, CHANNEL, SUNCHANNEL, APPSECRET).
 */
public class GameUParams extends HashMap<String, Object> {

    /**
     * Empty text for a missing or null value; other types go through String.valueOf.
     */
    public String getString(String key) {
        Object value = get(key);
        return value == null ? "" : String.valueOf(value);
    }

    // 0 where the setting is missing or not a number
    public int getInt(String key) {
        try {
            // Trimmed first, so " 12 " parses as 12.
            return Integer.parseInt(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
