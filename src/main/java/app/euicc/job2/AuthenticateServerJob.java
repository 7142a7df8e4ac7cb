/*
 * Builds the request that gives the eUICC the server's signed data, signature and certificate
 * together with a client context, so the card can authenticate the server, and then checks the
 * card's reply. The constructor copies the device info, matching ID, matching ID source and
 * operation types out of MutualAuthData. The spec version held by the VersionManager decides
 * whether the phase 3 fields are added. buildCommandData nests the server fields and one client
 * context node under a single outer node. parseResponse either returns the raw reply or passes the
 * reply's error code to throwFailure.
 */
package app.euicc.job2;

import com.miui.euicc.core.ProfileAssistant;
import com.miui.euicc.core.internal.job.JobException;
import com.miui.euicc.core.internal.protocol.models.DeviceInfo;
import com.miui.euicc.core.internal.protocol.models.MatchingIdSource;
import com.miui.euicc.core.internal.protocol.models.MutualAuthData;
import com.miui.euicc.core.internal.protocol.models.OperationType;
import com.miui.euicc.core.internal.protocol.phase.models.InitiateAuthResponse;

import euicc.apdu2.LogicalChannel;
import euicc.job.Job;
import euicc.profile.VersionManager;
import util.HexUtil;
import util.TlvNode;
import util.TlvStringCodec;
import apdu.ApduCommand;
import command.AuthenticateServerCommand;

import java.util.EnumSet;

public class AuthenticateServerJob extends EuiccJob {

    private final InitiateAuthResponse response;
    private final DeviceInfo deviceInfo;
    private final String matchingId;
    private final MatchingIdSource matchingIdSource;
    private final VersionManager session;
    /**
     * May be null or empty, and in either case no operation type bit string is sent.
     */
    private final EnumSet operationTypes;

    public AuthenticateServerJob(InitiateAuthResponse response, MutualAuthData mutualAuthData, LogicalChannel port, VersionManager session, Job.ProgressCallback progressCallback, int progressWeight) {
        super(port, progressCallback, progressWeight);
        this.response = response;
        this.deviceInfo = mutualAuthData.getDeviceInfo();
        this.matchingId = mutualAuthData.getMatchingId();
        this.matchingIdSource = mutualAuthData.getMatchingIdSource();
        this.session = session;
        this.operationTypes = mutualAuthData.getOperationTypes();
    }

    @Override
    protected byte[] buildCommandData() {
        // Children are encoded in the order they are added: signed data, signature, optional CI
        // PKID, certificate, client context, then the phase 3 chain and CRL list.
        TlvNode tlvNode = new TlvNode(48952, new byte[0]);
        // The one-argument constructor takes bytes the server has already encoded as TLV, so each
        // server field is embedded as received.
        tlvNode.addChild(new TlvNode(this.response.getServerSigned1()));
        tlvNode.addChild(new TlvNode(this.response.getServerSignature1()));
        if (this.response.getEuiccCiPkidToBeUsed() != null) {
            tlvNode.addChild(new TlvNode(this.response.getEuiccCiPkidToBeUsed()));
        }
        tlvNode.addChild(new TlvNode(this.response.getServerCertificate()));
        log.debug("getdata authresponse: " + tlvNode.toHexString());
        TlvNode clientNode = new TlvNode(160, new byte[0]);
        // An empty matching ID leaves tag 128 out; a non-empty one is decoded with
        // HexUtil.toBytes, so it must contain hex digits.
        if (!this.matchingId.isEmpty()) {
            TlvNode matchingIdNode = new TlvNode(128, HexUtil.toBytes(this.matchingId));
            clientNode.addChild(matchingIdNode);
            log.debug("getdata matchingId: " + matchingIdNode.toHexString());
        }
        clientNode.addChild(this.deviceInfo.toBerTlv(161));
        log.debug("getdata deviceInfo: " + this.deviceInfo.getLogBerTlv(161).toHexString());
        // Operation type and matching ID source exist only from phase 3 on
        if (this.session.getSpecVersion().compareTo(ProfileAssistant.SpecVersion.PHASE_3) >= 0) {
            if (this.operationTypes != null && !this.operationTypes.isEmpty()) {
                // The first bit marks profile download and the second marks RPM; for example, a
                // set holding only RPM gives {false, true}.
                boolean[] operationTypes = new boolean[]{this.operationTypes.contains(OperationType.PROFILE_DOWNLOAD), this.operationTypes.contains(OperationType.RPM)};
                clientNode.addChild(TlvStringCodec.encodeBitString(130, operationTypes));
                log.debug("getdata operation: " + TlvStringCodec.encodeBitString(130, operationTypes).toHexString());
            }
            if (this.matchingIdSource != null) {
                clientNode.addChild(new TlvNode(132, new byte[]{this.matchingIdSource.getValue()}));
                log.debug("getdata matchingSource: " + new TlvNode(132, new byte[]{this.matchingIdSource.getValue()}).toHexString());
            }
        }
        tlvNode.addChild(clientNode);
        // This block comes after addChild(clientNode) so that the chain and CRL list follow the
        // client context in the output.
        if (this.session.getSpecVersion().compareTo(ProfileAssistant.SpecVersion.PHASE_3) >= 0) {
            if (this.response.getOtherCertificatesChain() != null) {
                tlvNode.addChild(new TlvNode(this.response.getOtherCertificatesChain()));
                log.debug("getdata otherchain: " + new TlvNode(this.response.getOtherCertificatesChain()));
            }
            if (this.response.getCRLList() != null) {
                tlvNode.addChild(new TlvNode(this.response.getCRLList()));
                log.debug("getdata crlList: " + new TlvNode(this.response.getCRLList()));
            }
        }
        return tlvNode.toBytes();
    }

    @Override
    protected int getTimeout() {
        return 2901;
    }

    @Override
    protected ApduCommand buildRequest() {
        // The CI PKID is set here even when it is null, whereas buildCommandData leaves it out in
        // that case.
        AuthenticateServerCommand command = new AuthenticateServerCommand(16);
        command.setServerCertificate(response.getServerCertificate());
        command.setServerSignature(response.getServerSignature1());
        command.setServerSigned(response.getServerSigned1());
        command.setCiPkid(response.getEuiccCiPkidToBeUsed());
        command.setMatchingId(matchingId);
        return command;
    }

    @Override
    protected byte[] parseResponse(byte[] bytes) throws JobException {
        TlvNode responseRoot = new TlvNode(bytes);
        // A child with tag 24375 is taken as success, and the raw reply is returned unchanged for
        // the caller to decode.
        if (responseRoot.getChild(24375) != null) {
            return bytes;
        }

        // When that child is absent, the first byte of the tag 2 child is read as the error code;
        // the bytes are returned only if throwFailure comes back without throwing.
        byte responseCode = responseRoot.getChild(2).getValue()[0];
        throwFailure(responseCode, "Failed to authenticate server");
        return bytes;
    }

    @Override
    protected byte[] parseResult(Object result) {
        // Expects the result to already be a byte array; any other type fails the cast.
        return (byte[]) result;
    }

}
