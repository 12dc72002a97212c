package com.ld.sdk;

import com.ld.sdk.account.entry.info.GameInfo;

/**
 * A role entering the game: the role fields that ApiClient uploads, and the platform user's uid.
 */
public class LdGameInfo extends GameInfo {
    /**
     * Sent apart from the role fields, as the first argument to uploadRoleInfo.
     */
    public String uid;
}
