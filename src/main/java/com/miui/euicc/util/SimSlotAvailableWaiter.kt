/*
 * Waits in the background for a SIM slot to become available and reports the outcome once, on the
 * main thread. Each wait cancels the previous one, runs on an IO coroutine held in scope, and
 * polls under a timeout.
 */
package com.miui.euicc.util

import com.miui.euicc.LpaApplication
import com.miui.euicc.profileassistant.util.SimCardUtil
import com.miui.euicc.scope.AndroidScope
import com.miui.euicc.scope.util.launchScope
import com.miui.euicc.scope.util.withMainContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withTimeoutOrNull

class SimSlotAvailableWaiter{
    private var scope: AndroidScope? = null

    // Polls once a second until the slot is available; the caller bounds this with a timeout.
    private suspend fun waitSimSlotAvailable(scope: AndroidScope?, slot: Int) : Boolean {
        // Stops polling with false once the held scope is no longer active; a null scope skips
        // this check.
        if (scope != null && !scope.isActive) {
            LogUtil.debug(TAG, "waitSimSlotAvailable isActive false")
            return false
        }
        LogUtil.debug(TAG, "waitSimSlotAvailable delay 1000L")
        // The delay comes before each check, so even an already available slot is reported only
        // after about one second.
        delay(1000L)
        return SimCardUtil.getInstance().isAvailableSimSlot(LpaApplication.getApplication(), slot).also { available ->
            LogUtil.debug(TAG, "waitSimSlotAvailable available:$available")
        }.run {
            if (this) {
                true
            } else {
                LogUtil.debug(TAG, "waitSimSlotAvailable retry")
                // Retries recursively until the slot is available, the scope goes inactive, or the
                // timeout cancels the call.
                return waitSimSlotAvailable(scope, slot)
            }
        }
    }

    fun cancel() {
        scope?.cancel()
        scope = null
    }

    fun waitSimSlotAvailable (slotIndex: Int, callback: (Boolean) -> Unit, timeOutMillis:Long) {
        // Only one wait per instance runs at a time.
        cancel()
        scope = launchScope(Dispatchers.IO) {
            withTimeoutOrNull(timeOutMillis) {
                waitSimSlotAvailable(scope, slotIndex).run {
                    if (this) {
                        withMainContext {
                            callback(true)
                        }
                        return@withTimeoutOrNull true
                    }
                    return@withTimeoutOrNull false
                }
            }.let { result ->
                LogUtil.debug(TAG, "waitSimSlotAvailable: withTimeoutOrNull result:$result")
                // A timeout gives null and an inactive scope gives false, and both end in
                // callback(false); for example, 3500 ms allows about three checks.
                if (result == null || result == false) {
                    LogUtil.debug(TAG, "waitSimSlotAvailable: withTimeoutOrNull callback()")
                    withMainContext {
                        callback(false)
                    }
                }
            }
        }
    }

    companion object {
        const val TAG = "Euicc-SimSlotAvailableWaiter"
    }
}
