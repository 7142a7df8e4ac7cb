/*
 * Extends the core eUICC manager so that reset results and notification sending go through Android
 * services. resetEuiccMemory rejects a null or empty subject set at once; otherwise it registers
 * an OperationResultReceiver2 and wraps the caller's callback before calling the core reset. On
 * success with useService false, the wrapper unregisters the receiver and posts the result
 * directly. A failure, or a success with useService true, is forwarded to EuiccMemoryResetService,
 * and the receiver stays registered. sendAllNotifications starts NotificationService in the
 * foreground with a NotificationReceiver attached for the outcome.
 */
package com.miui.euicc.profileassistant.internal;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.miui.euicc.core.EuiccManager;
import com.miui.euicc.core.OperationCallback;
import com.miui.euicc.core.failures.Failure;
import com.miui.euicc.core.internal.failures.FailureImpl;
import com.miui.euicc.core.internal.protocol.JobFactory;

import java.util.EnumSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import euicc.apdu2.ChannelRegistry;
import euicc.job.JobRunner;
import euicc.profile.EuiccManagerImpl;
import euicc.profile.VersionManager;
import http.HttpServiceCache;

/**
 * Android implementation of the Euicc Manager; memory reset results and notification sending
 * are handed to services.
 */
public class AndroidEuiccOperations extends EuiccManagerImpl {

    private static final Logger logger = LoggerFactory.getLogger(AndroidEuiccOperations.class);
    private final Context context;
    private final Handler mainHandler;

    public AndroidEuiccOperations(Context context, ChannelRegistry channel,
                                  HttpServiceCache httpService, JobRunner jobExecutor,
                                  JobFactory jobFactory, VersionManager versionManager) {
        super(channel, httpService, jobExecutor, jobFactory, versionManager);
        this.context = context;
        this.mainHandler = new Handler(context.getMainLooper());
    }

    @Override
    public void resetEuiccMemory(EnumSet subjects, final OperationCallback callback, final int slotId, final boolean useService, final boolean hasEnabledProfile) {
        // The caller still gets an answer (false, on the main thread), but no receiver is
        // registered and the core reset never runs.
        if (subjects == null || subjects.size() <= 0) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(false);
                }
            });
            return;
        }
        // Registered before the core call, so it is already listening when any result is sent.
        final OperationResultReceiver2 receiver = new OperationResultReceiver2(context, callback);
        receiver.register();
        super.resetEuiccMemory(subjects, new OperationCallback() {
            @Override
            public void onResult(Object result) {
                // Assumes the core reports a Boolean; any other type throws ClassCastException.
                handleSuccess((Boolean) result);
            }

            @Override
            public void onFailure(Failure failure) {
                logger.error("onFailure: failed to reset memory", failure);
                Intent intent = new Intent(context, EuiccMemoryResetService.class);
                intent.putExtra(EuiccMemoryResetService.EXTRA_OPERATION_SUCCESSFUL, false);
                intent.putExtra(EuiccMemoryResetService.EXTRA_FAILURE, (FailureImpl) failure);
                intent.setAction(EuiccMemoryResetService.ACTION_OPERATION_COMPLETED);
                context.startService(intent);
            }

            public void handleSuccess(Boolean result) {
                logger.debug("onSuccess: eUICC reset successfull");
                // Direct path: the receiver is dropped and the caller gets the result on the main
                // thread.
                if (!useService) {
                    receiver.unregister();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(result);
                        }
                    });
                    return;
                }
                // Service path: the success flag and hasEnabledProfile are handed to
                // EuiccMemoryResetService.
                Intent intent;
                intent = new Intent(context, EuiccMemoryResetService.class);
                intent.putExtra(EuiccMemoryResetService.EXTRA_OPERATION_SUCCESSFUL, true);
                intent.putExtra(EuiccMemoryResetService.EXTRA_HAS_ENABLED_PROFILE, hasEnabledProfile);
                intent.setAction(EuiccMemoryResetService.ACTION_OPERATION_COMPLETED);
                context.startService(intent);
            }
        }, slotId, useService, hasEnabledProfile);
    }

    @Override
    public void sendAllNotifications(EuiccManager.NotificationCallback notificationCallback, int slotId) {
        logger.debug("sendAllNotifications: Sending all notifications");

        Intent intent = new Intent(context, NotificationService.class);
        intent.setAction(NotificationService.ACTION_CALLBACK_REQUESTED);
        // The reference is not kept; the registration made in the constructor keeps the receiver
        // active, and it is created before the service starts.
        new NotificationReceiver(context, notificationCallback);
        context.startForegroundService(intent);
    }
}
