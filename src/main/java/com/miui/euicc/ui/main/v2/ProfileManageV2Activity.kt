/*
 * Hosts the profile management fragment for one eSIM profile, which is chosen by the "iccid"
 * extra, and titles the screen with that profile's name. onCreate finishes at once when the extra
 * is missing or empty. Otherwise it resolves a display name, reuses the tagged fragment or adds a
 * new one that takes the intent extras as arguments, and registers a local receiver for the PUK
 * unlock action. When that broadcast arrives, the profile is marked disabled in ProfileList and
 * the fragment refreshes after a 1.5 second delay. The receiver is unregistered in onDestroy, and
 * onResume checks eSIM availability each time the activity returns.
 */
package com.miui.euicc.ui.main.v2

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils

import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.miui.euicc.helper.EuiccDeviceHelper
import com.miui.euicc.profileassistant.util.SimCardUtil
import com.miui.euicc.util.LogUtil

import app.euicc2.ProfileList

import base.BaseActivity

import miuix.flexible.R

/**
 * 用于展示 [ProfileManageV2Fragment] 。
 */
open class ProfileManageV2Activity : BaseActivity() {
    companion object {
        private const val TAG_PROFILE_MANAGEMENT_FRAGMENT = "profileManagement"
    }

    private var profileFragment: ProfileManageV2Fragment? = null
    /**
     * Created only by registerUnlockReceiver. It stays null when onCreate returns early, and
     * onDestroy then has nothing to unregister.
     */
    private var unlockPukReceiver: UnlockPukReceiver? = null

    private inner class UnlockPukReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if ("com.miui.euicc.intent.action_UNLOCK_PUK" == intent.action) {
                LogUtil.info(
                    "Euicc-ProfileManageActivity",
                    "Refresh the profile state after unlocking PUK code."
                )
                // The refresh is posted to the main looper 1500 ms after the broadcast, so the
                // fragment is updated on the UI thread.
                Handler(Looper.getMainLooper()).postDelayed({
                    refreshProfileAfterUnlock(intent, this@ProfileManageV2Activity)
                }, 1500L)
            }
        }

        /**
         * Reads the broadcast's "iccId" extra, which may be null, and marks that profile disabled.
         * It then refreshes only when the tagged fragment exists and is a ProfileManageV2Fragment.
         */
        private fun refreshProfileAfterUnlock(intent: Intent, activity: ProfileManageV2Activity) {
            val iccId: String? = intent.getStringExtra("iccId")
            ProfileList.setProfileEnabled(iccId, false)
            val fragment = activity.findFragmentByTag(TAG_PROFILE_MANAGEMENT_FRAGMENT)
            if (fragment is ProfileManageV2Fragment) {
                LogUtil.info(
                    "Euicc-ProfileManageActivity",
                    "start to refresh ProfileManageV2Fragment!!."
                )
                fragment.refreshContent()
            }
        }
    }

    private fun registerUnlockReceiver() {
        // An existing receiver is reused instead of building a new one.
        unlockPukReceiver = unlockPukReceiver ?: UnlockPukReceiver()
        unlockPukReceiver?.let {
            LocalBroadcastManager.getInstance(this)
                .registerReceiver(it, IntentFilter("com.miui.euicc.intent.action_UNLOCK_PUK"))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.miui.euicc.R.layout.activity_profile_manage)

        // A missing extra and an extra that is null or empty both end the activity before any
        // fragment or receiver is set up.
        if (intent == null || !intent.hasExtra("iccid")) {
            LogUtil.info("Euicc-ProfileManageActivity", "intent is null or no iccid")
            finish()
            return
        }

        // 标题栏显示 displayName
        val iccid = intent.getStringExtra("iccid")
        if (TextUtils.isEmpty(iccid)) {
            LogUtil.info("Euicc-ProfileManageActivity", "iccid is empty")
            finish()
            return
        }
        // The subscription's display name is tried first. If it is empty or there is no
        // subscription, the name from ProfileList is used. If neither gives a name, the title is
        // formatted with an empty string.
        var displayName = ""
        val subscriptionInfo =
            SimCardUtil.getInstance().getSubscriptionInfoByIccId(iccid)
        if (subscriptionInfo != null) {
            displayName = subscriptionInfo.displayName.toString()
            LogUtil.debug(
                "Euicc-ProfileManageActivity",
                "subscriptionInfo != null displayName:$displayName"
            )
        }
        if (TextUtils.isEmpty(displayName)) {
            LogUtil.debug("Euicc-ProfileManageActivity", "subscriptionInfo == null")
            val profile = ProfileList.getProfile(iccid)
            if (profile != null) {
                displayName = profile.displayName
                LogUtil.debug(
                    "Euicc-ProfileManageActivity",
                    "subscriptionInfo == null  displayName:$displayName"
                )
            }
        }
        val title = getString(com.miui.euicc.R.string.esim_sim_card_number_tag, displayName)

        getAppCompatActionBar()?.apply {
            setTitle(title)
        }
        // Sets both the action bar title and the activity's own title to the same text.
        setTitle(title)


        // After recreation the fragment manager restores the tagged fragment, so it is looked up
        // first to avoid adding a duplicate. Only a newly created fragment receives the intent
        // extras.
        var fragment: Fragment? = findFragmentByTag(TAG_PROFILE_MANAGEMENT_FRAGMENT)
        if (fragment == null) {
            profileFragment = ProfileManageV2Fragment()
            fragment = profileFragment
            profileFragment?.arguments = intent.extras
            addFragment(R.id.scrollView, fragment, TAG_PROFILE_MANAGEMENT_FRAGMENT)
        } else {
            profileFragment = fragment as ProfileManageV2Fragment
        }
        // Registered once on every successful onCreate and paired with the unregister call in
        // onDestroy.
        registerUnlockReceiver()
    }

    override fun onDestroy() {
        unlockPukReceiver?.let {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(it)
        }
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // The check runs on every resume, so if eSIM becomes unavailable while the screen is in
        // the background, the notice appears when the user returns.
        if (!EuiccDeviceHelper.isEsimAvailable()) {
            showEsimUnavailable()
        }
    }
}
