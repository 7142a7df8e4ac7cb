/*
 * Immutable holder for a server failure's details: every field is final and set once in the
 * constructor, and the class adds nothing but getters. It is Serializable through
 * Failure.Description, and its fields are all String or int.
 */
package com.miui.euicc.core.internal.failures;

import com.miui.euicc.core.failures.ServerFailureDescription;

public class ServerFailureDescriptionImpl implements ServerFailureDescription {
    private final String executionStatus;
    private final int httpResultCode;
    private final String message;
    private final String reasonCode;
    private final String subjectCode;
    private final String subjectId;

    /**
     * Argument order is httpResultCode, executionStatus, reasonCode, subjectCode, subjectId,
     * message; the five Strings share a type, so swapping two still compiles. No argument is
     * checked, so a null passed in comes back unchanged from its getter.
     */
    public ServerFailureDescriptionImpl(int httpResultCode, String executionStatus, String reasonCode, String subjectCode, String subjectId, String message) {
        this.httpResultCode = httpResultCode;
        this.executionStatus = executionStatus;
        this.reasonCode = reasonCode;
        this.subjectCode = subjectCode;
        this.subjectId = subjectId;
        this.message = message;
    }

    @Override
    public String getExecutionStatus() {
        return this.executionStatus;
    }

    @Override
    public int getHttpResultCode() {
        return this.httpResultCode;
    }

    @Override
    public String getMessage() {
        return this.message;
    }

    @Override
    public String getReasonCode() {
        return this.reasonCode;
    }

    @Override
    public String getSubjectCode() {
        return this.subjectCode;
    }

    @Override
    public String getSubjectId() {
        return this.subjectId;
    }
}
