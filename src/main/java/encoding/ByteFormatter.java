package encoding;

/**
 * Formats a profile owner's MCC/MNC bytes (3GPP TS 24.008 BCD) as MCC digits followed by MNC
 * digits for analytics, e.g. 64 F0 10 gives "46001" and 13 00 62 gives "310260".
 */
public final class ByteFormatter {
    private ByteFormatter() {
    }

    /**
     * Anything shorter than the 3 PLMN bytes is given as hex. An F nibble (a two-digit MNC) is
     * left out.
     */
    public static String format(byte[] plmn) {
        if (plmn.length < 3) {
            return util.HexUtil.toHex(plmn);
        }
        int[] digits = {plmn[0] & 15, (plmn[0] >> 4) & 15, plmn[1] & 15,
                plmn[2] & 15, (plmn[2] >> 4) & 15, (plmn[1] >> 4) & 15};
        StringBuilder sb = new StringBuilder(6);
        for (int digit : digits) {
            if (digit != 15) {
                sb.append(Character.toUpperCase(Character.forDigit(digit, 16)));
            }
        }
        return sb.toString();
    }
}
