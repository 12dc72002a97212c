/*
 * Turns each HttpClient outcome into exactly one ApiCallback call; a body that is not JSON goes
 * through onFailure, so the caller sees code -1 just as for a lost connection. The public
 * constructor leaves client null.
 */
package com.ld.sdk.account.api;

import com.ld.sdk.account.utils.Logger;
import com.ld.sdk.common.http.HttpClient;

import org.json.JSONObject;

/**
 * Hands the server's answer ({"code":..,"msg":..,"data":{..}}) or a failure to the ApiCallback.
 */
public class SendRequestListener implements HttpClient.Listener {
    final ApiClient client;
    final ApiCallback callback;

    SendRequestListener(ApiClient client, ApiCallback callback) {
        this.client = client;
        this.callback = callback;
    }

    // For the SDK's other servers, which answer in the same form
    public SendRequestListener(ApiCallback callback) {
        this(null, callback);
    }

    @Override
    public void onSuccess(String body) {
        JSONObject answer;
        try {
            answer = new JSONObject(body);
        } catch (Exception e) {
            onFailure("bad answer: " + body);
            return;
        }
        JSONObject data = answer.optJSONObject("data");
        // A missing code reads as -1 and a missing msg as empty text, e.g. {"code":0} gives (0,
        // "", {}).
        this.callback.callback(answer.optInt("code", -1), answer.optString("msg"), data == null ? new JSONObject() : data);
    }

    @Override
    public void onFailure(String error) {
        Logger.d("ApiClient", "request failed: " + error);
        this.callback.callback(-1, error, new JSONObject());
    }
}
