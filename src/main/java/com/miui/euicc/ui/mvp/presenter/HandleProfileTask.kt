/*
 * Enables or disables an AndroidProfile on a port once the logical slot is confirmed available,
 * and bounds the check and request with a 10-second timeout. The block yields true once
 * enableWithSlot is called. It yields false when the slot is unavailable, and null on timeout.
 * Either false or null leads to callbackFunction(false, null). The profile callback then reports
 * the real outcome. On success it updates ProfileList, the profile's flag and analytics before
 * calling callbackFunction(true, null). On failure it logs, reports analytics and calls
 * callbackFunction(false, failure).
 */
package com.miui.euicc.ui.mvp.presenter

import com.miui.euicc.analytics.AnalyticsKeys
import com.miui.euicc.analytics.EsimEventReporter
import com.miui.euicc.core.Profile
import com.miui.euicc.core.failures.Failure
import com.miui.euicc.profileassistant.android.AndroidProfile
import com.miui.euicc.util.LogUtil
import kotlinx.coroutines.withTimeoutOrNull
import app.euicc2.ProfileList

internal class HandleProfileTask(
    private val callbackFunction: Function2<Boolean, Failure?, Unit>, private val portIndex: Int, private val profile: AndroidProfile?,
    private val presenter: ESimControllerPresenter, private val logicalSlotIndex: Int, private val enable: Boolean) {

    suspend fun invoke() {
        // 10000L is in milliseconds. The timeout covers the suspending slot check and the
        // enableWithSlot call, but this code does not wait for the profile callback.
        withTimeoutOrNull(10000L) {

            if (!presenter.checkSlotAvailable(presenter.scope, logicalSlotIndex)) {
                return@withTimeoutOrNull false
            }
            // Only the second half of the ICCID is logged
            profile?.iccidString?.let { value ->
                if (value.isNotEmpty()) {
                    // For a 20-character ICCID, length / 2 is 10, so the characters from index 10
                    // to the end are logged.
                    val substring = profile.iccidString.substring(profile.iccidString.length / 2)
                    LogUtil.debug("Euicc-ESimControllerPresenter", "handleProfile portIndex:$portIndex setEnable $substring")
                }
            }

            // Precondition: profile must be non-null here, because !! throws when it is null.
            profile!!.enableWithSlot(enable, portIndex, object : Profile.ProfileCallback {
                override fun onSuccess() {
                    LogUtil.debug("Euicc-ESimControllerPresenter", "handleProfile setEnable onSuccess enable:$enable")
                    profile?.let {it.iccidString?.let {
                        value ->
                        if (value.isNotEmpty()) {
                            val substring = it.iccidString.substring(it.iccidString.length / 2)
                            LogUtil.debug("Euicc-ESimControllerPresenter", "handleProfile setEnable onSuccess $substring")
                        }
                    } }


                    // Both the shared ProfileList entry and this profile object are updated before
                    // analytics and the caller see success, so later lookups agree with this
                    // instance.
                    ProfileList.setProfileEnabled(profile?.iccidString, enable)
                    profile?.isEnabled = enable
                    EsimEventReporter.reportEnableProfile(AnalyticsKeys.successValue, profile)
                    callbackFunction.invoke(true, null)
                }

                override fun onFailure(failure: Failure?) {
                    val description = failure?.description?.message
                    LogUtil.error("Euicc-ESimControllerPresenter", "handleProfile setEnable onFailure enable:$enable  $description")
                    EsimEventReporter.reportEnableProfileFailure(AnalyticsKeys.failValue, failure, profile)
                    callbackFunction.invoke(false, failure)
                }
            })
            return@withTimeoutOrNull true
        }.let {
            // A timeout (null) is handled like an unavailable slot
            if (it != true) {
                // The Failure is null on this path, so a caller cannot tell a timeout from an
                // unavailable slot by the failure value.
                callbackFunction.invoke(false, null)
                // This line also needs a non-null profile, and it logs only after the caller has
                // already been told of the failure.
                val icc = profile!!.iccidString.substring(profile.iccidString.length / 2)
                LogUtil.debug("Euicc-ESimControllerPresenter", "handleProfile portIndex:$portIndex  isAvailableSimSlot == false profile icc:$icc")
            }
        }
    }

}
