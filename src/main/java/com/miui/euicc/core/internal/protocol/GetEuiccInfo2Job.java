/*
 * Runs a GetEuiccInfo2Command over the given logical channel and turns its byte-array reply into a
 * DetailedEuiccInfo, using an EuiccInfo2Parser chosen by spec version.
 */
package com.miui.euicc.core.internal.protocol;

import com.miui.euicc.core.internal.job.JobException;
import com.miui.euicc.core.internal.protocol.models.EuiccInfo2Parser;
import com.miui.euicc.core.model.DetailedEuiccInfo;

import euicc.apdu2.LogicalChannel;
import euicc.job.Job;
import euicc.profile.VersionManager;

import command.GetEuiccInfo2Command;

public class GetEuiccInfo2Job extends Job {
    private LogicalChannel channel;
    private VersionManager euiccSdk;

    public GetEuiccInfo2Job(LogicalChannel channel, VersionManager euiccSdk, int progressStep) {
        super(null, progressStep);
        this.channel = channel;
        this.euiccSdk = euiccSdk;
    }

    @Override
    public DetailedEuiccInfo execute2() throws JobException {
        // The parser is built on each call from euiccSdk.getSpecVersion(). The command gets the
        // inherited progressWeight, and its result is cast to byte[].
        return new EuiccInfo2Parser(euiccSdk.getSpecVersion()).parse(
                (byte[]) new GetEuiccInfo2Command(
                        channel,
                        progressWeight
                ).execute2());
    }
}
