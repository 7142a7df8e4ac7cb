package miuix.appcompat.app;

import android.app.Activity;

/**
 * Stand-in for the maker's miuix LayoutUiModeHelper (the library can't be had). The library
 * switches layouts for large and folding screens; here every screen keeps the phone layout.
 */
public final class LayoutUiModeHelper {
    private LayoutUiModeHelper() {
    }

    public static void autoSetLayoutUiMode(Activity activity) {
    }
}
