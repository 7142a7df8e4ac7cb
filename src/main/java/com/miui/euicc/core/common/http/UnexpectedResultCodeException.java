/*
 * Checked exception carrying an int result code read back with getCode; it sets no message.
 */
package com.miui.euicc.core.common.http;

public class UnexpectedResultCodeException extends Exception {
    private final int code;

    public UnexpectedResultCodeException(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }
}
