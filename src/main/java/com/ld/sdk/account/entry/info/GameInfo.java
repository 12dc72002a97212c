/*
 * Plain mutable holder of one game role's server, identity, level, money and party.
 */
package com.ld.sdk.account.entry.info;

public class GameInfo {
    public String serverId;
    public String serverName;
    public String roleId;
    public String roleName;
    public String roleType;
    public String level;
    public String money;
    public String partyName;
}
