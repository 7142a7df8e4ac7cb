/*
 * Sends one wrapped command to the application named by EuiccCommand.isdrAid over a telephony
 * logical channel and reduces the reply to an int code. transmit wraps the raw bytes, then hands
 * them to disableProfile on the single shared instance. disableProfile opens the channel, sends
 * the command, reads the result byte and closes the channel again before it returns or throws. The
 * one channel, bound to slot 1, is shared by every caller.
 */
package euicc.apdu;

import android.content.Context;
import android.util.Log;

import com.miui.euicc.core.internal.protocol.EuiccCommand;
import util.HexUtil;
import util.TlvNode;
import transport.ApduSender;

public class QcomApduSender implements ApduSender {
    private static volatile QcomApduSender instance;
    protected final Context context;
    private TelephonyApduChannel channel;

    private QcomApduSender(Context context) {
        this.context = context;
        channel = new TelephonyApduChannel(context, EuiccCommand.isdrAid, 1);
    }

    /**
     * Uses double-checked locking on the volatile field, so the context given on the first call is
     * the one kept for the process.
     */
    public static QcomApduSender getInstance(Context context)
    {
        if (instance == null) {
            synchronized (QcomApduSender.class) {
                if (instance == null) {
                    instance = new QcomApduSender(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns 1 when no channel opens, 0 when the status word is 9000 and the result byte is 0,
     * and 3 otherwise. A reply that cannot be parsed closes the channel and rethrows.
     */
    private int disableProfile(byte[] data)
    {
        if (!channel.openLogicalChannel()) {
            return 1;
        }
        String resp[] = channel.sendApdu(HexUtil.toHex(data));
        if ("9000".equals(resp[1])) {
            byte result;
            try {
                byte[] respBytes = HexUtil.hexToBytes(resp[0].trim());
                // the result code is the first byte of the value under tag 0x80
                result = new TlvNode(respBytes).getChild(128).getValue()[0];
            } catch (RuntimeException e) {
                channel.closeLogicalChannel();
                throw e;
            }
            Log.i("Euicc-QcomSTApduSender", "The response code of Disable Profile:" + (int) result);
            if (result == 0)
            {
                channel.closeLogicalChannel();
                return 0;
            }
        }
        channel.closeLogicalChannel();
        return 3;
    }

    @Override
    public int getType()
    {
        return 0;
    }

    @Override
    public int transmit(byte[] apdu, boolean retry)
    {
        ApduWrapper wrapper = new ApduWrapper(1);
        return getInstance(context).disableProfile(wrapper.wrap(apdu, false));
    }
}
