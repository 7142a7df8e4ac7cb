package apdu;

import android.telephony.euicc.EuiccCardManager;

import com.miui.euicc.core.internal.protocol.phase.models.DownloadBppRequest;

import java.util.concurrent.Executor;

/**
 * PrepareDownload (BF21, code 17): the SM-DP+'s signed data and certificate, and the confirmation code hash.
 */
public class PrepareDownloadCommand extends ApduCommand<DownloadBppRequest> {
    private byte[] hash;
    private byte[] signed;
    private byte[] signature;
    private byte[] certificate;

    public PrepareDownloadCommand(int commandType) {
        super(commandType);
    }

    public void setHash(byte[] hash) {
        this.hash = hash;
    }

    public void setSigned(byte[] signed) {
        this.signed = signed;
    }

    public void setSignature(byte[] signature) {
        this.signature = signature;
    }

    public void setCertificate(byte[] certificate) {
        this.certificate = certificate;
    }

    @Override
    protected void call(EuiccCardManager manager, String cardId, Executor executor, EuiccCardManager.ResultCallback callback) {
        manager.prepareDownload(cardId, hash, signed, signature, certificate, executor, callback);
    }
}
