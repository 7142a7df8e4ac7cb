/*
 * Keeps eUICC settings in one SharedPreferences file named with the hex hash of
 * "Device_Capabilities". Each getter and setter opens the file again through getPreferences. On a
 * device with file-based encryption and a secure lock screen, getPreferences first moves the file
 * into device-protected storage. Capabilities are stored as Gson JSON and built from per-device
 * VersionDefaults when absent. The other values are plain ints and booleans.
 */
package capability;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import app.AppContext;
import capability.Capabilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CapabilityStore {
    private static final String KEY_DEFAULT_SIM_SLOT_ID = "DEFAULT_SIM_SLOT_ID_KEY";
    private static final String KEY_EUICC_CAPABILITIES = "Capabilities_KEY";
    private static final String KEY_NOT_READY_STATE = "KEY_NOT_READY_STATE";
    private static final String KEY_SKIP_CARD_EVENT = "KEY_SKIP_CARD_EVENT";
    private static final String KEY_SKIP_NOTIFICATION_SENDING = "KEY_SKIP_NOTIFICATION_SENDING";
    private static final String KEY_USE_APP_DATA_CERTIFICATE = "KEY_USE_APP_DATA_CERTIFICATE";
    private static final Logger LOG = LoggerFactory.getLogger(CapabilityStore.class);
    /**
     * This is the same hashed name that ProtectedStorageUtils lists for moving, so the migration
     * covers this file.
     */
    private static final String SHARED_PREF_CAPABILITY = ProtectedStorageUtils.hashName("Device_Capabilities");
    private static CapabilityStore instance;

    private SharedPreferences getPreferences(Context context) {
        // Both branches end in device-protected storage, because
        // ProtectedStorageUtils.getSharedPreferences always goes through
        // getDeviceProtectedContext. Only the secure branch also runs the one-time move from the
        // given context.
        if (ProtectedStorageUtils.isKeyguardSecure(context)) {
            Context deviceProtectedContext = ProtectedStorageUtils.getDeviceProtectedContext(context);
            ProtectedStorageUtils.moveSharedPreferences(context, deviceProtectedContext);
            return ProtectedStorageUtils.getSharedPreferences(deviceProtectedContext, SHARED_PREF_CAPABILITY);
        }
        return ProtectedStorageUtils.getSharedPreferences(context.getApplicationContext(), SHARED_PREF_CAPABILITY);
    }

    /**
     * The context argument is unused. Every read and write takes AppContext.getContext() at call
     * time.
     */
    public static synchronized CapabilityStore getInstance(Context context) {
        if (instance == null) {
            instance = new CapabilityStore();
        }
        return instance;
    }

    // Some keys are stored as the hex hash code of their name.
    private String hashKey(String str) {
        // The Java spec fixes String.hashCode, so the stored key is the same on every run. Only
        // the slot ID and capabilities keys are hashed; the boolean flags use their plain names.
        return Integer.toHexString(str.hashCode());
    }

    public int getDefaultSimSlotId() {
        // Slot 1 is returned when nothing has been saved.
        return getPreferences(AppContext.getContext()).getInt(hashKey(KEY_DEFAULT_SIM_SLOT_ID), 1);
    }

    public Capabilities getCapabilities() {
        String string = getPreferences(AppContext.getContext()).getString(hashKey(KEY_EUICC_CAPABILITIES), "");
        // An empty entry gives a new Capabilities filled with six version numbers from
        // VersionDefaults. It is not stored, so each call builds a new one.
        if (string == null || string.length() == 0) {
            Capabilities capabilities = new Capabilities();
            capabilities.setGsmSupportVersion(VersionDefaults.getGsmVersion());
            capabilities.setUtranSupportVersion(VersionDefaults.getUtranVersion());
            capabilities.setEutranEPCSupportVersion(VersionDefaults.getEutranVersion());
            capabilities.setNrEpcSupportVersion(VersionDefaults.getNrepcVersion());
            capabilities.setNr5gcSupportVersion(VersionDefaults.getNr5gcVersion());
            capabilities.setEutran5gcSupportVersion(VersionDefaults.getEutran5gcVersion());
            return capabilities;
        }
        // Malformed JSON makes Gson throw JsonSyntaxException.
        return new Gson().fromJson(string, Capabilities.class);
    }

    public boolean isNotReadyState() {
        // Defaults to true, unlike the other flags.
        return getPreferences(AppContext.getContext()).getBoolean(KEY_NOT_READY_STATE, true);
    }

    public boolean isSkipCardEvent() {
        return getPreferences(AppContext.getContext()).getBoolean(KEY_SKIP_CARD_EVENT, false);
    }

    public boolean isSkipNotificationSending() {
        return getPreferences(AppContext.getContext()).getBoolean(KEY_SKIP_NOTIFICATION_SENDING, false);
    }

    public boolean isUseAppDataCertificate() {
        return getPreferences(AppContext.getContext()).getBoolean(KEY_USE_APP_DATA_CERTIFICATE, false);
    }

    public boolean setDefaultSimSlotId(int slotId) {
        LOG.info("Setting default SIM Slot ID as {}", Integer.valueOf(slotId));
        // commit writes synchronously and returns whether the write succeeded. The other setters
        // use apply, which writes in the background and reports nothing.
        return getPreferences(AppContext.getContext()).edit().putInt(hashKey(KEY_DEFAULT_SIM_SLOT_ID), slotId).commit();
    }

    public void setUseAppDataCertificate(boolean enabled) {
        getPreferences(AppContext.getContext()).edit().putBoolean(KEY_USE_APP_DATA_CERTIFICATE, enabled).apply();
    }

    public void setSkipNotificationSending(boolean skip) {
        getPreferences(AppContext.getContext()).edit().putBoolean(KEY_SKIP_NOTIFICATION_SENDING, skip).apply();
    }
}
