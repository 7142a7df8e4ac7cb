package apdu;

import android.telephony.euicc.EuiccCardManager;

import java.util.concurrent.Executor;

/**
 * RemoveNotificationFromList (BF30, code 23) of this sequence number.
 */
public class RemoveNotificationCommand extends ApduCommand<Void> {
    private final int sequenceNumber;

    public RemoveNotificationCommand(int commandType, int sequenceNumber) {
        super(commandType);
        this.sequenceNumber = sequenceNumber;
    }

    @Override
    protected void call(EuiccCardManager manager, String cardId, Executor executor, EuiccCardManager.ResultCallback callback) {
        manager.removeNotificationFromList(cardId, sequenceNumber, executor, callback);
    }
}
