package com.permission;

import java.util.List;

/**
 * Stand-in for the XXPermissions library's result callback, written from its caller in this
 * project (DigitalFragment).
 */
public interface OnPermissionCallback {

    /**
     * Some or all of the permissions are granted; allGranted tells which.
     */
    void onGranted(List<String> permissions, boolean allGranted);

    /**
     * None of the permissions is granted; doNotAskAgain when the system will not ask again.
     */
    void onDenied(List<String> permissions, boolean doNotAskAgain);
}
