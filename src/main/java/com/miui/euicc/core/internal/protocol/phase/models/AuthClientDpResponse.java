/*
 * Jackson model for an authenticate-client response that carries profile metadata plus the SM-DP
 * signed data, signature and certificate as byte arrays. AuthClientResponseDeserializer picks this
 * type when the JSON has a profileMetadata field. The @JsonCreator constructor then maps each JSON
 * name to its field.
 */
package com.miui.euicc.core.internal.protocol.phase.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.miui.euicc.core.internal.protocol.models.ResponseHeader;

public class AuthClientDpResponse extends AuthClientResponse {
    private final byte[] profileMetaData;
    private final byte[] smdpSigned2;
    private final byte[] smdpSignature2;
    private final byte[] smdpCertificate;

    /**
     * The JSON name is profileMetadata with a lowercase d, while the Java field is
     * profileMetaData. The annotations on the constructor and getter keep both reading and writing
     * on the JSON spelling.
     */
    @JsonCreator
    public AuthClientDpResponse(@JsonProperty("header") ResponseHeader header,
                                @JsonProperty("transactionId") String transactionId,
                                @JsonProperty("profileMetadata") byte[] profileMetaData,
                                @JsonProperty("smdpSigned2") byte[] smdpSigned2,
                                @JsonProperty("smdpSignature2") byte[] smdpSignature2,
                                @JsonProperty("smdpCertificate") byte[] smdpCertificate) {
        super(header, transactionId);
        this.profileMetaData = profileMetaData;
        this.smdpSigned2 = smdpSigned2;
        this.smdpSignature2 = smdpSignature2;
        this.smdpCertificate = smdpCertificate;
    }

    @JsonProperty("profileMetadata")
    public byte[] getProfileMetaData() {
        return profileMetaData;
    }

    @JsonProperty("smdpCertificate")
    public byte[] getSmdpCertificate() {
        return smdpCertificate;
    }

    @JsonProperty("smdpSignature2")
    public byte[] getSmdpSignature2() {
        return smdpSignature2;
    }

    @JsonProperty("smdpSigned2")
    public byte[] getSmdpSigned2() {
        return smdpSigned2;
    }

    /**
     * Always true, which is how callers tell this branch apart from the event-entry and error
     * responses.
     */
    @Override
    public boolean isSmDpResponse() {
        return true;
    }
}
