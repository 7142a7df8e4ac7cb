/*
 * Callback contract for profile operations. It covers a final result as one of four RESULT values,
 * a failure given as message, reason, code and title strings, and requests for a confirmation
 * code, user confirmation or consent. The request methods carry an Agent callback used to answer.
 */
package com.miui.euicc.handlers;

import com.miui.euicc.core.Agent;
import com.miui.euicc.core.ProfilePolicyRulesId;
import com.miui.euicc.profileassistant.android.AndroidProfile;

public interface OperationCallBack {
    enum RESULT {
        RESULT_OK,
        RESULT_FAILED,
        ENABLE_FAILED,
        RESULT_CANCEL
    }
    void onOperationCompleted(RESULT result);
    void onFailure(String errorMsg, String reason, String code, String errorWarmTitle);
    void onConfirmationCodeRequired();
    void onConfirmationCodeRequired(boolean result, Agent.ConfirmationCodeResponseCallback callback);
    void onUserConfirmRequired(AndroidProfile androidProfile, Agent.UserConsentResponseCallback callback);
    void onUserConsentRequired(ProfilePolicyRulesId[] settings, Agent.UserConsentResponseCallback callback);
}
