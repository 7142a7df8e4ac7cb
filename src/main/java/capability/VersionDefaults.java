/*
 * Supplies default radio-technology version numbers for a Capabilities object. A static table maps
 * device names to one of three version sets. Each getter asks lookupVersion for its key.
 * lookupVersion uses the current device's set if the device is listed, and the getter's own
 * fallback otherwise.
 */
package capability;

import app.telephony.TelephonyUtils;

import com.miui.euicc.core.model.VersionType;

import java.util.HashMap;
import java.util.Map;

public abstract class VersionDefaults {
    private static HashMap<String, Map> versionTable;

    static {
        // Each set holds all six keys, so lookupVersion never unboxes a missing entry for the keys
        // its getters pass.
        Map r15Versions = Map.of("gsm", 9, "utran", 9, "eutran", 15, "nrepc", 15, "nr5gc", 15, "eutran5gc", 15);
        Map r16Versions = Map.of("gsm", 9, "utran", 9, "eutran", 15, "nrepc", 16, "nr5gc", 16, "eutran5gc", 16);
        Map r16Gsm11Versions = Map.of("gsm", 11, "utran", 9, "eutran", 15, "nrepc", 16, "nr5gc", 16, "eutran5gc", 16);
        HashMap<String, Map> map = new HashMap<>(10);
        versionTable = map;
        map.put("shennong", r15Versions);
        versionTable.put("houji", r15Versions);
        versionTable.put("dada", r16Versions);
        versionTable.put("xuanyuan", r16Versions);
        versionTable.put("goya", r16Gsm11Versions);
        versionTable.put("klimt", r16Gsm11Versions);
    }

    public static VersionType getEutran5gcVersion() {
        return lookupVersion("eutran5gc", 15);
    }

    public static VersionType getEutranVersion() {
        return lookupVersion("eutran", 15);
    }

    public static VersionType getGsmVersion() {
        return lookupVersion("gsm", 9);
    }

    public static VersionType getNr5gcVersion() {
        return lookupVersion("nr5gc", 15);
    }

    public static VersionType getNrepcVersion() {
        return lookupVersion("nrepc", 15);
    }

    // Uses the device's table when it has one, else the given default.
    private static VersionType lookupVersion(String key, int defaultVersion) {
        Map map = versionTable.get(TelephonyUtils.getDeviceName());
        // Example: on "goya" the gsm version is 11, while an unlisted device gets the fallback 9.
        // The last two VersionType arguments are always 0.
        return map != null ? new VersionType(((Integer) map.get(key)).intValue(), 0, 0) : new VersionType(defaultVersion, 0, 0);
    }

    public static VersionType getUtranVersion() {
        return lookupVersion("utran", 9);
    }
}
