package apdu;

import android.telephony.euicc.EuiccCardManager;

import java.util.concurrent.Executor;

/**
 * SetNickname (BF29, code 6) of the profile with this ICCID.
 */
public class SetNickNameCommand extends ApduCommand<Void> {
    private String nickName;
    private String iccid;

    public SetNickNameCommand(int commandType) {
        super(commandType);
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setIccid(String iccid) {
        this.iccid = iccid;
    }

    @Override
    protected void call(EuiccCardManager manager, String cardId, Executor executor, EuiccCardManager.ResultCallback callback) {
        manager.setNickname(cardId, iccid, nickName, executor, callback);
    }
}
