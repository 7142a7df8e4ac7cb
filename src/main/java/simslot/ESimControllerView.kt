package simslot

import androidx.lifecycle.LifecycleOwner
import com.miui.euicc.core.failures.Failure
import com.miui.euicc.profileassistant.android.AndroidProfile

/**
 * The screen that ESimControllerPresenter reports to: progress, the result of each operation, the
 * action to take for an enable request and the confirmation before a forced disable.
 */
interface ESimControllerView : LifecycleOwner {
    /**
     * Shows (enable true) or hides the progress of operation state, with text resId.
     */
    fun showStatus(state: Int, resId: Int, enable: Boolean)

    /**
     * Result of a switch or enable.
     */
    fun setLoading(success: Boolean, failure: Failure?)

    fun onDeleteResult(success: Boolean, failure: Failure?)

    fun onDisableResult(success: Boolean, failure: Failure?)

    fun onNickNameChanged(success: Boolean, nickName: String)

    /**
     * Asks whether to disable the profile in logical slot type.
     */
    fun showDisableConfirm(type: Int, disableProfile: AndroidProfile)

    /**
     * The action for an enable request: -1 failed, 0/16 switch slot 0/1, 1/17 switch slot 0/1
     * after confirming, 32 pick a slot, 48 refused.
     */
    fun processAction(action: Int)
}
