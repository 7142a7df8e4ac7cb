/*
 * Shows a dialog that asks for a confirmation code and hands the typed text back to the caller in
 * two ways: as the activity result and as a local broadcast. onCreate builds the StateEditDialog
 * and shows it. Both of its buttons go through sendConfirmCode: confirm passes the text and cancel
 * passes an empty string. That method stamps the launching intent, dismisses the dialog and
 * finishes the activity. Any dismissal of the dialog also finishes the activity, and onDestroy
 * closes a dialog that is still showing.
 */
package com.miui.euicc.ui.active

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.miui.euicc.R
import com.miui.euicc.util.LogUtil
import com.miui.euicc.widget.StateEditDialog

import ui.DialogFactory

import base.BaseActivity

/**
 * 弹出确认码输入框，并将输入的确认码通过结果与本地广播回传
 */
class ActiveConfirmCodeInputActivity : BaseActivity() {
    companion object {
        private const val TAG = "Euicc-ActiveConfirmCodeInputActivity"
    }


    /**
     * Built in onCreate and set to null in onDestroy, so each activity instance creates its own
     * dialog.
     */
    private var confirmCodeInputDialog: StateEditDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_empty)
        LogUtil.debug(TAG , "onCreate")
        if (confirmCodeInputDialog == null) {
            LogUtil.debug(TAG, "onCreate mConfirmCodeInputDialog is null")
            confirmCodeInputDialog = StateEditDialog(
                this,
                R.string.esim_dialog_active_activating_title_input_confirm_code,
                null,
                R.string.esim_common_ok,
                R.string.esim_common_cancel,
                getString(R.string.esim_dialog_active_error_activating_edit_confirm_code_hint),
                true,
                object : DialogFactory.DialogCallback {
                    override fun onConfirm(textStr: String) {
                        LogUtil.debug(TAG, "positiveClick")
                        sendConfirmCode(textStr)
                    }

                    override fun onCancel2() {
                        LogUtil.debug(TAG, "negativeClick")
                        // Cancelling sends an empty string rather than null, so receivers must
                        // treat "" as "no code entered".
                        sendConfirmCode("")
                    }
                }
            )
        }

        // With the back key and outside taps disabled, the buttons are the only way the user can
        // close the dialog.
        confirmCodeInputDialog?.setCancelable(false)
        confirmCodeInputDialog?.setCanceledOnTouchOutside(false)
        // Every dismissal ends the activity. The isFinishing check skips a second finish when
        // sendConfirmCode has already started finishing.
        confirmCodeInputDialog?.setOnDismissListener { di ->
            if (!this@ActiveConfirmCodeInputActivity.isFinishing) {
                finish()
            }
        }

        confirmCodeInputDialog?.show()
        LogUtil.debug(TAG, "onCreate mConfirmCodeInputDialog show")
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.debug(TAG, "onDestroy" + confirmCodeInputDialog?.isShowing)
        // The dialog is dismissed only while it is showing, and before the reference is dropped,
        // so its window is not left attached to a destroyed activity.
        if (confirmCodeInputDialog?.isShowing == true) {
            confirmCodeInputDialog?.dismiss()
        }
        confirmCodeInputDialog = null
    }

    override fun onPause() {
        super.onPause()
        LogUtil.debug(TAG, "onPause" + confirmCodeInputDialog?.isShowing)
    }

    override fun onResume() {
        super.onResume()
        LogUtil.debug(TAG, "onResume" + confirmCodeInputDialog?.isShowing)
    }

    private fun sendConfirmCode(code: String?) {
        // The launching intent itself is reused, so all of its original extras return to the
        // caller along with confirm_code.
        val intent: Intent = getIntent()
        intent.action = "com.miui.euicc.intent.action.ACTIVE_CONFIRM_CODE_RECEIVER"
        intent.putExtra("confirm_code", code)
        LogUtil.debug(TAG, "sendConfirmCode code isNullOrEmpty:${code.isNullOrEmpty()}")
        // The result is set before finish so the caller receives it. The same intent is then
        // broadcast locally, which reaches receivers in this process that are registered for the
        // action.
        setResult(Activity.RESULT_OK, intent)
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
        // Dismissing fires the listener above, which calls finish, so the check below normally
        // finds the activity already finishing.
        confirmCodeInputDialog?.dismiss()
        if (!isFinishing) {
            LogUtil.debug(TAG, "sendConfirmCode finish")
            finish()
        }
    }
}
