/*
 * Plugs Android-specific components into ProfileAssistantImpl through its create hooks, each built
 * from the stored Context. The agent gets an AgentCallbackReceiver, the manager routes reset and
 * notification work through Android services, and jobs run on a BackgroundExecutor.
 */
package com.miui.euicc.profileassistant.internal;

import android.content.Context;

import com.miui.euicc.core.UnsupportedDeviceException;
import com.miui.euicc.core.internal.protocol.JobFactory;

import async.BackgroundExecutor;
import capability.CapabilityStore;
import euicc.apdu2.ChannelRegistry;
import euicc.job.JobRunner;
import euicc.profile.BaseAgent;
import euicc.profile.DeviceInfoProvider;
import euicc.profile.EuiccManagerImpl;
import euicc.profile.NodeManagerImpl;
import euicc.profile.ProfileAssistantImpl;
import euicc.profile.ProfileFactory;
import euicc.profile.VersionManager;
import http.HttpServiceCache;
import net.jalvovia.HttpServiceFactory;
import channel.ChannelRegistryFactory;

/**
 * An implementation of the Euicc client that is compatible with the Android operating system
 * profile.
 */
public class AndroidEuiccFactory extends ProfileAssistantImpl {

    private final Context context;

    public AndroidEuiccFactory(Context context) {
        this.context = context;
    }

    @Override
    protected BaseAgent createAgent() {
        // Uses the inherited profileRegistry and profileFactory fields, so they need values by the
        // time this hook runs.
        return new AgentImpl(context,
                new AgentCallbackReceiver(context, profileRegistry, profileFactory));
    }

    @Override
    protected DeviceInfoProvider createDeviceInfoProvider() {
        // Calls createApduServiceFactory itself, so the provider gets its registry from a separate
        // ChannelRegistryFactory.create call.
        return new AndroidDeviceInfoProvider(createApduServiceFactory(), context);
    }

    @Override
    protected EuiccManagerImpl createEuiccManager(ChannelRegistry apduServiceFactory, HttpServiceCache httpService, JobRunner jobExecutor, VersionManager versionManager) {
        return new AndroidEuiccOperations(context, apduServiceFactory, httpService, jobExecutor,
                new JobFactory(versionManager), versionManager);
    }


    @Override
    protected HttpServiceCache createHttpService() {
        // The certificate source for the HTTP service is chosen by the CapabilityStore flag.
        return HttpServiceFactory.create(context, CapabilityStore.getInstance(context).isUseAppDataCertificate());
    }

    @Override
    protected JobRunner createJobExecutor() {
        return new BackgroundExecutor();
    }

    @Override
    protected ChannelRegistry createApduServiceFactory() {
        return ChannelRegistryFactory.create(context);
    }

    @Override
    protected NodeManagerImpl createNodeManager() {
        return new AndroidNodeManager();
    }

    @Override
    protected ProfileFactory createProfileFactory() {
        return new AndroidProfileFactory(context);
    }

    @Override
    public synchronized void init2() throws UnsupportedDeviceException {
        super.init2();
    }
}
