/*
 * Android form of an eSIM profile that can be parceled and can switch its own enabled state.
 * CREATOR rebuilds a profile from the fields writeToParcel writes, in the same order, leaves
 * fields not in the parcel null and attaches the registry from EuiccManagerHolder.
 * getServiceProvider and getDisplayName ask SimCardUtil at call time, so the names they return can
 * change while the profile is live. enableWithSlot needs setContext to have been called first,
 * since the context is set nowhere else.
 */
package com.miui.euicc.profileassistant.internal;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.SubscriptionInfo;
import android.text.TextUtils;

import com.miui.euicc.core.Profile;
import com.miui.euicc.core.ProfilePolicyRulesId;
import com.miui.euicc.profileassistant.android.AndroidProfile;
import com.miui.euicc.profileassistant.util.SimCardUtil;

import manager.EuiccManagerHolder;
import euicc.policy.ProfilePolicy;
import euicc.profile.ProfileImpl;
import euicc.profile.ProfileRegistry;

import java.util.Arrays;
import java.util.List;

public class AndroidProfileImpl extends ProfileImpl implements AndroidProfile {
  /**
   * Lower-case service provider names for which getDisplayName prefers the display name that
   * SimCardUtil knows for the ICCID.
   */
  private static final List SPECIAL_OPERATORS  = Arrays.asList("etisalat", "vodafone hu");
  /**
   * Only set through setContext; profiles built from a parcel start without one.
   */
  private Context context;

  public static final Parcelable.Creator<AndroidProfile> CREATOR = new Parcelable.Creator<AndroidProfile>() {
    @Override
    public AndroidProfileImpl createFromParcel(Parcel in) {
      // Reads must follow writeToParcel's order exactly; a mismatch shifts every later field.
      String name = in.readString();
      String serviceProvider = in.readString();
      byte[] iccid = in.createByteArray();
      byte[] profileIdBytes = in.createByteArray();
      int profileClass = in.readInt();
      byte[] rawData = in.createByteArray();
      int slotId = in.readInt();
      // Enabled is stored as one byte, with 1 meaning true.
      boolean isEnabled = in.readByte() == 1;
      String subscriptionName = in.readString();
      ProfilePolicyRulesId[] policyRules = (ProfilePolicyRulesId[]) in.readSerializable();
      int priority = in.readInt();
      ProfileRegistry registry = (ProfileRegistry) EuiccManagerHolder.getInstance().getProfileRegistry();
      // Fields the parcel does not carry, from expireDate through list, come back as null.
      AndroidProfileImpl profile = new AndroidProfileImpl(name, serviceProvider, iccid, profileIdBytes, profileClass, rawData, slotId, isEnabled, subscriptionName, policyRules,
          null, null, null, null, null, null, null, priority, -1, -1);
      profile.setRegistry(registry);
      return profile;
    }

    @Override
    public AndroidProfile[] newArray(int size) {
      return new AndroidProfile[size];
    }
  };

  public AndroidProfileImpl(String name, String serviceProvider, byte[] iccid, byte[] profileIdBytes, int profileClass,
                            byte[] rawData, int slotId, boolean isEnabled, String subscriptionName, ProfilePolicyRulesId[] policyRules,
                            String expireDate, byte[] eid, byte[] profileIdentifier, byte[] owner, byte[] datapp_jarserial, ProfilePolicy profilePolicy, List list, int comparePriority, int priority, int slotHistoryId) {
    // Arguments are passed in ProfileImpl's order, which differs from this constructor's: list
    // follows subscriptionName, and policyRules and expireDate follow the byte arrays.
    super(name, serviceProvider, iccid, profileIdBytes, profileClass, rawData, slotId, isEnabled, subscriptionName, list,
        eid, profileIdentifier, owner, datapp_jarserial, policyRules, expireDate, profilePolicy, comparePriority, priority, slotHistoryId);
  }

  /**
   * The ICCID as text, the key of ProfileList and of the locked-profile lists.
   */
  @Override
  public String getIccid2() {
    return getIccidString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public String getDisplayName() {
    String ss;
    // Preference order is subscription name, then service provider, then name, then the fixed
    // text. Empty strings are skipped the same way as null.
    if (getSubscriptionName() != null && !getSubscriptionName().isEmpty()) {
      ss = getSubscriptionName();
      return ss;
    } else if(getServiceProvider() != null && !getServiceProvider().isEmpty()){
        ss = getServiceProvider();
        // Example: a provider of "Vodafone HU" lowercases to a listed entry, so SimCardUtil's
        // display name is used when non-empty, and the provider itself otherwise.
        // getServiceProvider is the override below, so each call here looks up SimCardUtil again.
        if (SPECIAL_OPERATORS.contains(getServiceProvider().toLowerCase())) {
          String fallbackName = SimCardUtil.getInstance().getDisplayName(getIccidString());
          return !TextUtils.isEmpty(fallbackName) ? fallbackName : ss;
        }
        return ss;
      }
      else if (getName() != null && !getName().isEmpty()){
          ss = getName();
          return ss;
        }
        else
        {
          ss = "Unknown Profile";
          return ss;
        }
  }

  @Override
  public String getServiceProvider() {
    String spn = SimCardUtil.getInstance().getCarrierName(getIccidString());
    SubscriptionInfo subInfo = SimCardUtil.getInstance().getSubscriptionInfoByIccId(getIccidString());
    // While the profile is enabled, prefer the carrier name known for this ICCID.
    if (super.isEnabled() && (subInfo == null || SimCardUtil.getInstance().isSubscriptionInService(subInfo.getSubscriptionId())) && !TextUtils.isEmpty(spn)) {
      return spn;
    }
    return super.getServiceProvider();
  }

  @Override
  public void enableWithSlot(boolean isEnabled, int portIndex, Profile.ProfileCallback callback) {
    Intent intent;
    if (isEnabled) {
      intent = new Intent(this.context, EnableProfileService.class);
      intent.setAction(SwitchProfileService.ACTION_SWITCH_PROFILE_STATE);
      intent.putExtra(SwitchProfileService.EXTRA_ENABLED_STATE, true);
    } else {
      intent = new Intent(this.context, DisableProfileService.class);
      intent.setAction(SwitchProfileService.ACTION_SWITCH_PROFILE_STATE);
      intent.putExtra(SwitchProfileService.EXTRA_ENABLED_STATE, false);
    }
    // The profile is identified by its ICCID bytes, and the slot extra carries getPriority().
    intent.putExtra(SwitchProfileService.EXTRA_PROFILE_ID, getIccid());
    intent.putExtra(SwitchProfileService.EXTRA_PROFILE_PORT_INDEX, portIndex);
    intent.putExtra(SwitchProfileService.EXTRA_PROFILE_SLOT_ID, getPriority());
    new OperationResultReceiver(context, callback);
    // Needs a non-null context from setContext; the Intent constructors above already use it.
    this.context.startForegroundService(intent);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(getName());
    // Writes getServiceProvider(), which may be the live carrier name, so a parceled copy can
    // carry a different provider than the one stored.
    dest.writeString(getServiceProvider());
    dest.writeByteArray(getIccid());
    dest.writeByteArray(getProfileIdBytes());
    dest.writeInt(getProfileClass());
    dest.writeByteArray(getRawData());
    dest.writeInt(getSlotId());
    dest.writeByte(isEnabled()?(byte)1:(byte)0);
    dest.writeString(getSubscriptionName());
    // Policy rules go through Java serialization; createFromParcel casts them back to
    // ProfilePolicyRulesId[].
    dest.writeSerializable(getPolicyRules());
    dest.writeInt(getPriority());
  }

  public void setContext(Context context) {
    this.context = context;
  }
}
