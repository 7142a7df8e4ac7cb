/*
 * ProfileUtil is one shared helper object that disables enabled eSIM profiles and builds the
 * status and name text shown for them. The normal path loops over ProfileList's enabled profiles
 * and calls disableProfile, which sends an APDU command and then updates ProfileList and the
 * notification flag. The force path goes through RestoreApduCmdController in
 * disableProfileWithChannel, which can run a second action and then retry once. The async wrappers
 * run this blocking work on the IO dispatcher and report a Boolean back on the main thread. Every
 * result is wrapped in EuiccResponse, where code 0 means success.
 */
package com.miui.euicc.util

import android.content.Context
import android.telephony.SubscriptionInfo
import androidx.fragment.app.FragmentActivity
import apdu.ApduCommand
import apdu.ApduTransport
import apdu.SimpleApduCommand
import com.miui.euicc.LpaApplication
import com.miui.euicc.R
import com.miui.euicc.core.ProfilePolicyRulesId
import com.miui.euicc.core.internal.protocol.EuiccCommand
import com.miui.euicc.core.internal.protocol.phase.es10x.EuiccServiceException
import com.miui.euicc.profileassistant.android.AndroidProfile
import com.miui.euicc.scope.AndroidScope
import com.miui.euicc.scope.util.launchScope
import com.miui.euicc.scope.util.launchScopeWithLifecycle
import com.miui.euicc.scope.util.withMainContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull
import app.euicc2.ProfileList
import restore.RestoreApduCmdController
import ui.UiUtil

class ProfileUtil {

    companion object {
        /**
         * The SYNCHRONIZED lazy makes concurrent first calls to getInstance share a single
         * instance.
         */
        private val instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            ProfileUtil()
        }

        fun getInstance(): ProfileUtil {
            return instanceLazy.value
        }
    }

    /**
     * Holds only the job started by disableProfileForceAsync, which cancels the previous job
     * before replacing it; cancelScope cancels the job and clears the field.
     */
    private var scope: AndroidScope? = null

    /**
     * Each PPR1 or PPR2 entry adds " | " and its label, and other ids are skipped; for example
     * [PPR2, PPR1] gives " | ppr2 | ppr1". The leading separator lets the caller append the result
     * straight after the status text.
     */
    private fun buildSummary(context: Context, policyRulesIds: Array<ProfilePolicyRulesId>): String {
        val summary = StringBuilder()
        for (iterator in policyRulesIds) {
            when (iterator) {
                ProfilePolicyRulesId.PPR1 -> {
                    summary.append(" | ")
                    summary.append(context.resources.getString(R.string.profile_policy_rules_ppr1))
                }
                ProfilePolicyRulesId.PPR2 -> {
                    summary.append(" | ")
                    summary.append(context.resources.getString(R.string.profile_policy_rules_ppr2))
                }
                else -> {}
            }
        }
        return summary.toString()
    }

    fun cancelScope() {
        scope?.cancel()
        scope = null
    }

    /**
     * Returns only the last profile's response, so an earlier failure is overwritten by a later
     * success. The initial -2 is never returned, because an empty list yields 0 and a non-empty
     * list always assigns inside the loop. The call blocks through Thread.sleep, so run it off the
     * main thread.
     */
    fun disableAllProfile(inRefresh: Boolean): EuiccResponse {
        val enabledProfiles = ProfileList.getMultiEnableProfiles()
        var euiccResponse = EuiccResponse(-2)
        if (enabledProfiles.isEmpty()) {
            euiccResponse = EuiccResponse(0)
        } else {
            for (profile in enabledProfiles) {
                euiccResponse = disableProfile(profile.iccidString, inRefresh)
                LogUtil.debug("Euicc-ProfileUtil", "disableAllProfile, item response:$euiccResponse")
                // retryTime starts at 1 and the loop runs while it is below 3, giving at most two
                // retries 100 ms apart.
                var retryTime = 1
                // 返回码为 5 时重试，最多三次
                while (euiccResponse.code == 5 && retryTime < 3) {
                    retryTime++
                    try {
                        Thread.sleep(100)
                    } catch (e: InterruptedException) {
                    }
                    euiccResponse = disableProfile(profile.iccidString, inRefresh)
                    LogUtil.debug("Euicc-ProfileUtil", "disableAllProfile, item response:$euiccResponse")
                }
                // If the code is still 5 after the last attempt, only an error is logged and the
                // loop moves on to the next profile.
                if (euiccResponse.code == 5) {
                    LogUtil.error("Euicc-ProfileUtil", "disableAllProfile, item response:$euiccResponse")
                }
            }
        }
        return euiccResponse
    }

    /**
     * If the first pass fails, the code waits 3 s and runs the whole pass once more; the callback
     * gets the second pass's success on the main thread, and the job is tied to the activity's
     * lifecycle.
     */
    fun disableAllProfileAsync(activity: FragmentActivity, refresh: Boolean, f: (Boolean) -> Unit) {
        activity.launchScopeWithLifecycle(dispatcher = Dispatchers.IO) {
            var response = disableAllProfile(refresh)
            if (!response.isSuccess()) {
                delay(3000)
                response = disableAllProfile(refresh)
            }
            withMainContext {
                f(response.isSuccess())
            }
        }
    }

    /**
     * Unlike disableAllProfile, this stops at the first failure and returns it. inRefresh is
     * passed as true only for the last profile; for example, three profiles with inRefresh true
     * get false, false and then true.
     */
    fun disableAllProfileForce(inRefresh: Boolean): EuiccResponse {
        LogUtil.debug("Euicc-ProfileUtil", "disableAllProfileForce inRefresh:" + inRefresh)
        val enabledProfiles = ProfileList.getMultiEnableProfiles()
        var euiccResponse = EuiccResponse(-2)
        if (enabledProfiles.isEmpty()) {
            euiccResponse = EuiccResponse(0)
        } else {
            for (index in enabledProfiles.indices) {
                val androidProfile = enabledProfiles[index]
                euiccResponse =
                    disableProfileWithChannel(true, androidProfile, index == (enabledProfiles.size - 1) && inRefresh)
                LogUtil.debug("Euicc-ProfileUtil", "disableAllProfileForce, item response:$euiccResponse")
                if (!euiccResponse.isSuccess()) {
                    break
                }
            }
        }
        return euiccResponse
    }

    fun disableAllProfileForceAsync(activity: FragmentActivity, inRefresh: Boolean, f: (Boolean) -> Unit) {
        activity.launchScopeWithLifecycle(dispatcher = Dispatchers.IO) {
            // If the time limit is hit, result is null and the callback receives false.
            val result = withTimeoutOrNull(5000) {
                disableAllProfileForce(inRefresh)
            }
            withMainContext {
                if (result == null) {
                    f(false)
                } else {
                    f(result.isSuccess())
                }
            }
        }
    }

    /**
     * Local state changes only after transmit returns without throwing. An EuiccServiceException
     * becomes its error code, and any other exception reaches the caller.
     */
    fun disableProfile(iccId: String, inRefresh: Boolean): EuiccResponse {
        var code = 0
        var message = ""
        try {
            val disableProfileRequest: ApduCommand<*> = SimpleApduCommand(3, iccId, inRefresh)
            LogUtil.debug("Euicc-ProfileUtil", "disableProfile disableProfileRequest:" + EuiccCommand.commandName(disableProfileRequest.commandType))
            ApduTransport.getInstance().transmit(disableProfileRequest)
            code = 0
            ProfileList.setProfileEnabled(iccId, false)
            GlobalSettingsUtil.setNotificationFlagForIccId(iccId, 0)
        } catch (e: EuiccServiceException) {
            code = e.mErrorCode
            message = e.message.toString()
            LogUtil.debug("Euicc-ProfileUtil", "disableProfile frameworkEs10xExecute: failed: ${e.message}")
        }
        val response = EuiccResponse(code, message)
        LogUtil.debug("Euicc-ProfileUtil", "disableProfile, response:$response")
        return response
    }

    fun disableProfileWithChannel(
        releaseChannel: Boolean, profile: AndroidProfile, inRefresh: Boolean
    ): EuiccResponse {
        // The controller is created fresh on each call, so the recursive retry uses a new one.
        val controller = RestoreApduCmdController.create(LpaApplication.getInstance().applicationContext, 1)
        var response = controller.execute(1, profile, inRefresh)
        LogUtil.debug("Euicc-ProfileUtil", "RestoreApduCmdController execute disable profile result:$response")
        // Result 2 leads to action 2 only when releaseChannel is true. If action 2 returns 0, the
        // method calls itself with releaseChannel false, so it recurses at most once and returns
        // the second result as is, even if that result is 2.
        return if (response == 2 && releaseChannel) {
            // 通道释放
            response = controller.execute(2, profile, inRefresh)
            LogUtil.debug("Euicc-ProfileUtil", "RestoreApduCmdController execute close channel result:$response")
            if (response == 0) {
                // 再次尝试强制禁用
                disableProfileWithChannel(false, profile, inRefresh)
            } else {
                EuiccResponse(response)
            }
        } else {
            // The notification flag is cleared only when action 1 itself returns 0.
            if (response == 0) {
                // 强制禁用成功
                GlobalSettingsUtil.setNotificationFlagForProfile(profile, 0)
            }
            EuiccResponse(response)
        }
    }

    fun disableProfileForceAsync(profile: AndroidProfile, inRefresh: Boolean, f: (Boolean) -> Unit) {
        scope?.cancel()
        // The job is not bound to any lifecycle; only a later call or cancelScope stops it.
        scope = launchScope(dispatcher = Dispatchers.IO) {
            val result = withTimeoutOrNull(5000) {
                disableProfileWithChannel(true, profile, inRefresh)
            }
            withMainContext {
                if (result == null) {
                    f(false)
                } else {
                    f(result.isSuccess())
                }
            }
        }
    }

    /**
     * Returns an empty string for null input. A non-embedded subscription uses the system name,
     * and an embedded one prefers the name ProfileList stores for that iccId, falling back to the
     * system name.
     */
    fun getDisplayName(subInfo: SubscriptionInfo?): String {
        var name = ""
        if (subInfo == null) return name
        if (!subInfo.isEmbedded) {
            return subInfo.displayName.toString()
        }
        val androidProfile = ProfileList.getProfile(subInfo.iccId)
        name = if (androidProfile != null) {
            androidProfile.displayName
        } else {
            subInfo.displayName.toString()
        }
        return name
    }

    fun getStatusText(profile: AndroidProfile): String {
        val context = LpaApplication.getInstance()
        val rules = profile.policyRules
        val summary = if (rules == null || rules.isEmpty()) {
            ""
        } else {
            buildSummary(context, rules)
        }
        // The locked-in state takes precedence over the enabled flag, and the rule summary is
        // appended; for example, an enabled profile with PPR1 gives "enabled | ppr1".
        return (if (UiUtil.isLockedInSet(profile.iccidString)) {
            context.resources.getString(R.string.profile_status_idles)
        } else {
            if (profile.isEnabled) {
                context.resources.getString(R.string.profile_status_enabled)
            } else {
                context.resources.getString(R.string.profile_status_disabled)
            }
        }) + summary
    }

    fun hasPolicyRule1(rules: Array<ProfilePolicyRulesId>?): Boolean {
        // Null rules give false, while hasPolicyRule2 takes a non-null array only.
        return rules?.any { it == ProfilePolicyRulesId.PPR1 } ?: false
    }

    fun hasPolicyRule2(rules: Array<ProfilePolicyRulesId>): Boolean {
        return rules.any { it == ProfilePolicyRulesId.PPR2 }
    }

    /**
     * message stays empty unless disableProfile caught an EuiccServiceException.
     */
    class EuiccResponse(val code: Int, val message: String = "") {

        fun isSuccess(): Boolean {
            return code == 0
        }

        override fun toString(): String {
            return "EuiccResponse: code:$code  message:$message"
        }
    }
}
