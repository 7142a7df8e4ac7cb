package command;

import android.telephony.euicc.EuiccCardManager;

import java.util.concurrent.Executor;

import apdu.ApduCommand;

/**
 * CancelSession (BF41, code 19) of a transaction, with the reason.
 */
public class CancelSessionCommand extends ApduCommand<Object> {
    private byte[] iccid;
    private int cancelReason;

    public CancelSessionCommand(int commandType) {
        super(commandType);
    }

    public void setIccid(byte[] iccid) {
        this.iccid = iccid;
    }

    public void setCancelReason(int cancelReason) {
        this.cancelReason = cancelReason;
    }

    @Override
    protected void call(EuiccCardManager manager, String cardId, Executor executor, EuiccCardManager.ResultCallback callback) {
        manager.cancelSession(cardId, iccid, cancelReason, executor, callback);
    }
}
