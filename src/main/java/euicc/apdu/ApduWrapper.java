/*
 * Wraps raw command data into serialized APDU bytes using the inherited build and serialize steps.
 */
package euicc.apdu;

import transport.ApduEncoder;

public class ApduWrapper extends ApduEncoder {
    public ApduWrapper(int cardvendor) {
        super(cardvendor);
    }

    public byte[] wrap(byte[] data, boolean retrysafe) {
        return serialize(buildCommand(data, retrysafe));
    }
}
