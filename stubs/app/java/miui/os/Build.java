package miui.os;

/**
 * Stand-in for the MIUI framework's Build (MIUI can't be had): describes a plain, international
 * (non-China) build.
 */
public final class Build {
    public static final boolean IS_INTERNATIONAL_BUILD = true;

    private Build() {
    }
}
