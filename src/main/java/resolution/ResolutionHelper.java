package resolution;

import android.content.Intent;
import android.os.Bundle;
import android.telephony.euicc.EuiccManager;

import app.AppContext;

/**
 * Answers an EuiccService resolution activity: hands the user's choice back to the framework,
 * which resumes the operation that asked for it.
 */
public final class ResolutionHelper {
    private ResolutionHelper() {
    }

    /**
     * intent is the one that started the resolution activity; a negative cardId means the default
     * eUICC.
     */
    public static void sendResult(Intent intent, Bundle result, int cardId) {
        EuiccManager euiccManager = AppContext.getContext().getSystemService(EuiccManager.class);
        if (cardId >= 0) {
            euiccManager = euiccManager.createForCardId(cardId);
        }
        euiccManager.continueOperation(intent, result);
    }
}
