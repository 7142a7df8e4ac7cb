package apdu;

import android.telephony.euicc.EuiccCardManager;

import com.miui.euicc.core.NotificationInfo;

import java.util.List;
import java.util.concurrent.Executor;

/**
 * ListNotification (BF28, code 20) of the events in the mask.
 */
public class ListNotificationCommand extends ApduCommand<List<NotificationInfo>> {
    private int param;

    public ListNotificationCommand(int commandType) {
        super(commandType);
    }

    public void setParam(int param) {
        this.param = param;
    }

    @Override
    protected void call(EuiccCardManager manager, String cardId, Executor executor, EuiccCardManager.ResultCallback callback) {
        manager.listNotifications(cardId, param, executor, callback);
    }
}
