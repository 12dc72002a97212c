/*
 * Inherits all handling from SendRequestListener and only passes on its two arguments.
 */
package com.ld.sdk.account.api;

class SendRequestRetryListener extends SendRequestListener {
    SendRequestRetryListener(ApiClient client, ApiCallback callback) {
        super(client, callback);
    }
}
