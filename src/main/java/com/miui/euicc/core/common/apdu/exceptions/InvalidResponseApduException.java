/*
 * Checked exception whose message is "Invalid R-APDU " followed by the response bytes rendered as
 * hex by HexUtil.toHex.
 */
package com.miui.euicc.core.common.apdu.exceptions;

import util.HexUtil;

public class InvalidResponseApduException extends Exception {
    public InvalidResponseApduException(byte[] response) {
        super("Invalid R-APDU " + HexUtil.toHex(response));
    }
}
