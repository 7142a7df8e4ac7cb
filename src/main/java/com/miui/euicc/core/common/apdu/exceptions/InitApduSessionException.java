/*
 * Checked exception carrying only a caller-supplied message.
 */
package com.miui.euicc.core.common.apdu.exceptions;

public class InitApduSessionException extends Exception {
    public InitApduSessionException(String message) {
        super(message);
    }
}
