/*
 * A preference screen for the default SM-DP+ address and the root SM-DS address. On creation it
 * binds the preferences, hides the eUICC info and notification entries, and fetches the configured
 * addresses from the eUICC manager into EuiccPrefs. A valid SM-DP+ entry is sent to
 * setDefaultDpAddress with editSmDpCallback, which closes the shared progress dialog and reports
 * success or failure by toast and analytics. The SM-DS address is read-only and is shown in a
 * single-button dialog.
 */
package com.miui.euicc.ui.setting;

import android.os.Bundle;

import androidx.preference.Preference;

import util.HexUtil;

import com.miui.euicc.LpaApplication;
import com.miui.euicc.analytics.AnalyticsKeys;
import com.miui.euicc.analytics.EsimEventReporter;
import com.miui.euicc.core.EuiccConfiguredAddressesResponse;
import com.miui.euicc.core.OperationCallback;
import com.miui.euicc.core.failures.Failure;
import com.miui.euicc.handlers.GcfTestController;
import com.miui.euicc.util.LogUtil;
import com.miui.euicc.util.ToastUtil;

import java.util.regex.Pattern;

import miuix.appcompat.app.ProgressDialog;
import miuix.preference.PreferenceFragment;

import manager.EuiccManagerHolder;

import app.euicc2.EuiccPrefs;

import ui.DialogFactory;

public class AdvancedSettingFragment extends PreferenceFragment {
    /**
     * The address sent in the pending request, kept so the success callback can persist exactly
     * that value.
     */
    private String currentSmDpAddress;
    private Preference displayEuiccInfoPreference;
    private Preference displayNotificationPreference;
    private Preference editRootSmDsPreference;
    private Preference editSmDpPreference;
    /**
     * Created in onConfirm when a request starts. It is dismissed and nulled by either callback
     * branch or by onDestroy, whichever comes first.
     */
    ProgressDialog progressDialog = null;

    private OperationCallback editSmDpCallback = new OperationCallback() {
        @Override
        public void onResult(Object result) {
            handleSuccess((Void) result);
        }

        @Override
        public void onFailure(Failure failure) {
            LogUtil.debug("Euicc-AdvancedSettingFragment", "editSmDpCallback --> onFailure");
            if (AdvancedSettingFragment.this.progressDialog != null) {
                AdvancedSettingFragment.this.progressDialog.dismiss();
                AdvancedSettingFragment.this.progressDialog = null;
            }
            Bundle bundle = new Bundle();
            bundle.putString(AnalyticsKeys.resultKey, AnalyticsKeys.failValue);
            EsimEventReporter.sendEvent(AnalyticsKeys.updateDpEvent, bundle);
            // A failure leaves EuiccPrefs untouched, so the previously stored default remains.
            ToastUtil.showToastFromResource(2131755215, 1);
        }

        public void handleSuccess(Void unused) {
            LogUtil.debug("Euicc-AdvancedSettingFragment", "editSmDpCallback --> onSuccess");
            if (AdvancedSettingFragment.this.progressDialog != null) {
                AdvancedSettingFragment.this.progressDialog.dismiss();
                AdvancedSettingFragment.this.progressDialog = null;
            }
            String sm = AdvancedSettingFragment.this.currentSmDpAddress;
            // The address is stored only after the eUICC manager confirms the write.
            EuiccPrefs.setDefaultSmDpAddress(sm);
            ToastUtil.showToastFromResource(2131755216, 1);
            Bundle bundle = new Bundle();
            bundle.putString(AnalyticsKeys.resultKey, AnalyticsKeys.successValue);
            EsimEventReporter.sendEvent(AnalyticsKeys.updateDpEvent, bundle);
        }
    };

    private void loadConfiguredAddresses() {
        EuiccManagerHolder.getInstance().getEuiccManager().getEuiccConfiguredAddresses(new OperationCallback() {
            @Override
            public void onResult(Object result) {
                handleAddresses((EuiccConfiguredAddressesResponse) result);
            }

            // A failed fetch is ignored, and EuiccPrefs keep whatever values they held before.
            @Override
            public void onFailure(Failure failure) {
            }

            public void handleAddresses(EuiccConfiguredAddressesResponse result) {
                if (result != null) {
                    // Overwritten each time the screen is created, so the cached values follow
                    // what the manager reports.
                    EuiccPrefs.setDefaultSmDpAddress(result.getDefaultSmdpAddress());
                    EuiccPrefs.setDefaultSmDsAddress(result.getRootSmdsAddress());
                    // In test mode this replaces the SM-DS value that was written just above.
                    if (GcfTestController.getInstance().isTestModeOpen()) {
                        EuiccPrefs.setDefaultSmDsAddress("testrootsmds.example.com");
                    }
                }
            }
        }, LpaApplication.getDefaultSlot());
    }

    private void bindPreferences() {
        this.editSmDpPreference = findPreference("edit_sm_dp_address");
        this.editRootSmDsPreference = findPreference("edit_root_sm_ds_ddress");
        this.displayEuiccInfoPreference = findPreference("display_euicc_info");
        this.displayNotificationPreference = findPreference("display_notification_list");
        // These entries stay hidden, and no click handlers are attached to them.
        this.displayEuiccInfoPreference.setVisible(false);
        this.displayNotificationPreference.setVisible(false);
    }

    public static boolean isValidSmDpAddress(String dpAddress) {
        // Each dot-separated label must be at least two characters, start and end alphanumeric,
        // and may contain hyphens inside, with at least three labels in all. So ab.cd.ef matches,
        // ab.cd fails with only two labels, and a.cd.ef fails on the one-character label.
        return matchesPattern("^[a-z0-9A-Z][a-z0-9A-Z-]{0,}[a-z0-9A-Z]([.][a-z0-9A-Z][a-z0-9A-Z-]{0,}[a-z0-9A-Z]){2,}$", dpAddress);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(2131951616, rootKey);
        bindPreferences();
        bindClickListeners();
        loadConfiguredAddresses();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    private static boolean matchesPattern(String pattern, String input) {
        // The pattern is compiled again on each call.
        return Pattern.compile(pattern).matcher(input).matches();
    }

    private void showEditSmDpDialog(String defaultSmDpAddress) {
        // When nothing is stored, a string resource is shown as the dialog's starting text
        // instead.
        String defaultSmDpAddress2 = defaultSmDpAddress.isEmpty() ? getString(2131755217) : defaultSmDpAddress;
        DialogFactory.createInputDialogWithMessage(getActivity(), 2131755220, 2131755218, true, 2131755285, 2131755284, defaultSmDpAddress2, new DialogFactory.DialogCallback() {
            @Override
            public void onCancel2() {
                LogUtil.debug("Euicc-AdvancedSettingFragment", "edit SM-DP+ address negativeClick --> yes");
            }

            @Override
            public void onConfirm(String text) {
                LogUtil.debug("Euicc-AdvancedSettingFragment", "Input new SM-DP+ address:" + text);
                // Empty input bypasses the format check, and any other input must match
                // isValidSmDpAddress. A HexUtil.toBytes length over 253 is rejected with a toast
                // before any request is made.
                if (text.length() == 0 || AdvancedSettingFragment.isValidSmDpAddress(text)) {
                    if (HexUtil.toBytes(text).length > 253) {
                        ToastUtil.showToastFromResource(2131755344, 1);
                        return;
                    }
                    // The request is issued before the progress dialog is created; the callback is
                    // what closes it.
                    LpaApplication.getInstance().getEuiccManager().setDefaultDpAddress(text, AdvancedSettingFragment.this.editSmDpCallback, LpaApplication.getDefaultSlot());
                    AdvancedSettingFragment.this.currentSmDpAddress = text;
                    AdvancedSettingFragment.this.progressDialog = DialogFactory.createProgressDialog(AdvancedSettingFragment.this.getActivity(), 2131755219, true);
                    AdvancedSettingFragment.this.progressDialog.show();
                    return;
                }
                // Input that fails the format check only gets a toast, and no request is sent.
                ToastUtil.showToastFromResource(2131755339, 1);
            }
        }).show();
    }

    private void showRootSmDsDialog(String defaultRootSmDsAddress) {
        Bundle bundle = new Bundle();
        // A success event is recorded whenever the address is viewed, since there is nothing else
        // to report.
        bundle.putString(AnalyticsKeys.resultKey, AnalyticsKeys.successValue);
        EsimEventReporter.sendEvent(AnalyticsKeys.checkDsEvent, bundle);
        DialogFactory.createSingleButtonDialog(getActivity(), getString(2131755286), defaultRootSmDsAddress, getString(2131755212), new DialogFactory.DialogCallback() {
            @Override
            public void onCancel2() {
            }

            @Override
            public void onConfirm(String text) {
            }
        }).show();
    }

    void bindClickListeners() {
        this.editSmDpPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                AdvancedSettingFragment.this.showEditSmDpDialog(EuiccPrefs.getDefaultSmDpAddress());
                // Returning false leaves the preference's default click handling in place.
                return false;
            }
        });
        this.editRootSmDsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                String rootSmDsAddress;
                // An empty cached value falls back to the built-in root SM-DS host.
                if (EuiccPrefs.getDefaultSmDsAddress().isEmpty()) {
                    rootSmDsAddress = "lpa.ds.gsma.com";
                } else {
                    rootSmDsAddress = EuiccPrefs.getDefaultSmDsAddress();
                }
                AdvancedSettingFragment.this.showRootSmDsDialog(rootSmDsAddress);
                return false;
            }
        });
    }
}
