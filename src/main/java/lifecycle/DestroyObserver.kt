package lifecycle

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Implementers supply only onDestroy(); the lifecycle callback is already implemented here.
 */
interface DestroyObserver : DefaultLifecycleObserver {
    fun onDestroy()

    // Detaches from the owner's lifecycle, then runs onDestroy()
    override fun onDestroy(owner: LifecycleOwner) {
        owner.lifecycle.removeObserver(this)
        onDestroy()
    }
}
