package command;

import apdu.ApduCommand;

/**
 * GetProfilesInfo (BF2D, code 1): lists the profiles on the eUICC.
 */
public class ProfileInfoCommand extends ApduCommand<Object> {
    public ProfileInfoCommand(int commandType) {
        super(commandType);
    }
}
