/*
 * Holds a user's answer to a consent prompt. The answer is either acceptance, or a refusal that
 * must carry a CancelReason.
 */
package com.miui.euicc.core.internal.protocol.models;

public class UserConsentResult {
    private final boolean userAccepted;
    private final CancelReason cancelReason;

    public UserConsentResult(boolean userAccepted,
                             CancelReason cancelReason) {
        this.userAccepted = userAccepted;
        // On acceptance any reason passed in is dropped, so getCancelReason returns null exactly
        // when hasUserAccepted is true.
        if (userAccepted) {
            this.cancelReason = null;
        } else {
            if (cancelReason == null) {
                throw new IllegalArgumentException("cancel reason must be specified if userAccepted is false");
            }
            this.cancelReason = cancelReason;
        }
    }

    public CancelReason getCancelReason() {
        return cancelReason;
    }

    public boolean hasUserAccepted() {
        return userAccepted;
    }
}
