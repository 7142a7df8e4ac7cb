package miuix.core.util;

import android.content.Context;
import android.provider.Settings;

/**
 * Stand-in for the maker's miuix MiuixUIUtils (the library can't be had): reads Android's own
 * navigation mode setting.
 */
public final class MiuixUIUtils {
    /** Settings.Secure.NAVIGATION_MODE value for gesture navigation. */
    private static final int NAV_BAR_MODE_GESTURAL = 2;

    private MiuixUIUtils() {
    }

    public static boolean isFullScreenGestureMode(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.NAVIGATION_MODE, 0)
                == NAV_BAR_MODE_GESTURAL;
    }
}
