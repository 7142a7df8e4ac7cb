/*
 * Shows the detail screen of the single eSIM profile named by the "iccid" extra, hosting a
 * ProfileManageFragment under the tag "profileManagement". A PUK-unlock broadcast marks that
 * profile disabled in the shared ProfileList and, after a delay, asks the fragment to refresh.
 */
package com.miui.euicc.ui.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import app.euicc2.ProfileList;

import com.miui.euicc.R;
import com.miui.euicc.helper.EuiccDeviceHelper;
import com.miui.euicc.util.LogUtil;

import base.BaseActivity;

import broadcast.LocalBroadcast;

public class ProfileManageActivity extends BaseActivity {
    ProfileManageFragment profileManageFragment;
    /**
     * Set only when onCreate reaches registration, after a non-empty iccid was found.
     */
    private ManageUnlockReceiver unlockReceiver;

    private void registerUnlockReceiver() {
        unlockReceiver = new ManageUnlockReceiver();
        LocalBroadcast.getInstance(this).registerReceiver(unlockReceiver,
                new IntentFilter("com.miui.euicc.intent.action_UNLOCK_PUK"));
    }

    private class ManageUnlockReceiver extends BroadcastReceiver {
        /**
         * Refreshes the profile state after the PUK code is unlocked.
         *
         * @param intent The body contains the Iccid of the profile.
         */
        private void refreshAfterUnlock(Intent intent) {
            String iccid = intent.getStringExtra("Iccid");
            // Updates the shared ProfileList before the fragment refreshes, so the refresh reads
            // the new state.
            ProfileList.setProfileEnabled(iccid, false);

            Fragment fragment = findFragment("profileManagement");
            if (fragment instanceof ProfileManageFragment) {
                LogUtil.info("Euicc-ProfileManageActivity",
                        "start to refresh ProfileManageFragment!!.");
                ((ProfileManageFragment) fragment).refreshProfileState();
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.miui.euicc.intent.action_UNLOCK_PUK".equals(intent.getAction())) {
                LogUtil.info("Euicc-ProfileManageActivity",
                        "Refresh the profile state after unlocking PUK code.");

                // The refresh runs 1.5 s later on the main thread; the intent is captured until
                // then.
                new Handler(Looper.getMainLooper()).postDelayed(
                        () -> refreshAfterUnlock(intent), 1500);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_manage);
        Intent intent = getIntent();
        // A missing or empty iccid finishes the activity before any fragment or receiver is
        // created.
        if (intent == null || !intent.hasExtra("iccid")) {
            LogUtil.info("Euicc-ProfileManageActivity", "intent is null or no iccid");
            finish();
        } else {
            String iccid = intent.getStringExtra("iccid");
            if (TextUtils.isEmpty(iccid)) {
                LogUtil.info("Euicc-ProfileManageActivity", "iccid is empty");
                finish();
                return;
            }
            // The title shows getIccid2 of the profile that the shared ProfileList holds for this
            // iccid.
            String title = getString(R.string.esim_detail_title, ProfileList.getProfile(iccid).getIccid2());
            getAppCompatActionBar().setTitle(title);
            setTitle(title);

            // After recreation the fragment manager may already hold the fragment, so it is reused
            // instead of adding a duplicate. New fragments take their arguments from the launching
            // intent's extras.
            Fragment f = findFragment("profileManagement");
            if (f == null) {
                profileManageFragment = new ProfileManageFragment();
                profileManageFragment.setArguments(intent.getExtras());
                replaceFragment(miuix.flexible.R.id.scrollView, profileManageFragment, "profileManagement");
            } else {
                profileManageFragment = (ProfileManageFragment) f;
            }
            registerUnlockReceiver();
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcast.getInstance(this).unregisterReceiver(unlockReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // eSIM availability is checked again on every resume.
        if (!EuiccDeviceHelper.isEsimAvailable()) {
            handleEsimUnavailable();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
