// Stand-in for XXPermissions (com.hjq.permissions, not served by any registry): a small working replacement, see README.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    /** All asked permissions are granted (all is then true). */
    void onGranted(List<String> permissions, boolean all);

    /** Some were refused; never is true when the system will not ask for them again. */
    void onDenied(List<String> permissions, boolean never);
}
