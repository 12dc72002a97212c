/*
 * Carries one role event from the game to reportData. It holds an int event type and the role's
 * zone, names, levels, spent coin and party, all as text. Each field has a plain getter and
 * setter.
 */
package com.game.usdk.model;

/**
 * A role event that the game reports: its data type (the platform takes 1002, 1003 and 1004) and
 * the role's fields.
 */
public class GameUGameData {
    /**
     * Zero until set; nothing in this class checks it against the types named above.
     */
    private int dataType;
    /**
     * Every text field starts as empty text rather than null, so a report built with only a few
     * setters has no null fields. The setters still store null if they are given it.
     */
    private String zoneId = "";
    private String zoneName = "";
    private String roleId = "";
    private String roleName = "";
    private String roleType = "";
    private String roleLevel = "";
    private String roleBronLevel = "";
    /**
     * Kept as text, so the caller chooses its format; nothing here parses or checks it as a
     * number.
     */
    private String consumeCoin = "";
    private String partyName = "";

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleType() {
        return roleType;
    }

    public void setRoleType(String roleType) {
        this.roleType = roleType;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRoleBronLevel() {
        return roleBronLevel;
    }

    public void setRoleBronLevel(String roleBronLevel) {
        this.roleBronLevel = roleBronLevel;
    }

    public String getConsumeCoin() {
        return consumeCoin;
    }

    public void setConsumeCoin(String consumeCoin) {
        this.consumeCoin = consumeCoin;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }
}
