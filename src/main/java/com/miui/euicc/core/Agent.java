/*
 * Starts profile disable, download and delete operations on a given slot, each returning a long
 * and reporting through an AgentCallback. Five of the callback's eight events carry a long
 * operation id. The other three are prompts for a confirmation code, a user confirmation or a
 * consent, and each hands the receiver a response object to answer.
 */
package com.miui.euicc.core;

import com.miui.euicc.core.failures.Failure;
import com.miui.euicc.core.internal.protocol.models.CancelReason;

import java.io.Serializable;

public interface Agent {
    long disableProfile(AgentCallback callback, int slotId, boolean refresh);

    /**
     * Unlike disable and delete, this also takes a code string and an IMEI string besides the
     * callback, slot and refresh flag.
     */
    long downloadProfile(String code, String imei, AgentCallback callback, int slotId, boolean refresh);

    long deleteProfile(AgentCallback callback, int slotId, boolean refresh);

    public static interface AgentCallback {
        void onConfirmationCodeRequired(boolean retry, ConfirmationCodeResponseCallback confirmationCodeResponseCallback);

        void onFailure(long operationId, Failure failure);

        void onInstalled(long operationId);

        void onDownloading(long operationId, Profile profile);

        void onDownloaded(long operationId, Profile profile);

        void onUserConfirmRequired(Profile profile, UserConsentResponseCallback userConsentResponseCallback);

        void onProgress(long operationId, int progress);

        void onUserConsentRequired(ProfilePolicyRulesId[] policyRules, UserConsentResponseCallback userConsentResponseCallback);
    }

    /**
     * A prompt is answered by continuing, cancelling with a CancelReason, or postponing; extending
     * Serializable lets the object be kept or passed in serialized form.
     */
    public interface UserConsentResponseCallback extends Serializable {
        void acceptAndContinue();

        void cancel(CancelReason cancelReason);

        void postpone();
    }

    /**
     * Continuing here needs the confirmation code string, while cancel and postpone take nothing.
     */
    public interface ConfirmationCodeResponseCallback extends Serializable {
        void cancel();

        void postpone();

        void setConfirmationCodeAndContinue(String confirmationCode);
    }
}
