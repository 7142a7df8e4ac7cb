/*
 * Reads the EID from the eUICC by requesting tag 5A and returning that tag's value from the reply.
 * parseResult accepts the EID as a hex string instead and decodes it to bytes.
 */
package app.euicc.job2;

import euicc.apdu2.LogicalChannel;
import util.HexUtil;
import util.TlvNode;
import apdu.ApduCommand;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EuiccDataJob extends EuiccJob {

    private static final Logger LOG = LoggerFactory.getLogger(EuiccDataJob.class);

    public EuiccDataJob(LogicalChannel port, int progressWeight) {
        super(port, null, progressWeight);
    }

    @Override
    protected byte[] buildCommandData() {
        // GetEuiccData BF3E with the tag list 5C {5A}: the EID.
        return new TlvNode(0xBF3E, new TlvNode(0x5C, new byte[]{0x5A}).toBytes()).toBytes();
    }

    @Override
    protected int getTimeout() {
        return 1100;
    }

    @Override
    protected ApduCommand buildRequest() {
        return new ApduCommand<>(5);
    }

    @Override
    protected byte[] parseResponse(byte[] response) {
        TlvNode nodeInfo = new TlvNode(response);
        // Tag 90 is 0x5A, the tag requested in buildCommandData, so the value returned is the bare
        // EID without its tag or length.
        return nodeInfo.getChild(90).getValue();
    }

    @Override
    protected byte[] parseResult(Object result) {
        // The result must be a hex String; any other type fails the cast.
        return HexUtil.hexToBytes((String) result);
    }
}
