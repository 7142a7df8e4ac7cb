/*
 * Passes the outcome of a profile-only test to the view. It calls setLoading with the result and
 * failure, then shows the progress status for the given action, all on the calling thread.
 */
package com.miui.euicc.ui.mvp.presenter

import com.miui.euicc.R
import com.miui.euicc.core.failures.Failure
import com.miui.euicc.util.LogUtil

internal class SwitchToProfileOnlyTestResultCallback(
    private val presenter: ESimControllerPresenter,
    private val action: Int
) : (Boolean, Failure?) -> Unit {
    override fun invoke(result: Boolean, failure: Failure?) {
        LogUtil.debug("Euicc-ESimControllerPresenter", "switchToProfileOnlyTest handleProfileOnlyTest result:$result")
        presenter.view.setLoading(result, failure)
        presenter.view.showStatus(action, R.string.change_progress_text, false)
    }

}
