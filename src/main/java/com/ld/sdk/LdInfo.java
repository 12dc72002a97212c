/*
 * The game's registration values that init passes to ApiClient.
 */
package com.ld.sdk;

public class LdInfo {
    public String gameId;
    public String channel;
    public String sunChannel;
    public String appSecret;
}
