/*
 * Deletes a profile from the card by its ID, then sends the card's pending notifications to the
 * server. The two steps run in order on the same logical channel. If the delete throws, the
 * notification step is skipped and the exception reaches the caller.
 */
package app.euicc.job;

import com.miui.euicc.core.internal.job.JobException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import euicc.apdu2.LogicalChannel;
import euicc.job.Job;
import util.HexUtil;
import http.HttpServiceCache;

public class DeleteProfileJob extends Job {
    private static final Logger logger = LoggerFactory.getLogger(DeleteProfileJob.class);
    private final byte[] profileId;
    private final LogicalChannel apduService;
    private final HttpServiceCache httpService;

    /**
     * Passes no progress callback to the base job.
     */
    public DeleteProfileJob(LogicalChannel apduService, HttpServiceCache httpService, byte[] profileId, int slotID) {
        super(null, slotID);
        logger.debug("DeleteProfileJob(apduService = [{}], httpService = [{}], profileId = [{}], slotId = [{}]", apduService, httpService, HexUtil.toHex(profileId), slotID);
        this.apduService = apduService;
        this.httpService = httpService;
        this.profileId = profileId;
    }

    @Override
    public Void execute2() throws JobException {
        logger.trace("execute: executing delete profile APDU job...");
        new app.euicc.job2.DeleteProfileJob(apduService, profileId, progressWeight).execute2();
        logger.trace("execute: delete profile APDU job completed");
        logger.debug("execute: executing notify profile operation job...");
        new SafeListNotificationsJob(apduService, httpService, progressWeight).execute2();
        logger.debug("execute: notify profile operation job completed");
        return null;
    }
}
