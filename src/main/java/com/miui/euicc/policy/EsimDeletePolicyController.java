/*
 * Decides what network condition an eSIM profile deletion requires. A lazily created, process-wide
 * singleton answers two questions. getDeletePolicy tests conditions in a fixed order and returns
 * the first policy that applies: test mode, region, Wi-Fi, the restricted-carrier list, then
 * network state together with whether the profile sits in the default data slot. isDeleteAllowed
 * is a coarser yes/no check based on test mode, region and general network availability.
 */
package com.miui.euicc.policy;

import android.telephony.SubscriptionInfo;

import com.miui.euicc.LpaApplication;
import com.miui.euicc.handlers.GcfTestController;
import com.miui.euicc.profileassistant.android.AndroidProfile;
import com.miui.euicc.profileassistant.util.SimCardUtil;
import com.miui.euicc.util.BuildUtil;
import com.miui.euicc.util.LogUtil;
import com.miui.euicc.util.NetworkUtil2;

import java.util.ArrayList;
import java.util.List;

public class EsimDeletePolicyController {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile EsimDeletePolicyController instance;
    
    /**
     * Compared with SubscriptionInfo.getCarrierId; the int is boxed to Integer, so contains uses
     * Integer equality.
     */
    private static final List restrictedCarrierIds = new ArrayList<Integer>() {
        {
            add(1904);
            add(1487);
        }
    };

    public enum DeletePolicy {
        DELETE_POLICY_ALLOW_MANDATORY,
        DELETE_POLICY_NETWORK_CONNECTED_MANDATORY,
        DELETE_POLICY_WIFI_CONNECTED_MANDATORY
    }

    private EsimDeletePolicyController() {
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static EsimDeletePolicyController getInstance() {
        if (instance == null) {
            synchronized (EsimDeletePolicyController.class) {
                if (instance == null) {
                    instance = new EsimDeletePolicyController();
                }
            }
        }
        return instance;
    }

    /**
     * Returns false when no subscription matches the profile's ICCID, so a profile without
     * subscription info is never treated as restricted.
     */
    private boolean isRestrictedCarrier(AndroidProfile androidProfile) {
        SubscriptionInfo subscriptionInfo = SimCardUtil.getInstance().getSubscriptionInfoByIccId(androidProfile.getIccidString());
        return subscriptionInfo != null && restrictedCarrierIds.contains(subscriptionInfo.getCarrierId());
    }

    public boolean isDeleteAllowed() {
        return GcfTestController.getInstance().isTestModeOpen() || BuildUtil.isJpSbRegion() || NetworkUtil2.getInstance().isNetworkAvailable();
    }

    public DeletePolicy getDeletePolicy(AndroidProfile androidProfile, boolean deleteSelf) {
        if (GcfTestController.getInstance().isTestModeOpen()) {
            return DeletePolicy.DELETE_POLICY_ALLOW_MANDATORY;
        }
        if (BuildUtil.isJpSbRegion()) {
            return DeletePolicy.DELETE_POLICY_ALLOW_MANDATORY;
        }
        if (NetworkUtil2.getInstance().isWifiConnected()) {
            LogUtil.info("Euicc-EsimDeletePolicyController", "isWiFiConnected");
            return DeletePolicy.DELETE_POLICY_ALLOW_MANDATORY;
        }
        // Reached only when Wi-Fi is not connected, so a restricted carrier's profile is then told
        // to wait for Wi-Fi.
        if (isRestrictedCarrier(androidProfile)) {
            LogUtil.info("Euicc-EsimDeletePolicyController", "hasDeletePolicyWifi");
            return DeletePolicy.DELETE_POLICY_WIFI_CONNECTED_MANDATORY;
        }
        // Counts as available if the active network is validated, or if mobile data is enabled.
        boolean networkAvailable = NetworkUtil2.getInstance().isNetworkConnectedAndValidated() || NetworkUtil2.getInstance().isDataEnabled();
        int defaultDataSlotId = NetworkUtil2.getInstance().getDefaultDataSlotId();
        LogUtil.info("Euicc-EsimDeletePolicyController", "isNetworkConnectedAndAvailable:" + networkAvailable + "    slotId:" + defaultDataSlotId);
        // Starts from the application's default slot; on eSIM-capable devices this is replaced by
        // the slot that holds the profile's ICCID.
        int defaultSlot = LpaApplication.getDefaultSlot();
        if (LpaApplication.getInstance().isEsimSupported()) {
            defaultSlot = SimCardUtil.getInstance().getSimSlotIndex(androidProfile.getIccidString());
        }
        // Example: with a network available and both data slot and profile slot equal to 1, the
        // result is NETWORK_CONNECTED_MANDATORY; with the data slot at 0 instead, it is
        // ALLOW_MANDATORY.
        if (deleteSelf) {
            LogUtil.info("Euicc-EsimDeletePolicyController", "deleteSelf");
            // Deleting the profile that carries the data connection needs another network path
            return (!networkAvailable || defaultDataSlotId == defaultSlot) ? DeletePolicy.DELETE_POLICY_NETWORK_CONNECTED_MANDATORY : DeletePolicy.DELETE_POLICY_ALLOW_MANDATORY;
        }
        LogUtil.info("Euicc-EsimDeletePolicyController", "deleteOther");
        // A profile other than the current one can be deleted whenever any network counts as
        // available; otherwise a network connection is required.
        return networkAvailable ? DeletePolicy.DELETE_POLICY_ALLOW_MANDATORY : DeletePolicy.DELETE_POLICY_NETWORK_CONNECTED_MANDATORY;
    }
}
