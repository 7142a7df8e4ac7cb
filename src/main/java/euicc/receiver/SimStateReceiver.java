/*
 * Does nothing unless TelephonyUtils reports eSIM as enabled. It then logs every extra and routes
 * by action: a SIM state change is mapped from its "ss" extra to refreshed, absent or
 * refresh-started local broadcasts, and a slot status change becomes the slot broadcast. All
 * output goes through the LocalBroadcast instance for the given context, and any other action is
 * only logged.
 */
package euicc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.telephony.TelephonyUtils;
import broadcast.LocalBroadcast;
import capability.CapabilityStore;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Receives SIM state and SIM slot status changes and forwards them as local eUICC broadcasts.
 */
public class SimStateReceiver extends BroadcastReceiver {

  private static final Logger logger = LoggerFactory.getLogger(SimStateReceiver.class);

  private void sendAbsentBroadcast(Context context) {
    Intent intent = new Intent("com.miui.euicc.app.EUICC_ABSENT");
    LocalBroadcast.getInstance(context).sendBroadcast(intent);
  }

  /**
   * Sends the refreshed action first and then the given intent. At both call sites that intent is
   * refresh-started, so listeners receive refreshed before refresh-started.
   */
  private void sendRefreshedBroadcast(Context context, Intent intent) {
    Intent intent2 = new Intent("com.miui.euicc.app.EUICC_REFRESHED");
    LocalBroadcast.getInstance(context).sendBroadcast(intent2);
    LocalBroadcast.getInstance(context).sendBroadcast(intent);
  }

  private void sendSlotBroadcast(Context context) {
    logger.debug("sendSlotBroadcast");
    Intent intent = new Intent("com.miui.euicc.app.EUICC_SIM_SLOT_STATUS_CHANGED");
    LocalBroadcast.getInstance(context).sendBroadcast(intent);
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    logger.debug("onReceive(): context = [" + context + "], intent = [" + intent + "]");
    if (TelephonyUtils.isEsimEnabled(context)) {
      // Extras are only logged at trace level and do not affect routing.
      if (intent.getExtras() != null) {
        Bundle extras = intent.getExtras();
        for (String str : extras.keySet()) {
          logger.trace("onReceive: {} -> {}", str, extras.get(str));
        }
      }
      if ("android.intent.action.SIM_STATE_CHANGED".equals(intent.getAction())) {
        String stringExtra = intent.getStringExtra("ss");
        logger.debug("onReceive: SIM STATE = {}", stringExtra);
        Intent intent2 = new Intent("com.miui.euicc.app.EUICC_REFRESH_STARTED");
        // Uppercasing with Locale.ENGLISH keeps the match independent of the device locale. For
        // example, "imsi" becomes "IMSI" even where Turkish casing rules would change the i.
        switch (stringExtra.toUpperCase(Locale.ENGLISH)) {
          // Any of these four states counts as refreshed.
          case "LOADED":
          case "LOCKED":
          case "IMSI":
          case "READY":
            logger.debug("onReceive: eUICC refreshed, SIM State = {}", stringExtra);
            sendRefreshedBroadcast(context, intent2);
            return;
          // NOT_READY counts as refreshed only when CapabilityStore's isNotReadyState is true.
          // Otherwise nothing is sent.
          case "NOT_READY":
            if (CapabilityStore.getInstance(context).isNotReadyState()) {
              logger.debug("onReceive: eUICC refreshed, SIM State = {}", stringExtra);
              sendRefreshedBroadcast(context, intent2);
              return;
            }
            return;
          case "ABSENT":
            logger.debug("onReceive: eUICC absent, SIM State = {}", stringExtra);
            sendAbsentBroadcast(context);
            return;
          // Any other state sends only refresh-started, not refreshed.
          default:
            logger.debug("onReceive: eUICC refresh is still running");
            LocalBroadcast.getInstance(context).sendBroadcast(intent2);
            return;
        }
      } else if ("android.telephony.action.SIM_SLOT_STATUS_CHANGED".equals(intent.getAction())) {
        sendSlotBroadcast(context);
      } else {
        logger.debug("onReceive: Unexpected intent action is received");
      }
    }
  }
}
