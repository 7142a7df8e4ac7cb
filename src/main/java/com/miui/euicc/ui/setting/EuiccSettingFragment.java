/*
 * Runs the eSIM settings screen: it shows the app version, the EID, advanced settings and a
 * support page, and it drives the eUICC memory reset. A reset click first checks the device limit
 * state, then the profiles' delete policies (skipped in test mode), then asks for the device
 * credential if one is set (request 1002, answered in onActivityResult). It then shows a
 * confirmation dialog whose confirm handler calls resetEuiccMemory with resetMemoryCallback. On
 * success, cleanup runs after a delay and the profile list is reopened. The dialog fields are
 * shared between these steps and are dismissed in onStop and onDetach.
 */
package com.miui.euicc.ui.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemProperties;
import android.telephony.SubscriptionInfo;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.preference.Preference;

import com.miui.euicc.LpaApplication;
import com.miui.euicc.analytics.AnalyticsKeys;
import com.miui.euicc.analytics.EsimEventReporter;
import com.miui.euicc.core.EuiccManager;
import com.miui.euicc.core.OperationCallback;
import com.miui.euicc.core.failures.Failure;
import com.miui.euicc.handlers.GcfTestController;
import com.miui.euicc.handlers.SendNotificationOperation;
import com.miui.euicc.helper.EuiccDeviceHelper;
import com.miui.euicc.policy.EsimDeletePolicyController;
import com.miui.euicc.policy.EsimDeletePolicyController.DeletePolicy;
import com.miui.euicc.profileassistant.android.AndroidProfile;
import com.miui.euicc.profileassistant.util.SimCardUtil;
import com.miui.euicc.util.BuildUtil;
import com.miui.euicc.util.CommonUtils;
import com.miui.euicc.util.GlobalSettingsUtil;
import com.miui.euicc.util.LogUtil;
import com.miui.euicc.util.NetworkUtil;
import com.miui.euicc.util.ToastUtil;
import com.miui.euicc.widget.TimerDialog;

import app.euicc2.EuiccPrefs;
import app.euicc2.ProfileList;

import ui.DialogFactory;
import ui.UiUtil;

import java.util.EnumSet;
import java.util.Iterator;
import java.util.Map;

import miuix.appcompat.app.AlertDialog;
import miuix.preference.PreferenceFragment;
import miuix.preference.TextPreference;

public class EuiccSettingFragment extends PreferenceFragment {

    private Preference resetMemoryPreference;
    private Preference advancedSettingPreference;
    private Preference eidPreference;
    private Preference serviceSupportPreference;
    private TextPreference aboutPreference;

    /**
     * timerDialog and alertDialog hold whichever reset confirmation dialog resetMemory created, so
     * onStop can dismiss it and drop the reference.
     */
    private TimerDialog timerDialog;
    private AlertDialog alertDialog;
    /**
     * Progress dialog shown while the reset runs; both callback paths and the delayed success
     * runnable dismiss it, and onDetach nulls it.
     */
    private Dialog waitingDialog;
    /**
     * Bound to the main looper so the delayed success cleanup, which dismisses dialogs and starts
     * an activity, runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Receives the outcome of resetEuiccMemory; onResult casts the result to Boolean and hands it
     * to handleResetResult.
     */
    private OperationCallback resetMemoryCallback = new OperationCallback() {
        @Override
        public void onResult(Object result) {
            handleResetResult((Boolean) result);
        }

        @Override
        public void onFailure(Failure failure) {
            LogUtil.debug("Euicc-EuiccSettingFragment", "resetMemory --> onFailure");
            if (waitingDialog != null) {
                waitingDialog.dismiss();
            }
            ToastUtil.makeToastFromResource(LpaApplication.getInstance(), 2131755756, Toast.LENGTH_LONG).show();
            EsimEventReporter.sendResetProfileEvent(AnalyticsKeys.failValue, failure);
        }

        public void handleResetResult(Boolean success) {
            // Cleanup waits 1000 ms by default; when an enabled profile exists the wait becomes
            // 4000 ms, so a reset with one active profile finishes 4 s after the result arrives.
            int delay = 1000;
            if (success) {
                AndroidProfile profile = ProfileList.getEnabledProfile();
                if (profile != null) {
                    // The enabled profile's notification flag is written as 0 before the wait
                    // starts.
                    GlobalSettingsUtil.setNotificationFlagForProfile(profile, 0);
                    // leave time for the notification of the enabled profile to be handled
                    delay = 4000;
                }
                // After the delay: close the progress dialog, clear the UI cache (full cache if
                // eSIM is supported, otherwise only cached SIM data), reset slot mapping, and send
                // pending notifications directly only when no network is available.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (waitingDialog != null) {
                            waitingDialog.dismiss();
                        }
                        if (LpaApplication.getInstance().isEsimSupported()) {
                            UiUtil.clearCache();
                        } else {
                            UiUtil.clearCachedSimData();
                        }

                        SimCardUtil.getInstance().resetSlotMapping(LpaApplication.getInstance());
                        if (!NetworkUtil.isNetworkAvailable(LpaApplication.getInstance())) {
                            SendNotificationOperation.getInstance().sendNotifications();
                        }
                        // The fragment may have detached during the delay; cleanup above still
                        // runs, but the profile list is only opened, and this activity finished,
                        // while an activity is attached.
                        if (EuiccSettingFragment.this.getActivity() != null) {
                            CommonUtils.startProfileListActivity(EuiccSettingFragment.this.getContext(), null);
                            EuiccSettingFragment.this.getActivity().finish();
                        }
                    }
                }, (long) delay);
            } else {
                // A false result takes no delay: the progress dialog closes at once and a toast is
                // shown.
                if (waitingDialog != null) {
                    waitingDialog.dismiss();
                }
                ToastUtil.makeToastFromResource(LpaApplication.getInstance(), 2131755638, Toast.LENGTH_LONG).show();
            }
            EsimEventReporter.reportResetProfile(AnalyticsKeys.successValue);
        }
    };

    private void initPreferences() {
        // Keys must match the preference XML loaded in onCreatePreferences;
        // setupPreferenceListeners dereferences these fields without null checks.
        this.aboutPreference = findPreference("about_app");
        this.resetMemoryPreference = findPreference("euicc_memory_reset");
        this.eidPreference = findPreference("get_eid");
        this.advancedSettingPreference = findPreference("advanced_setting");
        this.serviceSupportPreference = findPreference("service_support");
        this.serviceSupportPreference.setVisible(true);
    }

    // Picks the strictest delete policy among all profiles; shows an alert and returns true if it blocks the reset.
    private boolean checkDeletePolicy() {
        // ALLOW_MANDATORY is the baseline. A profile's policy replaces it only when its ordinal is
        // higher, so the DeletePolicy declaration order decides which policy wins.
        DeletePolicy userSelectedDeletePolicy = DeletePolicy.DELETE_POLICY_ALLOW_MANDATORY;
        Iterator<AndroidProfile> it = ProfileList.getProfileList().iterator();
        while (it.hasNext()) {
            DeletePolicy profilePolicy = EsimDeletePolicyController.getInstance().getDeletePolicy(it.next(), true);
            if (userSelectedDeletePolicy.ordinal() < profilePolicy.ordinal()) {
                userSelectedDeletePolicy = profilePolicy;
            }
        }
        // With no profiles, or when every profile allows deletion, the baseline survives and the
        // reset may proceed.
        if (userSelectedDeletePolicy == DeletePolicy.DELETE_POLICY_ALLOW_MANDATORY) {
            return false;
        }
        // Returning true makes the reset click handler stop; the dialog only informs the user.
        showDeletePolicyDialog(userSelectedDeletePolicy);
        return true;
    }

    private void openUrl(String urlAddress) {
        // Tries any activity that handles ACTION_VIEW for the URI; any exception, not only a
        // missing handler, triggers the fallback.
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(urlAddress));
            startActivity(intent);
        } catch (Exception e) {
            launchMiuiBrowser(urlAddress);
        }
    }

    private void launchMiuiBrowser(String str) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            // The fallback targets one fixed browser component; if it is absent, the error is only
            // logged and the user sees nothing.
            intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
            intent.setData(Uri.parse(str));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtil.debug("Euicc-EuiccSettingFragment", "launchMIUIBrowser : " + e.getMessage());
        }
    }

    private void showDeletePolicyDialog(DeletePolicy policy) {
        String content;

        String title = getString(2131755272);
        String okBtn = getString(2131755190);
        // The message depends on the build type. The network-connected text is formatted with the
        // argument 1, and the Wi-Fi text takes no argument.
        switch (policy) {
            case DELETE_POLICY_NETWORK_CONNECTED_MANDATORY:
                content = getString(BuildUtil.isInternationalBuild()
                                ? 2131755270
                                : 2131755271, 1);
                break;
            case DELETE_POLICY_WIFI_CONNECTED_MANDATORY:
                content = getString(BuildUtil.isInternationalBuild()
                                ? 2131755273
                                : 2131755274);

                break;
            // Any other policy logs and shows no dialog, but checkDeletePolicy has already
            // returned true, so the reset stops without feedback.
            default:
                LogUtil.error("Euicc-EuiccSettingFragment", "The current policy " + policy.name() + " is invalid.");
                return;
        }

        // Both callback methods are empty because the dialog has a single acknowledgement button
        // and nothing follows it.
        DialogFactory.createSingleButtonDialog(requireContext(), title, content,
                okBtn, new DialogFactory.DialogCallback() {
                    @Override
                    public void onConfirm(String name) { }

                    @Override
                    public void onCancel2() { }
                }).show();
    }

    public void resetMemory() {
        DialogFactory.DialogCallback callback = new DialogFactory.DialogCallback() {
            @Override
            public void onConfirm(String name) {
                // Deletion permission is checked again at confirm time, separately from the
                // per-profile policy check done before the dialog.
                if(EsimDeletePolicyController.getInstance().isDeleteAllowed()) {
                    EnumSet<EuiccManager.ResetOption> options;
                    // Test mode deletes only field-loaded test profiles; otherwise operational
                    // profiles are deleted and the default SM-DP+ address is reset.
                    if (EuiccPrefs.isInTestMode()) {
                        LogUtil.debug("Euicc-EuiccSettingFragment", "execute the reset memory operation: delete all test profiles!");
                        options = EnumSet.of(EuiccManager.ResetOption.DELETE_FIELD_LOADED_TEST_PROFILE);
                    } else {
                        LogUtil.debug("Euicc-EuiccSettingFragment", "execute the reset memory operation: delete all operational profiles!");
                        options = EnumSet.of(EuiccManager.ResetOption.DELETE_OPERATIONAL_PROFILE,
                                EuiccManager.ResetOption.RESET_DEFAULT_SMDP_ADDRESS);
                    }
                    // Stored in the field so resetMemoryCallback and onDetach can dismiss it
                    // later.
                    waitingDialog = DialogFactory.createProgressDialog(getActivity(), 2131755639, false);
                    waitingDialog.show();

                    // Both flags are read before the reset starts, so they describe the profile
                    // state before anything is deleted.
                    boolean hasProfiles = ProfileList.getProfileCount() > 0;
                    boolean hasNotifications = ProfileList.getEnabledProfile() != null;

                    LpaApplication.getInstance().getEuiccManager().resetEuiccMemory(
                            options,
                            resetMemoryCallback,
                            1,
                            hasProfiles,
                            hasNotifications
                    );
                } else {
                    LogUtil.info("Euicc-EuiccSettingFragment","canDelete is false");
                    ToastUtil.makeToastFromResource(EuiccSettingFragment.this.getContext(), 2131755255, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onCancel2() {
            }
        };
        // eSIM-capable devices get the switch-timer dialog; other devices get a countdown dialog
        // built from string resources.
        if (LpaApplication.getApplication().isEsimSupported()) {
            SubscriptionInfo nonEmbeddedSubscriptionInfo = SimCardUtil.getInstance().getNonEmbeddedSubscriptionInfo();
            // The switch timer is shown only for a physical-SIM subscription that exists, has a
            // non-empty display name and is inactive; for example, a named but inactive physical
            // SIM gives true, while an active one gives false.
            boolean showSwitchTimer = (nonEmbeddedSubscriptionInfo == null || TextUtils.isEmpty(nonEmbeddedSubscriptionInfo.getDisplayName()) || SimCardUtil.getInstance().isSubscriptionActive(nonEmbeddedSubscriptionInfo)) ? false : true;
            alertDialog = DialogFactory.createSwitchTimerDialog(requireContext(), showSwitchTimer, callback);
            // Not cancelable, so back or an outside tap cannot dismiss it; only its buttons or
            // onStop close it.
            alertDialog.setCancelable(false);
            alertDialog.show();
        } else {
            timerDialog =  (TimerDialog)DialogFactory.createCountdownDialog(requireContext(), getString(2131755655),
                    getString(2131755277),
                    getString(2131755276),
                    getString(2131755275),
                    2131623947, callback);
            timerDialog.setCancelable(false);
            timerDialog.show();
        }


    }

    void setupPreferenceListeners() {
        String version = null;
        // The version text comes from this app's own package versionName.
        PackageManager pm = LpaApplication.getApplication().getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(LpaApplication.getApplication().getPackageName(), 0);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e2) {
            e2.printStackTrace();
        }
        aboutPreference.setText(getString(2131755240) + version);
        aboutPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                // The about dialog shows the LPA version stored in EuiccPrefs, which is separate
                // from the package version shown in the summary.
                String title = EuiccSettingFragment.this.getActivity().getString(2131755650);
                String content = EuiccSettingFragment.this.getString(2131755240) + EuiccPrefs.getLpaVersion();
                DialogFactory.createSingleButtonDialog(EuiccSettingFragment.this.requireContext(), title, content,
                        EuiccSettingFragment.this.getString(2131755211), new DialogFactory.DialogCallback() {
                            @Override
                            public void onConfirm(String name) { }

                            @Override
                            public void onCancel2() { }
                        }).show();
                return false;
            }
        });
        resetMemoryPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                EuiccDeviceHelper deviceHelper = new EuiccDeviceHelper();
                // If the map holds a TRUE key, its value is used as the string resource for the
                // toast and the reset is refused.
                Map<Boolean, Integer> limitOperationStateList = deviceHelper.getLimitOperationState();
                if (limitOperationStateList.containsKey(Boolean.TRUE)) {
                    LogUtil.debug("Euicc-EuiccSettingFragment", "current LimitOperationState");
                    ToastUtil.makeToastFromResource(EuiccSettingFragment.this.getActivity(), deviceHelper.getLimitOperationState().get(Boolean.TRUE), Toast.LENGTH_LONG).show();
                    return false;
                } else if (GcfTestController.getInstance().isTestModeOpen() || !EuiccSettingFragment.this.checkDeletePolicy()) {
                    // On a secured device the confirmation dialog is deferred until the credential
                    // check returns through onActivityResult with request code 1002.
                    if (UiUtil.isDeviceSecure()) {
                        LogUtil.info("Euicc-EuiccSettingFragment", "it needs password for reset operation!");
                        UiUtil.startPasswordConfirm(EuiccSettingFragment.this, 1002);
                    } else {
                        resetMemory();
                    }
                    // Every listener here returns false, reporting the click as not consumed by
                    // the handler.
                    return false;
                } else {
                    return false;
                }
            }
        });
        eidPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                // The EID dialog is built by UiUtil from the cached EID; this fragment does not
                // read the chip.
                UiUtil.createDialogForCachedEid(EuiccSettingFragment.this.getActivity());
                return false;
            }
        });
        advancedSettingPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                startActivity(new Intent(requireActivity(), AdvancedSettingActivity.class));
                return false;
            }
        });
        serviceSupportPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                // The support URL carries two query parameters, lang and tag, joined by "&".
                StringBuilder urlAddress = new StringBuilder();
                urlAddress.append("https://support.example/global/support/esim");
                urlAddress.append("?");
                // The locale comes from a system property, with en-001 as the default.
                String lang = SystemProperties.get("persist.sys.locale", "en-001");
                urlAddress.append("lang=" + lang);
                urlAddress.append("&");
                // The market name is lowercased and its spaces become hyphens; for example, the
                // default "Generic-Phone" yields tag=generic-phone, and "Phone 12 Pro" would yield
                // tag=phone-12-pro.
                String marketName = SystemProperties.get("ro.product.marketname", "Generic-Phone").toLowerCase().replace(" ", "-");
                urlAddress.append("tag=" + marketName);
                LogUtil.debug("Euicc-EuiccSettingFragment", "urlAddress:" + urlAddress);
                openUrl(urlAddress.toString());
                return false;
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful credential check for request 1002 continues the reset; a cancelled
        // check does nothing. The 300 ms delay postpones the dialog until after the result has
        // been delivered.
        if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    resetMemory();
                }
            }, 300);
        }
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        // The preference XML must be loaded before initPreferences looks up keys, and the fields
        // must be set before setupPreferenceListeners uses them.
        setPreferencesFromResource(2131951619, rootKey);
        initPreferences();
        setupPreferenceListeners();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Closing the progress dialog here avoids holding a dialog for a detached fragment.
        // Nulling the field lets the delayed success runnable skip its own dismiss.
        if (waitingDialog != null && waitingDialog.isShowing()) {
            LogUtil.info("Euicc-EuiccSettingFragment", "onDetach waitingDialog dismiss");
            this.waitingDialog.dismiss();
        }
        waitingDialog = null;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen dismisses any pending confirmation dialog, so the user must start the
        // reset again.
        if (timerDialog != null && timerDialog.isShowing()) {
            LogUtil.info("Euicc-EuiccSettingFragment", "onStop resetESim dialog dismiss");
            timerDialog.dismiss();
        }
        timerDialog = null;

        if (alertDialog != null && alertDialog.isShowing()) {
            LogUtil.info("Euicc-EuiccSettingFragment", "onStop resetESim dialog dismiss");
            alertDialog.dismiss();
        }
        alertDialog = null;
    }
}
