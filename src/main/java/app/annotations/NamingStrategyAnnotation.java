/*
 * Runtime-retained annotation holding one class, defaulting to Jackson's base
 * PropertyNamingStrategy class.
 */
package app.annotations;

import com.fasterxml.jackson.databind.PropertyNamingStrategy;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface NamingStrategyAnnotation {

    Class value() default PropertyNamingStrategy.class;
}
