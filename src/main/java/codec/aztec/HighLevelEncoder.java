/*
 * Finds a short bit sequence for a byte string across five Aztec character modes by keeping, after
 * each input position, a set of candidate States that differ in mode, open binary-shift length and
 * bits spent. encode walks the input, and each byte or recognised two-byte pair expands every
 * State into successors through latch, shift and binary-shift edges built by addCharEdges or
 * addPunctEdges. pruneStates then drops any State that another one dominates. The cheapest
 * survivor at the end turns its token chain into the output. State reads the static tables here as
 * well.
 */
package codec.aztec;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;

import com.google.zxing.common.BitArray;

/**
 * This produces nearly optimal encodings of text into the first-level of
 * encoding used by Aztec code.
 *
 * It uses a dynamic algorithm.  For each prefix of the string, it determines
 * a set of encodings that could lead to this prefix.  We repeatedly add a
 * character and generate a new set of optimal encodings until we have read
 * through the entire input.
 *
 *
 */
public final class HighLevelEncoder {

  /**
   * Indexed by mode number; State.toString prints the entry for a state's mode.
   */
  static final String[] modeNames = {"UPPER", "LOWER", "DIGIT", "MIXED", "PUNCT"};

  /**
   * Rows are the current mode and columns the target mode. Each entry packs a bit count in its
   * upper 16 bits and a code in its lower 16, which State splits with >> 16 and & 0xFFFF; for
   * example, 327708 gives 5 bits carrying code 28.
   */
  static final int[][] transitionCosts = {
   {0, 327708, 327710, 327709, 656318},
   {590318, 0, 327710, 327709, 656318},
   {262158, 590300, 0, 590301, 932798},
   {327709, 327708, 656318, 0, 327710},
   {327711, 656380, 656382, 656381, 0}
  };

  /**
   * For each mode, holds the code of every byte value in that mode. A 0 means the byte has no code
   * there, and addCharEdges treats such a byte as not encodable in that mode.
   */
  private static final int[][] charModes = new int[5][256];

  static {
      charModes[0][' '] = 1;
      for (int c = 'A'; c <= 'Z'; c++) {
          charModes[0][c] = c - 'A' + 2;
      }
      charModes[1][' '] = 1;
      for (int c = 'a'; c <= 'z'; c++) {
          charModes[1][c] = c - 'a' + 2;
      }
      charModes[2][' '] = 1;
      for (int c = '0'; c <= '9'; c++) {
          charModes[2][c] = c - '0' + 2;
      }
      // Comma and period get their own codes in digit mode, and addPunctEdges relies on 16 - 4 and
      // 16 - 3 giving these same codes.
      charModes[2][','] = 12;
      charModes[2]['.'] = 13;


      int[] mixedTable = {
          '\0',' ','\1','\2','\3','\4','\5','\6','\7','\b','\t','\n',
          '\13','\f','\r','\33','\34','\35','\36','\37','@','\\','^','_',
          '`','|','~','\177'
      };
      // A character's position in the table is its code; the '\0' at position 0 writes 0, which
      // leaves that byte without a code.
      for (int i = 0; i < mixedTable.length; i++) {
        charModes[3][mixedTable[i]] = i;
      }

      int[] punctTable = {
          '\0', '\r', 0, 0, 0, 0, '!', '\'', '#', '$', '%', '&', '\'', '(', ')',
          '*', '+', ',', '-', '.', '/', ':', ';', '<', '=', '>', '?', '[', ']',
          '{', '}'
      };
      for (int i = 0; i < punctTable.length; i++) {
        // Zero entries are skipped, so the '\0' at position 0 and the zeros at positions 2 to 5
        // leave byte 0 without a code.
        if (punctTable[i] > 0) {
          charModes[4][punctTable[i]] = i;
        }
      }
  }

  /**
   * Holds shift codes from a row mode to a column mode, with -1 for no shift. addCharEdges offers
   * a shift only where the entry is at least 0, and State.shiftTo writes that entry as the shift
   * symbol.
   */
  static final int[][] shiftTable = new int[6][6];

  static {
    for (int[] table : shiftTable) {
      Arrays.fill(table, -1);
    }
    shiftTable[0][4] = 0;
    shiftTable[1][4] = 0;
    shiftTable[1][0] = 28;
    shiftTable[3][4] = 0;
    shiftTable[2][4] = 0;
    shiftTable[2][0] = 15;
  }

  private final byte[] input;


  public HighLevelEncoder(byte[] input) {
    this.input = input;
  }

  // Removes every state that is dominated by another state
  private static Collection pruneStates(Iterable stateMap)
  {
    Collection prunedStateMap = new LinkedList();

    // Each candidate is compared with the survivors so far. It is dropped as soon as one survivor
    // dominates it; otherwise it removes every survivor it dominates and is then added. Because
    // dominates accepts a cost of 0, only the first of two equal states is kept.
    for (State state1 : (Iterable<State>) stateMap) {
      boolean stateDominated = true;

      Iterator i = prunedStateMap.iterator();
      while (i.hasNext() && stateDominated) {
        State state2 = (State) i.next();
        if (state2.dominates(state1)) {
          stateDominated = false;
        } else if (state1.dominates(state2)) {
          // If state1 dominates state2 remove state2 from the map
          i.remove();
        }
      }

      if (stateDominated) {
        prunedStateMap.add(state1);
      }
    }

    return prunedStateMap;
  }

  private void addCharEdges(final State toState, final int index, Collection edges) {
    // The mask gives 0 to 255, so bytes above 127 still index charModes instead of going negative.
    final int toChar = (input[index])&0xFF;

    // This is true when the byte has a code in the state's current mode.
    final boolean isInsideBinaryShift = (charModes[toState.getMode()][toChar] > 0);

    // Built lazily and only once, so an open binary shift is closed only when at least one mode
    // can take the byte.
    State latchState = null;
    // If the byte already has a code in the current mode, a latch is offered only to that same
    // mode or to mode 2, and no shift is offered. Otherwise every mode with a code gets a latch,
    // plus a shift wherever shiftTable has one.
    for (int toMode = 0; toMode <= 4; toMode++) {
      final int cost = charModes[toMode][toChar];

      if (cost > 0) {
        if (latchState == null) {
          latchState = toState.endBinaryShift(index);
        }

        // Force Latch
        if ((!isInsideBinaryShift || toMode == toState.getMode()) || toMode == 2)
          edges.add(latchState.latchTo(toMode, cost));

        // Force Shift
        if (!isInsideBinaryShift && shiftTable[toState.getMode()][toMode] >= 0)
          edges.add(latchState.shiftTo(toMode, cost));
      }
    }

    //  Switch to binary shift
    if (toState.getBinaryShiftLength() > 0 || charModes[toState.getMode()][toChar] == 0) {
      // Taken when a binary shift is already open or the byte has no code in the current mode; it
      // extends the shift by this byte.
      edges.add(toState.advance(index));
    }
  }

  private static void addPunctEdges(final State toState, final int index, final int fromChar, Collection edges) {
    // Closes any open binary shift before the pair is written as symbols.
    final State latchState =  toState.endBinaryShift(index);

    // Latch to Punct
    edges.add(latchState.latchTo(4, fromChar));

    // A shift into punct mode is offered only from another mode.
    if (toState.getMode() != 4)
      edges.add(latchState.shiftTo(4, fromChar));

    // Pair codes 3 and 4 can also be written in digit mode as the period or comma code followed by
    // code 1, the space. For example, pair 3 gives 16 - 3 = 13, which is the code charModes holds
    // for '.'.
    if (fromChar == 3 || fromChar == 4) {
      edges.add(latchState.latchTo(2, 16 - fromChar).latchTo(2, 1));
    }

    //  Switch to binary shift
    if (toState.getBinaryShiftLength() > 0) {
      // Only extends a binary shift that is already open, adding both bytes of the pair.
      edges.add(toState.advance(index).advance(index + 1));
    }
  }

  private Collection advanceOnChar(final Iterable currentStates, final int index) {
    // Every current state adds all of its successors before pruning, so domination is judged
    // across all of them together.
    final LinkedList result = new LinkedList();

    for (State state : (Iterable<State>) currentStates) {
      addCharEdges(state, index, result);
    }

    return pruneStates(result);
  }

  private static Collection advanceOnSequence(final Iterable currentStates, final int index, final int sequenceCount) {
    final LinkedList result = new LinkedList();

    for (State state : (Iterable<State>) currentStates) {
      addPunctEdges(state, index, sequenceCount, result);
    }

    return pruneStates(result);
  }

  public BitArray encode() {
    // Starts from a single state in mode 0 with no bits spent.
    Collection states = Collections.singletonList(State.START);

    for (int index=0; index<input.length; index++) {
      final int pairCode;
      // Past the last byte the look-ahead is 0, which matches no pair.
      final byte nextChar = (index + 1) < input.length ? input[index + 1] : ((byte) 0);

      // Carriage return plus line feed, '. ', ', ' and ': ' get codes 2 to 5 and are consumed in
      // one step. For example, in "a. b" code 3 is found at index 1, and the extra increment below
      // skips the space at index 2.
      switch (input[index]) {
        case '\r' : pairCode = (nextChar == '\n') ? 2 : 0; break;
        case '.' : pairCode = (nextChar == ' ') ? 3 : 0; break;
        case ',' : pairCode = (nextChar == ' ') ? 4 : 0; break;
        case ':' : pairCode = (nextChar == ' ') ? 5 : 0; break;
        default : pairCode = 0;
      }

      if (pairCode > 0) {
        states = advanceOnSequence(states, index, pairCode);
        index++;
      } else {
        states = advanceOnChar(states, index);
      }
    }

    // Picks the surviving state with the fewest bits. Subtracting two non-negative bit counts
    // cannot overflow, so the difference works as a comparison. toBitArray then closes any binary
    // shift still open at the end of the input.
    return ((State) Collections.min(states, new Comparator() {
      @Override
      public int compare(Object a, Object b)
      {
        return compareCost((State) a, (State) b);
      }

      public int compareCost(State o1, State o2) {
        return o1.getBits() - o2.getBits();
      }
    })).toBitArray(input);
  }


}
