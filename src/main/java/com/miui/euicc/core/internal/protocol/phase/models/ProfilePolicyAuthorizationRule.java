/*
 * Pairs a bitmask of policy rule IDs with the operators it covers and a user-consent flag. The
 * Android framework table starts null and is attached later through its setter.
 */
package com.miui.euicc.core.internal.protocol.phase.models;

import android.telephony.euicc.EuiccRulesAuthTable;

import com.miui.euicc.core.ProfilePolicyRulesId;

import java.util.Collections;
import java.util.List;

public final class ProfilePolicyAuthorizationRule {
    private EuiccRulesAuthTable mAndroidFwRat;
    private final byte pprIds;
    private final List<OperatorId> operatorIds;

    private final boolean userConsentRequired;

    public ProfilePolicyAuthorizationRule(byte pprIds, List<OperatorId> operatorIds, boolean userConsentRequired) {
        this.pprIds = pprIds;
        // A read-only view: callers can't change it through this rule, but changes to the passed
        // list still show through.
        this.operatorIds = Collections.unmodifiableList(operatorIds);
        this.userConsentRequired = userConsentRequired;
    }

    public boolean contains(ProfilePolicyRulesId profilePolicyRulesId) {
        byte value = profilePolicyRulesId.getValue();
        // All bits of the given ID must be set: mask 0x06 with ID 0x02 gives true, with 0x01 gives
        // false, and an ID of 0 always gives true.
        return (this.pprIds & value) == value;
    }

    public EuiccRulesAuthTable getAndroidFwRat() {
        return this.mAndroidFwRat;
    }

    public List<OperatorId> getOperatorIds() {
        return this.operatorIds;
    }

    public byte getPprIds() {
        return this.pprIds;
    }

    public boolean isUserConsentRequired() {
        return this.userConsentRequired;
    }

    public void setAndroidFwRat(EuiccRulesAuthTable euiccRulesAuthTable) {
        this.mAndroidFwRat = euiccRulesAuthTable;
    }
}
