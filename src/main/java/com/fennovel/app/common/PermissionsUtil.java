/*
 * Requests at runtime the manifest permissions not yet granted, reading the list from the app's
 * own package info.
 */
package com.fennovel.app.common;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class PermissionsUtil {
    /** 申请清单中尚未授予的权限，存储权限除外 */
    public static void checkAndRequestPermissions(Activity activity) {
        List<String> missing = new ArrayList<>();
        try {
            for (String permission : activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions) {
                if (!permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the list stays empty and nothing is requested.
            LogUtil.e("PermissionsUtil", e.toString());
        }
        if (!missing.isEmpty()) {
            // Request code 10 comes back in the activity's onRequestPermissionsResult; no request
            // is made when everything is already granted.
            activity.requestPermissions(missing.toArray(new String[0]), 10);
        }
    }
}
