/*
 * Handles the result of disabling a profile as the first step of deleting it. On success it clears
 * the profile's notification flag and, after a four-second wait in a fresh presenter scope,
 * reports the disable and asks the presenter to delete the profile. On failure it shows an error
 * toast, clears the status and reports the failed disable.
 */
package com.miui.euicc.ui.mvp.presenter

import android.widget.Toast
import capability.CapabilityStore
import com.miui.euicc.LpaApplication
import com.miui.euicc.R
import com.miui.euicc.analytics.AnalyticsKeys
import com.miui.euicc.analytics.EsimEventReporter
import com.miui.euicc.core.failures.Failure
import com.miui.euicc.profileassistant.android.AndroidProfile
import com.miui.euicc.scope.util.launchScope
import com.miui.euicc.util.GlobalSettingsUtil
import com.miui.euicc.util.LogUtil
import com.miui.euicc.util.ToastUtil
import kotlinx.coroutines.delay

class DeleteProfileCallback(
    private val profile: AndroidProfile,
    private val presenter: ESimControllerPresenter
) : (Boolean, Failure?) -> Unit {
    override fun invoke(result: Boolean, failure: Failure?) {
        LogUtil.debug("Euicc-ESimControllerPresenter", "deleteProfile pre disableProfile result:$result")
        // The certificate flag is reset before the branch, so it ends up false whether the disable
        // succeeded or failed.
        CapabilityStore.getInstance(LpaApplication.getApplication())
            .isUseAppDataCertificate = false
        if (result) {
            GlobalSettingsUtil.setNotificationFlagForProfile(profile, 0)
            // Cancelling the earlier scope before replacing it means a second success within four
            // seconds drops the first pending delete.
            presenter.scope?.cancel()
            presenter.scope = launchScope {
                // delay takes milliseconds, so this waits 4 seconds; if the scope is cancelled
                // during the wait, neither the report nor the delete runs.
                delay(4000)
                EsimEventReporter.reportDisableProfile(AnalyticsKeys.successValue, profile)
                presenter.deleteProfileOnly(profile)
            }
        } else {
            ToastUtil.makeToast(
                LpaApplication.getApplication(),
                LpaApplication.getApplication().getString(R.string.request_error_msg),
                Toast.LENGTH_LONG
            ).show()
            presenter.view.showStatus(96, R.string.deleting_tips, false)
            EsimEventReporter.reportDisableProfile(AnalyticsKeys.failValue, profile)
        }
    }
}
