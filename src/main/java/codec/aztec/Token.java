/*
 * Links output symbols into an immutable chain from newest back to oldest. Each add method returns
 * a new head pointing at this token, so states share common prefixes; ROOT has no predecessor.
 */
package codec.aztec;

import com.google.zxing.common.BitArray;

abstract class Token {

  static final Token ROOT = new SimpleToken(null, 0, 0);

  private final Token prev;

  Token(Token prev) {
    this.prev = prev;
  }

  final Token addSimple(int value, int bitCount) {
    return new SimpleToken(this, value, bitCount);
  }

  final Token addBinary(int byteOffset, final int byteCount) {
    return new BinaryToken(this, byteOffset, byteCount);
  }

  abstract void write(BitArray bitArray, byte[] text);

  final Token getPrev() {
    return prev;
  }
}
