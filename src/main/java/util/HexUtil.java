package util;

import android.text.BidiFormatter;

import java.nio.charset.StandardCharsets;

/**
 * Hex and text conversions for APDUs, TLV values and logs. Hex is written in upper case.
 */
public final class HexUtil {
    private HexUtil() {
    }

    public static String toHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16)));
            sb.append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
        }
        return sb.toString();
    }

    public static byte[] hexToBytes(String hex) {
        if (hex == null) {
            return new byte[0];
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    public static String byteToHex(byte b) {
        return String.format("%02X", b & 0xFF);
    }

    public static String intToHex(int value) {
        return String.format("%04X", value);
    }

    /**
     * Text as UTF-8 bytes, e.g. for the byte length of a nickname or an address.
     */
    public static byte[] toBytes(String text) {
        return text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Wraps text for display inside a sentence of either direction.
     */
    public static String format(String text) {
        return text == null ? "" : BidiFormatter.getInstance().unicodeWrap(text);
    }
}
