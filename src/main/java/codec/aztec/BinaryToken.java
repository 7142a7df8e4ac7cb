package codec.aztec;

import com.google.zxing.common.BitArray;

/**
 * A binary shift: byteCount bytes of the text from byteOffset, each written as 8 bits after
 * the shift header (zxing's package-private BinaryShiftToken).
 */
final class BinaryToken extends Token {

    private final int byteOffset;
    private final int byteCount;

    BinaryToken(Token prev, int byteOffset, int byteCount) {
        super(prev);
        this.byteOffset = byteOffset;
        this.byteCount = byteCount;
    }

    @Override
    void write(BitArray bitArray, byte[] text) {
        for (int i = 0; i < byteCount; i++) {
            // Header: 1 to 31 bytes take one 5-bit length, 32 to 62 a second header before byte
            // 31, and more than 62 a 5-bit zero plus an 11-bit length.
            if (i == 0 || (i == 31 && byteCount <= 62)) {
                bitArray.appendBits(31, 5);
                if (byteCount > 62) {
                    bitArray.appendBits(byteCount - 31, 16);
                } else if (i == 0) {
                    bitArray.appendBits(Math.min(byteCount, 31), 5);
                } else {
                    bitArray.appendBits(byteCount - 31, 5);
                }
            }
            bitArray.appendBits(text[byteOffset + i], 8);
        }
    }
}
