/*
 * One-shot receiver that relays an operation result broadcast by BaseNotificationService to a
 * Profile.ProfileCallback on the main thread. It registers in the constructor and unregisters on
 * the first non-null intent it receives.
 */
package com.miui.euicc.profileassistant.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.miui.euicc.core.Profile;
import com.miui.euicc.core.failures.Failure;
import com.miui.euicc.core.internal.failures.FailureImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import broadcast.LocalBroadcast;

/**
 * An operation result receiver. Used for receiving different operational results.
 */
public class OperationResultReceiver extends BroadcastReceiver {

    private static final Logger logger = LoggerFactory.getLogger(OperationResultReceiver.class);
    private final Profile.ProfileCallback callback;
    private final Handler mainHandler;

    public OperationResultReceiver(Context context, Profile.ProfileCallback callback) {
        this.callback = callback;
        this.mainHandler = new Handler(Looper.getMainLooper());
        // Listening starts at construction, so the receiver must be built before the operation can
        // report back.
        LocalBroadcast.getInstance(context).registerReceiver(this, new IntentFilter(BaseNotificationService.ACTION_OPERATION_COMPLETED_CALLBACK));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        logger.debug("onReceive(): context = [" + context + "]" + ", intent = [" + intent + "]");
        if (intent == null) {
            return;
        } else {
            // Unregistration comes before the action check, so even a broadcast with another
            // action ends listening.
            LocalBroadcast.getInstance(context).unregisterReceiver(this);
        }

        String action = intent.getAction();
        logger.trace("onReceive: ACTION = " + action);

        if (!BaseNotificationService.ACTION_OPERATION_COMPLETED_CALLBACK.equals(action)) {
            return;
        }
        String result = intent.getStringExtra(BaseNotificationService.RESULT_EXTRA);
        Failure failure;
        // A missing result extra makes the switch throw NullPointerException; values other than
        // the two handled do nothing, and the callback is never called.
        switch (result) {
            case "OPERATION_SUCCESSFUL":
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess();
                        }
                    });
                }
                break;
            case "OPERATION_FAILED":
                if (callback != null) {
                    // The failure must arrive as a FailureImpl; it is read only when a callback
                    // exists.
                    failure = (FailureImpl) intent.getSerializableExtra(BaseNotificationService.FAILURE_EXTRA);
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
