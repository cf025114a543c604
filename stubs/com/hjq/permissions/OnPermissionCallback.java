// Stand-in for XXPermissions' com.hjq.permissions.OnPermissionCallback: the outcome of a request.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /** allGranted: every requested permission is granted (else only those listed are). */
    void onGranted(List<String> permissions, boolean allGranted);

    /** doNotAskAgain: the user chose not to be asked again for one of them. */
    default void onDenied(List<String> permissions, boolean doNotAskAgain) {
    }
}
