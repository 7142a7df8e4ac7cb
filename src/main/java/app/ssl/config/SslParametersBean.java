package app.ssl.config;

import ch.qos.logback.core.spi.ContextAwareBase;

/**
 * Holds the parameters of an SSL configuration.
 */
public abstract class SslParametersBean extends ContextAwareBase {
}
