/*
 * Result codes for a disable-profile response, each tied to a byte through asByte. Codes 4, 6, 8
 * and 9 have no constant, and 127 marks an undefined error.
 */
package com.miui.euicc.core.internal.protocol.models;

public enum DisableProfileRespResult {
    OK((byte) 0),
    ICCID_OR_AID_NOT_FOUND((byte) 1),
    PROFILE_NOT_IN_ENABLE_STATE((byte) 2),
    DISALLOWED_BY_POLICY((byte) 3),
    CATBUSY((byte) 5),
    COMMAND_ERROR((byte) 7),
    DISALLOWED_FOR_RPM((byte) 10),
    UNDEFINED_ERROR((byte) 127);

    private final byte byteValue;

    DisableProfileRespResult(byte value) {
        this.byteValue = value;
    }

    public byte asByte() {
        return this.byteValue;
    }
}
