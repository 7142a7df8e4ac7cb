package app;

import android.app.Application;
import android.content.Context;

/**
 * The application context for code that has none at hand; ContextProvider stores it when the
 * process starts, before Application.onCreate.
 */
public final class AppContext {
    private static Application application;

    private AppContext() {
    }

    public static void init(Application app) {
        application = app;
    }

    public static Context getContext() {
        return application;
    }
}
