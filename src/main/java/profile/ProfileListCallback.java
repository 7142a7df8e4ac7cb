package profile;

/**
 * Log helper for the profile lists: an ICCID is written to the log with all but its last four
 * characters masked.
 */
public final class ProfileListCallback {
    private ProfileListCallback() {
    }

    /**
     * "89860012345678901234" gives "****************1234"; null gives "null".
     */
    public static String toLogString(String iccid) {
        if (iccid == null || iccid.length() <= 4) {
            return String.valueOf(iccid);
        }
        StringBuilder sb = new StringBuilder(iccid.length());
        for (int i = 4; i < iccid.length(); i++) {
            sb.append('*');
        }
        return sb.append(iccid.substring(iccid.length() - 4)).toString();
    }
}
