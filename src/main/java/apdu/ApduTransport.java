package apdu;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.telephony.UiccCardInfo;
import android.telephony.euicc.EuiccCardManager;

import com.miui.euicc.core.internal.protocol.EuiccCommand;
import com.miui.euicc.core.internal.protocol.phase.es10x.EuiccServiceException;

import java.util.concurrent.CountDownLatch;

import app.AppContext;

/**
 * Sends ES10 requests through the framework's EuiccCardManager (the MEP path) to the eUICC and
 * waits for each result.
 */
public class ApduTransport {
    private static final ApduTransport INSTANCE = new ApduTransport();

    public static ApduTransport getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the result of the request's EuiccCardManager call, or throws EuiccServiceException
     * with the result code when it is not RESULT_OK.
     */
    public Object transmit(ApduCommand request) throws EuiccServiceException {
        Context context = AppContext.getContext();
        final int[] resultCode = new int[1];
        final Object[] result = new Object[1];
        final CountDownLatch done = new CountDownLatch(1);
        request.call(context.getSystemService(EuiccCardManager.class), getCardId(context), Runnable::run,
                (code, value) -> {
                    resultCode[0] = code;
                    result[0] = value;
                    done.countDown();
                });
        try {
            done.await();
        } catch (InterruptedException e) {
            throw new EuiccServiceException(EuiccCardManager.RESULT_UNKNOWN_ERROR, "Interrupted", e);
        }
        if (resultCode[0] != EuiccCardManager.RESULT_OK) {
            throw new EuiccServiceException(resultCode[0], EuiccCommand.commandName(request.getCommandType()) + " failed");
        }
        return result[0];
    }

    /**
     * The EID of the eUICC, which EuiccCardManager takes as its card id.
     */
    private String getCardId(Context context) {
        for (UiccCardInfo card : context.getSystemService(TelephonyManager.class).getUiccCardsInfo()) {
            if (card.isEuicc()) {
                return card.getEid();
            }
        }
        return null;
    }
}
