/*
 * Enables or disables an eUICC profile chosen by its ICCID bytes. On the channel path, it sends a
 * TLV command tagged 0xBF31 to enable or 0xBF32 to disable. That command holds the ICCID under
 * 0x5A inside 0xA0, followed by a fixed 0x81 element. On the framework path, it sends an
 * OpenChannelCommand to enable or a SimpleApduCommand to disable, keyed by the ICCID as a string.
 * A non-zero status byte in the response becomes a failure. On the framework path, the enable
 * result is only logged.
 */
package app.euicc.job2;

import android.service.euicc.EuiccProfileInfo;

import com.miui.euicc.core.internal.job.JobException;

import euicc.apdu2.LogicalChannel;
import apdu.ApduCommand;
import euicc.channel.OpenChannelCommand;
import apdu.SimpleApduCommand;
import euicc.profile.Iccid;
import util.TlvNode;

public class SwitchProfileJob extends EsimCommandJob {
    /**
     * These ICCID bytes are encoded into the TLV on one path and turned into a string for the
     * framework request on the other.
     */
    private final byte[] data;
    private final boolean enable;
    /**
     * Only the enable request on the framework path uses this value.
     */
    private final int logicalChannel;

    public SwitchProfileJob(LogicalChannel channel, byte[] iccidAsBytes, boolean enable, int progress, int logicalChannel) {
        // No progress callback is given. The progress argument becomes the job's progress weight.
        super(channel, (ProgressCallback) null, progress);
        this.data = iccidAsBytes;
        this.enable = enable;
        this.logicalChannel = logicalChannel;
    }

    /**
     * Readable name of a profile class.
     */
    private String describeProfileClass(int clazz) {
        String clazzName;
        // Used only for logging. Values other than 0, 1 and 2 map to "Unknown class".
        switch (clazz) {
            case 0:
                clazzName = "TestProfile";
                break;
            case 1:
                clazzName = "ProvisioningProfile";
                break;
            case 2:
                clazzName = "OperationalProfile";
                break;
            default:
                clazzName = "Unknown class";
                break;
        }
        return clazzName;
    }

    /**
     * Readable name of a profile state.
     */
    private String describeProfileState(int state) {
        String stateName;
        // Used only for logging. Values other than 0 and 1 map to "Unknown state".
        switch (state) {
            case 0:
                stateName = "Disable";
                break;
            case 1:
                stateName = "Enabled";
                break;
            default:
                stateName = "Unknown state";
                break;
        }
        return stateName;
    }

    @Override
    public byte[] buildCommandData() {
        // The outer tag alone tells an enable from a disable. The body is the same for both.
        int tag = enable ? 0xBF31 : 0xBF32;

        TlvNode option = new TlvNode(0x5A, data);
        TlvNode wrapper = new TlvNode(0xA0, option.toBytes());
        // This node is built from raw TLV bytes (tag 0x81, length 1, value 0xFF) rather than from
        // a tag and value.
        TlvNode refreshFlag = new TlvNode(new byte[]{(byte) 0x81, 1, (byte) 0xFF});

        // The body starts empty, and the two children are added in order, the ICCID wrapper first
        // and then the flag.
        TlvNode profileCmd = new TlvNode(tag, new byte[0]);
        profileCmd.addChild(wrapper);
        profileCmd.addChild(refreshFlag);

        return profileCmd.toBytes();
    }

    @Override
    protected int getTimeout() {
        // Enabling is given a timeout of 400 and disabling 300. The same value is stored in any
        // failure this job raises.
        return enable ? 400 : 300;
    }

    @Override
    protected ApduCommand buildRequest() {
        // The ICCID bytes are turned into a string and passed on as the isdpAid argument of both
        // request kinds.
        String isdpAid = Iccid.iccidBytesToString(data);
        if (enable) {
            // Only enabling passes the logical channel, along with type code 4. Disabling uses
            // type code 3.
            return new OpenChannelCommand(
                    4, isdpAid, true, logicalChannel
            );
        } else {
            return new SimpleApduCommand(3, isdpAid, true);
        }
    }

    @Override
    protected Void parseResponse(byte[] response) throws JobException {
        TlvNode rootNode = new TlvNode(response);
        // Success is read from the first byte of the value under tag 0x80, where 0 means success.
        TlvNode statusNode = rootNode.getChild(0x80);
        byte[] status = statusNode.getValue();
        if (status[0] != 0) {
            String errorMessage = "Failed to " + (enable ? "enable profile" : "disable profile");
            // The status byte becomes the error code as a signed value, so bytes of 0x80 and above
            // give negative codes.
            throwFailure(status[0], errorMessage);
        }
        // On success, the channel's closeAsync is called with true before the method returns.
        setChannelState(true);
        return null;
    }

    @Override
    protected Void parseResult(Object objResult) {
        // A disable result is ignored. An enable result must be an EuiccProfileInfo, whose ICCID,
        // class and state are logged.
        if (enable) {
            EuiccProfileInfo profileInfo = (EuiccProfileInfo) objResult;
            log4.info("switchProfile iccid:" + profileInfo.getIccid() + ""
                    + ",profile class:" + describeProfileClass(profileInfo.getProfileClass())
                    + ", profile state:" + describeProfileState(profileInfo.getState()));
        }
        return null;
    }
}
