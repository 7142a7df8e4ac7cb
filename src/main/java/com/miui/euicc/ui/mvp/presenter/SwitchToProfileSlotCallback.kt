/*
 * Takes the port index for switching to a given profile on a logical slot. A negative index
 * reports failure at once. Otherwise handleProfile enables the profile on that port, and its
 * result reaches the view.
 */
package com.miui.euicc.ui.mvp.presenter

import com.miui.euicc.R
import com.miui.euicc.profileassistant.android.AndroidProfile
import com.miui.euicc.scope.util.runOnMainThread

internal class SwitchToProfileSlotCallback(
    private val presenter: ESimControllerPresenter,
    private val addProfile: AndroidProfile,
    private val logicalSlotIndex: Int
) : (Int) -> Unit {
    override fun invoke(portIndex: Int) {
        // A negative index is treated as no usable port. The status is shown first, then loading
        // ends as failed with no failure object.
        if (portIndex < 0) {
            presenter.view.showStatus(
                state = 112,
                resId = R.string.change_progress_text,
                enable = false
            )
            presenter.view.setLoading(false, null)
        } else {
            // The callback posts its view updates through runOnMainThread, showing the status
            // before setLoading.
            presenter.handleProfile(addProfile, true, portIndex, logicalSlotIndex) { result, failure ->
                runOnMainThread {
                    presenter.view.showStatus(
                        state = 112,
                        resId = R.string.change_progress_text,
                        enable = false
                    )
                    presenter.view.setLoading(result, failure)
                }
            }
        }

    }
}
