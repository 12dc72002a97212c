/*
 * Plain holder of a username, its login_info and login_way.
 */
package com.ld.sdk.account.entry.info;

public class PublicUserInfo {
    public String username;
    public String login_info;
    public int login_way;
}
