/*
 * Enables or disables a profile in response to an intent that carries this service's switch action
 * and an enabled-state extra. The profile id, slot id and port index are read from the intent's
 * extras, and the request goes to the shared profile registry together with a callback. On
 * success, the callback asks the profile state notifier how to finish. It either finishes without
 * a notification, completes the switch at once, or registers a receiver that waits for the card
 * refresh. Failures are passed to the service's failure handler.
 */
package com.miui.euicc.profileassistant.internal;

import android.content.Intent;
import android.os.IBinder;

import com.miui.euicc.core.failures.Failure;
import com.miui.euicc.core.operation.OperationCallback;

import manager.ProfileManager;
import notifier.ProfileStateNotifier;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import registry.ProfileRegistry;

/**
 * Service to enable or disable a profile.
 */
public class SwitchProfileStateService extends BaseIntentService {
    private static final Logger LOG = LoggerFactory.getLogger(SwitchProfileStateService.class);
    private static final String CLASS_NAME = SwitchProfileStateService.class.getName();
    static final String ACTION_SWITCH_PROFILE_STATE = CLASS_NAME + ".ACTION_SWITCH_PROFILE_STATE";
    static final String EXTRA_ENABLED_STATE = CLASS_NAME + ".EXTRA_ENABLED_STATE";
    static final String EXTRA_PROFILE_ID = CLASS_NAME + ".EXTRA_PROFILE_ID";
    static final String EXTRA_PROFILE_SLOT_ID = CLASS_NAME + ".EXTRA_PROFILE_SLOT_ID";
    static final String EXTRA_PROFILE_PORT_INDEX = CLASS_NAME + ".EXTRA_PROFILE_PORT_INDEX";

    public SwitchProfileStateService() {
        super(SwitchProfileStateService.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so clients can only start this service.
        return null;
    }

    @Override
    protected boolean matchesIntent(Intent intent) {
        // The enabled-state extra must be present, so the false default read in onHandleIntent is
        // never what decides the switch.
        return intent != null && ACTION_SWITCH_PROFILE_STATE.equals(intent.getAction()) && intent.hasExtra(EXTRA_ENABLED_STATE);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final boolean newEnabledState = intent.getBooleanExtra(EXTRA_ENABLED_STATE, false);
        final byte[] iccid = intent.getByteArrayExtra(EXTRA_PROFILE_ID);
        // A missing slot extra falls back to 1 and a missing port index to 0, while a missing
        // profile id comes back as null and is passed to the registry unchanged.
        final int slotId = intent.getIntExtra(EXTRA_PROFILE_SLOT_ID, 1);
        final int portIndex = intent.getIntExtra(EXTRA_PROFILE_PORT_INDEX, 0);

        LOG.debug("onHandleIntent: Received request for enabled state: [{}], SlotID: [{}]", newEnabledState, slotId);

        ProfileRegistry profileRegistry = (ProfileRegistry) ProfileManager.getInstance()
                .getProfileRegistry();
        if (newEnabledState) {
            profileRegistry.enableProfile(iccid, new ProfileSwitchCallback(), slotId, portIndex);
        } else {
            // Only enabling uses the port index; disabling is addressed by profile id and slot
            // alone.
            profileRegistry.disableProfile(iccid, new ProfileSwitchCallback(), slotId);
        }
    }

    private class ProfileSwitchCallback implements OperationCallback {

        /**
         * Completes the operation without a notification when the enabled profile
         * is being deleted; otherwise either skips the card refresh or waits for it.
         */
        @Override
        public void onSuccess() {
            LOG.debug("onSuccess: Operation successful");

            // This check runs before the card-refresh check, so deleting the enabled profile
            // always finishes without a notification.
            if (ProfileStateNotifier.getInstance(getApplicationContext()).isDeletingEnabledProfile()){
                LOG.info("Skip notification sending when delete the profile enabled.");
                finishWithoutNotification();
                return;
            }
            boolean skipCardRefresh = ProfileStateNotifier.getInstance(getApplicationContext()).shouldSkipCardRefresh();

            if (skipCardRefresh){
                LOG.info("Skipping card refresh event.");
                // Here skipCardRefresh is always true.
                completeSwitch(skipCardRefresh);
            } else {
                LOG.info("register Euicc Refreshed Receiver.");
                // Completion is deferred until the refreshed receiver fires, not done in this
                // callback.
                registerEuiccRefreshedReceiver();
            }
        }

        /**
         * Hands the failure to the service.
         *
         * @param failure the failure describing what went wrong
         */
        @Override
        public void onFailure(Failure failure) {
            onOperationFailed(failure);
        }
    }
}
