/*
 * Queries SimCardUtil for logical slots 0 and 1 and encodes each slot's state as four digits,
 * giving an eight-character string. Example: slot 0 is an eUICC with an active subscription whose
 * ICCID has PPR1, and slot 1 is a non-embedded slot with no subscription. That gives 0111 for slot
 * 0 and 1000 for slot 1, so the result is 01111000.
 */
package com.miui.euicc.ui.mvp.presenter

import android.text.TextUtils
import com.miui.euicc.profileassistant.util.SimCardUtil
import com.miui.euicc.util.LogUtil
import app.euicc2.ProfileList

class SimListStatusBuilder() {
    fun invoke():String {
        val simListStatus = StringBuilder()
        for (i in 0..1) {
            var isCardActive: Boolean
            val uiccSlotInfo = SimCardUtil.getInstance().getUiccSlotInfoByLogicalSlot(i)
            val isEmbeddedSlot = uiccSlotInfo.isEuicc
            val subscriptionInfo = SimCardUtil.getInstance().getSubscriptionInfoForSlot(i)
            var hasPPr1True = false
            // A slot without subscription info counts as inactive.
            if (subscriptionInfo != null) {
                isCardActive  = SimCardUtil.getInstance().isSubscriptionActive(subscriptionInfo)
                LogUtil.debug("Euicc-ESimControllerPresenter", "Reflect isActive:$isCardActive")
            } else {
                isCardActive = false
            }
            // PPR1 is checked only for embedded slots with a non-empty ICCID, so for any
            // non-embedded slot the PPR1 digit is always 0.
            if (isEmbeddedSlot) {
                val iccid = subscriptionInfo?.iccId
                if (!TextUtils.isEmpty(iccid) && ProfileList.hasPpr1ByName(iccid!!)) {
                    hasPPr1True = true
                }
            }
            val isEmbedded = if (isEmbeddedSlot) 1 else 0
            val isCardStateActive = if (isCardActive) 1 else 0
            val hasPpr1 =  if (hasPPr1True) 1 else 0
            // Per slot: index, embedded, active, has PPR1 (each 0 or 1)
            simListStatus.append(i)
                .append(isEmbedded)
                .append(isCardStateActive)
                .append(hasPpr1)
            LogUtil.debug("Euicc-ESimControllerPresenter", "i:$i    isEmbeddedSlot:$isEmbedded      isCardActive:$isCardStateActive     hasPPr1:$hasPpr1")
            // This logs the string built so far, so the second iteration shows both slots.
            LogUtil.debug("Euicc-ESimControllerPresenter", "simListStatus:$simListStatus")
        }
        return simListStatus.toString()
    }
}
