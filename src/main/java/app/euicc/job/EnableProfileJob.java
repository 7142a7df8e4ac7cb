/*
 * Changes the enabled state of one profile, identified by its ICCID bytes, on a given card port by
 * running SwitchProfileJob, and retries when the card reports code 5 (CatBusy). The loop reuses
 * one SwitchProfileJob instance. It stops on the first success, on any other failure code, or
 * after the third attempt.
 */
package app.euicc.job;

import com.miui.euicc.core.failures.EuiccFailureDescription;
import com.miui.euicc.core.internal.job.JobException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.euicc.job2.EsimCommandJob;
import app.euicc.job2.SwitchProfileJob;
import euicc.apdu2.LogicalChannel;
import euicc.job.Job;
import euicc.profile.Iccid;
import http.HttpServiceCache;

public class EnableProfileJob extends Job {
    private static final Logger LOG = LoggerFactory.getLogger(EnableProfileJob.class);
    private final LogicalChannel apduService;
    private final HttpServiceCache httpService;
    private final byte[] profileId;
    private final boolean enabled;
    /**
     * Passed to SwitchProfileJob unchanged to pick the card port.
     */
    private final int portIndex;

    public EnableProfileJob(LogicalChannel apduService, HttpServiceCache httpService, byte[] profileId, boolean enabled, int slotId, int portIndex) {
        super(null, slotId);
        this.apduService = apduService;
        this.httpService = httpService;
        this.profileId = profileId;
        this.enabled = enabled;
        this.portIndex = portIndex;
        logParameters(apduService, httpService, profileId, enabled);
    }

    private void logParameters(LogicalChannel apduService, HttpServiceCache httpService, byte[] profileId, boolean enabled) {
        // Only the first 8 characters of the ICCID string are logged.
        LOG.debug("EnableProfileJob(apduService = [{}], httpService = [{}], profileId = [{}], enabled = [{}]", apduService, httpService, Iccid.iccidBytesToString(profileId).substring(0, 8), enabled);
    }

    @Override
    public Void execute2() throws JobException {
        LOG.debug("execute: executing switch profile state APDU job...");
        EsimCommandJob switchProfileJob = new SwitchProfileJob(apduService, profileId, enabled, slotId, portIndex);
        // Retry the Switch Profile request to Euicc for 3 times in case of CatBusy (5).
        final int MAX_RETRIES = 3;
        // Trace: code 5 on attempts 0 and 1 means two 100 ms waits. Code 5 on attempt 2 meets
        // retries == 2 and is rethrown, so there are at most three attempts and 200 ms of sleep.
        for (int retries = 0; retries < MAX_RETRIES; retries ++) {
            try {
                switchProfileJob.execute2();
                break;
            } catch (JobException jobException) {
                EuiccFailureDescription failureDescription = (EuiccFailureDescription) jobException.getFailure().getDescription();
                // Any code other than 5 is rethrown at once, without waiting.
                if (5 != failureDescription.getCode() || retries == (MAX_RETRIES - 1)) {
                    throw jobException; // Only retry for code CatBusy (5)
                }
                // retry after 100 ms
                LOG.warn("Euicc returns CatBusy(5), please wait 100ms and try it again.");
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and gives up with the card's failure instead of
                    // retrying.
                    Thread.currentThread().interrupt();
                    throw jobException;
                }
            }
        }

        LOG.debug("execute: switch profile state APDU job completed");
        return null;
    }
}
