package euicc.progress;

/**
 * String resources that the SDK's foreground services show: the notification title and the
 * enabling, disabling and reset texts. LpaApplication sets them at start; 0 keeps a service's
 * own text.
 */
public final class ProgressTextResIds {
    public static int titleResId;
    public static int enablingTextResId;
    public static int disablingTextResId;
    public static int resetTextResId;

    private ProgressTextResIds() {
    }
}
