/*
 * Implements ESimControllerView where no screen exists: each result or UI request from the
 * presenter is only written to the debug log. Success flags, failures, nicknames and profiles
 * passed in are otherwise ignored. AdbReceiver's test commands use it as the presenter's view.
 */
package com.miui.euicc.receiver

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import com.miui.euicc.core.failures.Failure
import com.miui.euicc.profileassistant.android.AndroidProfile
import com.miui.euicc.util.LogUtil
import simslot.ESimControllerView

class TestESimControllerView : ESimControllerView {
    companion object {
        private const val TAG = "Euicc-TestESimControllerView"
    }

    override fun setLoading(success: Boolean, failure: Failure?) {
        // Only the success flag is logged; the failure detail is dropped.
        LogUtil.debug(TAG, "onSwitchToProfileResult  success:$success")
    }

    override fun onDeleteResult(success: Boolean, failure: Failure?) {
        LogUtil.debug(TAG, "onDeleteProfileResult")
    }

    override fun onDisableResult(success: Boolean, failure: Failure?) {
        LogUtil.debug(TAG, "onDisableProfileResult")
    }

    override fun onNickNameChanged(success: Boolean, nickName: String) {
        LogUtil.debug(TAG, "setNickNameResult")
    }

    override fun showDisableConfirm(
        currentSlot: Int,
        disableProfile: AndroidProfile
    ) {
        LogUtil.debug(TAG, "onShowDisableProfileDialog")
    }

    /**
     * The resource ids and the show flag are not used.
     */
    override fun showStatus(processToastRes: Int, title: Int, show: Boolean) {
        LogUtil.debug(TAG, "onProgress ")
    }

    override fun getLifecycle(): Lifecycle {
        LogUtil.debug(TAG, "getLifecycle")
        return LifecycleRegistry { notImplementedLifecycle() }
    }

    /**
     * The action value is logged, but no action is carried out.
     */
    override fun processAction(switchEsimAction: Int) {
        LogUtil.debug(TAG, "processSwitchToProfileAction:$switchEsimAction")
    }

    private fun notImplementedLifecycle(): Lifecycle {
        TODO("Not yet implemented")
    }
}
