/*
 * Runs eSIM test commands sent as broadcasts, but only while EuiccPrefs reports test mode. Each
 * intent carries an "action" extra plus optional "code", "iccid" and "slotIndex" strings, and
 * onReceive picks a branch from the action. Delete, disable and switch requests go through an
 * ESimControllerPresenter whose view, TestESimControllerView, only logs results. Query requests
 * run a lazily built ProfileLoader whose callback reports on an iccid stored in a field. An add
 * request is a chain: DpDownloadOperation asks for user consent, which stores the offered profile
 * in selectedProfile, and on success any profile already enabled on the target port is disabled
 * before the stored one is activated.
 */
package com.miui.euicc.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.telephony.SubscriptionInfo
import android.text.TextUtils
import android.util.Log
import com.miui.euicc.core.Agent
import com.miui.euicc.core.Profile
import com.miui.euicc.core.ProfilePolicyRulesId
import com.miui.euicc.core.failures.Failure
import com.miui.euicc.handlers.DpDownloadOperation
import com.miui.euicc.handlers.OperationCallBack
import com.miui.euicc.handlers.OperationContext
import com.miui.euicc.helper.EuiccDeviceHelper
import com.miui.euicc.profileassistant.android.AndroidProfile
import com.miui.euicc.profileassistant.util.SimCardUtil
import com.miui.euicc.ui.mvp.presenter.ESimControllerPresenter
import com.miui.euicc.util.BuildUtil
import discovery.ProfileListCallback
import discovery.ProfileLoader
import manager.EuiccManagerHolder
import app.euicc2.EuiccPrefs
import app.euicc2.ProfileList

class AdbReceiver : BroadcastReceiver() {

    companion object {
        private const val TAG = "Euicc-AdbReceiver"
    }

    /**
     * Created on the first query and reused after that. Its success callback reads and then clears
     * the iccid field, so queryProfile sets that field before it calls load().
     */
    private val discoverySubscribeDelegate by lazy {
        ProfileLoader(object : ProfileListCallback {
            override fun onSuccess(profiles: Array<Profile>?) {
                Log.d(TAG, "GetProfileList result length:" + profiles?.size + " ")
                // A null list leaves the provisioned flag and ProfileList untouched. An empty list
                // marks the device as not provisioned and clears the cached list.
                if (null != profiles) {
                    if (profiles.isNotEmpty()) {
                        EuiccDeviceHelper.setEsimProvisioned(true)
                    } else {
                        EuiccDeviceHelper.setEsimProvisioned(false)
                        ProfileList.clearProfiles()
                    }
                }
                // The lookup only feeds the log line below and changes no state.
                val iccidExist = profiles?.firstOrNull { it.iccidString == iccid }
                Log.d(TAG,"query profile exist:${iccidExist != null}  isEnabled:${iccidExist?.isEnabled}   iccid:${iccid}")
                // Reset after each report, so the field holds an iccid only while a query is
                // pending.
                iccid = null
            }

            override fun onFailure(failure: Failure) {
                Log.w(TAG, "GetProfileList onFailure$failure")
            }
        })
    }
    /**
     * Iccid of the pending query_profile request, read by the loader callback above. It is
     * separate from the local iccid in onReceive.
     */
    private var iccid: String? = null

    /**
     * Receives the presenter's results and only logs them, because these broadcasts show no UI.
     */
    private val testView = TestESimControllerView()
    private val presenter: ESimControllerPresenter by lazy {
        ESimControllerPresenter(
            testView
        )
    }
    override fun onReceive(context: Context, intent: Intent) {
        // If reading the preference throws, the receiver counts as not in test mode, so every
        // action is ignored.
        val inTestMode = try {
            EuiccPrefs.isInTestMode()
        } catch (ignore: Throwable) {
            false
        }

        if (!inTestMode) {
            Log.i(TAG, "Not in test mode")
            return
        }
        val action = intent.getStringExtra("action")
        Log.i(TAG, "AdbReceiver onReceive extras:" + intent.extras)
        val code = DollarTextKt.restoreDollar(intent.getStringExtra("code"))
        val iccid = intent.getStringExtra("iccid")
        val slotIndex = intent.getStringExtra("slotIndex")
        Log.i(TAG, "$action code:$code  iccid:$iccid  slotIndex:$slotIndex")
        // A null or unknown action matches no branch and does nothing. The two add actions target
        // ports 0 and 1, and the two delete actions target slots 0 and 1.
        when (action) {
            "s1_add_active_esim1" -> {
                addActiveEsim(context, code, 0)
            }
            "disable_profile" -> {
                disableProfileByIccid(iccid)
            }
            "query_profile" -> {
                queryProfile(iccid)
            }
            "delete_esim1" -> {
                deleteProfileBySlot(0)
            }
            "delete_esim2" -> {
                deleteProfileBySlot(1)
            }
            "switch_profile" -> {
                // slotIndex arrives as a string. A missing or empty value stops here, a
                // non-numeric one such as "a" stops at the parse below, and "1" becomes 1.
                if (TextUtils.isEmpty(slotIndex)) {
                    Log.e(TAG, "slotIndex is isEmpty")
                    return
                }
                val slotIndexTemp = slotIndex?.toIntOrNull()
                if (slotIndexTemp == null) {
                    Log.e(TAG, "slotIndex toInt is Null")
                    return
                }
                enableProfile(iccid, slotIndexTemp)
            }

            "s2_add_active_esim2" -> {
                addActiveEsim(context, code, 1)
            }
        }
    }
    /**
     * Profile offered for consent during the latest download, set by acceptUserConsent. Each
     * activation path in addActiveEsim passes it to the presenter and then resets it to null.
     */
    private var selectedProfile: AndroidProfile? = null
    private fun addActiveEsim(context: Context, code: String?, slotIndex: Int) {
        // Without an activation code no download is started.
        if (code.isNullOrEmpty()) {
            Log.d(TAG, "code is empty")
            return
        }
        val operationContext = OperationContext.OperationContextBuilder(
            EuiccManagerHolder.getInstance(),
        ).setCallback(object : OperationCallBack {
            override fun onConfirmationCodeRequired() {
                Log.d(TAG, "onConfirmationCodeRequired")
            }

            override fun onConfirmationCodeRequired(
                retry: Boolean,
                callback: Agent.ConfirmationCodeResponseCallback?
            ) {
                Log.d(TAG, "onConfirmationCodeRequired retry:$retry")
            }

            override fun onFailure(
                errorMessage: String?,
                advise: String?,
                subjectCode: String?,
                reasonCode: String?
            ) {
                Log.d(TAG,"onFailure  errorMessage:$errorMessage  advise:$advise  subjectCode:$subjectCode  reasonCode:$reasonCode")
            }

            override fun onOperationCompleted(result: OperationCallBack.RESULT?) {
                Log.d(TAG, "addActive onOperationCompleted result:$result")
                // Only RESULT_OK goes on to activation; other results are just logged.
                if (result == OperationCallBack.RESULT.RESULT_OK) {
                    // Finds a profile already enabled on the requested port (portId equal to
                    // slotIndex, for example 0 for s1_add_active_esim1), which is disabled before
                    // the downloaded profile is activated.
                    val enabledProfile =
                        ProfileList.getMultiEnableProfiles().firstOrNull { it.isEnabled && it.portId == slotIndex }
                    Log.d(TAG, "addActive onOperationCompleted enabledProfile!=null:${enabledProfile != null}")
                    if (enabledProfile != null) {
                        enabledProfile.enableWithSlot(
                            false,
                            enabledProfile.state,
                            object : Profile.ProfileCallback {
                                override fun onSuccess() {
                                    Log.d(
                                        TAG,
                                        "addActive onOperationCompleted  disable success"
                                    )
                                    // After a successful disable, activation waits 1000 ms on the
                                    // main looper. After a failed disable, or when nothing was
                                    // enabled, it runs at once.
                                    Handler(Looper.getMainLooper()).postDelayed({
                                        selectedProfile?.let { presenter.activateProfile(it, slotIndex) }
                                        selectedProfile = null
                                    }, 1000)
                                }

                                override fun onFailure(failure: Failure?) {
                                    Log.d(
                                        TAG,
                                        "addActive onOperationCompleted  disable fail:$failure"
                                    )
                                    // A failed disable still goes on to activation.
                                    selectedProfile?.let { presenter.activateProfile(it, slotIndex) }
                                    selectedProfile = null
                                }
                            })
                    } else {
                        selectedProfile?.let { presenter.activateProfile(it, slotIndex) }
                        selectedProfile = null
                    }
                }
            }

            override fun onUserConfirmRequired(
                profile: AndroidProfile,
                callback: Agent.UserConsentResponseCallback?
            ) {
                Log.d(TAG, "onUserConfirmRequired")
                // Accepting stores the offered profile in selectedProfile, which the completion
                // handler above later activates.
                acceptUserConsent(context, profile, callback)
            }

            override fun onUserConsentRequired(
                ids: Array<ProfilePolicyRulesId>?,
                callback: Agent.UserConsentResponseCallback?
            ) {
                Log.d(TAG, "onUserConsentRequired")
                // Policy-rule consent is accepted without any check. The !! throws a
                // NullPointerException if the callback is null.
                callback!!.acceptAndContinue()
            }
        }).build()
        // Results of the download come back only through the callbacks built above.
        val operation = DpDownloadOperation(code, operationContext)
        operation.start()
    }

    /**
     * Maps a SIM slot to its subscription's iccid and then to the cached ProfileList entry. A
     * missing subscription, iccid or cached profile all end in the same not-found log, with
     * nothing deleted.
     */
    private fun deleteProfileBySlot(slotIndex: Int) {
        Log.i(TAG, "deleteProfile slotIndex:$slotIndex")
        val subscriptionInfo: SubscriptionInfo? =
            SimCardUtil.getInstance().getSubscriptionInfoForSlot(slotIndex)

        if (subscriptionInfo != null) {
            Log.i(TAG, "deleteProfile getActiveSubscriptionInfoForSimSlotIndex:$subscriptionInfo")
            val iccid = subscriptionInfo.iccId
            if (iccid != null) {
                Log.i(TAG, "deleteProfile iccid:$iccid")
                val profileByIccid = ProfileList.getProfile(iccid)
                if (profileByIccid != null) {
                    Log.i(TAG, "deleteProfile getProfileByIccid:$profileByIccid")
                    presenter.deleteProfile(profileByIccid)
                    return
                }
            }
        }
        Log.i(TAG, "deleteProfile iccid not found")
    }

    /**
     * Needs both an active subscription for the iccid and a cached profile. If either is missing,
     * it returns before calling the presenter.
     */
    private fun disableProfileByIccid(iccid: String?) {
        if (iccid.isNullOrEmpty()) {
            Log.d(TAG, "disableProfile iccid is empty")
            return
        }
        val subscriptionInfo: SubscriptionInfo? =
            SimCardUtil.getInstance().getSubscriptionInfoByIccId(iccid)

        if (subscriptionInfo == null) {
            Log.d(TAG, "disableProfile subscriptionInfo is null")
            return
        }
        val profile = ProfileList.getProfile(iccid)
        if (profile == null) {
            Log.d(TAG, "disableProfile profile is null")
            return
        }
        Log.d(TAG, "disableProfile start")
        presenter.disableProfile(profile)
    }

    /**
     * Does nothing when callback is null, so selectedProfile stays as it was. Otherwise it stores
     * the profile and accepts before logging a string resource chosen by the device check.
     */
    private fun acceptUserConsent(
        context: Context,
        profile: AndroidProfile?,
        callback: Agent.UserConsentResponseCallback?
    ) {
        callback?.let {
            selectedProfile = profile
            it.acceptAndContinue()
            if (BuildUtil.isNuwaOrFuxiDevice()) {
                Log.d(TAG, context.getString(2131755055, profile?.iccid2))
            } else {
                Log.d(TAG, context.getString(2131755054, profile?.iccid2))
            }
        }
    }

    /**
     * A null iccid is only logged; the loader runs only for a non-null value.
     */
    private fun queryProfile(iccid: String?) {
        if (iccid == null) {
            Log.d(TAG, "iccid is null")
        }
        iccid?.let {
            this.iccid = it
            Log.d(TAG, "query profile start")
            discoverySubscribeDelegate.load()
        }
    }
    /**
     * Makes the same subscription and cache checks as disableProfileByIccid, but passes the
     * presenter the iccid and slot instead of the profile object.
     */
    private fun enableProfile(iccid: String?, slotIndex: Int) {
        if (iccid.isNullOrEmpty()) {
            Log.d(TAG, "启用profile iccid is empty")
            return
        }
        val subscriptionInfo: SubscriptionInfo? =
            SimCardUtil.getInstance().getSubscriptionInfoByIccId(iccid)

        if (subscriptionInfo == null) {
            Log.d(TAG, "启用profile subscriptionInfo is null")
            return
        }
        val profile = ProfileList.getProfile(iccid)
        if (profile == null) {
            Log.d(TAG, "启用profile profile is null")
            return
        }
        Log.d(TAG, "启用profile start")
        presenter.enableProfile(iccid, slotIndex)
    }
}
