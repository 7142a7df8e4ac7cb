/*
 * Downloads a profile from an activation code entered by the user. start strips an optional "LPA:"
 * prefix, splits the rest on "$", and checks that the format field is "1". It then passes the code
 * to the agent's downloadProfile on the default slot, together with any confirmation code set
 * earlier. A malformed code is reported to the operation callback with the exception message.
 */
package com.miui.euicc.handlers;

import com.miui.euicc.LpaApplication;
import com.miui.euicc.util.LogUtil;

public class DpDownloadOperation extends DownloadOperation {
    /**
     * A single callback instance is reused for every downloadProfile call.
     */
    final DownloadCallback callback = new DownloadCallback();
    private final String userInput;
    private String activationCode;
    private String[] activationParts;
    private String confirmationCode = null;

    public DpDownloadOperation(String userInput, OperationContext context) {
        super(context, 8002);
        this.userInput = userInput;
        // The null check runs after the assignment, but the exception still stops construction.
        if(userInput == null) {
            throw new IllegalArgumentException("User input cannot be null");
        }
    }

    private String parseActivationCode(String activationCode) throws InvalidActivationCodeException {
        LogUtil.debug("Euicc-DpDownloadOperation", "Received activation code:" + "******");
        // The prefix check ignores case, so "lpa:1$smdp.example$ABC" becomes "1$smdp.example$ABC".
        if(activationCode.toUpperCase().startsWith("LPA:")) {
            return activationCode.substring(4);
        } else if(activationCode.toLowerCase().startsWith("1")) {
            return activationCode;
        } else {
            throw new InvalidActivationCodeException("Invalid Activation Code: Unsupported prefix");
        }
    }

    private String[] splitActivationCode(String activationCode) throws InvalidActivationCodeException {
        // split takes a regular expression, so "$" is escaped. "1$smdp.example$ABC" gives three
        // parts. String.split drops trailing empty strings, so "1$" gives one part and is
        // rejected.
        String[] parts = activationCode.split("\\$");
        if(parts.length < 2) {
            throw new InvalidActivationCodeException("Invalid Activation Code: Mandatory field(s) missing. Check if all acFormat, matching Id or token are present");
        } else if(!"1".equals(parts[0])) {
            throw new InvalidActivationCodeException("Invalid Activation Code: Unsupported acFormat");
        } else {
            return parts;
        }
    }

    public void start() {
        try {
            // The state is reset to 0 on each start, before any parsing.
            this.state = 0;
            this.activationCode = this.parseActivationCode(this.userInput);
            this.activationParts = this.splitActivationCode(this.activationCode);
            // The agent receives the whole stripped activationCode, not the split parts.
            this.downloadProfile();
        } catch(InvalidActivationCodeException e) {
            this.context.getCallback().onFailure(e.getMessage(), "", null, null);
        }
        return;
    }

    /**
     * The confirmation code is null until this is called, and it only reaches the agent on a later
     * downloadProfile call.
     */
    public void setConfirmationCode(String confirmationCode) {
        this.confirmationCode = confirmationCode;
    }

    public void downloadProfile() {
        boolean reject = this.isPprRejected(LpaApplication.getDefaultSlot());
        this.context.getProfileAssistant().getAgent().downloadProfile(this.activationCode, this.confirmationCode, this.callback, LpaApplication.getDefaultSlot(), reject);
    }

    private class InvalidActivationCodeException extends Exception {
        InvalidActivationCodeException(String reason) {
            super(reason);
        }
    }
}
