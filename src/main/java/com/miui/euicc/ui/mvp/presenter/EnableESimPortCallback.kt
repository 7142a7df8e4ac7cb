/*
 * Enables an eSIM profile on a free UICC port. It asks UiccPortManager for a free port index; a
 * negative index means none was given, and the view's status and loading state are cleared.
 * Otherwise it asks the presenter to handle the profile on that port and logical slot. Once that
 * finishes, it clears the status on the main thread and hands the success flag and failure to
 * setLoading.
 */
package com.miui.euicc.ui.mvp.presenter

import com.miui.euicc.R
import com.miui.euicc.profileassistant.android.AndroidProfile
import com.miui.euicc.scope.util.runOnMainThread
import com.miui.euicc.util.LogUtil
import com.miui.euicc.util.UiccPortManager

class EnableESimPortCallback(
    private val presenter: ESimControllerPresenter,
    private val action: Int,
    private val profile: AndroidProfile,
    private val logicalSlotIndex: Int
) : () -> Unit {
    override fun invoke() {
        UiccPortManager.instance.requestFreePortIndex {
            // A negative index, e.g. -1, stops here without calling handleProfile, and setLoading
            // gets false with no failure detail.
            if (it < 0) {
                presenter.view.showStatus(action, R.string.enabling_tips, false)
                presenter.view.setLoading(false, null)
            } else {
                // The port index it and logicalSlotIndex are passed together with true; the result
                // arrives asynchronously in the lambda.
                presenter.handleProfile(profile, true, it, logicalSlotIndex) { success, failure ->
                    if (success) {
                        LogUtil.debug("Euicc-ESimControllerPresenter", "enableESim profile setEnabled onSuccess")
                        runOnMainThread {
                            presenter.view.showStatus(action, R.string.enabling_tips, false)
                        }
                    } else {
                        LogUtil.debug("Euicc-ESimControllerPresenter", "enableESim profile setEnabled onFailure")
                        runOnMainThread {
                            presenter.view.showStatus(action, R.string.enabling_tips, false)
                        }
                    }
                    // Runs for both outcomes, passing the handler's success flag and failure
                    // through unchanged.
                    runOnMainThread {
                        presenter.view.setLoading(success, failure)
                    }
                }
            }
        }
    }
}
