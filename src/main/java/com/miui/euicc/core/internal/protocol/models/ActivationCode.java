package com.miui.euicc.core.internal.protocol.models;

import com.miui.euicc.core.model.SubjectKeyIdentifier;

import util.HexUtil;

/**
 * Splits an activation code on '$' and returns its fields by position. Only the first two fields
 * are required; getters for later fields return "" or null when those fields are absent.
 */
public class ActivationCode {
    private static final char DELIMITER = '$';
    private static final String DELIMITER_REGEX = "\\$";
    private static final int INDEX_CI_PUBLIC_KEY = 5;
    private static final int INDEX_CONFIRMATION_CODE = 4;
    private static final int INDEX_FORMAT = 0;
    private static final int INDEX_SMDP_ADDRESS = 1;
    private static final int INDEX_SMDP_ID = 3;
    private static final int INDEX_TOKEN = 2;
    private final String[] elements;

    public ActivationCode(String code) {
        // String.split drops trailing empty fields, so "1$A$$" gives two elements and passes,
        // while "1" or "" gives one and is rejected. A null code throws NullPointerException.
        this.elements = code.split(DELIMITER_REGEX);
        if (this.elements.length < 2) {
            throw new IllegalArgumentException("Invalid Activation Code format");
        }
    }

    public String getSmdpAddress() {
        return this.elements[1];
    }

    public boolean isConfirmationRequired() {
        // True only when a fifth field exists and is exactly "1": "1$A$T$I$1" gives true, while
        // "1$A$T$I$0" and "1$A" give false.
        return this.elements.length > 4 && "1".equals(this.elements[INDEX_CONFIRMATION_CODE]);
    }

    @Override
    public String toString() {
        // Rejoining with '$' rebuilds the input except for trailing empty fields that split
        // removed.
        StringBuilder buff = new StringBuilder(this.elements[0]);
        for (int i = 1; i < this.elements.length; i++) {
            buff.append('$');
            buff.append(this.elements[i]);
        }
        return buff.toString();
    }

    public int getFormat() {
        // Throws NumberFormatException when the first field is not a decimal integer, such as the
        // empty first field of "$A".
        return Integer.parseInt(this.elements[0]);
    }

    public String getToken() {
        return this.elements.length > INDEX_TOKEN ? this.elements[INDEX_TOKEN] : "";
    }

    public SubjectKeyIdentifier getCiPublicKey() {
        if (this.elements.length <= INDEX_CI_PUBLIC_KEY) {
            return null;
        }

        return new SubjectKeyIdentifier(HexUtil.hexToBytes(this.elements[INDEX_CI_PUBLIC_KEY]));
    }

    public String getSmdpId() {
        return this.elements.length > INDEX_SMDP_ID ? this.elements[INDEX_SMDP_ID] : null;
    }
}
