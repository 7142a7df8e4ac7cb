/*
 * Reads the rules authorisation table. The raw request is an empty 0xBF43 TLV, and the command
 * path uses a RulesAuthTableCommand of type 12. parseResponse turns each child of the 0xA0 list
 * into a ProfilePolicyAuthorizationRule holding a PPR id, operator IDs and a user-consent flag.
 * parseResult builds one rule with the PPR1 id, no operator IDs and no consent, and attaches the
 * framework table to it.
 */
package app.euicc.job2;

import android.telephony.euicc.EuiccRulesAuthTable;

import com.miui.euicc.core.ProfilePolicyRulesId;
import com.miui.euicc.core.internal.protocol.phase.models.OperatorId;
import com.miui.euicc.core.internal.protocol.phase.models.ProfilePolicyAuthorizationRule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import apdu.ApduCommand;
import apdu.RulesAuthTableCommand;
import euicc.apdu2.LogicalChannel;
import util.HexUtil;
import util.TlvNode;

public class RulesAuthTableRequest extends EuiccJob<List<ProfilePolicyAuthorizationRule>, List<ProfilePolicyAuthorizationRule>, EuiccRulesAuthTable> {
    private static final Logger log = LoggerFactory.getLogger(RulesAuthTableRequest.class);

    /**
     * The high bit of the second byte of the 0x82 value marks that user consent is required.
     */
    private byte consentMask = (byte) 0x80;

    public RulesAuthTableRequest(LogicalChannel session, int progressWeight) {
        super(session, null, progressWeight);
    }

    @Override
    protected byte[] buildCommandData() {
        TlvNode ratTlv = new TlvNode(0xBF43, new byte[0]);
        return ratTlv.toBytes();
    }

    @Override
    protected int getTimeout() {
        return 500;
    }

    @Override
    protected ApduCommand<List<ProfilePolicyAuthorizationRule>> buildRequest() {
        return new RulesAuthTableCommand(12);
    }

    @Override
    protected List<ProfilePolicyAuthorizationRule> parseResponse(byte[] data) {
        TlvNode node = new TlvNode(data);
        List<ProfilePolicyAuthorizationRule> result = new ArrayList<>();
        for (TlvNode listNode : node.getChild(0xA0).getChildren()) {
            List<OperatorId> operatorIds = new ArrayList<>();
            boolean userConsentRequired;
            byte pprId;

            TlvNode pprIds = listNode.getChild(0x80, true);
            // The id is the second byte of the 0x80 value. A value shorter than two bytes makes
            // the whole method return an empty list, dropping rules already parsed in earlier
            // iterations.
            if (pprIds.getValueLength() >= 2) {
                pprId = pprIds.getValue()[1];
                log.debug("processRapduData: pprIds: [{}]", HexUtil.toHex(new byte[]{pprId}));
            } else {
                log.info("processRapduData: No pprId avaialble");
                return Collections.unmodifiableList(new ArrayList<>());
            }

            for (TlvNode operatorIdNode : listNode.getChild(0xA1, true).getChildren()) {
                // Each child of 0xA1 is decoded from its full TLV bytes by OperatorId.Decoder.
                operatorIds.add(new OperatorId.Decoder(operatorIdNode.toBytes()).decode());
            }
            log.debug("processRapduData: Number of operatorIds found: {}", operatorIds.size());
            TlvNode allowedOps = listNode.getChild(0x82, true);

            // Consent is read only when 0x82 holds exactly two bytes: 07 80 gives true, 07 00
            // gives false, and any other length gives false.
            if (allowedOps.getValueLength() != 2) {
                userConsentRequired = false;
            } else {
                userConsentRequired = (allowedOps.getValue()[1] & consentMask) != 0;
            }
            log.debug("processRapduData: user consent required: {}", userConsentRequired);
            result.add(new ProfilePolicyAuthorizationRule(pprId, operatorIds, userConsentRequired));
        }
        return Collections.unmodifiableList(result);
    }

    @Override
    protected List<ProfilePolicyAuthorizationRule> parseResult(Object fwResult) {
        List<ProfilePolicyAuthorizationRule> result = new ArrayList<>();
        EuiccRulesAuthTable table = (EuiccRulesAuthTable) fwResult;
        log.info("Receive RAT from android framework.");
        List<OperatorId> operatorIds = new ArrayList<>(1);
        ProfilePolicyAuthorizationRule profilePolicyAuthorizationRule = new ProfilePolicyAuthorizationRule(ProfilePolicyRulesId.PPR1.getValue(), operatorIds, false);
        profilePolicyAuthorizationRule.setAndroidFwRat(table);
        result.add(profilePolicyAuthorizationRule);
        return Collections.unmodifiableList(result);
    }
}
