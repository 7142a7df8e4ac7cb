package apdu;

import android.telephony.euicc.EuiccCardManager;

import com.miui.euicc.core.internal.protocol.EuiccCommand;

import java.util.concurrent.Executor;

/**
 * An ES10 request for the framework path (MEP): its command code (EuiccCommand.commandName) and
 * the parameters of the matching EuiccCardManager call, which ApduTransport makes. R is the result
 * type of the job that sends it.
 */
public class ApduCommand<R> {
    private final int commandType;

    public ApduCommand(int commandType) {
        this.commandType = commandType;
    }

    public int getCommandType() {
        return commandType;
    }

    /**
     * Calls the EuiccCardManager method of a request without parameters; requests with parameters
     * override it.
     */
    protected void call(EuiccCardManager manager, String cardId, Executor executor, EuiccCardManager.ResultCallback callback) {
        switch (commandType) {
            case 1:
                manager.requestAllProfiles(cardId, executor, callback);
                break;
            case 5:
                // EuiccCardManager addresses the eUICC by its EID, so the card id is the answer.
                callback.onComplete(EuiccCardManager.RESULT_OK, cardId);
                break;
            case 9:
                manager.requestDefaultSmdpAddress(cardId, executor, callback);
                break;
            case 12:
                manager.requestRulesAuthTable(cardId, executor, callback);
                break;
            case 13:
                manager.requestEuiccChallenge(cardId, executor, callback);
                break;
            case 14:
                manager.requestEuiccInfo1(cardId, executor, callback);
                break;
            case 15:
                manager.requestEuiccInfo2(cardId, executor, callback);
                break;
            default:
                throw new IllegalArgumentException("No request for " + EuiccCommand.commandName(commandType));
        }
    }
}
