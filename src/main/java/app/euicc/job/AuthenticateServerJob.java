/*
 * Runs mutual authentication between the card and an SM-DP+ or SM-DS server, and returns the
 * server's AuthenticateClient response. execute2 reads EuiccInfo1 and a challenge from the card
 * and sends them in InitiateAuth. It then checks the server-signed address and, for activation
 * codes, the certificate OID. Next it passes the server data to the card through the job2
 * AuthenticateServerJob and forwards the card's answer in AuthenticateClient. Once InitiateAuth
 * has opened a session, a failure in any later check or exchange cancels that session with
 * SESSION_ABORTED before a JobException is thrown. Progress climbs through 10, 20, 20–50, 50–80
 * and 80–100.
 */
package app.euicc.job;

import com.miui.euicc.core.internal.failures.FailureImpl;
import com.miui.euicc.core.internal.failures.GenericFailureDescriptionImpl;
import com.miui.euicc.core.internal.job.JobException;
import com.miui.euicc.core.internal.protocol.models.CancelReason;
import com.miui.euicc.core.internal.protocol.models.EuiccInfo1;
import com.miui.euicc.core.internal.protocol.models.MatchingIdSource;
import com.miui.euicc.core.internal.protocol.models.MutualAuthData;
import com.miui.euicc.core.internal.protocol.phase.models.AuthClientDsResponse;
import com.miui.euicc.core.internal.protocol.phase.models.AuthClientRequest;
import com.miui.euicc.core.internal.protocol.phase.models.AuthClientResponse;
import com.miui.euicc.core.internal.protocol.phase.models.InitiateAuthRequest;
import com.miui.euicc.core.internal.protocol.phase.models.InitiateAuthResponse;
import com.miui.euicc.core.model.SubjectAltName;
import com.miui.euicc.core.model.SubjectKeyIdentifier;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.euicc.job2.EuiccInfoJob;
import app.euicc.job2.SessionInfoJob;
import euicc.apdu2.LogicalChannel;
import euicc.job.Job;
import euicc.profile.VersionManager;
import exchange.AuthenticateClientExchange;
import exchange.InitiateAuthExchange;
import http.HttpService;
import util.HexUtil;
import util.TlvNode;
import util.TlvStringCodec;

/**
 * Keeps only the constructor inputs, so each execute2 call runs the whole flow from reading
 * EuiccInfo1 onward.
 */
public class AuthenticateServerJob extends Job {
    private final static Logger LOG = LoggerFactory
            .getLogger(AuthenticateServerJob.class);
    /**
     * Supplies the expected server address, the matching id and its source, and the optional
     * allowed CI PKId, derived challenge and SM-DP+ OID that the steps below use or compare
     * against.
     */
    private final MutualAuthData authData;
    private final HttpService httpService;
    private final LogicalChannel apduService;
    /**
     * Only its major version is read here: 3 or higher turns on the CI PKId check, the derived
     * challenge and the "3.0.0" version string in InitiateAuth.
     */
    private final VersionManager euiccInfoSource;

    public AuthenticateServerJob(MutualAuthData authData, LogicalChannel apduService, HttpService httpService, VersionManager euiccInfoSource, ProgressCallback progressCallback, int slotId) {
        super(progressCallback, slotId);
        this.authData = authData;
        this.apduService = apduService;
        this.httpService = httpService;
        this.euiccInfoSource = euiccInfoSource;
    }


    /**
     * Returns the value under tag 131 (0x83) of serverSigned1 as UTF-8 text, or null when that
     * value is null.
     */
    private String parseSmXxAddress(byte[] serverSigned1) {
        //serverSigned1 ::= SEQUENCE {
        //    transactionId TransactionId,
        //    euiccChallenge OCTET STRING (16), – Random eUICC challenge
        //    serverAddress UTF8String (SIZE (0..64)),
        //    serverChallenge OCTET STRING
        //}
        TlvNode tlv = new TlvNode(serverSigned1);
        // 131 is 0x83, a context-specific primitive tag with number 3; its value is read as the
        // UTF-8 address the server signed.
        TlvNode smdxAddressNode = tlv.getChild(131);
        byte[] smdxAddress = smdxAddressNode.getValue();
        // A null value is returned as null, which execute2 treats the same as a mismatching
        // address.
        if (smdxAddress == null) {
            return null;
        }

        return TlvStringCodec.getString(smdxAddressNode);
    }

    /**
     * Parses the DER certificate with the platform X.509 factory. Returns the value of the first
     * subjectAltName entry of type registeredID, or null when the certificate has no alternative
     * names or none of that type. Any parse error is logged and rethrown so the caller can cancel
     * the session.
     */
    private String extractSmDpOid(byte[] cert) throws CertificateException {
        try {
            String oid = null;
            ByteArrayInputStream byteCertStream = new ByteArrayInputStream(cert);
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");

            X509Certificate x509Certificate = (X509Certificate) certificateFactory.generateCertificate(byteCertStream);
            Collection<?> altNames = x509Certificate.getSubjectAlternativeNames();

            if (altNames != null) {
                Iterator<?> iterator = altNames.iterator();
                gnloop:
                while (iterator.hasNext()) {
                    // Each entry from getSubjectAlternativeNames is a list whose first element is
                    // the Integer name type and whose second is the value, which for registeredID
                    // is a String.
                    List<?> altNamesItem = (List<?>) iterator.next();
                    Integer altNameID = (Integer) altNamesItem.get(0);
                    LOG.debug("General Name type : {}", SubjectAltName.GeneralName.fromId(altNameID));
                    if (altNameID == SubjectAltName.GeneralName.REGISTERED_ID.getGeneralNameType()) {
                        oid = (String) altNamesItem.get(1);
                        LOG.debug("SM-XX OID : {}", oid);
                        // Only the first registeredID counts; any later one is ignored.
                        break gnloop;
                    }
                }
            }

            return oid;
        } catch (Exception e) {
            LOG.error("Error while validating SM-XX OID : {}", e);
            throw e;
        }
    }

    /**
     * SM-DP+ responses are never treated as empty. Any other response is cast to
     * AuthClientDsResponse and counts as empty when it has zero event entries.
     */
    private boolean isEventListEmpty(AuthClientResponse authTlsAuthResponse) {
        // returns true if the event list of an SM-DS response is empty
        if (authTlsAuthResponse.isSmDpResponse()) {
            return false;
        } else {
            return ((AuthClientDsResponse) authTlsAuthResponse).getEventEntries().size() == 0;
        }
    }

    /**
     * With no allowed CI PKId set, the card's bytes are returned untouched. Otherwise the bytes
     * are decoded. If no entry of euiccCiPKIdForVerification equals the allowed id (for example, a
     * list of two other ids), failure 2300/5004 is thrown. On a match, the decoded EuiccInfo1 is
     * returned re-encoded.
     */
    private byte[] matchAllowedCiPKId(byte[] euiccInfo1 /* raw TLV data */) throws JobException {
        // Verify the provided Allowed CI PKId (if any) is present in eUICC EuiccInfo1.euiccCiPKIdListForVerification field.
        SubjectKeyIdentifier allowedCiPKId = this.authData.getAllowedCiPKId();
        if (allowedCiPKId == null) {
            return euiccInfo1;
        }
        EuiccInfo1 filteredEuiccInfo1 = new EuiccInfo1(euiccInfo1);

        List<SubjectKeyIdentifier> allowedCiPKIdForVerification = filteredEuiccInfo1.getEuiccCiPKIdForVerification();
        List<SubjectKeyIdentifier> matchedCiPKId = new ArrayList<>();

        for (SubjectKeyIdentifier ski : allowedCiPKIdForVerification) {
            if (ski.equals(allowedCiPKId)) {
                matchedCiPKId.add(ski);
            }
        }

        if (matchedCiPKId.isEmpty()) {
            LOG.error("Unable to find allowed CI PK Id in euiccCiPKIdListForVerification");
            FailureImpl jobFailure = new FailureImpl(0, 2300,
                    new GenericFailureDescriptionImpl(5004,
                            "No euiccCiPKIdListForVerification matches the allowed CI PK ID")
            );
            throw new JobException(jobFailure);
        }

        return filteredEuiccInfo1.encode();
    }

    @Override
    public AuthClientResponse execute2() throws JobException {
        // The root SM-DS is asked with no matching id; its functions are ES11, all others ES9+.
        boolean smds = authData.getMatchingIdSource() == MatchingIdSource.SMDS && authData.getMatchingId().isEmpty();
        /* Get the EuiccInfo and the challenge from the Euicc */
        byte[] euiccInfo1 = (byte[]) new EuiccInfoJob(this.apduService, slotId).execute2();
        this.reportProgress(10);
        if (this.euiccInfoSource.getVersion().getMajor() >= 3) {
            euiccInfo1 = this.matchAllowedCiPKId(euiccInfo1);
        }
        /* For major version 3 and later, use the derived challenge from the authData if present */
        byte[] euiccChallenge;
        // Below version 3, or when authData holds no derived challenge, a fresh challenge is read
        // from the card with SessionInfoJob.
        if ((this.euiccInfoSource.getVersion().getMajor() >= 3) && (this.authData.getDerivedChallenge() != null)) {
            euiccChallenge = this.authData.getDerivedChallenge();
        } else {
            euiccChallenge = (byte[]) new SessionInfoJob(this.apduService, slotId).execute2();
        }
        LOG.debug("EuiccInfo = [{}]", HexUtil.toHex(euiccInfo1));
        LOG.debug("Euicc challenge =[{}]", HexUtil.toHex(euiccChallenge));
        this.reportProgress(20);

        /* Initiate Auth with the SM-XX */
        InitiateAuthRequest initAuthTo_SMDP = null;
        // The version string "3.0.0" is sent only for major version 3 and up; earlier versions
        // send null.
        if (this.euiccInfoSource.getVersion().getMajor() >= 3) {
            initAuthTo_SMDP = new InitiateAuthRequest(euiccChallenge,
                    euiccInfo1,
                    this.authData.getSmXxAddress(),
                    "3.0.0"
            );
        } else {
            initAuthTo_SMDP = new InitiateAuthRequest(euiccChallenge,
                    euiccInfo1,
                    this.authData.getSmXxAddress(),
                    null
            );
        }
        // This exchange's progress is mapped into 20–50 of the job's overall range.
        InitiateAuthResponse initAuthRsp = (InitiateAuthResponse) new InitiateAuthExchange(this.httpService,
                initAuthTo_SMDP,
                new ScaledProgressCallback("InitAuthProgress", 20, 50), smds
        ).execute2();
        LOG.debug("InitiateAuth Request = {}", initAuthTo_SMDP.toJsonString());
        LOG.debug("InitiateAuth Response = {}", initAuthRsp.toJsonString());

        /* Validate the smXxAddress */
        try {
            // Any exception here, including one raised while parsing serverSigned1, reaches the
            // catch below, so a malformed TLV ends the same way as a wrong address.
            String smdxAddressReceived = this.parseSmXxAddress(initAuthRsp.getServerSigned1());
            // Null, an empty string, or any string not exactly equal to authData's address (case
            // included) fails.
            if ((smdxAddressReceived == null) ||
                    (smdxAddressReceived.length() < 1) ||
                    (!smdxAddressReceived.equals(this.authData.getSmXxAddress()))) {

                /*
                 * We received an SMXx Address from the server
                 * that we didn't expect
                 */
                if (smdxAddressReceived != null) {
                    LOG.error("SM-xx address received from server : {}.", smdxAddressReceived);
                }
                throw new Exception("Server signed SM-XX address not matched.");
            }
        } catch (Exception e) {
            LOG.error("Error while validating SM-XX address.", e);

            // The session opened by InitiateAuth is cancelled with its transaction id and
            // SESSION_ABORTED before the 2300/5006 failure, which carries the exception message,
            // is thrown.
            CancelSessionJob.cancelSession(initAuthRsp.getTransactionId(),
                    CancelReason.SESSION_ABORTED,
                    this.httpService,
                    this.apduService,
                    this.euiccInfoSource,
                    slotId
            );

            FailureImpl jobFailure = new FailureImpl(0, 2300,
                    new GenericFailureDescriptionImpl(5006,
                            e.getMessage())
            );
            throw new JobException(jobFailure);
        }

        /* Validate the smDpOid */
        if ((this.authData.getMatchingIdSource() == MatchingIdSource.ACTIVATION_CODE) &&
                (this.authData.getSmDpOId() != null) &&
                this.authData.getSmDpOId().length() > 0) {
            LOG.debug("SM-DP+ OID in Activation Code : {}", this.authData.getSmDpOId());

            try {
                String smdpOid = this.extractSmDpOid(initAuthRsp.getServerCertificate());
                // A certificate without a registeredID (null) fails just like a different OID;
                // both cancel the session and lead to failure 2300/5005.
                if ((smdpOid == null) || (!smdpOid.equals(this.authData.getSmDpOId()))) {
                    /*
                     * We received an SMDX OID from the server
                     * that we didn't expect
                     */
                    throw new Exception("SM-DP+ OID in the Activation Code is not matched");
                }
            } catch (Exception e) {
                LOG.error("Error while validating SM-DP+ OID : {}", e);
                CancelSessionJob.cancelSession(initAuthRsp.getTransactionId(),
                        CancelReason.SESSION_ABORTED,
                        this.httpService,
                        this.apduService,
                        this.euiccInfoSource, slotId
                );

                FailureImpl jobFailure = new FailureImpl(0, 2300,
                        new GenericFailureDescriptionImpl(5005,
                                e.getMessage())
                );
                throw new JobException(jobFailure);
            }
        }

        /* Build the authServerRequest and send it to the card. */
        byte[] authServerRsp = (byte[]) new app.euicc.job2.AuthenticateServerJob(initAuthRsp,
                this.authData,
                this.apduService,
                this.euiccInfoSource,
                new ScaledProgressCallback("Authenticate Server", 50, 80),
                slotId
        ).execute2();
        LOG.debug("AuthServer Response =  {}", HexUtil.toHex(authServerRsp));

        /* All good, send the authServerRsp to the SM-xx */
        AuthClientRequest authTlsAuthReq = new AuthClientRequest(initAuthRsp.getTransactionId(), authServerRsp);
        LOG.info("AuthClient Request = {}", authTlsAuthReq.toJsonString());

        // Set once the error branch has cancelled the session, so the catch below does not send a
        // second cancel for the JobException that branch throws.
        boolean sessionCancelled = false;
        try {
            /* Verify the response from the SM-xx */
            AuthClientResponse authTlsAuthRsp = (AuthClientResponse) new AuthenticateClientExchange(this.httpService,
                    authTlsAuthReq,
                    new ScaledProgressCallback("AuthenticateClientProgress", 80, 100), smds
            ).execute2();

            // An error response and an SM-DS response with zero events both cancel the session. An
            // empty event list is reported as 2900/1001, and any other error as 2900/1000.
            if (authTlsAuthRsp.isError() || this.isEventListEmpty(authTlsAuthRsp)) {
                // This cancel uses the transaction id carried in the AuthenticateClient response,
                // whereas the catch below uses the one from InitiateAuth.
                CancelSessionJob.cancelSession(authTlsAuthRsp.getTransactionId(),
                        CancelReason.SESSION_ABORTED,
                        this.httpService,
                        this.apduService,
                        this.euiccInfoSource,
                        slotId
                );
                sessionCancelled = true;

                if (this.isEventListEmpty(authTlsAuthRsp)) {
                    FailureImpl jobFailure = new FailureImpl(0, 2900,
                            new GenericFailureDescriptionImpl(1001,
                                    "Event list is empty ")
                    );
                    throw new JobException(jobFailure);
                }

                FailureImpl jobFailure = new FailureImpl(0, 2900,
                        new GenericFailureDescriptionImpl(1000, "Error during authenticate client")
                );
                throw new JobException(jobFailure);
            }

            return authTlsAuthRsp;
        } catch (JobException e) {
            LOG.error("Error while executing authenticate client: {}", e);
            if (!sessionCancelled) {
                CancelSessionJob.cancelSession(initAuthRsp.getTransactionId(),
                        CancelReason.SESSION_ABORTED,
                        this.httpService,
                        this.apduService,
                        this.euiccInfoSource,
                        slotId
                );
            }

            throw e;
        }
    }
}
