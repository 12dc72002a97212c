/*
 * Subclass with no behaviour of its own beyond SendRequestListener's.
 */
package com.ld.sdk.account.api;

class SendRequestToListener extends SendRequestListener {
    SendRequestToListener(ApiClient client, ApiCallback callback) {
        super(client, callback);
    }
}
