package miui.telephony;

import android.app.ActivityThread;

/**
 * Stand-in for the MIUI framework's SubscriptionManagerEx (MIUI can't be had): hands on to
 * Android's SubscriptionManager.
 */
public class SubscriptionManagerEx {
    private static final SubscriptionManagerEx DEFAULT = new SubscriptionManagerEx();

    public static SubscriptionManagerEx getDefault() {
        return DEFAULT;
    }

    /**
     * Sets the subscription's display name as typed by the user; returns the number of records
     * updated.
     */
    public int setDisplayNameForSubscription(String displayName, int subId) {
        android.telephony.SubscriptionManager subscriptionManager = ActivityThread.currentApplication()
                .getSystemService(android.telephony.SubscriptionManager.class);
        return subscriptionManager.setDisplayName(displayName, subId,
                android.telephony.SubscriptionManager.NAME_SOURCE_USER_INPUT);
    }
}
