/*
 * Requests runtime permissions through XXPermissions and reduces the result to the two outcomes of
 * IPermissionCallback. A partial grant is reported as denial. A denial also shows a short toast,
 * and when the library reports the denial as permanent it opens the app's permission settings
 * page. The callback may be null, in which case only the toasts and the settings navigation
 * happen.
 */
package com.renvoza.onewayvideo.utils.permission;

import android.content.Context;
import android.widget.Toast;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.List;

/**
 * xxPermission
 * android权限动态申请框架
 */
public class PermissionUtil {

    public static void requestPermissions(Context context, IPermissionCallback permissionCallback, String... permissions) {
        XXPermissions.with(context)
                .permission(permissions)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // all is false when some but not every requested permission was granted,
                        // and the caller then gets onDenied.
                        if (all) {
                            if (permissionCallback != null) {
                                permissionCallback.onGrantedAll();
                            }
                        } else {
                            if (permissionCallback != null) {
                                permissionCallback.onDenied();
                            }
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // When the denial is permanent, the denied permissions are passed to the
                        // settings page so the user can grant them by hand; in both branches
                        // onDenied follows the toast.
                        if (never) {
                            toast(context, "请手动授予权限");
                            // 如果是被永久拒绝就跳转到应用权限系统设置页面
                            XXPermissions.startPermissionActivity(context, permissions);
                        } else {
                            toast(context, "获取权限失败");
                        }
                        if (permissionCallback != null) {
                            permissionCallback.onDenied();
                        }
                    }
                });
    }

    private static void toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

}
