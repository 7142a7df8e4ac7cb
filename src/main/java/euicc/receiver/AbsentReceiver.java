/*
 * BaseEuiccReceiver bound to the absent action that SimStateReceiver sends.
 */
package euicc.receiver;

public abstract class AbsentReceiver extends BaseEuiccReceiver {

  @Override
  protected String getAction() {
    return "com.miui.euicc.app.EUICC_ABSENT";
  }
}
