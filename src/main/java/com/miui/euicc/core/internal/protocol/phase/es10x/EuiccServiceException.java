/*
 * Checked exception that carries a numeric error code, which getMessage appends to the message
 * text.
 */
package com.miui.euicc.core.internal.protocol.phase.es10x;

public class EuiccServiceException extends Exception {
    public final int mErrorCode;

    public EuiccServiceException(final int errorCode, final String message) {
        super(message);
        mErrorCode = errorCode;
    }

    public EuiccServiceException(final int errorCode, final String message, final Throwable cause) {
        super(message, cause);
        mErrorCode = errorCode;
    }

    @Override
    public final String getMessage() {
        // Negative codes print in decimal, e.g. -1 gives "(Error Code=-1)"; all other codes print
        // in hex, e.g. 255 gives "(Error Code=0xff)".
        if (mErrorCode < 0) {
            return super.getMessage() + " (Error Code=" + mErrorCode + ")";
        }

        return super.getMessage() + " (Error Code=0x" + Integer.toHexString(mErrorCode) + ")";
    }
}
