/*
 * Cancels a stored coroutine scope when the observed lifecycle emits one chosen event.
 */
package com.miui.euicc.scope.util

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.miui.euicc.scope.AndroidScope as NetCoroutineScope

/**
 * Scope生命周期观察者
 */
class ScopeNetLifeObserver: LifecycleEventObserver {
    var lifeEvent: Lifecycle.Event? = null
    var coroutineScope: NetCoroutineScope?= null

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (lifeEvent == event) {
            // The scope must be set before the matching event arrives, or the non-null assertion
            // throws.
            coroutineScope!!.cancel()
        }
    }
}
