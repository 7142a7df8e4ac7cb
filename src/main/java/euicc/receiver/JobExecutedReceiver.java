/*
 * Calls onJobExecuted for an intent carrying the notification-job-executed action. Every intent is
 * logged first, and a null intent or any other action triggers nothing. There is no activation
 * flag, unlike BaseEuiccReceiver.
 */
package euicc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class JobExecutedReceiver extends BroadcastReceiver {

  private static final Logger logger = LoggerFactory.getLogger(JobExecutedReceiver.class);

  public abstract void onJobExecuted();

  @Override
  public void onReceive(Context context, Intent intent) {
    logger.debug("onReceive: intent {}", intent);
    if (intent != null && "com.miui.euicc.profileassistant.internal.receiver.notificationJobExecuted".equals(intent.getAction())) {
      onJobExecuted();
    }
  }
}
