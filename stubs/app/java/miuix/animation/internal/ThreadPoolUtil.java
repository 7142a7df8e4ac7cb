package miuix.animation.internal;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the maker's miuix ThreadPoolUtil (the library can't be had): runs work on a shared
 * background executor.
 */
public final class ThreadPoolUtil {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "miuix-thread-pool");
        thread.setDaemon(true);
        return thread;
    });

    private ThreadPoolUtil() {
    }

    public static void post(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
