package codec.aztec;

import java.util.Deque;
import java.util.LinkedList;

import com.google.zxing.common.BitArray;

/**
 * State represents all information about a sequence necessary to generate the current output.
 */
final class State {

  /**
   * Upper mode with no bytes in a binary shift and no bits written.
   */
  static final State START = new State(Token.ROOT, 0, 0, 0);

  private final Token prev;

  /**
   * Current mode
   */
  private final int mode;

  /**
   * Binary shift length
   */
  private final int binaryShiftLength;

  /**
   * Number of bits
   */
  private final int bits;

  private State(Token prev, int mode, int binaryBytes, int bits) {
    this.prev = prev;
    this.mode = mode;
    this.binaryShiftLength = binaryBytes;
    this.bits = bits;
  }

  /**
   * Header bits for a binary shift of this length: 1 to 31 bytes cost 10, 32 to 62 cost 20, and
   * more than 62 cost 21.
   */
  private static int binaryShiftCost(State state) {
    if (state.binaryShiftLength > 62)
      return 21;

    if (state.binaryShiftLength > 31)
      return 20;

    if (state.binaryShiftLength > 0)
      return 10;

    return 0;
  }

  // Create a new state representing this state with one more byte
  // added to the binary shift.
  State advance(int index) {
    Token newPrev = this.prev;
    int fromBits = this.bits;
    int fromMode = this.mode;

    // A binary shift is not opened from punct or digit mode, so the state latches to upper first.
    // From digit, 262158 = (4 << 16) | 14, which is 4 bits with value 14.
    if (fromMode == 4 || fromMode == 2) {
      final int v = HighLevelEncoder.transitionCosts[fromMode][0];
      fromBits += v >> 16;
      newPrev = newPrev.addSimple(v&0xFFFF, v>>16);
      fromMode = 0;
    }

    // Cost of the new byte: 8 bits, plus the header growth when the length crosses 0, 31 or 62.
    // This matches binaryShiftCost: +10, +10, +1.
    int newSize = binaryShiftLength;
    switch (newSize) {
      case 0:
      case 31 : newSize = 18; break;
      case 62 : newSize = 9;  break;
      default: newSize = 8;
    }

    State newState = new State(newPrev, fromMode, binaryShiftLength + 1, fromBits + newSize);

    // A shift is capped at 2078 bytes, and reaching the cap closes it after this byte.
    if (newState.binaryShiftLength == 2078)
      newState = newState.endBinaryShift(index + 1);

    return newState;
  }

  // Create a new state representing ending the current binary shift.
  State endBinaryShift(int index) {
    if (binaryShiftLength == 0)
      return this;

    // The shift covers the bytes just before index. For example, index 10 with length 3 covers
    // offsets 7 to 9.
    Token newPrev = prev.addBinary(index - binaryShiftLength, (int) binaryShiftLength);

    return new State(newPrev, mode, 0, bits);
  }

  int getBinaryShiftLength() {
    return binaryShiftLength;
  }

  int getBits() {
    return bits;
  }

  int getMode() {
    return mode;
  }

  /**
   * True when this state can reach other's mode and shift length using no more bits than other has
   * used. Equal states dominate each other.
   */
  boolean dominates(State other) {
    int cost = HighLevelEncoder.transitionCosts[this.mode][other.mode] >> 16;

    if (this.binaryShiftLength < other.binaryShiftLength)
      cost += binaryShiftCost(other) - binaryShiftCost(this);
    else if (this.binaryShiftLength > other.binaryShiftLength && (other.binaryShiftLength > 0))
      cost += 10;

    // Add in the difference of bits used so far
    cost += this.bits - other.bits;

    return cost <= 0;
  }

  State latchTo(int toMode, int code) {
    int fromBits = this.bits;
    Token newPrev = this.prev;

    // Insert switch directly
    if (toMode != this.mode) {
      int v = HighLevelEncoder.transitionCosts[this.mode][toMode];

      fromBits += v >> 16;
      newPrev = newPrev.addSimple(v&0xFFFF, v>>16);
    }

    // Codes are 4 bits wide in digit mode and 5 bits otherwise. The result always has no open
    // binary shift, so callers end one first.
    final int s = toMode == 2 ? 4 : 5;
    newPrev = newPrev.addSimple(code, s);

    return new State(newPrev, toMode, 0, fromBits + s);
  }

  State shiftTo(int toMode, int code) {
    Token newPrev = this.prev;

    // The mode is kept, and only the width of the shift symbol depends on it.
    final int s = this.mode == 2 ? 4 : 5;

    // Insert shift symbol
    newPrev = newPrev.addSimple(HighLevelEncoder.shiftTable[this.mode][toMode], s);

    // Insert the actual character
    newPrev = newPrev.addSimple(code, 5);

    return new State(newPrev, this.mode, 0, this.bits + s + 5);
  }

  BitArray toBitArray(final byte[] text) {
    // Walk the chain backwards and reverse the list of tokens
    Deque<Token> symbols = new LinkedList<>();

    // Closes any trailing binary shift so its bytes are written. The chain runs from newest to
    // oldest, hence addFirst.
    Token token = endBinaryShift(text.length).prev;
    while (token != null) {
      symbols.addFirst(token);
      token = token.getPrev();
    }

    BitArray bitArray = new BitArray();

    for (Token symbol : symbols) {
      symbol.write(bitArray, text);
    }

    return bitArray;
  }

  @Override
  public String toString() {
    return String.format("%s bits=%d bytes=%d", HighLevelEncoder.modeNames[mode], bits, binaryShiftLength);
  }

}
