/*
 * Immutable value for a slot's configured addresses: a default SM-DP+ address, a root SM-DS
 * address and an optional allowed CI key identifier.
 */
package com.miui.euicc.core;

import com.miui.euicc.core.model.SubjectKeyIdentifier;

import java.io.Serializable;

public final class EuiccConfiguredAddressesResponse implements Serializable {
    private final SubjectKeyIdentifier allowedCiPKId;
    private final String defaultSmdpAddress;
    private final String rootSmdsAddress;

    /**
     * Leaves allowedCiPKId null, so getAllowedCiPKId returns null for responses built this way.
     */
    public EuiccConfiguredAddressesResponse(String defaultSmdpAddress, String rootSmdsAddress) {
        this.defaultSmdpAddress = defaultSmdpAddress;
        this.rootSmdsAddress = rootSmdsAddress;
        this.allowedCiPKId = null;
    }

    public EuiccConfiguredAddressesResponse(String defaultSmdpAddress, String rootSmdsAddress, SubjectKeyIdentifier allowedCiPKId) {
        this.defaultSmdpAddress = defaultSmdpAddress;
        this.rootSmdsAddress = rootSmdsAddress;
        this.allowedCiPKId = allowedCiPKId;
    }

    public SubjectKeyIdentifier getAllowedCiPKId() {
        return this.allowedCiPKId;
    }

    public String getDefaultSmdpAddress() {
        return this.defaultSmdpAddress;
    }

    public String getRootSmdsAddress() {
        return this.rootSmdsAddress;
    }

    @Override
    public String toString() {
        // String.format prints any null field, such as a missing allowedCiPKId, as the text
        // "null".
        return String.format("Default SMDP+ address: %s, Root SMDS address %s,AllowedCiPKId: %s", defaultSmdpAddress, rootSmdsAddress, allowedCiPKId);
    }
}
