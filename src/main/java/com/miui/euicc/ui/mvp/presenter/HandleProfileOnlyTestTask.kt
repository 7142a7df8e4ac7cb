/*
 * Enables or disables the profile with the stored ICCID on the given port, but first checks that
 * slot 0 is available and that ProfileList knows the ICCID. invoke returns as soon as the request
 * is issued. The actual outcome arrives later through the profile callback. On success, that
 * callback updates ProfileList, the profile's enabled flag and analytics, then calls
 * callbackFunction(true, null). On failure, it reports analytics and calls callbackFunction(false,
 * failure).
 */
package com.miui.euicc.ui.mvp.presenter

import com.miui.euicc.analytics.AnalyticsKeys
import com.miui.euicc.analytics.EsimEventReporter
import com.miui.euicc.core.Profile
import com.miui.euicc.core.failures.Failure
import com.miui.euicc.util.LogUtil
import app.euicc2.ProfileList

internal class HandleProfileOnlyTestTask(
    private val presenter: ESimControllerPresenter,
    private val iccId: String, private val enable: Boolean, private val portIndex: Int,
    private val callbackFunction: Function2<Boolean, Failure?, Unit>
) {

    suspend fun invoke(): Boolean {
        // The slot check always uses logical slot 0, whatever portIndex is. If this check or the
        // lookup fails, callbackFunction is never called, so the caller has to act on false
        // itself.
        if (!presenter.checkSlotAvailable(presenter.scope,  0)) {
            return false
        }
        val profile = ProfileList.getProfile(iccId)
        if (profile == null) {
            LogUtil.error("Euicc-ESimControllerPresenter", "The profile of the current iccid cannot be found in ProfileList")
            return false
        }

        profile.enableWithSlot(enable, portIndex, object : Profile.ProfileCallback {
            override fun onSuccess() {
                ProfileList.setProfileEnabled(profile.iccidString, enable)
                profile.isEnabled = enable
                EsimEventReporter.reportEnableProfile(AnalyticsKeys.successValue, profile)
                callbackFunction.invoke(true, null)
            }

            override fun onFailure(failure: Failure?) {
                EsimEventReporter.reportEnableProfileFailure(AnalyticsKeys.failValue, failure, profile)
                callbackFunction.invoke(false, failure)
            }
        })
        // True only means the request was started; success or failure comes later through
        // callbackFunction.
        return true
    }

}
