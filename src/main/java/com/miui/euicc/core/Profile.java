/*
 * One eUICC profile: it exposes identity, metadata, nickname, policy rules, class, priority and
 * state, often in both byte and String form. Its actions disable, enableWithSlot and setNickname
 * each take a slot id and report through a ProfileCallback with success or a Failure.
 */
package com.miui.euicc.core;

import com.miui.euicc.core.failures.Failure;

public interface Profile {

    public interface ProfileCallback {
        void onFailure(Failure failure);

        void onSuccess();
    }

    public void disable(ProfileCallback callback, int slotId);

    /**
     * Parameter order differs from disable and setNickname: the refresh flag and slot come first
     * and the callback last.
     */
    public void enableWithSlot(boolean refershed, int slotId, ProfileCallback callback);

    public byte[] getAccessRules();

    public byte[] getDataBytes();

    public byte[] getIccid();

    public String getIccidString();

    public String getMetadataValue(String property);

    public String getName();

    public String getNickname();

    public byte[] getNicknameBytes();

    public ProfilePolicyRulesId[] getPolicyRules();

    public byte[] getProfileIdBytes();

    public int getPriority();

    public int getProfileClass();

    public euicc.policy.ProfilePolicy getProfileStatus();

    public String getServiceProvider();

    public String getSubscriptionName();

    public byte[] getRawData();

    public void setNickname(String nickname, ProfileCallback callback, int slotId);

    public int getPortId();

    public int getSlotId();

    /**
     * Unlike the other state-changing methods here, this takes no slot id and no callback.
     */
    public void setEnabled(boolean state);

    public boolean isEnabled();

    public int getState();
}
