/*
 * Value type for a 10-byte ICCID that keeps the raw bytes together with the digit string decoded
 * from them. The static helpers convert both ways using the nibble-swapped layout. In that layout
 * each byte carries two digits, low nibble first, and an F nibble in the last byte marks padding.
 * Construction from bytes validates by decoding, so a wrong length throws before any field is set.
 */
package euicc.profile;

import util.HexUtil;

import java.util.Arrays;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Iccid {
    private static final Logger log = LoggerFactory.getLogger(Iccid.class);

    /**
     * Accepts 18 to 20 hex characters of either case; shorter strings are padded with F nibbles
     * when encoded.
     */
    private static final Pattern ICCID_PATTERN = Pattern.compile("^[0-9a-fA-F]{18,20}$");
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
    private final byte[] bytes;
    private final String hexString;

    public Iccid(byte[] iccidBytes) {
        // Decoding first means an array that is null or not 10 bytes long throws
        // IllegalArgumentException here.
        this(iccidBytes, iccidBytesToString(iccidBytes));
        log.trace("Iccid(iccidBytes = [{}])", HexUtil.toHex(iccidBytes));
    }

    private Iccid(byte[] iccidBytes, String iccidStr) {
        log.trace("Iccid(iccidBytes = [{}], iccidStr = [{}])", HexUtil.toHex(iccidBytes), iccidStr);
        // The array is kept as passed, not copied; copyBytes hands out copies.
        this.bytes = iccidBytes;
        this.hexString = iccidStr;
    }

    // Digits are stored nibble-swapped; an 'F' nibble in the last byte is padding.
    public static String iccidBytesToString(byte[] iccidBytes) {
        log.trace("iccidBytesToString(iccidBytes = [{}])", HexUtil.toHex(iccidBytes));
        if (iccidBytes != null && iccidBytes.length == 10) {
            StringBuilder sb = new StringBuilder(iccidBytes.length * 2);
            int i = 0;

            char high;
            do {
                if (i >= 10) {
                    return sb.toString();
                }

                try {
                    byte b = iccidBytes[i];
                    char low = HEX_DIGITS[b & 15];
                    // Padding is recognized only in byte 9; an F nibble elsewhere stays in the
                    // string as 'F'. For example, a last byte 0xF5 yields digit 5 and then stops,
                    // giving 19 digits, and the break jumps to the final return.
                    if (i == 9 && low == 'F') {
                        break;
                    }
                    sb.append(low);
                    high = HEX_DIGITS[(b & 240) >>> 4];
                    if (i == 9 && high == 'F') {
                        break;
                    }
                    sb.append(high);
                } catch (ArrayIndexOutOfBoundsException e) {
                    throw new IllegalArgumentException("Invalid ICCID bytes " + HexUtil.toHex(iccidBytes), e);
                }

                ++i;
            } while (true);
            return sb.toString();
        } else {
            log.error("iccidBytesToString: invalid iccidBytes");
            throw new IllegalArgumentException("Invalid ICCID length. ICCID must be 10 bytes length");
        }
    }

    // Each digit pair is reversed into one byte; missing trailing digits are padded with 'F'.
    public static byte[] iccidStringToBytes(String iccidStr) {
        log.trace("iccidStringToBytes(iccidStr = [{}])", iccidStr);
        if (ICCID_PATTERN.matcher(iccidStr).matches()) {
            byte[] iccidBytes = new byte[10];

            int len;
            // Takes pairs only while a full pair remains. A 19-character input therefore fills
            // bytes 0 to 8 and leaves byte 9 for the padding step below.
            for (int i = 0; i < 10 && (len = i * 2 + 2) <= iccidStr.length(); ++i) {
                String str = iccidStr.substring(i * 2, len);
                // Each pair is reversed before parsing, so "89" becomes 0x98.
                iccidBytes[i] = (byte) Integer.parseInt((new StringBuilder(str)).reverse().toString(), 16);
            }

            if (iccidStr.length() == 19) {
                // The lone 19th digit goes in the low nibble with F above it, so '5' becomes 0xF5.
                iccidBytes[9] = (byte) Integer.parseInt("F" + iccidStr.charAt(18), 16);
            }

            if (iccidStr.length() == 18) {
                iccidBytes[9] = (byte) Integer.parseInt("FF", 16);
            }

            return iccidBytes;
        } else {
            log.error("iccidStringToBytes: invalid iccidString");
            throw new IllegalArgumentException("Invalid format: iccidStr must contains only hex string with length either 19 or 20");
        }
    }

    final byte[] copyBytes() {
        return Arrays.copyOf(this.bytes, this.bytes.length);
    }

    public final String getIccidString() {
        return this.hexString;
    }
}
