package euicc.function;

import kotlin.Function;

/**
 * Declares no invoke method here; it only extends Function.
 */
public interface Function11 extends Function {

}
