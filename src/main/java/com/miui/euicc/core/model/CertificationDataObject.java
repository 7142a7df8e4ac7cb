/*
 * Value object pairing a platform label with a discovery base URL, exposed only through getters.
 * equals and hashCode cover both fields and accept nulls, so two objects built from equal strings
 * are interchangeable as map keys.
 */
package com.miui.euicc.core.model;

public class CertificationDataObject {
    private String discoveryBaseUrl;
    private String platformLabel;

    public CertificationDataObject(String platformLabel, String discoveryBaseUrl) {
        this.platformLabel = platformLabel;
        this.discoveryBaseUrl = discoveryBaseUrl;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        CertificationDataObject certificationDataObject = (CertificationDataObject) obj;
        String str = this.platformLabel;
        // Two null labels count as equal; one null and one non-null do not.
        if (str != null ? !str.equals(certificationDataObject.platformLabel) : certificationDataObject.platformLabel != null) {
            return false;
        }
        return this.discoveryBaseUrl != null ? this.discoveryBaseUrl.equals(certificationDataObject.discoveryBaseUrl) : certificationDataObject.discoveryBaseUrl == null;
    }

    public String getDiscoveryBaseUrl() {
        return this.discoveryBaseUrl;
    }

    public String getPlatformLabel() {
        return this.platformLabel;
    }

    public int hashCode() {
        String str = this.platformLabel;
        // Example: result is 31 * hash(label) + hash(url), with a null field counting as 0, so two
        // null fields give 0.
        int hashCode = (str != null ? str.hashCode() : 0) * 31;
        String str2 = this.discoveryBaseUrl;
        return hashCode + (str2 != null ? str2.hashCode() : 0);
    }

    public String toString() {
        return "CertificationDataObject{platformLabel='" + this.platformLabel + '\'' + ", discoveryBaseUrl='" + this.discoveryBaseUrl + '}';
    }
}
