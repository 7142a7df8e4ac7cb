/*
 * Shared base for authenticate-client responses that adds a transaction id to the header handled
 * by HttpResponse.
 */
package com.miui.euicc.core.internal.protocol.phase.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.miui.euicc.core.internal.protocol.models.HttpResponse;
import com.miui.euicc.core.internal.protocol.models.ResponseHeader;

public abstract class AuthClientResponse extends HttpResponse {
    private final String transactionId;

    protected AuthClientResponse(@JsonProperty("header") ResponseHeader header,
                                 @JsonProperty("transactionId") String transactionId) {
        super(header);
        this.transactionId = transactionId;
    }

    @JsonProperty("transactionId")
    public String getTransactionId() {
        return transactionId;
    }

    /**
     * Subclasses answer this so callers can branch on the payload kind without instanceof. isError
     * defaults to false, and the error subtype shown here overrides it.
     */
    public abstract boolean isSmDpResponse();

    public boolean isError() {
        return false;
    }
}
