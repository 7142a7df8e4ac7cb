/*
 * Forwards the integer suw_action extra of each broadcast to the callback given at construction.
 */
package com.miui.euicc.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class SuwActionReceiver(private val callback: SuwFinishCallback) : BroadcastReceiver() {
    interface SuwFinishCallback {
        fun onFinish(suwAction: Int)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent and a missing extra both give 0.
        val suwAction = intent?.getIntExtra("suw_action", 0) ?: 0
        callback.onFinish(suwAction)
    }

    companion object {
    }
}
