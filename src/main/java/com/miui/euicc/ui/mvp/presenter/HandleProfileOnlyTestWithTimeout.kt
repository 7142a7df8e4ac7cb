/*
 * Runs the profile-only test task under a ten-second limit. If the task times out or returns
 * false, it calls the callback with false and no failure.
 */
package com.miui.euicc.ui.mvp.presenter

import com.miui.euicc.core.failures.Failure
import com.miui.euicc.util.LogUtil
import kotlinx.coroutines.withTimeoutOrNull

suspend fun ESimControllerPresenter.handleProfileOnlyTestWithTimeout(
    callbackFunction: (success: Boolean, failure: Failure?) -> Unit,
    iccId: String,
    enable: Boolean,
    portIndex: Int
) {
    val result = withTimeoutOrNull(10000L) {
        HandleProfileOnlyTestTask(this@handleProfileOnlyTestWithTimeout, iccId, enable, portIndex, callbackFunction).invoke()
    }
    // A null result means the 10000 ms limit ran out before the task returned.
    if (result == null || result == false) {
        callbackFunction(false, null)
        LogUtil.debug("Euicc-ESimControllerPresenter", "handleProfile isAvailableSimSlot == false")
    }
}
