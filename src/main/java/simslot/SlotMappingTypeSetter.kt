/*
 * Declares a lifecycle-bound contract for applying a slot mapping type to a SIM slot, with results
 * delivered through a callback.
 */
package simslot

import callback.SlotMappingCallback
import com.miui.euicc.profileassistant.util.SimCardUtil
import lifecycle.DestroyObserver

interface SlotMappingTypeSetter : DestroyObserver {
    /**
     * Callers may omit reset, which then defaults to false.
     */
    fun setSlotMappingType(type: SimCardUtil.SlotMappingType, slot: Int, reset: Boolean = false, callback: SlotMappingCallback)
}
