package apdu;

import android.telephony.euicc.EuiccCardManager;

import java.util.concurrent.Executor;

/**
 * LoadBoundProfilePackage (BF36, code 18) of a whole bound profile package.
 */
public class Es10xCommand extends ApduCommand<byte[]> {
    private byte[] data;

    public Es10xCommand(int commandType) {
        super(commandType);
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    @Override
    protected void call(EuiccCardManager manager, String cardId, Executor executor, EuiccCardManager.ResultCallback callback) {
        manager.loadBoundProfilePackage(cardId, data, executor, callback);
    }
}
