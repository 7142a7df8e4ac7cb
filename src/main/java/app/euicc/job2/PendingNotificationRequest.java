/*
 * Fetches one pending notification by sequence number. buildCommandData nests the number as BF2B {
 * A0 { 80 seq } }. parseResponse turns only the first element of the response's 0xA0 list into a
 * ProfileInstallationResult or an OtherSignedNotification, chosen by its tag. An empty list gives
 * null, and a missing list is reported as a failure using the 0x81 code. parseResult only logs the
 * framework notification.
 */
package app.euicc.job2;

import android.telephony.euicc.EuiccNotification;

import com.miui.euicc.core.internal.job.JobException;
import com.miui.euicc.core.internal.protocol.phase.models.OtherSignedNotification;
import com.miui.euicc.core.internal.protocol.phase.models.PendingNotification;
import com.miui.euicc.core.internal.protocol.phase.models.ProfileInstallationResult;

import java.math.BigInteger;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import apdu.ApduCommand;
import apdu.PendingNotificationCommand;
import euicc.apdu2.LogicalChannel;
import util.HexUtil;
import util.TlvNode;

public class PendingNotificationRequest extends EuiccJob<PendingNotification, PendingNotification, EuiccNotification> {
    private static final Logger log = LoggerFactory.getLogger(PendingNotificationRequest.class);

    private final int sequenceNumber;

    public PendingNotificationRequest(LogicalChannel session, int sequenceNumber, int progressWeight) {
        super(session, null, progressWeight);
        this.sequenceNumber = sequenceNumber;
    }

    /**
     * Signed big-endian decode: 00 FF gives 255, while a lone FF gives -1.
     */
    private int parseIntValue(TlvNode node) {
        return new BigInteger(node.getValue()).intValue();
    }

    private PendingNotification parseNotification(TlvNode node) {
        log.debug("parsePendingNotificationrapduData = [{}]", HexUtil.toHex(node.getValue()));
        // Only tag 0xBF37 is treated as an installation result; every other tag becomes an
        // OtherSignedNotification, and both receive the element's full TLV bytes.
        if (node.getTag() == 0xBF37) {
            return new ProfileInstallationResult(node.toBytes());
        } else {
            return new OtherSignedNotification(node.toBytes());
        }
    }

    @Override
    protected byte[] buildCommandData() {
        TlvNode node = new TlvNode(0xBF2B, new byte[0]);
        TlvNode snTlv = new TlvNode(0xa0, new byte[0]);
        // toByteArray gives the shortest two's-complement form: 5 becomes 05, and 128 becomes 00
        // 80 so the value stays positive.
        byte[] seqNum = BigInteger.valueOf(sequenceNumber).toByteArray();
        snTlv.addChild(new TlvNode(0x80, seqNum));
        node.addChild(snTlv);
        byte[] request = node.toBytes();
        return request;
    }

    @Override
    protected int getTimeout() {
        return 3100;
    }

    @Override
    protected ApduCommand<PendingNotification> buildRequest() {
        return new PendingNotificationCommand(21, sequenceNumber);
    }

    @Override
    protected PendingNotification parseResponse(byte[] data) throws JobException {
        log.debug("processRapduData(): rapduData = [{}]", HexUtil.toHex(data));
        PendingNotification result = null;
        TlvNode node = new TlvNode(data);
        TlvNode listNode = node.getChild(0xA0);
        if (listNode != null) {
            List<TlvNode> list = listNode.getChildren();
            // Elements after the first are ignored.
            if (list.size() > 0) {
                result = parseNotification(list.get(0));
                log.trace("processRapduData: Pending Notification added {}", result);
            } else {
                log.warn("processRapduData: Pending notification list is empty");
            }
        } else {
            log.warn("processRapduData: no pending notification list found");
            TlvNode errorNode = node.getChild(0x81);
            throwFailure(parseIntValue(errorNode), "Failed to retrieve notification");
        }
        return result;
    }

    @Override
    protected PendingNotification parseResult(Object fwResult) {
        EuiccNotification notification = (EuiccNotification) fwResult;
        PendingNotification result = null;

        if (notification != null) {
            log.info("Retrieve notification list: " + notification);
        } else {
            log.info("Retrieve notification list: empty");
        }

        // result is never assigned, so null is returned whether or not a notification was
        // received.
        return result;
    }
}
