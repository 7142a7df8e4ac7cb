/*
 * Checked exception carrying only a caller-supplied error message.
 */
package com.miui.euicc.core.common.apdu.exceptions;

public class SendApduException extends Exception {
    public SendApduException(String errMsg) {
        super(errMsg);
    }
}
