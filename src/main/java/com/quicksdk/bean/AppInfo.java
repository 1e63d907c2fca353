/*
 * A mutable holder with no logic of its own: every field starts null and changes only through its
 * setter, so a reader sees whatever was last set.
 */
package com.quicksdk.bean;

/**
 * The app's id and key, the SDK settings, the init params from /user/init and the last reported
 * role.
 */
public class AppInfo {

    private String appId;

    private String appKey;

    private AppConfig config;

    /**
     * Null until setInitParams is called; the setter stores the given InitInfo reference itself,
     * so later changes to that object show through here.
     */
    private InitInfo initParams;

    /**
     * roleId has both a getter and a setter, while the role name, zone, level and VIP level fields
     * below have setters only in this class.
     */
    private String roleId;

    private String roleName;

    private String zoneId;

    private String zoneName;

    private String roleLevel;

    private String roleVipLevel;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public AppConfig getConfig() {
        return config;
    }

    public void setConfig(AppConfig config) {
        this.config = config;
    }

    public InitInfo getInitParams() {
        return initParams;
    }

    public void setInitParams(InitInfo initParams) {
        this.initParams = initParams;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleVipLevel(String roleVipLevel) {
        this.roleVipLevel = roleVipLevel;
    }
}
