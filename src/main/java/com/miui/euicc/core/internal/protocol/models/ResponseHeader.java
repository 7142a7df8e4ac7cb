/*
 * Models a server response header as three nested JSON levels: functionExecutionStatus, then its
 * status string and statusCodeData, then the four text fields of StatusCodeData. Each level has a
 * Jackson creator and annotated getters keyed by ModelConstants, so parsing and writing use the
 * same keys. Jackson treats every field as optional and leaves a missing key null, so callers must
 * check each level before going deeper.
 */
package com.miui.euicc.core.internal.protocol.models;

import static com.miui.euicc.core.internal.protocol.models.ModelConstants.FUNCTION_EXECUTION_STATUS;
import static com.miui.euicc.core.internal.protocol.models.ModelConstants.MESSAGE;
import static com.miui.euicc.core.internal.protocol.models.ModelConstants.REASON_CODE;
import static com.miui.euicc.core.internal.protocol.models.ModelConstants.STATUS;
import static com.miui.euicc.core.internal.protocol.models.ModelConstants.STATUS_CODE_DATA;
import static com.miui.euicc.core.internal.protocol.models.ModelConstants.SUBJECT_CODE;
import static com.miui.euicc.core.internal.protocol.models.ModelConstants.SUBJECT_IDENTIFIER;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class ResponseHeader extends JsonSerializable {
    private final FunctionExecutionStatus executionStatus;

    /**
     * Receives the parsed functionExecutionStatus object, or null when that key is missing.
     */
    @JsonCreator
    public ResponseHeader(
            @JsonProperty(FUNCTION_EXECUTION_STATUS) FunctionExecutionStatus executionStatus) {
        this.executionStatus = executionStatus;
    }

    @JsonProperty(FUNCTION_EXECUTION_STATUS)
    public FunctionExecutionStatus getExecutionStatus() {
        return executionStatus;
    }

    /**
     * Pairs the status text with optional detail data. The status is a free string and is not
     * checked against any fixed set here.
     */
    public static class FunctionExecutionStatus extends JsonSerializable {
        private final String status;
        private final StatusCodeData data;

        @JsonCreator
        public FunctionExecutionStatus(
                @JsonProperty(STATUS) String status,
                @JsonProperty(STATUS_CODE_DATA) StatusCodeData data) {
            this.status = status;
            this.data = data;
        }

        @JsonProperty(STATUS_CODE_DATA)
        public StatusCodeData getData() {
            return data;
        }

        @JsonProperty(STATUS)
        public String getStatus() {
            return status;
        }

        /**
         * All four parts are plain strings kept exactly as received; nothing here parses or
         * validates them.
         */
        public static class StatusCodeData extends JsonSerializable {
            private final String subjectCode;
            private final String reasonCode;
            private final String subjectIdentifier;
            private final String message;

            @JsonCreator
            public StatusCodeData(
                    @JsonProperty(SUBJECT_CODE) String subjectCode,
                    @JsonProperty(REASON_CODE) String reasonCode,
                    @JsonProperty(SUBJECT_IDENTIFIER) String subjectIdentifier,
                    @JsonProperty(MESSAGE) String message) {
                this.subjectCode = subjectCode;
                this.reasonCode = reasonCode;
                this.subjectIdentifier = subjectIdentifier;
                this.message = message;
            }

            /**
             * Each getter key must match the creator's key for the same field, or the JSON written
             * could not be read back by this class.
             */
            @JsonProperty(MESSAGE)
            public String getMessage() {
                return message;
            }

            @JsonProperty(REASON_CODE)
            public String getReasonCode() {
                return reasonCode;
            }

            @JsonProperty(SUBJECT_CODE)
            public String getSubjectCode() {
                return subjectCode;
            }

            @JsonProperty(SUBJECT_IDENTIFIER)
            public String getSubjectIdentifier() {
                return subjectIdentifier;
            }
        }
    }
}
