/*
 * Failure description for a server reply: HTTP result code, execution status, reason code, subject
 * code and id, and message. The constants give four execution status strings.
 */
package com.miui.euicc.core.failures;

public interface ServerFailureDescription extends Failure.Description {
    public static final String EXECUTION_STATUS_EXPIRED = "Expired";
    public static final String EXECUTION_STATUS_FAILED = "Failed";
    public static final String EXECUTION_STATUS_SUCCESS = "Executed-Success";
    public static final String EXECUTION_STATUS_SUCCESS_WITH_WARNING = "Executed-WithWarning";

    String getExecutionStatus();

    int getHttpResultCode();

    @Override
    String getMessage();

    String getReasonCode();

    String getSubjectCode();

    String getSubjectId();
}
