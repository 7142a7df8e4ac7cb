/*
 * Resolves a download error that needs user input and returns the answer through ResolutionHelper
 * with the stored card id. onCreate tests bit 1 of the resolvable-errors extra. When that bit is
 * set, a non-cancelable edit dialog asks for a confirmation code, and the activity finishes with
 * the trimmed text or an empty string. When it is clear, the activity reports at once that policy
 * rules are allowed. With no intent extras, neither branch runs and no result is sent.
 */
package com.miui.euicc.ui.carrier;

import android.os.Bundle;

import com.miui.euicc.util.LogUtil;
import com.miui.euicc.widget.StateEditDialog;

import miuix.appcompat.app.AlertDialog;

import base.BaseActivity;

import resolution.ResolutionHelper;

import ui.DialogFactory;

    public class GetConfirmationCodeActivity extends BaseActivity implements ConfirmDialogFragment.ConfirmationListener {
    private String confirmationCode;
    private int cardId;
    private boolean retried;
    private boolean policyRulesUnsupported;

    /**
     * Each exit sends one result Bundle and then finishes, so the caller gets a single answer.
     */
    private void finishWithCode(String code) {
        Bundle result = new Bundle();
        result.putString("android.service.euicc.extra.RESOLUTION_CONFIRMATION_CODE", code);
        ResolutionHelper.sendResult(getIntent(), result, this.cardId);
        finish();
    }

    private void showCodeDialog() {
        AlertDialog dialog = new StateEditDialog(this,
                2131755309,
                null,
                2131755214,
                2131755213,
                getString(2131755310),
                true,
                new DialogFactory.DialogCallback() {
                    @Override
                    public void onCancel2() {
                        // A cancel is reported as an empty code rather than as no result.
                        deliverCode(GetConfirmationCodeActivity.this, "");
                    }

                    @Override
                    public void onConfirm(String s) {
                        deliverCode(GetConfirmationCodeActivity.this, s.trim());
                    }
                });
        // Back presses and outside taps cannot dismiss the dialog, so the only exits are the two
        // callbacks.
        dialog.setCancelable(false);
        dialog.show();
    }

    static void deliverCode(GetConfirmationCodeActivity activity, String code) {
        activity.finishWithCode(code);
    }

    private void finishWithPolicyRulesAllowed() {
        Bundle result = new Bundle();
        result.putBoolean("android.service.euicc.extra.RESOLUTION_ALLOW_POLICY_RULES", true);
        ResolutionHelper.sendResult(getIntent(), result, this.cardId);
        finish();
    }

    @Override
    public void onResult(int requestCode, boolean confirmed) {
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        this.cardId = -1;
        this.retried = false;
        this.policyRulesUnsupported = false;
        this.confirmationCode = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            int resolvableErrors = extras.getInt("android.service.euicc.extra.RESOLVABLE_ERRORS");
            LogUtil.info("Euicc-GetConfirmationCodeActivity", "Got resolvableErrors: " + (resolvableErrors == 1 ? "RESOLVABLE_ERROR_CONFIRMATION_CODE" : "RESOLVABLE_ERROR_POLICY_RULES"));
            // A value of 3 (both bits set) still takes the confirmation-code branch, because only
            // bit 1 is tested.
            if ((resolvableErrors & 1) == 1) {
                LogUtil.info("Euicc-GetConfirmationCodeActivity", "Resolving confirmation code");
                this.retried = extras.getBoolean("android.service.euicc.extra.RESOLUTION_CONFIRMATION_CODE_RETRIED");
                // The card id is read only in this branch; the policy-rules branch sends its
                // result with -1.
                this.cardId = extras.getInt("android.service.euicc.extra.RESOLUTION_CARD_ID");
                showCodeDialog();
            } else {
                LogUtil.info("Euicc-GetConfirmationCodeActivity", "Profile policy rules not supported.");
                this.policyRulesUnsupported = true;
                finishWithPolicyRulesAllowed();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
