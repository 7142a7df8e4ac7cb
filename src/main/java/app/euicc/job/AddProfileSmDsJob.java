/*
 * Walks the event entries of an SM-DS authentication response. For each entry it authenticates
 * against the server that the entry names, then hands the result on. An SM-DP result goes to a
 * download job, and an SM-DS result goes to a new instance of this job. A failure in one entry is
 * recorded rather than ending the loop, and the recorded outcomes decide the final result. The
 * 0–100 progress range is split into one slice per entry, and each nested job gets its slice as a
 * scaled callback.
 */
package app.euicc.job;

import com.miui.euicc.core.internal.failures.FailureImpl;
import com.miui.euicc.core.internal.failures.GenericFailureDescriptionImpl;
import com.miui.euicc.core.internal.job.JobException;
import com.miui.euicc.core.internal.protocol.models.MutualAuthData;
import com.miui.euicc.core.internal.protocol.phase.models.AuthClientDpResponse;
import com.miui.euicc.core.internal.protocol.phase.models.AuthClientDsResponse;
import com.miui.euicc.core.internal.protocol.phase.models.AuthClientResponse;
import com.miui.euicc.core.internal.protocol.phase.models.EventEntry;

import java.util.List;
import java.util.Stack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import euicc.job.Job;
import euicc.profile.VersionManager;

public class AddProfileSmDsJob extends Job {
    private static final Logger logger = LoggerFactory.getLogger(AddProfileSmDsJob.class);
    private final JobContext jobContext;
    private final AuthClientDsResponse authResponse;
    private final VersionManager connectionFactory;
    private final MutualAuthData mutualAuthData;
    private final boolean retry;
    private final boolean rejectPprProfile;
    /**
     * Failures of any type other than 3 collect here, and type-3 failures go to warnings. Each
     * nested SM-DS entry runs in its own new instance, so only the exception that instance finally
     * throws lands in these stacks.
     */
    private final Stack<JobException> errors = new Stack<>();
    private final Stack<JobException> warnings = new Stack<>();

    public AddProfileSmDsJob(AuthClientDsResponse response, MutualAuthData mutualAuthData, JobContext ctx,
                             VersionManager vm, ProgressCallback callback, boolean retry, int slotID, boolean rejectPprProfile) {
        super(callback, slotID);
        this.jobContext = ctx;
        this.authResponse = response;
        this.connectionFactory = vm;
        this.mutualAuthData = mutualAuthData;
        this.retry = retry;
        this.rejectPprProfile = rejectPprProfile;
        logger.trace("AddProfileSmDpJob(): apduServiceFactory = [{}], httpServiceFactory = [{}], profileFactory = [{}], smdsAddress = [{}] " +
                        "matchingId =[{}], confirmationCode = [{}], deviceInfo = [{}]," +
                        " progressionCallback = [{}], callback = [{}], SlotID = [{}], rejectPprProfile =[{}]",
                jobContext.getApduService(), jobContext.getHttpService(), jobContext.getProfileFactory(),
                mutualAuthData.getSmXxAddress(), mutualAuthData.getMatchingId(), mutualAuthData.getConfirmationCode(), mutualAuthData.getDeviceInfo(), callback, jobContext.getCallback(), slotID, this.rejectPprProfile);
    }

    /**
     * Recurses for an entry that pointed at another SM-DS. The nested job gets the same connection
     * factory, retry and rejectPprProfile flags, and a callback scaled to this entry's slice. Its
     * own entries then split that slice further.
     */
    private void addProfileThroughSmDs(AuthClientDsResponse authenticateClientResponseBody, MutualAuthData mutualAuthData,
                                       JobContext jobContext, int maxProgress, int previousMaxProgress, int slotID) throws JobException {
        logger.debug("addProfileThroughSmDs: Performing add profile through SM-DS");
        new AddProfileSmDsJob(authenticateClientResponseBody, mutualAuthData, jobContext,
                connectionFactory, new ScaledProgressCallback("SmDsAddProfileHandler", previousMaxProgress, maxProgress), retry, slotID, rejectPprProfile).execute2();
    }

    private void addProfileThroughSmDp(AuthClientDpResponse authenticateClientResponseBody, MutualAuthData mutualAuthData,
                                       JobContext jobContext, int maxProgress, int previousMaxProgress, int slotID) throws JobException {
        logger.debug("addProfileThroughSmdp: Performing add profile through SM-DP");
        new AddProfileSmDpJob(authenticateClientResponseBody, mutualAuthData, jobContext,
                connectionFactory, new ScaledProgressCallback("SmDpAddProfileHandler", previousMaxProgress, maxProgress), retry, slotID, rejectPprProfile).execute2();
    }

    /**
     * Throws a type-0 failure with code 4000 and generic reason -1 when the condition is false.
     * Callers use it outside any catch, so it ends execute2 instead of being recorded per entry.
     */
    private void requireCondition(boolean condition, String msg) throws JobException {
        if (!condition) {
            logger.error("Condition not satisfied: {}", msg);
            FailureImpl failure = new FailureImpl(0, 4000, new GenericFailureDescriptionImpl(-1, msg));
            throw new JobException(failure);
        }
    }

    /**
     * Derives the auth data for one entry by copying the job's base data. The server address and
     * matching ID are replaced by the entry's RSP server address and event ID, and the derived
     * challenge is cleared.
     */
    private MutualAuthData buildAuthData(EventEntry eventEntry) {
        return MutualAuthData.Builder.builder()
                .from(mutualAuthData)
                .withSmXxAddress(eventEntry.getRspServerAddress())
                .withMatchingId(eventEntry.getEventId())
                .withDerivedChallenge(null)
                .build();
    }

    /**
     * Caps a progress value at 99, so a slice start never reaches 100.
     */
    private int clampProgress(int progress) {
        return Math.min(progress, 99);
    }

    @Override
    public Void execute2() throws JobException {
        List<EventEntry> entries = authResponse.getEventEntries();
        // An absent or empty list fails at once with generic reason 1013, before any slices are
        // computed, which also keeps the division below from dividing by zero.
        if (entries == null || entries.size() == 0) {
            throw new JobException(new FailureImpl(0, 4000, new GenericFailureDescriptionImpl(1013, "No event entries found")));
        }
        //These parameters are used to set progress bar
        int numberOfSmDsEntries = entries.size();
        // Slice width per entry comes from integer division, and the remainder goes to the first
        // slice. Example with 3 entries: stepSize 33, correction 100 - 99 = 1, first maxProgress
        // 34, so the slices are 0–34, 34–67 and 67–100. With more than 100 entries stepSize is 0,
        // and the first slice takes all 100.
        int stepSize = 100 / numberOfSmDsEntries;
        int maxProgressCorrection = Math.max(100 - (stepSize * numberOfSmDsEntries), 0);
        int maxProgress = 0 + stepSize + maxProgressCorrection;
        int minProgress = 0;
        logger.debug("execute: Total number of SM-DS event entries is {}.", numberOfSmDsEntries);
        for (EventEntry i : entries) {
            // A missing server address is checked outside the try, so it aborts the whole loop
            // rather than counting as a failed entry.
            requireCondition(i.getRspServerAddress() != null, "Invalid rspServerAddress");
            try {
                logger.debug("execute: Executing SM-DS event with address {} and event id {}.", i.getRspServerAddress(), i.getEventId());
                // Start of this entry's slice. The authentication callback is scaled from
                // minProgress to this same value, and the follow-up job gets the range from here
                // to maxProgress.
                int progress = clampProgress(0 * stepSize + minProgress);
                ScaledProgressCallback workAuthClientProgress = new ScaledProgressCallback("Authenticate Profile", minProgress, clampProgress(progress));
                MutualAuthData nextAuthData = buildAuthData(i);
                AuthClientResponse workAuthClientResponse = new AuthenticateServerJob(nextAuthData, jobContext.getApduService(),
                        jobContext.getHttpService().getHttpService2(nextAuthData.getSmXxAddress()), connectionFactory,
                        workAuthClientProgress, progressWeight).execute2();
                progress = clampProgress(progress);
                // The authentication response type decides the next hop. An SM-DP response leads
                // to the download, and anything else is cast to an SM-DS response and followed
                // recursively.
                if (workAuthClientResponse.isSmDpResponse()) {
                    addProfileThroughSmDp((AuthClientDpResponse) workAuthClientResponse, nextAuthData, jobContext,
                            maxProgress, progress, progressWeight);
                } else {
                    addProfileThroughSmDs((AuthClientDsResponse) workAuthClientResponse, nextAuthData, jobContext,
                            maxProgress, progress, progressWeight);
                }
            } catch (JobException e) {
                // Failure type 3 marks a warning, and every other type counts as an error. Either
                // way the loop moves on to the next entry.
                if (3 == e.getFailure().getType()) {
                    logger.info("execute: warning while executing node {} with exception {}", i.getRspServerAddress(), e);
                    warnings.push(e);
                } else {
                    logger.error("execute: error while executing node {} with exception {}", i.getRspServerAddress(), e);
                    errors.push(e);
                }
            }
            // Advances the slice: the old end becomes the new start, capped at 99, and the end
            // grows by stepSize up to 100.
            minProgress = clampProgress(maxProgress);
            maxProgress = Math.min(maxProgress + stepSize, 100);
            logger.trace("execute: Next minProgress: {} maxProgress: {}", minProgress, maxProgress);
        }
        // Throws only when every entry ended in an error, since warnings do not count toward this
        // total.
        requireCondition(errors.size() != numberOfSmDsEntries, "Failed to download profile.All nodes failed");
        // When some but not all entries ended in error, the result is a type-3 failure saying the
        // download finished with a warning.
        if (!errors.isEmpty()) {
            logger.info("execute: Exception stack is not empty");
            FailureImpl failure = new FailureImpl(3, 4000, new GenericFailureDescriptionImpl(-1, "Profile Download finished with warning"));
            throw new JobException(failure);
        } else if (!warnings.isEmpty()) {
            logger.info("execute: Warning stack is not empty");
            // Rethrows the most recently pushed warning; earlier warnings are only logged.
            throw warnings.pop();
        } else {
            logger.debug("execute: Add profile successful without warning");
            return null;
        }
    }

}
