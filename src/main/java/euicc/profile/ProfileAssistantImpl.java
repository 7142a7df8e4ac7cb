/*
 * Assembles the eUICC stack and hands out its parts once assembled. init2 calls the subclass
 * factory methods and rejects unsupported devices. While not yet initialized, it then detects the
 * eUICC spec version on slot 1 and builds the managers, profile registry and agent. These share
 * the channel registry, HTTP service, job runner and version manager, and the assistant then
 * registers itself as a node. Every getter is synchronized with init2 and throws
 * IllegalStateException until initialization has finished.
 */
package euicc.profile;

import com.miui.euicc.core.Agent;
import com.miui.euicc.core.EuiccManager;
import com.miui.euicc.core.NodeManager;
import com.miui.euicc.core.ProfileAssistant;
import com.miui.euicc.core.UnsupportedDeviceException;
import euicc.apdu2.ChannelRegistry;
import euicc.job.JobRunner;
import http.HttpServiceCache;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ProfileAssistantImpl implements ProfileAssistant, Node {
    private static final Logger log = LoggerFactory.getLogger(ProfileAssistantImpl.class);

    /**
     * Set only at the end of a successful first init2; it guards every getter.
     */
    private boolean initialized;
    protected HttpServiceCache httpService;
    protected ProfileFactory profileFactory;
    protected JobRunner jobExecutor;
    protected DeviceInfoProvider deviceInfoProvider;

    protected VersionManager versionManager;
    protected ChannelRegistry apduServiceFactory;
    protected BaseAgent agent;
    protected EuiccManagerImpl euiccManager;
    protected ProfileRegistry profileRegistry;
    protected NodeManagerImpl nodeManager;

    protected ProfileAssistantImpl() {
        log.debug("ProfileAssistantImpl");

    }

    protected abstract BaseAgent createAgent();

    protected abstract DeviceInfoProvider createDeviceInfoProvider();

    protected abstract EuiccManagerImpl createEuiccManager(ChannelRegistry apduServiceFactory,
                                                           HttpServiceCache httpServiceFactory,
                                                           JobRunner jobExecutor,
                                                           VersionManager versionManager);

    protected abstract HttpServiceCache createHttpService();

    protected abstract JobRunner createJobExecutor();

    protected abstract ChannelRegistry createApduServiceFactory();

    protected abstract NodeManagerImpl createNodeManager();

    protected abstract ProfileFactory createProfileFactory();

    @Override
    public final synchronized Agent getAgent() {
        if (!this.initialized) {
            log.warn("getAgent: Not initialized");
            throw new IllegalStateException("Not initialized");
        } else {
            return this.agent;
        }
    }

    @Override
    public final synchronized EuiccManager getEuiccManager() {
        if (!this.initialized) {
            log.warn("getEuiccManager: Not initialized");
            throw new IllegalStateException("Not initialized");
        } else {
            return this.euiccManager;
        }
    }

    @Override
    public final synchronized NodeManager getNodeManager() {
        if (!this.initialized) {
            log.warn("getNodeManager: Not initialized");
            throw new IllegalStateException("Not initialized");
        } else {
            return this.nodeManager;
        }
    }

    @Override
    public final synchronized ProfileRegistry getProfileRegistry() {
        if (!this.initialized) {
            log.warn("getProfileRegistry: Not initialized");
            throw new IllegalStateException("Not initialized");
        } else {
            return this.profileRegistry;
        }
    }

    @Override
    public final synchronized SpecVersion getSpecVersion() {
        if (!this.initialized) {
            log.warn("getNegotiatedSpecVersion: Not initialized");
            throw new IllegalStateException("Not initialized");
        } else {
            return this.versionManager.getSpecVersion();
        }
    }


    @Override
    public final synchronized VersionManager getVersionManager() {
        if (!this.initialized) {
            log.warn("getNodeManager: Not initialized");
            throw new IllegalStateException("Not initialized");
        } else {
            return versionManager;
        }
    }

    /**
     * Throws UnsupportedDeviceException when the provider reports the device unsupported, leaving
     * initialized false.
     */
    public synchronized void init2() throws UnsupportedDeviceException {
        log.debug("init():");
        // These five are created on every call, even when already initialized, and before the
        // support check.
        this.httpService = this.createHttpService();
        this.profileFactory = this.createProfileFactory();
        this.jobExecutor = this.createJobExecutor();
        this.deviceInfoProvider = this.createDeviceInfoProvider();
        this.apduServiceFactory = this.createApduServiceFactory();

        // Checked before any manager is built, so a rejected device on the first call leaves the
        // node manager, managers and agent unset.
        if (!deviceInfoProvider.isSupported()) {
            log.error("init: Device not supported!");
            throw new UnsupportedDeviceException();
        }

        if (!this.initialized) {
            this.nodeManager = this.createNodeManager();

            // The version manager must exist before the managers and registry below, which receive
            // it. Its version comes from slot 1 and is the provider's fallback when detection
            // fails.
            this.versionManager = new VersionManager();
            this.versionManager.setVersion(deviceInfoProvider.detectEuiccSvn(1));


            this.euiccManager = this.createEuiccManager(this.apduServiceFactory, this.httpService, this.jobExecutor, this.versionManager);
            this.profileRegistry = new ProfileRegistry(this.apduServiceFactory, this.httpService, this.jobExecutor, this.profileFactory, this.versionManager);
            this.agent = this.createAgent();
            // Registration and the flag are done while the lock is held, so no getter sees a
            // half-built assistant.
            this.nodeManager.registerNode(this);
            this.initialized = true;
        }

    }


    @Override
    public final synchronized void setSpecVersion(SpecVersion version) {
        log.trace("Phase version updated to {}", version);
        this.versionManager.setSpecVersion(version);

    }


}
