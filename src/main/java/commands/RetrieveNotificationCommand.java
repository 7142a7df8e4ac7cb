package commands;

import android.telephony.euicc.EuiccCardManager;

import java.util.concurrent.Executor;

import apdu.ApduCommand;

/**
 * RetrieveNotificationsList (BF2B, code 22) of the one notification with this sequence number.
 */
public class RetrieveNotificationCommand extends ApduCommand<Object> {
    private final int sequenceNumber;

    public RetrieveNotificationCommand(int commandType, int sequenceNumber) {
        super(commandType);
        this.sequenceNumber = sequenceNumber;
    }

    @Override
    protected void call(EuiccCardManager manager, String cardId, Executor executor, EuiccCardManager.ResultCallback callback) {
        manager.retrieveNotification(cardId, sequenceNumber, executor, callback);
    }
}
