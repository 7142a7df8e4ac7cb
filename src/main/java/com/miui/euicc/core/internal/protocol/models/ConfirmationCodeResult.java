package com.miui.euicc.core.internal.protocol.models;

public class ConfirmationCodeResult {
    private final CancelReason cancelReason;
    private final String confirmationCode;

    public CancelReason getCancelReason() {
        return this.cancelReason;
    }

    public String getConfirmationCode() {
        return this.confirmationCode;
    }

    public ConfirmationCodeResult(String confirmationCode, CancelReason cancelReason) {
        this.confirmationCode = confirmationCode;
        // A non-null confirmation code wins: the cancel reason is then dropped to null, so at most
        // one getter returns a non-null value.
        if (confirmationCode != null) {
            this.cancelReason = null;
        } else {
            this.cancelReason = cancelReason;
        }
    }
}
