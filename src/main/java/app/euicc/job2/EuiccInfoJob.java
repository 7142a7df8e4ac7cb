/*
 * Requests eUICC information with an empty tag 48928 node and returns the reply bytes undecoded,
 * so all parsing is left to the caller.
 */
package app.euicc.job2;

import euicc.apdu2.LogicalChannel;
import util.TlvNode;
import apdu.ApduCommand;
import command.EuiccInfoCommand;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EuiccInfoJob extends EuiccJob {

    private static final Logger LOG = LoggerFactory.getLogger(EuiccInfoJob.class);

    public EuiccInfoJob(LogicalChannel port, int progressWeight) {
        super(port, null, progressWeight);
    }

    @Override
    public byte[] buildCommandData() {
        TlvNode nodeInfo = new TlvNode(48928, new byte[0]);
        return nodeInfo.toBytes();
    }

    @Override
    protected int getTimeout() {
        return 2200;
    }

    @Override
    protected ApduCommand buildRequest() {
        return new EuiccInfoCommand(14);
    }

    @Override
    protected byte[] parseResponse(byte[] bytes) {
        // The whole reply, including its outer tag and length, is passed through without being
        // checked.
        return bytes;
    }

    @Override
    protected byte[] parseResult(Object result) {
        return (byte[]) result;
    }
}
