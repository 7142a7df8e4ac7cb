/*
 * Runs eSIM profile downloads as a foreground IntentService, handling one queued intent at a time
 * on its worker thread. onHandleIntent validates an ACTION_ADD_PROFILE intent and reads its
 * activation code, confirmation code, target server, node, slot and PPR flag. downloadProfile
 * builds the channel, HTTP, device-info and configuration objects and runs an AddProfileJob.
 * Progress and outcomes go out as local broadcasts that carry the job id and a category string.
 * When the job needs a confirmation code or user consent, ProgressionCallback broadcasts a request
 * with a response callback. It then blocks the worker thread on a CountDownLatch until a receiver
 * answers, and the answer comes back through the service's shared fields.
 */
package com.miui.euicc.profileassistant.internal;

import android.app.IntentService;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.miui.euicc.core.Agent;
import com.miui.euicc.core.Profile;
import com.miui.euicc.core.ProfileInfo;
import com.miui.euicc.core.ProfilePolicyRulesId;
import com.miui.euicc.core.internal.failures.FailureImpl;
import com.miui.euicc.core.internal.failures.GenericFailureDescriptionImpl;
import com.miui.euicc.core.internal.job.JobException;
import com.miui.euicc.core.internal.protocol.AddProfileJob;
import com.miui.euicc.core.internal.protocol.DownloadConfiguration;
import com.miui.euicc.core.internal.protocol.models.ActivationCode;
import com.miui.euicc.core.internal.protocol.models.CancelReason;
import com.miui.euicc.core.internal.protocol.models.ConfirmationCodeResult;
import com.miui.euicc.core.internal.protocol.models.UserConsentResult;
import com.miui.euicc.profileassistant.R;
import com.miui.euicc.profileassistant.android.AndroidProfile;

import java.util.concurrent.CountDownLatch;

import euicc.apdu2.ChannelRegistry;
import broadcast.LocalBroadcast;
import capability.CapabilityStore;
import capability.ServerAddressStore;
import http.HttpServiceCache;
import euicc.job.Job;
import net.jalvovia.HttpServiceFactory;
import euicc.profile.DeviceInfoProvider;
import euicc.profile.VersionManager;
import channel.ChannelRegistryFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AgentService extends IntentService {
    private static final Logger LOG = LoggerFactory.getLogger(AgentService.class);
    /**
     * Action and extra keys are prefixed with the fully qualified class name, so they cannot
     * collide with extras defined elsewhere.
     */
    static final String ACTION_ADD_PROFILE = (AgentService.class.getName() + ".ACTION_ADD_PROFILE");
    static final String ACTION_ADD_PROFILE_CALLBACK = (AgentService.class.getName() + ".ACTION_ADD_PROFILE_CALLBACK");
    public static final String ACTION_REMOTE_NODES_REFRESHED = (AgentService.class.getName() + "ACTION_REMOTE_NODES_REFRESHED");
    static final String EXTRA_ACTION_ID = (AgentService.class.getName() + ".EXTRA_ACTION_ID");
    static final String EXTRA_ACTIVATION_CODE = (AgentService.class.getName() + ".EXTRA_ACTIVATION_CODE");
    static final String EXTRA_CATEGORY = (AgentService.class.getName() + ".EXTRA_CATEGORY");
    static final String EXTRA_CONFIRMATION_CODE = (AgentService.class.getName() + ".EXTRA_CONFIRMATION_CODE");
    static final String EXTRA_ERROR_CODE = (AgentService.class.getName() + ".EXTRA_ERROR_CODE");
    static final String EXTRA_NODE = (AgentService.class.getName() + ".EXTRA_NODE");
    static final String EXTRA_PROFILE_METADATA = (AgentService.class.getName() + ".EXTRA_PROFILE_METADATA");
    static final String EXTRA_PROFILE_POLICY_RULES_ID = (AgentService.class.getName() + ".EXTRA_PROFILE_POLICY_RULES_ID");
    static final String EXTRA_PROGRESS = (AgentService.class.getName() + ".EXTRA_PROGRESS");
    static final String EXTRA_REJECT_PPR_PROFILE = (AgentService.class.getName() + ".REJECT_PPR_PROFILE");
    static final String EXTRA_SLOT_ID = (AgentService.class.getName() + ".SLOT_ID");
    static final String EXTRA_TARGET_SERVER = (AgentService.class.getName() + ".EXTRA_TARGET_SERVER");
    static final String EXTRA_USER_CONSENT_RESPONSE = (AgentService.class.getName() + ".EXTRA_USER_CONSENT_RESPONSE");
    /**
     * Written only by consent cancel and postpone, and never reset between requests, so an
     * accepted consent returns whatever reason was last stored, or null if none was.
     */
    private CancelReason cancelReason;
    /**
     * Replaced by a fresh one-count latch before each request broadcast; the response callbacks
     * count down whichever latch is current when they run.
     */
    private CountDownLatch latch;
    /**
     * Written on the receiver's thread and read on the worker thread after await. CountDownLatch
     * guarantees that writes made before countDown are visible after await returns.
     */
    private boolean consentGranted = false;
    private String confirmationCode = "";
    private CancelReason confirmationCancelReason;
    private final String notificationChannelId;

    public AgentService() {
        // The name passed to IntentService becomes the name of its worker thread.
        super(AgentService.class.getSimpleName());
        this.notificationChannelId = "Xiaomi_LPA_Agent_Service";
    }

    /**
     * Every callback broadcast carries the job id and a category, so receivers can tell which job
     * and which event it belongs to.
     */
    private Intent createIntent(long jobId, String category) {
        Intent intent = new Intent(ACTION_ADD_PROFILE_CALLBACK);
        intent.putExtra(EXTRA_ACTION_ID, jobId);
        intent.putExtra(EXTRA_CATEGORY, category);
        return intent;
    }

    /**
     * Builds everything the job needs for one download. The node argument is accepted but not used
     * in building the job. progressionCallback is passed twice, once as the progress callback and
     * once as the job callback, so one object handles both progress and prompts. A JobException
     * thrown by the job propagates to onHandleIntent.
     */
    private void downloadProfile(ProfileInfo node, long jobId, ActivationCode activationCode, String confirmation, DownloadConfiguration.TargetServer targetServer, int slotId, boolean rejectPprProfile) throws JobException {
        ChannelRegistry channelRegistry = ChannelRegistryFactory.create(this);
        HttpServiceCache httpService = HttpServiceFactory.create(getApplicationContext(), CapabilityStore.getInstance(this).isUseAppDataCertificate());
        // The HTTP cache is cleared before every download, so nothing cached by an earlier run
        // carries over.
        httpService.clearCache();
        AndroidProfileFactory profileFactory = new AndroidProfileFactory(this);
        DeviceInfoProvider deviceInfoProvider = new AndroidDeviceInfoProvider(channelRegistry, this);
        ProgressionCallback progressionCallback = new ProgressionCallback(jobId);
        String rootSmDsAddress = ServerAddressStore.getInstance(this).getRootSmDsAddress(slotId);
        DownloadConfiguration.Builder configurationBuilder = 
                new DownloadConfiguration.Builder(targetServer)
                        .setConfirmationCode(confirmation)
                        .setActivationCode(activationCode)
                        .setRootSmdsAddress(rootSmDsAddress)
                        .setAdditionalRootDsAddresses("lpa.live.esimdiscovery.com")
                        .setRejectPPRProfile(rejectPprProfile);
        VersionManager versionManager = new VersionManager();
        // The version must be set before the next line, because createDeviceInfo receives this
        // same manager.
        versionManager.setVersion(deviceInfoProvider.detectEuiccSvn(slotId));
        new AddProfileJob(channelRegistry, httpService, profileFactory, configurationBuilder.build(), deviceInfoProvider.createDeviceInfo(versionManager), versionManager, progressionCallback, progressionCallback, slotId).createPhase2Job().execute2();
    }

    /**
     * Example: ADD_PROFILE with action id 7 and no activation-code extra is valid; the same intent
     * without an action id reads -1 and is rejected.
     */
    private boolean isValidIntent(Intent intent) {
        boolean hasValidActivationCode;
        if (intent != null) {
            String str = EXTRA_ACTIVATION_CODE;
            String stringExtra = intent.getStringExtra(str);
            // The activation code is optional, but must not be null when the extra is present
            if (!intent.hasExtra(str) || stringExtra != null) {
                hasValidActivationCode = true;
            } else {
                hasValidActivationCode = false;
            }
            // -1 doubles as the missing-value marker, so a job id of -1 is always rejected.
            if (ACTION_ADD_PROFILE.equals(intent.getAction()) && intent.getLongExtra(EXTRA_ACTION_ID, -1) != -1 && hasValidActivationCode) {
                return true;
            }
        }
        return false;
    }

    private void notifyDownloaded(long jobId, Profile profile) {
        Intent createIntent = createIntent(jobId, "CATEGORY_DOWNLOADED");
        // The cast requires the job's profile to be an AndroidProfile; any other Profile type
        // throws ClassCastException here.
        createIntent.putExtra(EXTRA_PROFILE_METADATA, (AndroidProfile) profile);
        LocalBroadcast.getInstance(this).sendBroadcast(createIntent);
    }

    private void notifyDownloading(long jobId, Profile profile) {
        Intent createIntent = createIntent(jobId, "CATEGORY_DOWNLOADING");
        createIntent.putExtra(EXTRA_PROFILE_METADATA, (AndroidProfile) profile);
        LocalBroadcast.getInstance(this).sendBroadcast(createIntent);
    }

    private void notifyFailure2(long jobId, JobException jobException) {
        LOG.warn("notifyFailure(): jobId = [" + jobId + "], jobException = [" + jobException + "]");
        Intent createIntent = createIntent(jobId, "CATEGORY_FAILED");
        // The failure object from the exception is sent as the error-code extra.
        createIntent.putExtra(EXTRA_ERROR_CODE, jobException.getFailure());
        LocalBroadcast.getInstance(this).sendBroadcast(createIntent);
    }

    private void notifyInstalled(long jobId) {
        LocalBroadcast.getInstance(this).sendBroadcast(createIntent(jobId, "CATEGORY_INSTALLED"));
    }

    private void notifyProgress(long jobId, int progress) {
        Intent createIntent = createIntent(jobId, "CATEGORY_PROGRESS");
        createIntent.putExtra(EXTRA_PROGRESS, progress);
        LocalBroadcast.getInstance(this).sendBroadcast(createIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The channel is created before the notification is built, because on newer Android
        // versions a notification must belong to an existing channel.
        String channelId = NotificationChannels.createNotificationChannel(this, "Xiaomi_LPA_Agent_Service");
        NotificationCompat.Builder notificationBuilder = 
                new NotificationCompat.Builder(this, channelId)
                        .setContentTitle(getString(R.string.app_name)).setContentText("Xiaomi LPA Agent Service Notification")
                        .setPriority(0).setCategory("service").setSmallIcon(R.drawable.noti_small_icon);

        // The service is promoted to the foreground as soon as it is created, so it keeps running
        // through long downloads.
        startForeground(3, notificationBuilder.build());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ActivationCode activationCode;
        // Invalid intents are only logged, and no FAILED broadcast is sent, so a waiting receiver
        // hears nothing for that job.
        if (!isValidIntent(intent)) {
            LOG.warn("onHandleIntent: invalid intent");
            return;
        }
        long longExtra = intent.getLongExtra(EXTRA_ACTION_ID, -1);
        String stringExtra = intent.getStringExtra(EXTRA_ACTIVATION_CODE);
        // A missing activation code is passed on as null rather than rejected.
        if (stringExtra != null) {
            activationCode = new ActivationCode(stringExtra);
        } else {
            activationCode = null;
        }
        String confirmationCodeExtra = intent.getStringExtra(EXTRA_CONFIRMATION_CODE);
        // Both of these are null when the caller omitted the extra.
        DownloadConfiguration.TargetServer targetServer = (DownloadConfiguration.TargetServer) intent.getSerializableExtra(EXTRA_TARGET_SERVER);
        AndroidNode androidNode = (AndroidNode) intent.getParcelableExtra(EXTRA_NODE);
        // The slot defaults to 1 when the caller does not set it.
        int intExtra = intent.getIntExtra(EXTRA_SLOT_ID, 1);
        boolean booleanExtra = intent.getBooleanExtra(EXTRA_REJECT_PPR_PROFILE, false);
        try {
            downloadProfile(androidNode, longExtra, activationCode, confirmationCodeExtra, targetServer, intExtra, booleanExtra);
            // Reached only when downloadProfile returns without throwing.
            notifyInstalled(longExtra);
        } catch (JobException e) {
            LOG.warn("onHandleIntent: JobException when executing command " + longExtra, e);
            notifyFailure2(longExtra, e);
        } catch (Exception e2) {
            LOG.warn("onHandleIntent: generic exception when executing command " + longExtra, e2);
            notifyFailure2(longExtra, new JobException(new FailureImpl(0, -1, new GenericFailureDescriptionImpl(-1, e2.getMessage())), e2));
        }
    }

    /**
     * Bound to one job id. It turns job events into broadcasts, and its three request methods
     * block the worker thread until a receiver answers.
     */
    public class ProgressionCallback implements Job.ProgressCallback, AddProfileJob.AddProfileJobCallback {
        private final long jobId;

        public ProgressionCallback(long jobId) {
            this.jobId = jobId;
        }

        @Override
        public final void onProgress(int progress) {
            AgentService.this.notifyProgress(this.jobId, progress);
        }

        @Override
        public ConfirmationCodeResult getConfirmationCode(boolean retry) {
            Intent createIntent = AgentService.this.createIntent(this.jobId, "CATEGORY_CONFIRMATION_CODE_REQUIRED");
            createIntent.putExtra("EXTRA_CC_RETRY", retry);
            createIntent.putExtra("EXTRA_CONFIRMATION_CODE_RESPONSE", new Agent.ConfirmationCodeResponseCallback() {
                @Override
                public void cancel() {
                    AgentService.LOG.debug("user canceled");
                    AgentService.this.confirmationCode = null;
                    AgentService.this.confirmationCancelReason = CancelReason.END_USER_REJECTION;
                    AgentService.this.latch.countDown();
                }

                @Override
                public void postpone() {
                    AgentService.LOG.debug("user postponed");
                    AgentService.this.confirmationCode = null;
                    AgentService.this.confirmationCancelReason = CancelReason.POSTPONED;
                    AgentService.this.latch.countDown();
                }

                @Override
                public void setConfirmationCodeAndContinue(String code) {
                    AgentService.this.confirmationCode = code;
                    AgentService.this.confirmationCancelReason = null;
                    AgentService.this.latch.countDown();
                }
            });
            try {
                // Blocks until the receiver answers through the callback
                AgentService.this.latch = new CountDownLatch(1);
                LocalBroadcast.getInstance(AgentService.this).sendBroadcast(createIntent);
                // await has no timeout: if no receiver answers, the worker thread and every queued
                // intent stay blocked.
                AgentService.this.latch.await();
            } catch (InterruptedException e) {
                // On interruption the method goes on and returns whatever the shared fields
                // currently hold.
                AgentService.LOG.error("onConfirmationCodeReceived: Wait interrupted", e);
            }
            return new ConfirmationCodeResult(AgentService.this.confirmationCode, AgentService.this.confirmationCancelReason);
        }

        @Override
        public UserConsentResult getDownloadConfirm(Profile profile) {
            Intent createIntent = AgentService.this.createIntent(this.jobId, "CATEGORY_USER_CONFIRM_REQUIRED");
            createIntent.putExtra(AgentService.EXTRA_USER_CONSENT_RESPONSE, new Agent.UserConsentResponseCallback() {
                @Override
                public void acceptAndContinue() {
                    AgentService.LOG.debug("acceptAndContinue: user approved download");
                    AgentService.this.consentGranted = true;
                    AgentService.this.latch.countDown();
                }

                @Override
                public void cancel(CancelReason cancelReason) {
                    AgentService.LOG.debug("user cancel download. Reason : {}", cancelReason);
                    AgentService.this.consentGranted = false;
                    AgentService.this.cancelReason = cancelReason;
                    AgentService.this.latch.countDown();
                }

                @Override
                public void postpone() {
                    AgentService.LOG.debug("user postponed download");
                    AgentService.this.consentGranted = false;
                    AgentService.this.cancelReason = CancelReason.POSTPONED;
                    AgentService.this.latch.countDown();
                }
            });
            // The profile must be an AndroidProfile, or the cast throws.
            createIntent.putExtra(AgentService.EXTRA_PROFILE_METADATA, (AndroidProfile) profile);
            try {
                AgentService.this.latch = new CountDownLatch(1);
                LocalBroadcast.getInstance(AgentService.this).sendBroadcast(createIntent);
                AgentService.this.latch.await();
            } catch (InterruptedException e) {
                AgentService.LOG.error("getUserConsent: Wait interrupted", e);
            }
            // consentGranted is true only after acceptAndContinue.
            return new UserConsentResult(AgentService.this.consentGranted, AgentService.this.cancelReason);
        }

        @Override
        public UserConsentResult getUserConsent(ProfilePolicyRulesId[] policyRulesIds) {
            Intent createIntent = AgentService.this.createIntent(this.jobId, "CATEGORY_USER_CONCENT_REQUIRED");
            createIntent.putExtra(AgentService.EXTRA_USER_CONSENT_RESPONSE, new Agent.UserConsentResponseCallback() {
                @Override
                public void acceptAndContinue() {
                    AgentService.LOG.debug("acceptAndContinue: user approved download");
                    AgentService.this.consentGranted = true;
                    AgentService.this.latch.countDown();
                }

                @Override
                public void cancel(CancelReason cancelReason) {
                    AgentService.LOG.debug("user cancel download. Reason : {}", cancelReason);
                    AgentService.this.consentGranted = false;
                    AgentService.this.cancelReason = cancelReason;
                    AgentService.this.latch.countDown();
                }

                @Override
                public void postpone() {
                    AgentService.LOG.debug("user postponed download");
                    AgentService.this.consentGranted = false;
                    AgentService.this.cancelReason = CancelReason.POSTPONED;
                    AgentService.this.latch.countDown();
                }
            });
            createIntent.putExtra(AgentService.EXTRA_PROFILE_POLICY_RULES_ID, policyRulesIds);
            try {
                AgentService.this.latch = new CountDownLatch(1);
                LocalBroadcast.getInstance(AgentService.this).sendBroadcast(createIntent);
                AgentService.this.latch.await();
            } catch (InterruptedException e) {
                AgentService.LOG.error("getUserConsent: Wait interrupted", e);
            }
            return new UserConsentResult(AgentService.this.consentGranted, AgentService.this.cancelReason);
        }

        @Override
        public void onDownloaded(Profile profile) {
            AgentService.this.notifyDownloaded(this.jobId, profile);
        }

        @Override
        public void onDownloading(Profile profile) {
            AgentService.this.notifyDownloading(this.jobId, profile);
        }
    }
}
