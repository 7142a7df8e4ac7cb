/*
 * Creates profile-related jobs on a logical channel, each call returning a new Job instance built
 * from its arguments. createSegmentLoadJob and createFinalSegmentLoadJob both build
 * EnableProfileJob with the same arguments except a boolean, false for the former and true for the
 * latter.
 */
package com.miui.euicc.core.internal.protocol;

import euicc.apdu2.LogicalChannel;
import euicc.job.Job;
import euicc.profile.ProfileFactory;
import euicc.profile.ProfileRegistry;
import euicc.profile.VersionManager;
import http.HttpServiceCache;

import app.euicc.job.DeleteProfileJob;
import app.euicc.job.EnableProfileJob;
import app.euicc.job2.ProfileInfoJob;
import app.euicc.job2.SetNickNameRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ProfileJobFactory {
    private static final Logger logger = LoggerFactory.getLogger(ProfileJobFactory.class);
    private VersionManager euiccSdk;

    public ProfileJobFactory(VersionManager euiccSdk) {
        this.euiccSdk = euiccSdk;
    }

    public Job createDownloadJob(LogicalChannel channel, HttpServiceCache httpService, byte[] segmentSequenceNumber, int progressStep) {
        // The channel, HTTP service, sequence-number bytes and progress step go to
        // DeleteProfileJob in the order received.
        return new DeleteProfileJob(channel, httpService, segmentSequenceNumber, progressStep);
    }

    public Job createSegmentLoadJob(LogicalChannel channel, HttpServiceCache httpService, byte[] lastSegmentSequenceNumber, int segmentNumber, int totalSegments) {
        return new EnableProfileJob(channel, httpService, lastSegmentSequenceNumber, false, segmentNumber, totalSegments);
    }

    public Job createFinalSegmentLoadJob(LogicalChannel channel, HttpServiceCache httpService, byte[] lastSegmentSequenceNumber, int segmentNumber, int totalSegments) {
        return new EnableProfileJob(channel, httpService, lastSegmentSequenceNumber, true, segmentNumber, totalSegments);
    }

    /**
     * Here totalSegments is a boolean, unlike the int of that name in the segment-load methods. It
     * is passed straight through as ProfileInfoJob's last argument.
     */
    public Job createHandleNotificationJob(LogicalChannel channel, ProfileRegistry profileRegistry, ProfileFactory profileFactory, int segmentNumber, boolean totalSegments) {
        return new ProfileInfoJob(channel, profileRegistry, profileFactory, segmentNumber, totalSegments);
    }

    /**
     * Arguments reach SetNickNameRequest in the same order: nickname, iccid bytes, channel,
     * progress step.
     */
    public Job createSetNickNameJob(String nickName, byte[] iccid, LogicalChannel channel, int progressStep) {
        return new SetNickNameRequest(nickName, iccid, channel, progressStep);
    }
}
