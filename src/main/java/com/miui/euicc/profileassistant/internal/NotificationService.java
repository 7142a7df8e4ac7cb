/*
 * Sends the eUICC's pending notifications to the network as a foreground IntentService. Each
 * intent runs a ListNotificationsJob over the ISD-R channel, either at once or, with
 * EXTRA_EUICCSERVICE_DELAY_EXPECTED, after 3 seconds on a helper thread that the worker waits for.
 * Progress, success and failure go out as local broadcasts under
 * ACTION_OPERATION_COMPLETED_CALLBACK, but only for intents whose action is
 * ACTION_CALLBACK_REQUESTED; any other action runs the job silently. After every run, with or
 * without network, a notificationJobExecuted broadcast is sent.
 */
package com.miui.euicc.profileassistant.internal;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.miui.euicc.core.internal.failures.FailureImpl;
import com.miui.euicc.core.internal.failures.GenericFailureDescriptionImpl;
import com.miui.euicc.core.internal.job.JobException;
import com.miui.euicc.core.internal.protocol.EuiccCommand;
import com.miui.euicc.profileassistant.R;

import app.euicc.job.ListNotificationsJob;
import app.telephony.TelephonyUtils;
import capability.CapabilityStore;
import channel.ChannelRegistryFactory;
import broadcast.LocalBroadcast;
import net.jalvovia.HttpServiceFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NotificationService extends IntentService {
    private static final Logger LOG = LoggerFactory.getLogger(NotificationService.class);
    private static final String CLASS_NAME = NotificationService.class.getName();

    /**
     * Intents with this action get progress, success and failure broadcasts; other actions get
     * none.
     */
    static final String ACTION_CALLBACK_REQUESTED = CLASS_NAME + ".ACTION_CALLBACK_REQUESTED";
    static final String ACTION_OPERATION_COMPLETED_CALLBACK = CLASS_NAME + ".ACTION_OPERATION_COMPLETED_CALLBACK";

    /**
     * Holds CATEGORY_PROGRESS, CATEGORY_SUCCESS or CATEGORY_FAILED.
     */
    static final String EXTRA_CATEGORY = CLASS_NAME + ".EXTRA_CATEGORY";

    /**
     * Passed to NotificationChannels, and the id it returns is the one the foreground notification
     * uses.
     */
    private final String CHANNEL_ID = "Xiaomi_LPA_NOTIFICATION_SERVICE";

    /**
     * Creates an NotificationService
     */
    public NotificationService() {
        super(NotificationService.class.getSimpleName());
    }

    private Intent createBroadcastIntent(String result) {
        LOG.trace("createBroadcastIntent(): result = [{}]", result);
        Intent intent = new Intent(ACTION_OPERATION_COMPLETED_CALLBACK);
        // All three outcomes share one action and are told apart only by this extra.
        intent.putExtra(EXTRA_CATEGORY, result);
        return intent;
    }

    private void notifyFailure(Intent intent, JobException jobException) {
        if (ACTION_CALLBACK_REQUESTED.equals(intent.getAction())) {
            LOG.warn("notifyFailure(): jobException = [{}]", jobException);
            Intent broadcast = createBroadcastIntent("CATEGORY_FAILED");
            // The failure key is the bare string "EXTRA_FAILURE", not prefixed with CLASS_NAME as
            // EXTRA_CATEGORY is.
            broadcast.putExtra("EXTRA_FAILURE", jobException.getFailure());
            LocalBroadcast.getInstance(this).sendBroadcast(broadcast);
        }
    }

    private void notifyProgress(int currentIndex, int totalNotificationCount) {
        // There is no action check here because the listener that calls this exists only for
        // intents that request callbacks.
        LOG.debug("notifyProgress: currentIndex: [{}], totalNotificationCount: [{}]",currentIndex,totalNotificationCount);
        Intent broadcast = createBroadcastIntent("CATEGORY_PROGRESS");
        broadcast.putExtra("EXTRA_CURRENT_INDEX", currentIndex);
        broadcast.putExtra("EXTRA_TOTAL_NOTIFICATIONS_COUNT", totalNotificationCount);
        LocalBroadcast.getInstance(this).sendBroadcast(broadcast);
    }

    private void notifySuccess(Intent intent) {
        if (ACTION_CALLBACK_REQUESTED.equals(intent.getAction())) {
            LOG.info("notifySuccess: Notifications sent successfully. Broadcasting success");
            Intent broadcast = createBroadcastIntent("CATEGORY_SUCCESS");
            LocalBroadcast.getInstance(this).sendBroadcast(broadcast);
        }
    }

    private final class ProgressListener implements ListNotificationsJob.ProgressListener {
        @Override
        public void onProgress(int currentIndex, int totalNotificationCount) {
            notifyProgress(currentIndex, totalNotificationCount);
        }
    }

    private void processNotificationJobs(Intent intent) {
        // Without connectivity the job is skipped and the caller gets no failure broadcast; only
        // the final notificationJobExecuted broadcast is sent.
        if (TelephonyUtils.checkConnectivity(getApplicationContext())) {
            LOG.info("processNotificationJobs: Executing notification job");
            ProgressListener progressListener = null;
            if (ACTION_CALLBACK_REQUESTED.equals(intent.getAction())) {
                // Progress is only reported when the caller asked for callbacks.
                progressListener = new ProgressListener();
            }
            // The job gets the ISD-R channel, an HTTP service built with or without the app-data
            // certificate as CapabilityStore says, the listener (possibly null) and the default
            // SIM slot.
            ListNotificationsJob job = new ListNotificationsJob(
                    ChannelRegistryFactory.create(getApplicationContext()).getChannel(EuiccCommand.isdrAid),
                    HttpServiceFactory.create(getApplicationContext(),
                            CapabilityStore.getInstance(getApplicationContext()).isUseAppDataCertificate()),
                    progressListener,CapabilityStore.getInstance(getApplicationContext()).getDefaultSimSlotId());
            try {
                job.execute2();
                notifySuccess(intent);
            } catch (JobException e) {
                LOG.warn("onHandleIntent: JobException when executing command {}", e);
                notifyFailure(intent, e);
            } catch (Exception e) {
                LOG.warn("onHandleIntent: generic exception when executing command {}", e);
                notifyFailure(intent, new JobException(new FailureImpl(0, -1, new GenericFailureDescriptionImpl(-1, e.getMessage())), e));
            }
            LOG.debug("onHandleIntent: Notification Job completed");
        } else {
            LOG.debug("onHandleIntent: Network not available to process notification lists");
            removeNotificationFromPanel();
        }
        // Sent once the job has run, whatever its outcome.
        Intent finish = new Intent("com.miui.euicc.profileassistant.internal.receiver.notificationJobExecuted");
        LocalBroadcast.getInstance(getApplicationContext()).sendBroadcast(finish);
    }

    /**
     * Removes the foreground notification and asks the service to stop; errors are only logged,
     * never rethrown.
     */
    protected void removeNotificationFromPanel() {
        LOG.debug("RemoveNotificationFromPanel");
        try {
            stopForeground(true);
            stopSelf();
        } catch (Exception e) {
            LOG.error("Error while stopping the foreground service.", e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        String channelId = NotificationChannels.createNotificationChannel(this, CHANNEL_ID);
        // startForeground in onCreate meets the foreground requirement of startForegroundService
        // before any intent is handled; 102 is this notification's id.
        startForeground(102, new NotificationCompat.Builder(this, channelId)
            .setContentTitle("Acme LPA - Notification Service")
            .setContentText("Pending SIM Notifications Processing")
            .setPriority(0)
            .setCategory("service")
            .setSmallIcon(R.drawable.noti_small_icon)
            .build());
    }

    @Override
    public void onDestroy() {
        LOG.debug("onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // With the delay flag, the job runs 3 seconds later on its own HandlerThread and
        // onHandleIntent waits for it to finish. The flag defaults to false.
        if (intent.getBooleanExtra("EXTRA_EUICCSERVICE_DELAY_EXPECTED", false)) {
            LOG.info("EXTRA_EUICCSERVICE_DELAY_EXPECTED : true");
            // Starting HandlerThread
            final HandlerThread handlerThread = new HandlerThread("Notification-Service_Thread");
            handlerThread.start();
            // Now get the Handler for handlerThread
            Handler handler = new Handler(handlerThread.getLooper());
            // Storing the task to be executed inside Runnable
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    LOG.info("Handler invoked.");
                    processNotificationJobs(intent);
                    // Quitting after the job lets the helper thread end, which releases the join
                    // below.
                    handlerThread.quitSafely();
                }
            };
            // Finally post the runnable to handler
            handler.postDelayed(runnable, 3000); // Waits for 3 seconds and runs the task.
            try {
                // join blocks the IntentService worker until quitSafely ends the helper thread, so
                // the next intent and the service's own stop wait for the delayed job.
                handlerThread.join();
            } catch (InterruptedException e) {
                // If interrupted, the flag is restored and onHandleIntent returns while the helper
                // thread may still be running the job.
                Thread.currentThread().interrupt();
            }
        } else {
            LOG.info("EXTRA_EUICCSERVICE_DELAY_EXPECTED : false");
            processNotificationJobs(intent);
        }
    }
}
