package lifecycle

import androidx.lifecycle.c_2
import androidx.lifecycle.k_2

/**
 * Implementers supply only onDestroy(); the lifecycle callback is already implemented here.
 */
interface DestroyObserver : c_2 {
    fun onDestroy()

    // Detaches from the owner's lifecycle, then runs onDestroy()
    override fun a(owner: k_2) {
        owner.lifecycle.c(this)
        onDestroy()
    }
}
