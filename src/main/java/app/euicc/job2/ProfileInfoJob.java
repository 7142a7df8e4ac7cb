/*
 * Lists the profiles on the eUICC and turns each one into a Profile through the ProfileFactory,
 * using one of two sources. parseResponse decodes the card's reply: a root tagged 48941 that holds
 * a tag 160 list, where parseProfile reads each entry into names, ICCID, state, policy rules,
 * owner data and access rules. parseResult instead maps the Android framework's EuiccProfileInfo
 * objects, using the carrier, policy rule and access rule helpers, and looks up the port and slot
 * of a profile that is enabled. Both paths return a ProfileImpl array, so the factory must produce
 * ProfileImpl instances, or toArray throws ArrayStoreException.
 */
package app.euicc.job2;

import android.service.carrier.CarrierIdentifier;
import android.service.euicc.EuiccProfileInfo;
import android.telephony.UiccAccessRule;
import android.text.TextUtils;

import com.miui.euicc.core.Profile;
import com.miui.euicc.core.ProfilePolicyRulesId;
import com.miui.euicc.core.internal.failures.EuiccFailureDescriptionImpl;
import com.miui.euicc.core.internal.failures.FailureImpl;
import com.miui.euicc.core.internal.failures.GenericFailureDescriptionImpl;
import com.miui.euicc.core.internal.job.JobException;
import com.miui.euicc.core.internal.protocol.phase.models.NotificationConfigurationInformation;

import euicc.EuiccDeviceUtil;
import euicc.apdu2.LogicalChannel;
import euicc.profile.Iccid;
import euicc.profile.ProfileFactory;
import euicc.profile.ProfileImpl;
import euicc.profile.ProfileRegistry;
import model.EuiccPortSlot;
import util.HexUtil;
import util.TlvNode;
import util.TlvStringCodec;
import apdu.ApduCommand;
import command.ProfileInfoCommand;
import euicc.policy.ProfilePolicy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProfileInfoJob extends EuiccJob {
    private static final Logger LOG = LoggerFactory.getLogger(ProfileInfoJob.class);
    /**
     * Passed through unchanged to every createFullProfile call.
     */
    private final ProfileRegistry profileClass;
    private final ProfileFactory profileFactory;
    private final boolean includeDetails;

    public ProfileInfoJob(LogicalChannel port, ProfileRegistry profileClass, ProfileFactory profileFactory,
                          int progressWeight, boolean includeDetails) {
        super(port, null, progressWeight);
        this.profileClass = profileClass;
        this.profileFactory = profileFactory;
        this.includeDetails = includeDetails;
    }

    private void addIfMatches(byte rules, List<ProfilePolicyRulesId> resultList, ProfilePolicyRulesId policyRule) {
        // Adds the rule when any of its bits is set in the mask.
        if ((rules & policyRule.getValue()) != 0) {
            resultList.add(policyRule);
        }
    }

    // Builds the nibble-swapped PLMN from MCC and MNC
    private byte[] encodeCarrierPlmn(CarrierIdentifier carrierIdentifier) {
        if (carrierIdentifier == null) {
            return new byte[0];
        }
        String mnc = carrierIdentifier.getMnc();
        String mcc = carrierIdentifier.getMcc();
        // MCC and MNC are joined in the order MCC then MNC. With MCC 310 and MNC 26, the five
        // digits 31026 become 13F062, with F filling the missing third MNC digit. With MNC 260,
        // the six digits 310260 become 130062.
        if (!TextUtils.isEmpty(mnc) && !TextUtils.isEmpty(mcc) && mnc.concat(mcc).length() >= 5) {
            String mncAndMcc = mcc.concat(mnc);
            StringBuffer sb = new StringBuffer();
            if (mncAndMcc.length() == 5) {
                sb.append(mncAndMcc.charAt(1));
                sb.append(mncAndMcc.charAt(0));
                sb.append("F");
                sb.append(mncAndMcc.charAt(2));
                sb.append(mncAndMcc.charAt(4));
                sb.append(mncAndMcc.charAt(3));
            } else if (mncAndMcc.length() == 6) {
                sb.append(mncAndMcc.charAt(1));
                sb.append(mncAndMcc.charAt(0));
                sb.append(mncAndMcc.charAt(5));
                sb.append(mncAndMcc.charAt(2));
                sb.append(mncAndMcc.charAt(4));
                sb.append(mncAndMcc.charAt(3));
            }
            LOG.info("received the PLMN:" + sb);
            return HexUtil.hexToBytes(sb.toString());
        }
        // An empty MCC or MNC, or fewer than five digits in total, gives an empty array.
        return new byte[0];
    }

    /**
     * A null identifier or a null GID1 gives an empty array; otherwise the string is decoded as
     * hex.
     */
    private byte[] encodeGid1(CarrierIdentifier carrierIdentifier) {
        if (carrierIdentifier == null) {
            return new byte[0];
        }
        String gid1 = carrierIdentifier.getGid1();
        if (gid1 == null) {
            return new byte[0];
        }
        return HexUtil.hexToBytes(gid1);
    }

    /**
     * Works the same way as encodeGid1, but for GID2.
     */
    private byte[] encodeGid2(CarrierIdentifier carrierIdentifier) {
        if (carrierIdentifier == null) {
            return new byte[0];
        }
        String gid2 = carrierIdentifier.getGid2();
        if (gid2 == null) {
            return new byte[0];
        }
        return HexUtil.hexToBytes(gid2);
    }

    /**
     * A null or empty list gives a policy over a new empty list, so this method never returns
     * null.
     */
    private ProfilePolicy toUiccAccessRules(List<UiccAccessRule> uiccAccessRules) {
        if (uiccAccessRules == null) {uiccAccessRules = new ArrayList<>();}
        if (uiccAccessRules.isEmpty()) {
            return new ProfilePolicy(new ArrayList<>());
        }
        return new ProfilePolicy((uiccAccessRules));
    }

    /**
     * Maps the framework's flags to rule IDs: bit 1 to PPR1, bit 2 to PPR2 and bit 4 to PPR3; for
     * example, 3 gives PPR1 and PPR2, in that order.
     */
    private ProfilePolicyRulesId[] toPolicyRules(int policyRules) {
        LOG.info("Received the rules from framework:" + policyRules);
        List<ProfilePolicyRulesId> policyRulesIdArrayList = new ArrayList<>();
        if ((policyRules & 1) != 0) {
            policyRulesIdArrayList.add(ProfilePolicyRulesId.PPR1);
        }
        if (policyRules == 4 || (policyRules & 2) != 0) {
            policyRulesIdArrayList.add(ProfilePolicyRulesId.PPR2);
        }
        if ((policyRules & 4) != 0) {
            policyRulesIdArrayList.add(ProfilePolicyRulesId.PPR3);
        }
        return policyRulesIdArrayList.toArray(new ProfilePolicyRulesId[policyRulesIdArrayList.size()]);
    }

    private boolean isEnabledState(int state) {
        // Only state 1 counts as enabled, matching the check in getPortAndSlot.
        return state == 1;
    }

    private EuiccPortSlot getPortAndSlot(int state, String iccid) {
        // Port and slot start at -1 and stay there for a disabled profile or an empty ICCID. For
        // an enabled profile, the active port is looked up, and the log shows only the second half
        // of the ICCID, for example the last 10 of 20 digits.
        EuiccPortSlot euiccPortSlot = new EuiccPortSlot<>(-1, -1);
        if (state == 1 && !TextUtils.isEmpty(iccid)) {
            euiccPortSlot = EuiccDeviceUtil.findActivePortInfo(iccid);
            LOG.info("Enabled profile:" + iccid.substring(iccid.length() / 2) + " on port:" + euiccPortSlot.getPortId() + ",logical slot:" + euiccPortSlot.getSlotId());
        }
        return euiccPortSlot;
    }

    private void parseNotifications(TlvNode notifications, List<NotificationConfigurationInformation> list) {
        for (TlvNode tlvNode : (List<TlvNode>) notifications.getChildren()) {
            // The mask is the second byte of the tag 128 value, and the address is read from tag
            // 129; each child yields one entry, in order.
            byte notificationsMask = tlvNode.getChild(128).getValue()[1];
            String notificationAddress = TlvStringCodec.getString(tlvNode.getChild(129));
            list.add(new NotificationConfigurationInformation(notificationsMask, notificationAddress));
        }
    }

    private ProfilePolicyRulesId[] policyRulesFromMask(byte mask) {
        // Tests the three rules in the order PPR1, PPR2, PPR3, so the returned array keeps that
        // order.
        List<ProfilePolicyRulesId> ruleList = new ArrayList<>();
        addIfMatches(mask, ruleList, ProfilePolicyRulesId.PPR1);
        addIfMatches(mask, ruleList, ProfilePolicyRulesId.PPR2);
        addIfMatches(mask, ruleList, ProfilePolicyRulesId.PPR3);
        return ruleList.toArray(new ProfilePolicyRulesId[ruleList.size()]);
    }

    private Profile parseProfile(TlvNode profileNode) {
        boolean profileEnabled;
        byte priority;
        ProfilePolicyRulesId[] policyRules;
        byte[] defaultValue = new byte[0];

        // A wrong tag is only logged, and parsing continues with the node's children.
        if (profileNode.getTag() != 227) {
            LOG.error("parseProfile: Profile Info Error. {}", profileNode);
        }
        List<TlvNode> children = (List<TlvNode>) profileNode.getChildren();
        Map<Object, TlvNode> map = new HashMap<>();
        // Children are indexed by tag, so when a tag repeats, only the last occurrence is kept.
        for (TlvNode child : children) {
            map.put(child.getTag(), child);
        }
        byte[] iccid = TlvStringCodec.getBytes(map.get(90));
        byte[] isdpAid = TlvStringCodec.getBytes(map.get(79));
        TlvNode stateNode = map.get(40816);
        // A missing state node, or a first byte other than 1, marks the profile as disabled.
        if (stateNode == null || stateNode.getValue()[0] != 1) {
            profileEnabled = false;
        } else {
            profileEnabled = true;
        }
        String nickName = TlvStringCodec.getString(map.get(144));
        String carrierName = TlvStringCodec.getString(map.get(145));
        String profileName = TlvStringCodec.getString(map.get(146));
        TlvNode priorityNode = map.get(147);
        if (priorityNode == null) {
            // -1 is used when the node carries no priority.
            priority = -1;
        } else {
            priority = priorityNode.getValue()[0];
        }
        byte[] providerName = TlvStringCodec.getBytes(map.get(148));
        TlvNode policyNode = map.get(149);
        // Defaults to 2 when tag 149 is absent.
        byte profilePolicy = policyNode == null ? (byte) 2 : policyNode.getValue()[0];
        List<NotificationConfigurationInformation> notifications = new ArrayList<>();
        if (map.containsKey(182)) {
            parseNotifications(map.get(182), notifications);
        }
        // All three start as the same empty array and are replaced only when the tag 183 owner
        // node is present.
        byte[] plmnList = defaultValue;
        byte[] gid1 = defaultValue;
        byte[] gid2 = defaultValue;
        if (map.containsKey(183)) {
            TlvNode ownerNode = map.get(183);
            Map<Object, TlvNode> ownerMap = new HashMap<>();
            for (TlvNode child2 : (List<TlvNode>) ownerNode.getChildren()) {
                ownerMap.put(child2.getTag(), child2);
            }
            plmnList = TlvStringCodec.getBytes(ownerMap.get(128));
            gid1 = TlvStringCodec.getBytes(ownerMap.get(129));
            gid2 = TlvStringCodec.getBytes(ownerMap.get(130));
        }
        if (map.containsKey(153)) {
            TlvNode policyRulesNode = map.get(153);
            // The mask is read from the second byte, so at least two bytes are needed; a shorter
            // value gives no rules.
            if (policyRulesNode.getValueLength() >= 2) {
                policyRules = policyRulesFromMask(policyRulesNode.getValue()[1]);
            } else {
                policyRules = new ProfilePolicyRulesId[0];
            }
        } else {
            policyRules = new ProfilePolicyRulesId[0];
        }
        if (map.containsKey(184)) {
            // Reassigning the variable here does not change plmnList, gid1 or gid2, which already
            // hold their own references. The value of the tag 6 child inside tag 184 is passed as
            // its own argument.
            defaultValue = TlvStringCodec.getBytes(map.get(184).getChild(6));
        }
        TlvNode accessRulesNode;
        ProfilePolicy accessRules;
        if (map.containsKey(49014) && (accessRulesNode = map.get(49014)) != null && accessRulesNode.getValueLength() > 0) {
            // toBytes passes the whole node, including its tag and length, not just the value.
            accessRules = new ProfilePolicy(accessRulesNode.toBytes());
        } else {
            accessRules = null;
        }
        // The last three arguments are the progress weight followed by fixed values 0 and 1, in
        // the positions where parseResult passes the looked-up port and slot IDs.
        return this.profileFactory.createFullProfile(
                this.profileClass,
                profileName,
                carrierName,
                iccid,
                isdpAid,
                priority,
                providerName,
                profilePolicy,
                profileEnabled,
                nickName,
                notifications,
                plmnList,
                gid1,
                gid2,
                defaultValue,
                policyRules,
                null,
                accessRules,
                this.progressWeight,
                0,
                1);
    }

    @Override
    protected Profile[] parseResult(Object result) {
        List<Profile> profilesList = new ArrayList<>();
        EuiccPortSlot portSlot;
        // The result must be an EuiccProfileInfo array. Compared with parseProfile, the ISD-P AID,
        // provider name, notifications and default data are passed as null here, and the priority
        // as 0.
        for (EuiccProfileInfo euicc : (EuiccProfileInfo[]) result) {
            LOG.info("detail profile info:" + euicc.toString());
            portSlot = getPortAndSlot(euicc.getState(), euicc.getIccid());
            profilesList.add(this.profileFactory.createFullProfile(
                    this.profileClass,
                    euicc.getProfileName(),
                    euicc.getServiceProviderName(),
                    Iccid.iccidStringToBytes(euicc.getIccid()),
                    null,
                    0,
                    null,
                    euicc.getProfileClass(),
                    isEnabledState(euicc.getState()),
                    euicc.getNickname(),
                    null,
                    encodeCarrierPlmn(euicc.getCarrierIdentifier()),
                    encodeGid1(euicc.getCarrierIdentifier()),
                    encodeGid2(euicc.getCarrierIdentifier()),
                    null,
                    toPolicyRules(euicc.getPolicyRules()),
                    null,
                    toUiccAccessRules(euicc.getUiccAccessRules()),
                    this.progressWeight,
                    (Integer) portSlot.getPortId(),
                    (Integer) portSlot.getSlotId()));

        }
        ProfileImpl[] profiles = new ProfileImpl[profilesList.size()];
        profilesList.toArray(profiles);
        return profiles;
    }


    @Override
    protected byte[] buildCommandData() {
        TlvNode tlvNode = new TlvNode(48941, new byte[0]);
        if (this.includeDetails) {
            tlvNode.addChild(new TlvNode(92, new byte[]{}));
        } else {
            tlvNode.addChild(new TlvNode(92, new byte[]{}));
        }
        return tlvNode.toBytes();
    }

    @Override
    protected int getTimeout() {
        return 100;
    }

    @Override
    protected ApduCommand buildRequest() {
        return new ProfileInfoCommand(1);
    }

    // Parses the ASN.1 ProfileInfo list returned by the eUICC into profiles.
    @Override
    protected Profile[] parseResponse(byte[] bytes) throws JobException {
        List<Profile> profilesList = new ArrayList<>();
        TlvNode tlvRoot = new TlvNode(bytes);
        // A root tag other than 48941 is rejected immediately with a generic failure carrying code
        // -1.
        if (tlvRoot.getTag() != 48941) {
            LOG.error("parseProfile: invalid ProfileInfo TLV. {}", tlvRoot);
            throw new JobException(
                    new FailureImpl<>(
                            0,
                            getTimeout(),
                            new GenericFailureDescriptionImpl(
                                    -1,
                                    "Invalid profile info tlv"
                            )
                    )
            );
        }
        TlvNode profileInfoNode = tlvRoot.getChild(160);
        if (profileInfoNode != null) {
            // Each child of the tag 160 list becomes one profile, in order; an empty list gives an
            // empty array.
            for (TlvNode profileNode : (List<TlvNode>) profileInfoNode.getChildren()) {
                // add each parsed profile to the list of profiles
                profilesList.add(parseProfile(profileNode));
            }
            // convert from List to ProfileImpl objects array.
            ProfileImpl[] profiles = new ProfileImpl[profilesList.size()];
            profilesList.toArray(profiles);
            return profiles;
        }
        LOG.warn("processRapduData: Does not contain SEQUENCE OF ProfileInfo. {}", tlvRoot);
        // When the list is absent, the first byte of the tag 129 child is taken as the card's
        // error number and reported inside a failure with code 36864.
        byte errno = tlvRoot.getChild(129).getValue()[0];
        EuiccFailureDescriptionImpl euiccFailureDescriptionImpl = new EuiccFailureDescriptionImpl
                (36864, "Failed to get profiles info", errno);
        FailureImpl internalFailure = new FailureImpl<>(1, this.getTimeout(),
                euiccFailureDescriptionImpl);
        throw new JobException(internalFailure);
    }
}
