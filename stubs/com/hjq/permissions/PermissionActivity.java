// Stand-in for XXPermissions (com.hjq.permissions, not served by any registry): a small working replacement, see README.
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * A see-through screen that asks the system for the missing permissions and reports the answer:
 * onGranted(all, true) when every permission is granted, otherwise onDenied(refused, never).
 */
public class PermissionActivity extends Activity {
    private static final String EXTRA_ID = "permission_request_id";
    private static final String EXTRA_MISSING = "permission_missing";
    private static final int REQUEST_CODE = 1024;
    private static final SparseArray<Request> REQUESTS = new SparseArray<>();
    private static int sNextId;

    private static final class Request {
        final List<String> permissions;
        final OnPermissionCallback callback;

        Request(List<String> permissions, OnPermissionCallback callback) {
            this.permissions = permissions;
            this.callback = callback;
        }
    }

    static void ask(Context context, List<String> permissions, List<String> missing, OnPermissionCallback callback) {
        int id = ++sNextId;
        REQUESTS.put(id, new Request(new ArrayList<>(permissions), callback));
        Intent intent = new Intent(context, PermissionActivity.class)
                .putExtra(EXTRA_ID, id)
                .putExtra(EXTRA_MISSING, missing.toArray(new String[0]));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] missing = getIntent().getStringArrayExtra(EXTRA_MISSING);
        if (missing == null || REQUESTS.get(getIntent().getIntExtra(EXTRA_ID, 0)) == null) {
            finish();
            return;
        }
        requestPermissions(missing, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        int id = getIntent().getIntExtra(EXTRA_ID, 0);
        Request request = REQUESTS.get(id);
        REQUESTS.remove(id);
        finish();
        if (requestCode != REQUEST_CODE || request == null) {
            return;
        }
        List<String> denied = new ArrayList<>();
        boolean never = false;
        for (int i = 0; i < permissions.length; i++) {
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
                never |= !shouldShowRequestPermissionRationale(permissions[i]);
            }
        }
        if (denied.isEmpty() && permissions.length > 0) {
            request.callback.onGranted(request.permissions, true);
        } else {
            request.callback.onDenied(denied.isEmpty() ? request.permissions : denied, never);
        }
    }
}
