package miui.telephony;

/**
 * Stand-in for the MIUI framework's SubscriptionManager (MIUI can't be had): answers from
 * Android's SubscriptionManager.
 */
public class SubscriptionManager {
    private static final SubscriptionManager DEFAULT = new SubscriptionManager();

    public static SubscriptionManager getDefault() {
        return DEFAULT;
    }

    /**
     * The SIM slot of the default data subscription, or -1 when there is none.
     */
    public int getDefaultDataSlotId() {
        return android.telephony.SubscriptionManager.getSlotIndex(
                android.telephony.SubscriptionManager.getDefaultDataSubscriptionId());
    }
}
