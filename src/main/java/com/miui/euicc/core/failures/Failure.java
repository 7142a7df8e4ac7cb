/*
 * A failure is an int origin, an int type and a Serializable description whose only required
 * content is a message.
 */
package com.miui.euicc.core.failures;

import java.io.Serializable;

public interface Failure {

    public static interface Description extends Serializable {
        String getMessage();
    }

    public int getOrigin();

    public int getType();

    public Description getDescription();
}
