/*
 * A checked exception that carries a public, final integer error code alongside its message and an
 * optional cause.
 */
package com.miui.euicc.profileassistant.common.restore;

public class RestoreApduException extends Exception {
    public final int mErrorCode;

    public RestoreApduException(int errorCode, String message) {
        super(message);
        this.mErrorCode = errorCode;
    }

    public RestoreApduException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.mErrorCode = errorCode;
    }
}
