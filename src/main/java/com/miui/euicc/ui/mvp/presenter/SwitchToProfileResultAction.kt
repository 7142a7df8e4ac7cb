/*
 * Shows the outcome of a profile switch. It logs the result, shows the progress status with state
 * 112, then passes the result and any failure to setLoading on the calling thread.
 */
package com.miui.euicc.ui.mvp.presenter

import com.miui.euicc.R
import com.miui.euicc.core.failures.Failure
import com.miui.euicc.util.LogUtil

class SwitchToProfileResultAction(
    private val result: Boolean,
    private val presenter: ESimControllerPresenter,
    private val failure: Failure?
) : () -> Unit {
    override fun invoke() {
        LogUtil.debug("Euicc-ESimControllerPresenter", "changeESim onSwitchToProfileResult result:$result")
        presenter.view.showStatus(
            state = 112,
            resId = R.string.change_progress_text,
            enable = false
        )
        presenter.view.setLoading(result, failure)
    }
}
