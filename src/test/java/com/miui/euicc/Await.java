package com.miui.euicc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Test helper: runs the app as the system would while a test waits, the main looper and the
 * services the app starts (destroyed once they stop themselves), and follows the activities it
 * starts.
 */
public final class Await {
    public interface Condition {
        boolean met();
    }

    private static final List<ServiceController<? extends Service>> RUNNING = new ArrayList<>();

    private Await() {
    }

    /**
     * Lets the main looper and the started services run until the condition holds (20 s at most);
     * the clock goes on as the test waits, so delayed work runs when due.
     */
    public static void until(Condition condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.met()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
            Intent started;
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                try {
                    RUNNING.add(Robolectric.buildService(Class.forName(started.getComponent().getClassName()).asSubclass(Service.class), started)
                            .create().startCommand(0, 1));
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            }
            // The system destroys a service once it has stopped itself.
            RUNNING.removeIf(service -> {
                if (shadowOf(service.get()).isStoppedBySelf()) {
                    service.destroy();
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

    /** Launches the activity the intent names, to resumed. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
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
