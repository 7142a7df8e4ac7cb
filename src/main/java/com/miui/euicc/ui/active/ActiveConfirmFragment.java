/*
 * Consent screen shown before a downloaded eSIM profile is enabled. setProfileData must be called
 * before the view is inflated, because onInflateView reads the profile at once to fill either the
 * plain SIM layout or the icon layout. It then sets up the agree checkbox through
 * updateAgreeCheckBox. Confirm passes the decision to the RetryListener: unchecked keeps the new
 * profile disabled; checked enables it directly when no profile is enabled or the device is in MEP
 * mode, and otherwise asks first through a switch dialog. Cancel reports the consent as postponed.
 * The dialog field is shared by the confirm handler, dismissDialog and onDestroyView.
 */
package com.miui.euicc.ui.active;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.miui.euicc.LpaApplication;
import com.miui.euicc.R;
import com.miui.euicc.core.ProfilePolicyRulesId;
import com.miui.euicc.helper.EuiccDeviceHelper;
import com.miui.euicc.profileassistant.android.AndroidProfile;
import com.miui.euicc.profileassistant.util.SimCardUtil;
import com.miui.euicc.ui.BaseFragment;
import com.miui.euicc.util.BuildUtil;
import com.miui.euicc.util.LogUtil;
import com.miui.euicc.util.StringSpanUtil;
import com.miui.euicc.util.ViewUtil;

import app.euicc2.EuiccPrefs;
import app.euicc2.ProfileList;
import app.telephony.TelephonyUtils;

import ui.DialogFactory;
import ui.SharedEuiccPreferences;
import ui.UiUtil;

import miuix.appcompat.app.AlertDialog;

import listener.RetryListener;

public class ActiveConfirmFragment extends BaseFragment {
    View rootView;
    TextView titleView;
    TextView subtitleView;
    Button confirmButton;
    Button cancelButton;
    CheckBox agreeCheckBox;
    ViewGroup simInfoLayout;
    ViewGroup profileInfoLayout;
    ImageView profileIconView;
    TextView profileNameView;
    TextView profileNumberView;
    ImageView simIconView;
    AlertDialog dialog;
    AndroidProfile profile;
    RetryListener callback;
    ViewGroup buttonContainer;

    /**
     * Set by setProfileData when the rule list contains PPR1; updateAgreeCheckBox uses it to
     * pre-check the box.
     */
    boolean hasPolicyRule = false;
    /**
     * Set when no eSIM port is free and the physical slot is empty. A confirm in MEP mode then
     * switches the slot mapping to ESIM_DUAL once and clears the flag.
     */
    boolean switchedSlot = false;

    private static void sendCheckedEvent(CompoundButton buttonView) {
        buttonView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
    }

    private static void announceCheckedState(CompoundButton buttonView, boolean isChecked) {
        // Sends the hover-enter event 100 ms after the check change instead of at once; isChecked
        // is not read.
        buttonView.postDelayed(() -> sendCheckedEvent(buttonView), 100);
    }

    /**
     * A port id of -1 means no eSIM port is free. In that case the box is offered only when the
     * physical SIM slot is empty, and the slot change is remembered for confirm. With a free port,
     * the box is shown when the device is in MEP mode, no profile is enabled, or the enabled
     * profile lacks PPR1. Whenever the box is hidden it is also unchecked, so confirm then takes
     * the keep-disabled path.
     */
    private void updateAgreeCheckBox() {
        int esimFreeActivePort = (int) SimCardUtil.getInstance().getEsimFreeActivePort(getContext()).getPortId();
        if (-1 == esimFreeActivePort) {
            if (SimCardUtil.getInstance().isPhysicalSimSlotEmpty(getContext())) {
                switchedSlot = true;
                agreeCheckBox.setVisibility(View.VISIBLE);
                agreeCheckBox.setEnabled(true);
            } else {
                agreeCheckBox.setVisibility(View.INVISIBLE);
                agreeCheckBox.setChecked(false);
            }
        } else {
            boolean isInternationalAvailable = TelephonyUtils.isDeviceInMepMode(getContext());
            AndroidProfile enabledProfile = ProfileList.getEnabledProfile();
            if (isInternationalAvailable || enabledProfile == null || !ProfileList.hasPpr1(enabledProfile)) {
                agreeCheckBox.setVisibility(View.VISIBLE);
                EuiccDeviceHelper euiccDeviceHelper = new EuiccDeviceHelper();
                // During a call the box is forced unchecked and disabled, so the profile cannot be
                // enabled at that moment.
                if (euiccDeviceHelper.isCalling()) {
                    agreeCheckBox.setChecked(false);
                    agreeCheckBox.setEnabled(false);
                } else {
                    // The box is only enabled here when the eSIM is not provisioned; otherwise its
                    // enabled state is left as it was.
                    if (!EuiccDeviceHelper.isEsimProvisioned()) {
                        agreeCheckBox.setEnabled(true);
                    }
                    // Profile class 0 outside test mode is unchecked and disabled, and the PPR1
                    // check below does not tick it.
                    if (!EuiccPrefs.isInTestMode() && profile.getProfileClass() == 0) {
                        agreeCheckBox.setChecked(false);
                        agreeCheckBox.setEnabled(false);
                    } else if (hasPolicyRule) {
                        agreeCheckBox.setChecked(true);
                    }
                }
            } else {
                // This branch covers a device not in MEP mode whose enabled profile has PPR1.
                agreeCheckBox.setVisibility(View.INVISIBLE);
                agreeCheckBox.setChecked(false);
            }
        }
    }

    /**
     * Stores the profile and listener that onInflateView and the click handlers use. Any PPR1
     * entry in the list sets hasPolicyRule; a null or empty list leaves the flag as it was. Once
     * true, it stays true for this instance.
     */
    public void setProfileData(AndroidProfile profile, RetryListener callback,
                               ProfilePolicyRulesId[] list) {
        this.profile = profile;
        this.callback = callback;
        if (list != null && list.length > 0) {
            for (ProfilePolicyRulesId profilePolicyRulesId : list) {
                if (ProfilePolicyRulesId.PPR1.equals(profilePolicyRulesId)) {
                    hasPolicyRule = true;
                }
            }
        }
    }

    /**
     * Re-reads every colour from the application and picks the checkbox drawable by
     * UiUtil.isDarkMode, so it can be called again after a theme change to restyle the views.
     */
    void applyThemeColors() {
        titleView.setTextColor(LpaApplication.getInstance().getColor(R.color.title_color));
        subtitleView.setTextColor(LpaApplication.getInstance().getColor(R.color.text_description_color));
        if (UiUtil.isDarkMode(getContext())) {
            agreeCheckBox.setButtonDrawable(miuix.appcompat.R.drawable.miuix_appcompat_btn_checkbox_dark);
        } else {
            agreeCheckBox.setButtonDrawable(miuix.appcompat.R.drawable.miuix_appcompat_btn_checkbox_light);
        }
        agreeCheckBox.setTextColor(LpaApplication.getInstance().getColor(R.color.text_note_color));
        profileNameView.setTextColor(LpaApplication.getInstance().getColor(R.color.title_color));
        profileNumberView.setTextColor(LpaApplication.getInstance().getColor(R.color.text_description_color));
        cancelButton.setBackgroundResource(0);
        cancelButton.setBackgroundResource(R.drawable.bg_btn_gray_disabled);
        cancelButton.setTextColor(LpaApplication.getInstance().getColor(R.color.text_note_color));
        confirmButton.setBackgroundResource(0);
        confirmButton.setBackgroundResource(R.drawable.bg_btn_blue_disabled);
        confirmButton.setTextColor(LpaApplication.getInstance().getColor(R.color.text_btn_primary_color));

        simIconView.setImageResource(R.drawable.img_esim);
        Resources res = LpaApplication.getApplication().getResources();
        int size = res.getDimensionPixelSize(R.dimen.sim_image_view_size);
        ViewUtil.setSize(simIconView, size);
        // Repeats the button container height change from onInflateView when BuildUtil.isDisabled.
        if (BuildUtil.isDisabled()) {
            int height = res.getDimensionPixelSize(R.dimen.w_64);
            ViewUtil.setSize(buttonContainer, height);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The switch dialog is closed with the view, so its confirm cannot reach the callback once
        // the view is gone.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public View onInflateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        // Inflating with a null parent means the layout root's own layout_ attributes are not
        // applied.
        rootView = inflater.inflate(R.layout.esim_fragment_consent, null);
        titleView = rootView.findViewById(R.id.consent_title);
        subtitleView = rootView.findViewById(R.id.consent_summary);
        confirmButton = rootView.findViewById(R.id.agree);
        agreeCheckBox = rootView.findViewById(R.id.agree_summary);
        simInfoLayout = rootView.findViewById(R.id.sim_info_layout);
        profileInfoLayout = rootView.findViewById(R.id.profile_info_layout);
        profileIconView = rootView.findViewById(R.id.profile_icon_view);
        profileNameView = rootView.findViewById(R.id.profile_name_view);
        profileNumberView = rootView.findViewById(R.id.profile_number_view);
        cancelButton = rootView.findViewById(R.id.consent_cancel);
        buttonContainer = rootView.findViewById(R.id.button_container);
        if (BuildUtil.isDisabled()) {
            Resources res = LpaApplication.getApplication().getResources();
            int height = res.getDimensionPixelSize(R.dimen.w_64);
            ViewUtil.setSize(buttonContainer, height);
        }
        simIconView = rootView.findViewById(R.id.sim_image_view);

        StringSpanUtil stringSpanUtil = StringSpanUtil.INSTANCE;
        // Only the content description uses the spaced-out ICCID. The visible text shows
        // getIccidString unchanged.
        String spanIccId2 = stringSpanUtil.spaceOutText(profile.getIccidString());

        String contentDescription = stringSpanUtil.spaceOutMatch("ICCID",
                getString(R.string.profile_name_iccid_display, profile.getName(), spanIccId2));

        // With no icon bytes (null or empty), the plain SIM layout carries the texts. Otherwise
        // the profile layout shows them together with the decoded icon. If the bytes do not
        // decode, decodeByteArray returns null and the icon is left empty.
        if (profile.getRawData() == null || profile.getRawData().length <= 0) {
            simInfoLayout.setVisibility(View.VISIBLE);
            profileInfoLayout.setVisibility(View.GONE);
            titleView.setText(getString(R.string.before_enable_tip, profile.getIccid2()));
            subtitleView.setText(getString(R.string.profile_name_iccid_display,
                    profile.getName(), profile.getIccidString()));
            subtitleView.setContentDescription(contentDescription);
        } else {
            simInfoLayout.setVisibility(View.GONE);
            profileInfoLayout.setVisibility(View.VISIBLE);
            profileNameView.setText(getString(R.string.before_enable_tip, profile.getIccid2()));
            profileNumberView.setText(getString(R.string.profile_name_iccid_display,
                    profile.getName(), profile.getIccidString()));
            profileNumberView.setContentDescription(contentDescription);
            profileIconView.setImageBitmap(BitmapFactory.decodeByteArray(profile.getRawData(), 0, profile.getRawData().length));
        }

        // This runs after every view is bound and the profile is set, because it reads
        // agreeCheckBox and profile.
        updateAgreeCheckBox();
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a callback, confirm does nothing.
                if (callback != null) {
                    if (!agreeCheckBox.isChecked()) {
                        // Unchecked means the downloaded profile stays disabled, and the flow
                        // continues at once.
                        SharedEuiccPreferences.getInstance(LpaApplication.getApplication()).setDownloadedProfileEnabled(false);
                        callback.acceptAfterDelay(0L);
                        return;
                    }

                    AndroidProfile enabledProfile = ProfileList.getEnabledProfile();
                    // With no enabled profile there is nothing to switch away from, so the profile
                    // is enabled without asking.
                    if (enabledProfile == null) {
                        SharedEuiccPreferences.getInstance(LpaApplication.getApplication()).setDownloadedProfileEnabled(true);
                        callback.acceptAfterDelay(0L);
                        return;
                    }

                    if (TelephonyUtils.isDeviceInMepMode(getContext())) {
                        SharedEuiccPreferences.getInstance(LpaApplication.getApplication()).setDownloadedProfileEnabled(true);
                        // The ESIM_DUAL mapping is applied only once per slot switch, because the
                        // flag is cleared right after.
                        if (switchedSlot) {
                            SimCardUtil.getInstance().setSlotMappingType(SimCardUtil.SlotMappingType.ESIM_DUAL);
                            switchedSlot = false;
                        }
                        // In MEP mode the callback runs after 1000 ms instead of at once.
                        callback.acceptAfterDelay(1000L);
                        return;
                    }

                    // Not in MEP mode, with a profile already enabled, the user must confirm
                    // switching from that profile to the new one. Cancel does nothing and leaves
                    // this screen open.
                    dialog = DialogFactory.createTitledDialog(
                            getActivity(),
                            getString(R.string.change_enabled_profile),
                            getString(R.string.switch_esim_confirm_text, enabledProfile.getIccid2(), profile.getIccid2()),
                            getString(R.string.switch_esim), getString(R.string.cancel), new DialogFactory.DialogCallback() {
                        @Override
                        public void onCancel2() {
                        }

                        @Override
                        public void onConfirm(String s) {
                            SharedEuiccPreferences.getInstance(LpaApplication.getApplication()).setDownloadedProfileEnabled(true);
                            callback.acceptAfterDelay(0L);
                        }
                    });
                    dialog.show();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    // Postponing passes no state and leaves the enable preference unchanged.
                    callback.onConsentPostponed();
                }
            }
        });

        agreeCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            announceCheckedState(buttonView, isChecked);
        });
        // The bottom padding is set from the root window insets, not from the insets passed in. It
        // equals the system bar and cutout bottom inset, ignoring visibility, plus the button
        // margin dimension. For example, 48 + 24 = 72 px. The value is set each time rather than
        // added, so repeated dispatches do not grow it.
        rootView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                WindowInsetsCompat windowInsetsCompat = ViewCompat.getRootWindowInsets(v);
                // Before the view is attached there are no root insets, and the padding is left as
                // it is.
                if (windowInsetsCompat == null) {
                    return insets;
                }
                Insets bottomInset = windowInsetsCompat.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
                LogUtil.debug(TAG, "onApplyWindowInsets: " + bottomInset.bottom);
                v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), bottomInset.bottom + getResources().getDimensionPixelSize(R.dimen.esim_active_check_button_margin_bottom));
                return insets;
            }
        });
        return rootView;
    }

    /**
     * Lets the host close the switch dialog. It does nothing when no dialog is open.
     */
    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private static final String TAG = "ActiveConfirmFragment";
}
