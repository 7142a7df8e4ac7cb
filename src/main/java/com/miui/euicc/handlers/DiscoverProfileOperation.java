/*
 * Finds and adds a profile in two stages. First, startDiscovery asks the eUICC manager for the
 * configured default SM-DP and root SM-DS addresses, records them in fields and preferences, and
 * posts message 2001 to handler2 after 500 ms. The handler then tries the SM-DP path through the
 * agent with a DefaultDpAddProfileCallback, or otherwise the SM-DS path with a
 * DsAddProfileCallback. It reports a failure when no address is set and discovery is off. Both
 * callbacks treat a failure of type 3 as installed when the downloaded-profile-enabled preference
 * is set.
 */
package com.miui.euicc.handlers;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.miui.euicc.LpaApplication;
import com.miui.euicc.core.EuiccConfiguredAddressesResponse;
import com.miui.euicc.core.OperationCallback;
import com.miui.euicc.core.ProfileAssistant;
import com.miui.euicc.core.failures.Failure;
import com.miui.euicc.util.LogUtil;

import capability.CapabilityStore;
import capability.ServerAddressStore;
import manager.EuiccManagerHolder;
import app.euicc2.EuiccPrefs;
import ui.SharedEuiccPreferences;

public class DiscoverProfileOperation extends DownloadOperation {
    /**
     * These three fields are written by handleConfiguredAddresses before the delayed message is
     * sent, and read when handler2 handles it. discoveryEnabled is only ever set here, to true.
     */
    private String defaultSmdpAddress = null;
    private String rootSmdsAddress = null;
    private boolean discoveryEnabled = true;
    /**
     * new Handler() binds to the looper of the thread that constructs this operation, so
     * handleMessage runs on that thread.
     */
    private Handler handler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message 2001 is handled; any other code is ignored.
            if (msg.what == 2001) {
                try {
                    ProfileAssistant profileAssistant = DiscoverProfileOperation.this.context.getProfileAssistant();
                    int defaultSimSlotId = CapabilityStore.getInstance(DiscoverProfileOperation.this.context2).getDefaultSimSlotId();
                    // The slot id and PPR flag are computed once and passed to whichever path
                    // starts.
                    boolean pprRejected = DiscoverProfileOperation.this.isPprRejected(defaultSimSlotId);
                    // The SM-DS block runs only when this block does not start; a failure here falls
                    // back to SM-DS through the callback.
                    if ((!GcfTestController.getInstance().isSkipDefaultQuery()) && !TextUtils.isEmpty(DiscoverProfileOperation.this.defaultSmdpAddress)) {
                        LogUtil.debug("Euicc-DiscoverProfileOperation", "start add profile by configured SM-DP:" + DiscoverProfileOperation.this.defaultSmdpAddress);
                        profileAssistant.getAgent().disableProfile(new DefaultDpAddProfileCallback(), defaultSimSlotId, pprRejected);
                    }
                    else if (!TextUtils.isEmpty(DiscoverProfileOperation.this.rootSmdsAddress) || DiscoverProfileOperation.this.discoveryEnabled) {
                        LogUtil.debug("Euicc-DiscoverProfileOperation", "start add profile by configured SM-DS:" + DiscoverProfileOperation.this.rootSmdsAddress);
                        profileAssistant.getAgent().deleteProfile(new DsAddProfileCallback(), defaultSimSlotId, pprRejected);
                    }
                    if (TextUtils.isEmpty(DiscoverProfileOperation.this.defaultSmdpAddress) && TextUtils.isEmpty(DiscoverProfileOperation.this.rootSmdsAddress) && !DiscoverProfileOperation.this.discoveryEnabled) {
                        // The failure is reported with two string resources and no code or title.
                        DiscoverProfileOperation.this.context.getCallback().onFailure(DiscoverProfileOperation.this.context2.getString(2131755338), DiscoverProfileOperation.this.context2.getString(2131755322), null, null);
                    }
                } catch (Exception e) {
                    // Any exception is only logged, so this path sends no further callback to the
                    // caller.
                    LogUtil.error("Euicc-DiscoverProfileOperation", "something exception here!");
                }
            }
        }
    };
    /**
     * handler2 reads context2 only when a message arrives, not during construction, so declaring
     * this field after handler2 does no harm.
     */
    private final Context context2 = LpaApplication.getInstance();

    public DiscoverProfileOperation(OperationContext context) {
        // 8001 is the operation code passed to DownloadOperation.
        super(context, 8001);
    }

    private final class DefaultDpAddProfileCallback extends DownloadCallback {
        private DefaultDpAddProfileCallback() {
            super();
        }

        @Override
        public void onFailure(long operationId, Failure failure) {
            LogUtil.debug("Euicc-DiscoverProfileOperation", "onFailure, actionId: " + operationId + ", failure " + failure.getOrigin() + "/ " + failure.getDescription());
            // Accepting a type 3 failure as installed also skips the SM-DS fallback below.
            if (SharedEuiccPreferences.getInstance(DiscoverProfileOperation.this.context2).isDownloadedProfileEnabled() && failure.getType() == 3) {
                LogUtil.info("Euicc-DiscoverProfileOperation", "[DefaultDpAddProfileCallback] Proceeding to Installed state because of the warning in failure.");
                onInstalled(operationId);
                return;
            }
            // Fall back to discovery through the SM-DS
            ProfileAssistant profileAssistant = DiscoverProfileOperation.this.context.getProfileAssistant();
            int defaultSimSlotId = CapabilityStore.getInstance(DiscoverProfileOperation.this.context2).getDefaultSimSlotId();
            boolean pprRejected = DiscoverProfileOperation.this.isPprRejected(defaultSimSlotId);
            // A fresh DsAddProfileCallback handles the SM-DS attempt, so a failure there follows
            // DsAddProfileCallback's rules and does not loop back here.
            profileAssistant.getAgent().deleteProfile(new DsAddProfileCallback(), defaultSimSlotId, pprRejected);
        }
    }

    private final class DsAddProfileCallback extends DownloadCallback {
        private DsAddProfileCallback() {
            super();
        }

        @Override
        public void onFailure(long operationId, Failure failure) {
            if (SharedEuiccPreferences.getInstance(DiscoverProfileOperation.this.context2).isDownloadedProfileEnabled() && failure.getType() == 3) {
                LogUtil.info("Euicc-DiscoverProfileOperation", "[DsAddProfileCallback] Proceeding to Installed state because of the warning in failure.");
                onInstalled(operationId);
                return;
            }
            // Any other failure goes to the default DownloadCallback handling.
            super.onFailure(operationId, failure);
        }
    }

    public void startDiscovery() {
        LogUtil.debug("Euicc-DiscoverProfileOperation", "execute: Discovering profile");
        EuiccManagerHolder.getInstance().getEuiccManager().getEuiccConfiguredAddresses(new OperationCallback() {
            @Override
            public void onResult(Object result) {
                // The result must be an EuiccConfiguredAddressesResponse; any other type throws
                // ClassCastException.
                this.handleConfiguredAddresses((EuiccConfiguredAddressesResponse) result);
            }

            @Override
            public void onFailure(Failure failure) {
                // The failure is reported only when an operation callback is set.
                if (DiscoverProfileOperation.this.context.getCallback() != null) {
                    DiscoverProfileOperation.this.context.getCallback().onFailure(DiscoverProfileOperation.this.context2.getString(2131755331), DiscoverProfileOperation.this.context2.getString(2131755356), null, null);
                }

            }

            public void handleConfiguredAddresses(EuiccConfiguredAddressesResponse configuredAddresses) {
                LogUtil.debug("Euicc-DiscoverProfileOperation", "onSuccess: Received response {}" + configuredAddresses);
                // A null response leaves the address fields unchanged but still schedules message
                // 2001. With both addresses empty, the handler then takes the SM-DS path.
                if (configuredAddresses != null) {
                    DiscoverProfileOperation.this.defaultSmdpAddress = configuredAddresses.getDefaultSmdpAddress();
                    EuiccPrefs.setDefaultSmDpAddress(DiscoverProfileOperation.this.defaultSmdpAddress);
                    DiscoverProfileOperation.this.rootSmdsAddress = configuredAddresses.getRootSmdsAddress();
                    if (GcfTestController.getInstance().isTestModeOpen()) {
                        // In test mode, the received SM-DS address is replaced before it is saved
                        // to the store and preferences.
                        DiscoverProfileOperation.this.rootSmdsAddress = "testrootsmds.example.com";
                    }
                    ServerAddressStore.getInstance(LpaApplication.getApplication()).setRootSmDsAddress(DiscoverProfileOperation.this.rootSmdsAddress, LpaApplication.getDefaultSlot());
                    EuiccPrefs.setDefaultSmDsAddress(DiscoverProfileOperation.this.rootSmdsAddress);
                }

                LogUtil.debug("Euicc-DiscoverProfileOperation", "onSuccess: start to do discovery profile after 500millis");
                // The 500 ms delay defers the path choice to handler2 on its own thread.
                DiscoverProfileOperation.this.handler2.sendEmptyMessageDelayed(2001, 500L);
            }
        }, LpaApplication.getDefaultSlot());
    }
}
