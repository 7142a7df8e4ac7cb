package command;

import android.telephony.euicc.EuiccCardManager;

import java.util.concurrent.Executor;

import apdu.ApduCommand;

/**
 * AuthenticateServer (BF38, code 16): the SM-XX's signed data and certificate for the eUICC to check.
 */
public class AuthenticateServerCommand extends ApduCommand<Object> {
    private byte[] serverSigned;
    private byte[] serverSignature;
    private byte[] ciPkid;
    private byte[] serverCertificate;
    private String matchingId;

    public AuthenticateServerCommand(int commandType) {
        super(commandType);
    }

    public void setServerSigned(byte[] serverSigned) {
        this.serverSigned = serverSigned;
    }

    public void setServerSignature(byte[] serverSignature) {
        this.serverSignature = serverSignature;
    }

    public void setCiPkid(byte[] ciPkid) {
        this.ciPkid = ciPkid;
    }

    public void setServerCertificate(byte[] serverCertificate) {
        this.serverCertificate = serverCertificate;
    }

    public void setMatchingId(String matchingId) {
        this.matchingId = matchingId;
    }

    @Override
    protected void call(EuiccCardManager manager, String cardId, Executor executor, EuiccCardManager.ResultCallback callback) {
        manager.authenticateServer(cardId, matchingId, serverSigned, serverSignature, ciPkid, serverCertificate, executor, callback);
    }
}
