package com.game.usdk.model;

import org.json.JSONObject;

/**
 * The game's user, as the SDK's server verified it; empty before login.
 */
public class GameUUser {
    /**
     * Final, so a new login makes a new user instead of changing this one.
     */
    private final String uid;
    private final String puid;
    private final String token;

    public GameUUser() {
        this(new JSONObject());
    }

    public GameUUser(JSONObject json) {
        // optString gives empty text for a missing key, so an empty user has "" in all three
        // fields.
        uid = json.optString("uid");
        puid = json.optString("puid");
        token = json.optString("token");
    }

    public String getUid() {
        return uid;
    }

    public String getPuid() {
        return puid;
    }

    public String getToken() {
        return token;
    }
}
