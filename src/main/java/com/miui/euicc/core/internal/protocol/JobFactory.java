/*
 * Builds job objects on a caller-supplied logical channel with a progress step, returning a new
 * Job on each call and keeping no record of it. The stored euiccSdk is used only by
 * createMemoryResetJob; the other methods depend only on their arguments.
 */
package com.miui.euicc.core.internal.protocol;

import euicc.apdu2.LogicalChannel;
import com.miui.euicc.core.internal.job.JobException;
import euicc.job.Job;
import euicc.profile.VersionManager;

import app.euicc.job.RemoveNotificationsJob;
import app.euicc.job2.ConfiguredAddressesJob;
import app.euicc.job2.EuiccDataJob;
import app.euicc.job2.ListNotificationRequest;
import app.euicc.job2.SetDefaultDpAddressRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JobFactory {
    private static final Logger logger = LoggerFactory.getLogger(JobFactory.class);
    private final VersionManager euiccSdk;

    public JobFactory(VersionManager euiccSdk) {
        this.euiccSdk = euiccSdk;
    }

    public Job createGetEidJob(LogicalChannel logicalChannel, int progressStep) {
        logger.debug("GetEidJob");
        // Logs at debug level, then builds an EuiccDataJob from just the channel and step.
        return new EuiccDataJob(logicalChannel, progressStep);
    }

    public Job createGetProfileJob(LogicalChannel logicalChannel, int progressStep) throws JobException {
        return new ConfiguredAddressesJob(logicalChannel, progressStep);
    }

    public Job createDisableProfileJob(LogicalChannel logicalChannel, int progressStep) throws JobException {
        return new ListNotificationRequest(logicalChannel, progressStep);
    }

    public Job createEnableProfilesJob(int[] kept, LogicalChannel logicalChannel, int progressStep) throws JobException {
        // The int array is passed straight through as the first argument of
        // RemoveNotificationsJob.
        return new RemoveNotificationsJob(kept, logicalChannel, progressStep);
    }

    public Job createMemoryResetJob(String iccid, LogicalChannel logicalChannel, int progressStep) throws JobException {
        logger.debug("Create EuiccMemoryResetJob");
        // The iccid string goes first and this factory's euiccSdk third, matching the
        // SetDefaultDpAddressRequest constructor.
        return new SetDefaultDpAddressRequest(iccid, logicalChannel, this.euiccSdk, progressStep);
    }
}
