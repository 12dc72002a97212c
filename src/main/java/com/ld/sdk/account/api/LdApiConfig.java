/*
 * Constant strings; ApiClient sends VERSION_CODE as sv and versioncode.
 */
package com.ld.sdk.account.api;

public class LdApiConfig {
    public static final String QQ = "QQ群：123456789";
    public static final String VERSION_CODE = "2350";
    public static final String VERSION_NAME = "当前版本: V2.3.5";
}
