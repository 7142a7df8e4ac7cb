package apdu;

import android.telephony.euicc.EuiccCardManager;

import java.util.concurrent.Executor;

/**
 * DisableProfile (BF32, code 3) of the profile with this ICCID.
 */
public class SimpleApduCommand extends ApduCommand<Void> {
    private final String iccid;
    private final boolean refresh;

    public SimpleApduCommand(int commandType, String iccid, boolean refresh) {
        super(commandType);
        this.iccid = iccid;
        this.refresh = refresh;
    }

    @Override
    protected void call(EuiccCardManager manager, String cardId, Executor executor, EuiccCardManager.ResultCallback callback) {
        manager.disableProfile(cardId, iccid, refresh, executor, callback);
    }
}
