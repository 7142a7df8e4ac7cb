package miui.telephony;

import android.app.ActivityThread;
import android.content.Context;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.euicc.EuiccManager;

/**
 * Stand-in for the MIUI framework's TelephonyManagerEx (MIUI can't be had), which the app reaches
 * by reflection: whether a physical SIM can be converted to an eSIM, from Android's subscription
 * and eUICC state, and the eSIM switch (setEsimState, getEsimGPIOState), kept where the app reads it:
 * the secure setting is_enable_esim_for_user (1 on, 0 off).
 */
public class TelephonyManagerEx {
    private static final String ESIM_FOR_USER = "is_enable_esim_for_user";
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

    /**
     * 0 while eSIM is on, 1 while it is off.
     */
    public int getEsimGPIOState() {
        Context context = ActivityThread.currentApplication();
        return Settings.Secure.getInt(context.getContentResolver(), ESIM_FOR_USER, 0) == 1 ? 0 : 1;
    }

    /**
     * Switches eSIM on (0) or off (any other value); answers 0 once the state is recorded.
     */
    public int setEsimState(int state) {
        Context context = ActivityThread.currentApplication();
        return Settings.Secure.putInt(context.getContentResolver(), ESIM_FOR_USER, state == 0 ? 1 : 0) ? 0 : -1;
    }
}
