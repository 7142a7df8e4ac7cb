/*
 * Requests the notification list and turns each entry into a NotificationInfo. The request data is
 * an empty 0xBF28 TLV, and the request object is a ListNotificationCommand of type 20 with
 * parameter 15. parseResponse walks the children of the response's 0xA0 list, and a missing list
 * is reported as a failure using the code under 0x81. parseResult ignores its input and returns
 * null.
 */
package app.euicc.job2;

import com.miui.euicc.core.NotificationInfo;
import com.miui.euicc.core.internal.job.JobException;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import apdu.ApduCommand;
import apdu.ListNotificationCommand;
import euicc.apdu2.LogicalChannel;
import util.HexUtil;
import util.TlvNode;
import util.TlvStringCodec;
import euicc.profile.Iccid;

public class ListNotificationRequest extends EuiccJob<List<NotificationInfo>, NotificationInfo[], Object> {
    private static final Logger log = LoggerFactory.getLogger(ListNotificationRequest.class);

    public ListNotificationRequest(LogicalChannel session, int progressWeight) {
        super(session, null, progressWeight);
    }

    /**
     * BigInteger reads the bytes as signed big-endian, so 01 00 gives 256 but a single 80 byte
     * gives -128; readNotificationId below decodes the same way.
     */
    private int readErrorCode(TlvNode node) {
        TlvNode errCode = node.getChild(0x81, true);
        return new BigInteger(errCode.getValue()).intValue();
    }

    private int readNotificationId(TlvNode node) {
        TlvNode idNode = node.getChild(0x80, true);
        return new BigInteger(idNode.getValue()).intValue();
    }

    @Override
    protected byte[] buildCommandData() {
        TlvNode notlifList = new TlvNode(0xBF28, new byte[0]);
        return notlifList.toBytes();
    }

    @Override
    protected int getTimeout() {
        return 3400;
    }

    @Override
    protected ApduCommand<List<NotificationInfo>> buildRequest() {
        ListNotificationCommand command = new ListNotificationCommand(20);
        command.setParam(15);
        return command;
    }

    @Override
    protected NotificationInfo[] parseResponse(byte[] data) throws JobException {
        log.debug("processRapduData: Response data: [{}]", HexUtil.toHex(data));
        List<NotificationInfo> result = new ArrayList<>();
        TlvNode node = new TlvNode(data);
        TlvNode listNode = node.getChild(0xA0);
        // Without an 0xA0 list the response is treated as an error; the null return is reached
        // only if throwFailure returns.
        if (listNode == null) {
            throwFailure(readErrorCode(node), "Failed to retrieve notification list");
            return null;
        }
        List<TlvNode> notifNodes = listNode.getChildren();
        for (TlvNode nodes : notifNodes) {
            int id = readNotificationId(nodes);
            // Takes the second byte of the 0x81 value, so that value must hold at least two bytes.
            byte opId = nodes.getChild(0x81, true).getValue()[1];
            String opName = TlvStringCodec.getString(nodes.getChild(0x0c, true));
            byte[] rawIccid = TlvStringCodec.getBytes(nodes.getChild(0x5A, true));
            String iccid = "";
            // An empty 0x5A value leaves the ICCID as an empty string instead of building an
            // Iccid.
            if (rawIccid.length > 0) {
                iccid = new Iccid(rawIccid).getIccidString();
            }
            result.add(new NotificationInfo(id, opId, opName, iccid));
        }
        return result.toArray(new NotificationInfo[result.size()]);
    }

    @Override
    protected NotificationInfo[] parseResult(Object fwResult) {
        return null;
    }
}
