/*
 * Static integer helpers: clamping to a range and narrowing a long to int by saturating instead of
 * wrapping.
 */
package app.math;

import com.google.common.base.Preconditions;

public abstract class MathUtils {
   public static int clamp(int value, int min, int max) {
      // Guava throws IllegalArgumentException when min > max; clamp(15, 0, 10) gives 10.
      Preconditions.checkArgument(min <= max, "min (%s) must be less than or equal to max (%s)", min, max);
      return Math.min(Math.max(value, min), max);
   }

   public static int saturatedToInt(long value) {
      // 3000000000L gives Integer.MAX_VALUE instead of a wrapped negative number.
      if (value > 2147483647L) {
         return Integer.MAX_VALUE;
      } else {
         return value < -2147483648L ? Integer.MIN_VALUE : (int)value;
      }
   }
}
