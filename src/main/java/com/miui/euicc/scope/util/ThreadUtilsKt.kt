/*
 * Runs a callback on the main thread, and offers suspend wrappers that switch to the IO or Main
 * dispatcher and return the block's result.
 */
package com.miui.euicc.scope.util

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 将代码运行在主线程
 * @param block 要运行的方法
 */
fun runOnMainThread(block: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
        block()
    } else {
        // Off the main thread the block is only posted, so this returns before the block runs.
        Handler(Looper.getMainLooper()).post { block.invoke() }
    }
}

suspend fun <T> withIoContext(block:suspend CoroutineScope.() -> T): T= withContext(Dispatchers.IO)  {
    block.invoke(this)
}

suspend fun <T> withMainContext(block:suspend CoroutineScope.() -> T): T=withContext(Dispatchers.Main)  {
    block.invoke(this)
}
