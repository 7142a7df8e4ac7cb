package com.miui.euicc.core.internal.protocol.models;

import com.miui.euicc.core.ProfilePolicyRulesId;
import com.miui.euicc.core.Profile;

/**
 * Callbacks passed with an add-profile job: notices before and after download, plus user answers
 * on download, policy-rule consent and confirmation code.
 */
public interface AddProfileCallback {
    void onDownloading(Profile profile);

    void onDownloaded(Profile profile);

    UserConsentResult getDownloadConfirm(Profile profile);

    UserConsentResult getUserConsent(ProfilePolicyRulesId[] profilePolicyRulesIds);

    ConfirmationCodeResult getConfirmationCode(boolean retry);
}
