package euicc.channel;

import android.telephony.euicc.EuiccCardManager;

import java.util.concurrent.Executor;

import apdu.ApduCommand;

/**
 * EnableProfile (BF31, code 4) of the profile with this ICCID on the given port.
 */
public class OpenChannelCommand extends ApduCommand<Object> {
    private final String iccid;
    private final boolean refresh;
    private final int portIndex;

    public OpenChannelCommand(int commandType, String iccid, boolean refresh, int portIndex) {
        super(commandType);
        this.iccid = iccid;
        this.refresh = refresh;
        this.portIndex = portIndex;
    }

    @Override
    protected void call(EuiccCardManager manager, String cardId, Executor executor, EuiccCardManager.ResultCallback callback) {
        manager.switchToProfile(cardId, iccid, portIndex, refresh, executor, callback);
    }
}
