package euicc.profile;

import com.miui.euicc.core.Profile;
import com.miui.euicc.core.internal.failures.FailureImpl;
import com.miui.euicc.core.internal.protocol.EuiccCommand;
import com.miui.euicc.core.internal.protocol.ProfileJobFactory;

import euicc.apdu2.ChannelRegistry;
import euicc.apdu2.LogicalChannel;
import euicc.job.Job;
import euicc.job.JobRunner;
import http.HttpServiceCache;

/**
 * The profiles on the eUICC: each operation takes the ISD-R channel, builds its job with
 * ProfileJobFactory and submits it to the JobRunner; the outcome reaches the callback on the
 * runner's result thread. A null callback is allowed.
 */
public class ProfileRegistry implements com.miui.euicc.core.ProfileRegistry {
    private final ChannelRegistry channelRegistry;
    private final HttpServiceCache httpService;
    private final JobRunner jobRunner;
    private final ProfileFactory profileFactory;
    private final ProfileJobFactory jobFactory;

    public ProfileRegistry(ChannelRegistry channelRegistry, HttpServiceCache httpService, JobRunner jobRunner,
                           ProfileFactory profileFactory, VersionManager versionManager) {
        this.channelRegistry = channelRegistry;
        this.httpService = httpService;
        this.jobRunner = jobRunner;
        this.profileFactory = profileFactory;
        this.jobFactory = new ProfileJobFactory(versionManager);
    }

    private LogicalChannel isdr() {
        return channelRegistry.getChannel(EuiccCommand.isdrAid);
    }

    @Override
    public void loadProfiles(final ProfilesCallback callback, int slotId, boolean refresh) {
        Job job = jobFactory.createHandleNotificationJob(isdr(), this, profileFactory, slotId, refresh);
        jobRunner.submit(job, new JobRunner.ResultListener() {
            @Override
            public void onSuccess(Object result) {
                if (callback != null) callback.onSuccess((Profile[]) result);
            }

            @Override
            public void onFailure(FailureImpl failure) {
                if (callback != null) callback.onFailure(failure);
            }
        });
    }

    public void deleteProfile(byte[] iccid, Profile.ProfileCallback callback, int slotId) {
        submit(jobFactory.createDownloadJob(isdr(), httpService, iccid, slotId), callback);
    }

    public void setNickname(String nickname, byte[] iccid, Profile.ProfileCallback callback, int slotId) {
        submit(jobFactory.createSetNickNameJob(nickname, iccid, isdr(), slotId), callback);
    }

    public void enableProfile(byte[] iccid, Profile.ProfileCallback callback, int slotId, int portIndex) {
        submit(jobFactory.createFinalSegmentLoadJob(isdr(), httpService, iccid, slotId, portIndex), callback);
    }

    public void disableProfile(byte[] iccid, Profile.ProfileCallback callback, int slotId) {
        submit(jobFactory.createSegmentLoadJob(isdr(), httpService, iccid, slotId, 0), callback);
    }

    private void submit(Job job, final Profile.ProfileCallback callback) {
        jobRunner.submit(job, new JobRunner.ResultListener() {
            @Override
            public void onSuccess(Object result) {
                if (callback != null) callback.onSuccess();
            }

            @Override
            public void onFailure(FailureImpl failure) {
                if (callback != null) callback.onFailure(failure);
            }
        });
    }
}
