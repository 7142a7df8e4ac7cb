/*
 * Kotlin Function type whose invoke takes one argument and returns Object.
 */
package euicc.function;

import kotlin.Function;

public interface Function1 extends Function {

  Object invoke(Object obj);
}
