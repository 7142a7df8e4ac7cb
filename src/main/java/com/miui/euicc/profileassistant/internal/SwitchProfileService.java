/*
 * Turns a switch-profile intent into an enable or disable call on the profile registry, then
 * drives the base service's two-step completion from the registry's callback. The intent must
 * carry the switch action and an enabled flag. The profile id, slot and port come from extras,
 * with slot defaulting to 1 and port to 0. On success the callback skips notifications, skips
 * waiting for the card refresh, or waits for the refresh. On failure it reports through
 * onOperationFailed.
 */
package com.miui.euicc.profileassistant.internal;

import android.content.Intent;
import android.os.IBinder;

import com.miui.euicc.core.Profile;
import com.miui.euicc.core.failures.Failure;

import capability.CapabilityStore;
import manager.EuiccManagerHolder;
import euicc.profile.ProfileRegistry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SwitchProfileService extends BaseNotificationService {
    private static final Logger LOG = LoggerFactory.getLogger(SwitchProfileService.class);

    private static final String CLASS_NAME = SwitchProfileService.class.getName();

    static final String ACTION_SWITCH_PROFILE_STATE = CLASS_NAME + ".ACTION_SWITCH_PROFILE_STATE";
    static final String EXTRA_ENABLED_STATE = CLASS_NAME + ".EXTRA_ENABLED_STATE";
    static final String EXTRA_PROFILE_ID = CLASS_NAME + ".EXTRA_PROFILE_ID";
    static final String EXTRA_PROFILE_SLOT_ID = CLASS_NAME + ".EXTRA_PROFILE_SLOT_ID";
    static final String EXTRA_PROFILE_PORT_INDEX = CLASS_NAME + ".EXTRA_PROFILE_PORT_INDEX";

    public SwitchProfileService(String name) {
        super(name);
    }

    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void handleOperation(Intent intent) {
        boolean enabled = intent.getBooleanExtra(EXTRA_ENABLED_STATE, false);
        byte[] profileIdBytes = intent.getByteArrayExtra(EXTRA_PROFILE_ID);
        // The port index is passed only to enableProfile, and disableProfile takes the slot alone.
        int slotId = intent.getIntExtra(EXTRA_PROFILE_SLOT_ID, 1);
        int portIndex = intent.getIntExtra(EXTRA_PROFILE_PORT_INDEX, 0);

        LOG.debug("onHandleIntent: Received request for enabled state: [{}], SlotID: [{}]",
                enabled, slotId);
        ProfileRegistry profileRegistry = (ProfileRegistry) EuiccManagerHolder.getInstance().getProfileRegistry();
        if (enabled) {
            profileRegistry.enableProfile(profileIdBytes, new ProfileOperationCallback(), slotId, portIndex);
        } else {
            profileRegistry.disableProfile(profileIdBytes, new ProfileOperationCallback(), slotId);
        }
    }

    @Override
    protected boolean isValidIntent(Intent intent) {
        return intent != null &&
                ACTION_SWITCH_PROFILE_STATE.equals(intent.getAction()) &&
                intent.hasExtra(EXTRA_ENABLED_STATE);
    }

    /**
     * A new instance is made for each request. It calls the outer service's helpers, which release
     * the latch onHandleIntent is waiting on.
     */
    private class ProfileOperationCallback implements Profile.ProfileCallback {
        @Override
        public void onFailure(Failure failure) {
            onOperationFailed(failure);
        }

        @Override
        public void onSuccess() {
            LOG.debug("onSuccess: Operation successful");

            // Both counts are released here and no job is started. onHandleIntent then broadcasts
            // success.
            if (CapabilityStore.getInstance(getApplicationContext()).isSkipNotificationSending()) {
                LOG.info("Skip notification sending when delete the profile enabled.");
                skipNotificationSending();
                return;
            }

            boolean skipCardEvent = CapabilityStore.getInstance(getApplicationContext()).isSkipCardEvent();
            if (skipCardEvent) {
                LOG.info("Skipping card refresh event.");
                // skipCardEvent is true here, so startNotificationService releases the refresh
                // step's count itself and the job receiver releases the second.
                startNotificationService(skipCardEvent);
            } else {
                LOG.info("register Euicc Refreshed Receiver.");
                // The refresh receiver releases the first count when the eUICC refreshed broadcast
                // arrives, and then starts the notification service.
                registerRefreshReceiver();
            }
        }
    }

}
