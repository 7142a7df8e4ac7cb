/*
 * Reacts to the outcome of deleting a profile from the eUICC. On success it removes the profile
 * from the cached ProfileList, reports the delete and unlocks its ICCID in the UI. It sends
 * notifications when the network is unavailable, then switches the slot mapping to single eSIM.
 * Only after that mapping change completes does it clear the status and report success to the
 * view. On failure it shows a toast, reports the failure, clears the status and passes the failure
 * to the view.
 */
package com.miui.euicc.ui.mvp.presenter

import android.widget.Toast
import app.euicc2.ProfileList
import com.miui.euicc.LpaApplication
import com.miui.euicc.R
import com.miui.euicc.analytics.AnalyticsKeys
import com.miui.euicc.analytics.EsimEventReporter
import com.miui.euicc.core.Profile
import com.miui.euicc.core.failures.Failure
import com.miui.euicc.handlers.SendNotificationOperation
import com.miui.euicc.profileassistant.android.AndroidProfile
import com.miui.euicc.profileassistant.util.SimCardUtil
import com.miui.euicc.scope.util.runOnMainThread
import com.miui.euicc.util.LogUtil
import com.miui.euicc.util.NetworkUtil2
import com.miui.euicc.util.ToastUtil
import ui.UiUtil

class DeleteProfileOnlyCallback(
    private val profile: AndroidProfile,
    private val slotIndex: Int,
    private val presenter: ESimControllerPresenter
) : Profile.ProfileCallback {
    override fun onSuccess() {
        LogUtil.debug("Euicc-ESimControllerPresenter", "deleteProfileOnly onSuccess()")
        ProfileList.removeProfile(profile.iccidString)
        EsimEventReporter.reportDeleteProfile(AnalyticsKeys.successValue, profile)
        // The membership check means removal is attempted only for ICCIDs already in the locked
        // set.
        if (UiUtil.isLockedInSet(profile.iccidString)) {
            UiUtil.removeFromLockedSet(profile.iccidString)
        }
        if (!NetworkUtil2.getInstance().isNetworkAvailable) {
            SendNotificationOperation.getInstance().sendNotifications()
        }
        // The third argument is true for any slot other than 0, e.g. slot 1 gives true and slot 0
        // gives false; the view hears of success only in the completion block, after the mapping
        // change rather than right after the eUICC delete.
        presenter.setSlotMappingType(
            SimCardUtil.SlotMappingType.ESIM_SINGLE,
            slotIndex,
            slotIndex != 0
        ) {
            LogUtil.debug(
                "Euicc-ESimControllerPresenter",
                "deleteProfileOnly setSlotMappingType:ESIM_SINGLE  changePhysicalSim:${slotIndex != 0}"
            )
            // Both view calls are posted together, so the status is cleared before onDeleteResult
            // runs.
            runOnMainThread {
                presenter.view.showStatus(96, R.string.deleting_tips, false)
                presenter.view.onDeleteResult(true, null)
            }
        }
    }

    override fun onFailure(failure: Failure) {
        LogUtil.debug("Euicc-ESimControllerPresenter", "deleteProfile onFailure()")
        ToastUtil.makeToast(
            LpaApplication.getApplication(),
            LpaApplication.getApplication().getString(R.string.profile_delete_error_msg),
            Toast.LENGTH_LONG
        ).show()
        EsimEventReporter.reportDeleteProfile(AnalyticsKeys.failValue, profile)
        presenter.view.showStatus(96, R.string.deleting_tips, false)
        // The failure object is passed through unchanged so the view can inspect it.
        presenter.view.onDeleteResult(false, failure)
    }
}
