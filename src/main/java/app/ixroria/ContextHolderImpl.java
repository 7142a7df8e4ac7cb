/*
 * Holds the Logback LoggerContext given at construction; getContext delegates to getStoredContext,
 * which returns that reference as given, with no null check.
 */
package app.ixroria;

import ch.qos.logback.classic.LoggerContext;

public class ContextHolderImpl implements ContextHolder {
    private LoggerContext context;

    public ContextHolderImpl(LoggerContext context) {
        this.context = context;
    }

    @Override
    public LoggerContext getContext() {
        return getStoredContext();
    }

    public LoggerContext getStoredContext() {
        return context;
    }
}
