/*
 * BaseEuiccReceiver bound to the slot-status-changed action that SimStateReceiver sends.
 */
package euicc.receiver;

public abstract class SimSlotStatusReceiver extends BaseEuiccReceiver {

  @Override
  protected String getAction() {
    return "com.miui.euicc.app.EUICC_SIM_SLOT_STATUS_CHANGED";
  }
}
