package app.util.math;

/**
 * Precondition checks for math operations.
 */
abstract class MathPreconditions {

  /** Throws if an operation on {@code a} and {@code b} overflowed. */
  static void checkNoOverflow(boolean condition, String methodName, int a, int b) {
    // The message names the operation and both operands so the overflow can be traced.
    if (!condition) {
      throw new ArithmeticException("overflow: " + methodName + "(" + a + ", " + b + ")");
    }
  }

  /**
   * Checks that {@code x} is positive.
   *
   * @throws IllegalArgumentException if {@code x} is not greater than zero.
   */
  static int checkPositive(String role, int x) {
    // Zero counts as invalid along with negatives.
    if (x <= 0) {
        throw new IllegalArgumentException(role + " (" + x + ") must be > 0");
    }
    // Returns the value so a check can wrap an argument inline.
    return x;
    }

  /** Throws if rounding was necessary although the mode was UNNECESSARY. */
  static void checkRoundingUnnecessary(boolean condition) {
    if (!condition) {
      throw new ArithmeticException("mode was UNNECESSARY, but rounding was necessary");
    }
  }

}
