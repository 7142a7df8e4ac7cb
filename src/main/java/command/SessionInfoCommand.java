package command;

import apdu.ApduCommand;

/**
 * GetEuiccChallenge (BF2E, code 13).
 */
public class SessionInfoCommand extends ApduCommand<Object> {
    public SessionInfoCommand(int commandType) {
        super(commandType);
    }
}
