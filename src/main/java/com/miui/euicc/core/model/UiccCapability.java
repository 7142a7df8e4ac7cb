/*
 * Holds nineteen boolean UICC capability flags, each read by a named accessor at a fixed array
 * position. The constructor copies the caller's array to exactly nineteen entries, so the object
 * cannot be changed from outside after it is built. asBooleanArray also returns a copy. Equality
 * and hash code both use the full array contents. toString prints the seventeen flags that have
 * accessors, in index order.
 */
package com.miui.euicc.core.model;

import java.util.Arrays;

public class UiccCapability {
    /**
     * Matches the length the constructor copies to, so valid flag indexes run from 0 to 18.
     */
    private static final int ARRAY_SIZE = 19;
    /**
     * Each INDEX constant is the array slot of one flag. Some accessors read their slot through
     * the constant and others through the same number written directly, so renumbering a constant
     * alone does not move every accessor.
     */
    private static final int INDEX_AKA_CAVE_SUPPORT = 5;
    private static final int INDEX_AKA_MILENAGE_SUPPORT = 4;
    private static final int INDEX_AKA_TUAK128_SUPPORT = 6;
    private static final int INDEX_AKA_TUAK256_SUPPORT = 7;
    private static final int INDEX_CONTACTLESS_SUPPORT = 0;
    private static final int INDEX_CSIM_SUPPORT = 3;
    private static final int INDEX_EAP_CLIENT_SUPPORT = 13;
    private static final int INDEX_GBA_AUTH_ISIM_SUPPORT = 11;
    private static final int INDEX_GBA_AUTH_USIM_SUPPORT = 10;
    private static final int INDEX_ISIM_SUPPORT = 2;
    private static final int INDEX_JAVACARD_SUPPORT = 14;
    private static final int INDEX_MBMS_AUTH_USIM_SUPPORT = 12;
    private static final int INDEX_MULTIPLE_CSIM_SUPPORT = 18;
    private static final int INDEX_MULTIPLE_ISIM_SUPPORT = 17;
    private static final int INDEX_MULTIPLE_USIM_SUPPORT = 16;
    private static final int INDEX_MULTOS_SUPPORT = 15;
    /**
     * Slots 8 and 9 are kept in the array and count in equals and hashCode, but no accessor or
     * toString entry reads them.
     */
    private static final int INDEX_RFU1 = 8;
    private static final int INDEX_RFU2 = 9;
    private static final int INDEX_USIM_SUPPORT = 1;
    /**
     * Set once in the constructor to a private array of length 19 and never reassigned.
     */
    private final boolean[] uiccCapabilities;

    public UiccCapability(boolean[] capabilities) {
        // Arrays.copyOf pads short input with false and cuts long input. For example, a 5-element
        // array leaves slots 5 to 18 false. A null argument throws NullPointerException.
        this.uiccCapabilities = Arrays.copyOf(capabilities, 19);
    }

    public boolean[] asBooleanArray() {
        boolean[] capabilities = this.uiccCapabilities;
        // A fresh copy, so callers may modify the result without affecting this object.
        return Arrays.copyOf(capabilities, capabilities.length);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else {
            if (other != null) {
                // Requires the exact same class, so a subclass instance never equals a base
                // instance.
                if (this.getClass() != other.getClass()) {
                    return false;
                }

                UiccCapability capability = (UiccCapability)other;
                // Compares element by element across all nineteen slots, including the two without
                // accessors.
                if (!Arrays.equals(this.uiccCapabilities, capability.uiccCapabilities)) {
                    return false;
                }

                return true;
            }

            return false;
        }
    }

    public boolean hasAkaCaveSupport() {
        return this.uiccCapabilities[INDEX_AKA_CAVE_SUPPORT];
    }

    public boolean hasAkaMilenageSupport() {
        return this.uiccCapabilities[4];
    }

    public boolean hasAkaTuak128Support() {
        return this.uiccCapabilities[6];
    }

    public boolean hasAkaTuak256Support() {
        return this.uiccCapabilities[7];
    }

    public boolean hasContactlessSupport() {
        return this.uiccCapabilities[0];
    }

    public boolean hasCsimSupport() {
        return this.uiccCapabilities[INDEX_CSIM_SUPPORT];
    }

    public boolean hasEapClientSupport() {
        return this.uiccCapabilities[13];
    }

    public boolean hasGbaAuthenIsimSupport() {
        return this.uiccCapabilities[11];
    }

    public boolean hasGbaAuthenUsimSupport() {
        return this.uiccCapabilities[10];
    }

    public boolean hasIsimSupport() {
        return this.uiccCapabilities[INDEX_ISIM_SUPPORT];
    }

    public boolean hasJavacardSupport() {
        return this.uiccCapabilities[14];
    }

    public boolean hasMbmsAuthenUsimSupport() {
        return this.uiccCapabilities[12];
    }

    public boolean hasMultipleCsimSupport() {
        return this.uiccCapabilities[INDEX_MULTIPLE_CSIM_SUPPORT];
    }

    public boolean hasMultipleIsimSupport() {
        return this.uiccCapabilities[INDEX_MULTIPLE_ISIM_SUPPORT];
    }

    public boolean hasMultipleUsimSupport() {
        return this.uiccCapabilities[INDEX_MULTIPLE_USIM_SUPPORT];
    }

    public boolean hasMultosSupport() {
        return this.uiccCapabilities[INDEX_MULTOS_SUPPORT];
    }

    public boolean hasUsimSupport() {
        return this.uiccCapabilities[INDEX_USIM_SUPPORT];
    }

    @Override
    public int hashCode() {
        // Uses the same whole-array contents as equals, so equal objects give equal hashes.
        return Arrays.hashCode(this.uiccCapabilities);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Fields appear in index order 0 to 18, skipping slots 8 and 9.
        builder.append("UiccCapability{");
        builder.append("hasContactlessSupport=");
        builder.append(this.hasContactlessSupport());
        builder.append(", hasUsimSupport=");
        builder.append(this.hasUsimSupport());
        builder.append(", hasIsimSupport=");
        builder.append(this.hasIsimSupport());
        builder.append(", hasCsimSupport=");
        builder.append(this.hasCsimSupport());
        builder.append(", hasAkaMilenageSupport=");
        builder.append(this.hasAkaMilenageSupport());
        builder.append(", hasAkaCaveSupport=");
        builder.append(this.hasAkaCaveSupport());
        builder.append(", hasAkaTuak128Support=");
        builder.append(this.hasAkaTuak128Support());
        builder.append(", hasAkaTuak256Support=");
        builder.append(this.hasAkaTuak256Support());
        builder.append(", hasGbaAuthenUsimSupport=");
        builder.append(this.hasGbaAuthenUsimSupport());
        builder.append(", hasGbaAuthenIsimSupport=");
        builder.append(this.hasGbaAuthenIsimSupport());
        builder.append(", hasMbmsAuthenUsimSupport=");
        builder.append(this.hasMbmsAuthenUsimSupport());
        builder.append(", hasEapClientSupport=");
        builder.append(this.hasEapClientSupport());
        builder.append(", hasJavacardSupport=");
        builder.append(this.hasJavacardSupport());
        builder.append(", hasMultosSupport=");
        builder.append(this.hasMultosSupport());
        builder.append(", hasMultipleUsimSupport=");
        builder.append(this.hasMultipleUsimSupport());
        builder.append(", hasMultipleIsimSupport=");
        builder.append(this.hasMultipleIsimSupport());
        builder.append(", hasMultipleCsimSupport=");
        builder.append(this.hasMultipleCsimSupport());
        builder.append("}");
        return builder.toString();
    }
}
