/*
 * Runs an eUICC command by one of two paths and turns the outcome into a result or a JobException.
 * On the framework path, a subclass builds an ApduCommand that ApduTransport sends. On the other
 * path, the subclass's encoded command bytes are split into STORE-DATA-style APDUs of up to 255
 * bytes on the LogicalChannel. execute2 picks the path from EuiccDeviceUtil.isMepEnabled().
 * Subclasses supply the bytes, the timeout, the request and one parser for each path. Failures on
 * both paths are raised through throwFailure.
 */
package app.euicc.job2;

import android.annotation.SuppressLint;

import com.miui.euicc.core.internal.failures.EuiccFailureDescriptionImpl;
import com.miui.euicc.core.internal.failures.FailureImpl;
import com.miui.euicc.core.internal.job.JobException;
import com.miui.euicc.core.internal.protocol.EuiccCommand;
import com.miui.euicc.core.internal.protocol.phase.es10x.EuiccServiceException;

import java.lang.reflect.Method;
import java.security.NoSuchAlgorithmException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import euicc.EuiccDeviceUtil;
import euicc.apdu2.LogicalChannel;
import apdu.ApduTransport;
import apdu.ApduCommand;
import euicc.job.Job;
import util.HexUtil;

public abstract class EsimCommandJob extends Job {
    protected final Logger log4 = LoggerFactory.getLogger(this.getClass());
    private final LogicalChannel channel;

    public EsimCommandJob(LogicalChannel channel, Job.ProgressCallback progressCallback) {
        super(progressCallback);
        this.channel = channel;
    }

    public EsimCommandJob(LogicalChannel channel, Job.ProgressCallback progressCallback, int progressWeight) {
        super(progressCallback, progressWeight);
        this.channel = channel;
    }

    /**
     * Gives the number of blocks needed at 255 bytes each. For example, 600 bytes gives ceil(2.35)
     * = 3, and 255 bytes gives 1.
     */
    private int countCapdus(byte[] cmdBytes) {
        return (int)Math.ceil((double)cmdBytes.length / 255.0);
    }

    @Override
    protected void cleanup() {
        // Runs as the job's cleanup step and closes the channel this job was given.
        this.channel.closeChannel();
    }

    @Override
    public Object execute2() throws JobException {
        // When MEP is enabled, the framework transport is used. Otherwise the bytes are sent over
        // this job's own logical channel.
        if (EuiccDeviceUtil.isMepEnabled())
            return this.executeFrameworkEs10x();
        else
            return execute3();
    }

    // Sends the command data in blocks of at most 255 bytes and parses the last response.
    public Object execute3() throws JobException {
        byte[] cmdBytes = buildCommandData();
        log4.debug("execute()");

        // The count is used only to turn finished blocks into a progress percentage.
        int capduCount = countCapdus(cmdBytes);
        log4.trace("execute: capduCount = {}", capduCount);

        int i = 0;
        // The block number goes out as the P2 byte and starts at 0. The variable i is the byte
        // offset into cmdBytes.
        byte index = 0;
        int blockCount = 0;
        int timeout = getTimeout();
        byte[] response = null;
        while (true) {
            int bytesRemain = cmdBytes.length - i;
            int blockSize = Math.min(bytesRemain, 255);
            // Only the block that takes all remaining bytes counts as last. For example, 600 bytes
            // are sent as 255 (offset 0), 255 (offset 255) and 90 (offset 510), and only the
            // 90-byte block is last.
            boolean isLastBlock = blockSize == bytesRemain;
            log4.trace("execute: block #{}, isLastBlock = {}, index = {}, blockSize = {}",
                    index, isLastBlock, i, blockSize);
            // P1 is 0x91 on the final block and 0x11 on every earlier one.
            byte p1 = (byte) (isLastBlock ? 0x91 : 0x11);
            // Each APDU uses class 0x80 and instruction 0xE2 and covers cmdBytes from offset i for
            // blockSize bytes, with the subclass timeout.
            TransmitApduJob apduCommand = new TransmitApduJob(
                    channel, (byte) 0x80, (byte) 0xE2, p1, index, cmdBytes, i, blockSize, timeout, progressWeight);
            // Each block's response replaces the one before, so only the reply to the final block
            // reaches parseResponse.
            response = (byte[]) apduCommand.execute2();
            i += blockSize;
            index++;
            blockCount++;
            // With 3 blocks, the reported progress is 33, 66 and then 100.
            reportProgress(blockCount * 100 / capduCount);
            if (i >= cmdBytes.length) {
                break;
            }
        }
        // A null or empty final response skips parsing, and the method returns null.
        if (response != null && response.length > 0) {
            log4.trace("execute: \n\t=> {} \n\t<= {}",
                    HexUtil.toHex(cmdBytes), HexUtil.toHex(response));
            return parseResponse(response);
        }
        return null;
    }

    public void setChannelState(boolean isActive) {
        // Passes the flag unchanged to the channel's closeAsync.
        this.channel.closeAsync(isActive);
    }

    /**
     * Looks up TelephonyManagerEx.getDefault() and closeChannelEsim(int) by reflection and calls
     * them with the release cause. Any failure is only logged, so callers carry on.
     */
    public void closeChannel(int releaseCause) {
        try {
            @SuppressLint("PrivateApi") Class<?> managerExClass = Class.forName("miui.telephony.TelephonyManagerEx");
            Method getDefaultMethod = managerExClass.getMethod("getDefault");
            Object managerInstance = getDefaultMethod.invoke(null);

            Method closeChannelMethod = managerExClass.getMethod("closeChannelEsim", int.class);
            closeChannelMethod.invoke(managerInstance, releaseCause);
        } catch (Exception e) {
            log4.error("closeChannelEsim: failed " + e.getMessage(), e);
        }
    }

    public Object executeFrameworkEs10x() throws JobException {
        log4.info("enter into frameworkEs10xExecute");
        Object result;
        // Unlike execute3, this path does not use the channel field. The request goes through the
        // shared ApduTransport instance.
        ApduTransport apduTransport = ApduTransport.getInstance();
        try {
            ApduCommand transferCmd = buildRequest();
            log4.info("execute the command request, request type:" + EuiccCommand.commandName(transferCmd.getCommandType()));
            Object response = apduTransport.transmit(transferCmd);
            reportProgress(100);
            result = parseResult(response);
        } catch (EuiccServiceException e) {
            log4.error("frameworkEs10xExecute: failed " + e.getMessage(), e);
            // Negative error codes other than -3 and -4 first close the eSIM channel with cause 1.
            // Every service error is then turned into a JobException.
            if (e.mErrorCode < 0 && e.mErrorCode != -3 && e.mErrorCode != -4) {
                log4.info("Restore and close the logical channel automatically.");
                closeChannel(1);
            }
            // throwFailure always throws, so the null assignments below only leave result
            // definitely assigned.
            throwFailure(e.mErrorCode, e.getMessage());
            result = null;
        } catch (NoSuchAlgorithmException e) {
            // A failure to build the request is reported with error code 0 and the exception's
            // message.
            throwFailure(0, e.getMessage());
            result = null;
        }
        return result;
    }

    /**
     * Encoded command bytes for the channel path. They are split into blocks by execute3.
     */
    protected abstract byte[] buildCommandData();

    /**
     * Timeout passed to each APDU block and stored in failures raised through throwFailure.
     */
    protected abstract int getTimeout();

    /**
     * Request object for the framework path. It may throw NoSuchAlgorithmException, which becomes
     * a failure with code 0.
     */
    protected abstract ApduCommand buildRequest() throws NoSuchAlgorithmException;

    /**
     * Interprets the response to the last APDU block on the channel path.
     */
    protected abstract Object parseResponse(byte[] response) throws JobException;

    /**
     * Interprets the object returned by ApduTransport.transmit on the framework path.
     */
    protected abstract Object parseResult(Object result) throws JobException;

    protected void throwFailure(int errorCode, String errorMsg) throws JobException {
        // The description pairs the fixed value 0x9000 with the message and the given error code.
        // The failure wraps it with 1 and this job's timeout.
        EuiccFailureDescriptionImpl failureDescription = new EuiccFailureDescriptionImpl(0x9000, errorMsg, errorCode);
        FailureImpl failure = new FailureImpl<>(1, getTimeout(), failureDescription);
        throw new JobException(failure);
    }
}
