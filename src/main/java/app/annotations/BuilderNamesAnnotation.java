/*
 * Runtime-retained annotation naming a builder's build method and its setter prefix, defaulting to
 * "build" and "with"; the nested BuilderMethodNames copies both values into final fields.
 */
package app.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface BuilderNamesAnnotation {
    String buildMethodName() default "build";
    String withPrefix() default "with";

    class BuilderMethodNames {
        public final String buildMethod;
        public final String withMethodPrefix;


        public BuilderMethodNames(BuilderNamesAnnotation annotation) {
            this.buildMethod = annotation.buildMethodName();
            this.withMethodPrefix = annotation.withPrefix();
        }
    }

}
