/*
 * Static getters and setters over one SharedPreferences file named euicc_prefs, and each call
 * resolves that file afresh through getPrefs. When the keyguard is secure, getPrefs first calls
 * moveSharedPreferences into the device-protected context and then reads from there; otherwise it
 * uses the application context. Getters return fixed defaults when a key is absent: false, an
 * empty string, or "1.0" for the LPA version. Setters write with apply(), so the in-memory value
 * changes at once and the disk write happens later.
 */
package app.euicc2;

import android.content.Context;
import android.content.SharedPreferences;

import capability.ProtectedStorageUtils;

import com.miui.euicc.LpaApplication;

import java.util.HashSet;
import java.util.Set;

public abstract class EuiccPrefs {
    public static boolean isInProvision() {
        return getPrefs().getBoolean("inProvision", false);
    }

    public static String getDefaultSmDpAddress() {
        return getPrefs().getString("default_sm_dp_address", "");
    }

    public static String getDefaultSmDsAddress() {
        return getPrefs().getString("default_sm_ds_address", "");
    }

    public static String getEid() {
        return getPrefs().getString("euicc_eid_data", "");
    }

    public static String getLpaVersion() {
        return getPrefs().getString("lpa_version", "1.0");
    }

    public static String getLastEnabledOperProfile() {
        return getPrefs().getString("retrieve_last_enabled_oper_profile", "");
    }

    public static String getPukLockedProfileList() {
        return getPrefs().getString("puk_locked_profile_list", "");
    }


    public static HashSet getPukLockedProfileListV2() {
        // SharedPreferences callers must not modify the set getStringSet returns, so a new HashSet
        // copy is returned; edits to that copy change nothing stored until it is passed to
        // setPukLockedProfileListV2.
        Set<String> iccSet = getPrefs().getStringSet("puk_locked_profile_list_v2", new HashSet<String>());
        return new HashSet(iccSet);
    }

    public static boolean isInTestMode() {
        return getPrefs().getBoolean("in_test_mode", false);
    }

    public static boolean isEuiccModeChanged() {
        return getPrefs().getBoolean("euicc_mode_changed", false);
    }

    private static SharedPreferences getPrefs() {
        Context applicationContext = LpaApplication.getInstance().getApplicationContext();
        // While the keyguard is secure, the move runs on every getter and setter call, not just
        // once.
        if (ProtectedStorageUtils.isKeyguardSecure(applicationContext)) {
            Context deviceProtectedContext = ProtectedStorageUtils.getDeviceProtectedContext(applicationContext);
            ProtectedStorageUtils.moveSharedPreferences(applicationContext, deviceProtectedContext);
            return ProtectedStorageUtils.getSharedPreferences(deviceProtectedContext, "euicc_prefs");
        }
        return ProtectedStorageUtils.getSharedPreferences(applicationContext.getApplicationContext(), "euicc_prefs");
    }

    /**
     * Removes only the set-valued key; the string key read by getPukLockedProfileList stays.
     */
    public static void clearPukLockedProfileListV2() {
        getPrefs().edit().remove("puk_locked_profile_list_v2").apply();
    }


    public static void setInTestMode(boolean inTestMode) {
        getPrefs().edit().putBoolean("in_test_mode", inTestMode).apply();
    }

    /**
     * The argument is stored under inProvision whatever its parameter name says.
     */
    public static void setInProvision(boolean inTestMode) {
        getPrefs().edit().putBoolean("inProvision", inTestMode).apply();
    }

    public static void setDefaultSmDpAddress(String smDpAddress) {
        getPrefs().edit().putString("default_sm_dp_address", smDpAddress).apply();
    }

    public static void setDefaultSmDsAddress(String smDsAddress) {
        getPrefs().edit().putString("default_sm_ds_address", smDsAddress).apply();
    }

    public static void setEid(String eid) {
        getPrefs().edit().putString("euicc_eid_data", eid).apply();
    }

    public static void setLpaVersion(String version) {
        getPrefs().edit().putString("lpa_version", version).apply();
    }

    public static void setLastEnabledOperProfile(String iccid) {
        getPrefs().edit().putString("retrieve_last_enabled_oper_profile", iccid).apply();
    }

    public static void setEuiccModeChanged(boolean euiccModeChanged) {
        getPrefs().edit().putBoolean("euicc_mode_changed", euiccModeChanged).apply();
    }

    public static void setPukLockedProfileList(String iccid) {
        getPrefs().edit().putString("puk_locked_profile_list", iccid).apply();
    }

    public static void setPukLockedProfileListV2(HashSet<String> iccids) {
        // The caller's set goes to the editor as is; an empty set is stored as an empty set rather
        // than removing the key.
        getPrefs().edit().putStringSet("puk_locked_profile_list_v2", iccids).apply();
    }
}
