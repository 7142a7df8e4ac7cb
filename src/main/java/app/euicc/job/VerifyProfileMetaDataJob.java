/*
 * Checks that two copies of profile metadata are identical. On a mismatch it cancels the session
 * given by transactionId with METADATA_MISMATCH and throws failure 2502. When they match it
 * returns null without contacting the card or server.
 */
package app.euicc.job;

import com.miui.euicc.core.internal.failures.FailureImpl;
import com.miui.euicc.core.internal.failures.GenericFailureDescriptionImpl;
import com.miui.euicc.core.internal.job.JobException;
import com.miui.euicc.core.internal.protocol.models.CancelReason;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import euicc.apdu2.LogicalChannel;
import euicc.job.Job;
import euicc.profile.VersionManager;
import http.HttpService;
import util.HexUtil;

public class VerifyProfileMetaDataJob extends Job {
    private final static Logger LOG = LoggerFactory.getLogger(VerifyProfileMetaDataJob.class);
    private final byte[] metaData1;
    private final byte[] metaData2;
    private final LogicalChannel apduService;
    private final HttpService httpService;
    private final String transactionId;
    /**
     * Only passed through to CancelSessionJob.
     */
    private final VersionManager slotInfo;

    protected VerifyProfileMetaDataJob(HttpService httpService, LogicalChannel apduService, String transactionId, byte[] profileMetaData1, byte[] profileMetaData2, VersionManager slotInfo, int slotId) {
        super(null, slotId);
        this.metaData1 = profileMetaData1;
        this.metaData2 = profileMetaData2;
        this.apduService = apduService;
        this.httpService = httpService;
        this.transactionId = transactionId;
        this.slotInfo = slotInfo;
        LOG.trace("VerifyProfileMetaDataJob: httpService [{}], apduService [{}], transactionId [{}], profileMetaData1 [{}], profileMetaData2 [{}], SlotID [{}]",
                httpService, apduService, transactionId, HexUtil.toHex(profileMetaData1), HexUtil.toHex(profileMetaData2));
    }

    @Override
    public Void execute2() throws JobException {
        // Comparing hex strings amounts to byte-for-byte equality; for example, {0x01} and {0x01,
        // 0x00} differ because their lengths differ.
        if (!HexUtil.toHex(this.metaData1).equals(HexUtil.toHex(this.metaData2))) {
            // The session is cancelled before the 2502 failure is built and thrown.
            CancelSessionJob.cancelSession(this.transactionId, CancelReason.METADATA_MISMATCH, this.httpService, this.apduService, this.slotInfo, slotId);
            FailureImpl jobFailure = new FailureImpl(
                    0,
                    2502,
                    new GenericFailureDescriptionImpl(-1, "Profile Metadata verification failed")
            );
            throw new JobException(jobFailure);
        }
        return null;
    }

}
