/*
 * Kotlin Function type whose invoke takes two arguments and returns Object.
 */
package euicc.function;

import kotlin.Function;

public interface Function2 extends Function {

  Object invoke(Object obj, Object obj2);
}
