/*
 * Kotlin Function type whose invoke takes three arguments and returns Object.
 */
package euicc.function;

import kotlin.Function;

public interface Function3 extends Function {

  Object invoke(Object obj, Object obj2, Object obj3);
}
