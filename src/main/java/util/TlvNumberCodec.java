package util;

/**
 * Reads a TLV integer value.
 */
public final class TlvNumberCodec {
    private TlvNumberCodec() {
    }

    /**
     * Big-endian, unsigned.
     */
    public static long decodeLong(byte[] value) {
        long result = 0;
        for (byte b : value) {
            result = (result << 8) | (b & 0xFF);
        }
        return result;
    }
}
