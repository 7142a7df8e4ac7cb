/*
 * Sets up the eUICC SDK when the process is created. It records itself as the static instance and
 * initializes AppContext and the manager holder, then builds the SDK objects and takes the
 * registry, manager and agent from that holder. Setup failures are logged and swallowed, so
 * getters such as getAgent or getEuiccManager return null when the device is unsupported or setup
 * threw. It also becomes the default uncaught-exception handler: it closes the channel for
 * EuiccCommand.isdrAid, then passes the crash to the handler that was installed before. The
 * SIM-state receiver is registered only in the process named after the package.
 */
package com.miui.euicc;

import android.app.ActivityThread;
import android.app.Application;
import android.content.IntentFilter;

import com.miui.euicc.core.Agent;
import com.miui.euicc.core.EuiccManager;
import com.miui.euicc.core.ProfileRegistry;
import com.miui.euicc.core.UnsupportedDeviceException;
import com.miui.euicc.core.internal.protocol.EuiccCommand;
import com.miui.euicc.handlers.GcfTestController;
import com.miui.euicc.profileassistant.util.SimCardUtil;
import com.miui.euicc.util.BroadcastUtil;
import com.miui.euicc.util.BuildUtil;
import com.miui.euicc.util.LogUtil;

import app.AppContext;
import app.euicc2.EuiccPrefs;
import app.telephony.TelephonyUtils;
import capability.CapabilityStore;
import channel.ChannelRegistryFactory;
import euicc.events.EventListener;
import euicc.info.DetailedInfoLoader;
import euicc.progress.ProgressTextResIds;
import euicc.receiver.SimStateReceiver;
import manager.EuiccManagerHolder;
import sdk.SdkEnvironment;
import ui.EuiccProvider;

import miuix.animation.internal.ThreadPoolUtil;

public class LpaApplication extends Application implements EuiccProvider, Thread.UncaughtExceptionHandler {
    /**
     * Set in onCreate; it stays null before onCreate runs.
     */
    private static LpaApplication instance;
    private DetailedInfoLoader profileAssistant;
    private EventListener notificationManager;
    private SdkEnvironment sdkEnvironment;
    private ProfileRegistry profileRegistry;
    private EuiccManager euiccManager;
    private Agent agent;
    /**
     * Handler that was installed before initSdk replaced it; uncaughtException forwards to it.
     */
    Thread.UncaughtExceptionHandler defaultExceptionHandler;
    private boolean initialized = false;
    private boolean esimSupported = false;
    private boolean autoEnter = false;
    private boolean miuiBuild = false;

    public static LpaApplication getInstance() {
        return instance;
    }

    /**
     * Slot 1 serves as the capability store's default slot and as the slot for the background EID
     * read.
     */
    public static int getDefaultSlot() {
        return 1;
    }

    public static LpaApplication getApplication() {
        return instance;
    }

    // Resource ids handed over to the shared resource holder
    private void initIcons() {
        ProgressTextResIds.titleResId = 2131755373;
        ProgressTextResIds.enablingTextResId = 2131755260;
        ProgressTextResIds.disablingTextResId = 2131755258;
        ProgressTextResIds.resetTextResId = 2131755639;
    }

    private void registerSimReceiver() {
        // Only the process whose name equals the package name registers, so other processes of the
        // app get no receiver.
        if (ActivityThread.currentProcessName().equals(this.getPackageName())) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.SIM_STATE_CHANGED");
            filter.addAction("android.telephony.action.SIM_SLOT_STATUS_CHANGED");
            BroadcastUtil.registerReceiver(this, new SimStateReceiver(), filter);
        }
    }

    @Override
    public SdkEnvironment getSettings() {
        return this.sdkEnvironment;
    }

    public Agent getAgent() {
        return this.agent;
    }

    public ProfileRegistry getProfileRegistry() {
        return this.profileRegistry;
    }

    void initSdk() {
        // Holds the raw MEP-mode result; isEsimSupported also checks GCF test mode before
        // returning it.
        this.esimSupported = TelephonyUtils.isDeviceInMepMode(this.getApplicationContext());
        this.miuiBuild = BuildUtil.supportsGoogleEuicc(this);
        this.profileAssistant = new DetailedInfoLoader(EuiccManagerHolder.getInstance().getEuiccManager(), this);
        this.notificationManager = new EventListener();
        this.sdkEnvironment = new SdkEnvironment(this.profileAssistant, this.notificationManager);
        this.profileRegistry = EuiccManagerHolder.getInstance().getProfileRegistry();
        this.euiccManager = EuiccManagerHolder.getInstance().getEuiccManager();
        this.agent = EuiccManagerHolder.getInstance().getAgent();
        // The previous handler is saved before this one replaces it, so uncaughtException can
        // delegate to it; swapping the two lines would lose it.
        this.defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        CapabilityStore.getInstance(this).setDefaultSimSlotId(getDefaultSlot());
        CapabilityStore.getInstance(getApplication()).setSkipNotificationSending(false);
        CapabilityStore.getInstance(this).setUseAppDataCertificate(true);
        registerSimReceiver();
        initIcons();
        // The EID is read on the thread pool, not on the onCreate path, so EuiccPrefs has no EID
        // until that task finishes.
        ThreadPoolUtil.post(new Runnable() {
            @Override
            public void run() {
                EuiccPrefs.setEid(SimCardUtil.getInstance().getEid(LpaApplication.getApplication(), LpaApplication.getDefaultSlot()));
            }
        });
    }

    @Override
    public EuiccManager getEuiccManager() {
        return this.euiccManager;
    }

    public boolean isAutoEnter() {
        LogUtil.debug("Euicc-LpaApplication", "isAutoEnter:" + this.autoEnter);
        return this.autoEnter;
    }

    public boolean isEsimSupported() {
        // Returns false whenever GCF test mode is open, whatever the MEP result was.
        return !GcfTestController.getInstance().isTestModeOpen() && this.esimSupported;
    }

    public boolean isMiuiBuild() {
        return this.miuiBuild;
    }

    public void setAutoEnter(boolean autoEnter) {
        LogUtil.debug("Euicc-LpaApplication", "setAutoEnter:" + autoEnter);
        this.autoEnter = autoEnter;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.info("Euicc-LpaApplication", "Enter the Example LPA application now!");
        // The application of the running process; a host that starts the app again (as the tests
        // do for each test) gets the new one.
        instance = this;
        // The SDK reads its stores through AppContext; a host that has not created the
        // ContextProviders yet still finds the application there.
        AppContext.init(this);

        try {
            // The holder must be initialized first because initSdk reads the manager, registry and
            // agent from it.
            EuiccManagerHolder.init(this);
            this.initSdk();
        } catch (UnsupportedDeviceException e) {
            LogUtil.warn("Euicc-LpaApplication", "onCreate: Device Not supported");
        } catch (Exception e) {
            LogUtil.errorWithThrowable("Euicc-LpaApplication", "Exception while initiating ProfileAssistant SDK: ", e);
        }

    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Forwards only when a previous handler was saved, and asks the channel to close before
        // handing the crash on.
        if (e != null && this.defaultExceptionHandler != null) {
            ChannelRegistryFactory.create(getApplication()).getChannel(EuiccCommand.isdrAid).closeAsync(true);
            this.defaultExceptionHandler.uncaughtException(t, e);
        }

    }
}
