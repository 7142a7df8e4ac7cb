/*
 * BaseEuiccReceiver bound to the platform's service-providers-updated telephony action.
 */
package euicc.receiver;

public abstract class ServiceProvidersUpdatedReceiver extends BaseEuiccReceiver {

  @Override
  protected String getAction() {
    return "android.telephony.action.SERVICE_PROVIDERS_UPDATED";
  }
}
