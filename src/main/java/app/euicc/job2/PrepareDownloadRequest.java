/*
 * Builds the prepare-download request from the server's authenticate response and an optional
 * confirmation code, then checks the reply. The raw TLV path and the command path both carry
 * signed data, signature, optional transaction hash and certificate. A reply is accepted when it
 * has an 0x5F37 child and is wrapped with the transaction ID in a DownloadBppRequest. Otherwise
 * the first byte of its 0x02 child becomes the failure code. parseResponse and parseResult apply
 * this same check to raw bytes and to a framework byte array.
 */
package app.euicc.job2;

import com.miui.euicc.core.internal.job.JobException;
import com.miui.euicc.core.internal.protocol.phase.models.AuthClientDpResponse;
import com.miui.euicc.core.internal.protocol.phase.models.DownloadBppRequest;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import apdu.ApduCommand;
import apdu.PrepareDownloadCommand;
import euicc.apdu2.LogicalChannel;
import util.HexUtil;
import util.TlvNode;

/*
 * Prepare download request job.
 */
public class PrepareDownloadRequest extends EuiccJob<DownloadBppRequest, DownloadBppRequest, byte[]> {

    private final AuthClientDpResponse clientResponse;
    private final String confirmationCode;

    public PrepareDownloadRequest(LogicalChannel session, AuthClientDpResponse clientResponse, String confirmationCode, ProgressCallback progressCallback, int progressWeight) {
        super(session, progressCallback, progressWeight);
        this.clientResponse = clientResponse;
        this.confirmationCode = confirmationCode;
    }

    /**
     * Computes SHA-256(SHA-256(UTF-8 code) followed by the hex-decoded transaction ID). The first
     * digest hashes the code, its result is fed back in, and digest(...) appends the transaction
     * ID bytes before finishing. confirmationCode must be non-null.
     */
    private byte[] computeTransactionHash() throws NoSuchAlgorithmException {
        byte[] codeBin = confirmationCode.getBytes(Charset.forName("UTF-8"));
        byte[] hashedCode;

        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        hashedCode = digest.digest(codeBin);
        digest.reset();
        digest.update(hashedCode);
        return digest.digest(HexUtil.hexToBytes(clientResponse.getTransactionId()));
    }

    @Override
    protected byte[] buildCommandData() {
        // Children are added in a fixed order, with any 0x04 hash placed between the signature and
        // the certificate.
        TlvNode node = new TlvNode(0xBF21, new byte[0]);
        node.addChild(new TlvNode(clientResponse.getSmdpSigned2()));
        node.addChild(new TlvNode(clientResponse.getSmdpSignature2()));
        // Null, empty or whitespace-only codes add no hash element.
        if (null != confirmationCode && !confirmationCode.trim().isEmpty()) {
            // If SHA-256 is unavailable, this path leaves the hash element out, whereas
            // buildRequest lets NoSuchAlgorithmException propagate.
            try {
                byte[] transactionHash = computeTransactionHash();
                node.addChild(new TlvNode(0x04, transactionHash));
            } catch (NoSuchAlgorithmException ex) {
            }
        }
        node.addChild(new TlvNode(clientResponse.getSmdpCertificate()));
        return node.toBytes();
    }

    @Override
    protected int getTimeout() {
        return 2400;
    }

    @Override
    protected ApduCommand<DownloadBppRequest> buildRequest() throws NoSuchAlgorithmException {
        PrepareDownloadCommand prepare = new PrepareDownloadCommand(17);
        if (null != confirmationCode && !confirmationCode.trim().isEmpty()) {
            byte[] transactionHash = computeTransactionHash();
            prepare.setHash(transactionHash);
        } else {
            // With no usable confirmation code, the command is given a null hash.
            prepare.setHash(null);
        }
        prepare.setCertificate(clientResponse.getSmdpCertificate());
        prepare.setSignature(clientResponse.getSmdpSignature2());
        prepare.setSigned(clientResponse.getSmdpSigned2());
        return prepare;
    }

    @Override
    protected DownloadBppRequest parseResponse(byte[] data) throws JobException {
        TlvNode node = new TlvNode(data);
        if (node.getChild(0x5F37) != null) {
            return new DownloadBppRequest(clientResponse.getTransactionId(), data);
        } else {
            throwFailure(node.getChild(0x02).getValue()[0], "Failed to validate prepare download request");
            return null;
        }
    }

    @Override
    protected DownloadBppRequest parseResult(Object fwResult) throws JobException {
        byte[] prepareDownloadResponse = (byte[]) fwResult;
        TlvNode node = new TlvNode(prepareDownloadResponse);
        if (node.getChild(0x5F37) != null) {
            return new DownloadBppRequest(clientResponse.getTransactionId(), prepareDownloadResponse);
        } else {
            throwFailure(node.getChild(0x02).getValue()[0], "Failed to validate prepare download request");
            return null;
        }
    }
}
