/*
 * Runs eSIM and physical-SIM operations for ESimControllerView: enabling, disabling, deleting and
 * renaming profiles, and switching a slot from one SIM kind to another. Most entry points first
 * report progress to the view through showStatus. They then hand the work to a chain of steps: a
 * slot-mapping change, a free-port request from UiccPortManager, and finally handleProfile. Each
 * step reports back through a callback object built with this presenter. Background jobs are kept
 * in AndroidScope fields, and starting a new job of the same kind cancels the earlier one.
 * onDestroy cancels all of them and releases UiccPortManager.
 */
package com.miui.euicc.ui.mvp.presenter

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.telephony.SubscriptionInfo
import android.text.TextUtils
import android.widget.Toast

import capability.CapabilityStore

import util.HexUtil

import com.miui.euicc.LpaApplication
import com.miui.euicc.R
import com.miui.euicc.analytics.AnalyticsKeys
import com.miui.euicc.analytics.EsimEventReporter
import com.miui.euicc.core.Profile
import com.miui.euicc.core.failures.Failure
import com.miui.euicc.policy.EsimDeletePolicyController
import com.miui.euicc.profileassistant.android.AndroidProfile
import com.miui.euicc.profileassistant.util.SimCardUtil
import com.miui.euicc.profileassistant.util.SimCardUtil.SlotMappingType
import com.miui.euicc.scope.AndroidScope
import com.miui.euicc.scope.util.launchScope
import com.miui.euicc.scope.util.runOnMainThread
import com.miui.euicc.util.LogUtil
import com.miui.euicc.util.ProfileUtil
import com.miui.euicc.util.ToastUtil
import com.miui.euicc.util.UiccPortManager

import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

import app.euicc2.ProfileList

import simslot.ESimControllerView
import simslot.SlotMappingTypeSetter

/**
 * Presenter behind ESimControllerView. Each switch, disable or delete first calls showStatus with
 * true and later repeats the same status code with false, followed by the result call.
 */
class ESimControllerPresenter(val view: ESimControllerView) : SlotMappingTypeSetter {
    /**
     * simStatusMap is internal, so other code in the same module can read it. Several status
     * strings share one action value; for example, "00001100" and "01001100" both map to 16.
     */
    companion object {
        private const val TAG = "Euicc-ESimControllerPresenter"

        // SIM status bit string -> initial action
        internal val simStatusMap: HashMap<String, Int> = hashMapOf(
            "00001100" to 16,
            "00001110" to 0,
            "01001100" to 16,
            "01001110" to 0,
            "00001111" to 0,
            "01001111" to 0,
            "00101100" to 16,
            "00101110" to 32,
            "00101111" to 1,
            "01101100" to 16,
            "01111100" to 16,
            "01101110" to 32,
            "01101111" to 1,
            "01111110" to 17,
            "01111111" to 48,
        )
    }

    /**
     * Holds the job started by enableProfile(). A repeated call cancels the previous job before it
     * computes a new status.
     */
    private var preProcessScope: AndroidScope? = null

    /**
     * Shared by handleProfile and handleProfileOnlyTest, so a call to either one cancels a job the
     * other one started.
     */
    private var handleScope: AndroidScope? = null

    private var profileScope: AndroidScope? = null

    /**
     * Holds the pending job of setSlotMappingType. It is replaced on each call made without
     * invokeNow.
     */
    private var slotMappingScope: AndroidScope? = null

    /**
     * Holds the delayed delete step, and is the scope the slot waits check.
     */
    var scope: AndroidScope? = null

    /**
     * Runs the delayed switch step after a disable; its pending callbacks are dropped in onDestroy.
     */
    private val switchHandler = Handler(Looper.getMainLooper())

    /**
     * Each scope is cancelled and then nulled, so calling onDestroy again only performs no-op safe
     * calls. The handler cleanup means a delayed switch step posted by enableProfile(iccId,
     * slotIndex) cannot run after teardown.
     */
    override fun onDestroy() {
        LogUtil.debug(TAG, "onDestroy")
        scope?.cancel()
        scope = null
        preProcessScope?.cancel()
        preProcessScope = null
        slotMappingScope?.cancel()
        slotMappingScope = null
        profileScope?.cancel()
        profileScope = null
        handleScope?.cancel()
        handleScope = null
        // Passing null removes every pending callback and message on this handler, including the
        // 1000 ms delayed step.
        switchHandler.removeCallbacksAndMessages(null)
        ProfileUtil.getInstance().cancelScope()
        UiccPortManager.instance.release()
    }

    /**
     * getSimListStatus blocks its thread with runBlocking. Running it on Dispatchers.Default keeps
     * that wait off the main thread. Only the resulting action is posted back through
     * runOnMainThread.
     */
    fun enableProfile() {
        preProcessScope?.cancel()
        preProcessScope = launchScope(dispatcher = Dispatchers.Default) {
            val simStatus = getSimListStatus()
            LogUtil.debug(TAG, "simStatus:$simStatus")
            val initAction = getActionFromSimStatusList(simStatus)
            // A status string not listed in simStatusMap gives -1, which the view treats as a
            // failed request.
            runOnMainThread(EnableProfilePreProcessAction(initAction, this@ESimControllerPresenter))
        }
    }

    /**
     * Status 64 is used for port 0 and 65 for any other port. The port passed on to handleProfile
     * is profile.state, while portId picks the status and the slot that DisableESimCallback maps
     * back. A failed disable is forced through DisableESimCallback.
     */
    fun disableProfile(profile: AndroidProfile) {
        LogUtil.debug(TAG, "disableESim portIndex:${profile.state}")
        val portIndex = profile.portId
        val status = if (portIndex == 0) 64 else 65
        view.showStatus(status, R.string.disable_esim_progress_dialog_msg, true)
        // enabled is false here. If the profile is already disabled, handleProfile reports success
        // on the main thread straight away and never runs HandleProfileTask. Note that
        // profile.state is passed as handleProfile's portIndex, while portIndex (the portId) is
        // passed as its logicalSlotIndex.
        handleProfile(profile, false, profile.state, portIndex, DisableESimCallback(portIndex, this, profile, status))
    }

    /**
     * The disable the user confirmed (see refreshProfile): disableProfile, which forces it by raw
     * APDU when the eUICC service refuses.
     */
    fun forceDisableProfile(profile: AndroidProfile) {
        disableProfile(profile)
    }

    /**
     * Shows status 112 and asks for ESIM_SINGLE mapping on slotIndex. SwitchToProfileDelayedAction
     * runs only when that mapping job reaches its f. A later setSlotMappingType call without
     * invokeNow cancels the job first.
     */
    fun enablePSim(slotIndex: Int) {
        view.showStatus(112, R.string.switch_psim_progress_dialog_msg, true)
        setSlotMappingType(SlotMappingType.ESIM_SINGLE, slotIndex, false, SwitchToProfileDelayedAction(this))
    }

    /**
     * Action 0 is used for slot 0 and 16 for other slots. A non-negative port from UiccPortManager
     * is enabled directly. Without one, an ESIM_SINGLE mapping is widened to ESIM_DUAL and a port
     * asked for again; an ESIM_DUAL mapping fails the enable.
     */
    fun activateProfile(profile: AndroidProfile, slotIndex: Int) {
        val action = if (slotIndex == 0) 0 else 16
        view.showStatus(action, R.string.switch_sim_progress_dialog_msg, true)
        UiccPortManager.instance.requestFreePortIndex { portIndex ->
            if (portIndex < 0) {
                if (SimCardUtil.getInstance().slotMappingType == SlotMappingType.ESIM_SINGLE) {
                    setSlotMappingType(SlotMappingType.ESIM_DUAL, slotIndex, false,
                        EnableESimPortCallback(this, action, profile, slotIndex))
                } else {
                    // This calls the callback object directly with (false, null). Failure is
                    // therefore reported on the thread that ran the port callback, not through
                    // runOnMainThread as handleProfile does.
                    EnableESimResultCallback(this, action)(false, null)
                }
            } else {
                // The free port from UiccPortManager becomes handleProfile's portIndex, and
                // slotIndex becomes its logicalSlotIndex.
                handleProfile(profile, true, portIndex, slotIndex, EnableESimResultCallback(this, action))
            }
        }
    }

    /**
     * Returns -1 for any status string not in simStatusMap.
     */
    fun getActionFromSimStatusList(simStatus: String): Int? = SimStatusActionLookup(simStatus).invoke()

    /**
     * runBlocking holds the calling thread until SimListStatusBuilder finishes. A call from the
     * main thread would stall the UI for that whole time.
     */
    fun getSimListStatus(): String = runBlocking { SimListStatusBuilder().invoke() }

    /**
     * The user's request to disable a profile: the view asks to confirm it, then calls
     * forceDisableProfile. Without a profile the switch fails.
     */
    fun refreshProfile(profile: AndroidProfile?) {
        if (profile != null) {
            view.showDisableConfirm(profile.portId, profile)
        } else {
            view.setLoading(false, null)
        }
    }

    /**
     * Shows status 96 and then branches on isEnabled. An enabled profile is first disabled through
     * handleProfile, using profile.state as the port and portId as the logical slot, and
     * DeleteProfileCallback continues from there. A disabled profile goes straight to
     * deleteProfileOnly.
     */
    fun deleteProfile(deleteProfile: AndroidProfile) {
        val portIndex = deleteProfile.portId
        view.showStatus(96, R.string.delete_profile_progress_dialog_msg, true)
        if (deleteProfile.isEnabled) {
            // Notification sending is turned off before the disable. deleteProfileOnly turns it
            // back on in both of its profile.disable callbacks.
            CapabilityStore.getInstance(LpaApplication.getApplication())
                .setSkipNotificationSending(true)
            handleProfile(deleteProfile, false, deleteProfile.state, portIndex, DeleteProfileCallback(deleteProfile, this))
        } else {
            deleteProfileOnly(deleteProfile)
        }
    }

    /**
     * Calls profile.disable on the profile's portId. Both outcomes reset skip-notification sending
     * before DeleteProfileOnlyCallback finishes the delete.
     */
    internal fun deleteProfileOnly(profile: AndroidProfile) {
        val portIndex = profile.portId
        val result = DeleteProfileOnlyCallback(profile, portIndex, this)

        profile.disable(object : Profile.ProfileCallback {
            override fun onSuccess() {
                CapabilityStore.getInstance(LpaApplication.getApplication())
                    .setSkipNotificationSending(false)
                LogUtil.debug(TAG, "deleteProfile deleteProfileOnly onSuccess")
                result.onSuccess()
            }

            override fun onFailure(failure: Failure) {
                LogUtil.debug(TAG, "deleteProfile deleteProfileOnly onFailure")
                CapabilityStore.getInstance(LpaApplication.getApplication())
                    .setSkipNotificationSending(false)
                // Only the failure path moves to the main thread. onSuccess calls result.onSuccess
                // on whatever thread profile.disable calls back on.
                runOnMainThread {
                    result.onFailure(failure)
                }
            }
        }, portIndex)
    }

    /**
     * isEnabled is read once, so the policy reflects the profile's state at the moment of the
     * call.
     */
    fun getDeletePolicy(profile: AndroidProfile): EsimDeletePolicyController.DeletePolicy {
        val profileEnabled = profile.isEnabled
        return EsimDeletePolicyController.getInstance().getDeletePolicy(profile, profileEnabled)
    }

    /**
     * Classifies the switch from the isEmbedded flags of the target and current subscriptions. An
     * embedded target gives toESim when there is no current subscription, eSimToESim when the
     * current one is an eSIM, and pSimToESim otherwise. A physical target gives eSimToPSim only
     * when the current one is an eSIM, and toPSim otherwise. Example: selecting a physical SIM
     * while an eSIM is current gives eSimToPSim, which disables the eSIM and then sets
     * ESIM_SINGLE.
     */
    fun switchSlot(addSubInfo: SubscriptionInfo, currentProfile: SubscriptionInfo?, slotId: Int) {
        val switchType = if (addSubInfo.isEmbedded) {
            if (currentProfile == null) {
                "toESim"
            } else if (currentProfile.isEmbedded) {
                "eSimToESim"
            } else {
                "pSimToESim"
            }
        } else {
            if (currentProfile == null || !currentProfile.isEmbedded) {
                "toPSim"
            } else {
                "eSimToPSim"
            }
        }
        LogUtil.debug(TAG, "switchToProfile switchType:$switchType")
        if (switchType.isEmpty()) {
            view.setLoading(false, null)
            return
        }
        when (switchType) {
            "toPSim" -> {
                enablePSim(slotId)
            }

            "eSimToPSim" -> {
                view.showStatus(112, R.string.switch_psim_progress_dialog_msg, true)
                // currentProfile!! is non-null here, because eSimToPSim is only chosen when
                // currentProfile exists and is embedded.
                val profile = ProfileList.getProfile(currentProfile!!.iccId)
                // If ProfileList has no entry for the current eSIM, the mapping still moves to
                // ESIM_SINGLE, but the switch is reported as failed.
                if (profile == null) {
                    setSlotMappingType(SlotMappingType.ESIM_SINGLE, slotId) {
                        runOnMainThread(SwitchToProfileResultAction(false, this, null))
                    }
                    return
                }
                // The disable result is only logged. Whether it succeeded or failed, the mapping
                // is set to ESIM_SINGLE and SwitchToProfileSuccessAction runs.
                handleProfile(profile, false, profile.state, slotId) { success, _ ->
                    LogUtil.debug(TAG, "switchSIM pSimToESim handleProfile result:$success")
                    setSlotMappingType(SlotMappingType.ESIM_SINGLE, slotId) {
                        runOnMainThread(SwitchToProfileSuccessAction(this))
                    }
                }
            }

            "toESim" -> {
                switchToESim(addSubInfo, slotId)
            }

            "pSimToESim" -> {
                val profile = ProfileList.getProfile(addSubInfo.iccId)
                if (profile == null) {
                    // With no matching profile, loading ends before any status is shown, and the
                    // slot mapping is left as it was.
                    view.setLoading(false, null)
                    return
                }
                view.showStatus(112, R.string.switch_sim_progress_dialog_msg, true)
                // The mapping is widened to ESIM_DUAL first so that a second port can be free for
                // the eSIM. Without a free port the switch fails.
                setSlotMappingType(SlotMappingType.ESIM_DUAL, slotId) {
                    UiccPortManager.instance.requestFreePortIndex(SwitchToProfileSlotCallback(this, profile, slotId))
                }
            }

            "eSimToESim" -> {
                val profile = ProfileList.getProfile(addSubInfo.iccId)
                if (profile == null) {
                    view.setLoading(false, null)
                    return
                }
                view.showStatus(112, R.string.switch_sim_progress_dialog_msg, true)
                // The target is enabled on currentProfile.portIndex, not on a freshly requested
                // port, and no mapping change is made. currentProfile is non-null here for the
                // same reason as in eSimToPSim.
                handleProfile(
                    profile,
                    true,
                    currentProfile!!.portIndex,
                    slotId
                ) { success, failure ->
                    runOnMainThread(SwitchToProfileResultAction(success, this, failure))
                }
            }
        }
    }

    /**
     * Same as activateProfile's port handling, except that with no free port it switches to
     * ESIM_DUAL whatever the current mapping is.
     */
    private fun switchToESim(subscriptionInfo: SubscriptionInfo, slotIndex: Int) {
        val profile = ProfileList.getProfile(subscriptionInfo.iccId)
        if (profile == null) {
            view.setLoading(false, null)
            return
        }
        // Gives the same split as activateProfile: 0 for slot 0 and 16 for any other slot.
        val action = if (slotIndex != 0) 16 else 0
        view.showStatus(action, R.string.switch_sim_progress_dialog_msg, true)
        UiccPortManager.instance.requestFreePortIndex { portIndex ->
            if (portIndex < 0) {
                setSlotMappingType(SlotMappingType.ESIM_DUAL, slotIndex, false, toESimPortRequest(action, profile, slotIndex))
            } else {
                handleProfile(profile, true, portIndex, slotIndex, ToEsimEnableCallback(this, action))
            }
        }
    }

    /**
     * First tries the subscription display name through SimCardUtil.setDisplayName. Only when that
     * returns false and a profile exists is the nickname written to the eUICC profile with
     * setNickname on its portId. On either success path the profile metadata and the ProfileList
     * name are updated before the view hears the result.
     */
    fun renameProfile(slotIndex: Int, newNickName: String?, profile: AndroidProfile?) {
        LogUtil.debug(TAG, "setNickName")
        // The 64 limit applies to the UTF-8 bytes of the nickname, not to its character count.
        val nickNameByteArray = HexUtil.toBytes(newNickName)
        val maxLength = 64
        if (nickNameByteArray.size > maxLength) {
            // An oversized name only shows a toast and returns. Neither the view callback nor the
            // analytics event fires.
            ToastUtil.makeToastWithEidHighlight(
                LpaApplication.getApplication(),
                R.string.max_length,
                Toast.LENGTH_LONG
            )
                .show()
            return
        }

        // Shared by both outcomes. The analytics bundle carries the provider name, which is empty
        // when there is no profile, and isPhysical, which is true exactly when profile is null.
        val handleNickNameResult: (Boolean) -> Unit = {
            if (it) {
                if (profile != null) {
                    profile.getMetadataValue(newNickName)
                    ProfileList.setProfileName(
                        profile.iccidString,
                        newNickName
                    )
                }
                val params = Bundle().apply {
                    putString(AnalyticsKeys.resultKey, AnalyticsKeys.successValue)
                    putString(AnalyticsKeys.providerNameKey, profile?.serviceProvider ?: "")
                    putBoolean(AnalyticsKeys.isPhysicalKey, profile == null)
                }
                EsimEventReporter.sendEvent(AnalyticsKeys.updateNameEvent, params)
                view.onNickNameChanged(true, newNickName!!)
            } else {
                LogUtil.debug(TAG, "profile setNickName failure")
                ToastUtil.makeToast(
                    LpaApplication.getApplication(),
                    LpaApplication.getApplication().getString(R.string.eid_set_nickname_failure),
                    Toast.LENGTH_LONG
                )
                    .show()
                val params = Bundle().apply {
                    putString(AnalyticsKeys.resultKey, AnalyticsKeys.failValue)
                    putString(AnalyticsKeys.providerNameKey, profile?.serviceProvider ?: "")
                    putBoolean(AnalyticsKeys.isPhysicalKey, profile == null)
                }
                EsimEventReporter.sendEvent(AnalyticsKeys.updateNameEvent, params)
                view.onNickNameChanged(false, newNickName!!)
            }
        }

        // setDisplayName runs on the caller's thread. When it returns true, handleNickNameResult
        // runs synchronously before renameProfile returns.
        val result: Boolean = SimCardUtil.getInstance().setDisplayName(newNickName, slotIndex)
        LogUtil.debug(TAG, "setNickName  result:$result")
        if (result) {
            handleNickNameResult(true)
        } else if (profile != null) {
            // These callbacks run on whatever thread setNickname calls back on. Unlike
            // deleteProfileOnly's failure path, they are not moved to the main thread.
            profile.setNickname(newNickName, object : Profile.ProfileCallback {
                override fun onFailure(failure: Failure) {
                    LogUtil.debug(TAG, "profile setNickName onFailure")
                    handleNickNameResult(false)
                }

                override fun onSuccess() {
                    LogUtil.debug(TAG, "profile setNickName onSuccess")
                    handleNickNameResult(true)
                }
            }, profile.portId)
        }
    }

    /**
     * A null or empty iccId returns before any status is shown. The action is 1 for slot 0 and 17
     * for any other slot. If a profile from getMultiEnableProfiles is enabled with a portId equal
     * to slotIndex, it is disabled first. The next step is then posted 1000 ms later on
     * switchHandler, where onDestroy can still drop it. A failed disable goes to
     * SwitchToProfileOnlyTestResultCallback together with its failure.
     */
    fun enableProfile(iccId: String?, slotIndex: Int) {
        if (TextUtils.isEmpty(iccId)) {
            LogUtil.debug(TAG, "switchToProfileOnlyTest iccId isEmpty")
            return
        }
        LogUtil.debug(TAG, "switchToProfileOnlyTest slotIndex:$slotIndex")
        val action = if (slotIndex == 0) 1 else 17
        view.showStatus(action,
            R.string.switch_sim_progress_dialog_msg,
            true
        )
        LogUtil.debug(TAG, "switchToProfileOnlyTest before setSlotMapping")

        val enabledProfile = ProfileList.getMultiEnableProfiles().find {
            it.isEnabled && it.portId == slotIndex
        }
        LogUtil.debug(TAG, "switchToProfileOnlyTest enabledProfile!=null:${enabledProfile != null}")
        if (enabledProfile != null) {
            enabledProfile.enableWithSlot(
                false,
                enabledProfile.state,
                object : Profile.ProfileCallback {
                    override fun onSuccess() {
                        LogUtil.debug(TAG, "switchToProfileOnlyTest disable success")
                        val mHandler = switchHandler
                        mHandler.postDelayed({
                            switchToProfileOnlyTestHandleProfile(slotIndex, action, iccId)
                        }, 1000)
                    }

                    override fun onFailure(failure: Failure) {
                        LogUtil.debug(
                            TAG,
                            "switchToProfileOnlyTest disable fail:$failure"
                        )
                        SwitchToProfileOnlyTestResultCallback(this@ESimControllerPresenter, action)(false, failure)
                    }
                }
            )
        } else {
            switchToProfileOnlyTestHandleProfile(slotIndex, action, iccId)
        }
    }

    /**
     * For slot 0, the mapping is widened to ESIM_DUAL before a free port is requested. For other
     * slots, the port is requested at once under the current mapping. Both paths end in
     * SwitchToProfileOnlyTestPortCallback with the same action and iccId.
     */
    private fun switchToProfileOnlyTestHandleProfile(
        slotIndex: Int,
        action: Int,
        iccId: String?,
    ) {
        if (slotIndex == 0) {
            setSlotMappingType(
                SlotMappingType.ESIM_DUAL,
                slotIndex
            ) {
                LogUtil.debug(TAG, "switchToProfileOnlyTest setSlotMappingType ESIM_SEP finish")
                UiccPortManager.instance.requestFreePortIndex(SwitchToProfileOnlyTestPortCallback(this, action, iccId))
            }
        } else {
            UiccPortManager.instance.requestFreePortIndex(SwitchToProfileOnlyTestPortCallback(this, action, iccId))
        }
    }

    /**
     * Cancels any earlier handle job, so only the latest request runs. The callback always runs on
     * the main thread. HandleProfileTask waits for logicalSlotIndex to be available and then
     * passes portIndex to enableWithSlot.
     */
    internal fun handleProfile(
        profile: AndroidProfile,
        enabled: Boolean,
        portIndex: Int,
        logicalSlotIndex: Int,
        callback: (Boolean, Failure?) -> Unit
    ) {
        handleScope?.cancel()
        handleScope = launchScope(Dispatchers.IO) {
            // A disable request for a profile that is already disabled reports success without
            // reaching HandleProfileTask. An enable request always goes on to the task.
            if (!enabled) {
                if (!profile.isEnabled) {
                    // nothing to disable
                    runOnMainThread {
                        callback(true, null)
                    }
                    return@launchScope
                }
            }
            LogUtil.debug(
                TAG,
                "handleProfile enabled: $enabled, portIndex: $portIndex, slotIndex: $logicalSlotIndex"
            )
            HandleProfileTask({ success, failure -> runOnMainThread { callback(success, failure) } },
                portIndex, profile, this@ESimControllerPresenter, logicalSlotIndex, enabled).invoke()
        }
    }

    /**
     * Like handleProfile, but the profile is looked up by iccId inside the job. A missing profile,
     * an unavailable slot or no answer within 10 s is reported as failure with a null Failure.
     */
    internal fun handleProfileOnlyTest(
        iccId: String,
        enable: Boolean,
        portIndex: Int,
        callback: (Boolean, Failure?) -> Unit
    ) {
        handleScope?.cancel()
        handleScope = launchScope(Dispatchers.IO) {
            handleProfileOnlyTestWithTimeout({ success, failure -> runOnMainThread { callback(success, failure) } },
                iccId, enable, portIndex)
        }
    }

    /**
     * Polls isAvailableSimSlot once per second. It returns true as soon as the slot is available,
     * and false once the given scope is no longer active. With a null scope only the availability
     * check ends the loop, or cancellation of the calling coroutine, since delay throws on
     * cancellation. Example: if the slot becomes available after about 2.5 s, the checks near 0, 1
     * and 2 s fail and the one near 3 s returns true.
     */
    internal suspend fun checkSlotAvailable(scope: AndroidScope?, slotIndex: Int): Boolean {
        while (true) {
            if (scope != null && !scope.isActive) {
                LogUtil.debug(TAG, "callSlotMappingFinishedCallback isActive false")
                return false
            }
            val available =
                SimCardUtil.getInstance().isAvailableSimSlot(LpaApplication.getApplication(), slotIndex)
            if (available) {
                LogUtil.debug(TAG, "callSlotMappingFinishedCallback run f()")
                return true
            } else {
                delay(1000L)
                LogUtil.debug(TAG, "callSlotMappingFinishedCallback delay 1000L")
                continue
            }
        }
    }

    /**
     * With invokeNow, f runs at once on the caller's thread and the mapping is not changed.
     * Otherwise any pending mapping job is cancelled first, so the f of a replaced request never
     * runs; setSlotMappingTypeWithTimeout runs f once the mapping is done, or after 20 s.
     */
    override fun setSlotMappingType(
        slotMappingType: SlotMappingType, slotIndex: Int, invokeNow: Boolean, f: () -> Unit
    ) {
        LogUtil.debug(
            TAG,
            "SlotMappingType:${slotMappingType.ordinal}  doNothingCallbackOnly:$invokeNow"
        )
        // The pending mapping job is left running on this path, because the cancel below is
        // skipped.
        if (invokeNow) {
            f.invoke()
            return
        }
        slotMappingScope?.cancel()
        // f starts from a coroutine on Dispatchers.IO. The switchSlot callers therefore wrap their
        // view work inside f in runOnMainThread.
        slotMappingScope = launchScope(dispatcher = Dispatchers.IO) {
            setSlotMappingTypeWithTimeout(f, slotMappingType)
        }
    }
}
