/*
 * Response of the download step, holding the transaction id and the boundProfilePackage bytes
 * mapped from the JSON names in the annotations.
 */
package com.miui.euicc.core.internal.protocol.phase.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.miui.euicc.core.internal.protocol.models.HttpResponse;
import com.miui.euicc.core.internal.protocol.models.ResponseHeader;

public class DownloadBppResponse extends HttpResponse {
    private final String transactionId;
    private final byte[] boundProfilePackage;

    public DownloadBppResponse(@JsonProperty("header") ResponseHeader header,
                               @JsonProperty("transactionId") String transactionId,
                               @JsonProperty("boundProfilePackage") byte[] boundProfilePackage) {
        super(header);
        this.transactionId = transactionId;
        this.boundProfilePackage = boundProfilePackage;
    }

    @JsonProperty("boundProfilePackage")
    public byte[] getBoundProfilePackage() {
        return boundProfilePackage;
    }

    @JsonProperty("transactionId")
    public String getTransactionId() {
        return transactionId;
    }
}
