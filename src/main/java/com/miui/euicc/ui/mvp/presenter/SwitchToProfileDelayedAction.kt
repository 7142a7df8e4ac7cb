/*
 * Activates the ICC card for slot 0 right away. Half a second later, on the main looper, it shows
 * the progress status with state 112 and marks loading as successful.
 */
package com.miui.euicc.ui.mvp.presenter

import android.os.Handler
import android.os.Looper
import com.miui.euicc.R
import com.miui.euicc.profileassistant.util.SimCardUtil

class SwitchToProfileDelayedAction(
    private val presenter: ESimControllerPresenter
) : () -> Unit {
    override fun invoke() {
        SimCardUtil.getInstance().setIccCardActivate(0, true)
        val mainHandler = Handler(Looper.getMainLooper())
        mainHandler.postDelayed({
            presenter.view.showStatus(112, R.string.change_progress_text, false)
            presenter.view.setLoading(true, null)
        }, 500)
    }

}
