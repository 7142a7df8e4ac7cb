/*
 * Builds AndroidProfileImpl objects for the core, binding each to the session registry and the
 * stored Context before returning it. createProfile makes a minimal profile and createFullProfile
 * passes every metadata field through.
 */
package com.miui.euicc.profileassistant.internal;

import android.content.Context;

import com.miui.euicc.core.Profile;
import com.miui.euicc.core.ProfilePolicyRulesId;
import euicc.profile.ProfileFactory;
import euicc.profile.ProfileRegistry;
import euicc.policy.ProfilePolicy;

import java.util.List;

public class AndroidProfileFactory extends ProfileFactory {

    private final Context context;

    public AndroidProfileFactory(Context context) {
        this.context = context;
    }

    @Override
    public Profile createProfile(ProfileRegistry session,
                                 String iccid, String nickname, byte[] providerCode, byte[] serviceProviderName,
                                 int profileClass, byte[] fdnOrSdn, int nickCode, boolean isActive,
                                 String profileName, String icon, int isoIso) {

        // Minimal form: empty rules array, nulls for the six optional fields from referenceArDo
        // through rulesAuthorisationTable, and -1 for type and priority.
        AndroidProfileImpl profile = new AndroidProfileImpl(iccid, nickname, providerCode, serviceProviderName,
                profileClass, fdnOrSdn, nickCode, isActive, profileName,
                new ProfilePolicyRulesId[]{}, icon, null, null, null, null, null,
                null, isoIso, -1, -1);
        // Binding happens before return, so callers always receive a profile with registry and
        // context set.
        profile.setRegistry(session);
        profile.setContext(context);

        return profile;
    }

    @Override
    public Profile createFullProfile(ProfileRegistry session,
                                     String iccid, String nickname, byte[] providerCode, byte[] serviceProviderName,
                                     int profileClass, byte[] fdnOrSdn, int nickCode, boolean isActive,
                                     String profileName, List rulesAuthorisationTable,
                                     byte[] referenceArDo, byte[] nefRefArDo,
                                     byte[] primaryPlmn, byte[] pnn,
                                     ProfilePolicyRulesId[] profilePolicyRulesId, String picture, ProfilePolicy profilePolicy,
                                     int isoIso, int type, int priority) {
        // Arguments are passed in the constructor's order, which puts rulesAuthorisationTable
        // after profilePolicy rather than where it sits in this method's parameters.
        AndroidProfileImpl profile = new AndroidProfileImpl(iccid, nickname, providerCode, serviceProviderName,
                profileClass, fdnOrSdn, nickCode, isActive, profileName, profilePolicyRulesId,
                picture, referenceArDo, nefRefArDo, primaryPlmn, pnn,
                profilePolicy, rulesAuthorisationTable, isoIso, type, priority);
        profile.setRegistry(session);
        profile.setContext(context);

        return profile;
    }
}
