/*
 * Runs one eUICC operation for each queued intent inside a foreground IntentService, and reports
 * the outcome as a local broadcast carrying a success or failure result. onHandleIntent checks the
 * intent, resets a latch with two counts and the sent flag, and hands the work to the subclass's
 * handleOperation. It then blocks the worker thread for up to 30 seconds on that latch. The latch
 * is released in one of three ways: by the refresh and notification-job receivers one count at a
 * time, by the failure path, or by the skip path, which release both counts at once. After the
 * wait, a half-released latch or the skip capability is reported as success if nothing was sent
 * yet.
 */
package com.miui.euicc.profileassistant.internal;

import android.app.IntentService;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.app.NotificationCompat;

import com.miui.euicc.core.failures.Failure;
import com.miui.euicc.core.internal.failures.FailureImpl;
import com.miui.euicc.profileassistant.R;

import capability.CapabilityStore;
import broadcast.LocalBroadcast;
import euicc.receiver.RefreshedReceiver;
import euicc.receiver.JobExecutedReceiver;
import euicc.progress.ProgressTextResIds;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseNotificationService extends IntentService {

    private static final Logger LOG = LoggerFactory.getLogger(BaseNotificationService.class);

    private static final String CLASS_NAME = BaseNotificationService.class.getName();

    static final String RESULT_EXTRA = CLASS_NAME + ".EXTRA_RESULT";
    static final String FAILURE_EXTRA = CLASS_NAME + ".EXTRA_FAILURE";
    static final String ACTION_OPERATION_COMPLETED_CALLBACK =
            CLASS_NAME + ".ACTION_OPERATION_COMPLETED_CALLBACK";

    private final String channelId = "Xiaomi_LPA_NotificationManager_Service";
    protected RefreshedReceiver refreshListener;
    private JobExecutedReceiver notificationJobListener;
    // Released once after the eUICC refresh and once after the notification job
    protected volatile CountDownLatch completionLatch;
    /**
     * Set by broadcastSuccess and onOperationFailed. It stops onHandleIntent from sending a
     * further success.
     */
    private boolean broadcastSent = false;

    /**
     * Starts the subclass's asynchronous operation. It must lead to onOperationFailed,
     * skipNotificationSending, registerRefreshReceiver or startNotificationService, or
     * onHandleIntent waits the full 30 seconds.
     */
    protected abstract void handleOperation(Intent intent);

    /**
     * A false result makes onHandleIntent drop the intent with no broadcast at all.
     */
    protected abstract boolean isValidIntent(Intent intent);

    /**
     * String resource used as the body text of the foreground notification.
     */
    protected abstract int getContentTextResId();

    public BaseNotificationService(String name) {
        super(name);
        // onHandleIntent replaces this latch before every operation, since a used CountDownLatch
        // cannot be reset.
        completionLatch = new CountDownLatch(2);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        String notificationChannelId = NotificationChannels.createNotificationChannel(this, channelId);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, notificationChannelId);
        // A title resource id of 0 means the default title
        Notification notification = notificationBuilder.setContentTitle(getApplicationContext().getString(ProgressTextResIds.titleResId == 0 ?
                R.string.esim_management : ProgressTextResIds.titleResId))
                .setContentText(getApplicationContext().getString(getContentTextResId()))
                .setPriority(0).setCategory("service")
                .setSmallIcon(R.drawable.noti_small_icon).build();
        // Keeps the service in the foreground under notification id 101 until removeNotification
        // calls stopForeground(true).
        startForeground(101, notification);
    }

    @Override
    public void onDestroy() {
        LOG.debug("onDestroy:unRegisterReceiver");
        super.onDestroy();
        // Receivers can still be registered here if the latch timed out, and
        // unregisterReceiverSafely skips any that were never created.
        unregisterReceiverSafely(refreshListener);
        unregisterReceiverSafely(notificationJobListener);
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        LOG.debug("onHandleIntent: received intent=[{}]", intent);
        if (!isValidIntent(intent)) {
            LOG.warn("onHandleIntent: Invalid intent");
            return;
        }
        // IntentService handles intents one at a time, so each operation gets a fresh latch and a
        // cleared flag.
        completionLatch = new CountDownLatch(2);
        broadcastSent = false;
        handleOperation(intent);
        try {
            // The await result is ignored, so after 30 seconds the code goes on whatever the count
            // is.
            completionLatch.await(30, TimeUnit.SECONDS);
            // A count of 1 means one step finished without a failure broadcast, for example the
            // refresh arrived but the job did not. That case is reported as success. A count of 2
            // after the timeout sends nothing.
            if (completionLatch.getCount() == 1 && !broadcastSent) {
                broadcastSuccess(this);
            }
            // Under the skip capability, skipNotificationSending released both counts without
            // broadcasting, so success is sent here.
            if (CapabilityStore.getInstance(getApplicationContext()).isSkipNotificationSending() && !broadcastSent) {
                LOG.info("Skip notification sending, but still broadcast success");
                broadcastSuccess(this);
            }
        } catch (InterruptedException e) {
            LOG.warn("onSuccess: count down latch interrupted", e);
        }
    }

    private void broadcastSuccess(Context context) {
        LOG.debug("broadcastSuccess()");
        // Goes out through the local broadcast instance, where OperationResultReceiver2 listens
        // for this action.
        final Intent intent = new Intent(ACTION_OPERATION_COMPLETED_CALLBACK);
        intent.putExtra(BaseNotificationService.RESULT_EXTRA,
                "OPERATION_SUCCESSFUL");
        LocalBroadcast.getInstance(context).sendBroadcast(intent);
        broadcastSent = true;
    }

    /**
     * Marks the refresh receiver inactive and broadcasts the failure. It then releases both counts
     * so the waiting worker returns at once, and finally leaves the foreground and stops the
     * service.
     */
    protected void onOperationFailed(Failure failure) {
        LOG.debug("onFailure: Failed to perform operation");
        if (refreshListener != null) {
            refreshListener.setActivated(false);
        }
        final Intent intent = new Intent(ACTION_OPERATION_COMPLETED_CALLBACK);
        intent.putExtra(BaseNotificationService.RESULT_EXTRA,
                "OPERATION_FAILED");
        intent.putExtra(FAILURE_EXTRA, (FailureImpl) failure);
        LocalBroadcast.getInstance(getApplicationContext()).sendBroadcast(intent);
        broadcastSent = true;
        completionLatch.countDown();
        completionLatch.countDown();
        removeNotification();
    }

    /**
     * Step one of the success path. Any earlier refresh receiver is unregistered first so that
     * only one stays registered.
     */
    protected void registerRefreshReceiver() {
        unregisterReceiverSafely(refreshListener);
        refreshListener = new RefreshedReceiver() {
            @Override
            protected void onAction() {
                refreshListener.setActivated(false);
                LOG.debug("onEuiccRefreshed: eUICC refresh successful");
                // Passes false because this callback releases its own count on the next line.
                startNotificationService(false);
                completionLatch.countDown();
            }
        };
        refreshListener.setActivated(true);
        LocalBroadcast.getInstance(getApplicationContext()).registerReceiver(refreshListener, new IntentFilter("com.miui.euicc.app.EUICC_REFRESHED"));
    }

    /**
     * Step two of the success path. When the job-executed broadcast arrives, this receiver sends
     * success and releases the last count.
     */
    protected void registerNotificationJobReceiver() {
        Context context = getApplicationContext();
        unregisterReceiverSafely(notificationJobListener);
        notificationJobListener = new JobExecutedReceiver() {
            @Override
            public void onJobExecuted() {
                LOG.debug("onNotificationJobExecuted: Notification job executed notifying result");
                broadcastSuccess(context);
                completionLatch.countDown();
            }
        };
        LocalBroadcast.getInstance(context).registerReceiver(notificationJobListener, new IntentFilter("com.miui.euicc.profileassistant.internal.receiver.notificationJobExecuted"));
    }

    protected void removeNotification() {
        LOG.debug("removeNotificationFromPanel()");
        try {
            stopForeground(true);
            stopSelf();
        } catch (Exception e) {
            LOG.error("Error while stopping the foreground service.", e);
        }
    }

    /**
     * Releases both counts without broadcasting. onHandleIntent then sends success because the
     * skip capability is set.
     */
    protected void skipNotificationSending() {
        completionLatch.countDown();
        completionLatch.countDown();
        LOG.info("Skip notification sending, execute countDown");
    }

    /**
     * A true countDown releases the count for the refresh step when that step is skipped. The job
     * receiver is registered before NotificationService starts, so a completion broadcast sent
     * soon after the start has a listener.
     */
    protected void startNotificationService(boolean countDown) {
        if (countDown) {
            completionLatch.countDown();
        }
        registerNotificationJobReceiver();
        Context context = getApplicationContext();
        final Intent serviceIntent = new Intent(context, NotificationService.class);
        serviceIntent.putExtra("EXTRA_EUICCSERVICE_DELAY_EXPECTED", true);
        context.startService(serviceIntent);
    }

    protected void unregisterReceiverSafely(BroadcastReceiver receiver) {
        if (receiver != null) {
            LocalBroadcast.getInstance(getApplicationContext()).unregisterReceiver(receiver);
        }
    }
}
