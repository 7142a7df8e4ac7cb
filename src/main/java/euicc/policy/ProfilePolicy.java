package euicc.policy;

import android.telephony.UiccAccessRule;

import java.util.ArrayList;
import java.util.List;

import util.TlvNode;
import util.TlvNumberCodec;
import util.TlvStringCodec;

/**
 * A profile's carrier-privilege rules (tag BF76): REF-AR-DO entries (E2) of a certificate hash
 * (C1), an optional package name (CA) and optional access rights (DB), as UiccAccessRules.
 */
public class ProfilePolicy {
    private final List<UiccAccessRule> rules;

    public ProfilePolicy(List<UiccAccessRule> rules) {
        this.rules = rules;
    }

    /**
     * Takes the BF76 TLV or just its value.
     */
    public ProfilePolicy(byte[] data) {
        this.rules = new ArrayList<>();
        TlvNode root = new TlvNode(0xBF76, data);
        if (root.getChild(0xBF76, false) != null) {
            root = root.getChild(0xBF76, false);
        }
        for (TlvNode refArDo : root.getChildren()) {
            TlvNode accessRights = refArDo.getChild(0xDB);
            rules.add(new UiccAccessRule(TlvStringCodec.getBytes(refArDo.getChild(0xC1)),
                    TlvStringCodec.getString(refArDo.getChild(0xCA)),
                    accessRights == null ? 0 : TlvNumberCodec.decodeLong(accessRights.getValue())));
        }
    }

    public List<UiccAccessRule> getRules() {
        return rules;
    }
}
