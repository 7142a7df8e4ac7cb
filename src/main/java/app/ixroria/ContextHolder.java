/*
 * Abstraction that gives access to a single Logback LoggerContext.
 */
package app.ixroria;

import ch.qos.logback.classic.LoggerContext;

public interface ContextHolder {
    LoggerContext getContext();
}
