/*
 * Bridges the service's completion broadcast to an OperationCallback on the main thread. register
 * listens on the local broadcast instance for the completed-operation action. The first matching
 * intent unregisters the receiver and maps the result extra to onResult(true), or to onFailure
 * with the failure the intent carries.
 */
package com.miui.euicc.profileassistant.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.miui.euicc.core.OperationCallback;
import com.miui.euicc.core.internal.failures.FailureImpl;

import broadcast.LocalBroadcast;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OperationResultReceiver2 extends BroadcastReceiver {
    private static final Logger LOG = LoggerFactory.getLogger(OperationResultReceiver2.class);

    private final Handler handler;
    private final OperationCallback callback;
    private final Context context;

    OperationResultReceiver2(Context context, OperationCallback callback) {
        this.callback = callback;
        // Bound to the main looper, so callbacks run on the UI thread whatever thread delivers the
        // broadcast.
        this.handler = new Handler(Looper.getMainLooper());
        this.context = context;
    }

    public void register() {
        LocalBroadcast.getInstance(context).registerReceiver(this, new IntentFilter(BaseNotificationService.ACTION_OPERATION_COMPLETED_CALLBACK));
    }

    public void unregister() {
        LocalBroadcast.getInstance(context).unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LOG.debug("onReceive(): context = [" + context + "], intent = [" + intent + "]");
        if (null == intent) {
            return;
        }
        // One-shot receiver: stop listening once a result arrives
        LocalBroadcast.getInstance(context).unregisterReceiver(this);
        final String ACTION = intent.getAction();
        LOG.trace("onReceive: ACTION = " + ACTION);
        if (BaseNotificationService.ACTION_OPERATION_COMPLETED_CALLBACK.equals(ACTION)) {
            final String result = intent.getStringExtra(BaseNotificationService.RESULT_EXTRA);
            // The cases match the strings set by broadcastSuccess and onOperationFailed. Any other
            // value leads to no callback.
            switch (result) {
                case "OPERATION_SUCCESSFUL":
                    // With a null callback the result is consumed but not reported, and the
                    // receiver is already unregistered.
                    if (callback != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(true);
                            }
                        });
                    }
                    break;
                case "OPERATION_FAILED":
                    if (callback != null) {
                        // The failure is read before posting and captured by the runnable that
                        // later runs on the main thread.
                        final FailureImpl failure = (FailureImpl) intent.getSerializableExtra(BaseNotificationService.FAILURE_EXTRA);
                        handler.post(new Runnable() {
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
}
