/*
 * Response to initiate-authentication, mapped from JSON by name into a transaction id and several
 * byte arrays. The arrays hold the server-signed data, its signature, the CI key id to use, the
 * server certificate, further chain certificates and a certificate revocation list. Each getter
 * exposes one constructor argument under the same JSON name, so reading and writing use one
 * spelling.
 */
package com.miui.euicc.core.internal.protocol.phase.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.miui.euicc.core.internal.protocol.models.HttpResponse;
import com.miui.euicc.core.internal.protocol.models.ResponseHeader;

public class InitiateAuthResponse extends HttpResponse {

    private final String transactionId;
    private final byte[] serverSigned1;
    private final byte[] serverSignature1;
    private final byte[] euiccCiPkidToBeUsed;
    private final byte[] serverCertificate;
    private final byte[] otherCertificatesChain;
    private final byte[] crllist;

    /**
     * Several JSON names differ from the Java names: euiccCiPKIdToBeUsed fills
     * euiccCiPkidToBeUsed, otherCertsInChain fills otherCertificatesChain, and crlList fills
     * crllist. Under Jackson's default settings, a field missing from the JSON arrives as null.
     */
    public InitiateAuthResponse(@JsonProperty("header") ResponseHeader header,
                                @JsonProperty("transactionId") String transactionId,
                                @JsonProperty("serverSigned1") byte[] serverSigned1,
                                @JsonProperty("serverSignature1") byte[] serverSignature1,
                                @JsonProperty("euiccCiPKIdToBeUsed") byte[] euiccCiPkidToBeUsed,
                                @JsonProperty("serverCertificate") byte[] serverCertificate,
                                @JsonProperty("otherCertsInChain") byte[] otherCertificatesChain,
                                @JsonProperty("crlList") byte[] crllist
    ) {
        super(header);
        this.transactionId = transactionId;
        this.serverSigned1 = serverSigned1;
        this.serverSignature1 = serverSignature1;
        this.euiccCiPkidToBeUsed = euiccCiPkidToBeUsed;
        this.serverCertificate = serverCertificate;
        this.otherCertificatesChain = otherCertificatesChain;
        this.crllist = crllist;
    }

    /**
     * The annotation sets the JSON name to crlList. Without it, Jackson would derive a different
     * property name from getCRLList.
     */
    @JsonProperty("crlList")
    public byte[] getCRLList() {
        return crllist;
    }

    @JsonProperty("euiccCiPKIdToBeUsed")
    public byte[] getEuiccCiPkidToBeUsed() {
        return euiccCiPkidToBeUsed;
    }

    @JsonProperty("otherCertsInChain")
    public byte[] getOtherCertificatesChain() {
        return otherCertificatesChain;
    }

    @JsonProperty("serverCertificate")
    public byte[] getServerCertificate() {
        return serverCertificate;
    }

    @JsonProperty("serverSignature1")
    public byte[] getServerSignature1() {
        return serverSignature1;
    }

    @JsonProperty("serverSigned1")
    public byte[] getServerSigned1() {
        return serverSigned1;
    }

    @JsonProperty("transactionId")
    public String getTransactionId() {
        return transactionId;
    }
}
