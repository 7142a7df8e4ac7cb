/*
 * Holds a three-part version (major, minor, revision), checked to be non-negative on construction,
 * and converts it to and from a three-byte TLV value. parse reads up to three bytes as unsigned
 * numbers. ToBerTLV writes each part back as a single byte, so parts above 255 do not survive the
 * round trip.
 */
package com.miui.euicc.core.model;

import util.TlvNode;

import java.util.Arrays;

public class VersionType {
    /**
     * Returned by parse for null or empty input. isEmpty is true for it and for any other 0.0.0
     * instance.
     */
    public static final VersionType EMPTY = new VersionType(0, 0, 0);
    private int major;
    private int minor;
    private int revision;

    public VersionType(int major, int minor, int revision) {
        this.major = major;
        this.minor = minor;
        this.revision = revision;
        this.validate();
    }

    public static TlvNode ToBerTLV(int tag, VersionType type) {
        // A null version writes three zero bytes. The byte cast keeps only the low eight bits, so
        // a major of 258 is written as 2.
        return type == null ? new TlvNode(tag, new byte[] {(byte)0, (byte)0, (byte)0}) : new TlvNode(tag, new byte[] {(byte)type.getMajor(), (byte)type.getMinor(), (byte)type.getRevision()});
    }

    public static VersionType parse(byte[] bytes) {
        if (bytes != null && bytes.length != 0) {
            // Pads missing bytes with zeros, so bytes {2, 1} give V2.1.0. Bytes beyond the third
            // are ignored.
            byte[] padded = Arrays.copyOf(bytes, 3);
            // Masking with 255 reads each byte as unsigned, so 0xFF becomes 255 rather than -1 and
            // validate cannot fail here.
            return new VersionType(padded[0] & 255, padded[1] & 255, padded[2] & 255);
        } else {
            return EMPTY;
        }
    }

    /**
     * Checks run in major, minor, revision order, so only the first negative part is reported.
     */
    private void validate() {
        if (this.major < 0) {
            throw new IllegalArgumentException("negative major: " + this.major);
        } else if (this.minor < 0) {
            throw new IllegalArgumentException("negative minor : " + this.minor);
        } else if (this.revision < 0) {
            throw new IllegalArgumentException("negative revision " + this.revision);
        }
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (other != null) {
            if (this.getClass() != other.getClass()) {
                return false;
            } else {
                VersionType type = (VersionType)other;
                int thisMajor = this.major;
                if (thisMajor != type.major) {
                    return false;
                } else if (this.minor != type.minor) {
                    return false;
                } else {
                    return this.revision == type.revision;
                }
            }
        } else {
            return false;
        }
    }

    public int getMajor() {
        return this.major;
    }

    public int getMinor() {
        return this.minor;
    }

    public int getRevision() {
        return this.revision;
    }

    @Override
    public int hashCode() {
        // Built from the same three fields equals compares. For 1.2.3 this is (1*31+2)*31+3 =
        // 1026.
        return ((this.major * 31) + this.minor) * 31 + this.revision;
    }

    public boolean isEmpty() {
        boolean empty;
        if (this.major == 0 && this.minor == 0 && this.revision == 0) {
            empty = true;
        } else {
            empty = false;
        }

        return empty;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("V");
        builder.append(this.major);
        builder.append(".");
        builder.append(this.minor);
        builder.append(".");
        builder.append(this.revision);
        return builder.toString();
    }
}
