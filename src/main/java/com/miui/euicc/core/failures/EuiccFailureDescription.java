/*
 * Failure description that adds an int code and a status word to the message.
 */
package com.miui.euicc.core.failures;

public interface EuiccFailureDescription extends Failure.Description {
    int getCode();

    @Override
    String getMessage();

    int getStatusWord();
}
