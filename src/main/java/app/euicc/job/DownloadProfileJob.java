/*
 * Runs the download half of adding a profile from an SM-DP. It decides whether a confirmation code
 * is needed and, if so, gets one through the user callback. It then has the card prepare the
 * download, fetches the bound profile package from the server, and checks the package's metadata
 * against the metadata from authentication. Progress is reported at 20, then scaled over 20–40 for
 * the card step and 40–100 for the server fetch. If the user gives no code, the session is
 * cancelled with the callback's reason and a failure is thrown.
 */
package app.euicc.job;

import com.miui.euicc.core.internal.failures.FailureImpl;
import com.miui.euicc.core.internal.failures.GenericFailureDescriptionImpl;
import com.miui.euicc.core.internal.job.JobException;
import com.miui.euicc.core.internal.protocol.models.CancelReason;
import com.miui.euicc.core.internal.protocol.models.ConfirmationCodeResult;
import com.miui.euicc.core.internal.protocol.models.MutualAuthData;
import com.miui.euicc.core.internal.protocol.phase.models.AuthClientDpResponse;
import com.miui.euicc.core.internal.protocol.phase.models.DownloadBppRequest;
import com.miui.euicc.core.internal.protocol.phase.models.DownloadBppResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.euicc.job2.PrepareDownloadRequest;
import euicc.apdu2.LogicalChannel;
import euicc.exchange.GetBoundPackageExchange;
import euicc.job.Job;
import euicc.profile.VersionManager;
import util.HexUtil;
import util.TlvNode;
import http.HttpService;

public class DownloadProfileJob extends Job {
    private static final Logger logger = LoggerFactory.getLogger(DownloadProfileJob.class);
    private final LogicalChannel apduService;
    private final HttpService httpService;
    private final boolean retry;
    private final AuthClientDpResponse authResponse;
    private final JobContext jobContext;
    private final MutualAuthData mutualAuthData;
    private final VersionManager connectionFactory;

    public DownloadProfileJob(AuthClientDpResponse response, MutualAuthData mutualAuthData, JobContext ctx, LogicalChannel apduService, HttpService httpService,
                              VersionManager vm, boolean retry, ProgressCallback callback, int slotID) {
        super(callback, slotID);
        this.mutualAuthData = mutualAuthData;
        logger.trace("DownloadProfileJob: apduService= [{}], httpService= [{}], authenticateClientResponseBody= [{}], confirmationCode= [{}]," +
                        " deviceInfo= [{}], retry= [{}], progressionCallback= [{}], slotID= [{}]", apduService,
                httpService, response, mutualAuthData.getConfirmationCode(), mutualAuthData.getDeviceInfo(), retry, callback, slotID);

        this.apduService = apduService;
        this.httpService = httpService;
        this.retry = retry;
        this.authResponse = response;
        this.connectionFactory = vm;
        this.jobContext = ctx;
    }

    /**
     * Parses the server-signed data as TLV and looks up child tag 1. A code is required only when
     * that child exists and its first value byte is non-zero. Example: a value of 0xFF means
     * required, while 0x00 or no child means not required.
     */
    private boolean isConfirmationCodeRequired(byte[] smdpSigned2) {
        logger.debug("isCcRequired: smdpSigned2: [{}]", HexUtil.toHex(smdpSigned2));
        boolean required = false;
        TlvNode signed2tcv = new TlvNode(smdpSigned2);
        TlvNode ccRequire = signed2tcv.getChild(1, true);
        if (ccRequire != null) {

            byte[] ccTrigger = ccRequire.getValue();
            if (ccTrigger[0] != 0) {
                required = true;
            }

        }
        logger.debug("isCcRequired: [{}]", required);
        return required;
    }

    /**
     * Maps the callback's cancel reason to the failure message. Reasons other than timeout, user
     * rejection and postponed get a generic message and an error log.
     */
    private String cancelReasonMessage(CancelReason cancelReason) {
        switch (cancelReason) {
            case TIMEOUT:
                return "Timeout while waiting for confirmation code entry";
            case END_USER_REJECTION:
                return "User rejected confirmation code entry";
            case POSTPONED:
                return "Operation is postponed";
            default:
                logger.error("Unexpected cancellation reason: {}", cancelReason);
                return "Error during confirmation code request";
        }
    }

    /**
     * Rebuilds profile metadata from the bound profile package. It takes the children of tag 0xA1,
     * strips the last 8 bytes of each value, joins the rest in order and wraps the bytes in a new
     * TLV. Example: two 20-byte values give 24 bytes of content. Without an 0xA1 child it returns
     * an empty array.
     */
    private byte[] extractProfileMetadata(DownloadBppResponse bpr) {
        ByteArrayOutputStream finalData = new ByteArrayOutputStream();
        TlvNode bppTlv = new TlvNode(bpr.getBoundProfilePackage());
        logger.debug("parseProfileMetaData: boundedPackageTlv {}", HexUtil.toHex(bpr.getBoundProfilePackage()));
        TlvNode metaDataList = bppTlv.getChild(0xa1, true);
        if (metaDataList != null) {
            int i = 0;
            for (TlvNode tlv : (List<TlvNode>) metaDataList.getChildren()) {
                try {
                    byte[] tlvValue = tlv.getValue();
                    logger.info("parseProfileMetaData: retriving tlv number {} with value tlv value: [{}]", ++i, HexUtil.toHex(tlvValue));

                    // Copy each value without its last 8 bytes
                    finalData.write(Arrays.copyOfRange(tlvValue, 0, tlvValue.length - 8));
                } catch (IOException e) {
                    // A write error only drops that child; the remaining children are still
                    // joined.
                    logger.error("parseProfileMetaData: {}", e);
                }
            }
            TlvNode mnifCreate = new TlvNode(finalData.toByteArray());
            return mnifCreate.toBytes();
        }
        return new byte[0];
    }

    @Override
    public DownloadBppResponse execute2() throws JobException {
        logger.debug("DownloadProfileJob.execute()");
        reportProgress(20);
        String confirmationCode = mutualAuthData.getConfirmationCode();
        // Null and empty codes both count as undefined, and a supplied code skips the requirement
        // check entirely.
        boolean isDefined = (confirmationCode != null && !confirmationCode.isEmpty());
        logger.trace("execute: is confirmation code [{}] valid: [{}]",
                confirmationCode, isDefined);
        if (!isDefined && isConfirmationCodeRequired(authResponse.getSmdpSigned2())) {
            ConfirmationCodeResult confirmationResult = jobContext.getCallback().getConfirmationCode(retry);
            confirmationCode = confirmationResult.getConfirmationCode();
            logger.debug("execute: Received confirmation code: [{}]", confirmationCode);
            // A null code means the user gave none. The callback's cancel reason is used to cancel
            // the session on card and server, then the job fails with code 2902 and reason 5000.
            if (confirmationCode == null) {
                //EUICC should receive a cancellation session reason
                CancelReason cancelReason = confirmationResult.getCancelReason();
                logger.debug("execute: Confirmation code is null. Triggering cancel session");
                logger.debug("cancel reason: {}", cancelReason);
                CancelSessionJob.cancelSession(authResponse.getTransactionId(), cancelReason, httpService, apduService, connectionFactory, progressWeight);
                String message = cancelReasonMessage(cancelReason);
                throw new JobException(new FailureImpl(0, 2902, new GenericFailureDescriptionImpl(5000, message)));
            }
        }

        logger.info("execute: PrepareDownloadJob...");
        // The confirmation code passed here can still be null when none was supplied and none was
        // required.
        PrepareDownloadRequest prepareDownloadRequest = new PrepareDownloadRequest(apduService, authResponse, confirmationCode, new ScaledProgressCallback("PrepareDownloadJob", 20, 40), progressWeight);
        DownloadBppRequest downloadBppRequest = (DownloadBppRequest) prepareDownloadRequest.execute2();
        logger.debug("execute: PrepareDownloadJob response {}", downloadBppRequest.toJsonString());
        logger.info("execute: Get Bound Profile Package Job...");
        DownloadBppResponse downloadBppResponse = (DownloadBppResponse) new GetBoundPackageExchange(httpService, downloadBppRequest, new ScaledProgressCallback("Get Bound Profile Package", 40, 100)).execute2();
        logger.debug("execute: Get Bound Profile Package Response {}", downloadBppResponse.toJsonString());
        logger.info("execute: VerifyProfileMetaDataJob");
        // The metadata comes from the package the server returned. It is verified against the
        // metadata from the authentication response, under the download's transaction ID.
        byte[] smdpMetaData = extractProfileMetadata(downloadBppResponse);
        new VerifyProfileMetaDataJob(httpService, apduService,
                downloadBppResponse.getTransactionId(), authResponse.getProfileMetaData(),
                smdpMetaData, connectionFactory,
                progressWeight).execute2();
        return downloadBppResponse;
    }
}
