/*
 * Fallback response type that AuthClientResponseDeserializer builds when no known marker field is
 * present. It keeps only the header and transaction id, and reports isError true and
 * isSmDpResponse false.
 */
package com.miui.euicc.core.internal.protocol.phase.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.miui.euicc.core.internal.protocol.models.ResponseHeader;

public class AuthClientErrorResponse extends AuthClientResponse {
    protected AuthClientErrorResponse(@JsonProperty("header") ResponseHeader header,
                                      @JsonProperty("transactionId") String transactionId) {
        super(header, transactionId);
    }

    @Override
    public boolean isError() {
        return true;
    }


    @Override
    public boolean isSmDpResponse() {
        return false;
    }
}
