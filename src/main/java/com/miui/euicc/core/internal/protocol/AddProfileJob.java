/*
 * Collects what a profile download needs and hands it to the phase-two job class in app.euicc.job,
 * which has the same simple name. The constructor only stores its arguments. createPhase2Job can
 * be called any number of times, and each call builds a new job that shares this instance's
 * channel registry, HTTP service, factory, callback and retry limit.
 */
package com.miui.euicc.core.internal.protocol;

import com.miui.euicc.core.internal.protocol.models.AddProfileCallback;
import com.miui.euicc.core.internal.protocol.models.DeviceInfo;

import euicc.apdu2.ChannelRegistry;
import euicc.job.Job;
import euicc.profile.ProfileFactory;
import euicc.profile.VersionManager;
import http.HttpServiceCache;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddProfileJob {
    private static final Logger logger = LoggerFactory.getLogger(AddProfileJob.class);

    /**
     * Adds no methods of its own; it only narrows which AddProfileCallback implementations this
     * class accepts.
     */
    public interface AddProfileJobCallback extends AddProfileCallback {
    }

    private final AddProfileJobCallback callback;
    private final ChannelRegistry channel;
    private final DownloadConfiguration configuration;
    private final DeviceInfo deviceInfo;
    private final VersionManager euiccSdk;
    private final ProfileFactory smdpClient;
    private final HttpServiceCache profilePackage;
    private final Job.ProgressCallback progressCallback;
    private final int retryLimit;

    public AddProfileJob(ChannelRegistry channelRegistry, HttpServiceCache httpService, ProfileFactory profileFactory, DownloadConfiguration configuration, DeviceInfo deviceInfo, VersionManager euiccSdk, Job.ProgressCallback progressCallback, AddProfileJobCallback callback, int retryLimit) {
        this.channel = channelRegistry;
        this.profilePackage = httpService;
        this.smdpClient = profileFactory;
        this.configuration = configuration;
        this.deviceInfo = deviceInfo;
        this.euiccSdk = euiccSdk;
        this.progressCallback = progressCallback;
        this.callback = callback;
        this.retryLimit = retryLimit;
    }

    public Job createPhase2Job() {
        logger.debug("AddProfileJob Phase2");
        // The phase-two constructor takes the configuration first, then channel, HTTP service and
        // factory, an order that differs from this class's own constructor.
        return new app.euicc.job.AddProfileJob(
                this.configuration,
                this.channel,
                this.profilePackage,
                this.smdpClient,
                this.deviceInfo,
                this.euiccSdk,
                this.progressCallback,
                this.callback,
                this.retryLimit
        );
    }
}
