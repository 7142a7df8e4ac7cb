package command;

import app.euicc.job2.EuiccJob;
import apdu.ApduCommand;
import euicc.apdu2.LogicalChannel;
import util.TlvNode;

/**
 * GetEuiccInfo2 (BF22, code 15): reads the eUICC's EUICCInfo2 as raw TLV.
 */
public class GetEuiccInfo2Command extends EuiccJob<byte[], byte[], byte[]> {

    public GetEuiccInfo2Command(LogicalChannel channel, int slot) {
        super(channel, null, slot);
    }

    @Override
    protected byte[] buildCommandData() {
        return new TlvNode(0xBF22, new byte[0]).toBytes();
    }

    @Override
    protected int getTimeout() {
        return 1200;
    }

    @Override
    protected ApduCommand<byte[]> buildRequest() {
        return new ApduCommand<>(15);
    }

    @Override
    protected byte[] parseResponse(byte[] bytes) {
        return bytes;
    }

    @Override
    protected byte[] parseResult(Object result) {
        return (byte[]) result;
    }
}
