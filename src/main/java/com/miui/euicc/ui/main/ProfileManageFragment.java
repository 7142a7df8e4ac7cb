/*
 * Shows one eSIM profile's details and lets the user enable, disable, rename or delete it.
 * onInflateView binds the views and listeners, then initProfileViews looks the profile up in
 * ProfileList by the "iccid" argument, and refreshProfileState redraws the status text, switch and
 * delete button from that cached entry. Switch taps lead to enableProfile or
 * showDisableConfirmDialog; the delete button runs checkDeletePolicy, an optional password check
 * through onActivityResult, showDeleteConfirmDialog and finally deleteProfile. Each long operation
 * shows the shared progressDialog, calls the profile asynchronously, and on success waits on
 * mainHandler before updating ProfileList and the views.
 */
package com.miui.euicc.ui.main;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SubscriptionInfo;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.miui.euicc.LpaApplication;
import com.miui.euicc.R;
import com.miui.euicc.analytics.AnalyticsKeys;
import com.miui.euicc.analytics.EsimEventReporter;
import com.miui.euicc.core.Profile;
import com.miui.euicc.core.failures.EuiccFailureDescription;
import com.miui.euicc.core.failures.Failure;
import com.miui.euicc.core.internal.protocol.models.DisableProfileRespResult;
import com.miui.euicc.handlers.SendNotificationOperation;
import com.miui.euicc.policy.EsimDeletePolicyController;
import com.miui.euicc.profileassistant.android.AndroidProfile;
import com.miui.euicc.profileassistant.util.SimCardUtil;
import com.miui.euicc.ui.BaseFragment;
import com.miui.euicc.util.BuildUtil;
import com.miui.euicc.util.CommonUtils;
import com.miui.euicc.util.GlobalSettingsUtil;
import com.miui.euicc.util.LogUtil;
import com.miui.euicc.util.NetworkUtil;
import com.miui.euicc.util.ToastUtil;

import ui.DialogFactory;
import ui.UiUtil;

import util.HexUtil;

import capability.CapabilityStore;

import java.util.ArrayList;
import java.util.List;

import miuix.appcompat.app.AlertDialog;
import miuix.appcompat.app.ProgressDialog;
import miuix.slidingwidget.widget.SlidingSwitch;

import app.euicc2.ProfileList;

public class ProfileManageFragment extends BaseFragment {
    /**
     * Static, so every instance shares it; runnables posted here run on the UI thread. Nothing in
     * this class removes them, so they can fire after the fragment has detached, which is why they
     * check getActivity() before touching views or the progress dialog.
     */
    static Handler mainHandler = new Handler(Looper.getMainLooper());
    View rootView;
    /**
     * Set by initProfileViews and replaced with the ProfileList entry on every
     * refreshProfileState. Most methods dereference it without a null check, so they rely on
     * initProfileViews having found the profile.
     */
    AndroidProfile profile;
    /**
     * Single slot reused by the disable, enable and delete flows; each flow assigns a new dialog
     * here before showing it. onDetach dismisses it and sets it to null.
     */
    ProgressDialog progressDialog;
    TextView deleteButton;
    TextView nicknameText;
    TextView nicknameLabelText;
    TextView profileNameView;
    TextView iccidText;
    TextView statusText;
    ViewGroup nicknameRow;
    ViewGroup itemContainer;
    private ViewGroup switchContainer;
    private SlidingSwitch profileSwitch;
    /**
     * Both flags come from the "ppr1" and "ppr2" arguments. Either one adds a suffix to the status
     * text and hides the delete button; hasPpr1 also locks the switch while it is on.
     */
    boolean hasPpr1;
    boolean hasPpr2;
    private View switchRowView;
    private TextView switchLabel;
    /**
     * Kept only so onStop can dismiss a dialog that is still open.
     */
    private AlertDialog deleteConfirmDialog;

    /**
     * Builds the text appended to the status label. With both flags set it formats ppr_suffix
     * around "not_deleted/not_deleted_or_disabled"; with only one flag set it formats that one
     * string alone. With neither flag it returns an empty string, so callers can append the result
     * unconditionally.
     */
    private String getPprSuffix() {
        StringBuilder builder = new StringBuilder();
        if (hasPpr1) {
            builder.append(LpaApplication.getInstance().getString(R.string.not_deleted));
        }
        if (hasPpr2) {
            // The slash is added only when the first part is already present, so a single flag
            // never yields a leading separator.
            if (hasPpr1) {
                builder.append("/");
            }
            builder.append(LpaApplication.getInstance().getString(R.string.not_deleted_or_disabled));
        }
        if (hasPpr1 || hasPpr2) {
            return requireContext().getString(R.string.ppr_suffix, builder.toString());
        }
        return builder.toString();
    }

    /**
     * The switch has already flipped when this runs. Every cancel or failure path further on
     * therefore calls updateSwitchState or refreshSwitchState to set it back to
     * profile.isEnabled().
     */
    private void onSwitchCheckedChanged(CompoundButton compoundButton, boolean z) {
        if (z) {
            enableProfile();
            return;
        }
        showDisableConfirmDialog();
    }

    private void onSwitchRowClicked(View view) {
        // Repeated taps are dropped, and so is any tap when isBusy() returns true.
        // Otherwise the click goes to the switch, which fires the checked-change listener.
        if (CommonUtils.isFastDoubleClick() || isBusy()) {
            return;
        }
        profileSwitch.performClick();
    }

    /**
     * All deletion checks live in checkDeletePolicy; this method only forwards the tap to it.
     */
    private void onDeleteClicked(View view) {
        checkDeletePolicy();
    }

    /**
     * Clicks on the outer row are passed to the container, so both views go through the same
     * guards in onSwitchRowClicked.
     */
    private void onSwitchContainerClicked(View view) {
        switchContainer.performClick();
    }


    /**
     * On success with a non-empty name, the name is shown, stored in ProfileList under the ICCID,
     * and used for both the action-bar title and the activity title. An empty name clears the
     * stored name to null and falls back to profile.getNickname(). In every case an
     * updateNameEvent is reported with the result; a failure also shows a toast and leaves the
     * views unchanged.
     */
    private void onNicknameSaved(String newNickname, boolean success) {
        if (success) {
            if (!TextUtils.isEmpty(newNickname)) {
                nicknameText.setText(newNickname);
                profile.getMetadataValue(newNickname);
                ProfileList.setProfileName(profile.getIccid2(), newNickname);
                ((ProfileManageActivity) getActivity()).getAppCompatActionBar().setTitle(getString(R.string.esim_title, newNickname));
                getActivity().setTitle(getString(R.string.esim_title, newNickname));
            } else {
                nicknameText.setText(profile.getNickname());
                ProfileList.setProfileName(profile.getIccid2(), null);
                ((ProfileManageActivity) getActivity()).getAppCompatActionBar().setTitle(getString(R.string.esim_title, profile.getNickname()));
                getActivity().setTitle(getString(R.string.esim_title, profile.getNickname()));
            }
            Bundle params = new Bundle();
            params.putString(AnalyticsKeys.resultKey, AnalyticsKeys.successValue);
            params.putString(AnalyticsKeys.providerNameKey, profile.getNickname());
            EsimEventReporter.sendEvent(AnalyticsKeys.updateNameEvent, params);
        } else {
            ToastUtil.makeToast(getActivity(), getString(R.string.set_profile_name_fail), Toast.LENGTH_LONG).show();
            Bundle params = new Bundle();
            params.putString(AnalyticsKeys.resultKey, AnalyticsKeys.failValue);
            params.putString(AnalyticsKeys.providerNameKey, profile.getNickname());
            EsimEventReporter.sendEvent(AnalyticsKeys.updateNameEvent, params);
        }
    }

    /**
     * Only the two connectivity policies produce a message; any other policy is logged and no
     * dialog is shown. The wording depends on whether BuildUtil reports an international build.
     * Both callbacks are empty, so the single "know it" button only closes the dialog and the
     * profile is left untouched.
     */
    private void showDeletePolicyDialog(EsimDeletePolicyController.DeletePolicy deletePolicy) {
        String title = getString(R.string.alert_dialog_title);
        String content = null;
        switch (deletePolicy) {
            case DELETE_POLICY_NETWORK_CONNECTED_MANDATORY:
                if (BuildUtil.isInternationalBuild()) {
                    content = getString(R.string.must_connect_network, 1);
                } else {
                    content = getString(R.string.must_connect_network_msim, 1);
                }
                break;
            case DELETE_POLICY_WIFI_CONNECTED_MANDATORY:
                if (BuildUtil.isInternationalBuild()) {
                    content = getString(R.string.must_connect_wifi_network_global);
                } else {
                    content = getString(R.string.must_connect_wifi_network);
                }
                break;
            default:
                LogUtil.error("Euicc-ProfileManageFragment", "Policy " + deletePolicy + " is invalid, and does not process it further.");
                return;
        }
        String ok = getString(R.string.know_it);
        DialogFactory.createSingleButtonDialog(requireContext(), title, content, ok, new DialogFactory.DialogCallback() {
            @Override
            public void onCancel2() {
            }

            @Override
            public void onConfirm(String s) {
            }
        }).show();
    }

    /**
     * Gives each visible child of itemContainer a background matching its place among the visible
     * items, so hidden rows do not break the rounded group. With three visible rows the result is
     * top, no-corner, bottom; with two it is top, bottom; with one it is all corners; with none,
     * nothing is set. Call this again after any row changes visibility.
     */
    private void updateItemBackgrounds() {
        final List<View> validItems = new ArrayList<>();
        for (int i = 0; i < itemContainer.getChildCount(); i++) {
            final View child = itemContainer.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                validItems.add(child);
            }
        }
        if (validItems.size() == 1) {
            validItems.get(0).setBackgroundResource(R.drawable.item_bg_all_corners);
        } else {
            for (int i = 0; i < validItems.size(); i++) {
                View v = validItems.get(i);
                if (i == 0) {
                    v.setBackgroundResource(R.drawable.item_bg_top_corners);
                } else if (i == validItems.size() - 1) {
                    v.setBackgroundResource(R.drawable.item_bg_bottom_corners);
                } else {
                    v.setBackgroundResource(R.drawable.item_bg_no_corners);
                }
            }
        }
    }

    /**
     * Does nothing while either the profile or the switch is null, for example before the views
     * are bound.
     */
    private void updateSwitchState() {
        Profile profile = this.profile;
        if (profile != null && profileSwitch != null) {
            profileSwitch.setChecked(profile.isEnabled());
            LogUtil.debug("Euicc-ProfileManageFragment", "updateProfileSwitchButton :" + this.profile.isEnabled());
        }
    }

    /**
     * Returns early when isBusy() is true. A network or Wi-Fi policy shows an
     * explanation instead of deleting. DELETE_POLICY_ALLOW_MANDATORY asks for the device password
     * first if the device is secure. Any other policy does nothing.
     */
    void checkDeletePolicy() {
        if (isBusy()) {
            return;
        }
        // The policy depends on whether the profile is currently enabled, so the same profile can
        // get a different policy once it has been disabled.
        boolean isActiveProfile = profile.isEnabled();
        EsimDeletePolicyController.DeletePolicy deletePolicy = EsimDeletePolicyController.getInstance().getDeletePolicy(profile, isActiveProfile);
        switch (deletePolicy) {
            case DELETE_POLICY_NETWORK_CONNECTED_MANDATORY:
            case DELETE_POLICY_WIFI_CONNECTED_MANDATORY:
                showDeletePolicyDialog(deletePolicy);
                return;
            case DELETE_POLICY_ALLOW_MANDATORY:
                if (UiUtil.isDeviceSecure()) {
                    Intent intentConfirmPassword = new Intent();
                    intentConfirmPassword.setComponent(new ComponentName("com.android.settings", "com.android.settings.MiuiConfirmCommonPassword"));
                    // Request code 1001 is matched in onActivityResult, and only a RESULT_OK
                    // result there opens showDeleteConfirmDialog.
                    startActivityForResult(intentConfirmPassword, 1001);
                } else {
                    showDeleteConfirmDialog();
                }
                return;
            default:
        }
    }

    /**
     * Calls profile.disable with 1. On success the profile is treated as gone: it is removed from
     * ProfileList, the delete button is hidden, the switch container is disabled, and the
     * backgrounds are recomputed. Then ProfileListActivity is started with no transition animation
     * and this activity is finished. On failure the progress dialog is closed, a toast is shown
     * and the failure is reported; the local state is left as it was.
     */
    void deleteProfile() {
        profile.disable(new Profile.ProfileCallback() {
            int attempts = 0;

            @Override
            public void onSuccess() {
                LogUtil.debug("Euicc-ProfileManageFragment", "deleteProfile onSuccess()");
                ProfileList.removeProfile(profile.getIccid2());
                deleteButton.setVisibility(View.GONE);
                switchContainer.setEnabled(false);
                updateItemBackgrounds();
                // The progress dialog is dismissed only while the fragment is attached; after
                // onDetach the field is null and this check keeps the code from reaching it.
                if (getActivity() != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                EsimEventReporter.reportDeleteProfile(AnalyticsKeys.successValue, profile);
                if (getActivity() != null) {
                    getActivity().startActivity(new Intent(getActivity(), ProfileListActivity.class));
                    getActivity().overridePendingTransition(0, 0);
                    getActivity().finish();
                }
                // Drops the ICCID from the locked list so that isLockedInList no longer matches a
                // profile that has been removed.
                if (UiUtil.isLockedInList(profile.getIccid2())) {
                    UiUtil.removeLockedEid(profile.getIccid2());
                }
                if (!NetworkUtil.isNetworkAvailable(LpaApplication.getInstance())) {
                    SendNotificationOperation.getInstance().sendNotifications();
                }
            }

            @Override
            public void onFailure(Failure failure) {
                LogUtil.debug("Euicc-ProfileManageFragment", "deleteProfile onFailure()");
                if (getActivity() != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast toast = ToastUtil.makeToast(getActivity(), getString(R.string.delete_failed), Toast.LENGTH_LONG);
                toast.show();
                EsimEventReporter.reportDeleteProfileFailure(AnalyticsKeys.failValue, failure, profile);
            }
        }, 1);
    }

    /**
     * Asks before disabling. Cancel closes the dialog and resets the switch. Confirm shows a
     * "disabling" progress dialog and calls enableWithSlot(false, 0, ...). On success it sets the
     * activity result when the slot is 0, clears the notification flag, and after 3 seconds marks
     * the profile disabled both locally and in ProfileList, refreshes the views and closes the
     * progress dialog.
     */
    void showDisableConfirmDialog() {
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.disable_confirm_msg,
                        profile.getSubscriptionName()))
                .setNegativeButton(R.string.cancel_button,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                refreshSwitchState(ProfileManageFragment.this);
                            }
                        })
                .setPositiveButton(R.string.disable_button,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                progressDialog = DialogFactory.createProgressDialog(
                                        getContext(), R.string.disabling, false);
                                progressDialog.show();
                                profile.enableWithSlot(false, 0, new Profile.ProfileCallback() {
                                    @Override
                                    public void onSuccess() {
                                        // The OK result is set only for slot 0 and only while an
                                        // activity is attached.
                                        if (profile.getSlotId()== 0 && getActivity() != null) {
                                            getActivity().setResult(Activity.RESULT_OK);
                                        }
                                        GlobalSettingsUtil.setNotificationFlagForProfile(profile, 0);
                                        // The progress dialog stays up through this 3000 ms wait,
                                        // and the local and ProfileList state are flipped only
                                        // when the wait ends.
                                        mainHandler.postDelayed(new Runnable() {
                                            public void run() {
                                                profile.setEnabled(false);
                                                ProfileList.setProfileEnabled(profile.getIccid2(), false);
                                                if (getActivity() != null) refreshProfileState();
                                                if (getActivity() != null && progressDialog.isShowing()) {
                                                    progressDialog.dismiss();
                                                }
                                                EsimEventReporter.reportDisableProfile(AnalyticsKeys.successValue, profile);
                                            }
                                        }, 3000L);
                                    }

                                    @Override
                                    public void onFailure(Failure failure) {
                                        if (getActivity() != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        refreshSwitchState(ProfileManageFragment.this);
                                        // A failure with status word 36864 and code
                                        // PROFILE_NOT_IN_ENABLE_STATE is handled as "already
                                        // disabled", so the local state is set to disabled anyway.
                                        // Any other EuiccFailureDescription only resets the switch
                                        // and reports the failure, with no toast. Failures of any
                                        // other description type show the disable_failed toast.
                                        if ((failure.getDescription() instanceof EuiccFailureDescription)) {
                                            EuiccFailureDescription description = ((EuiccFailureDescription) failure.getDescription());
                                            if (description.getStatusWord() == 36864
                                                    && description.getCode() == DisableProfileRespResult.PROFILE_NOT_IN_ENABLE_STATE.asByte()) {
                                                profile.setEnabled(false);
                                                ProfileList.setProfileEnabled(profile.getIccid2(), false);
                                                if (getActivity() != null) refreshProfileState();
                                            }
                                        } else {
                                            Toast toast = ToastUtil.makeToast(getActivity(), getString(R.string.disable_failed), Toast.LENGTH_LONG);
                                            toast.show();
                                        }
                                        EsimEventReporter.reportDisableProfileFailure(AnalyticsKeys.failValue, failure, profile);
                                    }
                                });
                            }
                        }).create();
        // Taps outside are ignored and the key listener returns true for the back key, so this
        // dialog closes only through its two buttons, and each button keeps the switch consistent.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(
                (dialog1, keyCode, event) -> isBackKeyDown(dialog1, keyCode, event));
        dialog.setCustomTitle(
                DialogFactory.createTitleViewFromResId(
                        getContext(), R.string.disable_confirm_title));
        dialog.show();
    }

    /**
     * Covers three cases. If the ICCID is in the locked list, UiUtil's dialog is shown and the
     * switch is reset. If another profile is enabled, its pending-deletion flag blocks the switch
     * with a toast; otherwise a confirmation naming both subscriptions is shown. If no profile is
     * enabled, the enable starts at once without asking.
     */
    void enableProfile() {
        if (UiUtil.isLockedInList(profile.getIccid2())) {
            UiUtil.showConfirmDialog(getActivity());
            updateSwitchState();
            return;
        }
        AndroidProfile activeProfile = ProfileList.getEnabledProfile();
        if (activeProfile != null) {
            // When the active profile has the first flag set, the switch is refused outright and
            // the user sees a toast instead of a confirmation dialog.
            if (ProfileList.hasPpr1(activeProfile)) {
                ToastUtil.makeToastFromResource(
                        getActivity(),
                        R.string.profile_pending_deletion,
                        Toast.LENGTH_LONG).show();
                updateSwitchState();
                return;
            }
            AlertDialog dialog = DialogFactory.createErrorDialog(getActivity(),
                            activeProfile.getSubscriptionName(),
                            profile.getSubscriptionName(),
                            getString(R.string.confirm),
                            getString(R.string.switch_cancel),
                            new DialogFactory.DialogCallback() {
                                @Override
                                public void onCancel2() {
                                    refreshSwitchState(ProfileManageFragment.this);
                                }

                                @Override
                                public void onConfirm(String s) {
                                    progressDialog = DialogFactory.createProgressDialog(
                                            getContext(), R.string.changing_profile, false);
                                    progressDialog.show();
                                    // The notification flag is set to 1 before the call, and each
                                    // onFailure resets it to 0 so a failed attempt does not leave
                                    // it set.
                                    GlobalSettingsUtil.setNotificationFlagForProfile(profile, 1);
                                    profile.enableWithSlot(true, 0, new Profile.ProfileCallback() {
                                        @Override
                                        public void onSuccess() {
                                            mainHandler.postDelayed(new Runnable() {
                                                public void run() {
                                                    LogUtil.debug("Euicc-ProfileManageFragment", "switch success");
                                                    // Both ProfileList entries are updated, so after the
                                                    // switch only the new profile is recorded as
                                                    // enabled. activeProfile is captured from the
                                                    // enclosing method.
                                                    ProfileList.setProfileEnabled(activeProfile.getIccid2(), false);
                                                    ProfileList.setProfileEnabled(profile.getIccid2(), true);
                                                    profile.setEnabled(true);
                                                    if (getActivity() != null) refreshProfileState();
                                                    if (getActivity() != null && progressDialog.isShowing()) {
                                                        progressDialog.dismiss();
                                                    }
                                                    EsimEventReporter.reportEnableProfile(AnalyticsKeys.successValue, profile);
                                                }
                                            }, 3000L);
                                        }

                                        @Override
                                        public void onFailure(Failure failure) {
                                            if (getActivity() != null && progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                            }
                                            refreshSwitchState(ProfileManageFragment.this);
                                            ToastUtil.makeToast(getActivity(),
                                                    getString(R.string.enable_failed),
                                                    Toast.LENGTH_LONG).show();
                                            GlobalSettingsUtil.setNotificationFlagForProfile(profile, 0);
                                            EsimEventReporter.reportEnableProfileFailure(AnalyticsKeys.failValue, failure, profile);
                                        }
                                    });
                                }
                            });
            dialog.setCanceledOnTouchOutside(false);
            // The back key is consumed as in the disable dialog; the cancel button is the only way
            // out and it resets the switch.
            dialog.setOnKeyListener(
                    (dialog1, keyCode, event) -> isBackKeyDownOnSwitch(dialog1, keyCode, event));
            dialog.show();
        } else {
            // With no other profile enabled there is nothing to switch away from, so the same
            // enable call runs without a confirmation dialog.
            progressDialog = DialogFactory.createProgressDialog(
                    getActivity(), R.string.changing_profile, false);
            progressDialog.show();
            GlobalSettingsUtil.setNotificationFlagForProfile(profile, 1);
            profile.enableWithSlot(true, 0, new Profile.ProfileCallback() {
                    @Override
                    public void onSuccess() {
                        mainHandler.postDelayed(new Runnable() {
                            public void run() {
                                profile.setEnabled(true);
                                ProfileList.setProfileEnabled(profile.getIccid2(), true);
                                if (getActivity() != null) refreshProfileState();
                                if (getActivity() != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                EsimEventReporter.reportEnableProfile(AnalyticsKeys.successValue, profile);
                            }
                        }, 3000L);
                    }

                    @Override
                    public void onFailure(Failure failure) {
                        if (getActivity() != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        refreshSwitchState(ProfileManageFragment.this);
                        ToastUtil.makeToast(getActivity(), getString(R.string.enable_failed), Toast.LENGTH_LONG).show();
                        GlobalSettingsUtil.setNotificationFlagForProfile(profile, 0);
                        EsimEventReporter.reportEnableProfileFailure(AnalyticsKeys.failValue, failure, profile);
                    }
            });
        }
    }

    /**
     * Requires an arguments bundle; getArguments() is not null-checked. If no profile matches the
     * "iccid" argument, the views keep their inflated content and profile stays null. The nickname
     * row shows the subscription name, while the name view shows getNickname().
     */
    void initProfileViews() {
        Bundle args = getArguments();
        profile = ProfileList.getProfile(args.getString("iccid"));
        hasPpr1 = args.getBoolean("ppr1", false);
        hasPpr2 = args.getBoolean("ppr2", false);
        if (profile != null) {
            profileNameView.setText(profile.getNickname());
            iccidText.setText(profile.getIccid2());
            nicknameText.setText(profile.getSubscriptionName());
            refreshProfileState();
            float textLength = nicknameLabelText.getPaint().measureText(nicknameLabelText.getText().toString());
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            float screenWidth = display.getWidth();
            // The width left for the nickname is the screen width minus 230 px minus the label's
            // measured text width. For example, a 1080 px screen with a 200 px label gives 650 px.
            nicknameText.setMaxWidth((int) (screenWidth - 230.0F - textLength));
        }
    }

    /**
     * Shows a countdown confirmation dialog that cannot be cancelled. On confirm it checks
     * isDeleteAllowed again and stops with a toast if that check fails. An enabled profile is
     * first disabled with setUseAppDataCertificate turned on; after success and a 4-second wait it
     * calls deleteProfile. A disabled profile goes straight to deleteProfile.
     */
    void showDeleteConfirmDialog() {
        deleteConfirmDialog = DialogFactory.createCountdownDialog(getContext(),
                getString(R.string.delete_confirm_title),
                getString(R.string.delete_confirm_msg, profile.getSubscriptionName()),
                getString(R.string.delete_confirm_button),
                getString(R.string.delete_cancel),
                2131623946, new DialogFactory.DialogCallback() {
                    @Override
                    public void onCancel2() {
                    }

                    @Override
                    public void onConfirm(String s) {
                        if (!EsimDeletePolicyController.getInstance().isDeleteAllowed()) {
                            LogUtil.info("Euicc-ProfileManageFragment", "isNetworkAvailableOrDataEnabled is false");
                            ToastUtil.makeToastFromResource(getContext(), R.string.network_not_available_hint, Toast.LENGTH_LONG).show();
                            return;
                        }
                        progressDialog = DialogFactory.createProgressDialog(
                                getContext(), R.string.deleting, false);
                        progressDialog.show();
                        if (profile.isEnabled()) {
                            // The certificate flag is switched on only for this disable call, and
                            // both callbacks switch it off again whatever the outcome.
                            CapabilityStore.getInstance(getContext()).setUseAppDataCertificate(true);
                            profile.enableWithSlot(false, 0, new Profile.ProfileCallback() {
                                @Override
                                public void onSuccess() {
                                    CapabilityStore.getInstance(getContext()).setUseAppDataCertificate(false);
                                    GlobalSettingsUtil.setNotificationFlagForProfile(profile, 0);
                                    mainHandler.postDelayed(new Runnable() {
                                        public void run() {
                                            // The progress dialog shown above stays open here;
                                            // deleteProfile's callbacks are the ones that dismiss
                                            // it. deleteProfile returns before its result arrives,
                                            // so the lines after it run first.
                                            deleteProfile();
                                            profile.setEnabled(false);
                                            if (getActivity() != null) refreshProfileState();
                                            EsimEventReporter.reportDisableProfile(AnalyticsKeys.successValue, profile);
                                        }
                                    }, 4000L);
                                }

                                @Override
                                public void onFailure(Failure failure) {
                                    // When the disable step fails, the delete is abandoned, and
                                    // the progress dialog is closed here because deleteProfile
                                    // never runs.
                                    CapabilityStore.getInstance(getContext()).setUseAppDataCertificate(false);
                                    Toast toast = ToastUtil.makeToast(getActivity(), getString(R.string.disable_failed), Toast.LENGTH_LONG);
                                    toast.show();
                                    if (getActivity() != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    EsimEventReporter.reportDisableProfileFailure(AnalyticsKeys.failValue, failure, profile);
                                }
                            });
                        } else {
                            deleteProfile();
                        }
                    }
                });
        deleteConfirmDialog.setCancelable(false);
        deleteConfirmDialog.show();
    }

    /**
     * The dialog is pre-filled with the current nickname, or with the generic esim string when the
     * nickname is null or empty.
     */
    void showRenameDialog() {
        String profileName;
        if (profile.getNickname() != null && !profile.getNickname().isEmpty()) {
            profileName = profile.getNickname();
        } else {
            profileName = getString(R.string.esim);
        }
        DialogFactory.createInputDialog(getActivity(),
                R.string.rename_dialog_title, true, R.string.save,
                R.string.rename_cancel, profileName, new DialogFactory.DialogCallback() {
                    @Override
                    public void onCancel2() {
                    }

                    @Override
                    public void onConfirm(String nickname) {
                        // Names whose HexUtil.toBytes result is longer than 64 bytes are rejected
                        // with a toast before anything is changed.
                        byte[] updateNickname = HexUtil.toBytes(nickname);
                        if (updateNickname.length > 64) {
                            Toast toast = ToastUtil.makeToastWithEidHighlight(getActivity(),
                                    R.string.nick_name_too_long, Toast.LENGTH_LONG);
                            toast.show();
                            return;
                        }
                        SubscriptionInfo subItem = SimCardUtil.getInstance().getSubscriptionInfoByIccId(profile.getIccid2());
                        // Without a matching SubscriptionInfo the rename ends silently, with no
                        // toast and no analytics event.
                        if (subItem == null)
                            return;
                        // setDisplayName is tried first. Only when it returns false does the code
                        // fall back to profile.setNickname, and that callback's outcome decides
                        // whether onNicknameSaved reports success or failure.
                        boolean result = SimCardUtil.getInstance().setDisplayName(nickname, subItem.getSubscriptionId());
                        LogUtil.debug("Euicc-ProfileManageFragment", "result = " + result);
                        if (result) {
                            applyNickname(ProfileManageFragment.this, nickname, true);
                        } else {
                            profile.setNickname(nickname, new Profile.ProfileCallback() {
                                @Override
                                public void onSuccess() {
                                    LogUtil.debug("Euicc-ProfileManageFragment", "mProfile.setNickname()-- success");
                                    applyNickname(ProfileManageFragment.this, nickname, true);
                                }

                                @Override
                                public void onFailure(Failure failure) {
                                    LogUtil.debug("Euicc-ProfileManageFragment", "mProfile.setNickname()-- failure");
                                    applyNickname(ProfileManageFragment.this, nickname, false);
                                }
                            },1);
                        }
                    }
                }).show();
    }

    /**
     * Reloads the profile from ProfileList by ICCID, so the lines below rely on the entry still
     * being present. An enabled profile shows "enabled" plus the PPR suffix, with only the first
     * word coloured. A disabled one shows "pended" when the ICCID is locked, otherwise "disabled",
     * plus the suffix, all in the title colour. The switch is then synced, PPR flags may lock the
     * switch or hide delete, and the backgrounds are recomputed.
     */
    public void refreshProfileState() {
        profile = ProfileList.getProfile(profile.getIccid2());
        if (profile.isEnabled()) {
            String enabledStr = getActivity().getString(R.string.enabled);
            SpannableString spannableEnabledStr = new SpannableString(enabledStr + getPprSuffix());
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(getActivity().getColor(R.color.dialog_button_text_color_accept));
            // The span covers only the first word. For example, if enabledStr is "Enabled" (7
            // chars), indices 0 to 7 are coloured and any suffix keeps the default colour.
            spannableEnabledStr.setSpan(colorSpan, 0, enabledStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            statusText.setText(spannableEnabledStr);
        } else {
            String disabledStr = getActivity().getString(R.string.disabled);
            if (UiUtil.isLockedInList(profile.getIccid2())) {
                disabledStr = getActivity().getString(R.string.pended);
            }
            disabledStr += getPprSuffix();
            statusText.setText(disabledStr);
            statusText.setTextColor(LpaApplication.getInstance().getColor(R.color.item_title_color));
        }
        updateSwitchState();
        // A PPR1 profile that is on cannot be switched off from here, so the switch, its label and
        // the container are all disabled.
        if (hasPpr1) {
            if (profileSwitch.isChecked()) {
                profileSwitch.setEnabled(false);
                switchLabel.setEnabled(false);
                switchContainer.setEnabled(false);
            }
            deleteButton.setVisibility(View.GONE);
        }
        if (hasPpr2) {
            deleteButton.setVisibility(View.GONE);
        }
        // Runs last because hiding the delete button changes which rows are visible.
        updateItemBackgrounds();
    }

    /**
     * Returns true for both the down and up events of the back key, consuming them; any other key
     * is left to the dialog.
     */
    private static boolean isBackKeyDown(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == android.view.KeyEvent.KEYCODE_BACK;
    }

    private static boolean isBackKeyDownOnSwitch(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == android.view.KeyEvent.KEYCODE_BACK;
    }

    /**
     * This method and the static helpers below only forward to the fragment's private members; the
     * anonymous callbacks call them with ProfileManageFragment.this.
     */
    static void applyNickname(ProfileManageFragment fragment, String nickname, boolean success) {
        fragment.onNicknameSaved(nickname, success);
    }

    static SlidingSwitch getProfileSwitch(ProfileManageFragment fragment) {
        return fragment.profileSwitch;
    }

    static ViewGroup getSwitchContainer(ProfileManageFragment fragment) {
        return fragment.switchContainer;
    }

    static void refreshItemBackgrounds(ProfileManageFragment fragment) {
        fragment.updateItemBackgrounds();
    }

    static void refreshSwitchState(ProfileManageFragment fragment) {
        fragment.updateSwitchState();
    }

    /**
     * Only request 1001 with RESULT_OK continues the delete flow, opening the confirmation dialog
     * after 300 ms on the main looper. Any other result leaves the deletion abandoned. super is
     * called for every request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            Handler uiHandler = new Handler(Looper.getMainLooper());
            uiHandler.postDelayed(new Runnable() {
                public void run() {
                    showDeleteConfirmDialog();
                }
            }, 300L);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Once detached, getActivity() returns null, so the delayed callbacks that check it first
     * never touch the cleared dialog field.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * Inflates the layout without a parent and binds every view before wiring listeners. A tap on
     * the outer row goes to the container, then through onSwitchRowClicked to
     * profileSwitch.performClick, and finally reaches onSwitchCheckedChanged. initProfileViews is
     * called last because it writes into the bound views.
     */
    @Override
    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_profile_manage, null);
        switchContainer = rootView.findViewById(R.id.profile_switch_container);
        profileSwitch = rootView.findViewById(R.id.profile_switch);
        switchRowView = rootView.findViewById(R.id.switch_row);
        switchLabel = rootView.findViewById(R.id.switch_label);
        profileNameView = rootView.findViewById(R.id.item_text);
        statusText = rootView.findViewById(R.id.profile_switch_label);
        iccidText = rootView.findViewById(R.id.profile_iccid_str);
        deleteButton = rootView.findViewById(R.id.delete_profile);
        nicknameText = rootView.findViewById(R.id.profile_nickname);
        itemContainer = rootView.findViewById(R.id.items_container);
        nicknameRow = rootView.findViewById(R.id.nickname_row);
        nicknameLabelText = rootView.findViewById(R.id.nickname_label);

        // Announces the container to accessibility services as a clickable, checkable control
        // whose checked state mirrors the switch.
        ViewCompat.setAccessibilityDelegate(switchContainer, new AccessibilityDelegateCompat() {
            public void onInitializeAccessibilityNodeInfo(View host,
                                                          AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClickable(true);
                info.setCheckable(true);
                info.setChecked(ProfileManageFragment.getProfileSwitch(ProfileManageFragment.this).isChecked());
            }
        });
        nicknameRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRenameDialog();
            }
        });
        deleteButton.setOnClickListener(view -> onDeleteClicked(view));
        switchContainer.setOnClickListener(view -> onSwitchRowClicked(view));
        switchRowView.setOnClickListener(view -> onSwitchContainerClicked(view));
        // Gives the switch container initial focus.
        switchContainer.requestFocus();
        profileSwitch.setOnPerformCheckedChangeListener((switchButton, isChecked) -> onSwitchCheckedChanged(switchButton, isChecked));

        initProfileViews();
        return rootView;
    }

    /**
     * The delete confirmation does not survive the fragment being stopped; the reference is
     * cleared, and the next showDeleteConfirmDialog call builds a new one.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (deleteConfirmDialog != null && deleteConfirmDialog.isShowing()) {
            LogUtil.info("Euicc-ProfileManageFragment", "onStop delete dialog dismiss");
            deleteConfirmDialog.dismiss();
        }
        deleteConfirmDialog = null;
    }
}
