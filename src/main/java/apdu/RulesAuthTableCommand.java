package apdu;

import com.miui.euicc.core.internal.protocol.phase.models.ProfilePolicyAuthorizationRule;

import java.util.List;

/**
 * GetRAT (BF43, code 12): reads the rules authorisation table.
 */
public class RulesAuthTableCommand extends ApduCommand<List<ProfilePolicyAuthorizationRule>> {
    public RulesAuthTableCommand(int commandType) {
        super(commandType);
    }
}
