/*
 * Reports the result of an eUICC memory reset and then waits for the eUICC refresh to start.
 * handleOperation first listens for the local refresh-started broadcast, then passes the outcome
 * to ResetCallback, then starts a ten-second timer. Whichever comes first wins: the refresh
 * broadcast unregisters its receiver and cancels the timer, while the timer's finish deactivates
 * refreshListener, drops the receiver, releases completionLatch and starts the notification
 * service. onDestroy cancels the timer and the receiver in either case.
 */
package com.miui.euicc.profileassistant.internal;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.CountDownTimer;
import android.os.IBinder;

import com.miui.euicc.core.OperationCallback;
import com.miui.euicc.core.failures.Failure;
import com.miui.euicc.profileassistant.R;

import broadcast.LocalBroadcast;
import euicc.progress.ProgressTextResIds;
import euicc.receiver.RefreshStartedReceiver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class EuiccMemoryResetService extends BaseNotificationService {
  private static final Logger LOG = LoggerFactory.getLogger(EuiccMemoryResetService.class);
  private static final String CLASS_NAME = EuiccMemoryResetService.class.getName();

  public static final String ACTION_OPERATION_COMPLETED = CLASS_NAME + ".ACTION_OPERATION_COMPLETED";
  public static final String EXTRA_OPERATION_SUCCESSFUL = CLASS_NAME + ".EXTRA_OPERATION_SUCCESSFUL";
  public static final String EXTRA_HAS_ENABLED_PROFILE = CLASS_NAME + ".EXTRA_HAS_ENABLED_PROFILE";
  public static final String EXTRA_FAILURE = CLASS_NAME + ".EXTRA_FAILURE";
  /**
   * One 10 s countdown with a single tick at the end, started by each handled operation.
   */
  private final RefreshTimeoutTimer refreshTimer = new RefreshTimeoutTimer(10000, 10000);
  /**
   * Holds the current refresh receiver, so later operations, the timer and onDestroy can
   * unregister it.
   */
  private RefreshStartedReceiver refreshStartedReceiver;

  private class ResetCallback implements OperationCallback {
    @Override
    public void onResult(Object result) {
      onOperationSuccess((Void) result);
    }

    /**
     * On success only registerRefreshReceiver is called; the timer still decides the outcome if no
     * refresh follows.
     */
    public void onOperationSuccess(Void result) {
      LOG.debug("onSuccess: Operation successful");
      registerRefreshReceiver();
    }

    @Override
    public void onFailure(Failure error){
      onOperationFailed(error);
    }
  }

  private class RefreshTimeoutTimer extends CountDownTimer {
    RefreshTimeoutTimer(long millisInFuture, long countDownInterval) {
      super(millisInFuture, countDownInterval);
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
      LOG.debug("onFinish: eUICC refresh didn't start");
      // We don't receive the refresh broadcast. Give up here.
      if (refreshListener != null) {
        refreshListener.setActivated(false);
      }
      unregisterReceiverSafely(refreshStartedReceiver);
      completionLatch.countDown();
      startNotificationService(false);
    }
  }


  private void listenForRefreshStart() {
    // Any receiver from an earlier operation is dropped first, so receivers never pile up.
    unregisterReceiverSafely(refreshStartedReceiver);
    refreshStartedReceiver = new RefreshStartedReceiver() {

      @Override
      protected void onRefreshStarted() {
        // The receiver removes itself and stops the timer, so onFinish does not run once a refresh
        // has begun.
        unregisterReceiverSafely(this);
        refreshTimer.cancel();
      }
    };
    LocalBroadcast.getInstance(this).registerReceiver(refreshStartedReceiver,
        new IntentFilter("com.miui.euicc.app.EUICC_REFRESH_STARTED"));
  }


  /**
   * Creates an EuiccMemoryResetService
   */
  public EuiccMemoryResetService() {
    super(EuiccMemoryResetService.class.getSimpleName());
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    refreshTimer.cancel();
    unregisterReceiverSafely(refreshStartedReceiver);
  }


  @Override
  protected int getContentTextResId() {
    return ProgressTextResIds.resetTextResId == 0 ? R.string.reseting_esim : ProgressTextResIds.resetTextResId;
  }


  @Override
  protected boolean isValidIntent(Intent intent) {
    // Only completion intents that state success or failure are handled.
    return intent != null && ACTION_OPERATION_COMPLETED.equals(intent.getAction()) && intent.hasExtra(EXTRA_OPERATION_SUCCESSFUL);
  }

  @Override
  protected void handleOperation(Intent intent) {
    // Listening starts before the outcome is handled, so a refresh broadcast sent during that
    // handling is not missed.
    listenForRefreshStart();
    boolean isSuccessful = intent.getBooleanExtra(EXTRA_OPERATION_SUCCESSFUL, true);
    boolean hasEnabledProfile = intent.getBooleanExtra(EXTRA_HAS_ENABLED_PROFILE, false);
    ResetCallback callback = new ResetCallback();
    if (isSuccessful) {
      callback.onOperationSuccess(null);
    } else {
      // On failure the timer is still started below, so onFinish also runs unless a refresh
      // starts.
      callback.onFailure((Failure) intent.getSerializableExtra(EXTRA_FAILURE));
    }
    refreshTimer.start();
  }

}
