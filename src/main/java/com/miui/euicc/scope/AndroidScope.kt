package com.miui.euicc.scope

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.miui.euicc.scope.util.ScopeNetLifeObserver
import com.miui.euicc.util.LogUtil
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * A coroutine scope for the app's background jobs: launch runs a block on the dispatcher, cancel
 * stops every block it runs. Given a lifecycle owner, the scope is cancelled when the owner reaches
 * lifeEvent. A failing block is logged instead of crashing the app.
 */
open class AndroidScope(
    lifecycleOwner: LifecycleOwner? = null,
    lifeEvent: Lifecycle.Event = Lifecycle.Event.ON_DESTROY,
    val dispatcher: CoroutineDispatcher = Dispatchers.Main
) : CoroutineScope {
    override val coroutineContext: CoroutineContext = dispatcher + SupervisorJob() +
            CoroutineExceptionHandler { _, e -> LogUtil.errorWithThrowable("Euicc-AndroidScope", "scope failed", e) }

    init {
        lifecycleOwner?.lifecycle?.addObserver(ScopeNetLifeObserver().also {
            it.lifeEvent = lifeEvent
            it.coroutineScope = this
        })
    }

    fun launch(block: suspend CoroutineScope.() -> Unit): AndroidScope {
        launch(EmptyCoroutineContext, block = block)
        return this
    }

    fun cancel() {
        coroutineContext.cancel()
    }
}
