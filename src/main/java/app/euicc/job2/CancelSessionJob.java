/*
 * Asks the eUICC to cancel a session for one ICCID with a reason code, and wraps the reply
 * together with that ICCID. The ICCID is kept as a hex string and decoded to bytes twice: once for
 * the TLV payload and once for the command object.
 */
package app.euicc.job2;

import com.miui.euicc.core.internal.protocol.phase.models.CancelSessionRequest;

import euicc.apdu2.LogicalChannel;
import util.HexUtil;
import util.TlvNode;
import apdu.ApduCommand;
import command.CancelSessionCommand;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CancelSessionJob extends EuiccJob {

    private static final Logger LOG = LoggerFactory.getLogger(CancelSessionJob.class);

    private final String iccid;
    private final int cancelReason;

    public CancelSessionJob(LogicalChannel port, String iccid, int cancelReason, int progressWeight) {
        // No progress callback is passed to the base class for this job.
        super(port, null, progressWeight);
        this.iccid = iccid;
        this.cancelReason = cancelReason;
    }

    @Override
    protected byte[] buildCommandData() {
        TlvNode cancelSession = new TlvNode(48961, new byte[0]);
        cancelSession.addChild(new TlvNode(128, HexUtil.hexToBytes(iccid)));
        // Only the low eight bits of cancelReason are sent; for example, 257 goes out as 1.
        cancelSession.addChild(new TlvNode(129, new byte[]{(byte) cancelReason}));
        return cancelSession.toBytes();
    }

    @Override
    protected int getTimeout() {
        return 2501;
    }

    @Override
    protected ApduCommand buildRequest() {
        CancelSessionCommand command = new CancelSessionCommand(19);
        command.setIccid(HexUtil.hexToBytes(iccid));
        command.setCancelReason(cancelReason);
        return command;
    }

    @Override
    protected CancelSessionRequest parseResponse(byte[] bytes) {
        // The reply bytes are not checked here; they are wrapped with the ICCID exactly as they
        // arrive.
        return new CancelSessionRequest(iccid, bytes);
    }

    @Override
    protected CancelSessionRequest parseResult(Object result) {
        return new CancelSessionRequest(iccid, (byte[]) result);
    }
}
