/*
 * Toggles a test mode when the dialer secret-code broadcast carries the expected code as its URI
 * host. Entering the mode stores in EuiccPrefs the ICCID of the profile enabled at that moment.
 * Leaving it either re-enables that stored profile on slot 0 or, when none was stored, disables
 * the profile enabled on slot 0. Both callbacks only log the outcome, and the re-enable callback
 * also clears the stored ICCID.
 */
package com.miui.euicc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.miui.euicc.R;
import com.miui.euicc.core.Profile;
import com.miui.euicc.core.failures.Failure;
import com.miui.euicc.util.LogUtil;
import com.miui.euicc.util.ToastUtil;

import app.euicc2.EuiccPrefs;
import app.euicc2.ProfileList;

public class DialerCodeReceiver extends BroadcastReceiver {
    /**
     * Clears the stored ICCID on success and on failure alike, so a failed re-enable is not tried
     * again by a later exit unless test mode is entered again.
     */
    private Profile.ProfileCallback enableLastCallback = new Profile.ProfileCallback() {

        @Override
        public void onSuccess() {
            LogUtil.info("Euicc-DialerCodeReceiver", "Enable last operational profile successfully when exist the test mode.");
            EuiccPrefs.setLastEnabledOperProfile("");
        }

        @Override
        public void onFailure(Failure failure) {
            LogUtil.error("Euicc-DialerCodeReceiver", "Enable last operational profile failed when exist the test mode.");
            EuiccPrefs.setLastEnabledOperProfile("");
        }
    };
    private Profile.ProfileCallback disableTestCallback = new Profile.ProfileCallback() {

        @Override
        public void onSuccess() {
            LogUtil.info("Euicc-DialerCodeReceiver", "Disable current enabled test profile successfully when exist the test mode.");
        }

        @Override
        public void onFailure(Failure failure) {
            LogUtil.error("Euicc-DialerCodeReceiver", "Disable current enabled test profile failed when exist the test mode.");
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        // Checking both getData() and its host here lets the code below read the host without
        // further null checks.
        if (!"android.provider.Telephony.SECRET_CODE".equals(intent.getAction()) || intent.getData() == null || intent.getData().getHost() == null) {
            LogUtil.info("Euicc-DialerCodeReceiver", "Unsupported intent: " + intent);
            return;
        }
        String host = intent.getData().getHost();
        LogUtil.debug("Euicc-DialerCodeReceiver", "Received secret code is:" + host + "hashcode:" + host.hashCode());
        // Hash pre-check before comparing the code itself
        if (host.hashCode() != 1797381122) {
            LogUtil.warn("Euicc-DialerCodeReceiver", "Secret code is not matched!!");
            return;
        }
        // Equal hash codes do not prove equal strings, so this full comparison decides; a mismatch
        // returns without logging.
        if (!host.equals("37468378")) {
            return;
        }
        boolean isInTestMode = EuiccPrefs.isInTestMode();
        // The message shows the mode being switched to: the exited text when the device was in
        // test mode, the entered text otherwise.
        ToastUtil.makeToastWithEidHighlight(context, isInTestMode ? R.string.test_mode_exited : R.string.test_mode_entered, 1).show();
        // Set before the branch, so the change flag is raised on entry and on exit alike.
        EuiccPrefs.setEuiccModeChanged(true);
        if (isInTestMode) {
            EuiccPrefs.setInTestMode(false);
            String lastEnabledOperProfile = EuiccPrefs.getLastEnabledOperProfile();
            if (!lastEnabledOperProfile.isEmpty()) {
                LogUtil.debug("Euicc-DialerCodeReceiver", "Last enabled operational profile " + lastEnabledOperProfile);
            }
            // An empty stored value means no profile was enabled when test mode was entered,
            // because the entry path below then stores an empty string.
            if (!lastEnabledOperProfile.isEmpty()) {
                Profile profile = ProfileList.getProfile(lastEnabledOperProfile);
                Profile enabledProfile = ProfileList.getEnabledProfile();
                // The stored profile is re-enabled only when some profile is enabled on slot 0;
                // otherwise the method returns and the stored ICCID stays set.
                if (enabledProfile != null && enabledProfile.getSlotId() == 0) {
                    LogUtil.info("Euicc-DialerCodeReceiver", "Enabling last enabled operational profile " + profile.getSubscriptionName());
                    profile.enableWithSlot(true, 0, this.enableLastCallback);
                    return;
                }
                return;
            }
            // With nothing stored, the profile enabled on slot 0 is disabled by passing false to
            // enableWithSlot.
            Profile enabledProfile = ProfileList.getEnabledProfile();
            if (enabledProfile != null && enabledProfile.getSlotId() == 0) {
                LogUtil.info("Euicc-DialerCodeReceiver", "Disable current enabled test profile: " + enabledProfile.getSubscriptionName());
                enabledProfile.enableWithSlot(false, 0, this.disableTestCallback);
                return;
            }
            return;
        }
        // Entering test mode: the flag is set first, then the profile that is enabled now is
        // recorded for the exit path.
        EuiccPrefs.setInTestMode(true);
        Profile enabledProfile = ProfileList.getEnabledProfile();
        if (enabledProfile != null) {
            // The exit path looks this ICCID up in ProfileList. When no profile is enabled, an
            // empty string is stored instead, which sends the exit path to the disable branch.
            EuiccPrefs.setLastEnabledOperProfile(enabledProfile.getIccidString());
            return;
        }
        EuiccPrefs.setLastEnabledOperProfile("");
    }
}
