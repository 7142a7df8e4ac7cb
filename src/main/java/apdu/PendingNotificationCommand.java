package apdu;

import android.telephony.euicc.EuiccCardManager;

import com.miui.euicc.core.internal.protocol.phase.models.PendingNotification;

import java.util.concurrent.Executor;

/**
 * RetrieveNotificationsList (BF2B, code 21) for this sequence number.
 */
public class PendingNotificationCommand extends ApduCommand<PendingNotification> {
    private final int sequenceNumber;

    public PendingNotificationCommand(int commandType, int sequenceNumber) {
        super(commandType);
        this.sequenceNumber = sequenceNumber;
    }

    @Override
    protected void call(EuiccCardManager manager, String cardId, Executor executor, EuiccCardManager.ResultCallback callback) {
        manager.retrieveNotification(cardId, sequenceNumber, executor, callback);
    }
}
