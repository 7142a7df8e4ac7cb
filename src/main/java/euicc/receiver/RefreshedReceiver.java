/*
 * BaseEuiccReceiver bound to the refreshed action that SimStateReceiver sends.
 */
package euicc.receiver;

public abstract class RefreshedReceiver extends BaseEuiccReceiver {

  @Override
  protected String getAction() {
    return "com.miui.euicc.app.EUICC_REFRESHED";
  }
}
