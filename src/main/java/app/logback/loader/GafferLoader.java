package app.logback.loader;

import app.status.ErrorStatus;
import app.status.StatusManager;
import ch.qos.logback.classic.b_2;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;

public abstract class GafferLoader {

  private static String ERROR_MESSAGE = "Failed to instantiate ch.qos.logback.classic.gaffer.GafferConfigurator";

  private static void reportError(b_2 context, Object caller, String errMsg, Throwable loadingException) {
    // With no status manager the error is dropped silently.
    StatusManager sm = context.h();
    if (sm == null) {
      return;
    }
    sm.add(new ErrorStatus(errMsg, caller, loadingException));
  }


  @SuppressWarnings("unchecked")
  private static h0.a instantiateGafferConfigurator(b_2 context, Object caller) {
    try {
      // Loaded by name so the configurator is optional at runtime.
      Class<h0.a> gafferConfiguratorClass = (Class<h0.a>) Class.forName("h0.a");
      // Needs a public constructor that takes exactly one b_2.
      Constructor<h0.a> constructor = gafferConfiguratorClass.getConstructor(b_2.class);
      return constructor.newInstance(context);
    } catch (ClassNotFoundException e) {
      reportError(context, caller, ERROR_MESSAGE, e);
    } catch (NoSuchMethodException e) {
      reportError(context, caller, ERROR_MESSAGE, e);
    } catch (InvocationTargetException e) {
      reportError(context, caller, ERROR_MESSAGE, e);
    } catch (InstantiationException e) {
      reportError(context, caller, ERROR_MESSAGE, e);
    } catch (IllegalAccessException e) {
      reportError(context, caller, ERROR_MESSAGE, e);
    }

    // Any reflective failure is reported first and then yields null.
    return null;
  }

  public static void configureWithGaffer(b_2 context, Object caller, URL url) {
    h0.a gafferConfigurator = instantiateGafferConfigurator(context, caller);

    // Null means instantiation failed and was already reported, so configuration is skipped.
    if (gafferConfigurator == null) {
      // errors are reported while instantiating the configurator
      return;
    }

    gafferConfigurator.configure(url);

  }
}
