/*
 * Keeps an in-memory cache of profiles, held both as a map keyed by ICCID string and as a list in
 * arrival order. setProfiles replaces both from a fresh list and keeps a profile only in test mode
 * or when its slot id is 2. The query methods read the map, and getProfileList hands out a copy of
 * the list. All map and list access synchronizes on profileMap, while the policy-rule helpers work
 * without locking on a profile passed in. The map and the list hold the same profile objects, so
 * enabled-state changes made through the map show up in profiles read from the list.
 */
package app.euicc2;

import android.text.TextUtils;
import android.util.Log;

import com.miui.euicc.core.Profile;
import com.miui.euicc.core.ProfilePolicyRulesId;
import com.miui.euicc.profileassistant.android.AndroidProfile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class ProfileList {
    private static final String LOG_TAG = "Euicc-AndroidProfileList";

    /**
     * Insertion-ordered, so iteration follows the order profiles were passed to setProfiles;
     * re-putting an existing key keeps its position.
     */
    private static final LinkedHashMap<String, Profile> profileMap = new LinkedHashMap<>();
    private static final List<AndroidProfile> profileListCache = new ArrayList<>();


    /**
     * Removes only from the map: getProfileList still returns the profile until the next
     * setProfiles or clearProfiles, while getProfileCount drops by one.
     */
    public static void removeProfile(String key) {
        synchronized (profileMap) {
            if (profileMap.containsKey(key)) {
                profileMap.remove(key);
            }
        }
    }

    public static void clearProfiles() {
        synchronized (profileMap) {
            profileListCache.clear();
            profileMap.clear();
        }
    }

    public static AndroidProfile getEnabledProfile() {

        synchronized (profileMap) {
            Iterator<Map.Entry<String, Profile>> iterator = profileMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Profile> next = iterator.next();
                // The cast holds because every put in this class stores an AndroidProfile.
                AndroidProfile profile = (AndroidProfile) next.getValue();
                Log.d(LOG_TAG, "getEnabledProfile item: " + "\nprofile.isEnabled:" + profile.isEnabled() + "\n profile.getDisplayName:" + profile.getIccid2());
                // Returns the first enabled profile in map order, or null when none is enabled or
                // the map is empty; getMultiEnableProfiles collects all of them instead.
                if (profile.isEnabled()) return profile;
            }
            return null;
        }
    }

    public static List<AndroidProfile> getMultiEnableProfiles() {
        synchronized (profileMap) {
            List<AndroidProfile> profileList = new ArrayList<>();
            Iterator<Map.Entry<String, Profile>> iterator = profileMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Profile> next = iterator.next();
                AndroidProfile profile = (AndroidProfile) next.getValue();
                Log.d(LOG_TAG, "getEnabledProfile item: " + "\nprofile.isEnabled:" + profile.isEnabled() + "\n profile.getDisplayName:" + profile.getIccid2());
                if (profile.isEnabled()) profileList.add(profile);
            }
            return profileList;
        }
    }

    public static String getFirstPolicyRuleId(AndroidProfile androidProfile) {
        ProfilePolicyRulesId[] profilePolicyRulesIds = androidProfile.getPolicyRules();
        // An empty rules array yields the literal string "null"; otherwise the first rule's byte
        // value comes back as a decimal string, so a value of 2 gives "2".
        if (profilePolicyRulesIds.length > 0) {
            return Byte.toString(profilePolicyRulesIds[0].getValue());
        }
        return "null";
    }

    public static AndroidProfile getProfile(String key) {
        synchronized (profileMap) {
            // Null or empty keys return null without a lookup, so hasPpr1ByName reports false for
            // them.
            if (!TextUtils.isEmpty(key)) return (AndroidProfile) profileMap.get(key);
            return null;
        }
    }

    public static List<AndroidProfile> getProfileList() {
        synchronized (profileMap) {
            // This returns a copy of the internal list taken under the lock, so callers can
            // iterate it outside the lock.
            return new ArrayList<>(profileListCache);
        }
    }

    public static int getProfileCount() {
        synchronized (profileMap) {
            return profileMap.size();
        }
    }

    public static boolean hasPpr1(AndroidProfile androidProfile) {
        for (ProfilePolicyRulesId ppr : androidProfile.getPolicyRules()) {
            if (ProfilePolicyRulesId.PPR1.equals(ppr)) return true;
        }
        return false;
    }

    public static boolean hasPpr1ByName(String key) {
        AndroidProfile androidProfile = (AndroidProfile) getProfile(key);
        if (androidProfile == null) return false;

        for (ProfilePolicyRulesId ppr : androidProfile.getPolicyRules()) {
            if (ProfilePolicyRulesId.PPR1.equals(ppr)) return true;
        }
        return false;
    }

    public static boolean hasPpr2(AndroidProfile androidProfile) {

        for (ProfilePolicyRulesId ppr : androidProfile.getPolicyRules()) {
            if (ProfilePolicyRulesId.PPR2.equals(ppr)) return true;
        }
        return false;
    }

    public static void disableEnabledProfiles() {
        synchronized (profileMap) {
            Iterator<Map.Entry<String, Profile>> iterator = profileMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Profile> next = iterator.next();
                AndroidProfile profile = (AndroidProfile) next.getValue();
                Log.d(LOG_TAG, "getEnabledProfile origin item: " + "\nprofile.isEnabled:" + profile.isEnabled() + "\n profile.getDisplayName:" + profile.getIccid2());
                // Changes the shared profile objects in place, so copies already taken from
                // getProfileList see the change; the map entries themselves are not replaced.
                if (profile.isEnabled()) profile.setEnabled(false);
                Log.d(LOG_TAG, "getEnabledProfile current item: " + "\nprofile.isEnabled:" + profile.isEnabled() + "\n profile.getDisplayName:" + profile.getIccid2());
            }
        }
    }


    public static void setProfiles(List<AndroidProfile> profileList) {
        synchronized (profileMap) {
            profileListCache.clear();
            profileMap.clear();
            for (final AndroidProfile profile : profileList) {
                // Test mode is read from preferences on each pass; outside test mode, a profile
                // whose slot id is not 2 is left out of both the map and the list.
                if (EuiccPrefs.isInTestMode() || (profile.getSlotId() == 2)) {
                    // For duplicate ICCIDs the map keeps only the last profile but the list keeps
                    // both, so two profiles with one ICCID give getProfileCount 1 and a list of
                    // size 2.
                    profileMap.put(profile.getIccidString(), profile);
                    profileListCache.add(profile);
                }
            }
            Log.d(LOG_TAG, "setProfileHashMap size:" + profileMap.size());
        }
    }

    public static void setProfileName(String key, String profileName) {
        synchronized (profileMap) {
            AndroidProfile androidProfile = (AndroidProfile) profileMap.get(key);
            if (androidProfile != null) {
                androidProfile.getMetadataValue(profileName);
                profileMap.put(key, androidProfile);
            }
        }
    }

    public static void setProfileEnabled(String key, boolean isDisable) {
        synchronized (profileMap) {
            AndroidProfile androidProfile = (AndroidProfile) profileMap.get(key);
            if (androidProfile != null) {
                // The flag goes straight to setEnabled, so true marks the profile enabled; an
                // unknown key changes nothing.
                androidProfile.setEnabled(isDisable);
                profileMap.put(key, androidProfile);
            }
        }
    }
}
