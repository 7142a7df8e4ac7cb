/*
 * Sets the SIM slot mapping under a twenty-second limit and waits for the change to settle. Unless
 * the type is ESIM_SINGLE or the set failed, it also checks slot 0 before calling onFinished.
 * onFinished is also called when the block returns false or the limit runs out.
 */
package com.miui.euicc.ui.mvp.presenter

import com.miui.euicc.profileassistant.util.SimCardUtil
import com.miui.euicc.profileassistant.util.SimCardUtil.SlotMappingType
import com.miui.euicc.util.LogUtil
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull

suspend fun ESimControllerPresenter.setSlotMappingTypeWithTimeout(
    onFinished: () -> Unit,
    slotMappingType: SlotMappingType
) {
    val result = withTimeoutOrNull(20000L) {
        LogUtil.debug("Euicc-ESimControllerPresenter", "SlotMappingType:${slotMappingType.ordinal}")
        // A fixed 1000 ms wait comes before the mapping call, so the work takes at least 1.5 s.
        delay(1000)
        val isSetSuccess = SimCardUtil.getInstance().setSlotMappingType(slotMappingType)
        // A successful set waits 3000 ms before going on, while a failed one waits only 500 ms.
        val delayTime = if (isSetSuccess) 3000L else 500L
        LogUtil.debug("Euicc-ESimControllerPresenter", "setSlotMapping: delayTime:$delayTime")
        delay(delayTime)
        LogUtil.debug("Euicc-ESimControllerPresenter", "setSlotMapping: callSlotMappingFinishedCallback")
        // ESIM_SINGLE or a failed set finishes straight away. Other types need slot 0 to be
        // available.
        if (slotMappingType == SlotMappingType.ESIM_SINGLE || !isSetSuccess) {
            onFinished()
            return@withTimeoutOrNull true
        }
        if (checkSlotAvailable(scope, 0)) {
            onFinished()
            return@withTimeoutOrNull true
        }
        return@withTimeoutOrNull false
    }
    LogUtil.debug("Euicc-ESimControllerPresenter", "setSlotMapping: withTimeoutOrNull result:$result")
    // Covers a timeout (null) and the case where slot 0 was not available (false).
    if (result == null || !result) {
        LogUtil.debug("Euicc-ESimControllerPresenter", "setSlotMapping: withTimeoutOrNull f()")
        onFinished()
    }
}
