package euicc.function;

import lambda.FunctionMarker;

public interface Function1 extends FunctionMarker {

  /**
   * Takes one untyped argument and returns an untyped result.
   */
  Object invoke(Object obj);
}
