/*
 * Passes the confirmation code from each broadcast to a callback, together with this receiver
 * instance.
 */
package com.miui.euicc.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

open class ConfirmCodeReceiver(private val callback: ConfirmCodeCallback) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent or a missing extra gives an empty string. An extra that is present but
        // null becomes the text "null" through toString.
        val confirmCode =
            if (intent != null && intent.hasExtra("confirm_code")) intent.getStringExtra("confirm_code")
                .toString() else ""
        callback.onConfirmCode(confirmCode, this)
    }

    companion object {
    }

    interface ConfirmCodeCallback {
        fun onConfirmCode(confirmCode: String, receiver: ConfirmCodeReceiver)
    }
}
