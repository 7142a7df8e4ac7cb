/*
 * Cancels a profile download session. The card first builds a cancel-session request for the
 * transaction, and that request is then sent to the server unless the reason is session aborted.
 * The static entry point runs the job without a progress callback. execute2 never lets an
 * exception escape, so callers in error paths can call it before throwing their own failure.
 */
package app.euicc.job;

import com.miui.euicc.core.ProfileAssistant;
import com.miui.euicc.core.internal.protocol.models.CancelReason;
import com.miui.euicc.core.internal.protocol.phase.models.CancelSessionRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import euicc.apdu2.LogicalChannel;
import euicc.exchange.CancelSessionExchange;
import euicc.job.Job;
import euicc.profile.VersionManager;
import http.HttpService;

public class CancelSessionJob extends Job {
    private static final Logger logger = LoggerFactory.getLogger(CancelSessionJob.class);
    private final HttpService httpService;
    private final LogicalChannel apduService;
    private final String transactionId;
    private final CancelReason cancelReason;
    private final VersionManager connectionFactory;

    CancelSessionJob(HttpService httpService, LogicalChannel apduService, String transactionId,
                     CancelReason cancelReason, VersionManager vm, ProgressCallback callback, int slotID) {
        super(callback, slotID);
        logger.trace("CancelSessionJob: httpService {}, apduService {}, transactionId {}, cancelReason {}, " +
                "progression callback {}, slotID {}", httpService, apduService, transactionId, cancelReason, callback, slotID);
        this.transactionId = transactionId;
        this.cancelReason = cancelReason;
        this.httpService = httpService;
        this.apduService = apduService;
        this.connectionFactory = vm;
    }

    public static void cancelSession(String transactionId, CancelReason cancelReason, HttpService httpService, LogicalChannel apduService, VersionManager vm, int slotID) {
        new CancelSessionJob(httpService, apduService, transactionId, cancelReason, vm, null, slotID).execute2();
    }

    @Override
    public Void execute2() {
        try {
            byte reasonByte = cancelReason.asByte();
            // Reasons whose byte lies strictly between LOAD_BPP_EXECUTION_ERROR and UNDEFINED are
            // skipped entirely when the spec version is below PHASE_3. In that case neither the
            // card nor the server is contacted.
            if (reasonByte > CancelReason.LOAD_BPP_EXECUTION_ERROR.asByte() && reasonByte < CancelReason.UNDEFINED.asByte() && connectionFactory.getSpecVersion().compareTo(ProfileAssistant.SpecVersion.PHASE_3) < 0) {
                logger.debug("Stopping procedure because cancel reason is {} and svn is {}.", cancelReason, connectionFactory.getSpecVersion());
                return null;
            }
            CancelSessionRequest cancelSessionRequest = (CancelSessionRequest) new app.euicc.job2.CancelSessionJob(apduService, transactionId, cancelReason.asByte(), progressWeight).execute2();
            // For SESSION_ABORTED the card is still told to cancel, but nothing is sent to the
            // server.
            if (cancelReason == CancelReason.SESSION_ABORTED) {
                logger.debug("Stopping procedure because cancel reason is 'sessionAborted'.");
            } else {
                new CancelSessionExchange(httpService, cancelSessionRequest).execute2();
            }
        } catch (Exception e) {
            logger.error("Exception while canceling session with reason: {}, exception: {}", cancelReason, e);
        }
        return null;
    }
}
