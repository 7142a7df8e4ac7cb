/*
 * Kotlin Function type whose invoke takes no arguments and returns Object.
 */
package euicc.function;

import kotlin.Function;

public interface Function0 extends Function {

  Object invoke();
}
