package com.miui.euicc.core.internal.failures;

import com.miui.euicc.core.failures.EuiccFailureDescription;

/**
 * A failure reported by the eUICC: the status word of its answer, a message and the error code
 * of the ES10 response (-1 when there is none).
 */
public class EuiccFailureDescriptionImpl implements EuiccFailureDescription {
    private final int statusWord;
    private final String message;
    private final int code;

    public EuiccFailureDescriptionImpl(int statusWord, String message, int code) {
        this.statusWord = statusWord;
        this.message = message;
        this.code = code;
    }

    @Override
    public int getCode() {
        return this.code;
    }

    @Override
    public String getMessage() {
        return this.message;
    }

    @Override
    public int getStatusWord() {
        return this.statusWord;
    }
}
