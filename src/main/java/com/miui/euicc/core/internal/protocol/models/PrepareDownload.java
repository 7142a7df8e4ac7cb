/*
 * JSON model with a transaction ID and five byte-array fields, read through the Jackson creator
 * and written through the annotated getters. Each field's key comes from a ModelConstants constant
 * used on both sides, so a round trip keeps every field.
 */
package com.miui.euicc.core.internal.protocol.models;

import static com.miui.euicc.core.internal.protocol.models.ModelConstants.CERT_FORMAT_TOBE_USED;
import static com.miui.euicc.core.internal.protocol.models.ModelConstants.CURVE_TOBE_USED;
import static com.miui.euicc.core.internal.protocol.models.ModelConstants.DP_SIGNED_1;
import static com.miui.euicc.core.internal.protocol.models.ModelConstants.SMDP_CERTIFICATE;
import static com.miui.euicc.core.internal.protocol.models.ModelConstants.SMDP_SIGNATURE_1;
import static com.miui.euicc.core.internal.protocol.models.ModelConstants.TRANSACTION_ID;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class PrepareDownload extends JsonSerializable {
    private final String transactionId;
    private final byte[] dpSigned1;
    private final byte[] smdpSignature1;
    private final byte[] certFormatTobeUsed;
    private final byte[] curveTobeUsed;
    private final byte[] smdpCertificate;

    /**
     * Jackson maps each key to the parameter marked with the same constant. An absent key arrives
     * as null, since no defaults are applied here.
     */
    @JsonCreator
    public PrepareDownload(
            @JsonProperty(TRANSACTION_ID) String transactionId,
            @JsonProperty(DP_SIGNED_1) byte[] dpSigned1,
            @JsonProperty(SMDP_SIGNATURE_1) byte[] smdpSignature1,
            @JsonProperty(CERT_FORMAT_TOBE_USED) byte[] certFormatTobeUsed,
            @JsonProperty(CURVE_TOBE_USED) byte[] curveTobeUsed,
            @JsonProperty(SMDP_CERTIFICATE) byte[] smdpCertificate) {
        this.transactionId = transactionId;
        this.dpSigned1 = dpSigned1;
        this.smdpSignature1 = smdpSignature1;
        this.certFormatTobeUsed = certFormatTobeUsed;
        this.curveTobeUsed = curveTobeUsed;
        this.smdpCertificate = smdpCertificate;
    }

    /**
     * Jackson writes a byte[] as a Base64 string by default and reads it back the same way. The
     * arrays are returned without copying.
     */
    @JsonProperty(CERT_FORMAT_TOBE_USED)
    public byte[] getCertFormatTobeUsed() {
        return certFormatTobeUsed;
    }

    @JsonProperty(CURVE_TOBE_USED)
    public byte[] getCurveTobeUsed() {
        return curveTobeUsed;
    }

    @JsonProperty(DP_SIGNED_1)
    public byte[] getDpSigned1() {
        return dpSigned1;
    }

    @JsonProperty(SMDP_CERTIFICATE)
    public byte[] getSmdpCertificate() {
        return smdpCertificate;
    }

    @JsonProperty(SMDP_SIGNATURE_1)
    public byte[] getSmdpSignature1() {
        return smdpSignature1;
    }

    @JsonProperty(TRANSACTION_ID)
    public String getTransactionId() {
        return transactionId;
    }
}
