/*
 * Requests session information with an empty tag 48942 node and returns the value of the first
 * child in the reply.
 */
package app.euicc.job2;

import euicc.apdu2.LogicalChannel;
import util.TlvNode;
import apdu.ApduCommand;
import command.SessionInfoCommand;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionInfoJob extends EuiccJob {

    private static final Logger LOG = LoggerFactory.getLogger(EuiccInfoJob.class);

    public SessionInfoJob(LogicalChannel port, int progressWeight) {
        super(port, null, progressWeight);
    }

    @Override
    public byte[] buildCommandData() {
        return new TlvNode(48942, new byte[0]).toBytes();
    }

    @Override
    protected int getTimeout() {
        return 2100;
    }

    @Override
    protected ApduCommand buildRequest() {
        return new SessionInfoCommand(13);
    }

    @Override
    protected byte[] parseResponse(byte[] bytes) {
        TlvNode sessionInfoNode = new TlvNode(bytes);
        // Only the first child is used and any later children are ignored; its value is returned
        // without its tag or length.
        return ((TlvNode) sessionInfoNode.getChildren().get(0)).getValue();
    }

    @Override
    protected byte[] parseResult(Object result) {
        return (byte[]) result;
    }
}
