/*
 * Carries a FailureImpl through exception handling so a caller can read which failure stopped a
 * job, optionally alongside the underlying cause.
 */
package com.miui.euicc.core.internal.job;

import com.miui.euicc.core.internal.failures.FailureImpl;

public final class JobException extends Exception {
    private final FailureImpl failure;

    public JobException(FailureImpl failure) {
        // Delegates with a null cause, so getCause() returns null for exceptions built this way.
        this(failure, null);
    }

    public JobException(FailureImpl failure, Throwable cause) {
        super(cause);
        this.failure = failure;
    }

    public FailureImpl getFailure() {
        return failure;
    }
}
