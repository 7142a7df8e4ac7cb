/*
 * Callback that logs a non-null action and hands it to the view's processAction; with a null
 * action it does nothing.
 */
package com.miui.euicc.ui.mvp.presenter

import com.miui.euicc.util.LogUtil

internal class EnableProfilePreProcessAction(private val action: Int?, private val presenter: ESimControllerPresenter) : () -> Unit {
    override operator fun invoke() {
        action?.let { action ->
            LogUtil.debug("Euicc-ESimControllerPresenter", "action:$action")
            presenter.view.processAction(action)
        }
    }
}
