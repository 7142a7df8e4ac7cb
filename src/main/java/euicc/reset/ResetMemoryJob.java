package euicc.reset;

import android.telephony.euicc.EuiccCardManager;

import com.miui.euicc.core.EuiccManager.ResetOption;
import com.miui.euicc.core.internal.job.JobException;

import java.util.EnumSet;
import java.util.concurrent.Executor;

import app.euicc.job2.EuiccJob;
import apdu.ApduCommand;
import euicc.apdu2.LogicalChannel;
import euicc.profile.VersionManager;
import util.TlvNode;
import util.TlvStringCodec;

/**
 * ES10c eUICCMemoryReset (BF34, code 8) with the chosen reset options as bits of a BIT STRING.
 * The result is true when something was reset and false when there was nothing to delete.
 */
public class ResetMemoryJob extends EuiccJob<Boolean, Boolean, Void> {
    private final EnumSet<ResetOption> options;

    public ResetMemoryJob(EnumSet<ResetOption> options, VersionManager versionManager, LogicalChannel channel, int slotId) {
        super(channel, null, slotId);
        this.options = options;
    }

    @Override
    protected byte[] buildCommandData() {
        boolean[] bits = new boolean[ResetOption.values().length];
        for (ResetOption option : options) {
            bits[option.getOffest()] = true;
        }
        TlvNode request = new TlvNode(0xBF34, new byte[0]);
        request.addChild(TlvStringCodec.encodeBitString(0x82, bits));
        return request.toBytes();
    }

    @Override
    protected int getTimeout() {
        return 1400;
    }

    @Override
    protected ApduCommand<Boolean> buildRequest() {
        int resetOptions = 0;
        for (ResetOption option : options) {
            resetOptions |= 1 << option.getOffest();
        }
        final int frameworkOptions = resetOptions;
        return new ApduCommand<Boolean>(8) {
            @Override
            protected void call(EuiccCardManager manager, String cardId, Executor executor, EuiccCardManager.ResultCallback callback) {
                manager.resetMemory(cardId, frameworkOptions, executor, callback);
            }
        };
    }

    @Override
    protected Boolean parseResponse(byte[] response) throws JobException {
        // resetResult: ok(0), nothingToDelete(1); anything else fails.
        byte result = new TlvNode(response).getChild(0x80).getValue()[0];
        if (result != 0 && result != 1) {
            throwFailure(result, "Failed to reset eUICC memory");
        }
        return result == 0;
    }

    @Override
    protected Boolean parseResult(Object result) {
        return Boolean.TRUE;
    }
}
