package command;

import android.telephony.euicc.EuiccCardManager;

import java.util.concurrent.Executor;

import apdu.ApduCommand;

/**
 * DeleteProfile (BF33, code 7) of the profile with this ICCID.
 */
public class DeleteProfileCommand extends ApduCommand<Object> {
    private final String iccid;

    public DeleteProfileCommand(int commandType, String iccid) {
        super(commandType);
        this.iccid = iccid;
    }

    @Override
    protected void call(EuiccCardManager manager, String cardId, Executor executor, EuiccCardManager.ResultCallback callback) {
        manager.deleteProfile(cardId, iccid, executor, callback);
    }
}
