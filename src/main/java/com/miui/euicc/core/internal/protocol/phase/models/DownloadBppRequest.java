/*
 * Request body for the download-bound-profile-package step. It carries the transaction id and the
 * raw prepareDownloadResponse bytes under the annotated JSON names.
 */
package com.miui.euicc.core.internal.protocol.phase.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.miui.euicc.core.internal.protocol.models.HttpRequest;
import com.miui.euicc.core.internal.protocol.models.JsonSerializable;

public class DownloadBppRequest extends JsonSerializable implements HttpRequest {
    private final String transactionId;
    /**
     * The bytes are held by reference and returned as the same array, so any change a caller makes
     * after construction shows up in the serialized body.
     */
    private final byte[] prepareDownloadResponse;

    @JsonCreator
    public DownloadBppRequest(@JsonProperty("transactionId") String transactionId,
            @JsonProperty("prepareDownloadResponse") byte[] prepareDownloadResponse) {
        this.transactionId = transactionId;
        this.prepareDownloadResponse = prepareDownloadResponse;
    }

    @JsonProperty("prepareDownloadResponse")
    public byte[] getPrepareDownloadResponse() {
        return prepareDownloadResponse;
    }

    @JsonProperty("transactionId")
    public String getTransactionId() {
        return transactionId;
    }
}
