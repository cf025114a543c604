/*
 * Callback for a permission request: agree when every permission is granted, disagree otherwise.
 */
package com.rallevel.yzy.utils;

/**
 * 权限申请结果
 */
public interface PermissionCallback {
    void agree();

    void disagree();
}
