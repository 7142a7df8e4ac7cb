/*
 * Checked exception carrying only a caller-supplied message.
 */
package com.miui.euicc.core.common.apdu.exceptions;

public class OpenChannelException extends Exception {
    public OpenChannelException(String message) {
        super(message);
    }
}
