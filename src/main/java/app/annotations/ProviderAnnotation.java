/*
 * Runtime-retained annotation holding one required class value, with no default.
 */
package app.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ProviderAnnotation {
    Class value();
}
