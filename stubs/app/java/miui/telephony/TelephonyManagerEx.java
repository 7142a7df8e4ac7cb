package miui.telephony;

import android.app.ActivityThread;
import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.euicc.EuiccManager;

/**
 * Stand-in for the MIUI framework's TelephonyManagerEx (MIUI can't be had), which the app reaches
 * by reflection: whether a physical SIM can be converted to an eSIM, from Android's subscription
 * and eUICC state.
 */
public class TelephonyManagerEx {
    private static final TelephonyManagerEx DEFAULT = new TelephonyManagerEx();

    public static TelephonyManagerEx getDefault() {
        return DEFAULT;
    }

    /**
     * True for the subscription of an active physical SIM on a phone whose eUICC is enabled.
     */
    public boolean isPsim2EsimAvailable(int subId) {
        Context context = ActivityThread.currentApplication();
        SubscriptionInfo info = context.getSystemService(SubscriptionManager.class).getActiveSubscriptionInfo(subId);
        return info != null && !info.isEmbedded() && context.getSystemService(EuiccManager.class).isEnabled();
    }
}
