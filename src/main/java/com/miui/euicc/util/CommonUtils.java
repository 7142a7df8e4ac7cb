/*
 * Groups app-wide helpers: a local broadcast that asks open activities to finish, a click debounce
 * with shared static state, a package-installed check, and launchers for the main, profile-list
 * and Google transfer screens. The profile-list launchers pick the V2 activity when the
 * application reports eSIM support, and they reuse the caller's Intent, setting its target class
 * in place.
 */
package com.miui.euicc.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.miui.euicc.LpaApplication;
import com.miui.euicc.ui.main.MainActivity;
import com.miui.euicc.ui.main.ProfileListActivity;
import com.miui.euicc.ui.main.v2.ProfileListV2Activity;

import broadcast.LocalBroadcast;

public abstract class CommonUtils {
    /**
     * Elapsed-realtime timestamp of the last click accepted by isFastDoubleClick, shared by all
     * callers.
     */
    private static long lastClickTime;

    public static void closeAllActivities(Context context) {
        sendActivityFinishBroadcast(context, 0);
    }

    public static void sendActivityFinishBroadcast(Context context, int action) {
        Intent intent = new Intent("com.miui.euicc.intent.action.ACTIVITY_FINISH");
        // Receivers can read suw_action to tell why they are asked to finish; closeAllActivities
        // sends 0.
        intent.putExtra("suw_action", action);
        LocalBroadcast.getInstance(context).sendBroadcast(intent);
        LogUtil.debug("Euicc-CommonUtils", "closeAllActivity");
    }

    public static boolean isFastDoubleClick() {
        long currentTime = SystemClock.elapsedRealtime();
        long timeInterval = currentTime - lastClickTime;
        // Example: a click is accepted at 1000 ms and the next comes at 1500, an interval of 500,
        // so it is rejected and lastClickTime is not updated; a click at 1900 is then measured
        // from 1000 (900) and accepted. An interval of 0 is also accepted.
        if (0 < timeInterval && timeInterval < 800) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    public static boolean isPackageInstalled(Context context, String packagename) {
        if (TextUtils.isEmpty(packagename)) {
            LogUtil.debug("Euicc-CommonUtils", packagename + "is UnInstalled");
            return false;
        }
        try {
            // Only whether this throws matters; an unknown package raises NameNotFoundException,
            // which the catch turns into false.
            context.getPackageManager().getPackageInfo(packagename, 0);
        } catch (Exception e) {
            return false;
        }
        LogUtil.debug("Euicc-CommonUtils", packagename + "is Installed");
        return true;
    }

    public static void startGoogleLpaTransfer(Context context) {
        try {
            Intent intent = new Intent();
            // NEW_TASK lets this start from a non-Activity context; if no activity handles the
            // action, the exception is caught and logged instead of crashing.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("android.service.euicc.action.TRANSFER_EMBEDDED_SUBSCRIPTIONS");
            intent.putExtra("transfer_from_setting_roaming_supported", true);
            context.startActivity(intent);
            LogUtil.debug("Euicc-CommonUtils", "startGoogleLpaTransferActivity");
        } catch (Exception e) {
            LogUtil.error("Euicc-CommonUtils", "startGoogleLpaTransferActivity-Exception:" + e.getMessage());
        }
    }

    public static void startMainActivity(Context context, Intent intent) {
        if (null == intent) {
            intent = new Intent();
        }
        intent.setClass(context, MainActivity.class);
        context.startActivity(intent);
    }

    public static void startProfileListActivity(Context context, Intent intent) {
        if (null == intent) {
            intent = new Intent();
        }
        intent.setClass(context, LpaApplication.getInstance().isEsimSupported()
                ? ProfileListV2Activity.class : ProfileListActivity.class);
        context.startActivity(intent);
    }

    public static void startProfileListActivityForResult(Activity activity, Intent intent, int requestCode) {
        if (null == intent) {
            intent = new Intent();
        }
        // startActivityForResult rejects an intent carrying FORWARD_RESULT, so a flag copied from
        // an incoming intent is cleared first.
        intent.removeFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        intent.setClass(activity, LpaApplication.getInstance().isEsimSupported()
                ? ProfileListV2Activity.class : ProfileListActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }
}
