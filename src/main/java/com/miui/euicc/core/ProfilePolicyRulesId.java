/*
 * Three profile policy rules, each paired with a byte value with one bit set: 64, 32 and 16.
 */
package com.miui.euicc.core;

public enum ProfilePolicyRulesId {
    PPR1((byte) 64),
    PPR2((byte) 32),
    PPR3((byte) 16);
    
    private byte id;

    private ProfilePolicyRulesId(byte id) {
        this.id = id;
    }

    public byte getValue() {
        return this.id;
    }
}
