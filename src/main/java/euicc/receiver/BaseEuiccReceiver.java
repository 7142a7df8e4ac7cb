/*
 * Calls onAction only when the receiver is activated and the intent's action equals the subclass's
 * getAction. The activated flag starts false and changes only through setActivated, so broadcasts
 * received before that are logged and dropped.
 */
package euicc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseEuiccReceiver extends BroadcastReceiver {

  private static final Logger logger = LoggerFactory.getLogger(BaseEuiccReceiver.class);

  private boolean activated = false;

  protected abstract String getAction();

  protected abstract void onAction();

  public boolean getActivated() {
    return this.activated;
  }

  public void setActivated(boolean activated) {
    this.activated = activated;
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    logger.debug("onReceive(): context = [" + context + "], intent = [" + intent + "]");
    if (!this.activated) {
      logger.debug("onReceive: Receiver is not activated");
    } else if (getAction() != null && getAction().equals(intent.getAction())) {
      onAction();
    }
  }
}
