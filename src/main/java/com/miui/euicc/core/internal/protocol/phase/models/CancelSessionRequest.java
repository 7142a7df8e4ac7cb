/*
 * Request body for cancelling a session. It carries the transaction id and the raw
 * cancelSessionResponse bytes under the JSON names in the annotations. Both values are kept as
 * passed and read back by the getters Jackson uses to serialize.
 */
package com.miui.euicc.core.internal.protocol.phase.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.miui.euicc.core.internal.protocol.models.HttpRequest;
import com.miui.euicc.core.internal.protocol.models.JsonSerializable;

public class CancelSessionRequest extends JsonSerializable implements HttpRequest {
    private final String transactionId;
    /**
     * A null value is stored as is, because nothing here checks it.
     */
    private final byte[] cancelSessionResponse;

    @JsonCreator
    public CancelSessionRequest(@JsonProperty("transactionId") String transactionId,
            @JsonProperty("cancelSessionResponse") byte[] cancelSessionResponse) {
        this.transactionId = transactionId;
        this.cancelSessionResponse = cancelSessionResponse;
    }

    @JsonProperty("cancelSessionResponse")
    public byte[] getCancelSessionResponse() {
        return cancelSessionResponse;
    }

    @JsonProperty("transactionId")
    public String getTransactionId() {
        return transactionId;
    }
}
