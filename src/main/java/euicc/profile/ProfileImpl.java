/*
 * Holds one eUICC profile's data and routes its operations to the ProfileRegistry. Values are
 * stored as given, except the ICCID, which is wrapped in an Iccid and handed out only as copies.
 * disable, setNickname and enableWithSlot each pass a copied ICCID and a CallbackDelegate subclass
 * to the registry. That subclass updates the local deleted, enabled or alias field only on
 * success, then forwards to the caller. setRegistry must run before those calls, as the registry
 * field starts null.
 */
package euicc.profile;

import com.miui.euicc.core.Profile;
import com.miui.euicc.core.ProfilePolicyRulesId;
import com.miui.euicc.core.failures.Failure;
import euicc.policy.ProfilePolicy;

import java.util.List;

public class ProfileImpl implements Profile {

    /**
     * Package-private so DeleteCallback and EnableCallback can set them when the registry reports
     * success.
     */
    boolean deleted;
    boolean enabled;
    /**
     * Starts at -1; both constructors set it, while the two rank fields keep -1 under the short
     * constructor.
     */
    private int priority = -1;
    private final Iccid iccid;
    private final String name;
    private final String providerName;
    private final int flags;
    private final byte[] ownerKey;
    private final byte[] extraData;
    private final int slotId;
    private int subRank = -1;
    private int extraRank = -1;
    private String alias;
    private List rules;
    private byte[] secretA;
    private byte[] secretB;
    private byte[] secretC;
    private byte[] secretD;
    private ProfilePolicyRulesId[] policyRulesIds;
    private String nickname;
    private ProfilePolicy policy;

    private ProfileRegistry registry;


    public ProfileImpl(String name, String providerName, byte[] iccid, byte[] extraData, int flags, byte[] ownerKey, int slotId, boolean enabled, String alias, ProfilePolicyRulesId[] policyRulesIds, String nickName, int subRank) {
        // Throws IllegalArgumentException unless the ICCID is exactly 10 bytes, before any other
        // field is set.
        this.iccid = new Iccid(iccid);
        this.name = name;
        this.providerName = providerName;
        this.flags = flags;
        this.ownerKey = ownerKey;
        this.extraData = extraData;
        this.slotId = slotId;
        this.enabled = enabled;
        this.alias = alias;
        this.policyRulesIds = policyRulesIds;
        this.nickname = nickName;
        // The last argument, named subRank, is stored as priority; subRank itself stays at -1.
        this.priority = subRank;
    }

    public ProfileImpl(String name, String providerName, byte[] iccid, byte[] extraData, int flags, byte[] ownerKey, int slotId, boolean enabled, String alias, List rules, byte[] secretA, byte[] secretB, byte[] secretC, byte[] secretD, ProfilePolicyRulesId[] policyRulesIds, String nickName, ProfilePolicy policy, int priority, int subRank, int extraRank) {
        this.iccid = new Iccid(iccid);
        this.name = name;
        this.providerName = providerName;
        this.flags = flags;
        this.ownerKey = ownerKey;
        this.extraData = extraData;
        this.slotId = slotId;
        this.enabled = enabled;
        this.alias = alias;
        this.rules = rules;
        this.secretA = secretA;
        this.secretB = secretB;
        this.secretC = secretC;
        this.secretD = secretD;
        this.policyRulesIds = policyRulesIds;
        this.nickname = nickName;
        this.policy = policy;
        this.priority = priority;
        this.subRank = subRank;
        this.extraRank = extraRank;
    }

    @Override
    public int getSlotId() {
        return slotId;
    }

    @Override
    public int getPortId() {
        return extraRank;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public ProfilePolicyRulesId[] getPolicyRules() {
        return policyRulesIds;
    }

    @Override
    public byte[] getProfileIdBytes() {
        return extraData;
    }

    @Override
    public String getIccidString() {
        return iccid.getIccidString();
    }

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public byte[] getIccid() {
        // Returns a fresh copy on each call, so callers cannot change the stored ICCID; the other
        // array getters return the stored arrays.
        return iccid.copyBytes();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getMetadataValue(String key) {
        // Assigns the key to alias and returns it unchanged; SetAliasCallback uses this to record
        // a new nickname.
        alias = key;
        return key;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void disable(ProfileCallback callback, int slotId) {
        // Passes a copy to deleteProfile; DeleteCallback sets deleted only when the registry
        // reports success.
        byte[] iccid = this.iccid.copyBytes();
        registry.deleteProfile(iccid, new DeleteCallback(this, callback), slotId);
    }


    @Override
    public byte[] getAccessRules() {
        return secretC;
    }

    @Override
    public String getServiceProvider() {
        return providerName;
    }

    @Override
    public byte[] getDataBytes() {
        return secretA;
    }

    @Override
    public byte[] getNicknameBytes() {
        return secretB;
    }

    @Override
    public int getState() {
        return subRank;
    }

    @Override
    public int getProfileClass() {
        return slotId;
    }

    @Override
    public String getSubscriptionName() {
        return alias;
    }

    @Override
    public byte[] getRawData() {
        return ownerKey;
    }

    @Override
    public ProfilePolicy getProfileStatus() {
        return policy;
    }

    @Override
    public String getNickname() {
        // Returns alias, the same field as getSubscriptionName.
        return alias;
    }

    @Override
    public String toString() {
        String iccidStr = this.getIccidString();
        if (iccidStr != null && !"".equals(iccidStr)) {
            // Keeps the second half of the digits. A 20-digit ICCID keeps its last 10, and a
            // 19-digit one keeps characters 9 onward, 10 in all.
            iccidStr = iccidStr.substring(iccidStr.length() / 2);
        }
        return iccidStr + ":" + providerName + ":" + name;
    }

    @Override
    public void setNickname(String nickname, ProfileCallback callback, int slotId) {
        SetAliasCallback aliasCallback = new SetAliasCallback(this, callback, nickname);
        // The alias changes only when the registry reports success, through SetAliasCallback.
        registry.setNickname(nickname, iccid.copyBytes(), aliasCallback, slotId);
    }

    @Override
    public void enableWithSlot(boolean poll, int pollInterval, ProfileCallback callback) {
        EnableCallback enableCallback = new EnableCallback(this, callback, poll);
        // poll chooses the call: true enables with priority and pollInterval, and false disables
        // with priority. EnableCallback later records poll as the enabled state.
        if (poll) {
            registry.enableProfile(iccid.copyBytes(), enableCallback, priority, pollInterval);
        } else {
            registry.disableProfile(iccid.copyBytes(), enableCallback, priority);
        }
    }

    public void setRegistry(ProfileRegistry registry) {
        this.registry = registry;
    }


    /**
     * Inner class, so subclasses call profile.super(delegate) to bind the outer profile. onFailure
     * is final and only forwards, while onSuccess may be overridden to update state first and then
     * call super. A null delegate drops both outcomes.
     */
    abstract class CallbackDelegate implements ProfileCallback {
        private final ProfileCallback callback;

        CallbackDelegate(ProfileCallback callback) {
            this.callback = callback;
        }

        @Override
        public final void onFailure(Failure failure) {
            if (this.callback != null) {
                this.callback.onFailure(failure);
            }

        }

        @Override
        public void onSuccess() {
            if (this.callback != null) {
                this.callback.onSuccess();
            }

        }
    }
}
