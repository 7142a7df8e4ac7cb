package euicc.profile;

import com.miui.euicc.core.Profile;
import com.miui.euicc.core.ProfilePolicyRulesId;
import euicc.policy.ProfilePolicy;

import java.util.List;

/**
 * Creates Profile objects bound to a registry. Concrete subclasses decide the implementation.
 */
public abstract class ProfileFactory {

    public abstract Profile createProfile(ProfileRegistry registry,
                                          String name,
                                          String providerName,
                                          byte[] iccid,
                                          byte[] extraData,
                                          int flags,
                                          byte[] ownerKey,
                                          int slotId,
                                          boolean enabled,
                                          String alias,
                                          String nickname,
                                          int priority
    );

    public abstract Profile createFullProfile(ProfileRegistry registry,
                                              String name,
                                              String providerName,
                                              byte[] iccid,
                                              byte[] extraData,
                                              int flags,
                                              byte[] ownerKey,
                                              int slotId,
                                              boolean enabled,
                                              String alias,
                                              List rules,
                                              byte[] secretA,
                                              byte[] secretB,
                                              byte[] secretC,
                                              byte[] secretD,
                                              ProfilePolicyRulesId[] policyRulesIds,
                                              String nickname,
                                              ProfilePolicy policy,
                                              int priority,
                                              int subRank,
                                              int extraRank
    );


    /**
     * Builds a copy through the short createProfile. Policy rules, secrets, policy, sub-rank and
     * port are not carried over, and getName() fills both the name and alias arguments. The ICCID
     * passed on is a copy; the other arrays are passed as returned. In ProfileImpl the id bytes
     * and raw data return extraData and ownerKey, so those fields carry over unchanged; the
     * class, read from the slotId field, lands in both flags and slotId.
     */
    public final Profile copyProfile(ProfileRegistry profileRegistry, Profile profile) {
        return this.createProfile(profileRegistry,
                profile.getName(),
                profile.getServiceProvider(),
                profile.getIccid(),
                profile.getProfileIdBytes(),
                profile.getProfileClass(),
                profile.getRawData(),
                profile.getSlotId(),
                profile.isEnabled(),
                profile.getName(),
                profile.getNickname(),
                profile.getPriority());
    }

}
