/*
 * Runs a logback configuration from a URL through GafferConfigurator, which is loaded by
 * reflection so the class is looked up only at call time. configureWithGaffer creates the
 * configurator bound to the given LoggerContext and runs it on the URL. If creation fails, the
 * failure is recorded as an ErrorStatus attributed to the caller in the context's status manager,
 * and configuration is skipped.
 */
package app.logback.loader;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.gaffer.GafferConfigurator;
import ch.qos.logback.core.status.ErrorStatus;
import ch.qos.logback.core.status.StatusManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;

public abstract class GafferLoader {

  private static String ERROR_MESSAGE = "Failed to instantiate ch.qos.logback.classic.gaffer.GafferConfigurator";

  /**
   * Drops the error silently when the context has no status manager.
   */
  private static void reportError(LoggerContext context, Object caller, String errMsg, Throwable loadingException) {
    StatusManager sm = context.getStatusManager();
    if (sm == null) {
      return;
    }
    sm.add(new ErrorStatus(errMsg, caller, loadingException));
  }


  @SuppressWarnings("unchecked")
  private static GafferConfigurator instantiateGafferConfigurator(LoggerContext context, Object caller) {
    // Every reflective failure gets the same message, with the exception attached to tell them
    // apart; each catch falls through to return null.
    try {
      Class<GafferConfigurator> gafferConfiguratorClass = (Class<GafferConfigurator>) Class.forName("ch.qos.logback.classic.gaffer.GafferConfigurator");
      // Needs a public constructor that takes exactly one LoggerContext.
      Constructor<GafferConfigurator> constructor = gafferConfiguratorClass.getConstructor(LoggerContext.class);
      // Anything the constructor itself throws arrives wrapped in the InvocationTargetException
      // caught below.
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

    return null;
  }

  public static void configureWithGaffer(LoggerContext context, Object caller, URL url) {
    GafferConfigurator gafferConfigurator = instantiateGafferConfigurator(context, caller);

    if (gafferConfigurator == null) {
      // errors are reported while instantiating the configurator
      return;
    }

    gafferConfigurator.run(url);

  }
}
