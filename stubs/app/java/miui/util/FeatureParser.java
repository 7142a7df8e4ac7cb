package miui.util;

/**
 * Stand-in for the MIUI framework's FeatureParser (MIUI can't be had). MIUI reads device features
 * from its own feature file; a non-MIUI device has none, so no feature is set.
 */
public final class FeatureParser {
    private FeatureParser() {
    }

    public static String getString(String name) {
        return null;
    }
}
