/*
 * Holds the name of one permission in a single final field.
 */
package com.permission.model;

/**
 * 被拒绝且不再提示的权限
 */
public class PermissionInfo {

    public final String permissionName;

    public PermissionInfo(String permissionName) {
        this.permissionName = permissionName;
    }
}
