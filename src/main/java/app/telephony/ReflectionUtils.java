/*
 * Calls a method by name through reflection, lifting access checks so private methods can be
 * invoked.
 */
package app.telephony;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class ReflectionUtils {

    public static Object invokeMethod(Object instance, Class clazz, String methodName,
                                      Class[] methodParameters, Object... methodArgs)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // Only methods declared directly on the instance's runtime class are found, not inherited
        // ones.
        Method method = instance.getClass().getDeclaredMethod(methodName, methodParameters);
        method.setAccessible(true);
        return method.invoke(instance, methodArgs);
    }
}
