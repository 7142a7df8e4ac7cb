package command;

import apdu.ApduCommand;

/**
 * GetEuiccConfiguredAddresses (BF3C, code 9): reads the default SM-DP+ address.
 */
public class ConfiguredAddressesCommand extends ApduCommand<Object> {
    public ConfiguredAddressesCommand(int commandType) {
        super(commandType);
    }
}
