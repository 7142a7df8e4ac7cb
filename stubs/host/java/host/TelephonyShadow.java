package host;

import android.telephony.IccOpenLogicalChannelResponse;
import android.telephony.TelephonyManager;
import android.telephony.UiccSlotMapping;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * Stand-in for the eUICC chip, its join to TelephonyManager (a Robolectric shadow): the logical
 * channels to the ISD-R (STORE DATA blocks put together into one ES10 command for Euicc, answers
 * longer than 256 bytes given back in 61xx chunks for GET RESPONSE), the SIM slot mapping, and the
 * slot and card info that HostStandIns publishes from the eUICC's state.
 */
@Implements(TelephonyManager.class)
public class TelephonyShadow extends ShadowTelephonyManager {
    static final int EUICC_SLOT = 1;
    private static final Map<Integer, Channel> CHANNELS = new HashMap<>();
    private static List<UiccSlotMapping> mapping = new ArrayList<>();

    /** A logical channel to the ISD-R: the STORE DATA blocks so far and the answer not yet read. */
    private static final class Channel {
        final ByteArrayOutputStream blocks = new ByteArrayOutputStream();
        int nextBlock;
        byte[] answer;
    }

    /** Closes every channel and maps logical slot 0 to the SIM slot and 1 to the eUICC's port 0. */
    static synchronized void restart() {
        CHANNELS.clear();
        mapping = new ArrayList<>(Arrays.asList(new UiccSlotMapping(0, 0, 0), new UiccSlotMapping(0, EUICC_SLOT, 1)));
    }

    /** The logical slot of a port of a physical slot, or -1 when the port is not mapped. */
    static synchronized int logicalSlot(int physicalSlot, int port) {
        for (UiccSlotMapping m : mapping) {
            if (m.getPhysicalSlotIndex() == physicalSlot && m.getPortIndex() == port) {
                return m.getLogicalSlotIndex();
            }
        }
        return -1;
    }

    boolean published() {
        return super.getUiccSlotsInfo() != null;
    }

    /** The app is the phone's LPA, privileged for the eUICC; the first question starts the stand-ins. */
    @Implementation
    protected boolean hasCarrierPrivileges() {
        HostStandIns.start();
        return true;
    }

    @Implementation
    @Override
    protected Object getUiccSlotsInfo() {
        HostStandIns.start();
        return super.getUiccSlotsInfo();
    }

    @Implementation
    @Override
    protected List<?> getUiccCardsInfo() {
        HostStandIns.start();
        return super.getUiccCardsInfo();
    }

    @Implementation
    protected Collection<UiccSlotMapping> getSimSlotMapping() {
        HostStandIns.start();
        synchronized (TelephonyShadow.class) {
            return new ArrayList<>(mapping);
        }
    }

    @Implementation
    protected void setSimSlotMapping(Collection<UiccSlotMapping> slotMapping) {
        HostStandIns.start();
        synchronized (TelephonyShadow.class) {
            mapping = new ArrayList<>(slotMapping);
        }
        HostStandIns.publish();
    }

    @Implementation
    protected IccOpenLogicalChannelResponse iccOpenLogicalChannelBySlot(int slot, String aid, int p2) {
        return open(slot, aid, p2);
    }

    @Implementation
    protected IccOpenLogicalChannelResponse iccOpenLogicalChannelByPort(int slot, int port, String aid, int p2) {
        return open(slot, aid, p2);
    }

    @Implementation
    protected IccOpenLogicalChannelResponse iccOpenLogicalChannel(String aid) {
        return open(EUICC_SLOT, aid, 0);
    }

    @Implementation
    protected IccOpenLogicalChannelResponse iccOpenLogicalChannel(String aid, int p2) {
        return open(EUICC_SLOT, aid, p2);
    }

    @Implementation
    protected IccOpenLogicalChannelResponse iccOpenLogicalChannel(int subId, String aid, int p2) {
        return open(EUICC_SLOT, aid, p2);
    }

    @Implementation
    protected String iccTransmitApduLogicalChannelBySlot(int slot, int channel, int cla, int ins, int p1, int p2, int p3, String data) {
        return transmit(channel, ins, p1, p2, p3, data);
    }

    @Implementation
    protected String iccTransmitApduLogicalChannelByPort(int slot, int port, int channel, int cla, int ins, int p1, int p2, int p3, String data) {
        return transmit(channel, ins, p1, p2, p3, data);
    }

    @Implementation
    protected String iccTransmitApduLogicalChannel(int channel, int cla, int ins, int p1, int p2, int p3, String data) {
        return transmit(channel, ins, p1, p2, p3, data);
    }

    @Implementation
    protected String iccTransmitApduLogicalChannel(int subId, int channel, int cla, int ins, int p1, int p2, int p3, String data) {
        return transmit(channel, ins, p1, p2, p3, data);
    }

    @Implementation
    protected boolean iccCloseLogicalChannelBySlot(int slot, int channel) {
        return close(channel);
    }

    @Implementation
    protected void iccCloseLogicalChannelByPort(int slot, int port, int channel) {
        if (!close(channel)) {
            throw new IllegalArgumentException("no open channel " + channel);
        }
    }

    @Implementation
    protected boolean iccCloseLogicalChannel(int channel) {
        return close(channel);
    }

    @Implementation
    protected boolean iccCloseLogicalChannel(int subId, int channel) {
        return close(channel);
    }

    /** SELECT of the ISD-R on a new channel; its answer is the FCI with the eUICC's SVN, then 9000. */
    private static IccOpenLogicalChannelResponse open(int slot, String aid, int p2) {
        HostStandIns.start();
        if (slot != EUICC_SLOT) {
            return new IccOpenLogicalChannelResponse(IccOpenLogicalChannelResponse.INVALID_CHANNEL,
                    IccOpenLogicalChannelResponse.STATUS_UNKNOWN_ERROR, null);
        }
        if (aid == null || !aid.equalsIgnoreCase(Euicc.ISDR_AID)) {
            return new IccOpenLogicalChannelResponse(IccOpenLogicalChannelResponse.INVALID_CHANNEL,
                    IccOpenLogicalChannelResponse.STATUS_NO_SUCH_ELEMENT, null);
        }
        synchronized (TelephonyShadow.class) {
            for (int channel = 1; channel < 20; channel++) {
                if (!CHANNELS.containsKey(channel)) {
                    CHANNELS.put(channel, new Channel());
                    byte[] svn = Tlv.of(0x82, Euicc.version(HostStandIns.euicc().data.svn));
                    byte[] fci = Tlv.of(0x6F, Tlv.of(0x84, Tlv.unhex(Euicc.ISDR_AID)),
                            Tlv.of(0xA5, Tlv.of(0x9F65, new byte[]{(byte) 0xFF}), Tlv.of(0xE0, svn)));
                    return new IccOpenLogicalChannelResponse(channel, IccOpenLogicalChannelResponse.STATUS_NO_ERROR,
                            p2 == 0x0C ? new byte[]{(byte) 0x90, 0} : Tlv.cat(fci, new byte[]{(byte) 0x90, 0}));
                }
            }
        }
        return new IccOpenLogicalChannelResponse(IccOpenLogicalChannelResponse.INVALID_CHANNEL,
                IccOpenLogicalChannelResponse.STATUS_MISSING_RESOURCE, null);
    }

    /** One APDU on a channel: STORE DATA (E2) or GET RESPONSE (C0); the answer is hex data then SW1SW2. */
    private static String transmit(int channel, int ins, int p1, int p2, int p3, String data) {
        HostStandIns.start();
        Channel c;
        synchronized (TelephonyShadow.class) {
            c = CHANNELS.get(channel);
        }
        if (c == null) {
            return "6881";
        }
        synchronized (c) {
            if (ins == 0xC0) {
                return c.answer == null ? "6985" : chunk(c, p3 == 0 ? 256 : p3);
            }
            if (ins != 0xE2) {
                return "6D00";
            }
            if (p2 != c.nextBlock) {
                c.blocks.reset();
                c.nextBlock = 0;
                return "6A86";
            }
            byte[] bytes = data == null ? new byte[0] : Tlv.unhex(data);
            c.blocks.write(bytes, 0, Math.min(p3, bytes.length));
            c.nextBlock++;
            if ((p1 & 0x80) == 0) {
                return "9000";
            }
            byte[] command = c.blocks.toByteArray();
            c.blocks.reset();
            c.nextBlock = 0;
            try {
                c.answer = HostStandIns.euicc().command(command);
            } catch (UnsupportedOperationException e) {
                return "6A88";
            } catch (RuntimeException e) {
                return "6A80";
            }
            return chunk(c, 256);
        }
    }

    private static String chunk(Channel c, int max) {
        int n = Math.min(max, c.answer.length);
        String out = Tlv.hex(Arrays.copyOfRange(c.answer, 0, n));
        c.answer = Arrays.copyOfRange(c.answer, n, c.answer.length);
        if (c.answer.length == 0) {
            c.answer = null;
            return out + "9000";
        }
        return out + String.format("61%02X", Math.min(c.answer.length, 256) & 0xFF);
    }

    private static boolean close(int channel) {
        HostStandIns.start();
        synchronized (TelephonyShadow.class) {
            return CHANNELS.remove(channel) != null;
        }
    }
}
