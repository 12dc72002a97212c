/*
 * Receives a payment result: code, uid, billno, timestamp and description.
 */
package com.ld.sdk.account.api;

public interface PayCallback {
    void callback(int code, String uid, String billno, String timestamp, String description);
}
