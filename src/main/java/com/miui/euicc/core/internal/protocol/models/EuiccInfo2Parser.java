/*
 * Decodes a raw TLV-encoded eUICC info blob into a DetailedEuiccInfo. parse indexes the root's
 * direct children by tag in a map and looks up each known tag. It hands each node it finds to a
 * decoder (VersionType.parse, the bit-string and string codecs, or the private helpers here) and
 * sets the result on a DetailedEuiccInfo builder. A missing field that counts as mandatory is
 * logged as a warning rather than thrown, so the result can have unset fields. The spec version
 * given at construction decides whether euiccCategory counts as mandatory and whether the two
 * PHASE_3 fields are read at all.
 */
package com.miui.euicc.core.internal.protocol.models;

import com.miui.euicc.core.ProfileAssistant;
import com.miui.euicc.core.ProfilePolicyRulesId;
import com.miui.euicc.core.model.CertificationDataObject;
import com.miui.euicc.core.model.DetailedEuiccInfo;
import com.miui.euicc.core.model.EuiccCategory;
import com.miui.euicc.core.model.ExtendedCardResource;
import com.miui.euicc.core.model.RspCapability;
import com.miui.euicc.core.model.SubjectKeyIdentifier;
import com.miui.euicc.core.model.TreProperties;
import com.miui.euicc.core.model.UiccCapability;
import com.miui.euicc.core.model.VersionType;

import util.TlvNode;
import util.TlvStringCodec;
import util.TlvNumberCodec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EuiccInfo2Parser {
    private static final Logger LOGGER = LoggerFactory.getLogger(EuiccInfo2Parser.class);

    /**
     * Tags of the root's direct children. parse matches them against TlvNode.getTag(), so each
     * must equal the tag exactly as that method reports it.
     */
    public static final int TAG_PROFILE_VERSION = 0x81;
    public static final int TAG_SVN = 0x82;
    public static final int TAG_EUICC_FW_VERSION = 0x83;
    public static final int TAG_EXT_CARD_RESOURCE = 0x84;
    public static final int TAG_UICC_CAPABILITY = 0x85;
    public static final int TAG_TS102241_VERSION = 0x86;
    public static final int TAG_GP_VERSION = 0x87;
    public static final int TAG_RSP_CAPABILITY = 0x88;
    public static final int TAG_CI_PK_ID_LIST_FOR_VERIFICATION = 0xA9;
    public static final int TAG_CI_PK_ID_LIST_FOR_SIGNING = 0xAA;
    public static final int TAG_SAS_ACCREDITATION_NUMBER = 0x0C;
    public static final int TAG_PP_VERSION = 0x04;
    public static final int TAG_FORBIDDEN_PPR = 0x99;
    public static final int TAG_CERTIFICATION_DATA_OBJECT = 0xAC;
    public static final int TAG_EUICC_CATEGORY = 0x8B;
    public static final int TAG_LPA_SVN = 0x93;
    public static final int TAG_CI_PK_ID_LIST_FOR_SIGNING_V3 = 0xAD;
    public static final int TAG_TRE_PRODUCT_REFERENCE = 0x8E;
    public static final int TAG_TRE_PROPERTIES = 0x8D;

    /**
     * Fixed per instance and compared against PHASE_3 in parse, where it decides which tags are
     * required and which are read.
     */
    private final ProfileAssistant.SpecVersion specVersion;
    public EuiccInfo2Parser(ProfileAssistant.SpecVersion specVersion) {
        this.specVersion = specVersion;
    }

    /**
     * Adds pprId when any bit of its value is also set in b. Example with a hypothetical value
     * 0x02: b = 0x06 gives 0x06 & 0x02 = 0x02, which is non-zero, so the id is added; b = 0x04
     * gives 0, so it is skipped.
     */
    private void addPprIdIfExists(byte b, List<ProfilePolicyRulesId> pprList, ProfilePolicyRulesId pprId) {
        if ((b & pprId.getValue()) != 0) {
            pprList.add(pprId);
        }
    }

    /**
     * Only logs. Callers go on parsing, so one absent field never stops the remaining fields from
     * being read.
     */
    private void warnMissingMandatoryTlv(String tag) {
        LOGGER.warn("Missing mandatory TLV: {}", tag);
    }

    private void warnBadlyFormattedField(String field) {
        LOGGER.warn("Badly formatted TLV: {}", field);
    }

    /**
     * Reads child tags 0x80 and 0x81 of the certification data node as strings and passes them, in
     * that order, as the two constructor arguments.
     */
    private CertificationDataObject parseCertificationDataObjectTlv(TlvNode tlv) {
        TlvNode subjectPublicKeyInfoNode = tlv.getChild(0x80);
        TlvNode subjectPublicKeyInfoV2Node = tlv.getChild(0x81);
        String subjectPublicKeyInfo = TlvStringCodec.getString(subjectPublicKeyInfoNode);
        String subjectPublicKeyInfoV2 = TlvStringCodec.getString(subjectPublicKeyInfoV2Node);
        return new CertificationDataObject(subjectPublicKeyInfo, subjectPublicKeyInfoV2);
    }

    /**
     * Expects the node's value to hold three TLVs back to back, read by position without checking
     * their tags: free non-volatile memory, free volatile memory and installed applications. Each
     * child starts at the sum of the re-encoded lengths of the children before it, so these steps
     * must run in this order. Example: if child1 re-encodes to 4 bytes and child2 to 5, child2
     * starts at offset 4 and child3 at offset 9. Each child is read over the rest of the value.
     */
    private ExtendedCardResource parseExtendedCardResourceTlv(TlvNode root) {
        byte[] rootData = root.getValue();
        int index = 0;
        TlvNode child1 = new TlvNode(rootData);
        index += child1.toBytes().length;
        TlvNode child2 = new TlvNode(rootData, index, rootData.length - index);
        index += child2.toBytes().length;
        TlvNode child3 = new TlvNode(rootData, index, rootData.length - index);

        // Each number is decoded from the child's value bytes only, not from its tag or length
        // bytes.
        long freeNonVolatileMemory = TlvNumberCodec.decodeLong(child1.getValue());
        long freeVolatileMemory = TlvNumberCodec.decodeLong(child2.getValue());
        long installedApplications = TlvNumberCodec.decodeLong(child3.getValue());

        return new ExtendedCardResource(freeNonVolatileMemory, freeVolatileMemory, installedApplications);
    }

    /**
     * Checks PPR1, PPR2 and PPR3 in that fixed order, so the list follows that order whatever the
     * bit layout. A zero byte yields an empty list, never null.
     */
    private List<ProfilePolicyRulesId> parsePprValue(byte b) {
        List<ProfilePolicyRulesId> pprList = new ArrayList<>();
        addPprIdIfExists(b, pprList, ProfilePolicyRulesId.PPR1);
        addPprIdIfExists(b, pprList, ProfilePolicyRulesId.PPR2);
        addPprIdIfExists(b, pprList, ProfilePolicyRulesId.PPR3);
        return pprList;
    }

    /**
     * Creates one SubjectKeyIdentifier per direct child from its value bytes, keeping the
     * children's order. The child tags are not checked.
     */
    private List<SubjectKeyIdentifier> parseSequenceOfSubjectKeyIdentifier(TlvNode node) {
        List<SubjectKeyIdentifier> list = new ArrayList<>();
        for (TlvNode obj : (List<TlvNode>) node.getChildren()) {
            list.add(new SubjectKeyIdentifier(obj.getValue()));
        }
        return list;
    }

    /**
     * Returns the built info even when mandatory fields are missing; only the log warnings show
     * which fields were absent.
     */
    public DetailedEuiccInfo parse(byte[] rawData) {
        TlvNode root = new TlvNode(rawData);
        Map<Integer, TlvNode> map = new HashMap<>();
        // Only the root's direct children are indexed. If a tag repeats, put overwrites the
        // earlier entry, so the last occurrence wins.
        for (TlvNode node : (List<TlvNode>) root.getChildren()) {
            map.put(node.getTag(), node);
        }
        // map.get yields null for any absent tag. Each null is handled below, either with a
        // warning or, for optional fields, by skipping silently.
        TlvNode profileVersionNode = map.get(TAG_PROFILE_VERSION);
        TlvNode svnNode = map.get(TAG_SVN);
        TlvNode euiccFirmwareVersionNode = map.get(TAG_EUICC_FW_VERSION);
        TlvNode extendedCardResourceNode = map.get(TAG_EXT_CARD_RESOURCE);
        TlvNode uiccCapabilityNode = map.get(TAG_UICC_CAPABILITY);
        TlvNode ts102241VersionNode = map.get(TAG_TS102241_VERSION);
        TlvNode gpVersionNode = map.get(TAG_GP_VERSION);
        TlvNode rspCapabilityNode = map.get(TAG_RSP_CAPABILITY);
        TlvNode euiccCiPkIdForVerificationNode = map.get(TAG_CI_PK_ID_LIST_FOR_VERIFICATION);
        TlvNode euiccCiPkIdForSigningNode = map.get(TAG_CI_PK_ID_LIST_FOR_SIGNING);
        TlvNode euiccCategoryNode = map.get(TAG_EUICC_CATEGORY);
        TlvNode forbiddenPprNode = map.get(TAG_FORBIDDEN_PPR);
        TlvNode ppVersionNode = map.get(TAG_PP_VERSION);
        TlvNode sasAccreditationNumberNode = map.get(TAG_SAS_ACCREDITATION_NUMBER);
        TlvNode certificationDataObjectNode = map.get(TAG_CERTIFICATION_DATA_OBJECT);
        TlvNode lpaSvnNode = map.get(TAG_LPA_SVN);
        TlvNode euiccCiPkIdForSigningV3 = map.get(TAG_CI_PK_ID_LIST_FOR_SIGNING_V3);
        TlvNode treProperties = map.get(TAG_TRE_PROPERTIES);
        TlvNode treProductReference = map.get(TAG_TRE_PRODUCT_REFERENCE);

        DetailedEuiccInfo.Builder builder = DetailedEuiccInfo.Builder.builder();
        if (profileVersionNode == null) {
            warnMissingMandatoryTlv("profileVersion");
        } else {
            builder.withProfileVersion(VersionType.parse(profileVersionNode.getValue()));
        }
        if (svnNode == null) {
            warnMissingMandatoryTlv("svn");
        } else {
            builder.withSvn(VersionType.parse(svnNode.getValue()));
        }
        if (euiccFirmwareVersionNode == null) {
            warnMissingMandatoryTlv("euiccFirmwareVer");
        } else {
            builder.withEuiccFirmwareVersion(VersionType.parse(euiccFirmwareVersionNode.getValue()));
        }
        if (extendedCardResourceNode == null) {
            warnMissingMandatoryTlv("extCardResource");
        } else {
            builder.withExtendedCardResource(parseExtendedCardResourceTlv(extendedCardResourceNode));
        }
        if (uiccCapabilityNode == null) {
            warnMissingMandatoryTlv("uiccCapability");
        } else {
            builder.withUiccCapability(new UiccCapability(TlvStringCodec.decodeBitString(uiccCapabilityNode)));
        }
        // ts102241Version and gpVersion are optional: when absent there is no warning and no
        // builder call.
        if (ts102241VersionNode != null) {
            builder.withTs102241Version(VersionType.parse(ts102241VersionNode.getValue()));
        }
        if (gpVersionNode != null) {
            builder.withGlobalPlatformVersion(VersionType.parse(gpVersionNode.getValue()));
        }
        if (rspCapabilityNode == null) {
            warnMissingMandatoryTlv("rspCapability");
        } else {
            builder.withRspCapability(new RspCapability(TlvStringCodec.decodeBitString(rspCapabilityNode)));
        }
        if (euiccCiPkIdForVerificationNode == null) {
            warnMissingMandatoryTlv("euiccCiPKIdListForVerification");
        } else {
            builder.withEuiccCiPKIdListForVerification(parseSequenceOfSubjectKeyIdentifier(euiccCiPkIdForVerificationNode));
        }
        if (euiccCiPkIdForSigningNode == null) {
            warnMissingMandatoryTlv("euiccCiPKIdListForSigning");
        } else {
            builder.withEuiccCiPKIdListForSigning(parseSequenceOfSubjectKeyIdentifier(euiccCiPkIdForSigningNode));
        }
        // euiccCategory is treated as mandatory only from PHASE_3 on; for earlier versions its
        // absence is silent. Only the first value byte is passed to EuiccCategory.valueOf.
        if (euiccCategoryNode == null) {
            if (specVersion.compareTo(ProfileAssistant.SpecVersion.PHASE_3) >= 0) {
                warnMissingMandatoryTlv("euiccCategory");
            }
        } else {
            builder.withEuiccCategory(EuiccCategory.valueOf(euiccCategoryNode.getValue()[0]));
        }
        // Optional. Only the first value byte is decoded into PPR ids; any further bytes are
        // ignored.
        if (forbiddenPprNode != null) {
            builder.withForbiddenProfilePolicyRules(parsePprValue(forbiddenPprNode.getValue()[0]));
        }
        if (ppVersionNode == null) {
            warnMissingMandatoryTlv("ppVersion");
        } else {
            builder.withPpVersion(VersionType.parse(ppVersionNode.getValue()));
        }
        if (sasAccreditationNumberNode == null) {
            warnMissingMandatoryTlv("sasAcreditationNumber");
        } else {
            builder.withSasAccreditationNumber(TlvStringCodec.getString(sasAccreditationNumberNode));
        }
        // Optional; when absent it is skipped without a warning.
        if (certificationDataObjectNode != null) {
            builder.withCertificationDataObject(parseCertificationDataObjectTlv(certificationDataObjectNode));
        }
        // Below PHASE_3, both lpaSvn and the V3 signing list are ignored even if present. From
        // PHASE_3 on, lpaSvn is optional, while a missing V3 list produces a warning.
        if (specVersion.compareTo(ProfileAssistant.SpecVersion.PHASE_3) >= 0) {
            if (lpaSvnNode != null) {
                builder.withLpaSvn(VersionType.parse(lpaSvnNode.getValue()));
            }
            if (euiccCiPkIdForSigningV3 != null) {
                builder.withEuiccCiPKIdListForSigningV3(parseSequenceOfSubjectKeyIdentifier(euiccCiPkIdForSigningV3));
            } else {
                warnMissingMandatoryTlv("euiccCiPKIdListForSigningV3");
            }
        }
        // treProperties is accepted only with exactly 2 value bytes. Any other length, including
        // 0, logs a format warning and leaves the field unset instead of decoding it partially.
        if (treProperties != null) {
            if (treProperties.getValue().length != 2) {
                warnBadlyFormattedField("treProperties");
            } else {
                builder.withTREProperties(new TreProperties(TlvStringCodec.decodeBitString(treProperties)));
            }
        }
        if (treProductReference != null) {
            builder.withTREProductReference(TlvStringCodec.getString(treProductReference));
        }
        // build runs once, after every tag has been checked.
        DetailedEuiccInfo detailedEuiccInfo = builder.build();
        LOGGER.debug("Completed parsing: {}", detailedEuiccInfo.toString());
        return detailedEuiccInfo;
    }
}
