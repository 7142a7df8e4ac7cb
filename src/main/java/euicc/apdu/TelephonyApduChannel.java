/*
 * Sends hex-encoded APDUs to one card application through the slot-based logical channel calls of
 * TelephonyManager. openLogicalChannel opens the channel and stores the response whose channel
 * number and status the send and close calls then rely on. sendApdu splits a command into header
 * fields and data, sends it, and follows 61xx replies with GET RESPONSE. The LogicalChannel
 * overrides map byte-array operations onto these string-based calls, and failed sends come back as
 * status 6F00 rather than as exceptions.
 */
package euicc.apdu;

import android.content.Context;
import android.telephony.IccOpenLogicalChannelResponse;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.miui.euicc.core.common.apdu.exceptions.InvalidResponseApduException;
import com.miui.euicc.core.common.apdu.exceptions.OpenChannelException;
import com.miui.euicc.core.common.apdu.exceptions.SendApduException;

import java.lang.reflect.Method;
import java.util.Arrays;

import euicc.apdu2.ApduResponse;
import euicc.apdu2.LogicalChannel;
import util.HexUtil;

/**
 * The app's logical channel: reaches the slot-based logical channel methods of TelephonyManager by
 * reflection, so a missing method surfaces only as an exception at run time.
 */
public class TelephonyApduChannel extends LogicalChannel {
    private final Context context;
    /**
     * Serializes sendApdu calls so that a command and its GET RESPONSE chunks are not interleaved
     * with another send; opening and closing do not take this lock.
     */
    private Object lock = new Object();
    TelephonyManager telephony;
    /**
     * Slot index passed to every telephony call; it starts as the constructor's default and is
     * replaced by openChannelInternal.
     */
    private int slot;
    /**
     * Result of the last open. Its channel number and status gate sending and closing, and it is
     * cleared only after a close that reports success.
     */
    private IccOpenLogicalChannelResponse channelResponse;

    public TelephonyApduChannel(Context context, byte[] bytes, int default_slot)
    {
        super(bytes);
        this.context = context;
        this.slot = default_slot;
    }

    /**
     * Maps the open status codes to names for logging: 2 and 3 get their own names, and every
     * other value, 1 included, reads as unknown error.
     */
    private String describeStatus(int i)
    {
        Log.i("Euicc-QcomStTelephonyApduService", (new StringBuilder()).append("Channel wrong status:").append(i).toString());
        if (i == 2)
            return "STATUS_MISSING_RESOURCE";
        if (i != 3)
            return "STATUS_UNKNOWN_ERROR";
        else
            return "STATUS_NO_SUCH_ELEMENT";
    }

    /**
     * Looks up the eight-argument transmit method on each call and passes the data as a hex
     * string. Any reflection or telephony failure, like a null reply, is reported as the two parts
     * "6F" and "00", so callers see status 6F00 with empty data instead of an exception.
     */
    private String[] transmitApdu(int cla, int ins, int p1, int p2, int p3, String time)
    {
        try {
            Class slice = telephony.getClass();
            Class[] paramTypes = new Class[8];
            paramTypes[0] = Integer.TYPE;
            paramTypes[1] = Integer.TYPE;
            paramTypes[2] = Integer.TYPE;
            paramTypes[3] = Integer.TYPE;
            paramTypes[4] = Integer.TYPE;
            paramTypes[5] = Integer.TYPE;
            paramTypes[6] = Integer.TYPE;
            paramTypes[7] = String.class;
            Method method2 = slice.getMethod("iccTransmitApduLogicalChannelBySlot", paramTypes);
            Object res = method2.invoke(telephony, new Object[]{
                    Integer.valueOf(slot),
                    Integer.valueOf(channelResponse.getChannel())
                    , Integer.valueOf(channelCla(cla, channelResponse.getChannel()))
                    , Integer.valueOf(ins)
                    , Integer.valueOf(p1)
                    , Integer.valueOf(p2)
                    , Integer.valueOf(p3)
                    , time
            });
            if (res == null)
            {
                Log.w("Euicc-QcomStTelephonyApduService", "sendApdu: null response");
                return (new String[] {
                    "6F", "00"
                });
            }
            // The reply is data followed by four hex characters of status word, so "01029000"
            // yields "0102" and "9000". A reply shorter than four characters makes substring
            // throw, and the catch turns that into 6F00.
            String s1 = (String)res;
            return (new String[] {
                s1.substring(0, -4 + s1.length()), s1.substring(-4 + s1.length())
            });
        }
        catch(Exception exception)
        {
            Log.e("Euicc-QcomStTelephonyApduService", (new StringBuilder()).append("Exception occurs:").append(exception.getStackTrace()).toString());
            return (new String[] {
                "6F", "00"
            });
        }
    }

    protected void closeLogicalChannel()
    {
        Object res;
        // There is nothing to close unless the last open succeeded with status 1, the no-error
        // value of IccOpenLogicalChannelResponse.
        if (channelResponse == null || channelResponse.getStatus() != 1)
            return;
        Log.i("Euicc-QcomStTelephonyApduService", (new StringBuilder()).append("closeChannel id:").append(channelResponse.getChannel()).append(",status:").append(channelResponse.getStatus()).toString());
        try {
            Method method = telephony.getClass().getMethod("iccCloseLogicalChannelBySlot",
                new Class[] {
                Integer.TYPE, Integer.TYPE
            });

            res =  method.invoke(telephony, new Object[] {
                    Integer.valueOf(slot), Integer.valueOf(channelResponse.getChannel())
            });

            if ((Boolean)res) {
                Log.i("Euicc-QcomStTelephonyApduService", "closeChannel is succeed");
                // Dropping the response makes a second close a no-op and makes getSelectResponse
                // return null. On a failed close the response is kept, so the close can be tried
                // again.
                channelResponse = null;
            } else {
                Log.i("Euicc-QcomStTelephonyApduService", (new StringBuilder()).append("closeChannel is failed, id:").append(channelResponse.getChannel()).append(", status:").append(channelResponse.getStatus()).toString());
            }
        }
        catch (Exception e) {
            Log.e("Euicc-QcomStTelephonyApduService", (new StringBuilder()).append("Exception occurs:").append(e.getStackTrace()).toString());
        }
    }

    /**
     * Refreshes the telephony field that the send and close calls use, then opens the channel and
     * checks the result. It returns false if the service is missing, the call throws, no channel
     * number was assigned or the status is not 1.
     */
    public boolean openLogicalChannel()
    {   Object obj;
        Log.i("Euicc-QcomStTelephonyApduService", (new StringBuilder()).append("openChannel() to application:").append(HexUtil.toHex(aid)).toString());
        Object obj1 = context.getSystemService("phone");
        TelephonyManager tm = (TelephonyManager)obj1;
        telephony = tm;
        if (telephony == null)
        {
            Log.e("Euicc-QcomStTelephonyApduService", "get telephony service failed.");
            return false;
        }
        try
        {
            Class slice = tm.getClass();
            Class[] paramTypes = new Class[3];
            paramTypes[0] = Integer.TYPE;
            paramTypes[1] = String.class;
            paramTypes[2] = Integer.TYPE;
            Method method = slice.getMethod("iccOpenLogicalChannelBySlot", paramTypes);
                // The open call gets the slot, the AID as hex and 4 as the P2 of the SELECT.
                obj = method.invoke(telephony, new Object[]{
                        Integer.valueOf(slot), HexUtil.toHex(aid), Integer.valueOf(4)
                });
            if (obj != null) {
                channelResponse = (IccOpenLogicalChannelResponse)obj;
                Log.i("Euicc-QcomStTelephonyApduService", (new StringBuilder()).append("Open channel id:").append(channelResponse.getChannel()).append(",status:").append(channelResponse.getStatus()).toString());
            }
        }
        catch(Exception exception)
        {
            Log.e("Euicc-QcomStTelephonyApduService", (new StringBuilder()).append("Exception occurs when open channel:").append(exception.getStackTrace()).toString());
            return false;
        }
        // -1 is the channel number the API reports when no channel was assigned.
        if (channelResponse == null || channelResponse.getChannel() == -1)
        {
            Log.w("Euicc-QcomStTelephonyApduService", "openChannel: Invalid Channel");
            return false;
        }
        if ( channelResponse.getStatus() != 1)
        {
            Log.w("Euicc-QcomStTelephonyApduService", (new StringBuilder()).append("Current channel status is wrong:").append(describeStatus(channelResponse.getStatus())).toString());
            return false;
        }
        if ( channelResponse.getSelectResponse() != null)
            Log.i("Euicc-QcomStTelephonyApduService", (new StringBuilder()).append("Select AID response:").append(HexUtil.toHex(channelResponse.getSelectResponse())).toString());
        return true;
    }

    /**
     * Takes the whole command as hex, header and data together, and returns {data, status word}.
     * After 61xx replies the data of every chunk is joined, and the status word is that of the
     * last reply.
     */
    public String[] sendApdu(String s)
    {
        synchronized (lock) {
            Log.i("Euicc-QcomStTelephonyApduService", (new StringBuilder()).append("APDU commands to be sent:").append(s).toString());
            // The header is five bytes, ten hex characters, and the rest is the data field, sent
            // as hex; for "80E2910003BF3100" the data is "BF3100".
            String time = "";
            if (s.length() > 10) {
                time = s.substring(10);
            }
            byte abyte0[] = HexUtil.hexToBytes(s);
            int cla = abyte0[0] & 0xff;
            int ins = abyte0[1] & 0xff;
            int p1 = abyte0[2] & 0xff;
            int p2 = abyte0[3] & 0xff;
            // A four-byte command has no P3 and is sent with P3 = 0.
            int p3 = 0;
            if (abyte0.length > 4)
                p3 = abyte0[4] & 0xff;
            String[] res = transmitApdu(cla, ins, p1, p2, p3, time);
            Log.i("Euicc-QcomStTelephonyApduService", (new StringBuilder()).append("R-command:").append(res[0]).append(res[1]).toString());
            // status 61xx: more data available, fetch it with GET RESPONSE (INS 0xC0)
            StringBuilder builder = new StringBuilder(res[0]);
            // The loop runs while the status starts with 61 and logs each reply in its update
            // step. For status "6110" P3 becomes 0x10, asking for 16 more bytes.
            for (; res[1].startsWith("61"); Log.i("Euicc-QcomStTelephonyApduService", (new StringBuilder()).append("Get Response status workds:").append(res[0]).append(res[1]).toString())) {
                Log.i("Euicc-QcomStTelephonyApduService", "sendApdu() issuing get response command");
                // GET RESPONSE is 00 C0 00 00 with SW2 as P3 and no data; every chunk is kept.
                res = transmitApdu(0, 192, 0, 0, Integer.parseInt(res[1].substring(2), 16), "");
                builder.append(res[0]);
            }
            // The returned data is the concatenation of all chunks, while res[1] keeps the last
            // status word.
            res[0] = builder.toString();
            return res;
        }
    }

    /**
     * The logical channel number goes into the CLA byte: bits 1-2 for channels 0 to 3, and 0x40
     * plus bits 1-4 for channels 4 to 19.
     */
    private static int channelCla(int cla, int channel) {
        // For example, CLA 0x80 on channel 2 gives 0x82, and on channel 5 it gives (0x80 & 0xB0) |
        // 0x40 | 1 = 0xC1. Channel 3 is the last value the two low bits can hold.
        return channel < 4 ? (cla & 0xFC) | channel : (cla & 0xB0) | 0x40 | (channel - 4);
    }

    /**
     * The slot ids the jobs pass are already the physical slot index that the telephony calls
     * take (1 for the eUICC), so the slot is used as given.
     */
    @Override
    protected void openChannelInternal(int slot) {
        // Only records the slot; the channel itself is opened by selectAid, which reads this slot.
        this.slot = slot;
    }

    @Override
    protected void selectAid() throws OpenChannelException {
        // Turns the boolean failure of openLogicalChannel into an exception that names the AID and
        // the slot.
        if (!openLogicalChannel()) {
            throw new OpenChannelException("Cannot open a logical channel to " + HexUtil.toHex(aid) + " on slot " + slot);
        }
    }

    @Override
    public byte[] getSelectResponse() {
        // Null before a successful open and after a successful close.
        return channelResponse == null ? null : channelResponse.getSelectResponse();
    }

    @Override
    protected void onClose() {
        closeLogicalChannel();
    }

    /**
     * Sends one whole C-APDU and returns the full R-APDU, the GET RESPONSE chunks included. The
     * telephony call takes P3 = Lc and the data alone, so a trailing Le byte is not sent.
     */
    @Override
    public ApduResponse transmit(byte[] command) throws InvalidResponseApduException, SendApduException {
        // Le is stripped only when the length equals header plus Lc plus one. For 80 E2 91 00 03,
        // three data bytes and 00, the length is 9 = 6 + 3, so 8 bytes are sent. A five-byte
        // command is never shortened, so its fifth byte goes out as P3.
        int length = command.length > 5 && command.length == 6 + (command[4] & 0xFF) ? command.length - 1 : command.length;
        String[] res = sendApdu(HexUtil.toHex(Arrays.copyOf(command, length)));
        // Data and status are rejoined into one R-APDU, so a failed send yields just the bytes 6F
        // 00.
        return new ApduResponse(HexUtil.hexToBytes(res[0] + res[1]));
    }
}
