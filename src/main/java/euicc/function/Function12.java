package euicc.function;

import lambda.FunctionMarker;

/**
 * Declares no invoke method here; it only extends FunctionMarker.
 */
public interface Function12 extends FunctionMarker {

}
