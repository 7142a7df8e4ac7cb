/*
 * Helpers for keeping preference files in Android device-protected storage. isCredentialStorage
 * returns false, so getDeviceProtectedContext always builds a device-protected context from a
 * non-null context, and getSharedPreferences opens files there. isKeyguardSecure decides whether a
 * move is needed. moveSharedPreferences moves the listed files once and records success inside the
 * target file.
 */
package capability;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.storage.StorageManager;
import android.util.Log;

public abstract class ProtectedStorageUtils {
    private static final String KEY_MOVE_SHARED_PREF_FINISHED = "key_move_shared_pref_finished";
    private static final String[] SHARED_PREF_NAMES = {hashName("Device_Capabilities")};

    public static Context getDeviceProtectedContext(Context context) {
        if (context == null) {
            return null;
        }
        return isCredentialStorage(context) ? context : context.createDeviceProtectedStorageContext();
    }

    public static SharedPreferences getSharedPreferences(Context context, String name) {
        if (context == null) {
            return null;
        }
        // Mode 0 is Context.MODE_PRIVATE.
        return getDeviceProtectedContext(context).getSharedPreferences(name, 0);
    }

    private static boolean isCredentialStorage(Context context) {
        return false;
    }

    public static boolean isKeyguardSecure(Context context) {
        if (context == null) {
            return false;
        }
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService("keyguard");
        // True only when file-based encryption is reported and a secure lock screen is set.
        return isFileEncrypted() && keyguardManager.isKeyguardSecure();
    }

    // Reflective call to a hidden StorageManager method; any failure counts as not encrypted.
    private static boolean isFileEncrypted() {
        try {
            return ((Boolean) StorageManager.class.getMethod("isFileEncryptedNativeOrEmulated").invoke(null)).booleanValue();
        } catch (Exception e) {
            return false;
        }
    }

    // Moves the preference files into the target storage once and records that it was done.
    public static void moveSharedPreferences(Context sourceContext, Context targetContext) {
        if (sourceContext == null || targetContext == null || isCredentialStorage(sourceContext)) {
            return;
        }
        // The marker is kept in the moved file itself. Before the first move the target has no
        // such file, so this reads false.
        boolean hasMovedSharedPref = getSharedPreferences(targetContext, hashName("Device_Capabilities")).getBoolean(KEY_MOVE_SHARED_PREF_FINISHED, false);
        Log.d("LpaFBEUtils", "moveData() hasMovedSharedPref=" + hasMovedSharedPref);
        if (hasMovedSharedPref) {
            return;
        }
        String[] names = SHARED_PREF_NAMES;
        boolean allMoved = true;
        for (String name : names) {
            // Because of &&, once a move fails the later names are skipped. The logged result is
            // the running total, not that name's own result.
            allMoved = allMoved && targetContext.moveSharedPreferencesFrom(sourceContext, name);
            Log.d("LpaFBEUtils", "moveData() moveSharedPreferencesFrom, the name=" + name + ", result=" + allMoved);
        }
        // If any move failed, no marker is written, so the next call tries again.
        if (allMoved) {
            getSharedPreferences(targetContext, hashName("Device_Capabilities")).edit().putBoolean(KEY_MOVE_SHARED_PREF_FINISHED, true).apply();
        }
    }

    public static String hashName(String str) {
        return Integer.toHexString(str.hashCode());
    }
}
