/*
 * Answers device and build questions using Build fields, MIUI build flags, FeatureParser and
 * system properties read by reflection. Region checks read the customized and build region
 * properties, and device checks compare Build.DEVICE with fixed codename lists.
 * supportsGoogleEuicc combines these: it rejects customized regions, then needs the Google eUICC
 * package installed and a device that is in the supported list or in one of two device families.
 */
package com.miui.euicc.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import miui.util.FeatureParser;

public abstract class BuildUtil {

    /**
     * Codenames for which supportsGoogleEuicc may answer true; the lookup is an exact,
     * case-sensitive contains, unlike the case-insensitive family checks.
     */
    private static final List supportedDevices;
    /**
     * Codenames for isRestrictedDevice: the supportedDevices entries minus lapis and organ.
     */
    private static final List restrictedDevices = new ArrayList() {
        {
            add("nezha");
            add("pudding");
            add("flourite");
            add("dash");
            add("myron");
            add("annibale");
        }
    };

    static {
        supportedDevices = new ArrayList() {
            {
                add("nezha");
                add("pudding");
                add("lapis");
                add("flourite");
                add("dash");
                add("myron");
                add("annibale");
                add("organ");
            }
        };
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getDevice() {
        return Build.DEVICE;
    }

    public static String getOsVersionCode() {
        return getSystemProperty("ro.mi.os.version.code", "");
    }

    public static String getMiuiUiVersionCode() {
        return getSystemProperty("ro.miui.ui.version.code", "");
    }

    public static String getBuildRegion() {
        return getSystemProperty("ro.miui.build.region", "");
    }

    public static String getCustomizedRegion() {
        return getSystemProperty("ro.miui.customized.region", "");
    }

    public static String getRegion() {
        // Falls back to the default locale's country when the property is unset, e.g. a de_DE
        // default locale gives "DE".
        return getSystemProperty("ro.miui.region", Locale.getDefault().getCountry());
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * Calls the hidden SystemProperties.get(key, default) by reflection; any failure, such as the
     * class or method not being found, yields defaultValue, so callers cannot tell a missing
     * property from a failed lookup.
     */
    private static String getSystemProperty(String key, String defaultValue) {
        try {
            Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
            Method get = SystemProperties.getMethod("get", String.class, String.class);
            return (String) get.invoke(SystemProperties, key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static boolean isGeneralDevice() {
        String device = getDevice();
        // Only the eight listed codenames count as non-general; any other value, including an
        // unknown one, gives true.
        switch (device) {
            case "zircon":
            case "diting":
            case "aristotle":
            case "nuwa":
            case "fuxi":
            case "ziyi":
            case "corot":
            case "garnet":
                return false;
            default:
                return true;
        }
    }

    public static boolean isHighApiLevel() {
        return androidx.core.os.BuildCompat.isAtLeastS();
    }

    public static boolean isEuiccSupported() {
        return true;
    }

    public static boolean isDisabled() {
        return false;
    }

    public static boolean isMiOsDevice() {
        String osVersionCode = getOsVersionCode();
        String miuiUiVersionCode = getMiuiUiVersionCode();
        // Either marker is enough: a non-empty OS version code, or a UI version code exactly equal
        // to "816".
        return !TextUtils.isEmpty(osVersionCode) || "816".equals(miuiUiVersionCode);
    }

    public static boolean isInternationalBuild() {
        return miui.os.Build.IS_INTERNATIONAL_BUILD;
    }

    public static boolean isCustomizedRegion() {
        // Only the lm_cr and mx_telcel customized regions count here; jp_sb has its own check and
        // does not affect supportsGoogleEuicc.
        return isLmCrRegion() || isMxTelcelRegion();
    }

    public static boolean isLmCrRegion() {
        return "lm_cr".equals(getSystemProperty("ro.miui.customized.region", ""));
    }

    public static boolean isMediatekPlatform() {
        String vendor = FeatureParser.getString("vendor");
        return "mediatek".equals(vendor);
    }

    public static boolean isMxTelcelRegion() {
        return "mx_telcel".equals(getSystemProperty("ro.miui.customized.region", ""));
    }

    public static boolean isNuwaOrFuxiDevice() {
        String device = Build.DEVICE;
        return "nuwa".equals(device) || "fuxi".equals(device);
    }

    public static boolean isGoyaFamilyDevice() {
        String device = Build.DEVICE;
        return "goya".equalsIgnoreCase(device) || "klimt".equalsIgnoreCase(device);
    }

    public static boolean isXuanyuanFamilyDevice() {
        String device = Build.DEVICE;
        return "xuanyuan".equalsIgnoreCase(device) || "dada".equalsIgnoreCase(device);
    }

    public static boolean isJpSbRegion() {
        // Case-insensitive, unlike the exact matches for lm_cr and mx_telcel.
        return "jp_sb".equalsIgnoreCase(getCustomizedRegion());
    }

    public static boolean isRestrictedDevice() {
        // The family checks ignore case, while the list lookup needs Build.DEVICE to match
        // exactly.
        return isXuanyuanFamilyDevice() || isGoyaFamilyDevice() || restrictedDevices.contains(Build.DEVICE);
    }

    public static boolean supportsGoogleEuicc(Context context) {
        // Customized regions are rejected before the package lookup, so no PackageManager call is
        // made for them.
        if (BuildUtil.isCustomizedRegion()) {
            return false;
        }
        return CommonUtils.isPackageInstalled(context, "com.google.android.euicc")
                && (isXuanyuanFamilyDevice() || isGoyaFamilyDevice() || supportedDevices.contains(Build.DEVICE));
    }

    public static boolean isTurkeyRegion() {
        return "tr".equalsIgnoreCase(getBuildRegion());
    }
}
