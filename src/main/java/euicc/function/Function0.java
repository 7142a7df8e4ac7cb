package euicc.function;

import lambda.FunctionMarker;

public interface Function0 extends FunctionMarker {

  /**
   * Takes no arguments and returns an untyped result.
   */
  Object invoke();
}
