/*
 * Shows the progress status with state 112 and marks loading as successful with no failure.
 */
package com.miui.euicc.ui.mvp.presenter

import com.miui.euicc.R

class SwitchToProfileSuccessAction(
    private val presenter: ESimControllerPresenter
) : () -> Unit {
    override fun invoke() {
        presenter.view.showStatus(112, R.string.change_progress_text, false)
        presenter.view.setLoading(true, null)
    }
}
