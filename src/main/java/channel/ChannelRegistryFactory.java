package channel;

import android.content.Context;

import capability.CapabilityStore;
import euicc.apdu.TelephonyApduChannel;
import euicc.apdu2.ChannelRegistry;
import euicc.apdu2.LogicalChannel;

/**
 * Hands out the app's one ChannelRegistry, so every caller shares one channel per AID. Its
 * channels are TelephonyApduChannel instances that start on the default slot; each job passes its
 * own slot when it opens the channel.
 */
public final class ChannelRegistryFactory {

    private static ChannelRegistry instance;

    private ChannelRegistryFactory() {
    }

    public static synchronized ChannelRegistry create(Context context) {
        if (instance == null) {
            final Context appContext = context.getApplicationContext();
            instance = new ChannelRegistry() {
                @Override
                protected LogicalChannel createChannel(byte[] aid) {
                    return new TelephonyApduChannel(appContext, aid, CapabilityStore.getInstance(appContext).getDefaultSimSlotId());
                }
            };
        }
        return instance;
    }
}
