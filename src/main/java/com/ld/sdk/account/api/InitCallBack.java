/*
 * Receives the initialisation result as a code and description.
 */
package com.ld.sdk.account.api;

public interface InitCallBack {
    void callback(int code, String desc);
}
