package euicc.function;

import lambda.FunctionMarker;

/**
 * Declares no invoke method here; it only extends FunctionMarker.
 */
public interface Function6 extends FunctionMarker {

}
