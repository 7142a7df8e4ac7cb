/*
 * Calls onRefreshStarted for intents with the refresh-started action that SimStateReceiver sends.
 * A null intent or any other action is ignored without logging.
 */
package euicc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class RefreshStartedReceiver extends BroadcastReceiver {

  private static final Logger logger = LoggerFactory.getLogger(RefreshStartedReceiver.class);

  protected abstract void onRefreshStarted();

  @Override
  public void onReceive(Context context, Intent intent) {
    if (intent != null && "com.miui.euicc.app.EUICC_REFRESH_STARTED".equals(intent.getAction())) {
      logger.trace("onReceive: eUICC refresh started");
      onRefreshStarted();
    }
  }
}
