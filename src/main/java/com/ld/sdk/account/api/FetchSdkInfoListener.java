/*
 * Adds nothing to SendRequestListener; answers are handled exactly as there.
 */
package com.ld.sdk.account.api;

class FetchSdkInfoListener extends SendRequestListener {
    FetchSdkInfoListener(ApiClient client, ApiCallback callback) {
        super(client, callback);
    }
}
