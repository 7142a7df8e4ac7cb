package app.telephony;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers that query telephony, package and settings state through the given context.
 */
public abstract class TelephonyUtils {
    private static final Logger LOG = LoggerFactory.getLogger(TelephonyUtils.class);
    public static String getDeviceName() {
        return Build.DEVICE;
    }

    /**
     * Gets whether the application has carrier privileges.
     *
     * @return true if has, false otherwise
     */
    private static boolean hasCarrierPrivileges(Context context) {
        final TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        final boolean hasCarrierPrivilege = telephonyManager.hasCarrierPrivileges();
        LOG.debug("hasCarrierPrivilege: {}", hasCarrierPrivilege);
        return hasCarrierPrivilege;
    }

    /** Return whether the device has the eUICC MEP feature. */
    private static boolean hasEuiccMepFeature(Context context) {
        // isAtLeastT currently always returns true, so only the feature lookup decides the result.
        if (!isAtLeastT()) {
            return false;
        }
        return context.getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_TELEPHONY_EUICC_MEP);
    }

    /**
     * OMAPI counts as supported when a package named android.se.omapi is installed; a missing
     * package surfaces as NameNotFoundException.
     */
    public static boolean hasOmapiSupport(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo("android.se.omapi", PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            LOG.info("hasOmapiSupport: false");
            return false;
        }
        LOG.info("hasOmapiSupport: true");
        return true;
    }

    /**
     * Gets whether the application has Manifest.permission.MODIFY_PHONE_STATE or has carrier
     * privileges.
     *
     * @return true if has, false otherwise
     */
    public static boolean hasTelephonyApduSupport(Context context) {
        // Also counts the calling process when serving another app's request.
        final int hasModifyPhoneStatePermission =
                context.checkCallingOrSelfPermission(Manifest.permission.MODIFY_PHONE_STATE);

        LOG.debug("hasTelephonyApduSupport: has MODIFY_PHONE_STATE permission = {}", hasModifyPhoneStatePermission == PackageManager.PERMISSION_GRANTED);
        // Carrier privileges are queried only when the permission is not granted.
        boolean hasApduSupport = hasModifyPhoneStatePermission == PackageManager.PERMISSION_GRANTED
                || hasCarrierPrivileges(context);
        LOG.info("hasTelephonyApduSupport: {}", hasApduSupport);
        return hasApduSupport;
    }

    /** Return whether the device is Android T or later; always true. */
    public static boolean isAtLeastT() {
        return true;
    }

    /**
     * Gets network connectivity.
     *
     * @return true if connected or connecting
     */

    public static boolean checkConnectivity(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network yields false, and both type flags are then false.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isWiFi = activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
        boolean isMobile = activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE;
        LOG.info("checkConnectivity: isWifi = [{}], isMobile = [{}]", isWiFi, isMobile);
        // A network that is still connecting counts as connected.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Gets whether the device supports DSDS mode.
     *
     * @return true if the device supports DSDS mode, false otherwise
     */

    public static boolean isDsdsSupported(Context mContext) {
        LOG.info("Checking the device supports DSDS mode.");
        final TelephonyManager tm =
                (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

        // Get number of logical modems
        int numOfLogicalModems = tm.getActiveModemCount();
        LOG.info("Number of logical modems available in device : {}", numOfLogicalModems);
        // One modem means single SIM; two or more count as DSDS.
        return numOfLogicalModems > 1;
    }

    /**
     * Gets MEP mode
     *
     * @return true if the device supports MEP mode, false otherwise
     */
    public static boolean isDeviceInMepMode(Context mContext) {
        if (!isAtLeastT()) {
            LOG.info("AtLeastT is false");
            return false;
        } else {
            boolean hasMepFeature = hasEuiccMepFeature(mContext);
            LOG.info("isDeviceInMEPMode:   hasMepFeature:" + hasMepFeature);
            return hasMepFeature;
        }
    }

    /**
     * Get status of the eSIM
     *
     * @return true if eSIM is enabled,else false
     */
    public static boolean isEsimEnabled(Context context) {
        // A missing setting reads as -1; only exactly 1 means enabled, so 0, -1 and any other
        // value report disabled.
        int eSimEnabled = Settings.Secure.getInt(context.getContentResolver(), "is_enable_esim_for_user", -1);
        LOG.info("The eUICC is in " + ((eSimEnabled == 1) ? "Enabled" : "Disabled"));
        return (eSimEnabled == 1);
    }
}
