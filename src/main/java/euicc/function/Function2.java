package euicc.function;

import lambda.FunctionMarker;

public interface Function2 extends FunctionMarker {

  /**
   * Takes two untyped arguments and returns an untyped result.
   */
  Object invoke(Object obj, Object obj2);
}
