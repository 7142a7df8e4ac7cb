package host;

import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSubscriptionManager;

/**
 * Stand-in for the eUICC chip, its join to SubscriptionManager (a Robolectric shadow): the
 * subscriptions of the eUICC's profiles, which HostStandIns publishes from the eUICC's state; an
 * enabled profile on a mapped port is active, every profile is available.
 */
@Implements(SubscriptionManager.class)
public class SubscriptionShadow extends ShadowSubscriptionManager {

    @Implementation
    @Override
    protected List<SubscriptionInfo> getActiveSubscriptionInfoList() {
        HostStandIns.start();
        return super.getActiveSubscriptionInfoList();
    }

    @Implementation
    @Override
    protected SubscriptionInfo getActiveSubscriptionInfo(int subId) {
        HostStandIns.start();
        return super.getActiveSubscriptionInfo(subId);
    }

    @Implementation
    @Override
    protected SubscriptionInfo getActiveSubscriptionInfoForSimSlotIndex(int slotIndex) {
        HostStandIns.start();
        return super.getActiveSubscriptionInfoForSimSlotIndex(slotIndex);
    }

    @Implementation
    @Override
    protected List<SubscriptionInfo> getAllSubscriptionInfoList() {
        HostStandIns.start();
        return super.getAllSubscriptionInfoList();
    }

    @Implementation
    @Override
    protected List<SubscriptionInfo> getAvailableSubscriptionInfoList() {
        HostStandIns.start();
        return super.getAllSubscriptionInfoList();
    }

    @Implementation
    protected boolean isActiveSubId(int subId) {
        HostStandIns.start();
        return super.getActiveSubscriptionInfo(subId) != null;
    }
}
