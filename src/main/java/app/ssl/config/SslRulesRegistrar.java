/*
 * Tells logback's configuration parser which concrete class to create for each SSL-related nested
 * element, keyed by parent type and property name. An ssl element under any SSLComponent becomes
 * an SSLConfiguration, and that configuration's own child elements then map to the parameter and
 * factory beans.
 */
package app.ssl.config;

import ch.qos.logback.core.joran.spi.DefaultNestedComponentRegistry;
import ch.qos.logback.core.net.ssl.KeyManagerFactoryFactoryBean;
import ch.qos.logback.core.net.ssl.KeyStoreFactoryBean;
import ch.qos.logback.core.net.ssl.SSLComponent;
import ch.qos.logback.core.net.ssl.SSLConfiguration;
import ch.qos.logback.core.net.ssl.SSLParametersConfiguration;
import ch.qos.logback.core.net.ssl.SecureRandomFactoryBean;
import ch.qos.logback.core.net.ssl.TrustManagerFactoryFactoryBean;

/**
 * Registers the default nested component types of the SSL configuration.
 */
public abstract class SslRulesRegistrar {

  public static void registerRules(DefaultNestedComponentRegistry rs) {

    rs.add(SSLComponent.class /*Parent Type*/,
        "ssl" /*Property Name */,
        SSLConfiguration.class /*Nested Component */);

    // Register parameters.
    rs.add(SSLConfiguration.class,"parameters", SSLParametersConfiguration.class);

    // Register ssl factories.
    rs.add(SSLConfiguration.class,"keyStore", KeyStoreFactoryBean.class);
    // Key store and trust store share one bean type; only the property name tells them apart.
    rs.add(SSLConfiguration.class,"trustStore", KeyStoreFactoryBean.class);
    rs.add(SSLConfiguration.class,"keyManagerFactory", KeyManagerFactoryFactoryBean.class);
    rs.add(SSLConfiguration.class,"trustManagerFactory", TrustManagerFactoryFactoryBean.class);
    rs.add(SSLConfiguration.class,"secureRandom", SecureRandomFactoryBean.class);

  }
}
