package host;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Part of the stand-ins for the eUICC chip and the SM-DP+/SM-DS servers: reads and writes the
 * BER-TLV structures of SGP.22 (multi-byte tags, long lengths), plus the hex, ICCID and PLMN
 * encodings they carry.
 */
final class Tlv {
    final int tag;
    final byte[] value;
    final byte[] encoded;

    private Tlv(int tag, byte[] value, byte[] encoded) {
        this.tag = tag;
        this.value = value;
        this.encoded = encoded;
    }

    /** Reads the TLV at the start of data; bytes after it are ignored. */
    static Tlv parse(byte[] data) {
        return read(data, 0, data.length);
    }

    private static Tlv read(byte[] d, int start, int end) {
        int[] head = head(d, start);
        int i = start + head[2];
        if (head[1] < 0 || i + head[1] > end) {
            throw new IllegalArgumentException("TLV longer than its data");
        }
        return new Tlv(head[0], Arrays.copyOfRange(d, i, i + head[1]), Arrays.copyOfRange(d, start, i + head[1]));
    }

    /** Tag, value length and header length of the TLV starting at d[start]; its value may be missing. */
    static int[] head(byte[] d, int start) {
        int i = start;
        int tag = d[i++] & 0xFF;
        if ((tag & 0x1F) == 0x1F) {
            int b;
            do {
                b = d[i++] & 0xFF;
                tag = (tag << 8) | b;
            } while ((b & 0x80) != 0);
        }
        int length = d[i++] & 0xFF;
        if (length > 0x80) {
            int count = length & 0x7F;
            length = 0;
            for (int k = 0; k < count; k++) {
                length = (length << 8) | (d[i++] & 0xFF);
            }
        }
        return new int[]{tag, length, i - start};
    }

    /** The TLVs that follow each other in data. */
    static List<Tlv> list(byte[] data) {
        List<Tlv> result = new ArrayList<>();
        for (int i = 0; i < data.length; ) {
            Tlv t = read(data, i, data.length);
            result.add(t);
            i += t.encoded.length;
        }
        return result;
    }

    boolean constructed() {
        int first = tag;
        while (first > 0xFF) {
            first >>>= 8;
        }
        return (first & 0x20) != 0;
    }

    List<Tlv> children() {
        return constructed() ? list(value) : new ArrayList<>();
    }

    /** The first direct child with this tag, or null. */
    Tlv child(int tag) {
        for (Tlv c : children()) {
            if (c.tag == tag) {
                return c;
            }
        }
        return null;
    }

    /** The first child with this tag at any depth, or null. */
    Tlv find(int tag) {
        for (Tlv c : children()) {
            Tlv found = c.tag == tag ? c : c.find(tag);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    String text() {
        return new String(value, StandardCharsets.UTF_8);
    }

    int number() {
        return new BigInteger(value).intValue();
    }

    /** The bits of a BIT STRING value, the first named bit as 0x80 of the first byte. */
    int bits() {
        return value.length > 1 ? value[1] & 0xFF : 0;
    }

    static byte[] of(int tag, byte[]... parts) {
        byte[] value = cat(parts);
        return cat(header(tag, value.length), value);
    }

    /** A UTF8String; none for null text. */
    static byte[] of(int tag, String text) {
        return text == null ? null : of(tag, text.getBytes(StandardCharsets.UTF_8));
    }

    static byte[] number(int tag, int n) {
        return of(tag, BigInteger.valueOf(n).toByteArray());
    }

    /** A BIT STRING holding one byte of named bits, 0x80 being bit 0; no bits gives an empty one. */
    static byte[] bits(int tag, int mask) {
        if (mask == 0) {
            return of(tag, new byte[]{0});
        }
        return of(tag, new byte[]{(byte) Integer.numberOfTrailingZeros(mask), (byte) mask});
    }

    static byte[] header(int tag, int length) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int shift = 24; shift >= 0; shift -= 8) {
            if ((tag >>> shift) != 0 || shift == 0) {
                out.write(tag >>> shift);
            }
        }
        if (length < 0x80) {
            out.write(length);
        } else {
            int count = length < 0x100 ? 1 : length < 0x10000 ? 2 : 3;
            out.write(0x80 | count);
            for (int k = count - 1; k >= 0; k--) {
                out.write(length >>> (8 * k));
            }
        }
        return out.toByteArray();
    }

    static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            if (p != null) {
                out.write(p, 0, p.length);
            }
        }
        return out.toByteArray();
    }

    static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02X", x & 0xFF));
        }
        return s.toString();
    }

    static byte[] unhex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    /** An ICCID's digits as its 10 nibble-swapped bytes, padded with F. */
    static byte[] iccid(String digits) {
        return unhex(swapped((digits + "FFFFFFFFFFFFFFFFFFFF").substring(0, 20)));
    }

    static String iccid(byte[] b) {
        return swapped(hex(b)).replace("F", "");
    }

    /** MCC and MNC digits (5 or 6, E as wildcard) as the 3 bytes of a PLMN (3GPP TS 24.008). */
    static byte[] plmn(String mccMnc) {
        String mcc = mccMnc.substring(0, 3);
        String mnc = mccMnc.substring(3);
        char mnc3 = mnc.length() == 3 ? mnc.charAt(2) : 'F';
        return unhex("" + mcc.charAt(1) + mcc.charAt(0) + mnc3 + mcc.charAt(2) + mnc.charAt(1) + mnc.charAt(0));
    }

    private static String swapped(String hex) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i + 1 < hex.length(); i += 2) {
            s.append(hex.charAt(i + 1)).append(hex.charAt(i));
        }
        return s.toString();
    }
}
