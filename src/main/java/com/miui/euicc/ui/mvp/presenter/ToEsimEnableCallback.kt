/*
 * Reports the result of enabling an eSIM for the given action. Inside runOnMainThread it shows the
 * progress status, logs the result, then passes the result and any failure to setLoading.
 */
package com.miui.euicc.ui.mvp.presenter

import com.miui.euicc.R
import com.miui.euicc.core.failures.Failure
import com.miui.euicc.scope.util.runOnMainThread
import com.miui.euicc.util.LogUtil

class ToEsimEnableCallback(
    private val presenter: ESimControllerPresenter,
    private val action: Int
) : (Boolean, Failure?) -> Unit {
    override fun invoke(result: Boolean, failure: Failure?) {
        runOnMainThread {
            presenter.view.showStatus(
                state = action,
                resId = R.string.change_progress_text,
                enable = false
            )
            LogUtil.debug(
                "Euicc-ESimControllerPresenter",
                "enableESim profile setEnabled result:$result"
            )
            // setLoading comes after showStatus, which is the reverse of the order in the
            // only-test callbacks.
            presenter.view.setLoading(result, failure)
        }
    }

}
