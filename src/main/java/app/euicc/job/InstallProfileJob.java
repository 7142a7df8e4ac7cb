/*
 * Loads a downloaded bound profile package onto the card, reads the installation report and
 * decides from it whether installation succeeded. A failed load is followed by a session cancel
 * with reason LOAD_BPP_EXECUTION_ERROR, after which the failure is rethrown. Whatever the outcome,
 * the report is then sent to the server as a notification, and the matching notification is
 * removed from the card. Problems in that last step are only logged.
 */
package app.euicc.job;

import com.miui.euicc.core.internal.failures.EuiccFailureDescriptionImpl;
import com.miui.euicc.core.internal.failures.FailureImpl;
import com.miui.euicc.core.internal.failures.GenericFailureDescriptionImpl;
import com.miui.euicc.core.internal.job.JobException;
import com.miui.euicc.core.internal.protocol.models.CancelReason;
import com.miui.euicc.core.internal.protocol.phase.models.DownloadBppResponse;
import com.miui.euicc.core.internal.protocol.phase.models.HandleNotificationRequest;
import com.miui.euicc.core.internal.protocol.phase.models.PendingNotificationImpl;
import com.miui.euicc.core.internal.protocol.phase.models.ProfileInstallationResult;

import java.math.BigInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.euicc.job2.BoundProfilePackageRequest;
import app.euicc.job2.RemoveNotificationRequest;
import euicc.apdu2.LogicalChannel;
import euicc.exchange.HandleNotificationExchange;
import euicc.job.Job;
import euicc.profile.VersionManager;
import util.HexUtil;
import util.TlvNode;
import http.HttpService;

class InstallProfileJob extends Job {
    private static final Logger logger = LoggerFactory.getLogger(InstallProfileJob.class);
    private final LogicalChannel apduService;
    private final HttpService httpService;
    private final DownloadBppResponse downloadBppResponse;
    private final VersionManager connectionFactory;
    private final String transactionId;

    InstallProfileJob(LogicalChannel apduService, HttpService httpService,
                      DownloadBppResponse bpr, String transactionId, VersionManager vm, ProgressCallback callback, int slotID) {
        super(callback, slotID);
        this.transactionId = transactionId;
        logger.trace("InstallProfileJob(): apduService = [" + apduService + "], httpService = [" +
                httpService + "], downloadBppResponseBody = [" + bpr + "], progressionCallback = [" + callback + "], slotId = [" + slotID + "]");

        this.apduService = apduService;
        this.httpService = httpService;
        this.downloadBppResponse = bpr;
        this.connectionFactory = vm;
    }

    /**
     * Type-0 failure with code 2600 and generic reason 31, used when no report exists or it lacks
     * the success markers.
     */
    private void throwInstallFailure() throws JobException {
        GenericFailureDescriptionImpl description = new GenericFailureDescriptionImpl(31, "Installation Failed");
        FailureImpl failure = new FailureImpl<>(0, 2600, description);
        throw new JobException(failure);
    }

    /**
     * Returns normally only when the report root has both an 0xA0 child and an 0x4F child. Without
     * 0xA0, tag 0xA1 is read for a command ID under 0x80 and an error code under 0x81. A type-1
     * card failure is then thrown, carrying the error code, with the command ID in its message.
     */
    private void checkInstallationReport(byte[] installationReport) throws JobException {
        logger.debug("isInstallationSuccessful(): installationReport = [" + HexUtil.toHex(installationReport) + "]");
        TlvNode installationNode = new TlvNode(installationReport);
        TlvNode notification = installationNode.getChild(0xa0);
        if (notification != null) {
            TlvNode aid = installationNode.getChild(0x4f);
            if (aid != null) {
                logger.warn("AID found in response. Considering it as installation successful");
            } else {
                throwInstallFailure();
            }
        } else {
            TlvNode result = installationNode.getChild(0xa1);
            byte commandId = result.getChild(0x80).getValue()[0];
            byte errorCode = result.getChild(0x81).getValue()[0];
            String message = "Failed to install profile. Received commandId: " + HexUtil.byteToHex(commandId);

            EuiccFailureDescriptionImpl description = new EuiccFailureDescriptionImpl(36864, message, errorCode);
            FailureImpl failure = new FailureImpl<>(1, 2600, description);
            throw new JobException(failure);
        }
    }

    @Override
    public Void execute2() throws JobException {
        logger.debug("execute():");
        byte[] installationReport = null;
        try {
            BoundProfilePackageRequest BoundProfileJob = new BoundProfilePackageRequest(apduService,
                    downloadBppResponse.getBoundProfilePackage(), new ScaledProgressCallback("LoadProfile", 0, 100),
                    progressWeight);
            installationReport = BoundProfileJob.execute2();

            // A null report counts as a failure and, through the catch below, still triggers the
            // session cancel.
            if (installationReport == null) throwInstallFailure();

            checkInstallationReport(installationReport);
        } catch (JobException e) {
            // Only JobExceptions trigger the cancel, and the exception is rethrown unchanged once
            // the finally block has run.
            CancelSessionJob.cancelSession(downloadBppResponse.getTransactionId(), CancelReason.LOAD_BPP_EXECUTION_ERROR,
                    httpService, apduService, connectionFactory, progressWeight);
            throw e;
        } finally {
            // Runs on success and failure alike. Any exception inside is caught and logged, so it
            // never replaces the outcome of the try block.
            try {
                TlvNode rootNode = new TlvNode(installationReport);

                PendingNotificationImpl pendingNotification = new ProfileInstallationResult(installationReport);

                new HandleNotificationExchange(httpService, new HandleNotificationRequest(pendingNotification.getPendingNotification())).execute2();
                byte[] notificationByte = rootNode.getChild(0xBF2F).getChild(0x80).getValue();
                // The notification ID bytes are read as a signed big-endian number. For example,
                // 0x01 0x02 gives 258, and longer values keep only their low 32 bits.
                int notificationId = new BigInteger(notificationByte).intValue();
                // Removal happens only after the server call returns, because any exception in
                // that call skips it.
                new RemoveNotificationRequest(notificationId, apduService, progressWeight).execute2();

            } catch (Exception e) {
                logger.error("execute: Failure while executing notification flow {}", e);
            }
        }
        return null;
    }
}
