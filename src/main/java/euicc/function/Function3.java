package euicc.function;

import lambda.FunctionMarker;

public interface Function3 extends FunctionMarker {

  /**
   * Takes three untyped arguments and returns an untyped result.
   */
  Object invoke(Object obj, Object obj2, Object obj3);
}
