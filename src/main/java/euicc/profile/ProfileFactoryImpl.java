/*
 * Creates ProfileImpl instances and binds each to the registry passed in, since a profile's
 * disable, nickname and enable calls go through that registry.
 */
package euicc.profile;

import com.miui.euicc.core.Profile;
import com.miui.euicc.core.ProfilePolicyRulesId;
import euicc.policy.ProfilePolicy;

import java.util.List;

public class ProfileFactoryImpl extends ProfileFactory {
    public ProfileFactoryImpl() {

    }


    @Override
    public Profile createProfile(ProfileRegistry profileRegistry, String name, String providerName,
                                 byte[] iccid,
                                 byte[] extraData,
                                 int flags,
                                 byte[] ownerKey,
                                 int slotId,
                                 boolean enabled,
                                 String alias,
                                 String nickname,
                                 int priority) {
        // The short form gets an empty policy-rules array, and its last argument lands in the
        // profile's priority. Rules, secrets, policy, sub-rank and extra rank keep their defaults.
        ProfileImpl profile = new ProfileImpl(name, providerName, iccid, extraData, flags, ownerKey, slotId, enabled, alias, new ProfilePolicyRulesId[0], nickname, priority);
        profile.setRegistry(profileRegistry);
        return profile;
    }

    @Override
    public Profile createFullProfile(ProfileRegistry registry, String name, String providerName, byte[] iccid, byte[] extraData, int flags, byte[] ownerKey, int slotId, boolean enabled, String alias, List rules, byte[] secretA, byte[] secretB, byte[] secretC, byte[] secretD, ProfilePolicyRulesId[] policyRulesIds, String nickname, ProfilePolicy policy, int priority, int subRank, int extraRank) {
        // Every argument is passed through in order; arrays and the rules list are stored without
        // copying.
        ProfileImpl profile = new ProfileImpl(name, providerName, iccid, extraData, flags, ownerKey, slotId, enabled, alias, rules, secretA, secretB, secretC, secretD, policyRulesIds, nickname, policy, priority, subRank, extraRank);
        profile.setRegistry(registry);
        return profile;
    }
}
