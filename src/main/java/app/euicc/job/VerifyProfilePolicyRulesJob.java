package app.euicc.job;

import android.service.carrier.CarrierIdentifier;
import android.telephony.euicc.EuiccRulesAuthTable;

import app.euicc.job2.ProfileInfoJob;
import app.euicc.job2.RulesAuthTableRequest;

import com.miui.euicc.core.Profile;
import com.miui.euicc.core.ProfilePolicyRulesId;
import com.miui.euicc.core.internal.failures.FailureImpl;
import com.miui.euicc.core.internal.failures.GenericFailureDescriptionImpl;
import com.miui.euicc.core.internal.job.JobException;
import com.miui.euicc.core.internal.protocol.phase.models.OperatorId;
import com.miui.euicc.core.internal.protocol.phase.models.ProfilePolicyAuthorizationRule;

import euicc.EuiccDeviceUtil;
import euicc.apdu2.LogicalChannel;
import euicc.job.Job;
import euicc.profile.ProfileFactoryImpl;

import util.HexUtil;
import util.TlvNode;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks a profile's PPR bits against the eUICC rules and returns the PPRs that need user consent.
 * Any disallowed PPR aborts with a JobException.
 */
public final class VerifyProfilePolicyRulesJob extends Job {

    private static final Logger logger = LoggerFactory.getLogger(VerifyProfilePolicyRulesJob.class);

    private final LogicalChannel apduService;

    private final TlvNode policyTlv;

    private final OperatorId operatorId;

    protected VerifyProfilePolicyRulesJob(OperatorId operatorId, byte[] pprIdsTlv,
                                          LogicalChannel apduService, int progressWeight) {
        super(null, progressWeight);
        this.operatorId = operatorId;
        // A null TLV means the profile has no PPR data. Every check below treats it that way, so
        // execute2 returns an empty array.
        this.policyTlv = pprIdsTlv != null ? new TlvNode(pprIdsTlv) : null;
        this.apduService = apduService;
        logger.trace("VerifyProfilePolicyRulesJob: operatorId:[{}], pprIdsTlv: [{}], apduService: [{}], slotId: [{}]", operatorId, HexUtil.toHex(pprIdsTlv), apduService, progressWeight);
    }

    /**
     * Bit test. For example, bits 0x06 contains a rule whose value is 0x02 but not one whose value
     * is 0x01.
     */
    private void addIfFlagged(byte bits, List<ProfilePolicyRulesId> target, ProfilePolicyRulesId pprId) {
        if ((bits & pprId.getValue()) != 0) {
            target.add(pprId);
        }
    }

    /**
     * Builds a {@link CarrierIdentifier} from an {@link OperatorId} by combining
     * the MCC/MNC, GID1, and GID2 into a single carrier identifier.
     */
    private CarrierIdentifier buildCarrierIdentifier(OperatorId operatorId) {
        return new CarrierIdentifier(
                operatorId.getMccMnc(),
                HexUtil.toHex(operatorId.getGid1()),
                HexUtil.toHex(operatorId.getGid2())
        );
    }

    /**
     * Maps a PPR ID to the policy rule used for the Rules Authorization Table lookup.
     *
     * PPR1 maps to {@code 1}, PPR2 maps to {@code 2} and PPR3 maps to {@code 4};
     * any other value maps to {@code -1}.
     *
     * @param pprByte The PPR identifier (as a byte value).
     * @return The corresponding policy rule value.
     */
    private int mapPprToPolicy(byte pprByte) {
        if (pprByte == ProfilePolicyRulesId.PPR1.getValue()) {
            return 1;
        } else if (pprByte == ProfilePolicyRulesId.PPR2.getValue()) {
            return 2;
        } else if (pprByte == ProfilePolicyRulesId.PPR3.getValue()) {
            return 4;
        }
        logger.error("policy mapping failed. current PPR ID:" + pprByte);
        return -1;
    }



    /**
     * Resolves the Profile Policy Rules (PPRs) that need user consent based on the Rules Authorization Table.
     *
     * Steps:
     *  - Extracts PPRs from the policy TLV.
     *  - Evaluates each PPR against the table using mapped policy types.
     *  - Collects those PPRs that require user consent.
     *  - Returns an array of these PPRs.
     *
     * @param ratTable The Rules Authorization Table taken from the first PPAR.
     * @return An array of {@link ProfilePolicyRulesId}s that require user consent.
     * @throws JobException If the table has no matching rule for a PPR.
     */
    private ProfilePolicyRulesId[] resolveAllowedPprsByTable(EuiccRulesAuthTable ratTable) throws JobException {
        // Precondition: policyTlv is non-null with at least two value bytes. execute2 only calls
        // this after hasSupportedVersion passes.
        byte pprByte = this.policyTlv.getValue()[1];
        ProfilePolicyRulesId[] pprArray = getPprsFromBits(pprByte);

        final List<ProfilePolicyRulesId> allowedPprs = new ArrayList<>();
        CarrierIdentifier carrierId = buildCarrierIdentifier(operatorId);

        for (ProfilePolicyRulesId pprId : pprArray) {
            int policy = mapPprToPolicy(pprId.getValue());
            // A result of -1 means the table has no rule for this policy and carrier. That PPR
            // then fails with 5001.
            int  findIndex = ratTable.findIndex(policy, carrierId);
            logger.info("current policy:" + policy + ", carrierId:" + carrierId + ", findIndex:" + findIndex);
            boolean found = false;
            if (findIndex != -1) {
                // Check if the rule requires user consent
                boolean userConsent = ratTable.hasPolicyRuleFlag(findIndex, EuiccRulesAuthTable.POLICY_RULE_FLAG_CONSENT_REQUIRED);
                logger.info("Current policy: " + policy + ", user consent required: " + userConsent);

                if (userConsent) {
                    allowedPprs.add(pprId);
                }
                found = true;
            }
            // This throws inside the loop, so the first unmatched PPR aborts the whole job and
            // drops any consent PPRs collected so far.
            throwIfCondition(!found,
                    "Operator with provided PPR not allowed, Profile not allowed",
                    5001);
        }

        return allowedPprs.toArray(new ProfilePolicyRulesId[allowedPprs.size()]);
    }

    /**
     * Resolves the Profile Policy Rules (PPRs) that need user consent based on the provided PPAR list.
     * <p>
     * Steps:
     *  - Extracts PPRs from the policy TLV.
     *  - Fails if PPRs are set but the PPAR list is empty.
     *  - Evaluates each PPR against the PPAR list and operator ID.
     *  - Fails if no PPAR allows a PPR for the operator.
     *  - Collects the PPRs whose matching PPAR requires user consent.
     *  - Returns an array of these PPRs.
     *
     * @param pprList The list of PPARs (Profile Policy Authorization Rules) used to define allowed PPRs.
     * @return An array of {@link ProfilePolicyRulesId}s that require user consent.
     * @throws JobException If any validation or logic error occurs.
     */
    private ProfilePolicyRulesId[] resolveAllowedPprsByRules(List<ProfilePolicyAuthorizationRule> pprList) throws JobException {

        byte pprByte = this.policyTlv.getValue()[1];
        ProfilePolicyRulesId[] pprArray = getPprsFromBits(pprByte);
        final List<ProfilePolicyRulesId> pprsWithUserConsent = new ArrayList<>();

        // An empty PPAR list fails only when some PPR bit is set. With no bits set the result is
        // an empty array.
        throwIfCondition(pprList.isEmpty() && pprArray.length != 0,
                "PPAR not defined, Profile not allowed", 5002);

        for (ProfilePolicyRulesId pprId : pprArray) {
            boolean found = false;
            // Check if PPAR contains a rule for the given PPR ID
            for (int i = 0; i < pprList.size() && !found; i++) {
                final ProfilePolicyAuthorizationRule ppar = pprList.get(i);

                logger.trace("getPprsAllowedWithUserConsent: Evaluating ppar for pprId: {}", pprId);
                boolean pprFound = ppar.contains(pprId);
                logger.debug("getPprsAllowedWithUserConsent: pprFound: [{}] ", pprFound);

                List<OperatorId> operatorIds = ppar.getOperatorIds();
                // Operator IDs are only compared when this PPAR covers the PPR.
                for (int j = 0; pprFound && !found && j < operatorIds.size(); j++) {
                    found = operatorIds.get(j).matches(operatorId);
                    logger.debug("getPprsAllowedWithUserConsent: operatorAllowed: {}, user consent required: {}", found, ppar.isUserConsentRequired());
                    if (found && ppar.isUserConsentRequired()) {
                        pprsWithUserConsent.add(pprId);
                    }
                }
            }
            throwIfCondition(!found,
                    "Operator with provided PPR not allowed, Profile not allowed",
                    5001);
        }

        return pprsWithUserConsent.toArray(new ProfilePolicyRulesId[pprsWithUserConsent.size()]);
    }

    private boolean isPpr1Set() {
        return this.policyTlv != null &&
                (this.policyTlv.getValue()[1] & ProfilePolicyRulesId.PPR1.getValue()) != 0;
    }

    /**
     * Requires at least two value bytes: byte 0 is compared against 4 and byte 1 holds the PPR
     * bits. Shorter data is treated as having no PPR.
     */
    private boolean hasSupportedVersion() {
        return this.policyTlv != null && this.policyTlv.getValueLength() >= 2;
    }

    /**
     * The version byte is signed, so values 0x80 to 0xFF read as negative and fail this check.
     */
    private boolean isHeaderVersionAtLeast4() {
        return this.policyTlv != null && this.policyTlv.getValue()[0] >= 4;
    }

    /**
     * The result is always in PPR1, PPR2, PPR3 order and never holds duplicates. A zero byte
     * yields an empty array.
     */
    private ProfilePolicyRulesId[] getPprsFromBits(final byte pprByte) {
        final List<ProfilePolicyRulesId> pprList = new ArrayList<>();
        addIfFlagged(pprByte, pprList, ProfilePolicyRulesId.PPR1);
        addIfFlagged(pprByte, pprList, ProfilePolicyRulesId.PPR2);
        addIfFlagged(pprByte, pprList, ProfilePolicyRulesId.PPR3);
        return pprList.toArray(new ProfilePolicyRulesId[pprList.size()]);
    }

    /**
     * Every failure uses the same outer code, 2301. Only appGeneratedCode tells the cases apart.
     */
    private void throwIfCondition(boolean condition, String message, int appGeneratedCode)
            throws JobException {
        if (condition) {
            logger.error("throwNewGenericExceptionOnCondition: message [{}]", message);
            final FailureImpl failure = new FailureImpl(0, 2301,
                    new GenericFailureDescriptionImpl(appGeneratedCode,
                            message));

            throw new JobException(failure);
        }
    }

    @Override
    public ProfilePolicyRulesId[] execute2() throws JobException {
        // init ProfilePolicyRulesId
        ProfilePolicyRulesId[] pprArray = new ProfilePolicyRulesId[0];

        // Step 1: Check PPRId presence
        if (!this.hasSupportedVersion()) {
            logger.info("execute: No PPRId found for this profile");
            return pprArray;
        }

        // Step 2: Verify PPR is known
        logger.trace("execute: Checking whether PPR is known");
        // This runs after the length check, so reading byte 0 cannot go out of range.
        throwIfCondition(!this.isHeaderVersionAtLeast4(),
                "Unknown PPR, Profile not allowed", 5001);
        logger.trace("execute:PPR is known");

        // Step 3: Verify no operational profile exists
        if (this.isPpr1Set()) {
            logger.trace("execute: PPR available");
            final ProfileInfoJob profileInfoJob = new ProfileInfoJob(apduService, null,
                    new ProfileFactoryImpl(), this.progressWeight, false);
            final Profile[] profileArray = (Profile[]) profileInfoJob.execute2();
            for (Profile profile : profileArray) {
                // The first profile with slot ID 2 stops the job with 5003.
                throwIfCondition(profile.getSlotId() == 2,
                        "PPR1 is set and operational profile is installed, Profile not allowed",
                        5003);
            }
        }

        // Step 4: Get PPAR list / Table
        logger.trace("execute:Performing get rat");
        // The rules are read even when no PPR bit is set. In that case the resolvers return an
        // empty array.
        final List<ProfilePolicyAuthorizationRule> pprList = (List<ProfilePolicyAuthorizationRule>) new RulesAuthTableRequest(this.apduService, this.progressWeight).execute2();
        logger.debug("execute: getRatResponse: pparList size: {}", pprList.size());

        // Step 5: Verify operator Id and return PPR
        if (EuiccDeviceUtil.isMepEnabled()) {
            // With MEP enabled, only the first PPAR's table is consulted. An empty list fails
            // with 5002.
            throwIfCondition(pprList.isEmpty(),
                    "PPAR not defined, Profile not allowed", 5002);
            ProfilePolicyAuthorizationRule resPar = pprList.get(0);
            EuiccRulesAuthTable resRat = resPar.getAndroidFwRat();
            pprArray = resolveAllowedPprsByTable(resRat);
        } else {
            pprArray = resolveAllowedPprsByRules(pprList);
        }
        return pprArray;
    }


}
