package euicc.function;

import lambda.FunctionMarker;

/**
 * Declares no invoke method here; it only extends FunctionMarker.
 */
public interface Function7 extends FunctionMarker {

}
