/*
 * Sets a profile's nickname, with the profile identified by its ICCID bytes. The raw path sends
 * BF29 { 5A iccid, 90 nickname bytes from HexUtil.toBytes }. The command path uses type 6 with the
 * nickname and the ICCID turned into a string by Iccid.iccidBytesToString. A nonzero first byte
 * under 0x80 in the reply is passed to throwFailure.
 */
package app.euicc.job2;

import com.miui.euicc.core.internal.job.JobException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import apdu.ApduCommand;
import apdu.SetNickNameCommand;
import euicc.apdu2.LogicalChannel;
import euicc.profile.Iccid;
import util.HexUtil;
import util.TlvNode;

public class SetNickNameRequest extends EuiccJob<Void, Void, Void> {
    private static final Logger log = LoggerFactory.getLogger(SetNickNameRequest.class);

    private final int nickNameFlag = 0;
    private final String nickName;
    private final byte[] iccid;

    public SetNickNameRequest(String nickName, byte[] iccid, LogicalChannel session, int progressWeight) {
        super(session, null, progressWeight);
        this.nickName = nickName;
        this.iccid = iccid;
    }

    @Override
    protected byte[] buildCommandData() {
        TlvNode nickNameTlv = new TlvNode(0xBF29, new byte[0]);
        // The ICCID element is added before the nickname, so it comes first in the encoded
        // request.
        nickNameTlv.addChild(new TlvNode(0x5A, iccid));
        nickNameTlv.addChild(new TlvNode(0x90, HexUtil.toBytes(nickName)));
        return nickNameTlv.toBytes();
    }

    @Override
    protected int getTimeout() {
        return 600;
    }

    @Override
    protected ApduCommand<Void> buildRequest() {
        SetNickNameCommand command = new SetNickNameCommand(6);
        command.setNickName(nickName);
        command.setIccid(Iccid.iccidBytesToString(iccid));
        return command;
    }

    @Override
    protected Void parseResponse(byte[] data) throws JobException {
        TlvNode node = new TlvNode(data);
        // Requires a direct 0x80 child with at least one byte; the byte is signed, so values above
        // 0x7F arrive as negative codes.
        byte error = node.getChild(0x80).getValue()[0];
        if (error != 0) {
            throwFailure(error, "Failed to set nick name");
        }
        return null;
    }

    @Override
    protected Void parseResult(Object fwResult) {
        return null;
    }
}
