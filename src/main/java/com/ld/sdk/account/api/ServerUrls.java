/*
 * Returns the fixed base address of each SDK server from one shared instance; nothing is
 * configured or stored, so every call gives the same text.
 */
package com.ld.sdk.account.api;

public class ServerUrls {
    private static final ServerUrls instance = new ServerUrls();

    public static ServerUrls getInstance() {
        return instance;
    }

    public String getApiUrl() {
        return "http://api.sdkhost.example/api";
    }

    public String getPayUrl() {
        return "http://pay.sdkhost.example/pay";
    }

    public String getReserveUrl() {
        return "http://reserve.sdkhost.example/reserve";
    }

    public String getProfileUrl() {
        return "http://profile.sdkhost.example/profile";
    }

    public String getReportUrl() {
        return "http://report.sdkhost.example/report";
    }
}
