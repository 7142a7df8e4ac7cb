/*
 * Adapts an enable result into view updates for the stored action: it sets the status shown for
 * that action, logs the result, then passes the result and failure to the view's setLoading.
 */
package com.miui.euicc.ui.mvp.presenter

import com.miui.euicc.R
import com.miui.euicc.core.failures.Failure
import com.miui.euicc.util.LogUtil

internal class EnableESimResultCallback(private val presenter: ESimControllerPresenter, private val action: Int) : (Boolean, Failure?) -> Unit {
    override operator fun invoke(result: Boolean, failure: Failure?) {
        (this.presenter.view.showStatus(this.action, R.string.loading, false))
        LogUtil.debug("Euicc-ESimControllerPresenter", "enableESim profile setEnabled result:$result")
        this.presenter.view.setLoading(result, failure)
    }
}
