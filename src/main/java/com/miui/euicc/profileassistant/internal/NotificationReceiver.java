/*
 * Relays NotificationService completion broadcasts to an EuiccManager.NotificationCallback, always
 * posting through a main-looper Handler. It registers itself in the constructor, stays registered
 * through progress updates, and unregisters on the first success or failure, so one instance
 * covers one notification run.
 */
package com.miui.euicc.profileassistant.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.miui.euicc.core.EuiccManager;
import com.miui.euicc.core.failures.Failure;
import com.miui.euicc.core.internal.failures.FailureImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import broadcast.LocalBroadcast;

/**
 * A notification receiver that listens for events from the Notification Service.
 */
public class NotificationReceiver extends BroadcastReceiver {

    private static final Logger logger = LoggerFactory.getLogger(NotificationReceiver.class);
    private final EuiccManager.NotificationCallback callback;
    private final Handler mainHandler;

    public NotificationReceiver(Context context, EuiccManager.NotificationCallback callback) {
        this.callback = callback;
        this.mainHandler = new Handler(Looper.getMainLooper());
        // Listening starts at construction, so callers need not keep a reference.
        LocalBroadcast.getInstance(context).registerReceiver(this, new IntentFilter(NotificationService.ACTION_OPERATION_COMPLETED_CALLBACK));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        logger.debug("onReceive(): context = [" + context + "]" + ", intent = [" + intent + "]");
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        logger.trace("onReceive: ACTION = " + action);

        // Broadcasts with other actions are ignored and leave the registration in place.
        if (!NotificationService.ACTION_OPERATION_COMPLETED_CALLBACK.equals(action)) {
            return;
        }

        String category = intent.getStringExtra(NotificationService.EXTRA_CATEGORY);
        logger.debug("onReceive: received category: [{}]", category);
        Failure failure;
        // A missing category makes the switch throw NullPointerException; unrecognised categories
        // are ignored.
        switch (category) {
            case "CATEGORY_PROGRESS":
                // Both counts default to 0 when the extras are absent.
                int currentIndex = intent.getIntExtra("EXTRA_CURRENT_INDEX", 0);
                int totalNotificationsCount = intent.getIntExtra("EXTRA_TOTAL_NOTIFICATIONS_COUNT", 0);
                logger.debug("onReceive: Notifying progress, currentIndex: [{}]," +
                        " toatal notifications count: [{}]", currentIndex, totalNotificationsCount);
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onProgress(currentIndex, totalNotificationsCount);
                        }
                    });
                }
                break;
            case "CATEGORY_SUCCESS":
                logger.trace("onReceive: Unregister broadcast on success");
                // Unregistration happens even when callback is null, so later broadcasts no longer
                // reach this instance.
                LocalBroadcast.getInstance(context).unregisterReceiver(this);
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Success carries no payload, so onResult gets null.
                            callback.onResult(null);
                        }
                    });
                }
                break;
            case "CATEGORY_FAILED":
                logger.trace("onReceive: Unregister broadcast on failure");
                LocalBroadcast.getInstance(context).unregisterReceiver(this);
                if (callback != null) {
                    // The failure extra is read only when there is a callback to receive it, and
                    // it must be a FailureImpl.
                    failure = (FailureImpl) intent.getSerializableExtra("EXTRA_FAILURE");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(failure);
                        }
                    });
                }
                break;
        }
    }
}
