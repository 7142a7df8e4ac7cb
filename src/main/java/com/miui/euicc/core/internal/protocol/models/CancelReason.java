/*
 * Cancellation reasons, each paired with a fixed byte code returned by asByte.
 */
package com.miui.euicc.core.internal.protocol.models;

public enum CancelReason {
    END_USER_REJECTION((byte) 0),
    POSTPONED((byte) 1),
    TIMEOUT((byte) 2),
    PPR_NOT_ALLOWED((byte) 3),
    METADATA_MISMATCH((byte) 4),
    LOAD_BPP_EXECUTION_ERROR((byte) 5),
    /**
     * UNDEFINED carries 127 but is declared before the code-6 entry, so ordinal() does not follow
     * the codes; encode with asByte. Codes 10 to 13 have no constant.
     */
    UNDEFINED((byte) 127),
    RPM_DISABLED((byte) 6),
    LOAD_RPM_PACKAGE_ERROR((byte) 7),
    LPR_NOT_SUPPORTED((byte) 8),
    INVALID_RPM_PACKAGE((byte) 9),
    ENTERPRISE_OID_MISMATCH((byte) 14),
    ENTERPRISE_RULE_NOT_ALLOWED((byte) 15),
    ENTERPRISE_PROFILES_ONLY((byte) 16),
    ENTERPRISE_PROFILE_NOT_ALLOWED((byte) 17),
    SESSION_ABORTED((byte) 18);

    private final byte byteValue;

    CancelReason(byte value) {
        this.byteValue = value;
    }

    public byte asByte() {
        return this.byteValue;
    }
}
