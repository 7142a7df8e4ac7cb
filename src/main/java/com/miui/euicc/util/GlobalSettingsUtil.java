/*
 * Checks the first six ICCID digits against two prefixes and, on a match, writes the given flag to
 * one Settings.Secure key through the application's content resolver; for other profiles the
 * setting is left untouched.
 */
package com.miui.euicc.util;

import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.miui.euicc.LpaApplication;
import com.miui.euicc.core.Profile;

/**
 * Usage: set the telephony notification flag for O2 profiles.
 */
public abstract class GlobalSettingsUtil {
    /**
     * O2 ICCID prefixes: 894922, 894921
     */
    public static Boolean isO2Profile(String iccid) {
        // Needs at least six characters: a null ICCID throws NullPointerException and a shorter
        // one throws StringIndexOutOfBoundsException. Example: "8949221..." matches, "8949231..."
        // does not.
        if ("894922".equals(iccid.substring(0, 6)) ||
                "894921".equals(iccid.substring(0, 6))) {
            Log.i("Euicc-GlobalSettingsUtil", "This profile is O2 profile!");
            return true;
        } else {
            Log.d("Euicc-GlobalSettingsUtil", "This profile is not O2 profile!");
            return false;
        }
    }

    public static void setNotificationFlagForProfile(Profile profile, int flag) {
        if (profile == null) return;
        Log.d("Euicc-GlobalSettingsUtil", "Current profile:" + profile.getIccidString().substring(0, 6) + ", flag:" + flag);
        if (isO2Profile(profile.getIccidString())) {
            setNotificationFlag(flag);
        }
    }

    public static void setNotificationFlagForIccId(String iccId, int flag) {
        // Only null or empty is skipped here; an ICCID of one to five characters still reaches
        // substring(0, 6) in the log line.
        if (TextUtils.isEmpty(iccId)) return;
        Log.d("Euicc-GlobalSettingsUtil", "Current profile iccId:" + iccId.substring(0, 6) + ", flag:" + flag);
        if (isO2Profile(iccId)) {
            setNotificationFlag(flag);
        }
    }

    public static void setNotificationFlag(int flag) {
        Settings.Secure.putInt(LpaApplication.getApplication().getContentResolver(),
                "is_need_show_notification", flag);
        Log.d("Euicc-GlobalSettingsUtil", "set telephony notification flag:" + flag);
    }

}
