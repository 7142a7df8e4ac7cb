package app.euicc.job2;

import euicc.apdu2.LogicalChannel;
import util.TlvNode;
import command.ApduCommand;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EuiccDataJob extends EuiccJob {

    private static final Logger LOG = LoggerFactory.getLogger(EuiccDataJob.class);

    public EuiccDataJob(LogicalChannel port, int progressWeight) {
        super(port, null, progressWeight);
    }

    @Override
    protected byte[] buildCommandData() {
        return new byte[]{};
    }

    @Override
    protected int getTimeout() {
        return 1100;
    }

    @Override
    protected ApduCommand buildRequest() {
        return null;
    }

    @Override
    protected byte[] parseResponse(byte[] response) {
        TlvNode nodeInfo = new TlvNode(response);
        return nodeInfo.getChild(90).getValue();
    }

    @Override
    protected byte[] parseResult(Object result) {
        return null;
    }
}
