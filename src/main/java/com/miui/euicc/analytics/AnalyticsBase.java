/*
 * Shared helpers for the analytics reporters: one turns a profile into a map for failure reports,
 * and the other reads and caches the upload-log setting that gates event sending.
 */
package com.miui.euicc.analytics;

import android.provider.Settings;

import com.miui.euicc.LpaApplication;
import com.miui.euicc.core.Profile;

import java.util.HashMap;
import java.util.Map;

public abstract class AnalyticsBase {
    private static int uploadLogPref = -1;

    protected static Map buildDeviceInfo(Profile profile) {
        Map info = new HashMap<>();
        info.put("providerName", profile.getServiceProvider());
        info.put("name", profile.getName());
        info.put("iccString", profile.getIccidString());
        info.put("mccMnc", profile.getDataBytes());
        info.put("slotId", profile.getSlotId());
        info.put("nickName", profile.getSubscriptionName());
        info.put("serviceProviderMessage", profile.getNickname());
        return info;
    }

    protected static boolean isUploadLogEnabled() {
        try {
            // -1 means not yet read, and it is also the default when the setting is absent, so a
            // missing setting is read again on each call; only a stored 1 enables upload.
            if (uploadLogPref == -1) {
                uploadLogPref = Settings.Secure.getInt(LpaApplication.getInstance().getContentResolver(), "upload_log_pref", -1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uploadLogPref == 1;
    }
}
