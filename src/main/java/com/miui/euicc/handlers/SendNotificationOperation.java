/*
 * Sends all pending eUICC notifications through EuiccManager, deferring when the network is down
 * or a send is already running. sendNotifications is the entry point. With no network, it
 * schedules a repeating alarm that broadcasts to AlarmEventReceiver. While a send is in flight, it
 * posts a retry message for two minutes later. Otherwise it cancels any alarm and starts the send.
 * The sending and alarmRegistered flags are shared by these paths; both send outcomes clear
 * sending and cancel the alarm.
 */
package com.miui.euicc.handlers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.miui.euicc.LpaApplication;
import com.miui.euicc.core.EuiccManager;
import com.miui.euicc.core.failures.Failure;
import com.miui.euicc.receiver.AlarmEventReceiver;
import com.miui.euicc.util.LogUtil;
import com.miui.euicc.util.NetworkUtil;

public class SendNotificationOperation {

  private static volatile SendNotificationOperation instance;

  /**
   * True from the start of sendAllNotifications until its callback reports success or failure;
   * cleared at once when no EuiccManager is available.
   */
  boolean sending = false;

  /**
   * Updated by registerAlarm and unregisterAlarm only when AlarmManager is obtained, so it
   * reflects the last successful register or cancel.
   */
  boolean alarmRegistered = false;

  private SendNotificationOperation() {}

  public static SendNotificationOperation getInstance() {
    if (instance == null) {
      synchronized (SendNotificationOperation.class) {
        if (instance == null) {
          instance = new SendNotificationOperation();
        }
      }
    }
    return instance;
  }

  // Retries sending once the delayed message posted while a send was in progress arrives
  private Handler handler =
      new Handler() {
        @Override
        public void handleMessage(Message msg) {
          super.handleMessage(msg);
          // Matches the message code posted by sendNotifications while a send is running; other
          // messages are ignored.
          if (msg.what == 3001) {
            sendNotifications();
          }
        }
      };

  private void sendAllNotifications() {
    // Set before the manager call, so any sendNotifications arriving meanwhile takes the
    // delayed-retry path.
    sending = true;
    EuiccManager euiccManager = LpaApplication.getInstance().getEuiccManager();
    if (euiccManager != null) {
      euiccManager.sendAllNotifications(
          new EuiccManager.NotificationCallback() {
            @Override
            public void onProgress(int currentIndex, int totalNotificationsCount) {
              LogUtil.debug(
                  "Euicc-SendNotificationOperation",
                  "onProgress currentIndex:"
                      + currentIndex
                      + ",totalNotificationsCount:"
                      + totalNotificationsCount);
            }

            @Override
            public void onResult(Object result) {
              // The result is cast to Void and passed on; onAllSent does not use it.
              onAllSent((Void) result);
            }

            public void onAllSent(Void url) {
              LogUtil.info(
                  "Euicc-SendNotificationOperation",
                  "send all the pending notifications successfully.");
              sending = false;
              unregisterAlarm();
            }

            @Override
            public void onFailure(Failure failure) {
              LogUtil.info(
                  "Euicc-SendNotificationOperation",
                  "send all the pending notifications failed!");
              sending = false;
              // Failure also cancels the alarm, so afterwards this class leaves no alarm
              // registered.
              unregisterAlarm();
            }
          },
          LpaApplication.getDefaultSlot());
    } else {
      LogUtil.error("Euicc-SendNotificationOperation", "euiccManager is null.");
      sending = false;
    }
  }

  /**
   * Builds an explicit broadcast to AlarmEventReceiver with request code 1001. Each call produces
   * an equal intent and request code, so the PendingIntent matches the registered one and cancel
   * can find it.
   */
  public PendingIntent createAlarmPendingIntent() {
    Intent i = new Intent();
    i.setClass(LpaApplication.getApplication(), AlarmEventReceiver.class);
    i.setAction("com.miui.euicc.intent.action_SEND_ALARM_EVENT");
    PendingIntent pendingIntent =
        PendingIntent.getBroadcast(
            LpaApplication.getApplication(),
            1001,
            i,
            PendingIntent.FLAG_IMMUTABLE);
    return pendingIntent;
  }

  public void sendNotifications() {
    // The network check comes first, so an offline request registers the alarm even while a send
    // is running.
    boolean valid = NetworkUtil.isNetworkAvailable(LpaApplication.getApplication());
    if (!valid) {
      if (!alarmRegistered) {
        LogUtil.info(
            "Euicc-SendNotificationOperation",
            "start to register an alarm to send notification in a specified time!");
        registerAlarm();
      }
      return;
    }
    if (sending) {
      LogUtil.info(
          "Euicc-SendNotificationOperation",
          "Now notifications are sending now, please wait for 2m to send again.");
      // The retry fires after 2 * 60 * 1000 = 120000 ms; each call made while sending posts its
      // own message.
      handler.sendEmptyMessageDelayed(3001, 2 * 60 * 1000);
      return;
    }
    // A reachable network makes the alarm unnecessary, so it is cancelled before sending.
    if (alarmRegistered) {
      unregisterAlarm();
    }
    LogUtil.info(
        "Euicc-SendNotificationOperation", "Start to send notification list at once.");
    sendAllNotifications();
  }

  public void registerAlarm() {
    LogUtil.info("Euicc-SendNotificationOperation", "register sending notification alarm");
    AlarmManager alarmManager =
        (AlarmManager) LpaApplication.getApplication().getSystemService(Context.ALARM_SERVICE);
    if (alarmManager != null) {
      // Cancels any earlier alarm first so repeated registrations replace rather than add to it.
      alarmManager.cancel(createAlarmPendingIntent());
      // RTC uses wall-clock time without waking the device; the first broadcast comes 120000 ms
      // from now, then every 600000 ms (ten minutes).
      alarmManager.setRepeating(
          AlarmManager.RTC, System.currentTimeMillis() + 2 * 60 * 1000, 10 * 60 * 1000, createAlarmPendingIntent());
      alarmRegistered = true;
    }
  }

  public void unregisterAlarm() {
    LogUtil.info(
        "Euicc-SendNotificationOperation", "unregister sending notification alarm");
    AlarmManager alarmManager =
        (AlarmManager) LpaApplication.getApplication().getSystemService(Context.ALARM_SERVICE);
    if (alarmManager != null) {
      alarmManager.cancel(createAlarmPendingIntent());
      alarmRegistered = false;
    }
  }
}
