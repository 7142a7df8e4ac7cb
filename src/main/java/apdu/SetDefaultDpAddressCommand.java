package apdu;

import android.telephony.euicc.EuiccCardManager;

import java.util.concurrent.Executor;

/**
 * SetDefaultDpAddress (BF3F, code 11).
 */
public class SetDefaultDpAddressCommand extends ApduCommand<Void> {
    private String address;

    public SetDefaultDpAddressCommand(int commandType) {
        super(commandType);
    }

    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    protected void call(EuiccCardManager manager, String cardId, Executor executor, EuiccCardManager.ResultCallback callback) {
        manager.setDefaultSmdpAddress(cardId, address, executor, callback);
    }
}
