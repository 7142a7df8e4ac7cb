package app.ssl.config;

import app.registry.NestedComponentRegistry;

/**
 * Registers the default nested component types of the SSL configuration.
 */
public abstract class SslRulesRegistrar {

  /**
   * Each entry maps a parent type and property name to the class created for that nested property.
   */
  public static void registerRules(NestedComponentRegistry rs) {

    rs.add(SslConfigurable.class /*Parent Type*/,
        "ssl" /*Property Name */,
        SslConfiguration.class /*Nested Component */);

    // Register parameters.
    rs.add(SslConfiguration.class,"parameters", SslParametersBean.class);

    // Register ssl factories.
    rs.add(SslConfiguration.class,"keyStore", KeyStoreFactoryBean.class);
    // Key store and trust store share one bean class and differ only by property name.
    rs.add(SslConfiguration.class,"trustStore", KeyStoreFactoryBean.class);
    rs.add(SslConfiguration.class,"keyManagerFactory", KeyManagerFactoryFactoryBean.class);
    rs.add(SslConfiguration.class,"trustManagerFactory", TrustManagerFactoryFactoryBean.class);
    rs.add(SslConfiguration.class,"secureRandom", SecureRandomFactoryBean.class);

  }
}
