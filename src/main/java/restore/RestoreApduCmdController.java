package restore;

import android.content.Context;

import com.miui.euicc.core.internal.protocol.EuiccCommand;
import com.miui.euicc.profileassistant.android.AndroidProfile;

import channel.ChannelRegistryFactory;
import euicc.apdu.TelephonyApduChannel;
import util.HexUtil;
import util.TlvNode;

/**
 * Sends ES10c commands to the ISD-R as raw APDUs on a logical channel of its own, past the
 * framework's eUICC service: the forced disable that ProfileUtil falls back to. execute answers 0
 * when done, 2 when no logical channel can be opened, and 1 when the eUICC refuses.
 */
public class RestoreApduCmdController {
    private final Context context;
    private final IsdrChannel channel;

    private RestoreApduCmdController(Context context, int slot) {
        this.context = context;
        this.channel = new IsdrChannel(context, slot);
    }

    public static RestoreApduCmdController create(Context context, int slot) {
        return new RestoreApduCmdController(context, slot);
    }

    /**
     * Command 1 disables the profile (DisableProfile, tag BF32, with the refresh flag); command 2
     * releases the app's shared ISD-R channel, so that a new channel can be opened.
     */
    public int execute(int command, AndroidProfile profile, boolean refresh) {
        if (command == 2) {
            ChannelRegistryFactory.create(context).getChannel(EuiccCommand.isdrAid).closeAsync(true);
            return 0;
        }
        if (!channel.openLogicalChannel()) {
            return 2;
        }
        try {
            TlvNode request = new TlvNode(0xBF32, new byte[0]);
            request.addChild(new TlvNode(0xA0, new TlvNode(0x5A, profile.getIccid()).toBytes()));
            request.addChild(new TlvNode(0x81, new byte[]{(byte) (refresh ? 0xFF : 0)}));
            byte[] data = request.toBytes();
            // STORE DATA (80 E2 91 00) carries the whole command in one block.
            String[] response = channel.sendApdu("80E29100" + HexUtil.byteToHex((byte) data.length) + HexUtil.toHex(data));
            // The answer is BF32 { 80 result }, and result 0 means the profile is disabled.
            if ("9000".equals(response[1])
                    && new TlvNode(HexUtil.hexToBytes(response[0])).getChild(0x80).getValue()[0] == 0) {
                return 0;
            }
            return 1;
        } finally {
            channel.close();
        }
    }

    /**
     * The app's telephony channel to the ISD-R, with its close reachable from here.
     */
    private static class IsdrChannel extends TelephonyApduChannel {
        IsdrChannel(Context context, int slot) {
            super(context, EuiccCommand.isdrAid, slot);
        }

        void close() {
            closeLogicalChannel();
        }
    }
}
