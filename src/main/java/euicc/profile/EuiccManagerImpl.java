/*
 * Implements EuiccManager operations by pairing a job with the ISD-R channel and handing it to the
 * job runner. Each call fetches the channel from the registry for the ISD-R AID and builds the
 * job, either directly or through the JobFactory. It then submits the job with a listener that
 * forwards the outcome to the caller's callback, ignoring a null callback. Where the factory call
 * sits in a try, a JobException means the job is never submitted. In that case the channel is
 * closed at once and the failure is reported synchronously on the calling thread.
 */
package euicc.profile;

import com.miui.euicc.core.EuiccManager;
import com.miui.euicc.core.OperationCallback;
import com.miui.euicc.core.internal.failures.FailureImpl;
import com.miui.euicc.core.internal.job.JobException;
import com.miui.euicc.core.internal.protocol.EuiccCommand;
import com.miui.euicc.core.internal.protocol.GetEuiccInfo2Job;
import com.miui.euicc.core.internal.protocol.JobFactory;
import euicc.apdu2.ChannelRegistry;
import euicc.apdu2.LogicalChannel;
import euicc.job.Job;
import euicc.job.JobRunner;
import euicc.reset.ResetMemoryJob;
import http.HttpServiceCache;
import util.HexUtil;

import java.util.EnumSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class EuiccManagerImpl implements EuiccManager {
    private static final Logger log = LoggerFactory.getLogger(EuiccManagerImpl.class);

    private final JobRunner jobExecutor;
    private final JobFactory protocol;
    protected final HttpServiceCache httpServiceFactory;
    private ChannelRegistry apduServiceFactory;

    private final VersionManager versionManager;

    /**
     * All collaborators are stored as given; none is checked for null.
     */
    public EuiccManagerImpl(ChannelRegistry apduServiceFactory,
                            HttpServiceCache httpServiceFactory,
                            JobRunner jobExecutor,
                            JobFactory protocol,
                            VersionManager versionManager) {
        log.trace("EuiccManagerImpl(apduServiceFactory = [{}], httpServiceFactory = [{}], jobExecutor = [{}], versionManager = [{}])", apduServiceFactory, httpServiceFactory, jobExecutor, versionManager);
        this.httpServiceFactory = httpServiceFactory;
        this.apduServiceFactory = apduServiceFactory;
        this.jobExecutor = jobExecutor;
        this.protocol = protocol;
        this.versionManager = versionManager;
    }

    @Override
    public void getDetailedEuiccInfo(final OperationCallback callback, int slotId) {
        LogicalChannel channel = apduServiceFactory.getChannel(EuiccCommand.isdrAid);
        GetEuiccInfo2Job job = new GetEuiccInfo2Job(channel, versionManager, slotId);
        jobExecutor.submit(job, new CallbackAdapter(callback));
    }

    @Override
    public void getEid(final EuiccCallback callback, int slotId) {
        log.debug("getEid(): callback = [" + callback + "]");
        LogicalChannel channel = apduServiceFactory.getChannel(EuiccCommand.isdrAid);
        Job<byte[]> job = protocol.createGetEidJob(channel, slotId);
        jobExecutor.submit(job, new JobRunner.ResultListener<byte[]>() {
            @Override
            public void onFailure(final FailureImpl failure) {
                if (callback != null) callback.onFailure(failure);
            }

            @Override
            public void onSuccess(byte[] result) {
                if (callback != null) callback.onResult(HexUtil.toHex(result));
            }
        });
    }

    @Override
    public void getEuiccConfiguredAddresses(final OperationCallback callback, int slotId) {
        LogicalChannel channel = apduServiceFactory.getChannel(EuiccCommand.isdrAid);
        try {
            Job job = protocol.createGetProfileJob(channel, slotId);
            jobExecutor.submit(job, new CallbackAdapter(callback));
        } catch (JobException e) {
            // The job was never submitted, so the channel fetched above is released here before
            // the failure goes to the callback.
            channel.closeAsync(true);
            if (callback != null) callback.onFailure(e.getFailure());
        }
    }

    @Override
    public void listNotification(final OperationCallback callback, int slotId) {
        // Submits the job built by createDisableProfileJob and passes its result through
        // unchanged. On JobException, the channel is closed and the failure is reported as in the
        // other calls.
        LogicalChannel channel = apduServiceFactory.getChannel(EuiccCommand.isdrAid);
        try {
            Job job = protocol.createDisableProfileJob(channel, slotId);
            jobExecutor.submit(job, new CallbackAdapter(callback));
        } catch (JobException e) {
            channel.closeAsync(true);
            if (callback != null) callback.onFailure(e.getFailure());
        }
    }

    @Override
    public void removeNotificationsFromList(final int[] seqNumbers,
                                            final OperationCallback callback, int slotId) {
        LogicalChannel channel = apduServiceFactory.getChannel(EuiccCommand.isdrAid);
        try {
            // The sequence numbers go to the job from createEnableProfilesJob as passed; success
            // reports a null Void result.
            Job<Void> job = protocol.createEnableProfilesJob(seqNumbers, channel, slotId);
            jobExecutor.submit(job, new CallbackAdapter(callback));
        } catch (JobException e) {
            channel.closeAsync(true);
            if (callback != null) callback.onFailure(e.getFailure());
        }
    }

    @Override
    public void resetEuiccMemory(EnumSet options, final OperationCallback callback, int slotId, boolean deleteOperationalProfiles, boolean deleteFB) {
        LogicalChannel channel = apduServiceFactory.getChannel(EuiccCommand.isdrAid);
        ResetMemoryJob job = new ResetMemoryJob(options, versionManager, channel, slotId);
        jobExecutor.submit(job, new CallbackAdapter(callback));
    }

    @Override
    public void setDefaultDpAddress(String defaultSmdpAddress, final OperationCallback callback, int slotId) {
        LogicalChannel channel = apduServiceFactory.getChannel(EuiccCommand.isdrAid);
        try {
            // The address is given to the job from createMemoryResetJob; success is reported with
            // a null result because the job yields Void.
            Job<Void> job = protocol.createMemoryResetJob(defaultSmdpAddress, channel, slotId);
            jobExecutor.submit(job, new JobRunner.ResultListener<Void>() {
                @Override
                public void onSuccess(Void result) {
                    if (callback != null) callback.onResult(null);
                }

                @Override
                public void onFailure(FailureImpl failure) {
                    if (callback != null) callback.onFailure(failure);
                }
            });
        } catch (JobException e) {
            channel.closeAsync(true);
            if (callback != null) callback.onFailure(e.getFailure());
        }
    }


    /**
     * Bridges the runner's listener to an OperationCallback of the same result type; a null
     * callback makes it drop both outcomes. The raw uses above pass on whatever result type the
     * job produced.
     */
    private final class CallbackAdapter<T> implements JobRunner.ResultListener<T> {
        private final OperationCallback<T> callback;

        private CallbackAdapter(OperationCallback<T> callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(T result) {
            if (callback != null) callback.onResult(result);
        }

        @Override
        public void onFailure(FailureImpl failure) {
            if (callback != null) callback.onFailure(failure);
        }
    }
}
