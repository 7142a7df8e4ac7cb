/*
 * Asks the user to consent to a profile download on behalf of a calling app and returns the answer
 * through ResolutionHelper. onCreate checks the calling package named in the intent and looks up
 * its label, and any failure ends the activity with consent refused. Otherwise showConsentDialog
 * picks a message based on the currently enabled profile and shows a ConfirmDialogFragment with
 * request code 1. That dialog's answer comes back through onResult into finishWithConsent.
 */
package com.miui.euicc.ui.carrier;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.miui.euicc.LpaApplication;
import com.miui.euicc.core.ProfilePolicyRulesId;
import com.miui.euicc.profileassistant.android.AndroidProfile;
import com.miui.euicc.util.LogUtil;

import app.euicc2.ProfileList;

import base.BaseActivity;

import resolution.ResolutionHelper;

public class DownloadConfirmDialogActivity extends BaseActivity implements ConfirmDialogFragment.ConfirmationListener {
    /**
     * Starts true and nothing in this class clears it, so every finish path sends a resolution
     * result.
     */
    private boolean sendResult = true;
    private int cardId;
    private CharSequence callingAppLabel;

    /**
     * Sends the consent flag to the caller, then sets the activity result: -1 (RESULT_OK) when
     * consent was given, 0 (RESULT_CANCELED) otherwise.
     */
    private void finishWithConsent(boolean consent) {
        if (sendResult) {
            Bundle result = new Bundle();
            result.putBoolean("android.service.euicc.extra.RESOLUTION_CONSENT", consent);
            ResolutionHelper.sendResult(getIntent(), result, cardId);
        }
        this.setResult(consent ? -1 : 0);
        this.finish();
    }

    private void showConsentDialog() {
        String firstMsg = "";
        String msg = "";
        boolean hasEnabledProfile = false;
        AndroidProfile enabledProfile = ProfileList.getEnabledProfile();
        if (enabledProfile != null) {
            hasEnabledProfile = true;
        }
        // There are three message choices: an enabled profile with a PPR1 rule, an enabled profile
        // without one (the message includes its display name), or no enabled profile. The title
        // string is the same in all three.
        if (hasEnabledProfile) {
            AndroidProfile p = enabledProfile;
            ProfilePolicyRulesId[] policyRulesIds = p.getPolicyRules();
            firstMsg = LpaApplication.getInstance().getString(2131755289);
            msg = LpaApplication.getInstance().getString(2131755246, p.getDisplayName());
            // A null rule array is treated as empty, so the display-name message stays.
            for (ProfilePolicyRulesId id : policyRulesIds != null ? policyRulesIds : new ProfilePolicyRulesId[0]) {
                if (id.getValue() == ProfilePolicyRulesId.PPR1.getValue()) {
                    firstMsg = LpaApplication.getInstance().getString(2131755289);
                    msg = LpaApplication.getInstance().getString(2131755244);
                }
            }
        } else {
            firstMsg = LpaApplication.getInstance().getString(2131755289);
            msg = LpaApplication.getInstance().getString(2131755245);
        }
        // Request code 1 is what onResult checks for. Passing false keeps the dialog open when the
        // user touches outside it.
        ConfirmDialogFragment.showWithDefaultButtons(this, ConfirmDialogFragment.ConfirmationListener.class, 1, firstMsg, msg, false);
    }

    @Override
    public void onResult(int requestCode, boolean confirmed) {
        if (requestCode == 1) {
            LogUtil.info("Euicc-DownloadConfirmDialogActivity", "Continue operation after the user consent.");
            finishWithConsent(confirmed);
        }
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        LogUtil.info("Euicc-DownloadConfirmDialogActivity", "Enter into the DownloadConfirmDialogActivity");
        String intExtra = getIntent().getStringExtra("android.service.euicc.extra.RESOLUTION_CALLING_PACKAGE");
        if (TextUtils.isEmpty(intExtra)) {
            LogUtil.warn("Euicc-DownloadConfirmDialogActivity", "Unknown calling package in resolution activity.");
            finishWithConsent(false);
            return;
        }
        this.cardId = -1;
        Bundle extrasCardId = getIntent().getExtras();
        // Bundle.getInt returns 0 for a missing key, so on S and later cardId becomes 0, not -1,
        // when the intent sends no card id.
        if (extrasCardId != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            this.cardId = extrasCardId.getInt("android.service.euicc.extra.RESOLUTION_CARD_ID");
        }
        try {
            PackageManager packageManager = getPackageManager();
            // An uninstalled package throws NameNotFoundException, which is handled below as
            // refused consent.
            this.callingAppLabel = packageManager.getApplicationLabel(packageManager.getApplicationInfo(intExtra, 0));
            if (TextUtils.isEmpty(this.callingAppLabel)) {
                LogUtil.warn("Euicc-DownloadConfirmDialogActivity", "Calling app doesn't have a label.");
                finishWithConsent(false);
                return;
            }
            LogUtil.info("Euicc-DownloadConfirmDialogActivity", "The calling app name: " + this.callingAppLabel);
            showConsentDialog();
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.error("Euicc-DownloadConfirmDialogActivity", "Calling package doesn't exist.");
            finishWithConsent(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
