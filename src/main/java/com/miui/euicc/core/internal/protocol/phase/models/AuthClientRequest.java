/*
 * Request body for the authenticate-client step. It pairs a transaction id with the raw
 * authenticateServerResponse bytes, and both are serialized under the JSON names in the
 * annotations.
 */
package com.miui.euicc.core.internal.protocol.phase.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.miui.euicc.core.internal.protocol.models.HttpRequest;
import com.miui.euicc.core.internal.protocol.models.JsonSerializable;

public class AuthClientRequest extends JsonSerializable implements HttpRequest {
    private final String transactionId;
    /**
     * Held by reference. Jackson writes a byte array as a Base64 string by default, so callers
     * pass raw bytes rather than encoded text.
     */
    private final byte[] authenticateServerResponse;

    @JsonCreator
    public AuthClientRequest(@JsonProperty("transactionId") String transactionId,
            @JsonProperty("authenticateServerResponse") byte[] authenticateServerResponse) {
        this.transactionId = transactionId;
        this.authenticateServerResponse = authenticateServerResponse;
    }

    @JsonProperty("authenticateServerResponse")
    public byte[] getAuthenticateServerResponse() {
        return authenticateServerResponse;
    }

    @JsonProperty("transactionId")
    public String getTransactionId() {
        return transactionId;
    }
}
