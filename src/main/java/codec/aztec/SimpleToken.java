/*
 * Holds one fixed bit pattern in a Token chain and writes it by appending its low bitCount bits;
 * toString shows those bits for debugging.
 */
package codec.aztec;

import com.google.zxing.common.BitArray;

/**
 * A single token that can be represented as a 16-bit word.  
 * 
 *
 */
final class SimpleToken extends Token {

  private final short value;
  private final short bitCount;

  SimpleToken(Token previous, int value, int bitCount) {
    super(previous);
    this.value = (short) value;
    this.bitCount = (short) bitCount;
  }

  @Override
  void write(final BitArray bitArray, final byte[] text) {
    bitArray.appendBits(value, bitCount);
  }

  @Override
  public String toString() {
    final int value = this.value & ((1 << this.bitCount) - 1);
    // The extra top bit keeps leading zeros: value 5 with 5 bits prints <00101>.
    return '<' + Integer.toBinaryString((1 << this.bitCount) | value).substring(1) + '>';
  }
}
