/*
 * A process-wide singleton looks for an active eUICC port that has no ICCID. The search runs on
 * the IO dispatcher, and the port index, or -1, goes back to a callback on the main thread. Each
 * new request cancels the scope of the one before it, so a superseded search delivers nothing as
 * long as it is cancelled before it reaches its callback. release() cancels the pending search and
 * the slot waiter, and clears the scope. A later requestFreePortIndex still works after that.
 */
package com.miui.euicc.util

import android.telephony.TelephonyManager
import android.telephony.UiccPortInfo
import app.AppContext
import com.miui.euicc.scope.AndroidScope
import com.miui.euicc.scope.util.launchScope
import com.miui.euicc.scope.util.withMainContext
import kotlinx.coroutines.Dispatchers

class UiccPortManager {

    private var scope: AndroidScope? = null

    private val simSlotWaiter = SimSlotAvailableWaiter()

    companion object {
        // The SYNCHRONIZED lazy makes concurrent first calls to instance share one object.
        private val instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { UiccPortManager() }
        val instance by instanceLazy
    }

    fun requestFreePortIndex(callbackFreePortIndex: (Int) -> Unit) {
        scope?.cancel()
        scope = launchScope(Dispatchers.IO) {
            val portIndex = findFreePortIndex()
            LogUtil.debug("Euicc-UiccPortManager", "getFreePortIndexFromUiccPortInfo portIndex:$portIndex")
            // The callback is invoked on the main thread, so it can touch views directly.
            withMainContext { callbackFreePortIndex.invoke(portIndex) }
        }
    }

    fun release() {
        scope?.cancel()
        scope = null
        simSlotWaiter.cancel()
    }

    // Returns the index of an active eUICC port without a profile, preferring logical slot 1; -1 if none.
    private fun findFreePortIndex(): Int {
        val telMgr = AppContext.getContext().getSystemService(TelephonyManager::class.java) ?: return -1
        val uiccSlotsInfo = telMgr.uiccSlotsInfo ?: return -1
        if (uiccSlotsInfo.isEmpty()) {
            return -1
        }
        val comparator = LogicalSlotComparator()
        uiccSlotsInfo.forEach { info ->
            if (info.isEuicc) {
                // Ports are sorted by descending logical slot, so ports in logical slot 1 are
                // tested before those in slot 0. The first eUICC in uiccSlotsInfo that has a match
                // decides the result, and later cards are never examined.
                info.ports.sortedWith(comparator).forEach { portInfo ->
                    if (1 == portInfo.logicalSlotIndex && portInfo.iccId.isNullOrEmpty()) {
                        val portInfoIsActive = portInfo.isActive
                        if (portInfoIsActive) {
                            return portInfo.portIndex
                        }
                    }
                    if (0 == portInfo.logicalSlotIndex && portInfo.iccId.isNullOrEmpty()) {
                        val portInfoIsActive = portInfo.isActive
                        if (portInfoIsActive) {
                            return portInfo.portIndex
                        }
                    }
                }
            }
        }
        // The result is also -1 when the telephony service or the slot info is missing or empty.
        return -1
    }

    // Orders ports by logical slot index, highest first.
    private class LogicalSlotComparator : Comparator<UiccPortInfo> {
        override fun compare(p0: UiccPortInfo, p1: UiccPortInfo): Int {
            // This subtraction puts higher indices first. For slots 0 and 1, compare(slot0, slot1)
            // = 1 - 0 = 1, so slot 1 sorts ahead.
            return p1.logicalSlotIndex - p0.logicalSlotIndex
        }
    }

}
