/*
 * Deletes one profile identified by its ICCID bytes, and turns a non-zero result code from the
 * eUICC into a failure.
 */
package app.euicc.job2;

import com.miui.euicc.core.internal.job.JobException;

import euicc.apdu2.LogicalChannel;
import euicc.profile.Iccid;
import util.TlvNode;
import apdu.ApduCommand;
import command.DeleteProfileCommand;

public class DeleteProfileJob extends EuiccJob {
    private final byte[] iccid;

    public DeleteProfileJob(LogicalChannel port, byte[] iccid, int progressWeight) {
        super(port, null, progressWeight);
        this.iccid = iccid;
    }

    @Override
    public byte[] buildCommandData() {
        // The ICCID is wrapped in a tag 90 node, and that encoded node becomes the whole value of
        // the outer tag 48947 node.
        TlvNode tlvNode = new TlvNode(90, iccid);
        TlvNode tlvNode2 = new TlvNode(48947, tlvNode.toBytes());
        return tlvNode2.toBytes();
    }

    @Override
    protected int getTimeout() {
        return 200;
    }

    @Override
    protected ApduCommand buildRequest() {
        // The command object takes the ICCID as a string, converted from the same bytes used in
        // the TLV payload.
        return new DeleteProfileCommand(7, Iccid.iccidBytesToString(iccid));
    }

    @Override
    protected Void parseResponse(byte[] bytes) throws JobException {
        TlvNode responseRoot = new TlvNode(bytes);
        // The first byte of the tag 128 child is the result code: 0 means success, and any other
        // value goes to throwFailure.
        byte responseCode = responseRoot.getChild(128).getValue()[0];
        if (responseCode != 0) {
            throwFailure(responseCode, "Failed to delete profile");
        }
        return null;
    }

    @Override
    protected Void parseResult(Object result) {
        return null;
    }

}
