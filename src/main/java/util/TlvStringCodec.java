package util;

import java.nio.charset.StandardCharsets;

/**
 * Reads and writes the values of TLV nodes: UTF-8 strings, raw bytes and BER bit strings. A
 * missing node reads as null text, no bytes or no bits.
 */
public final class TlvStringCodec {
    private TlvStringCodec() {
    }

    public static String getString(TlvNode node) {
        return node == null ? null : new String(node.getValue(), StandardCharsets.UTF_8);
    }

    public static byte[] getBytes(TlvNode node) {
        return node == null ? new byte[0] : node.getValue();
    }

    /**
     * Skips the unused-bits byte; bit i, counted from the most significant bit, goes to index i.
     * The array covers whole bytes, so a reader may index a trailing unused bit as false.
     */
    public static boolean[] decodeBitString(TlvNode node) {
        if (node == null || node.getValue().length == 0) {
            return new boolean[0];
        }
        byte[] v = node.getValue();
        boolean[] bits = new boolean[(v.length - 1) * 8];
        for (int i = 0; i < bits.length; i++) {
            bits[i] = (v[1 + i / 8] & (0x80 >> (i % 8))) != 0;
        }
        return bits;
    }

    public static TlvNode encodeBitString(int tag, boolean[] bits) {
        int bytes = (bits.length + 7) / 8;
        byte[] v = new byte[bytes + 1];
        v[0] = (byte) (bytes * 8 - bits.length);
        for (int i = 0; i < bits.length; i++) {
            if (bits[i]) {
                v[1 + i / 8] |= (byte) (0x80 >> (i % 8));
            }
        }
        return new TlvNode(tag, v);
    }
}
