package com.miui.euicc.core.internal.failures;

import com.miui.euicc.core.failures.GenericFailureDescription;

/**
 * A failure with a GenericFailureDescription code and a message.
 */
public class GenericFailureDescriptionImpl implements GenericFailureDescription {
    private final int code;
    private final String message;

    public GenericFailureDescriptionImpl(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public int getCode() {
        return this.code;
    }

    @Override
    public String getMessage() {
        return this.message;
    }
}
