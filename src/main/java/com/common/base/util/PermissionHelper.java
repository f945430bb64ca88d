/*
 * Requests the given runtime permissions through the support library as soon as an instance is
 * built. The constructor checks each permission and asks only for those not yet granted, all under
 * one request code. The activity then passes its onRequestPermissionsResult arguments to
 * handlePermissionResult, which accepts only that code. When every permission is already granted,
 * no request goes out and no result will arrive.
 */
package com.common.base.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * Asks once, when built, for the given permissions that are not yet granted, under one request
 * code. The activity forwards its permission results to handlePermissionResult.
 */
public class PermissionHelper {
    public final Activity activity;
    public final String[] permissions;
    public final int requestCode;

    public PermissionHelper(Activity activity, String[] permissions, int requestCode) {
        this.activity = activity;
        this.permissions = permissions;
        this.requestCode = requestCode;
        // Only the missing permissions are asked for. With camera already granted and microphone
        // not, the request holds just the microphone, and grantResults comes back with one entry.
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        }
    }

    /**
     * True when the result is this helper's request and every permission in it was granted.
     */
    public boolean handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // A result for another request code is not this helper's. An empty result array, which the
        // platform gives when the request was interrupted, also counts as not granted.
        if (requestCode != this.requestCode || grantResults.length == 0) {
            return false;
        }
        // One denied entry makes the whole answer false, even when the rest were granted.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
