/*
 * Launches a coroutine block in a new AndroidScope and returns that scope so the caller can cancel
 * it. One variant binds no lifecycle. The Fragment variant cancels the scope when the chosen event
 * reaches the fragment's view lifecycle. The LifecycleOwner variant passes the owner and event to
 * the AndroidScope constructor. Every variant calls launch at once, before any lifecycle event is
 * seen.
 */
@file:JvmName("ScopeKt")

package com.miui.euicc.scope.util

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.miui.euicc.scope.AndroidScope
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * No lifecycle owner is passed here, so the caller must keep the returned scope to cancel it.
 */
fun launchScope(
    dispatcher: CoroutineDispatcher = Dispatchers.Main,
    block: suspend CoroutineScope.() -> Unit
) = AndroidScope(dispatcher = dispatcher).launch(block)

/**
 * 在Fragment中启动协程
 * @receiver Fragment实例
 * @param lifeEvent 在Fragment生命周期的哪个事件取消该协程，默认是onDestroy:[Lifecycle.Event.ON_DESTROY]
 * @param dispatcher 协程中的方法体是运行在哪个线程，默认是：[Dispatchers.Main]
 * @param block 协程中的方法体
 * @return 返回 [AndroidScope]，可以调用他的cancel()方法取消协程
 */
fun Fragment.launchScopeWithFragment(
    lifeEvent: Lifecycle.Event = Lifecycle.Event.ON_DESTROY,
    dispatcher: CoroutineDispatcher = Dispatchers.Main,
    block: suspend CoroutineScope.() -> Unit
): AndroidScope {
    //使用协程启动耗时操作
    val androidScope = AndroidScope(dispatcher = dispatcher).launch(block)
    //监听Fragment的ViewLife，当到达指定的生命周期时，取消协程
    viewLifecycleOwnerLiveData.observe(this) { lifecycleOwner ->
        lifecycleOwner?.lifecycle?.addObserver(
            LifecycleEventObserver { _, event ->
                if (lifeEvent == event) {
                    // The event is matched by equality, so only the one chosen event cancels; each
                    // newly created view lifecycle gets its own observer.
                    androidScope.cancel()
                }
            })
    }
    // The scope is returned before any view exists, so a manual cancel works even while no
    // observer is attached.
    return androidScope
}

/**
 * 在Lifecycle中启动协程
 * @receiver Lifecycle的子类，如：Activity、Fragment、Service等
 * @param lifeEvent 在生命周期的哪个事件取消该协程，默认是onDestroy:[Lifecycle.Event.ON_DESTROY]
 * @param dispatcher 协程中的方法体是运行在哪个线程，默认是：[Dispatchers.Main]
 * @param block 协程中的方法体
 * @return 返回 [AndroidScope]，可以调用他的cancel()方法取消协程
 */
fun LifecycleOwner.launchScopeWithLifecycle(
    lifeEvent: Lifecycle.Event = Lifecycle.Event.ON_DESTROY,
    dispatcher: CoroutineDispatcher = Dispatchers.Main,
    block: suspend CoroutineScope.() -> Unit
) = AndroidScope(this, lifeEvent = lifeEvent, dispatcher = dispatcher).launch(block)
