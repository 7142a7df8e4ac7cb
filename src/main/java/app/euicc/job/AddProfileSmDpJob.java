/*
 * Finishes an SM-DP+ profile download after server authentication. It reads operator id and PPR id
 * from the profile metadata in the authentication response and verifies policy rules on the card.
 * It then gathers user consent and download confirmation through the callback, runs
 * DownloadProfileJob on progress 5–50 and InstallProfileJob on 50–100, and returns the install
 * result. Rule-check failures and consent refusals cancel the server session through
 * CancelSessionJob before throwing; download and install failures are rethrown here without a
 * cancel. The HTTP service for the SM-DP+ address is resolved once in the constructor and shared
 * by all these steps.
 */
package app.euicc.job;

import com.miui.euicc.core.Profile;
import com.miui.euicc.core.ProfilePolicyRulesId;
import com.miui.euicc.core.failures.ServerFailureDescription;
import com.miui.euicc.core.internal.failures.FailureImpl;
import com.miui.euicc.core.internal.failures.GenericFailureDescriptionImpl;
import com.miui.euicc.core.internal.job.JobException;
import com.miui.euicc.core.internal.protocol.models.AddProfileCallback;
import com.miui.euicc.core.internal.protocol.models.CancelReason;
import com.miui.euicc.core.internal.protocol.models.MutualAuthData;
import com.miui.euicc.core.internal.protocol.models.UserConsentResult;
import com.miui.euicc.core.internal.protocol.phase.models.AuthClientDpResponse;
import com.miui.euicc.core.internal.protocol.phase.models.DownloadBppResponse;
import com.miui.euicc.core.internal.protocol.phase.models.OperatorId;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import euicc.apdu2.LogicalChannel;
import euicc.job.Job;
import euicc.profile.VersionManager;
import util.HexUtil;
import util.TlvNode;
import util.TlvStringCodec;
import http.HttpService;

public class AddProfileSmDpJob extends Job {
    private static final Logger logger = LoggerFactory.getLogger(AddProfileSmDpJob.class);

    // Util and Factories
    private final HttpService httpService;
    private final LogicalChannel apduService;
    private final ProgressCallback progressionCallback;
    private final VersionManager versionManager;

    // Arguments
    private final MutualAuthData mutualAuthData;
    /**
     * False when built through the public constructor; forwarded unchanged to DownloadProfileJob.
     */
    private final boolean retry;
    /**
     * A JobContext supplying the channel, HTTP service cache, profile factory and add-profile
     * callback.
     */
    private final JobContext profileFactory;
    private final AuthClientDpResponse authResponse;
    private final boolean requireUserConsent;
    /**
     * When set, any non-empty PPR TLV in the metadata aborts the job before rules are verified.
     */
    private final boolean rejectPprProfile;

    public AddProfileSmDpJob(AuthClientDpResponse authResponse,
                             MutualAuthData mutualAuthData,
                             JobContext profileFactory,
                             VersionManager versionManager,
                             ProgressCallback progressionCallback,
                             boolean requireUserConsent,
                             int slotId, boolean rejectPprProfile) {
        this(authResponse, mutualAuthData, profileFactory, false, versionManager, progressionCallback,
                requireUserConsent, slotId, rejectPprProfile);
    }

    private AddProfileSmDpJob(AuthClientDpResponse authResponse,
                             MutualAuthData mutualAuthData,
                             JobContext profileFactory,
                             boolean retry,
                             VersionManager versionManager,
                             ProgressCallback progressionCallback,
                             boolean requireUserConsent,
                             int slotId, boolean rejectPprProfile) {
        super(progressionCallback, slotId);

        this.progressionCallback = progressionCallback;
        this.profileFactory = profileFactory;
        this.mutualAuthData = mutualAuthData;
        this.authResponse = authResponse;
        this.retry = retry;
        this.versionManager = versionManager;
        this.requireUserConsent = requireUserConsent;
        this.rejectPprProfile = rejectPprProfile;

        logger.trace("AddProfileSmDpJob(): apduServiceFactory = [{}], httpServiceFactory = [{}], profileFactory = [{}], smdpAddress = [{}] matchingId =[{}], confirmationCode = [{}], deviceInfo = [{}], progressionCallback = [{}], callback = [{}] retry = [{}], slotId =[{}], rejectPprProfile =[{}]",
                profileFactory.getApduService(), profileFactory.getHttpService(), profileFactory.getProfileFactory(), mutualAuthData.getSmXxAddress(),
                mutualAuthData.getMatchingId(), mutualAuthData.getConfirmationCode(),
                mutualAuthData.getDeviceInfo(), progressionCallback, profileFactory.getCallback(), retry, slotId, rejectPprProfile);
        this.httpService = profileFactory.getHttpService().getHttpService2(mutualAuthData.getSmXxAddress());
        this.apduService = profileFactory.getApduService();
    }

    /**
     * Maps a cancel reason to a failure code: POSTPONED 5009, END_USER_REJECTION 5000, TIMEOUT
     * 5008, PPR_NOT_ALLOWED 5001. Any other value logs a warning and yields 5000, and a null
     * reason makes the enum switch throw NullPointerException.
     */
    private int getCancelErrorCode(CancelReason cancelReason) {
        switch (cancelReason) {
            case POSTPONED: return 5009;
            case END_USER_REJECTION: return 5000;
            case TIMEOUT: return 5008;
            case PPR_NOT_ALLOWED: return 5001;
        }
        logger.warn("Unexpected cancel reason {}", cancelReason);
        return 5000;
    }

    /**
     * Message counterpart of getCancelErrorCode with the same cases. Unlisted reasons fall back to
     * a generic consent message, and a null reason throws NullPointerException here too.
     */
    private String getCancelMessage(CancelReason cancelReason) {
        switch (cancelReason) {
            case POSTPONED: return "Operation is postponed";
            case END_USER_REJECTION: return "Profile Policy Rule is rejected";
            case TIMEOUT: return "Timeout while waiting for User Consent";
            case PPR_NOT_ALLOWED: return "Rejected because of PPR in profile";
        }
        logger.warn("Unexpected cancel reason {}", cancelReason);
        return "Error while waiting for User Consent";
    }

    /**
     * Indexes the metadata's direct children by tag, so with duplicate tags the last one wins.
     * Missing class and policy-rules tags fall back to -1 and 2, and only the first value byte of
     * each is used. Example: children tagged only 90 and 146 give iccid and name, class -1 and
     * policy rules 2.
     */
    private Profile buildProfileNotification(byte[] profileMetaData) {
        List<TlvNode> profileTlvs = new TlvNode(profileMetaData).getChildren();
        Map<Integer, TlvNode> profileTlvMap = new HashMap<Integer,TlvNode>();
        for(TlvNode node : profileTlvs) {
            profileTlvMap.put(node.getTag(), node);
        }
        byte[] iccid = TlvStringCodec.getBytes(profileTlvMap.get(90));
        String serviceProviderName = TlvStringCodec.getString(profileTlvMap.get(145));
        String profileName = TlvStringCodec.getString(profileTlvMap.get(146));
        TlvNode profileClassNode = profileTlvMap.get(147);
        byte profileClass = (profileClassNode != null) ? profileClassNode.getValue()[0] : -1;
        byte[] iconType = TlvStringCodec.getBytes(profileTlvMap.get(148));
        TlvNode profilePolicyRulesNode = profileTlvMap.get(149);
        byte profilePolicyRules = (profilePolicyRulesNode != null) ? profilePolicyRulesNode.getValue()[0] : 2;

        return profileFactory.getProfileFactory().createProfile(null, profileName, serviceProviderName, iccid, null,
                profileClass, iconType, profilePolicyRules, false, null, null, progressWeight);
    }

    /**
     * Returns null when tag 183 is absent; otherwise it decodes the node's toBytes() form with
     * OperatorId.Decoder.
     */
    private OperatorId retrieveOperatorId(TlvNode metadataNode) {
        TlvNode operatorIdTlv = metadataNode.getChild(183, true);
        logger.debug("retrieveOperatorId: OperatorIdTlv: {}", (operatorIdTlv));
        return (operatorIdTlv != null) ? new OperatorId.Decoder(operatorIdTlv.toBytes()).decode() : null;
    }

    /**
     * Returns the tag 153 node's toBytes() form, or null when the tag is absent; null or empty
     * here means no PPR for the rejection check below.
     */
    private byte[] retrievePprId(TlvNode metadataNode) {
        TlvNode pprIdTlv = metadataNode.getChild(153, true);
        logger.debug("retrieveOperatorId: pprIdTlv: {}", pprIdTlv);
        return (pprIdTlv != null) ? pprIdTlv.toBytes() : null;
    }

    @Override
    public Void execute2() throws JobException {
        logger.trace("execute: SMDP Address {} ", mutualAuthData.getSmXxAddress());
        logger.info("execute: AuthenticateProfileJob...");
        logger.debug("execute: AuthenticateClient Response {}", authResponse.toJsonString());

        ProfilePolicyRulesId[] profilePolicyRulesIds;
        AddProfileCallback addProfileCallback;

        // The PPR rejection thrown inside this try and any failure from
        // VerifyProfilePolicyRulesJob both land in the catch. It cancels the session with
        // PPR_NOT_ALLOWED and then rethrows the original exception.
        try {
            addProfileCallback = profileFactory.getCallback();
            TlvNode profileMetadataTlv = new TlvNode(authResponse.getProfileMetaData());

            OperatorId operatorId = retrieveOperatorId(profileMetadataTlv);
            byte[] pprIdTlv = retrievePprId(profileMetadataTlv);

            // Rejected with code 5007 and the PPR message, so neither rule verification nor any
            // consent prompt happens in that case.
            if (rejectPprProfile && pprIdTlv != null && pprIdTlv.length > 0) {
                logger.debug("execute: Profile installation was rejected because of PPR presence.");
                String pprCancelMessage = getCancelMessage(CancelReason.PPR_NOT_ALLOWED);
                throw new JobException(new FailureImpl(0, 2301,
                        new GenericFailureDescriptionImpl(5007, pprCancelMessage)));
            }

            logger.debug("execute: Executing VerifyProfilePolicyRulesJob with operatorId- [{}] and pprIdTLV- [{}]", operatorId, HexUtil.toHex(pprIdTlv));
            // Its result decides below whether consent is asked: a non-empty array forces the
            // prompt even when requireUserConsent is false.
            profilePolicyRulesIds = new VerifyProfilePolicyRulesJob(operatorId, pprIdTlv, apduService, progressWeight).execute2();

        } catch (JobException jobException) {
            logger.error("execute: Failed to verify profile policy rule: {}", jobException);
            CancelSessionJob.cancelSession(authResponse.getTransactionId(), CancelReason.PPR_NOT_ALLOWED, httpService, apduService, versionManager, progressWeight);
            throw jobException;
        }

        //Get user consent if it is required or PPR is present
        if (requireUserConsent || profilePolicyRulesIds.length > 0) {
            UserConsentResult userConsentResult = addProfileCallback.getUserConsent(profilePolicyRulesIds);
            // A refusal cancels the session with the callback's own reason but always fails with
            // code 5000, unlike the download confirmation below, which maps the reason to its
            // code.
            if (!userConsentResult.hasUserAccepted()) {
                CancelSessionJob.cancelSession(authResponse.getTransactionId(), userConsentResult.getCancelReason(), httpService, apduService, versionManager, progressWeight);
                String userCancelMessage = getCancelMessage(userConsentResult.getCancelReason());
                throw new JobException(new FailureImpl(0, 2301,
                        new GenericFailureDescriptionImpl(5000, userCancelMessage)));
            }
        }

        // Without a callback, the download-confirm step and the onDownloading and onDownloaded
        // notifications are skipped. A refusal here fails with 2400 and the code from
        // getCancelErrorCode; for example, TIMEOUT gives 5008.
        if (addProfileCallback != null) {
            Profile localProfile = buildProfileNotification(authResponse.getProfileMetaData());
            UserConsentResult userConsentResult = profileFactory.getCallback().getDownloadConfirm(localProfile);
            if (!userConsentResult.hasUserAccepted()) {
                CancelSessionJob.cancelSession(authResponse.getTransactionId(), userConsentResult.getCancelReason(), httpService, apduService, versionManager, progressWeight);
                String userCancelMessage = getCancelMessage(userConsentResult.getCancelReason());
                int cancelErrorCode = getCancelErrorCode(userConsentResult.getCancelReason());
                throw new JobException(new FailureImpl(0, 2400,
                        new GenericFailureDescriptionImpl(cancelErrorCode, userCancelMessage)));
            }
            addProfileCallback.onDownloading(localProfile);
        }

        logger.debug("execute: Verify profile policy rules finished");

        // Marks the end of the verification stage at 5, where the download job's scaled range
        // starts.
        reportProgress(5);

        logger.info("execute: DownloadProfileJob..");

        DownloadProfileJob downloadAndInstallJob = new DownloadProfileJob(authResponse, mutualAuthData, profileFactory, apduService, httpService, versionManager, retry,
                new ScaledProgressCallback("Download Profile Job", 5, 50), progressWeight);

        try {
            DownloadBppResponse initialiseSecuredChannelDpResponse = downloadAndInstallJob.execute2();

            logger.debug("execute: DownloadProfileJob response: {}", initialiseSecuredChannelDpResponse.toJsonString());

            if (addProfileCallback != null) {
                // Builds a fresh Profile from the same metadata rather than reusing the one passed
                // to onDownloading.
                addProfileCallback.onDownloaded(buildProfileNotification(authResponse.getProfileMetaData()));
            }

            logger.info("execute: InstallProfileJob...");

            InstallProfileJob installProfileJob = new InstallProfileJob(apduService, httpService, initialiseSecuredChannelDpResponse, mutualAuthData.getSmXxAddress(), versionManager,
                    new ScaledProgressCallback("Install Profile Job", 50, 100), progressWeight);

            // The install job's Void result becomes this job's result.
            return installProfileJob.execute2();
        } catch (JobException jobException) {

            // Log when the server reports a refused or missing confirmation code, then rethrow
            if (jobException.getFailure().getType() == 2) {
                // The cast relies on type 2 failures carrying a ServerFailureDescription.
                ServerFailureDescription serverFailureDescription = (ServerFailureDescription) jobException.getFailure().getDescription();
                if ("8.2.7".equals(serverFailureDescription.getSubjectCode()) &&
                        (serverFailureDescription.getReasonCode().equals("2.2") || serverFailureDescription.getReasonCode().equals("3.8"))) {
                    logger.info("performGetBpp: CC is either refused or missing. Performing add profile restart");
                }
            }
            throw jobException;
        }
    }
}
