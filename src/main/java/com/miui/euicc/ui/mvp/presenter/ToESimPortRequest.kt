/*
 * Returns a deferred action that asks UiccPortManager for a free port and passes the index to the
 * slot callback for this profile.
 */
package com.miui.euicc.ui.mvp.presenter

import com.miui.euicc.profileassistant.android.AndroidProfile
import com.miui.euicc.util.UiccPortManager

internal fun ESimControllerPresenter.toESimPortRequest(
    loadingType: Int,
    profile: AndroidProfile,
    logicalSlotId: Int
): () -> Unit = {
    UiccPortManager.instance.requestFreePortIndex(
        toESimSlotCallback(
            loadingType,
            profile,
            logicalSlotId
        )
    )
}
