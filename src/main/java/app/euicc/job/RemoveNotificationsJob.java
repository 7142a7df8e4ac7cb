/*
 * Removes notifications from the card by sequence number, sending one RemoveNotificationRequest
 * per entry in array order over the given logical channel.
 */
package app.euicc.job;

import com.miui.euicc.core.internal.failures.FailureImpl;
import com.miui.euicc.core.internal.failures.GenericFailureDescriptionImpl;
import com.miui.euicc.core.internal.job.JobException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.euicc.job2.RemoveNotificationRequest;
import euicc.apdu2.LogicalChannel;
import euicc.job.Job;

public class RemoveNotificationsJob extends Job  {
    private static final Logger LOG = LoggerFactory.getLogger(RemoveNotificationsJob.class);
    private final int[] seqNumbers;
    private final LogicalChannel apduService;

    public RemoveNotificationsJob(int[] seqNumbers, LogicalChannel apduService, int slotId) {
        super(null, slotId);
        this.seqNumbers = seqNumbers;
        this.apduService = apduService;
    }

    @Override
    public Void execute2() throws JobException {
        // A null or empty array fails at once with code -1 and "Nothing to remove" instead of
        // returning quietly.
        if (seqNumbers == null || seqNumbers.length < 1) {
            throw new JobException(new FailureImpl(
                    0,
                    -1,
                    new GenericFailureDescriptionImpl(-1, "Nothing to remove"))
            );
        }

        for (int seqNumber : seqNumbers) {
            // A failing removal stops the loop: earlier entries are already removed, and later
            // ones are not attempted.
            new RemoveNotificationRequest(seqNumber, apduService, slotId).execute2();
        }

        return null;
    }
}
