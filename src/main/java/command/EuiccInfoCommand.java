package command;

import apdu.ApduCommand;

/**
 * GetEuiccInfo1 (BF20, code 14).
 */
public class EuiccInfoCommand extends ApduCommand<Object> {
    public EuiccInfoCommand(int commandType) {
        super(commandType);
    }
}
