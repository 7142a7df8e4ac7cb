/*
 * Sets the default DP address. The raw path sends BF3F { 80 address bytes }, and adds 0x81 only
 * when the major version is at least 3 and keyIdentifier is non-null. The constructor sets
 * keyIdentifier to null, so the 0x81 element is never added. The command path uses type 11 with
 * the stored address, and a nonzero first byte under 0x80 in the reply becomes a failure.
 */
package app.euicc.job2;

import com.miui.euicc.core.internal.job.JobException;
import com.miui.euicc.core.model.SubjectKeyIdentifier;

import apdu.ApduCommand;
import apdu.SetDefaultDpAddressCommand;
import euicc.apdu2.LogicalChannel;
import euicc.profile.VersionManager;
import util.HexUtil;
import util.TlvNode;

public class SetDefaultDpAddressRequest extends EuiccJob<Void, Void, Void> {

    private final String address;
    private final SubjectKeyIdentifier keyIdentifier;// always null
    private final VersionManager euiccInfo;

    public SetDefaultDpAddressRequest(String address, LogicalChannel session, VersionManager euiccInfo, int progressWeight) {
        super(session, null, progressWeight);
        // A null address is stored as an empty string so the later trim and conversion never see
        // null.
        this.address = address == null ? "" : address;
        this.keyIdentifier = null;
        this.euiccInfo = euiccInfo;
    }

    @Override
    protected byte[] buildCommandData() {
        TlvNode req = new TlvNode(0xBF3F, new byte[0]);
        // The address is trimmed before HexUtil.toBytes, while buildRequest passes it untrimmed.
        req.addChild(new TlvNode(0x80, HexUtil.toBytes(address.trim())));
        if (euiccInfo.getVersion().getMajor() >= 3 && keyIdentifier != null) {
            req.addChild(new TlvNode(0x81, keyIdentifier.getKeyidentifier()));
        }
        return req.toBytes();
    }

    @Override
    protected int getTimeout() {
        return 1300;
    }

    @Override
    protected ApduCommand<Void> buildRequest() {
        SetDefaultDpAddressCommand command = new SetDefaultDpAddressCommand(11);
        command.setAddress(address);
        return command;
    }

    @Override
    protected Void parseResponse(byte[] data) throws JobException {
        TlvNode responseTlv = new TlvNode(data);
        TlvNode errorNode = responseTlv.getChild(0x80);
        // The byte is signed, so a reply byte of 0x81 reaches throwFailure as -127.
        byte error = errorNode.getValue()[0];
        if (error != 0) {
            throwFailure(error, "Failed to set default DP address, error: " + error);
        }
        return null;
    }

    @Override
    protected Void parseResult(Object fwResult) {
        return null;
    }
}
