/*
 * Stores a root SM-DS address for each SIM slot in a preferences file whose name and keys are hex
 * hashes of plain strings.
 */
package capability;

import android.content.Context;
import android.content.SharedPreferences;

public class ServerAddressStore {
    private static final String KEY_ROOT_SM_DS_ADDRESS = "rootSmDsAddressKey";
    private static final String NAME_SHARED_PREF = "serverAddress";
    private static ServerAddressStore instance;
    private final SharedPreferences preferences;

    private ServerAddressStore(Context context) {
        this.preferences = context.getSharedPreferences(hashKey(NAME_SHARED_PREF), 0);
    }

    /**
     * Only the first call's context is used; later calls return that same instance.
     */
    public static synchronized ServerAddressStore getInstance(Context context) {
        if (instance == null) {
            instance = new ServerAddressStore(context);
        }
        return instance;
    }

    // Names and keys are stored as hex hash codes.
    private String hashKey(String str) {
        return Integer.toHexString(str.hashCode());
    }

    public String getRootSmDsAddress(int slotId) {
        String string;
        synchronized (this.preferences) {
            // The slot number is added before hashing, so slot 1 uses the hash of
            // "rootSmDsAddressKey1". An unset slot returns an empty string.
            string = this.preferences.getString(hashKey(KEY_ROOT_SM_DS_ADDRESS + slotId), "");
        }
        return string;
    }

    public void setRootSmDsAddress(String value, int slotId) {
        synchronized (this.preferences) {
            // commit writes synchronously while the lock on preferences is held.
            this.preferences.edit().putString(hashKey(KEY_ROOT_SM_DS_ADDRESS + slotId), value).commit();
        }
    }
}
