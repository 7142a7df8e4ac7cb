/*
 * Finishes disabling an eSIM after the presenter's profile handling reports back. If the profile
 * was handled, it only switches the slot mapping to single eSIM and then reports success.
 * Otherwise it falls back to a forced asynchronous disable through ProfileUtil. A forced success
 * marks the cached profile disabled and switches the mapping before reporting success; a forced
 * failure reports the failure received by invoke. The action value goes to every showStatus call,
 * so the view clears the status for the same action it was started with.
 */
package com.miui.euicc.ui.mvp.presenter

import com.miui.euicc.R
import com.miui.euicc.core.failures.Failure
import com.miui.euicc.profileassistant.android.AndroidProfile
import com.miui.euicc.profileassistant.util.SimCardUtil
import com.miui.euicc.scope.util.runOnMainThread
import com.miui.euicc.util.LogUtil
import com.miui.euicc.util.ProfileUtil
import app.euicc2.ProfileList

class DisableESimCallback(
    private val slotIndex: Int,
    private val presenter: ESimControllerPresenter,
    private val profile: AndroidProfile,
    val action: Int
) : (Boolean, Failure?) -> Unit {
    override fun invoke(handleProfile: Boolean, failure: Failure?) {
        if (handleProfile) {
            LogUtil.debug("Euicc-ESimControllerPresenter", "disableESim handleProfile true only")
            // As elsewhere, the last argument is true for every slot except 0, and the view is
            // updated only once the mapping change calls back.
            presenter.setSlotMappingType(
                SimCardUtil.SlotMappingType.ESIM_SINGLE,
                slotIndex,
                slotIndex != 0
            ) {
                runOnMainThread {
                    LogUtil.debug("Euicc-ESimControllerPresenter", "disableESim setSlotMapping finish")
                    presenter.view.showStatus(action, R.string.disabling_tips, false)
                    presenter.view.onDisableResult(true, null)
                }
            }
        } else {
            val profileUtil = ProfileUtil.getInstance()
            // The result lambda receives only a success flag, so no new Failure comes from this
            // forced attempt.
            profileUtil.disableProfileForceAsync(profile, true) { success ->
                presenter.view.showStatus(action, R.string.disabling_tips, false)
                if (success) {
                    // The cached profile is turned off as HandleProfileTask does, so the view
                    // shows the forced result.
                    ProfileList.setProfileEnabled(profile.iccidString, false)
                    presenter.setSlotMappingType(
                        SimCardUtil.SlotMappingType.ESIM_SINGLE,
                        slotIndex,
                        slotIndex != 0
                    ) {
                        runOnMainThread {
                            LogUtil.debug(
                                "Euicc-ESimControllerPresenter",
                                "disableESim disableProfileForceAsync success"
                            )
                            presenter.view.onDisableResult(true, null)
                        }
                    }
                } else {
                    runOnMainThread {
                        LogUtil.debug(
                            "Euicc-ESimControllerPresenter",
                            "disableESim disableProfileForceAsync failure"
                        )
                        // The failure reported is the one passed to invoke by the first attempt,
                        // since the forced disable supplies none.
                        presenter.view.onDisableResult(false, failure)
                    }
                }
            }
        }
    }
}
