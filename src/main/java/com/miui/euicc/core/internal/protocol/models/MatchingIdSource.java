/*
 * Matching ID sources, each tied to a fixed byte code from 0x00 to 0x03, read through getValue.
 */
package com.miui.euicc.core.internal.protocol.models;

public enum MatchingIdSource {
    NONE((byte)0x00),
    ACTIVATION_CODE((byte)0x01),
    COMMAND_CODE((byte)0x02),
    SMDS((byte)0x03);

    private final byte value;
    MatchingIdSource(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }
}
