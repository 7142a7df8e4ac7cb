/*
 * Builds analytics events for profile enable, disable, delete and reset outcomes. Each profile
 * report method ignores the call when the profile is null. Otherwise a send method puts the
 * result, the provider name and, for a failure, its type and origin into a bundle. It passes that
 * bundle to sendEvent, which adds device fields and logs to Firebase and OneTrack only when upload
 * logging is enabled. When the result equals failValue, a separate failure report also goes to
 * MqsEventReporter, whatever the upload setting.
 */
package com.miui.euicc.analytics;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.miui.euicc.LpaApplication;
import com.miui.euicc.core.Profile;
import com.miui.euicc.core.failures.Failure;
import com.miui.euicc.util.BuildUtil;

import java.util.HashMap;
import java.util.Map;

public abstract class EsimEventReporter extends AnalyticsBase {

    public static void reportDeleteProfile(String result, Profile deletedProfile) {
        if (deletedProfile != null) {
            // Passes a null failure, so no error fields are added to the bundle.
            sendDeleteProfileEvent(result, null, deletedProfile.getServiceProvider(), buildDeviceInfo(deletedProfile));
        }
    }

    public static void reportDeleteProfileFailure(String result, Failure e, Profile deletedProfile) {
        if (deletedProfile != null) {
            sendDeleteProfileEvent(result, e, deletedProfile.getServiceProvider(), buildDeviceInfo(deletedProfile));
        }
    }

    public static void sendDeleteProfileEvent(
            String result, Failure e, String providerName, Map deviceInfo) {
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsKeys.resultKey, result);
        bundle.putString(AnalyticsKeys.providerNameKey, providerName);
        if (e != null) {
            bundle.putInt(AnalyticsKeys.errorTypeKey, e.getType());
            bundle.putInt(AnalyticsKeys.errorCodeKey, e.getOrigin());
        }
        sendEvent(AnalyticsKeys.deleteProfileEvent, bundle);
        if (AnalyticsKeys.failValue.equals(result)) {
            // Sent even when upload logging is off; reportEvent adds its build fields to the map
            // from buildDeviceInfo.
            MqsEventReporter.getInstance().reportEvent("esim_delete_profile_failure", deviceInfo);
        }
    }

    public static void reportDisableProfile(String result, Profile disabledProfile) {
        if (disabledProfile != null) {
            sendDisableProfileEvent(result, null, disabledProfile.getServiceProvider(), buildDeviceInfo(disabledProfile));
        }
    }

    public static void reportDisableProfileFailure(String result, Failure e, Profile disabledProfile) {
        if (disabledProfile != null) {
            sendDisableProfileEvent(result, e, disabledProfile.getServiceProvider(), buildDeviceInfo(disabledProfile));
        }
    }

    public static void sendDisableProfileEvent(
            String result, Failure failure, String providerName, Map deviceInfo) {
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsKeys.resultKey, result);
        bundle.putString(AnalyticsKeys.providerNameKey, providerName);
        if (failure != null) {
            bundle.putInt(AnalyticsKeys.errorTypeKey, failure.getType());
            bundle.putInt(AnalyticsKeys.errorCodeKey, failure.getOrigin());
        }
        sendEvent(AnalyticsKeys.disableProfileEvent, bundle);
        if (AnalyticsKeys.failValue.equals(result)) {
            MqsEventReporter.getInstance().reportEvent("esim_disable_profile_failure", deviceInfo);
        }
    }

    public static void reportEnableProfile(String result, Profile enabledProfile) {
        if (enabledProfile != null) {
            // This sender takes the provider name before the failure, unlike the delete and
            // disable senders.
            sendEnableProfileEvent(result, enabledProfile.getServiceProvider(), null, buildDeviceInfo(enabledProfile));
        }
    }

    public static void reportEnableProfileFailure(String result, Failure e, Profile enabledProfile) {
        if (enabledProfile != null) {
            sendEnableProfileEvent(result, enabledProfile.getServiceProvider(), e, buildDeviceInfo(enabledProfile));
        }
    }

    public static void sendEnableProfileEvent(
            String result, String providerName, Failure e, Map deviceInfo) {
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsKeys.resultKey, result);
        bundle.putString(AnalyticsKeys.providerNameKey, providerName);
        if (e != null) {
            bundle.putInt(AnalyticsKeys.errorTypeKey, e.getType());
            bundle.putInt(AnalyticsKeys.errorCodeKey, e.getOrigin());
        }
        sendEvent(AnalyticsKeys.enableProfileEvent, bundle);

        if (AnalyticsKeys.failValue.equals(result)) {
            MqsEventReporter.getInstance().reportEvent("esim_enable_profile_failure", deviceInfo);
        }
    }

    public static void sendEvent(String eventName, Bundle bundle) {
        if (isUploadLogEnabled()) {
            // A null bundle is replaced so the common device fields can still be attached.
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putString(AnalyticsKeys.regionKey, BuildUtil.getRegion());
            bundle.putString(AnalyticsKeys.deviceNameKey, BuildUtil.getDevice());
            bundle.putString(AnalyticsKeys.modelNameKey, BuildUtil.getModel());
            // hasMep follows isEsimSupported, so it reads false while GCF test mode is open.
            bundle.putBoolean(AnalyticsKeys.hasMepKey, LpaApplication.getInstance().isEsimSupported());
            FirebaseAnalytics.getInstance(LpaApplication.getInstance()).logEvent(eventName, bundle);
            OneTrackGlobalStat.Companion.getInstanceLazy().trackEvent(eventName, bundle);
        }
    }

    public static void reportResetProfile(String result) {
        sendResetProfileEvent(result, null);
    }

    public static void sendResetProfileEvent(String result, Failure e) {
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsKeys.resultKey, result);
        if (e != null) {
            bundle.putInt(AnalyticsKeys.errorTypeKey, e.getType());
            bundle.putInt(AnalyticsKeys.errorCodeKey, e.getOrigin());
        }
        sendEvent(AnalyticsKeys.resetProfileEvent, bundle);
        // Reset has no profile, so the failure map is built from the Failure itself and is sent
        // only when one is given; for example, a fail result with a null failure sends only the
        // analytics event.
        if (AnalyticsKeys.failValue.equals(result) && e != null) {
            Map deviceInfo = new HashMap();
            deviceInfo.put("type", e.getType());
            deviceInfo.put("origin", e.getOrigin());
            // The description key is added only when the failure carries one.
            if (e.getDescription() != null) {
                deviceInfo.put("description", e.getDescription().getMessage());
            }
            MqsEventReporter.getInstance().reportEvent("esim_reset_profile_failure", deviceInfo);
        }
    }
}
