/*
 * Builds the callback for a requested port index: a negative index reports failure and clears
 * loading, otherwise the profile is enabled on that port with the result callback.
 */
package com.miui.euicc.ui.mvp.presenter

import com.miui.euicc.R
import com.miui.euicc.profileassistant.android.AndroidProfile

internal fun ESimControllerPresenter.toESimSlotCallback(
    loadingType: Int,
    profile: AndroidProfile,
    logicalSlotId: Int
): (Int) -> Unit = { index ->
    if (index < 0) {
        view.showStatus(loadingType, R.string.manage_esim_operation_failed, false)
        view.setLoading(false, null)
    } else {
        handleProfile(profile, true, index, logicalSlotId, toESimResultCallback(loadingType))
    }
}
