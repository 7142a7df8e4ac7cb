/*
 * Builds the callback that receives the outcome of enabling a profile, logs whether it succeeded,
 * and passes the success flag and any failure to view.setLoading.
 */
package com.miui.euicc.ui.mvp.presenter

import com.miui.euicc.R
import com.miui.euicc.core.failures.Failure
import com.miui.euicc.util.LogUtil

internal fun ESimControllerPresenter.toESimResultCallback(
    loadingType: Int
): (Boolean, Failure?) -> Unit = { success, failure ->
    view.showStatus(loadingType, R.string.manage_esim_operation_failed, false)
    LogUtil.debug("Euicc-ESimControllerPresenter", "enableESim profile setEnabled result:$success")
    view.setLoading(success, failure)
}
