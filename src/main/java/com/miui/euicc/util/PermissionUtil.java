/*
 * Checks and requests the notification-posting runtime permission through ActivityCompat.
 * requestNotificationPermission asks only while the permission is not granted; the outcome arrives
 * in the activity's onRequestPermissionsResult with the given request code, and onPermissionResult
 * can re-issue the request with code 256.
 */
package com.miui.euicc.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

public class PermissionUtil {

    public static final int PERMISSION_REQ_CODE_NOTIFICATION = 256;
    public static final String NOTIFICATION_PERMISSION = "android.permission.POST_NOTIFICATIONS";

    private static PermissionUtil instance;

    private PermissionUtil() {

    }

    public static PermissionUtil getInstance() {
        if (instance == null) {
            synchronized (PermissionUtil.class) {
                if (instance == null) {
                    instance = new PermissionUtil();
                }
            }
        }
        return instance;
    }

    public int checkPermission(Context context, String permission) {
        // Returns PERMISSION_GRANTED or PERMISSION_DENIED for the calling app.
        return context.checkSelfPermission(permission);
    }

    public void requestNotificationPermission(Activity activity, int requestCode) {
        if (activity == null) {
            // A null activity fails fast with IllegalStateException instead of failing later at
            // the permission call.
            throw new IllegalStateException("Context is invalid!!");
        }
        if (checkPermission(activity, NOTIFICATION_PERMISSION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(activity, new String[]{NOTIFICATION_PERMISSION}, requestCode);
        }
    }

    public void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public void onPermissionResult(Context context, String permission) {
        if (NOTIFICATION_PERMISSION.equals(permission)) {
            // context must be an Activity, otherwise the cast throws ClassCastException; other
            // permission names are ignored.
            requestNotificationPermission((Activity) context, PERMISSION_REQ_CODE_NOTIFICATION);
        }
    }
}
