package encoding;

import euicc.profile.Iccid;

/**
 * Formats a profile's ICCID bytes (nibble-swapped BCD) as its digit string for analytics.
 */
public final class ValueFormatter {
    private ValueFormatter() {
    }

    public static String format(byte[] iccid) {
        return Iccid.iccidBytesToString(iccid);
    }
}
