package app.ixroria;

import ch.qos.logback.classic.b_2;

/**
 * Interface with a single getter, so any holder can stand wherever the context is read.
 */
public interface ContextHolder {
    b_2 getContext();
}
