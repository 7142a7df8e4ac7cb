/*
 * Removes one notification by sequence number. buildCommandData sends BF30 { 80 seq }, with the
 * number in minimal two's-complement bytes, and buildRequest uses a RemoveNotificationCommand of
 * type 23. parseResponse reads the 0x80 value as a status: zero or absent means success, and
 * anything else goes to throwFailure. parseResult has nothing to return.
 */
package app.euicc.job2;

import com.miui.euicc.core.internal.job.JobException;

import java.math.BigInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import apdu.ApduCommand;
import apdu.RemoveNotificationCommand;
import euicc.apdu2.LogicalChannel;
import util.HexUtil;
import util.TlvNode;

/**
 * Request to remove notification by its sequence number.
 */
public class RemoveNotificationRequest extends EuiccJob<Void, Void, Void> {
    private static final Logger log = LoggerFactory.getLogger(RemoveNotificationRequest.class);

    private final int sequenceNumber;

    public RemoveNotificationRequest(int sequenceNumber, LogicalChannel session, int progressWeight) {
        super(session, null, progressWeight);
        this.sequenceNumber = sequenceNumber;
    }

    /**
     * A missing node counts as 0, which callers treat as success; otherwise the value is decoded
     * as a signed big-endian integer, so FF gives -1.
     */
    private int parseRemovedCount(TlvNode node) {
        if (node == null) {
            return 0;
        } else {
            return new BigInteger(node.getValue()).intValue();
        }
    }

    @Override
    public byte[] buildCommandData() {
        byte[] seqs = BigInteger.valueOf(sequenceNumber).toByteArray();
        TlvNode seqNumber = new TlvNode(0x80, seqs);
        TlvNode notifTlv = new TlvNode(0xBF30, new byte[0]);
        notifTlv.addChild(seqNumber);
        return notifTlv.toBytes();
    }

    @Override
    protected int getTimeout() {
        return 3200;
    }

    @Override
    protected ApduCommand<Void> buildRequest() {
        return new RemoveNotificationCommand(23, sequenceNumber);
    }

    @Override
    protected Void parseResponse(byte[] data) throws JobException {
        log.debug("processRapduData(): rapduData = [" + HexUtil.toHex(data) + "]");
        TlvNode node = new TlvNode(data);
        log.trace("processRapduData: response TLV = {}", node);
        int errors = parseRemovedCount(node.getChild(0x80));
        // Any nonzero value, negative included, is passed to throwFailure as the error code.
        if (errors != 0) {
            throwFailure(errors, "Failed to remove notification from list");
        }
        return null;
    }

    @Override
    protected Void parseResult(Object fwResult) {
        return null;
    }
}
