package com.ld.sdk.account.entry.info;

/**
 * A logged-in account: what the user gave and what the login answered.
 */
public class Session {
    public String userName;
    /**
     * saveSession writes this field into preferences as it is held here.
     */
    public String password;
    public String loginInfo;
    public int loginWay;
    public String uid;
    public String token;
    public String timestamp;
    public String sign;
}
