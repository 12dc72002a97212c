package com.ld.sdk.account.api;

import org.json.JSONObject;

/**
 * Result of an account server call: the server's code (0 is success, a connection failure is -1),
 * its message and its answer, an empty object where it gave none.
 */
public interface ApiCallback {
    /**
     * Through SendRequestListener, data is never null and a missing code arrives as -1.
     */
    void callback(int code, String msg, JSONObject data);
}
