package com.miui.euicc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import com.miui.euicc.core.Profile;
import com.miui.euicc.core.ProfileRegistry;
import com.miui.euicc.core.failures.Failure;
import com.miui.euicc.profileassistant.android.AndroidProfile;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;

import manager.EuiccManagerHolder;

/**
 * Test helper: runs the app as the system would while a test waits, the main looper and the
 * services the app starts (one instance of each, destroyed once it stops itself after its last
 * start), and follows the activities it starts.
 */
public final class Await {
    public interface Condition {
        boolean met();
    }

    /** The running services of the test's application, by class, and the id of each one's last start. */
    private static final Map<String, ServiceController<? extends Service>> RUNNING = new HashMap<>();
    private static final Map<String, Integer> LAST_START = new HashMap<>();
    private static Application runningIn;
    private static int startId;

    private Await() {
    }

    /**
     * Lets the main looper and the started services run until the condition holds (20 s at most);
     * the clock goes on as the test waits, so delayed work runs when due.
     */
    public static void until(Condition condition) {
        newProcess();
        long end = System.currentTimeMillis() + 20000;
        while (!condition.met()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
            Intent started;
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                start(started);
            }
            // The system destroys a service once it has stopped itself after its last start.
            RUNNING.entrySet().removeIf(running -> {
                ShadowService service = shadowOf(running.getValue().get());
                if (service.isStoppedBySelf() && (service.getStopSelfId() <= 0
                        || service.getStopSelfId() == LAST_START.get(running.getKey()))) {
                    running.getValue().destroy();
                    return true;
                }
                return false;
            });
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * A test's application is a new process: the services an earlier test left running end with
     * theirs, so that their receivers hear nothing of this test.
     */
    private static void newProcess() {
        if (runningIn != RuntimeEnvironment.getApplication()) {
            RUNNING.values().forEach(ServiceController::destroy);
            RUNNING.clear();
            runningIn = RuntimeEnvironment.getApplication();
        }
    }

    /** True once every service the test's application started has stopped itself. */
    public static boolean servicesStopped() {
        return RUNNING.isEmpty();
    }

    /** Hands the intent to the running instance of its service, as Android does, or to a new one. */
    private static void start(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> service = RUNNING.get(name);
        if (service == null) {
            try {
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            RUNNING.put(name, service);
        }
        LAST_START.put(name, ++startId);
        service.withIntent(intent).startCommand(0, startId);
    }

    /** The eUICC's profiles, loaded through the app's profile registry as its screens load them. */
    public static Profile[] profiles() {
        Object[] result = new Object[1];
        EuiccManagerHolder.getInstance().getProfileRegistry().loadProfiles(new ProfileRegistry.ProfilesCallback() {
            @Override
            public void onFailure(Failure failure) {
                result[0] = failure;
            }

            @Override
            public void onSuccess(Profile[] profiles) {
                result[0] = profiles;
            }
        }, 1, true);
        until(() -> result[0] != null);
        return (Profile[]) result[0];
    }

    /** The profile with the ICCID as the eUICC holds it now, or null. */
    public static AndroidProfile profile(String iccid) {
        for (Profile p : profiles()) {
            if (p.getIccidString().equals(iccid)) {
                return (AndroidProfile) p;
            }
        }
        return null;
    }

    /** The phone's subscription for the ICCID, as the stand-ins publish it, or null. */
    public static SubscriptionInfo subscription(String iccid) {
        for (SubscriptionInfo info : RuntimeEnvironment.getApplication().getSystemService(SubscriptionManager.class)
                .getAllSubscriptionInfoList()) {
            if (info.getIccId().equals(iccid)) {
                return info;
            }
        }
        return null;
    }

    /** Launches the activity the intent names, to resumed. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        newProcess();
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Launches the activity that the given one started last. */
    public static <T extends Activity> T next(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", next != null);
        return launch(next);
    }
}
