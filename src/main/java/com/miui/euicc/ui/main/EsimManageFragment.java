/*
 * Lists the device's profiles as SimView rows and opens a management screen when one is tapped.
 * loadProfiles reads ProfileList, and addProfileView builds one row plus a spacer for each profile
 * it shows. Each row is tagged with its ICCID so setProfileSelected can find and update it later.
 * onResume calls scheduleUpdateView, which debounces reloads: the list is cleared and rebuilt
 * after a 300 ms delay, at the next idle moment of the main thread. A RESULT_OK from the
 * management screen is passed on to the host activity.
 */
package com.miui.euicc.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.miui.euicc.R;
import com.miui.euicc.core.ProfilePolicyRulesId;
import com.miui.euicc.profileassistant.android.AndroidProfile;
import com.miui.euicc.ui.BaseFragment;
import com.miui.euicc.util.LogUtil;
import com.miui.euicc.widget.SimView;

import ui.UiUtil;

import java.util.List;

import miuix.appcompat.app.AlertDialog;
import miuix.appcompat.app.ProgressDialog;

import app.euicc2.EuiccPrefs;
import app.euicc2.ProfileList;

public class EsimManageFragment extends BaseFragment {
    static String TAG = "Euicc-EsimManageFragment";
    private LinearLayout listLayout;
    ProgressDialog progressDialog;
    AlertDialog alertDialog;
    /**
     * This code is sent by startActivityForResult in onProfileClicked and matched in
     * onActivityResult.
     */
    int requestCode = 200;
    FirebaseAnalytics analytics;
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Appends a "|" and a label for each PPR1 or PPR2 rule and skips any other rule. For [PPR1,
     * PPR2] the result is "|" + first label + "|" + second label; an array with no such rules
     * gives "".
     */
    private String buildPolicySummary(ProfilePolicyRulesId[] policyRules) {
        StringBuilder summaryTitle = new StringBuilder();
        for (ProfilePolicyRulesId rule : policyRules) {
            switch (rule) {
                case PPR1:
                    summaryTitle.append("|");
                    summaryTitle.append(getActivity().getString(2131755592));
                    break;
                case PPR2:
                    summaryTitle.append("|");
                    summaryTitle.append(getActivity().getString(2131755593));
                    break;
                default:
                    break;
            }
        }
        return summaryTitle.toString();
    }

    private void onProfileClicked(AndroidProfile p, View view) {
        // Ignores the tap once the activity is gone, because the Intent needs it as context.
        if (getActivity() != null && !getActivity().isDestroyed()) {
            Intent intent = new Intent(getActivity(), ProfileManageActivity.class);
            intent.putExtra("iccid", p.getIccidString());
            intent.putExtra("ppr1", ProfileList.hasPpr1(p));
            intent.putExtra("ppr2", ProfileList.hasPpr2(p));
            startActivityForResult(intent, requestCode);
        }
    }

    private boolean reloadProfilesIdle() {
        // Clearing first keeps rows from being duplicated, since loadProfiles only appends.
        listLayout.removeAllViews();
        LogUtil.debug(TAG, "updateView removeAllViews");
        loadProfiles();
        // Returning false removes this idle handler after one run, so each scheduled reload
        // rebuilds the list once.
        return false;
    }

    // Rebuilds the list once the main thread has become idle.
    private void scheduleIdleReload() {
        MessageQueue queue = Looper.getMainLooper().getQueue();
        queue.addIdleHandler(this::reloadProfilesIdle);
    }

    void addProfileView(AndroidProfile profile) {
        String title;
        if (getContext() != null) {
            LogUtil.debug(TAG, "profile DisplayName:" + profile.getDisplayName() + "   profile isEnabled:" + profile.isEnabled());
            // Only profiles with slot id 2 get a row, unless test mode is on.
            if ((EuiccPrefs.isInTestMode() || profile.getSlotId() == 2)) {
                SimView simView = new SimView(getContext());
                listLayout.addView(simView);
                // Adds a spacer under each row, with width -1 (MATCH_PARENT) and height taken from
                // a dimension resource.
                listLayout.addView(new View(getContext()), new ViewGroup.LayoutParams(-1, getContext().getResources().getDimensionPixelSize(2131166128)));
                // setProfileSelected uses this ICCID tag as the key for findViewWithTag.
                simView.setTag(profile.getIccidString());
                simView.setTitle(profile.getDisplayName());
                String str2 = "";
                ProfilePolicyRulesId[] policyRules = profile.getPolicyRules();
                if (policyRules != null && policyRules.length >= 1) {
                    str2 = buildPolicySummary(policyRules);
                }
                boolean isLockedInList = UiUtil.isLockedInList(profile.getIccidString());
                // The locked state outranks the enabled state when the status text is chosen.
                if (isLockedInList) {
                    title = getActivity().getString(2131755766);
                } else if (profile.isEnabled()) {
                    title = getActivity().getString(2131755318);
                } else {
                    title = getActivity().getString(2131755293);
                }
                // For example, an enabled profile with one PPR1 rule gets the enabled status text
                // followed by "|" and the PPR1 label.
                simView.setSummary(title + str2);
                simView.setSelected(profile.isEnabled());
                LogUtil.debug(TAG, "profile.isEnabled:" + profile.isEnabled());
                simView.setOnItemClickListener(view -> onProfileClicked(profile, view));
            }
        }
    }

    void loadProfiles() {
        List<AndroidProfile> profiles = ProfileList.getProfileList();
        if (profiles != null && profiles.size() > 0) {
            LogUtil.debug(TAG, "list size:" + profiles.size());
            for (AndroidProfile profile : profiles) {
                addProfileView(profile);
            }
        }
    }

    public void setProfileSelected(String iccid, boolean enable) {
        // For an ICCID with no row, nothing changes, not even ProfileList.
        SimView simView = listLayout.findViewWithTag(iccid);
        if (simView == null) {
            return;
        }
        simView.setSelected(enable);
        if (UiUtil.isLockedInList(iccid)) {
            simView.setSummary(2131755766);
        } else {
            if (enable) {
                simView.setSummary(2131755318);
            } else {
                simView.setSummary(2131755293);
            }
        }
        // Keeps ProfileList in step with the row, so the next reload shows the same state.
        ProfileList.setProfileEnabled(iccid, enable);
    }

    void scheduleUpdateView() {
        LogUtil.debug(TAG, "updateView");
        // Passing null drops every pending callback on this handler, so a burst of calls within
        // 300 ms leads to a single reload.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(this::scheduleIdleReload, 300);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == this.requestCode && getActivity() != null) {
            if (resultCode == Activity.RESULT_OK) {
                ((ProfileListActivity) getActivity()).onProfileChanged();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    @Override
    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(2131558458, container, false);
        listLayout = view.findViewById(R.id.esim_list_layout);
        analytics = FirebaseAnalytics.getInstance(getContext());
        loadProfiles();
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The progress dialog is dismissed on pause unless the activity is already finishing.
        if (progressDialog != null && getActivity() != null && !getActivity().isFinishing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        scheduleUpdateView();
    }

}
