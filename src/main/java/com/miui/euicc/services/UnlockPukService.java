/*
 * A foreground service that disables every enabled profile when started, optionally recording
 * their ICCIDs as PUK-locked. onStartCommand resets the retry counter and loads the profile list.
 * If the application or its profile registry is not ready, or the load or a disable fails, it
 * retries every 300 ms until the counter reaches 10, then stops. A successful disable resets the
 * counter, broadcasts the ICCID locally with the unlock-PUK action and stops the service.
 */
package com.miui.euicc.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import broadcast.LocalBroadcast;
import com.miui.euicc.LpaApplication;
import com.miui.euicc.R;
import com.miui.euicc.core.Profile;
import com.miui.euicc.core.ProfileRegistry;
import com.miui.euicc.core.failures.Failure;
import com.miui.euicc.profileassistant.internal.NotificationChannels;
import com.miui.euicc.util.BuildUtil;
import com.miui.euicc.util.LogUtil;

import app.euicc2.EuiccPrefs;

public class UnlockPukService extends Service {
    /**
     * Static, so the nested callbacks can reset it through setRetryCount; it is shared by every
     * instance until onStartCommand resets it.
     */
    private static int retryCount = 0;
    /**
     * Retries are posted to the main looper, so a delayed disableProfiles call always runs on the
     * main thread.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.debug("Euicc-UnlockPukService", "start to BG UnlockPukService");
        String channelId = NotificationChannels.createNotificationChannel(this, "Xiaomi_LPA_UNLOCKPUK_SERVICE");
        // Goes foreground in onCreate with notification id 103 on a dedicated channel, at default
        // priority and in the service category.
        startForeground(103, new NotificationCompat.Builder(this, channelId).setContentTitle("Example LPA - Unlock PUK Service").setContentText("Disabling profile Processing").setPriority(0).setCategory("service").setSmallIcon(R.drawable.ic_launcher_notification_red_background).build());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.info("Euicc-UnlockPukService", "received the intent " + intent);
        // Every new start resets the shared counter, so each request gets the full set of retries.
        retryCount = 0;
        disableProfiles(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    private void disableProfiles(Intent intent) {
        if (LpaApplication.getInstance() == null || LpaApplication.getInstance().getProfileRegistry() == null) {
            LogUtil.debug("Euicc-UnlockPukService", "Now the LPA instance is not initialised yet, so wait 300ms to process!!");
            scheduleRetry(intent);
            return;
        }
        // Loading is asynchronous; the actual disabling happens in ProfileListListener.onSuccess
        // once the list arrives.
        LpaApplication.getInstance().getProfileRegistry().loadProfiles(new ProfileListListener(this, intent), LpaApplication.getDefaultSlot(), BuildUtil.isGeneralDevice());
    }

    private void scheduleRetry(final Intent intent) {
        // Example: counts 1 through 9 each post a retry after 300 ms, and the tenth call reaches
        // 10, which stops the service instead; so there are at most nine retries after the first
        // attempt.
        int count = retryCount + 1;
        retryCount = count;
        if (count < 10) {
            LogUtil.debug("Euicc-UnlockPukService", "Delay 300ms to disable profile again!");
            this.mainHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    disableProfiles(intent);
                }
            }, 300);
            return;
        }
        LogUtil.debug("Euicc-UnlockPukService", "stop service!");
        stopSelf();
    }

    /**
     * Static bridge that lets the nested listener classes schedule a retry on a given service
     * instance.
     */
    static void retry(UnlockPukService service, Intent intent) {
        service.scheduleRetry(intent);
    }

    static void setRetryCount(int count) {
        retryCount = count;
    }

    /**
     * Keeps the service and the start intent, so callbacks can retry with the same intent or stop
     * the service.
     */
    static class ProfileListListener implements ProfileRegistry.ProfilesCallback {
        final Intent intent;
        final UnlockPukService service;

        ProfileListListener(UnlockPukService service, Intent intent) {
            this.service = service;
            this.intent = intent;
        }

        @Override // com.miui.euicc.core.ProfileRegistry.ProfilesCallback
        public void onSuccess(Profile[] profiles) {
            // An empty array, or one with no enabled profile, starts no disable here and stops
            // the service.
            boolean disabling = false;
            for (Profile profile : profiles) {
                if (profile.isEnabled()) {
                    disabling = true;
                    // When the PukLocked extra is true, the ICCID is appended to the end of the
                    // stored list string as is.
                    if (this.intent.getBooleanExtra("PukLocked", false)) {
                        EuiccPrefs.setPukLockedProfileList(new StringBuilder(EuiccPrefs.getPukLockedProfileList()).append(profile.getIccidString()).toString());
                    }
                    // Each enabled profile gets its own callback. The first successful disable
                    // stops the service, and a failure schedules a retry that reloads the whole
                    // list.
                    profile.enableWithSlot(false, 0, new DisableProfileCallback(profile));
                }
            }
            if (!disabling) {
                this.service.stopSelf();
            }
        }

        @Override // com.miui.euicc.core.ProfileRegistry.ProfilesCallback
        public void onFailure(Failure failure) {
            // A failed load counts against the same shared retry limit as an uninitialised
            // application.
            UnlockPukService.retry(this.service, this.intent);
            LogUtil.info("Euicc-UnlockPukService", "Get Profile list failed.");
        }

        class DisableProfileCallback implements Profile.ProfileCallback {
            final Profile profile;

            DisableProfileCallback(Profile profile) {
                this.profile = profile;
            }

            @Override // com.miui.euicc.core.Profile.ProfileCallback
            public void onSuccess() {
                // Resetting the counter means a later start or retry begins counting from zero
                // again.
                UnlockPukService.setRetryCount(0);
                LogUtil.info("Euicc-UnlockPukService", "disable the profile " + this.profile.getName() + " successfully.");
                Intent intent = new Intent("com.miui.euicc.intent.action_UNLOCK_PUK");
                intent.putExtra("Iccid", this.profile.getIccidString());
                LocalBroadcast.getInstance(LpaApplication.getApplication()).sendBroadcast(intent);
                ProfileListListener.this.service.stopSelf();
            }

            @Override // com.miui.euicc.core.Profile.ProfileCallback
            public void onFailure(Failure failure) {
                LogUtil.info("Euicc-UnlockPukService", "disable the profile " + this.profile.getName() + " failed.");
                UnlockPukService.retry(ProfileListListener.this.service, ProfileListListener.this.intent);
            }
        }
    }
}
