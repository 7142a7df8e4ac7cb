/*
 * Runs the parent notification flow without a progress listener and swallows any Exception it
 * raises, logging it, so execute2 always returns null.
 */
package app.euicc.job;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import euicc.apdu2.LogicalChannel;
import http.HttpServiceCache;

public class SafeListNotificationsJob extends ListNotificationsJob {
    /**
     * A separate logger, because the parent's LOG is private.
     */
    private static final Logger LOG4 = LoggerFactory.getLogger(SafeListNotificationsJob.class);

    public SafeListNotificationsJob(LogicalChannel apduService, HttpServiceCache httpService, int slotId) {
       super(apduService, httpService, slotId);
    }

    @Override
    public Void execute2() {
        try {
            super.execute2();
        } catch (Exception e) {
            LOG4.error("execute: Failure while executing notification flow {}", e);
        }
        return null;
    }
}
