package app.ssl.config;

import ch.qos.logback.core.spi.d_2;

/**
 * Holds the parameters of an SSL configuration.
 */
public abstract class SslParametersBean extends d_2 {
}
