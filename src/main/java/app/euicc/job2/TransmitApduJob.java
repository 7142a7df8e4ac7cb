/*
 * Wraps one raw command APDU, given as four header bytes plus a slice of a data array, for sending
 * on a logical channel, and returns the response bytes unchanged. It extends euicc.job.EuiccJob
 * rather than this package's EuiccJob, and its constructor is package-private.
 */
package app.euicc.job2;

import euicc.apdu2.LogicalChannel;

public class TransmitApduJob extends euicc.job.EuiccJob {

    private final byte cla;
    private final byte ins;
    private final byte p1;
    private final byte p2;
    private final byte[] data;
    private final int offset;
    private final int length;
    private final int expectedLength;

    TransmitApduJob(LogicalChannel port, byte cla, byte ins, byte p1, byte p2, byte[] data, int offset, int length, int expectedLength, int progressWeight) {
        super(port, progressWeight);
        this.cla = cla;
        this.ins = ins;
        this.p1 = p1;
        this.p2 = p2;
        this.data = data;
        this.offset = offset;
        this.length = length;
        this.expectedLength = expectedLength;
    }

    @Override
    protected byte[] buildCommand() {
        // Four header bytes, one length byte, the data and a trailing 0 add up to length + 6; for
        // example, 3 data bytes give a 9-byte array.
        byte[] requestApdu = new byte[this.length + 6];
        requestApdu[0] = this.cla;
        requestApdu[1] = this.ins;
        requestApdu[2] = this.p1;
        requestApdu[3] = this.p2;
        // Only the low byte of length is written, so 256 data bytes would be announced as 0 while
        // all 256 are still copied.
        requestApdu[4] = (byte) (this.length & 0xff);
        System.arraycopy(this.data, this.offset, requestApdu, 5, this.length);
        // The last byte is the expected response length, always written as 0 regardless of
        // expectedLength.
        requestApdu[5 + this.length] = 0;
        return requestApdu;
    }

    @Override
    protected int getFailureSource() {
        return this.expectedLength;
    }

    @Override
    protected byte[] parseResponse(byte[] response) {
        return response;
    }
}
