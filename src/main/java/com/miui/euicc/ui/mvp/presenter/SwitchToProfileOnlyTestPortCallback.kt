/*
 * Takes the port index found for an only-test profile switch. It either reports failure at once or
 * runs the profile-only test on that port, then shows the test's outcome and the action's progress
 * status in the view.
 */
package com.miui.euicc.ui.mvp.presenter

import com.miui.euicc.R
import com.miui.euicc.scope.util.runOnMainThread
import com.miui.euicc.util.LogUtil

internal class SwitchToProfileOnlyTestPortCallback(
    private val presenter: ESimControllerPresenter,
    private val action: Int,
    private val iccId: String?
) : (Int) -> Unit {
    override fun invoke(portIndex: Int) {
        LogUtil.debug("Euicc-ESimControllerPresenter", "switchToProfileOnlyTest getFreeUiccPortIndex portIndex:$portIndex")
        // A negative index is treated as no usable port. Loading ends as failed with no failure
        // object, and the status is still shown for the action.
        if (portIndex < 0) {
            presenter.view.setLoading(false, null)
            presenter.view.showStatus(
                state = action,
                resId = R.string.change_progress_text,
                enable = false
            )
        } else {
            // The !! on iccId throws if it is null on this path. The test is always asked to
            // enable the profile.
            presenter.handleProfileOnlyTest(
                iccId = iccId!!,
                enable = true,
                portIndex = portIndex
            ) { result, failure ->
                LogUtil.debug("Euicc-ESimControllerPresenter", "switchToProfileOnlyTest handleProfileOnlyTest result:$result")
                // The result reaches the view through runOnMainThread, and setLoading runs before
                // showStatus.
                runOnMainThread {
                    presenter.view.setLoading(result, failure)
                    presenter.view.showStatus(
                        state = action,
                        resId = R.string.change_progress_text,
                        enable = false
                    )
                }
            }
        }
    }

}
